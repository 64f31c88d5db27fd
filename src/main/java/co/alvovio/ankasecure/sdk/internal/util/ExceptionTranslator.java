package co.alvovio.ankasecure.sdk.internal.util;

import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.SdkErrorCode;
import co.alvovio.ankasecure.sdk.exception.TokenRevokedException;
import co.alvovio.ankasecure.sdk.transport.PqcTransportInterceptor;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.model.ProblemDetails;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Stream;

/**
 * Translate low-level/transport exceptions (e.g., IOException, TimeoutException, auth errors)
 * into a domain {@link AnkaSecureSdkException}, inspecting the cause chain, if present, to derive
 * a stable {@link co.alvovio.ankasecure.sdk.exception.SdkErrorCode}.
 */
public final class ExceptionTranslator {

    /** The translator is a stateless utility: only its static translation helpers exist, so it is never instantiated. */
    private ExceptionTranslator() {
    }

    /** Resource bundle holding the translated, locale-specific messages (messages-sdk.properties). */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages-sdk");

    /** Stateful-key problem {@code type} URIs the server returns. {@code exhausted} is terminal for the
     *  signing key; {@code busy} is transient and retryable. */
    static final String STATEFUL_KEY_EXHAUSTED_TYPE = "https://docs.vendor.example/errors/stateful-key-exhausted";
    static final String STATEFUL_KEY_BUSY_TYPE = "https://docs.vendor.example/errors/stateful-key-busy";

    /**
     * Builds a translated SDK exception for {@code key}, formatting the resolved localized pattern with
     * {@code args}.
     *
     * @param key the message bundle key for the error message
     * @param cause the original exception to translate
     * @param ctx context map to attach to the translated exception
     * @param args optional message format arguments
     * @return the translated {@link AnkaSecureSdkException} with the resolved message
     */
    public static AnkaSecureSdkException translateI18n(String key, Exception cause, Map<String, String> ctx, Object... args) {
        // A key absent from the bundle throws MissingResourceException here, before any
        // translation happens.
        String pattern = BUNDLE.getString(key);
        String message = MessageFormat.format(pattern, args);
        return translate(message, cause, ctx);
    }

    /**
     * Translates {@code cause} into an {@link AnkaSecureSdkException}, deriving an HTTP status from
     * {@link ApiException} when available and storing a full copy of the provided context, including
     * PQC transport provenance when the response carries the {@code X-AnkaSecure-Sdk-Pqc-Authenticated}
     * header. The API response body may supply a server-returned human-readable message; when absent or
     * blank, the supplied {@code humanMessage} is used.
     *
     * @param humanMessage the human readable message to forward to the caller
     * @param cause the original exception to translate (must be non-null)
     * @param ctx context map to attach (defensively copied)
     *
     * @return the translated {@link AnkaSecureSdkException} with the resolved message
     */
    public static AnkaSecureSdkException translate(String humanMessage, Exception cause, Map<String, String> ctx) {
        Objects.requireNonNull(humanMessage, "humanMessage must not be null");
        Objects.requireNonNull(cause, "cause must not be null");

        int code = (cause instanceof ApiException ae) ? ae.getCode() : -1;
        String body = (cause instanceof ApiException ae2) ? ae2.getResponseBody() : null;
        // A header value that does not parse leaves this null, so the exception carries no retry
        // hint.
        Long retryAfterSeconds = (cause instanceof ApiException aeH) ? parseRetryAfterSeconds(aeH.getResponseHeaders()) : null;
        // Context is copied and made immutable before use, so later edits to the caller's map do
        // not reach the exception.
        Map<String, String> safeCtx = withTransportMark(ctx, cause);

        // Prefer the server-returned message; fall back to the supplied humanMessage only when the
        // response body carries no message. Both pass through InertText so the exception message is
        // safe to log regardless of which branch supplied it.
        String serverDetail = InertText.text(extractDetailFromProblemDetails(body));
        // serverDetail is checked with isBlank, so InertText.text must return a non-null string
        // even when given null.
        String finalMessage = serverDetail.isBlank() ? InertText.text(humanMessage) : serverDetail;

        // A 401 is surfaced as a dedicated TokenRevokedException subtype so callers can branch on
        // the type instead of substring-matching the message or parsing the response body. Any
        // other status keeps the generic base type.
        if (code == 401) {
            return new TokenRevokedException(finalMessage, code, body, cause, safeCtx, classify(cause), retryAfterSeconds);
        }
        return new AnkaSecureSdkException(finalMessage, code, body, cause, safeCtx, classify(cause), retryAfterSeconds);
    }

