package co.alvovio.secure.client.invoker;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A failed API call: the HTTP status (0 when no response arrived, e.g. an I/O failure), the
 * response headers and the response body as received.
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private int code = 0;
    private Map<String, List<String>> responseHeaders = null;
    private String responseBody = null;

    public ApiException() {}

    public ApiException(Throwable throwable) {
        // Code stays 0, headers and body stay null, and the message comes from the cause.
        super(throwable);
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable throwable, int code, Map<String, List<String>> responseHeaders, String responseBody) {
        super(message, throwable);
        this.code = code;
        this.responseHeaders = responseHeaders;
        this.responseBody = responseBody;
    }

    public ApiException(String message, int code, Map<String, List<String>> responseHeaders, String responseBody) {
        this(message, (Throwable) null, code, responseHeaders, responseBody);
    }

    public ApiException(String message, Throwable throwable, int code, Map<String, List<String>> responseHeaders) {
        this(message, throwable, code, responseHeaders, null);
    }

    public ApiException(int code, Map<String, List<String>> responseHeaders, String responseBody) {
        // The message repeats the status, e.g. 404 gives "Response Code: 404", so getMessage shows
        // the code twice.
        this("Response Code: " + code, (Throwable) null, code, responseHeaders, responseBody);
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, Map<String, List<String>> responseHeaders, String responseBody) {
        // Delegates to the (code, message) constructor, so there is never a cause here.
        this(code, message);
        this.responseHeaders = responseHeaders;
        this.responseBody = responseBody;
    }

    /** The HTTP status code, or 0 when the call failed before a response arrived. */
    public int getCode() {
        return code;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public String getResponseBody() {
        return responseBody;
    }

    /**
     * The construction message decorated with the status: "Message: ..." then "HTTP response
     * code: ...". The body and headers are left out, so the message never carries response
     * content.
     */
    @Override
    public String getMessage() {
        // Locale.ROOT keeps the text the same under any default locale, and %n puts the status on
        // its own line. A null construction message prints as "null".
        return String.format(Locale.ROOT, "Message: %s%nHTTP response code: %s", super.getMessage(), this.getCode());
    }
}
