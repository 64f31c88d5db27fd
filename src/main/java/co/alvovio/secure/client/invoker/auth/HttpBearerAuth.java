/*
 * Puts a bearer token into the Authorization header each time applyToParams runs. The token is
 * read at that moment, so it can be changed or cleared between requests.
 */
package co.alvovio.secure.client.invoker.auth;

import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.invoker.Pair;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * HTTP bearer authentication: adds "Authorization: Bearer &lt;token&gt;" while a token is set.
 */
public class HttpBearerAuth implements Authentication {
    private final String scheme;
    /**
     * volatile, so a token set or cleared on one thread is seen by request threads.
     */
    private volatile String bearerToken;

    public HttpBearerAuth(String scheme) {
        this.scheme = scheme;
    }

    public String getBearerToken() {
        return bearerToken;
    }

    public void setBearerToken(String bearerToken) {
        this.bearerToken = bearerToken;
    }

    /** Drops the token, so later requests go out without an Authorization header. */
    public void clearBearerToken() {
        this.bearerToken = null;
    }

    @Override
    public void applyToParams(List<Pair> queryParams, Map<String, String> headerParams, Map<String, String> cookieParams,
                              String payload, String method, URI uri) throws ApiException {
        // Reading the field once means a concurrent clear cannot slip in between the null check
        // and the header.
        String token = bearerToken;
        if (token == null) {
            return;
        }
        // Overwrites any existing Authorization entry. For example, scheme "bearer" with token abc
        // gives "Bearer abc"; a null scheme sends the bare token.
        headerParams.put("Authorization", (scheme != null ? upperCaseBearer(scheme) + " " : "") + token);
    }

    private static String upperCaseBearer(String scheme) {
        return "bearer".equalsIgnoreCase(scheme) ? "Bearer" : scheme;
    }
}
