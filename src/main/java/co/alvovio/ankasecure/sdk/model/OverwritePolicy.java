package co.alvovio.ankasecure.sdk.model;

/**
 * Caller intent on the destination when the target S3 object already exists.
 */
public enum OverwritePolicy {
    /** A pre-existing destination is reported as an error instead of being clobbered. */
    FAIL_IF_EXISTS,

    /** Caller explicitly opts in to overwrite the destination. */
    OVERWRITE
}
