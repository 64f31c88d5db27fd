package co.alvovio.secure.client.api;

import co.alvovio.secure.client.invoker.ApiCallback;
import co.alvovio.secure.client.invoker.ApiClient;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.invoker.ApiResponse;
import co.alvovio.secure.client.invoker.Configuration;
import co.alvovio.secure.client.invoker.Pair;
import co.alvovio.secure.client.model.DecryptJweRequest;
import co.alvovio.secure.client.model.DecryptResponse;
import co.alvovio.secure.client.model.DecryptVerifyRequest;
import co.alvovio.secure.client.model.DecryptVerifyResponse;
import co.alvovio.secure.client.model.EncryptJweResponse;
import co.alvovio.secure.client.model.EncryptRequest;
import co.alvovio.secure.client.model.ReencryptJweRequest;
import co.alvovio.secure.client.model.ReencryptJweResponse;
import co.alvovio.secure.client.model.ResignJwsRequest;
import co.alvovio.secure.client.model.ResignJwsResponse;
import co.alvovio.secure.client.model.SignEncryptRequest;
import co.alvovio.secure.client.model.SignEncryptResponse;
import co.alvovio.secure.client.model.SignJwsResponse;
import co.alvovio.secure.client.model.SignRequest;
import co.alvovio.secure.client.model.VerifyJwsRequest;
import co.alvovio.secure.client.model.VerifySignatureResponse;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Client wrapper for the compact (JSON) crypto endpoints under /api/v3/crypto.
 */
public class SecureApi {
    /**
     * Every operation builds and runs its call through this client, so replacing it redirects all
     * later calls from this instance.
     */
    private ApiClient localVarApiClient;
    /**
     * This is an index into an operation's own server list. Every operation in this class lists no
     * servers, so the value is never read.
     */
    private int localHostIndex;
    /**
     * When this is non-null it overrides the base path for every operation. When it is null, the
     * ApiClient's own base path is used.
     */
    private String localCustomBaseUrl;

    /**
     * This uses the shared default client from Configuration. Settings changed on that client
     * elsewhere therefore also apply to calls made here.
     */
    public SecureApi() {
        this(Configuration.getDefaultApiClient());
    }

