package co.alvovio.secure.client.api;

import co.alvovio.secure.client.invoker.ApiCallback;
import co.alvovio.secure.client.invoker.ApiClient;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.invoker.ApiResponse;
import co.alvovio.secure.client.invoker.Configuration;
import co.alvovio.secure.client.invoker.Pair;
import co.alvovio.secure.client.model.Pkcs7AnalysisRequest;
import co.alvovio.secure.client.model.Pkcs7AnalysisResponse;
import co.alvovio.secure.client.model.Pkcs7ConversionRequest;
import co.alvovio.secure.client.model.Pkcs7ConversionResponse;
import co.alvovio.secure.client.model.Pkcs7ConversionStreamRequest;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Client wrapper for the PKCS#7 migration endpoints. The streamed conversion is only built here
 * ({@link #convertPkcs7ToJoseStreamCall}); the caller executes it and reads the raw body.
 */
public class MigrationApi {
    /**
     * Replaceable through setApiClient; only calls built after the swap use the new client.
     */
    private ApiClient localVarApiClient;
    /**
     * Used only when a method's operation-server list is non-empty and no custom base URL
     * overrides it.
     */
    private int localHostIndex;
    private String localCustomBaseUrl;

    public MigrationApi() {
        // Binds to the default client current at construction; later changes to the default do not
        // follow.
        this(Configuration.getDefaultApiClient());
    }

    public MigrationApi(ApiClient apiClient) {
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
     * Build call for analyzePkcs7
     * @param pkcs7AnalysisRequest request body (required)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call analyzePkcs7Call(@jakarta.annotation.Nonnull Pkcs7AnalysisRequest pkcs7AnalysisRequest, final ApiCallback _callback) throws ApiException {
        // Same precedence as the other operations: custom URL, then operation server, otherwise
        // the ApiClient's own base path.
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

        // The request object is passed to buildCall as the body. A failure to serialise it
        // surfaces as the ApiException declared on this method.
        Object localVarPostBody = pkcs7AnalysisRequest;

        // create path and map variables
        String localVarPath = "/api/v3/migration/pkcs7/analyze";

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

        // The body is sent as JSON, matching the request-object body above.
        final String[] localVarContentTypes = {
            "application/json"
        };
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[] { "bearerAuth" };
        return localVarApiClient.buildCall(basePath, localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    @SuppressWarnings("rawtypes")
    private Call analyzePkcs7ValidateBeforeCall(@jakarta.annotation.Nonnull Pkcs7AnalysisRequest pkcs7AnalysisRequest, final ApiCallback _callback) throws ApiException {
        // verify the required parameter 'pkcs7AnalysisRequest' is set
        if (pkcs7AnalysisRequest == null) {
            // A null request is rejected before any call is built. Calling analyzePkcs7Call
            // directly bypasses this check.
            throw new ApiException("Missing the required parameter 'pkcs7AnalysisRequest' when calling analyzePkcs7(Async)");
        }

        return analyzePkcs7Call(pkcs7AnalysisRequest, _callback);

    }

    /**
     * Analyzes a PKCS#7 structure.
     * @param pkcs7AnalysisRequest request body (required)
     * @return Pkcs7AnalysisResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public Pkcs7AnalysisResponse analyzePkcs7(@jakarta.annotation.Nonnull Pkcs7AnalysisRequest pkcs7AnalysisRequest) throws ApiException {
        // Only the body is returned; analyzePkcs7WithHttpInfo also exposes status and headers.
        ApiResponse<Pkcs7AnalysisResponse> localVarResp = analyzePkcs7WithHttpInfo(pkcs7AnalysisRequest);
        return localVarResp.getData();
    }

    /**
     * Analyzes a PKCS#7 structure, with HTTP response details.
     * @param pkcs7AnalysisRequest request body (required)
     * @return ApiResponse&lt;Pkcs7AnalysisResponse&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<Pkcs7AnalysisResponse> analyzePkcs7WithHttpInfo(@jakarta.annotation.Nonnull Pkcs7AnalysisRequest pkcs7AnalysisRequest) throws ApiException {
        // A null callback means no progress reporting; execute runs the call synchronously.
        okhttp3.Call localVarCall = analyzePkcs7ValidateBeforeCall(pkcs7AnalysisRequest, null);
        Type localVarReturnType = new TypeToken<Pkcs7AnalysisResponse>(){}.getType();
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Build call for convertPkcs7ToJose
     * @param pkcs7ConversionRequest request body (required)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call convertPkcs7ToJoseCall(@jakarta.annotation.Nonnull Pkcs7ConversionRequest pkcs7ConversionRequest, final ApiCallback _callback) throws ApiException {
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

        // Same body handling as analyzePkcs7: the request object is serialised as JSON.
        Object localVarPostBody = pkcs7ConversionRequest;

        // create path and map variables
        String localVarPath = "/api/v3/migration/pkcs7/convert";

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
            "application/json"
        };
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[] { "bearerAuth" };
        return localVarApiClient.buildCall(basePath, localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    @SuppressWarnings("rawtypes")
    private Call convertPkcs7ToJoseValidateBeforeCall(@jakarta.annotation.Nonnull Pkcs7ConversionRequest pkcs7ConversionRequest, final ApiCallback _callback) throws ApiException {
        // verify the required parameter 'pkcs7ConversionRequest' is set
        if (pkcs7ConversionRequest == null) {
            // A null request stops here before any call is built. convertPkcs7ToJoseCall itself
            // does not check.
            throw new ApiException("Missing the required parameter 'pkcs7ConversionRequest' when calling convertPkcs7ToJose(Async)");
        }

        return convertPkcs7ToJoseCall(pkcs7ConversionRequest, _callback);

    }

    /**
     * Converts a PKCS#7 structure to JOSE.
     * @param pkcs7ConversionRequest request body (required)
     * @return Pkcs7ConversionResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public Pkcs7ConversionResponse convertPkcs7ToJose(@jakarta.annotation.Nonnull Pkcs7ConversionRequest pkcs7ConversionRequest) throws ApiException {
        // Only the body is returned; convertPkcs7ToJoseWithHttpInfo also exposes status and
        // headers.
        ApiResponse<Pkcs7ConversionResponse> localVarResp = convertPkcs7ToJoseWithHttpInfo(pkcs7ConversionRequest);
        return localVarResp.getData();
    }

    /**
     * Converts a PKCS#7 structure to JOSE, with HTTP response details.
     * @param pkcs7ConversionRequest request body (required)
     * @return ApiResponse&lt;Pkcs7ConversionResponse&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<Pkcs7ConversionResponse> convertPkcs7ToJoseWithHttpInfo(@jakarta.annotation.Nonnull Pkcs7ConversionRequest pkcs7ConversionRequest) throws ApiException {
        okhttp3.Call localVarCall = convertPkcs7ToJoseValidateBeforeCall(pkcs7ConversionRequest, null);
        // The anonymous TypeToken subclass keeps the response type for deserialisation.
        Type localVarReturnType = new TypeToken<Pkcs7ConversionResponse>(){}.getType();
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Build call for convertPkcs7ToJoseStream
     * @param metadata conversion options, sent as the {@code metadata} part (required)
     * @param file PKCS#7 input, sent as the {@code file} part (required)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call convertPkcs7ToJoseStreamCall(@jakarta.annotation.Nonnull Pkcs7ConversionStreamRequest metadata, @jakarta.annotation.Nonnull File file, final ApiCallback _callback) throws ApiException {
        // This operation has no validate or execute wrappers. The returned Call must be executed
        // by the caller, because the success body is raw bytes and not a JSON model.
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

        // The body stays null; the content travels as the multipart form parts below.
        Object localVarPostBody = null;

        // create path and map variables
        String localVarPath = "/api/v3/migration/pkcs7/convert/stream";

        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, String> localVarCookieParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();

        // Null fields are left out of the body.
        if (metadata != null) {
            // A null metadata or file is not rejected here. That part is simply left out of the
            // multipart body.
            localVarFormParams.put("metadata", metadata);
        }

        if (file != null) {
            localVarFormParams.put("file", file);
        }

        // A successful response is an octet stream, so it cannot go through the typed execute
        // path. Errors may still arrive as problem+json.
        final String[] localVarAccepts = {
            "application/octet-stream", "application/problem+json"
        };
        final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        // Multipart is what lets the metadata object and the file travel as separate named parts
        // in one request.
        final String[] localVarContentTypes = {
            "multipart/form-data"
        };
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        // Only the bearerAuth scheme is requested, as for the JSON conversion endpoint.
        String[] localVarAuthNames = new String[] { "bearerAuth" };
        return localVarApiClient.buildCall(basePath, localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }
}
