package co.alvovio.ankasecure.sdk.model;

/**
 * The mode of a COMPOSITE key or algorithm.
 */
public enum CompositeMode {

    /** A hybrid key-encapsulation pair. */
    COMPOSITE_KEM_COMBINE,

    /** A hybrid signature pair. */
    COMPOSITE_SIGNATURE,

    /**
     * A mode this SDK has no constant for: accessors map an unrecognised wire token to this value
     * instead of throwing.
     */
    UNKNOWN;

    /** The server's {@code key_type} value for COMPOSITE keys. */
    public static final String KEY_TYPE = "COMPOSITE";
}
