package co.alvovio.secure.client.api;

import co.alvovio.secure.client.invoker.ApiCallback;
import co.alvovio.secure.client.invoker.ApiClient;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.invoker.ApiResponse;
import co.alvovio.secure.client.invoker.Configuration;
import co.alvovio.secure.client.invoker.Pair;
import co.alvovio.secure.client.model.SupportedAlgorithm;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

/**
 * Client wrapper for the supported-algorithms catalog endpoint. Each request is built from the
 * current field values when the call is made, so changing the client, host index or base URL
 * affects only calls built afterwards.
 */
public class AlgorithmCatalogApi {
    private ApiClient localVarApiClient;
    private int localHostIndex;
    private String localCustomBaseUrl;

    public AlgorithmCatalogApi() {
        this(Configuration.getDefaultApiClient());
    }

    public AlgorithmCatalogApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return localVarApiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public int getHostIndex() {
        return localHostIndex;
    }

    public void setHostIndex(int hostIndex) {
        this.localHostIndex = hostIndex;
    }

    public String getCustomBaseUrl() {
        return localCustomBaseUrl;
    }

    public void setCustomBaseUrl(String customBaseUrl) {
        this.localCustomBaseUrl = customBaseUrl;
    }

    /**
     * Build call for getSupportedAlgorithms
     * @param category category query filter (optional)
     * @param status status query filter (optional)
     * @param minSecurityLevel minSecurityLevel query filter (optional)
     * @param maxSecurityLevel maxSecurityLevel query filter (optional)
     * @param keyOps keyOps query filter (optional)
     * @param standards standards query filter (optional)
     * @param kty kty query filter (optional)
     * @param alg alg query filter (optional)
     * @param compositeMode compositeMode query filter (optional)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call getSupportedAlgorithmsCall(@jakarta.annotation.Nullable String category, @jakarta.annotation.Nullable String status, @jakarta.annotation.Nullable Integer minSecurityLevel, @jakarta.annotation.Nullable Integer maxSecurityLevel, @jakarta.annotation.Nullable Set<String> keyOps, @jakarta.annotation.Nullable Set<String> standards, @jakarta.annotation.Nullable Set<String> kty, @jakarta.annotation.Nullable Set<String> alg, @jakarta.annotation.Nullable Set<String> compositeMode, final ApiCallback _callback) throws ApiException {
        String basePath = null;
        // Operation Servers
        String[] localBasePaths = new String[] {  };

        // Determine Base Path to Use
        if (localCustomBaseUrl != null){
            // A custom base URL always wins over any indexed operation server, even when servers
            // are listed.
            basePath = localCustomBaseUrl;
        } else if ( localBasePaths.length > 0 ) {
            // Not reached today, because the operation server list above is empty. If servers are
            // ever added, a host index outside the array would throw
            // ArrayIndexOutOfBoundsException here, since setHostIndex does no range check.
            basePath = localBasePaths[localHostIndex];
        } else {
            // A null base path leaves the choice of host to the ApiClient when it builds the call.
            basePath = null;
        }

        Object localVarPostBody = null;

        // create path and map variables
        String localVarPath = "/api/v3/key-management/supported-algorithms";

        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        // Collection filters go in their own list so each can keep its collection format; scalar
        // filters go in the plain query list.
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, String> localVarCookieParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();

        // Filters left null are left out of the query entirely, so the server sees them as absent
        // rather than as empty values.
        if (category != null) {
            localVarQueryParams.addAll(localVarApiClient.parameterToPair("category", category));
        }

        if (status != null) {
            localVarQueryParams.addAll(localVarApiClient.parameterToPair("status", status));
        }

        if (minSecurityLevel != null) {
            // The integer bounds are sent as given. Nothing here checks that minSecurityLevel is
            // less than or equal to maxSecurityLevel, so an inverted range still goes to the
            // server.
            localVarQueryParams.addAll(localVarApiClient.parameterToPair("minSecurityLevel", minSecurityLevel));
        }

        if (maxSecurityLevel != null) {
            localVarQueryParams.addAll(localVarApiClient.parameterToPair("maxSecurityLevel", maxSecurityLevel));
        }

        if (keyOps != null) {
            // The "multi" format sends one keyOps=value pair per element instead of one
            // comma-joined value. An empty set adds no pairs, so it behaves the same as passing
            // null.
            localVarCollectionQueryParams.addAll(localVarApiClient.parameterToPairs("multi", "keyOps", keyOps));
        }

        if (standards != null) {
            localVarCollectionQueryParams.addAll(localVarApiClient.parameterToPairs("multi", "standards", standards));
        }

        if (kty != null) {
            localVarCollectionQueryParams.addAll(localVarApiClient.parameterToPairs("multi", "kty", kty));
        }

        if (alg != null) {
            localVarCollectionQueryParams.addAll(localVarApiClient.parameterToPairs("multi", "alg", alg));
        }

        if (compositeMode != null) {
            localVarCollectionQueryParams.addAll(localVarApiClient.parameterToPairs("multi", "compositeMode", compositeMode));
        }

        final String[] localVarAccepts = {
            "application/json", "application/problem+json"
        };
        // Both plain JSON and problem+json are offered, so error bodies in problem format can
        // still be negotiated.
        final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        // A GET with no body declares no content types, so Content-Type is set only if
        // selectHeaderContentType returns something for an empty array.
        final String[] localVarContentTypes = {
        };
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        // Requests from this endpoint carry the bearerAuth credentials configured on the
        // ApiClient.
        String[] localVarAuthNames = new String[] { "bearerAuth" };
        return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * The check step adds no checks, because every parameter is optional. It exists so the sync
     * and async paths share one place to build the call.
     */
    @SuppressWarnings("rawtypes")
    private Call getSupportedAlgorithmsValidateBeforeCall(@jakarta.annotation.Nullable String category, @jakarta.annotation.Nullable String status, @jakarta.annotation.Nullable Integer minSecurityLevel, @jakarta.annotation.Nullable Integer maxSecurityLevel, @jakarta.annotation.Nullable Set<String> keyOps, @jakarta.annotation.Nullable Set<String> standards, @jakarta.annotation.Nullable Set<String> kty, @jakarta.annotation.Nullable Set<String> alg, @jakarta.annotation.Nullable Set<String> compositeMode, final ApiCallback _callback) throws ApiException {
        return getSupportedAlgorithmsCall(category, status, minSecurityLevel, maxSecurityLevel, keyOps, standards, kty, alg, compositeMode, _callback);

    }

