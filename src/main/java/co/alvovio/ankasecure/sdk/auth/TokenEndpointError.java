package co.alvovio.ankasecure.sdk.auth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Set;

/**
 * The {@code error} member of an RFC 6749 §5.2 token-endpoint error response, read only to the extent needed
 * to judge what a failed token request means about the <em>credential</em>.
 *
 * <p>A malformed request and a rejected credential both fail authentication but mean different things to an
 * operator; this class tells them apart.
 *
 * <p>The decision fails closed: an unparseable body or a missing {@code error} member carries no code, and
 * only a recognised request-defect code on a 400 changes the outcome.
 */
final class TokenEndpointError {

    /*
     * Codes RFC 6749 §5.2 names for a defect in the request itself rather than in the credential.
     */
    private static final Set<String> REQUEST_DEFECT = Set.of(
            "invalid_request",
            "unsupported_grant_type",
            "invalid_scope");

    /* The status on which a request defect is recognised. */
    private static final int REQUEST_DEFECT_STATUS = 400;

    /* Statuses on which a failed token request is treated as a decision about the credential. */
    private static final Set<Integer> DECISION_STATUSES = Set.of(400, 401, 403);

    /* A token-endpoint error is a small JSON object; larger bodies are not parsed. */
    private static final int MAX_PARSED_BODY = 16 * 1024;

    private static final TokenEndpointError NONE = new TokenEndpointError(null, null);

    private final String code;
    private final String description;

    private TokenEndpointError(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * The member values from a failed token request's body.
     *
     * @param body the body's text, which may be anything
     * @return never null; carries no {@code code} when the body is not a JSON object holding a non-blank
     * string {@code error} member
     */
    static TokenEndpointError from(String body) {
        // Bodies over the limit are not parsed at all and carry no code, so a large body cannot
        // make the parse itself costly.
        if (body == null || body.isBlank() || body.length() > MAX_PARSED_BODY) {
            return NONE;
        }
        try {
            JsonElement parsed = JsonParser.parseString(body);
            if (!parsed.isJsonObject()) {
                return NONE;
            }
            JsonObject object = parsed.getAsJsonObject();
            String code = string(object, "error");
            if (code == null) {
                return NONE;
            }
            // The description is read only when an error code is present; a description alone
            // carries no code.
            return new TokenEndpointError(code, string(object, "error_description"));
        } catch (RuntimeException notJson) {
            /* A parse fault says nothing about the credential. */
            return NONE;
        }
    }

    private static String string(JsonObject object, String member) {
        JsonElement value = object.get(member);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
            return null;
        }
        String text = value.getAsString();
        // A blank string counts as absent, so whitespace alone never counts as a code.
        return text.isBlank() ? null : text;
    }

    /**
     * Whether a failed token request may be judged a decision about the credential it presented.
     *
     * @param httpStatus the response's status code
     * @return {@code true} when the status is a decision status and the body does not show a request defect
     */
    boolean judgedTheCredential(int httpStatus) {
        // The order matters only for clarity: a 400 that shows a request defect is excluded first,
        // and any status outside 400, 401 and 403, such as 500, is never a credential decision.
        return !rejectedTheRequest(httpStatus) && DECISION_STATUSES.contains(httpStatus);
    }

    /**
     * Whether the body shows the server refusing the request rather than the credential: a 400 carrying one
     * of the RFC 6749 §5.2 request-defect codes.
     */
    boolean rejectedTheRequest(int httpStatus) {
        // A defect code on a status other than 400, for example invalid_scope on a 401, is not a
        // request defect and still judges the credential.
        return code != null && httpStatus == REQUEST_DEFECT_STATUS && REQUEST_DEFECT.contains(code);
    }

    String code() {
        return code;
    }

    String description() {
        return description;
    }
}
