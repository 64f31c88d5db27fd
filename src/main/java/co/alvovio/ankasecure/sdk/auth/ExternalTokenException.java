package co.alvovio.ankasecure.sdk.auth;

/**
 * An external access token could not be obtained, or an external issuer was refused.
 *
 * <p>Unchecked, and carrying no {@link co.alvovio.ankasecure.sdk.exception.SdkErrorCode}: it stays
 * inside the authentication layer, where {@link TokenSourceChain} and {@link FederatedAssertionTokenSource}
 * translate it into an {@link co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException} that keeps it as
 * the cause.
 *
 * <p>Its message never contains the token text.
 */
public class ExternalTokenException extends RuntimeException {

    /**
     * RuntimeException is Serializable, so a fixed id keeps the serialized form stable across
     * recompiles instead of depending on a computed one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with a message and no cause.
     *
     * @param message what failed; must not contain token text.
     */
    public ExternalTokenException(String message) {
        super(message);
    }

    /**
     * Creates an exception with a message and the failure that led to it.
     *
     * @param message what failed; must not contain token text.
     * @param cause the underlying failure.
     */
    public ExternalTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