    /**
     * Fetches the supported algorithms, optionally filtered.
     * @param category category query filter (optional)
     * @param status status query filter (optional)
     * @param minSecurityLevel minSecurityLevel query filter (optional)
     * @param maxSecurityLevel maxSecurityLevel query filter (optional)
     * @param keyOps keyOps query filter (optional)
     * @param standards standards query filter (optional)
     * @param kty kty query filter (optional)
     * @param alg alg query filter (optional)
     * @param compositeMode compositeMode query filter (optional)
     * @return List&lt;SupportedAlgorithm&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public List<SupportedAlgorithm> getSupportedAlgorithms(@jakarta.annotation.Nullable String category, @jakarta.annotation.Nullable String status, @jakarta.annotation.Nullable Integer minSecurityLevel, @jakarta.annotation.Nullable Integer maxSecurityLevel, @jakarta.annotation.Nullable Set<String> keyOps, @jakarta.annotation.Nullable Set<String> standards, @jakarta.annotation.Nullable Set<String> kty, @jakarta.annotation.Nullable Set<String> alg, @jakarta.annotation.Nullable Set<String> compositeMode) throws ApiException {
        // Returns only the deserialized body; the status code and headers from the full response
        // are dropped.
        ApiResponse<List<SupportedAlgorithm>> localVarResp = getSupportedAlgorithmsWithHttpInfo(category, status, minSecurityLevel, maxSecurityLevel, keyOps, standards, kty, alg, compositeMode);
        return localVarResp.getData();
    }

    /**
     * Fetches the supported algorithms, optionally filtered, with HTTP response details.
     * @param category category query filter (optional)
     * @param status status query filter (optional)
     * @param minSecurityLevel minSecurityLevel query filter (optional)
     * @param maxSecurityLevel maxSecurityLevel query filter (optional)
     * @param keyOps keyOps query filter (optional)
     * @param standards standards query filter (optional)
     * @param kty kty query filter (optional)
     * @param alg alg query filter (optional)
     * @param compositeMode compositeMode query filter (optional)
     * @return ApiResponse&lt;List&lt;SupportedAlgorithm&gt;&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<List<SupportedAlgorithm>> getSupportedAlgorithmsWithHttpInfo(@jakarta.annotation.Nullable String category, @jakarta.annotation.Nullable String status, @jakarta.annotation.Nullable Integer minSecurityLevel, @jakarta.annotation.Nullable Integer maxSecurityLevel, @jakarta.annotation.Nullable Set<String> keyOps, @jakarta.annotation.Nullable Set<String> standards, @jakarta.annotation.Nullable Set<String> kty, @jakarta.annotation.Nullable Set<String> alg, @jakarta.annotation.Nullable Set<String> compositeMode) throws ApiException {
        okhttp3.Call localVarCall = getSupportedAlgorithmsValidateBeforeCall(category, status, minSecurityLevel, maxSecurityLevel, keyOps, standards, kty, alg, compositeMode, null);
        // The anonymous TypeToken subclass keeps the generic List element type, so Gson can
        // deserialize into SupportedAlgorithm items rather than raw maps.
        Type localVarReturnType = new TypeToken<List<SupportedAlgorithm>>(){}.getType();
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Fetches the supported algorithms, optionally filtered (asynchronously).
     * @param category category query filter (optional)
     * @param status status query filter (optional)
     * @param minSecurityLevel minSecurityLevel query filter (optional)
     * @param maxSecurityLevel maxSecurityLevel query filter (optional)
     * @param keyOps keyOps query filter (optional)
     * @param standards standards query filter (optional)
     * @param kty kty query filter (optional)
     * @param alg alg query filter (optional)
     * @param compositeMode compositeMode query filter (optional)
     * @param _callback The callback to be executed when the API call finishes
     * @return The request call
     * @throws ApiException If fail to process the API call, e.g. serializing the request body object
     */
    public Call getSupportedAlgorithmsAsync(@jakarta.annotation.Nullable String category, @jakarta.annotation.Nullable String status, @jakarta.annotation.Nullable Integer minSecurityLevel, @jakarta.annotation.Nullable Integer maxSecurityLevel, @jakarta.annotation.Nullable Set<String> keyOps, @jakarta.annotation.Nullable Set<String> standards, @jakarta.annotation.Nullable Set<String> kty, @jakarta.annotation.Nullable Set<String> alg, @jakarta.annotation.Nullable Set<String> compositeMode, final ApiCallback<List<SupportedAlgorithm>> _callback) throws ApiException {

        okhttp3.Call localVarCall = getSupportedAlgorithmsValidateBeforeCall(category, status, minSecurityLevel, maxSecurityLevel, keyOps, standards, kty, alg, compositeMode, _callback);
        Type localVarReturnType = new TypeToken<List<SupportedAlgorithm>>(){}.getType();
        // The call is queued and this method returns at once. The outcome, including HTTP errors,
        // reaches the caller only through _callback.
        localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }
}
