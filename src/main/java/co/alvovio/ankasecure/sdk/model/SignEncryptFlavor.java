package co.alvovio.ankasecure.sdk.model;

/**
 * Opt-in JWE key-selection flavor for stream sign-then-encrypt.
 * {@link #SYMMETRIC} selects the symmetric flavor;
 * {@link #ASYMMETRIC} pins the single-key public-key flavor;
 * {@link #COMPOSITE} pins the hybrid composite-key flavor.
 */
public enum SignEncryptFlavor {
    /**
     * Declaration order is exposed through ordinal(), so reordering changes those values.
     */
    SYMMETRIC,
    ASYMMETRIC,
    COMPOSITE
}
