/*
 * Streaming integrity failure that records the operation, verdict, reason and correlation id
 * alongside the message and cause. It goes through the base two-argument constructor, so its HTTP
 * status is always 0, its body null, its context empty and its code UNKNOWN.
 */
package co.alvovio.ankasecure.sdk.exception;

/** Base type for streaming integrity failures. */
public class StreamIntegrityException extends AnkaSecureSdkException {
    private final String operation;
    private final String verdict;
    private final String reason;
    private final String correlationId;

    public StreamIntegrityException(
            String message,
            String operation,
            String verdict,
            String reason,
            String correlationId,
            Throwable cause) {
        super(message, cause);
        this.operation = operation;
        this.verdict = verdict;
        this.reason = reason;
        this.correlationId = correlationId;
    }

    public String getOperation() {
        return operation;
    }

    public String getVerdict() {
        return verdict;
    }

    public String getReason() {
        return reason;
    }

    public String getCorrelationId() {
        return correlationId;
    }
}
