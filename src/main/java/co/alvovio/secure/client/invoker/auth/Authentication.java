/*
 * Contract for one authentication scheme: applyToParams may add or change the query pairs, headers
 * and cookies of an outgoing request, given its payload, method and URI.
 */
package co.alvovio.secure.client.invoker.auth;

import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.invoker.Pair;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Represents an (abstract) authentication.
 *
 */
public interface Authentication {
    void applyToParams(List<Pair> queryParams, Map<String, String> headerParams, Map<String, String> cookieParams, String payload, String method, URI uri) throws ApiException;
}
