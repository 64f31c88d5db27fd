package co.alvovio.ankasecure.sdk.exception;

/**
 * A cryptographic operation performed locally by the SDK failed, such as key-pair generation,
 * key unwrapping or AES-GCM encryption and decryption. Raised on the client, so no HTTP exchange
 * is involved.
 */
public final class CryptoOperationException extends AnkaSecureSdkException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed; it must not quote key material or plaintext.
     */
    public CryptoOperationException(final String message) {
        // The cause is null because the failure starts in this SDK's own check, with no underlying
        // exception to keep.
        super(message, null);
    }

    /**
     * @param message what failed; it must not quote key material or plaintext.
     * @param cause the underlying provider or I/O failure.
     */
    public CryptoOperationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
