package co.alvovio.secure.client.api;

import co.alvovio.secure.client.invoker.ApiCallback;
import co.alvovio.secure.client.invoker.ApiClient;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.invoker.ApiResponse;
import co.alvovio.secure.client.invoker.Configuration;
import co.alvovio.secure.client.invoker.Pair;
import co.alvovio.secure.client.model.KeyPageResponse;
import co.alvovio.secure.client.model.KeySummaryResponse;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Client wrapper for the read-only key query endpoints.
 */
public class KeyQueryApi {
    /**
     * Replaceable through setApiClient; only calls built after the swap use the new client.
     */
    private ApiClient localVarApiClient;
    /**
     * Read only when a method's operation-server list is non-empty and no custom base URL is set.
     */
    private int localHostIndex;
    /**
     * When non-null, this replaces the client's base path for every call built by this wrapper.
     */
    private String localCustomBaseUrl;

    public KeyQueryApi() {
        // Binds to the default client current at construction. Later changes to Configuration's
        // default do not rebind this wrapper.
        this(Configuration.getDefaultApiClient());
    }

    public KeyQueryApi(ApiClient apiClient) {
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
     * Build call for listAllKeys
     * @param origin origin filter, GENERATED or IMPORTED (optional)
     * @param restricted restricted filter (optional)
     * @param kty key type filter (optional)
     * @param status status filter, lower case (optional)
     * @param page zero-based page number (optional)
     * @param size page size (optional)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call listAllKeysCall(@jakarta.annotation.Nullable String origin, @jakarta.annotation.Nullable Boolean restricted, @jakarta.annotation.Nullable String kty, @jakarta.annotation.Nullable String status, @jakarta.annotation.Nullable Integer page, @jakarta.annotation.Nullable Integer size, final ApiCallback _callback) throws ApiException {
        // Base path precedence: the custom URL, then the indexed operation server, otherwise null
        // so the ApiClient applies its own base path.
        String basePath = null;
        // Operation Servers
        String[] localBasePaths = new String[] {  };

        // Determine Base Path to Use
        if (localCustomBaseUrl != null){
            basePath = localCustomBaseUrl;
        } else if ( localBasePaths.length > 0 ) {
            basePath = localBasePaths[localHostIndex];
        } else {
            // null lets the ApiClient use its own base path.
            basePath = null;
        }

        // A GET sends no body.
        Object localVarPostBody = null;

        // create path and map variables
        String localVarPath = "/api/v3/key-management/keys";

        // The collection list stays empty because this operation has no array-valued query
        // parameters.
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, String> localVarCookieParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();

        // Null filters are left out of the query.
        if (origin != null) {
            // parameterToPair returns a list of pairs, so the result is appended with addAll
            // rather than added as one entry.
            localVarQueryParams.addAll(localVarApiClient.parameterToPair("origin", origin));
        }

        if (restricted != null) {
            // Only null is omitted. Boolean.FALSE is still sent, so "restricted=false" filters and
            // is not the same as no filter.
            localVarQueryParams.addAll(localVarApiClient.parameterToPair("restricted", restricted));
        }

        if (kty != null) {
            localVarQueryParams.addAll(localVarApiClient.parameterToPair("kty", kty));
        }

        if (status != null) {
            localVarQueryParams.addAll(localVarApiClient.parameterToPair("status", status));
        }

        if (page != null) {
            // Page numbers are zero-based, so page 0 is sent as "page=0" and means the first page,
            // not "unset".
            localVarQueryParams.addAll(localVarApiClient.parameterToPair("page", page));
        }

        if (size != null) {
            localVarQueryParams.addAll(localVarApiClient.parameterToPair("size", size));
        }

        // Both the success type and the problem-details error type are offered. selectHeaderAccept
        // chooses the header value, and no Accept header is set if it returns null.
        final String[] localVarAccepts = {
            "application/json", "application/problem+json"
        };
        final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        // The content-type list is empty because there is no body. A Content-Type header is added
        // only if selectHeaderContentType still returns a value.
        final String[] localVarContentTypes = {
        };
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        // Only the bearerAuth scheme is requested for this operation.
        String[] localVarAuthNames = new String[] { "bearerAuth" };
        return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * All filters are optional, so this step only forwards. It keeps the same build path as the
     * operations that do check their parameters.
     */
    @SuppressWarnings("rawtypes")
    private Call listAllKeysValidateBeforeCall(@jakarta.annotation.Nullable String origin, @jakarta.annotation.Nullable Boolean restricted, @jakarta.annotation.Nullable String kty, @jakarta.annotation.Nullable String status, @jakarta.annotation.Nullable Integer page, @jakarta.annotation.Nullable Integer size, final ApiCallback _callback) throws ApiException {
        // Every parameter is optional, so nothing is checked here.
        return listAllKeysCall(origin, restricted, kty, status, page, size, _callback);

    }

    /**
     * Lists the keys visible to the caller, one page at a time.
     * @param origin origin filter, GENERATED or IMPORTED (optional)
     * @param restricted restricted filter (optional)
     * @param kty key type filter (optional)
     * @param status status filter, lower case (optional)
     * @param page zero-based page number (optional)
     * @param size page size (optional)
     * @return KeyPageResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public KeyPageResponse listAllKeys(@jakarta.annotation.Nullable String origin, @jakarta.annotation.Nullable Boolean restricted, @jakarta.annotation.Nullable String kty, @jakarta.annotation.Nullable String status, @jakarta.annotation.Nullable Integer page, @jakarta.annotation.Nullable Integer size) throws ApiException {
        // Status code and headers are dropped here; use listAllKeysWithHttpInfo when they are
        // needed.
        ApiResponse<KeyPageResponse> localVarResp = listAllKeysWithHttpInfo(origin, restricted, kty, status, page, size);
        return localVarResp.getData();
    }

    /**
     * Lists the keys visible to the caller, one page at a time, with HTTP response details.
     * @param origin origin filter, GENERATED or IMPORTED (optional)
     * @param restricted restricted filter (optional)
     * @param kty key type filter (optional)
     * @param status status filter, lower case (optional)
     * @param page zero-based page number (optional)
     * @param size page size (optional)
     * @return ApiResponse&lt;KeyPageResponse&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<KeyPageResponse> listAllKeysWithHttpInfo(@jakarta.annotation.Nullable String origin, @jakarta.annotation.Nullable Boolean restricted, @jakarta.annotation.Nullable String kty, @jakarta.annotation.Nullable String status, @jakarta.annotation.Nullable Integer page, @jakarta.annotation.Nullable Integer size) throws ApiException {
        // A null callback means no progress reporting; the call runs synchronously through
        // execute.
        okhttp3.Call localVarCall = listAllKeysValidateBeforeCall(origin, restricted, kty, status, page, size, null);
        // The anonymous TypeToken subclass keeps the full type for deserialising the response
        // body.
        Type localVarReturnType = new TypeToken<KeyPageResponse>(){}.getType();
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Build call for getKeyMetadata
     * @param kid key identifier (required)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call getKeyMetadataCall(@jakarta.annotation.Nonnull String kid, final ApiCallback _callback) throws ApiException {
        String basePath = null;
        // Operation Servers
        String[] localBasePaths = new String[] {  };

        // Determine Base Path to Use
        if (localCustomBaseUrl != null){
            basePath = localCustomBaseUrl;
        } else if ( localBasePaths.length > 0 ) {
            basePath = localBasePaths[localHostIndex];
        } else {
            // null lets the ApiClient use its own base path.
            basePath = null;
        }

        // No body. The kid below is escaped before it is put into the path, so characters such as
        // "/" cannot change which path is requested.
        Object localVarPostBody = null;

        // create path and map variables
        String localVarPath = "/api/v3/key-management/keys/{kid}"
            .replace("{" + "kid" + "}", localVarApiClient.escapeString(kid.toString()));

        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, String> localVarCookieParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();

        final String[] localVarAccepts = {
            "application/json", "application/problem+json"
        };
        final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        final String[] localVarContentTypes = {
        };
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[] { "bearerAuth" };
        return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    @SuppressWarnings("rawtypes")
    private Call getKeyMetadataValidateBeforeCall(@jakarta.annotation.Nonnull String kid, final ApiCallback _callback) throws ApiException {
        // verify the required parameter 'kid' is set
        if (kid == null) {
            // A null kid is rejected here as an ApiException before any request is built. Calling
            // the public getKeyMetadataCall directly skips this check, and a null kid then fails
            // on kid.toString() with a NullPointerException.
            throw new ApiException("Missing the required parameter 'kid' when calling getKeyMetadata(Async)");
        }

        return getKeyMetadataCall(kid, _callback);

    }

    /**
     * Fetches the metadata of one key.
     * @param kid key identifier (required)
     * @return KeySummaryResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public KeySummaryResponse getKeyMetadata(@jakarta.annotation.Nonnull String kid) throws ApiException {
        // Returns only the deserialised body; use getKeyMetadataWithHttpInfo for status and
        // headers.
        ApiResponse<KeySummaryResponse> localVarResp = getKeyMetadataWithHttpInfo(kid);
        return localVarResp.getData();
    }

    /**
     * Fetches the metadata of one key, with HTTP response details.
     * @param kid key identifier (required)
     * @return ApiResponse&lt;KeySummaryResponse&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<KeySummaryResponse> getKeyMetadataWithHttpInfo(@jakarta.annotation.Nonnull String kid) throws ApiException {
        // Validation runs before the call is built, so a null kid never reaches the network.
        okhttp3.Call localVarCall = getKeyMetadataValidateBeforeCall(kid, null);
        Type localVarReturnType = new TypeToken<KeySummaryResponse>(){}.getType();
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }
}
