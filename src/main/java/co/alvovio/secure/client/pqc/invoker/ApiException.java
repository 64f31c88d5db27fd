package co.alvovio.secure.client.pqc.invoker;

import java.util.List;
import java.util.Map;

/**
 * A failed PQC handshake call; the same shape as the main client's ApiException.
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;
    private final Map<String, List<String>> responseHeaders;
    private final String responseBody;

    /**
     * For failures found before any response exists. Code is 0, and headers and body are null.
     */
    public ApiException(String message) {
        this(message, null, 0, null, null);
    }

    public ApiException(String message, Throwable throwable, int code, Map<String, List<String>> responseHeaders, String responseBody) {
        super(message, throwable);
        this.code = code;
        this.responseHeaders = responseHeaders;
        this.responseBody = responseBody;
    }

    /** The HTTP status code, or 0 when the call failed before a response arrived. */
    public int getCode() {
        return code;
    }

    /**
     * May be null, for example when built with the message-only constructor.
     */
    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
