/*
 * Unchecked base exception for SDK failures that carries the HTTP status, response body, a context
 * map, an error code and an optional retry-after hint. Every constructor delegates to the
 * seven-argument one. The five-argument form defaults the code to UNKNOWN and gives no retry hint.
 * The protected two-argument form is for failures without an HTTP response: status 0, no body, an
 * empty context and code UNKNOWN.
 */
package co.alvovio.ankasecure.sdk.exception;

import java.util.Collections;
import java.util.Map;

/**
 * Base exception for the AnkaSecure SDK. Carries the HTTP status, raw response
 * body, a {@code key -> value} context map, an error code and an optional
 * retry-after hint.
 */
public class AnkaSecureSdkException extends RuntimeException {

    private final int httpStatus;
    private final String responseBody;
    private final Map<String, String> context;
    private final SdkErrorCode errorCode;
    /**
     * Boxed so that null means no retry hint was given, which stays distinct from a hint of zero
     * seconds.
     */
    private final Long retryAfterSeconds;

    /**
     * For HTTP failures that have no specific classification; the error code becomes UNKNOWN and
     * the retry-after hint is null.
     */
    public AnkaSecureSdkException(
            String message,
            int httpStatus,
            String responseBody,
            Throwable cause,
            Map<String, String> context) {
        this(message, httpStatus, responseBody, cause, context, SdkErrorCode.UNKNOWN, null);
    }

    public AnkaSecureSdkException(
            String message,
            int httpStatus,
            String responseBody,
            Throwable cause,
            Map<String, String> context,
            SdkErrorCode errorCode,
            Long retryAfterSeconds) {
        // Hands the message and cause to RuntimeException, so getMessage and getCause report them.
        super(message, cause);
        this.httpStatus = httpStatus;
        this.responseBody = responseBody;
        this.context = context;
        this.errorCode = errorCode;
        this.retryAfterSeconds = retryAfterSeconds;
    }

    /**
     * Used by subclasses such as StreamIntegrityException for local failures.
     */
    protected AnkaSecureSdkException(String message, Throwable cause) {
        this(message, 0, null, cause, Collections.emptyMap(), SdkErrorCode.UNKNOWN, null);
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public Map<String, String> getContext() {
        return context;
    }

    public SdkErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Returns null when no hint was supplied.
     */
    public Long getRetryAfterSeconds() {
        return retryAfterSeconds;
    }

    /** Upper bound for retry-after values, in seconds. */
    public static final long MAX_RETRY_AFTER_SECONDS = 3_600L;
}
