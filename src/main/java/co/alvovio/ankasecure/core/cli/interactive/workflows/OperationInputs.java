package co.alvovio.ankasecure.core.cli.interactive.workflows;

/**
 * Marker type for operation-specific inputs (encrypt/decrypt/sign/etc.).
 */
public interface OperationInputs {
}
