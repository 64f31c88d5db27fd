/*
 * Carries the replacement key ID, the signer key ID to replace and both file paths.
 */
package co.alvovio.ankasecure.core.cli.interactive.workflows;

import java.nio.file.Path;

public record ResignInputs(String newKid, String sourceKid, Path inputFile, Path outputFile) implements OperationInputs {
}