    public SecureApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return localVarApiClient;
    }

    /**
     * The field is read each time a call is built or executed, so the new client applies from the
     * next operation on.
     */
    public void setApiClient(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public int getHostIndex() {
        return localHostIndex;
    }

    /**
     * No range check is done here. The index is only used when an operation lists servers, and
     * none here do.
     */
    public void setHostIndex(int hostIndex) {
        this.localHostIndex = hostIndex;
    }

    public String getCustomBaseUrl() {
        return localCustomBaseUrl;
    }

    /**
     * The base path is read when a call is built. A Call already returned by one of the *Call
     * methods keeps the base path it was given.
     */
    public void setCustomBaseUrl(String customBaseUrl) {
        this.localCustomBaseUrl = customBaseUrl;
    }

    /**
     * Build call for encryptData
     * @param encryptRequest request body (required)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call encryptDataCall(@jakarta.annotation.Nonnull EncryptRequest encryptRequest, final ApiCallback _callback) throws ApiException {
        // The base path is chosen in a fixed order: the custom URL first, then the operation's own
        // servers, then null.
        String basePath = null;
        // Operation Servers
        String[] localBasePaths = new String[] {  };

        // Determine Base Path to Use
        if (localCustomBaseUrl != null){
            // A custom URL wins even if the operation lists servers.
            basePath = localCustomBaseUrl;
        } else if ( localBasePaths.length > 0 ) {
            // This line is never reached, because localBasePaths is empty here.
            basePath = localBasePaths[localHostIndex];
        } else {
            // null lets the ApiClient use its own base path.
            basePath = null;
        }

        // The request object itself is the body. Turning it into JSON happens while the call is
        // built, which is why this method can throw ApiException.
        Object localVarPostBody = encryptRequest;

        // create path and map variables
        String localVarPath = "/api/v3/crypto/encrypt";

        // This endpoint takes no query, cookie or form parameters. The empty collections are
        // passed only because buildCall takes all of them.
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, String> localVarCookieParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();

        // The problem+json media type is offered alongside plain JSON, so the server may send
        // error replies in that form.
        final String[] localVarAccepts = {
            "application/json", "application/problem+json"
        };
        // If selectHeaderAccept returns null, no Accept header is sent.
        final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        final String[] localVarContentTypes = {
            "application/json"
        };
        // The same applies to Content-Type: a null selection leaves the header unset.
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        // This is the only auth scheme named for this call, and buildCall receives it by name.
        String[] localVarAuthNames = new String[] { "bearerAuth" };
        // Building does not send anything. The Call runs when the WithHttpInfo method executes it
        // or when the caller does.
        return localVarApiClient.buildCall(basePath, localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * The null check runs before any header or body work, so a missing body fails before a request
     * is built.
     */
    @SuppressWarnings("rawtypes")
    private Call encryptDataValidateBeforeCall(@jakarta.annotation.Nonnull EncryptRequest encryptRequest, final ApiCallback _callback) throws ApiException {
        // verify the required parameter 'encryptRequest' is set
        if (encryptRequest == null) {
            // Throwing ApiException, the same type used for server errors, lets callers handle
            // both with one catch. The message names the operation.
            throw new ApiException("Missing the required parameter 'encryptRequest' when calling encryptData(Async)");
        }

        return encryptDataCall(encryptRequest, _callback);

    }

    /**
     * Encrypts data with a key and returns a JWE.
     * @param encryptRequest request body (required)
     * @return EncryptJweResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public EncryptJweResponse encryptData(@jakarta.annotation.Nonnull EncryptRequest encryptRequest) throws ApiException {
        // Only the deserialized body is returned; the status code and headers are dropped. Use
        // encryptDataWithHttpInfo to see them.
        ApiResponse<EncryptJweResponse> localVarResp = encryptDataWithHttpInfo(encryptRequest);
        return localVarResp.getData();
    }

    /**
     * Encrypts data with a key and returns a JWE, with HTTP response details.
     * @param encryptRequest request body (required)
     * @return ApiResponse&lt;EncryptJweResponse&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<EncryptJweResponse> encryptDataWithHttpInfo(@jakarta.annotation.Nonnull EncryptRequest encryptRequest) throws ApiException {
        // No callback is passed, so the synchronous path reports no progress.
        okhttp3.Call localVarCall = encryptDataValidateBeforeCall(encryptRequest, null);
        // The anonymous TypeToken subclass keeps the full response type at runtime, which erasure
        // would otherwise lose. Gson uses it to build the result.
        Type localVarReturnType = new TypeToken<EncryptJweResponse>(){}.getType();
        // This blocks until the reply arrives. An error status or an unreadable body comes back as
        // ApiException.
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Build call for decryptData
     * @param decryptJweRequest request body (required)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call decryptDataCall(@jakarta.annotation.Nonnull DecryptJweRequest decryptJweRequest, final ApiCallback _callback) throws ApiException {
        // The base path rules match encryptDataCall: the custom URL, then the empty server list,
        // then null for the ApiClient default.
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

        // The whole DecryptJweRequest is sent as the JSON body.
        Object localVarPostBody = decryptJweRequest;

        // create path and map variables
        String localVarPath = "/api/v3/crypto/decrypt";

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
        // The call is built but not sent; decryptDataWithHttpInfo executes it.
        return localVarApiClient.buildCall(basePath, localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * A null request is rejected here, before any call is built.
     */
    @SuppressWarnings("rawtypes")
    private Call decryptDataValidateBeforeCall(@jakarta.annotation.Nonnull DecryptJweRequest decryptJweRequest, final ApiCallback _callback) throws ApiException {
        // verify the required parameter 'decryptJweRequest' is set
        if (decryptJweRequest == null) {
            throw new ApiException("Missing the required parameter 'decryptJweRequest' when calling decryptData(Async)");
        }

        return decryptDataCall(decryptJweRequest, _callback);

    }

    /**
     * Decrypts a JWE.
     * @param decryptJweRequest request body (required)
     * @return DecryptResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public DecryptResponse decryptData(@jakarta.annotation.Nonnull DecryptJweRequest decryptJweRequest) throws ApiException {
        // Only the decrypted result is kept; the status and headers are dropped.
        ApiResponse<DecryptResponse> localVarResp = decryptDataWithHttpInfo(decryptJweRequest);
        return localVarResp.getData();
    }

    /**
     * Decrypts a JWE, with HTTP response details.
     * @param decryptJweRequest request body (required)
     * @return ApiResponse&lt;DecryptResponse&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<DecryptResponse> decryptDataWithHttpInfo(@jakarta.annotation.Nonnull DecryptJweRequest decryptJweRequest) throws ApiException {
        // Synchronous path, so no progress callback is passed.
        okhttp3.Call localVarCall = decryptDataValidateBeforeCall(decryptJweRequest, null);
        // The TypeToken keeps the DecryptResponse type at runtime for Gson.
        Type localVarReturnType = new TypeToken<DecryptResponse>(){}.getType();
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Build call for signData
     * @param signRequest request body (required)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call signDataCall(@jakarta.annotation.Nonnull SignRequest signRequest, final ApiCallback _callback) throws ApiException {
        // The same base path order as the other operations applies, so setCustomBaseUrl changes
        // this endpoint too.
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

        // The SignRequest is sent unchanged as the JSON body.
        Object localVarPostBody = signRequest;

        // create path and map variables
        String localVarPath = "/api/v3/crypto/sign";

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
        // The call is built only; sending happens in signDataWithHttpInfo or by the caller.
        return localVarApiClient.buildCall(basePath, localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * This fails fast on a null SignRequest before headers or body are prepared.
     */
    @SuppressWarnings("rawtypes")
    private Call signDataValidateBeforeCall(@jakarta.annotation.Nonnull SignRequest signRequest, final ApiCallback _callback) throws ApiException {
        // verify the required parameter 'signRequest' is set
        if (signRequest == null) {
            throw new ApiException("Missing the required parameter 'signRequest' when calling signData(Async)");
        }

        return signDataCall(signRequest, _callback);

    }

    /**
     * Signs data and returns a JWS.
     * @param signRequest request body (required)
     * @return SignJwsResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public SignJwsResponse signData(@jakarta.annotation.Nonnull SignRequest signRequest) throws ApiException {
        // Only the JWS response body is returned; use signDataWithHttpInfo for the status and
        // headers.
        ApiResponse<SignJwsResponse> localVarResp = signDataWithHttpInfo(signRequest);
        return localVarResp.getData();
    }

    /**
     * Signs data and returns a JWS, with HTTP response details.
     * @param signRequest request body (required)
     * @return ApiResponse&lt;SignJwsResponse&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<SignJwsResponse> signDataWithHttpInfo(@jakarta.annotation.Nonnull SignRequest signRequest) throws ApiException {
        // No callback is passed, so the blocking call reports no progress.
        okhttp3.Call localVarCall = signDataValidateBeforeCall(signRequest, null);
        Type localVarReturnType = new TypeToken<SignJwsResponse>(){}.getType();
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Build call for verifySignature
     * @param verifyJwsRequest request body (required)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call verifySignatureCall(@jakarta.annotation.Nonnull VerifyJwsRequest verifyJwsRequest, final ApiCallback _callback) throws ApiException {
        // The base path is chosen as in encryptDataCall; the host index is unused because no
        // servers are listed.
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

        // The VerifyJwsRequest is the JSON body.
        Object localVarPostBody = verifyJwsRequest;

        // create path and map variables
        String localVarPath = "/api/v3/crypto/verify";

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
        // Returns an unsent Call that shares the headers and auth setup of the other operations.
        return localVarApiClient.buildCall(basePath, localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * A null VerifyJwsRequest is rejected before a call is built.
     */
    @SuppressWarnings("rawtypes")
    private Call verifySignatureValidateBeforeCall(@jakarta.annotation.Nonnull VerifyJwsRequest verifyJwsRequest, final ApiCallback _callback) throws ApiException {
        // verify the required parameter 'verifyJwsRequest' is set
        if (verifyJwsRequest == null) {
            throw new ApiException("Missing the required parameter 'verifyJwsRequest' when calling verifySignature(Async)");
        }

        return verifySignatureCall(verifyJwsRequest, _callback);

    }

    /**
     * Verifies a JWS.
     * @param verifyJwsRequest request body (required)
     * @return VerifySignatureResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public VerifySignatureResponse verifySignature(@jakarta.annotation.Nonnull VerifyJwsRequest verifyJwsRequest) throws ApiException {
        // Only the body is kept. The verification outcome comes from the server inside
        // VerifySignatureResponse, not from the HTTP status alone.
        ApiResponse<VerifySignatureResponse> localVarResp = verifySignatureWithHttpInfo(verifyJwsRequest);
        return localVarResp.getData();
    }

    /**
     * Verifies a JWS, with HTTP response details.
     * @param verifyJwsRequest request body (required)
     * @return ApiResponse&lt;VerifySignatureResponse&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<VerifySignatureResponse> verifySignatureWithHttpInfo(@jakarta.annotation.Nonnull VerifyJwsRequest verifyJwsRequest) throws ApiException {
        // Synchronous path: no progress callback is passed.
        okhttp3.Call localVarCall = verifySignatureValidateBeforeCall(verifyJwsRequest, null);
        Type localVarReturnType = new TypeToken<VerifySignatureResponse>(){}.getType();
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Build call for reencryptData
     * @param reencryptJweRequest request body (required)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call reencryptDataCall(@jakarta.annotation.Nonnull ReencryptJweRequest reencryptJweRequest, final ApiCallback _callback) throws ApiException {
        // Base path order: the custom URL, then the empty server list, then null.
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

        // The ReencryptJweRequest is sent as the JSON body.
        Object localVarPostBody = reencryptJweRequest;

        // create path and map variables
        String localVarPath = "/api/v3/crypto/reencrypt";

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
        // The call is built but not executed here.
        return localVarApiClient.buildCall(basePath, localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * A null request fails here with an ApiException naming reencryptData.
     */
    @SuppressWarnings("rawtypes")
    private Call reencryptDataValidateBeforeCall(@jakarta.annotation.Nonnull ReencryptJweRequest reencryptJweRequest, final ApiCallback _callback) throws ApiException {
        // verify the required parameter 'reencryptJweRequest' is set
        if (reencryptJweRequest == null) {
            throw new ApiException("Missing the required parameter 'reencryptJweRequest' when calling reencryptData(Async)");
        }

        return reencryptDataCall(reencryptJweRequest, _callback);

    }

    /**
     * Re-encrypts a JWE for another key.
     * @param reencryptJweRequest request body (required)
     * @return ReencryptJweResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ReencryptJweResponse reencryptData(@jakarta.annotation.Nonnull ReencryptJweRequest reencryptJweRequest) throws ApiException {
        // Returns only the re-encrypted JWE response; the status and headers are dropped.
        ApiResponse<ReencryptJweResponse> localVarResp = reencryptDataWithHttpInfo(reencryptJweRequest);
        return localVarResp.getData();
    }

    /**
     * Re-encrypts a JWE for another key, with HTTP response details.
     * @param reencryptJweRequest request body (required)
     * @return ApiResponse&lt;ReencryptJweResponse&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<ReencryptJweResponse> reencryptDataWithHttpInfo(@jakarta.annotation.Nonnull ReencryptJweRequest reencryptJweRequest) throws ApiException {
        // No callback is passed, so the blocking call reports no progress.
        okhttp3.Call localVarCall = reencryptDataValidateBeforeCall(reencryptJweRequest, null);
        Type localVarReturnType = new TypeToken<ReencryptJweResponse>(){}.getType();
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Build call for resignData
     * @param resignJwsRequest request body (required)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call resignDataCall(@jakarta.annotation.Nonnull ResignJwsRequest resignJwsRequest, final ApiCallback _callback) throws ApiException {
        // The same base path rules apply as for the other operations.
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

        // The ResignJwsRequest is the JSON body.
        Object localVarPostBody = resignJwsRequest;

        // create path and map variables
        String localVarPath = "/api/v3/crypto/resign";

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
        // The call is built only; resignDataWithHttpInfo runs it.
        return localVarApiClient.buildCall(basePath, localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * A null ResignJwsRequest is rejected before any call is built.
     */
    @SuppressWarnings("rawtypes")
    private Call resignDataValidateBeforeCall(@jakarta.annotation.Nonnull ResignJwsRequest resignJwsRequest, final ApiCallback _callback) throws ApiException {
        // verify the required parameter 'resignJwsRequest' is set
        if (resignJwsRequest == null) {
            throw new ApiException("Missing the required parameter 'resignJwsRequest' when calling resignData(Async)");
        }

        return resignDataCall(resignJwsRequest, _callback);

    }

    /**
     * Re-signs a JWS with another key.
     * @param resignJwsRequest request body (required)
     * @return ResignJwsResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ResignJwsResponse resignData(@jakarta.annotation.Nonnull ResignJwsRequest resignJwsRequest) throws ApiException {
        // Only the body is returned; use resignDataWithHttpInfo for the HTTP details.
        ApiResponse<ResignJwsResponse> localVarResp = resignDataWithHttpInfo(resignJwsRequest);
        return localVarResp.getData();
    }

    /**
     * Re-signs a JWS with another key, with HTTP response details.
     * @param resignJwsRequest request body (required)
     * @return ApiResponse&lt;ResignJwsResponse&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<ResignJwsResponse> resignDataWithHttpInfo(@jakarta.annotation.Nonnull ResignJwsRequest resignJwsRequest) throws ApiException {
        // Synchronous path without a progress callback.
        okhttp3.Call localVarCall = resignDataValidateBeforeCall(resignJwsRequest, null);
        Type localVarReturnType = new TypeToken<ResignJwsResponse>(){}.getType();
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Build call for signThenEncrypt
     * @param signEncryptRequest request body (required)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call signThenEncryptCall(@jakarta.annotation.Nonnull SignEncryptRequest signEncryptRequest, final ApiCallback _callback) throws ApiException {
        // Base path order is the same as in encryptDataCall.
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

        // The SignEncryptRequest is sent as one JSON body, so signing and encryption go out as a
        // single request.
        Object localVarPostBody = signEncryptRequest;

        // create path and map variables
        String localVarPath = "/api/v3/crypto/sign-encrypt";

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
        // Returns an unsent Call; signThenEncryptWithHttpInfo or the caller executes it.
        return localVarApiClient.buildCall(basePath, localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * A null request is rejected before the call is built.
     */
    @SuppressWarnings("rawtypes")
    private Call signThenEncryptValidateBeforeCall(@jakarta.annotation.Nonnull SignEncryptRequest signEncryptRequest, final ApiCallback _callback) throws ApiException {
        // verify the required parameter 'signEncryptRequest' is set
        if (signEncryptRequest == null) {
            throw new ApiException("Missing the required parameter 'signEncryptRequest' when calling signThenEncrypt(Async)");
        }

        return signThenEncryptCall(signEncryptRequest, _callback);

    }

    /**
     * Signs data, then encrypts the JWS.
     * @param signEncryptRequest request body (required)
     * @return SignEncryptResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public SignEncryptResponse signThenEncrypt(@jakarta.annotation.Nonnull SignEncryptRequest signEncryptRequest) throws ApiException {
        // Only the SignEncryptResponse body is kept; the status and headers are dropped.
        ApiResponse<SignEncryptResponse> localVarResp = signThenEncryptWithHttpInfo(signEncryptRequest);
        return localVarResp.getData();
    }

    /**
     * Signs data, then encrypts the JWS, with HTTP response details.
     * @param signEncryptRequest request body (required)
     * @return ApiResponse&lt;SignEncryptResponse&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<SignEncryptResponse> signThenEncryptWithHttpInfo(@jakarta.annotation.Nonnull SignEncryptRequest signEncryptRequest) throws ApiException {
        // No callback is passed, so the blocking call reports no progress.
        okhttp3.Call localVarCall = signThenEncryptValidateBeforeCall(signEncryptRequest, null);
        Type localVarReturnType = new TypeToken<SignEncryptResponse>(){}.getType();
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Build call for decryptThenVerify
     * @param decryptVerifyRequest request body (required)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call decryptThenVerifyCall(@jakarta.annotation.Nonnull DecryptVerifyRequest decryptVerifyRequest, final ApiCallback _callback) throws ApiException {
        // Base path order: the custom URL, then the empty server list, then the ApiClient default.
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

        // The DecryptVerifyRequest is the JSON body. Both steps run on the server in one request.
        Object localVarPostBody = decryptVerifyRequest;

        // create path and map variables
        String localVarPath = "/api/v3/crypto/decrypt-verify";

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
        // The call is built but not sent.
        return localVarApiClient.buildCall(basePath, localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * A null DecryptVerifyRequest fails here, before any request exists.
     */
    @SuppressWarnings("rawtypes")
    private Call decryptThenVerifyValidateBeforeCall(@jakarta.annotation.Nonnull DecryptVerifyRequest decryptVerifyRequest, final ApiCallback _callback) throws ApiException {
        // verify the required parameter 'decryptVerifyRequest' is set
        if (decryptVerifyRequest == null) {
            throw new ApiException("Missing the required parameter 'decryptVerifyRequest' when calling decryptThenVerify(Async)");
        }

        return decryptThenVerifyCall(decryptVerifyRequest, _callback);

    }

    /**
     * Decrypts a JWE, then verifies the inner JWS.
     * @param decryptVerifyRequest request body (required)
     * @return DecryptVerifyResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public DecryptVerifyResponse decryptThenVerify(@jakarta.annotation.Nonnull DecryptVerifyRequest decryptVerifyRequest) throws ApiException {
        // Returns only the combined decrypt-and-verify result; use decryptThenVerifyWithHttpInfo
        // for the status and headers.
        ApiResponse<DecryptVerifyResponse> localVarResp = decryptThenVerifyWithHttpInfo(decryptVerifyRequest);
        return localVarResp.getData();
    }

    /**
     * Decrypts a JWE, then verifies the inner JWS, with HTTP response details.
     * @param decryptVerifyRequest request body (required)
     * @return ApiResponse&lt;DecryptVerifyResponse&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<DecryptVerifyResponse> decryptThenVerifyWithHttpInfo(@jakarta.annotation.Nonnull DecryptVerifyRequest decryptVerifyRequest) throws ApiException {
        // Synchronous path: no progress callback is passed.
        okhttp3.Call localVarCall = decryptThenVerifyValidateBeforeCall(decryptVerifyRequest, null);
        // The TypeToken keeps the DecryptVerifyResponse type at runtime for deserialization.
        Type localVarReturnType = new TypeToken<DecryptVerifyResponse>(){}.getType();
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }
}
