package co.alvovio.ankasecure.sdk.exception;

/**
 * Input handed to the SDK, or data the SDK was asked to process locally, is not valid: for example
 * an unsupported algorithm name or a malformed encrypted payload. Raised on the client, so no HTTP
 * exchange is involved.
 */
public final class InvalidInputException extends AnkaSecureSdkException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what is wrong with the input; it must not quote secret material.
     */
    public InvalidInputException(final String message) {
        // The cause is null because the problem is found by inspecting the input itself, with no
        // underlying exception to keep.
        super(message, null);
    }

    /**
     * @param message what is wrong with the input; it must not quote secret material.
     * @param cause the failure that exposed the invalid input.
     */
    public InvalidInputException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
