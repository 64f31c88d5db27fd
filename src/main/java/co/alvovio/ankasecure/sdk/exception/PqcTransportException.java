package co.alvovio.ankasecure.sdk.exception;

import java.util.Map;

/**
 * The server's response cannot be trusted under PQC transport, or the SDK
 * refused to choose the streaming route on its own. The failure modes are told
 * apart by {@link #getReason()}.
 */
public final class PqcTransportException extends AnkaSecureSdkException {

    private static final long serialVersionUID = 1L;

    /**
     * What went wrong.
     */
    public enum Reason {
        /**
         * PQC was enabled and the response declared neither
         * {@code application/octet-stream} nor, on an error status,
         * {@code application/problem+json}. The body is refused unread.
         */
        UNENCRYPTED_RESPONSE,

        /** PQC was enabled and the body was empty or did not decrypt. */
        UNDECRYPTABLE_RESPONSE,

        /**
         * PQC transport is enabled and the SDK did not select the TLS-only
         * streaming route on the caller's behalf; the streaming method has to be
         * called explicitly.
         */
        STREAMING_NOT_CHOSEN
    }

    private final Reason reason;

    /**
     * Derives the message from {@code reason} and the locally known facts
     * ({@code httpStatus}, {@code mediaType}).
     *
     * @param mediaType the declared {@code Content-Type} media type, or
     *        {@code null} if the response declared none.
     */
    public PqcTransportException(final Reason reason, final int httpStatus,
            final String mediaType, final Throwable cause) {
        // Responses that cannot be trusted are classed as IO errors; no body is kept, because the
        // body was either refused unread or failed to decrypt.
        super(responseMessage(reason, httpStatus, mediaType), httpStatus, null, cause,
            Map.of(), SdkErrorCode.IO, null);
        this.reason = reason;
    }

    /**
     * Only reachable through streamingNotChosen, so the reason here is always
     * STREAMING_NOT_CHOSEN, with error code UNKNOWN instead of IO.
     */
    private PqcTransportException(final String message, final int httpStatus,
            final Throwable cause) {
        super(message, httpStatus, null, cause, Map.of(), SdkErrorCode.UNKNOWN, null);
        this.reason = Reason.STREAMING_NOT_CHOSEN;
    }

    /**
     * The streaming-route choice refusal.
     *
     * @param streamingOperation the public streaming method to call instead,
     *        named verbatim in the message.
     * @param why a clause explaining the refusal, inserted into the message.
     */
    public static PqcTransportException streamingNotChosen(final String streamingOperation,
            final String why, final int httpStatus, final Throwable cause) {
        // The message is built from fixed text plus the caller's "why" clause and the method name;
        // "why" should be a full sentence, because the next sentence follows it directly.
        return new PqcTransportException(
            "PQC transport is enabled and the streaming route is protected by TLS only, "
                + "so the SDK does not choose it on its own. " + why
                + " To send this payload over the streaming route, call "
                + streamingOperation + " explicitly.", httpStatus, cause);
    }

    /** The category of failure. */
    public Reason getReason() {
        return reason;
    }

    private static String responseMessage(final Reason reason, final int httpStatus,
            final String mediaType) {
        // A null media type becomes "no media type", so the message never prints "null".
        final String declared = mediaType == null ? "no media type" : "media type " + mediaType;
        return switch (reason) {
            case UNENCRYPTED_RESPONSE ->
                "PQC transport is enabled, but the HTTP " + httpStatus + " response declared "
                    + declared + ": it is neither encrypted (application/octet-stream) nor a "
                    + "problem document (application/problem+json) on an error status. "
                    + "The body was refused unread.";
            case UNDECRYPTABLE_RESPONSE ->
                "PQC transport is enabled, but the HTTP " + httpStatus
                    + " response body was empty or did not decrypt under the session key.";
            // STREAMING_NOT_CHOSEN messages go through streamingNotChosen(...),
            // i.e. the other constructor.
            case STREAMING_NOT_CHOSEN ->
                throw new IllegalArgumentException(
                    "STREAMING_NOT_CHOSEN is built by streamingNotChosen(...)");
        };
    }
}