    /**
     * Defensively copies the caller-supplied context and adds a {@code pqcTransport=authenticated}
     * entry when an {@link ApiException} carries the PQC-authenticated provenance header, so the
     * translated exception records which transport authenticated the server.
     *
     * @param ctx caller-supplied context, or {@code null}
     * @param cause the originating exception
     * @return an immutable context copy, augmented with transport provenance when applicable
     */
    private static Map<String, String> withTransportMark(Map<String, String> ctx, Exception cause) {
        // A null context becomes an empty map; Map.copyOf below rejects null keys or values, so
        // the caller's map must not contain any.
        Map<String, String> copy = new HashMap<>(ctx == null ? Map.of() : ctx);
        if (cause instanceof ApiException ae
                && PqcTransportInterceptor.isAuthenticatedMark(
                        headerValue(ae.getResponseHeaders(), "X-AnkaSecure-Sdk-Pqc-Authenticated"))) {
            copy.put("pqcTransport", "authenticated");
        }
        return Map.copyOf(copy);
    }

    /**
     * Returns the first value for a header by case-insensitive name lookup, or {@code null} when the
     * header map is absent, no key matches, or the key has no values.
     *
     * @param headers response header map, may be {@code null}
     * @param name header name to look up, compared case-insensitively
     * @return the first matching header value, or {@code null}
     */
    private static String headerValue(Map<String, List<String>> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            // Header names are matched case-insensitively because HTTP header names are
            // case-insensitive; only the first value of the first matching key is used.
            if (e.getKey() != null && name.equalsIgnoreCase(e.getKey())
                    && e.getValue() != null && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    /**
     * Reads a numeric {@code Retry-After} header in seconds, capped at 3600; {@code null} when absent
     * or not a plain decimal number.
     */
    private static Long parseRetryAfterSeconds(Map<String, List<String>> responseHeaders) {
        if (responseHeaders == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> e : responseHeaders.entrySet()) {
            if (e.getKey() == null) {
                continue;
            }
            if ("Retry-After".equalsIgnoreCase(e.getKey())) {
                List<String> values = e.getValue();
                if (values == null || values.isEmpty() || values.get(0) == null) {
                    return null;
                }
                String value = values.get(0).trim();
                // Only plain decimal digits are accepted; the HTTP-date form, signs and fractions
                // all give null. For example "120" gives 120 and "9000" is capped to 3600.
                if (value.isEmpty() || !value.chars().allMatch(c -> c >= '0' && c <= '9')) {
                    return null;
                }
                try {
                    return Math.min(Long.parseLong(value), 3600L);
                } catch (NumberFormatException tooLargeForLong) {
                    // Digits-only input can still overflow a long, so that case also gets the cap.
                    return 3600L;
                }
            }
        }
        return null;
    }

    public static SdkErrorCode classify(Throwable ex) {
        // Timeout is checked before IOException because SocketTimeoutException is a subclass of
        // IOException and would otherwise be classed as IO.
        if (hasCause(ex, SocketTimeoutException.class)) return SdkErrorCode.TIMEOUT;
        if (hasCause(ex, IOException.class)) return SdkErrorCode.IO;

        // Any status of 400 or more is an HTTP error; a problem type not in the map gives the
        // generic HTTP code.
        if (ex instanceof ApiException ae && ae.getCode() >= 400) {
            // Stateful-key errors carry an RFC 7807 problem `type`; surface those URIs as distinct
            // codes rather than the generic HTTP bucket, so callers branch on code instead of
            // parsing the body.
            return PROBLEM_TYPE_CODES.getOrDefault(problemType(ae.getResponseBody()), SdkErrorCode.HTTP);
        }
        return SdkErrorCode.UNKNOWN;
    }

    /** Maps server-declared RFC 7807 problem {@code type} URIs to their stateful-key error codes. */
    private static final Map<String, SdkErrorCode> PROBLEM_TYPE_CODES = Map.of(
        STATEFUL_KEY_EXHAUSTED_TYPE, SdkErrorCode.STATEFUL_KEY_EXHAUSTED,
        STATEFUL_KEY_BUSY_TYPE, SdkErrorCode.STATEFUL_KEY_BUSY);

    /**
     * Best-effort read of a response body's RFC 7807 problem {@code type} URI, used only to distinguish
     * the stateful-key error variants. Returns {@code ""} for any blank, non-object, unparseable, or
     * {@code type}-less body.
     */
    private static String problemType(String body) {
        // An empty string is returned, never null, so the map lookup in classify stays null-free.
        if (body == null || body.isBlank()) {
            return "";
        }
        try {
            JsonElement root = JsonParser.parseString(body);
            if (!root.isJsonObject()) return "";
            JsonElement type = root.getAsJsonObject().get("type");
            // Must be a JSON string so getAsString() cannot throw; isJsonPrimitive() is checked first so
            // getAsJsonPrimitive() cannot throw either.
            if (type == null || !type.isJsonPrimitive() || !type.getAsJsonPrimitive().isString()) return "";
            return type.getAsString();
        } catch (JsonParseException e) {
            return "";
        }
    }

    /**
     * Token-endpoint error responses carry a top-level OAuth2 {@code error} code, for example
     * {@code {"error":"invalid_grant", ...}}.
     */
    private static boolean isTokenEndpointError(String body) {
        // Callers pass a non-blank body; this method does no null or blank check of its own.
        try {
            JsonElement root = JsonParser.parseString(body);
            if (!root.isJsonObject()) {
                return false;
            }
            JsonElement error = root.getAsJsonObject().get("error");
            return error != null && error.isJsonPrimitive() && error.getAsJsonPrimitive().isString();
        } catch (JsonParseException e) {
            return false;
        }
    }

    /**
     * Extracts the human-readable error message from a JSON response body, preferring the RFC 7807
     * ProblemDetails {@code detail} field. Falls back to a lightweight string scan for the {@code message} field.
     * Returns null if extraction fails or the body is blank.
     */
    private static String extractDetailFromProblemDetails(String jsonBody) {
        if (jsonBody == null || jsonBody.isBlank()) {
            return null;
        }
        // An OAuth2 token-endpoint response with a top-level {@code error} code is skipped, so the
        // caller-supplied message is used instead of the server's token-endpoint error code.
        if (isTokenEndpointError(jsonBody)) {
            return null;
        }
        try {
            // Map the response onto the typed ProblemDetails model and read `detail`. A body that is
            // not ProblemDetails-shaped, or any parse failure, falls through to the scan below.
            ProblemDetails problemDetails = ProblemDetails.fromJson(jsonBody);
            String detail = problemDetails.getDetail();
            if (detail != null && !detail.isBlank()) {
                return detail;
            }

        } catch (Exception ignored) {
            // Not a ProblemDetails-shaped body; fall through to the "message" field scan.
        }
        try {
            // Fallback scan that does not parse JSON: it takes the text between the first pair of
            // quotes after the first "message" key, and stops at an escaped quote inside the
            // value.
            if (!jsonBody.contains("\"message\"")) {
                return null;
            }

            int messageStart = jsonBody.indexOf("\"message\"");
            int colonIdx = jsonBody.indexOf(":", messageStart);
            // The colon search starts at the key, so a result of -1 means there is no colon after
            // it.
            if (colonIdx <= 0) {
                return null;
            }

            int quoteStart = jsonBody.indexOf("\"", colonIdx);
            int quoteEnd = jsonBody.indexOf("\"", quoteStart + 1);
            // Also rejects a missing opening quote (-1) and a missing closing quote.
            if (quoteStart <= 0 || quoteEnd <= quoteStart) {
                return null;
            }

            String message = jsonBody.substring(quoteStart + 1, quoteEnd);
            return message.isBlank() ? null : message;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static boolean hasCause(Throwable t, Class<? extends Throwable> type) {
        // Walks the cause chain starting with t itself and stops at the first null cause.
        return Stream.iterate(t, Objects::nonNull, Throwable::getCause)
                .anyMatch(cause -> type.isAssignableFrom(cause.getClass()));
    }
}
