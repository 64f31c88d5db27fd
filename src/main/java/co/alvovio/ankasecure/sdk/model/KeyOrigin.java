package co.alvovio.ankasecure.sdk.model;

/**
 * Origin of a managed key.
 *
 * <p>{@link #UNKNOWN} is not a real origin: a caller branching on origin (e.g. trusting
 * {@link #IMPORTED} keys) should treat {@code UNKNOWN} as unverified provenance, never as
 * either known origin.
 */
public enum KeyOrigin {
    /** Key was generated inside the keystore. */
    GENERATED,

    /** Key was imported from external material. */
    IMPORTED,

    /**
     * No recognized origin — the value is absent or not one this SDK release models.
     */
    UNKNOWN
}
