/*
 * Revoked-token failure with no state of its own. Its one constructor passes all seven values
 * unchanged to the base exception, so the thrower chooses the error code and retry hint.
 */
package co.alvovio.ankasecure.sdk.exception;

import java.util.Map;

/**
 * The presented token has been revoked.
 */
public final class TokenRevokedException extends AnkaSecureSdkException {

    public TokenRevokedException(
            final String message,
            final int httpStatus,
            final String responseBody,
            final Throwable cause,
            final Map<String, String> context,
            final SdkErrorCode errorCode,
            final Long retryAfterSeconds) {
        super(message, httpStatus, responseBody, cause, context, errorCode, retryAfterSeconds);
    }
}
