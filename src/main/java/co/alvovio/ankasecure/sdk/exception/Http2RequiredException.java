package co.alvovio.ankasecure.sdk.exception;

import java.util.Map;

/**
 * A streaming call declined to run because the negotiated connection is not
 * HTTP/2, or HTTP/2 is disabled by configuration. Raised before the request is
 * written, so no body byte was sent.
 */
public final class Http2RequiredException extends AnkaSecureSdkException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is used as given; the boolean only tells this overload apart from the public
     * String constructor and is otherwise ignored.
     */
    private Http2RequiredException(final String message, final boolean verbatim) {
        super(message, 0, null, null, Map.of(), SdkErrorCode.UNKNOWN, null);
    }

    /**
     * @param negotiatedProtocol the negotiated protocol's wire token
     *     (such as {@code "http/1.1"}), or {@code null} if unknown.
     */
    public Http2RequiredException(final String negotiatedProtocol) {
        super("Streaming requires HTTP/2; this connection negotiated "
                + humanReadable(negotiatedProtocol)
                + ". The request was refused before any body byte was sent.",
            0, null, null, Map.of(), SdkErrorCode.UNKNOWN, null);
    }

    /**
     * Maps wire tokens to display names; for example "h2_prior_knowledge" prints as "HTTP/2", and
     * an unrecognised token is printed as it is.
     */
    private static String humanReadable(final String alpn) {
        if (alpn == null) {
            return "an unknown protocol";
        }
        return switch (alpn) {
            case "http/1.0" -> "HTTP/1.0";
            case "http/1.1" -> "HTTP/1.1";
            case "h2", "h2_prior_knowledge" -> "HTTP/2";
            case "h3" -> "HTTP/3";
            default -> alpn;
        };
    }

    /**
     * HTTP/2 disabled by configuration ({@code okhttp.http2.enabled=false}).
     */
    public static Http2RequiredException disabledByConfiguration() {
        // Uses the verbatim constructor because no protocol was negotiated to describe.
        return new Http2RequiredException(
            "Streaming requires HTTP/2, but HTTP/2 is disabled by configuration "
                + "(okhttp.http2.enabled=false). The request was refused before any body "
                + "byte was sent.", true);
    }
}
