package co.alvovio.secure.client.pqc.api;

import co.alvovio.secure.client.invoker.ApiCallback;
import co.alvovio.secure.client.invoker.ApiResponse;
import co.alvovio.secure.client.invoker.Pair;
import co.alvovio.secure.client.pqc.invoker.ApiClient;
import co.alvovio.secure.client.pqc.invoker.ApiException;
import co.alvovio.secure.client.pqc.model.PqcHandshakeRequest;
import co.alvovio.secure.client.pqc.model.PqcHandshakeResponse;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Client wrapper for the PQC handshake endpoint. The request carries no credentials. Failures of
 * the underlying ApiClient are rethrown as the pqc ApiException.
 */
public class PqcHandshakeApi {
    private ApiClient localVarApiClient;
    /**
     * Index into the operation's server list. It is used only when no custom base URL is set and
     * the list is not empty.
     */
    private int localHostIndex;
    private String localCustomBaseUrl;

    /**
     * Builds a fresh pqc ApiClient, so this API never shares the main client's instance or its
     * state.
     */
    public PqcHandshakeApi() {
        this(new ApiClient());
    }

    public PqcHandshakeApi(ApiClient apiClient) {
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
     * Build call for initializeHandshake
     * @param pqcHandshakeRequest request body (required)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call initializeHandshakeCall(@jakarta.annotation.Nonnull PqcHandshakeRequest pqcHandshakeRequest, final ApiCallback _callback) throws ApiException {
        String basePath = null;
        // Operation Servers
        String[] localBasePaths = new String[] {  };

        // Determine Base Path to Use
        if (localCustomBaseUrl != null){
            // A custom base URL takes precedence over the host index.
            basePath = localCustomBaseUrl;
        } else if ( localBasePaths.length > 0 ) {
            basePath = localBasePaths[localHostIndex];
        } else {
            // null lets the ApiClient use its own base path.
            basePath = null;
        }

        // The request object is passed as is. buildCall turns it into the JSON body, and a failure
        // there surfaces as ApiException.
        Object localVarPostBody = pqcHandshakeRequest;

        // create path and map variables
        String localVarPath = "/api/v3/pqc-handshake/initialize";

        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, String> localVarCookieParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();

        // application/problem+json is offered alongside JSON so error bodies can be negotiated. If
        // selectHeaderAccept returns null, no Accept header is sent.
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

        // No credentials are attached to the handshake.
        String[] localVarAuthNames = new String[] {  };
        try {
            // The empty auth-name list means no authentication scheme is applied to this call.
            return localVarApiClient.buildCall(basePath, localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
        } catch (co.alvovio.secure.client.invoker.ApiException e) {
            // Converts the main invoker's exception so callers of this class catch only the pqc
            // ApiException.
            throw toPqcException(e);
        }
    }

    @SuppressWarnings("rawtypes")
    private Call initializeHandshakeValidateBeforeCall(@jakarta.annotation.Nonnull PqcHandshakeRequest pqcHandshakeRequest, final ApiCallback _callback) throws ApiException {
        // verify the required parameter 'pqcHandshakeRequest' is set
        if (pqcHandshakeRequest == null) {
            // Fails before any request is built. The resulting exception has code 0 and no headers
            // or body.
            throw new ApiException("Missing the required parameter 'pqcHandshakeRequest' when calling initializeHandshake(Async)");
        }

        return initializeHandshakeCall(pqcHandshakeRequest, _callback);

    }

    /**
     * Starts a PQC transport session: sends the client's ephemeral KEM public key and returns the
     * session id and the wrapped session key.
     * @param pqcHandshakeRequest request body (required)
     * @return PqcHandshakeResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public PqcHandshakeResponse initializeHandshake(@jakarta.annotation.Nonnull PqcHandshakeRequest pqcHandshakeRequest) throws ApiException {
        ApiResponse<PqcHandshakeResponse> localVarResp = initializeHandshakeWithHttpInfo(pqcHandshakeRequest);
        // Returns only the body. Use initializeHandshakeWithHttpInfo when the status code or
        // headers are needed.
        return localVarResp.getData();
    }

    /**
     * Starts a PQC transport session, with HTTP response details.
     * @param pqcHandshakeRequest request body (required)
     * @return ApiResponse&lt;PqcHandshakeResponse&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<PqcHandshakeResponse> initializeHandshakeWithHttpInfo(@jakarta.annotation.Nonnull PqcHandshakeRequest pqcHandshakeRequest) throws ApiException {
        // A null callback means a synchronous call with no progress reporting.
        okhttp3.Call localVarCall = initializeHandshakeValidateBeforeCall(pqcHandshakeRequest, null);
        // The anonymous subclass keeps the generic type at runtime so execute can deserialize the
        // body into PqcHandshakeResponse.
        Type localVarReturnType = new TypeToken<PqcHandshakeResponse>(){}.getType();
        try {
            return localVarApiClient.execute(localVarCall, localVarReturnType);
        } catch (co.alvovio.secure.client.invoker.ApiException e) {
            throw toPqcException(e);
        }
    }

    /** Copies message, cause, status code, headers and body into the pqc exception type. */
    private static ApiException toPqcException(co.alvovio.secure.client.invoker.ApiException e) {
        // Status code, headers and body carry over unchanged. e itself is not chained; its cause
        // becomes the cause of the new exception.
        return new ApiException(e.getMessage(), e.getCause(), e.getCode(), e.getResponseHeaders(), e.getResponseBody());
    }
}
