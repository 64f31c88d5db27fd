package co.alvovio.ankasecure.sdk.exception;

import java.util.Map;

/**
 * A streaming write failed. Carries the error code assigned by the caller.
 */
public final class StreamWriteFailedException extends AnkaSecureSdkException {

    private static final long serialVersionUID = 1L;

    public StreamWriteFailedException(final String message, final Throwable cause, final SdkErrorCode errorCode) {
        // HTTP status 0 and an empty context, since a write failure has no HTTP response; the
        // error code comes from the caller.
        super(message, 0, null, cause, Map.of(), errorCode, null);
    }
}
