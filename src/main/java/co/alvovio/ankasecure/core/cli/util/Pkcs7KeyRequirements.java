package co.alvovio.ankasecure.core.cli.util;

/**
 * User-facing texts stating what a tenant must provide before a PKCS#7 conversion can
 * succeed: the imported keys, and the Capability Grants of the calling actor.
 */
public final class Pkcs7KeyRequirements {

    /** The keys a conversion needs imported, and what each must be able to do. */
    public static final String TEXT = "Every signer needs its private key imported in the tenant "
            + "(422 MISSING_SIGNER_KEY). The decrypting recipient needs a key admissible to "
            + "decrypt and encrypt (422 MISSING_RECIPIENT_PRIVATE_KEY); every other recipient a "
            + "key admissible to encrypt: a keystore import with its private key, or the "
            + "encryption key of a DUAL import (422 MISSING_RECIPIENT_KEY). A certificate "
            + "imported alone is a verify-only trust anchor and is refused for every signer "
            + "and recipient.";

    /** The Capability Grants the calling actor needs for a conversion. */
    public static final String GRANTS = "The calling actor also needs a Capability Grant per "
            + "key, or the conversion is refused 403 before any key is resolved: REENCRYPT over "
            + "[decrypting key, recipient] for every recipient, the decrypting key's own pair "
            + "included, and RESIGN over each signer's own pair. A REENCRYPT or RESIGN grant is "
            + "requested with exactly two assetKids and covers any request whose kids it "
            + "contains. An in-place pair names the kid twice: a single recipient needs "
            + "REENCRYPT [decrypting key, decrypting key], each signer RESIGN [signer, signer]; "
            + "N recipients need a pair grant [decrypting key, recipient] to each other "
            + "recipient. There is no wildcard REENCRYPT or RESIGN grant. ENCRYPT, DECRYPT and "
            + "SIGN grants do not authorize a conversion. A tenant administrator creates the "
            + "grants; this CLI does not.";

    /**
     * Holds only constants, so it is never instantiated.
     */
    private Pkcs7KeyRequirements() {}
}
