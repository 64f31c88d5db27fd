package co.alvovio.secure.client.api;

import co.alvovio.secure.client.invoker.ApiCallback;
import co.alvovio.secure.client.invoker.ApiClient;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.invoker.ApiResponse;
import co.alvovio.secure.client.invoker.Configuration;
import co.alvovio.secure.client.invoker.Pair;
import co.alvovio.secure.client.model.TokenResponse;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Client wrapper for the OAuth token endpoint (form post, no bearer credentials).
 */
public class TokenManagementApi {
    /**
     * Not final: setApiClient can swap the client, and calls built afterwards use the new one for
     * headers, serialization and sending.
     */
    private ApiClient localVarApiClient;
    private int localHostIndex;
    private String localCustomBaseUrl;

    public TokenManagementApi() {
        this(Configuration.getDefaultApiClient());
    }

    public TokenManagementApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return localVarApiClient;
    }

    /**
     * This affects only calls built afterwards; a Call already returned by createTokenCall keeps
     * the OkHttpClient of the client that built it.
     */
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

    /**
     * A non-null value becomes the base URL of every later createTokenCall and takes precedence
     * over the ApiClient's base path; null hands the choice back to the ApiClient.
     */
    public void setCustomBaseUrl(String customBaseUrl) {
        this.localCustomBaseUrl = customBaseUrl;
    }

    /**
     * Build call for createToken
     * @param grantType form field {@code grant_type} (required)
     * @param scope form field {@code scope} (optional)
     * @param audience form field {@code audience} (optional)
     * @param clientId form field {@code client_id} (optional)
     * @param clientSecret form field {@code client_secret} (optional)
     * @param clientAssertionType form field {@code client_assertion_type} (optional)
     * @param clientAssertion form field {@code client_assertion} (optional)
     * @param refreshToken form field {@code refresh_token} (optional)
     * @param code form field {@code code} (optional)
     * @param redirectUri form field {@code redirect_uri} (optional)
     * @param codeVerifier form field {@code code_verifier} (optional)
     * @param deviceCode form field {@code device_code} (optional)
     * @param subjectToken form field {@code subject_token} (optional)
     * @param subjectTokenType form field {@code subject_token_type} (optional)
     * @param actorToken form field {@code actor_token} (optional)
     * @param actorTokenType form field {@code actor_token_type} (optional)
     * @param requestedTokenType form field {@code requested_token_type} (optional)
     * @param resource form field {@code resource} (optional)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call createTokenCall(@jakarta.annotation.Nonnull String grantType, @jakarta.annotation.Nullable String scope, @jakarta.annotation.Nullable String audience, @jakarta.annotation.Nullable String clientId, @jakarta.annotation.Nullable String clientSecret, @jakarta.annotation.Nullable String clientAssertionType, @jakarta.annotation.Nullable String clientAssertion, @jakarta.annotation.Nullable String refreshToken, @jakarta.annotation.Nullable String code, @jakarta.annotation.Nullable String redirectUri, @jakarta.annotation.Nullable String codeVerifier, @jakarta.annotation.Nullable String deviceCode, @jakarta.annotation.Nullable String subjectToken, @jakarta.annotation.Nullable String subjectTokenType, @jakarta.annotation.Nullable String actorToken, @jakarta.annotation.Nullable String actorTokenType, @jakarta.annotation.Nullable String requestedTokenType, @jakarta.annotation.Nullable String resource, final ApiCallback _callback) throws ApiException {
        // The custom base URL wins. Otherwise, with no operation servers listed, basePath stays
        // null and buildUrl falls back to ApiClient.getBasePath().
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

        // The body comes from localVarFormParams. The form Content-Type sends buildRequest down
        // the form-encoding branch, which never reads this object.
        Object localVarPostBody = null;

        // create path and map variables
        String localVarPath = "/api/v3/auth/token";

        // Both query lists stay empty, so the URL is just the base path plus the token path.
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, String> localVarCookieParams = new HashMap<String, String>();
        // A HashMap holds each field at most once and fixes no order, so the order of fields in
        // the encoded body is not defined.
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();

        // Null fields are left out of the body.
        if (grantType != null) {
            // grantType is null here only when createTokenCall is called directly. The null check
            // in createTokenValidateBeforeCall runs only on the createToken path, so a direct call
            // with null sends no grant_type field.
            localVarFormParams.put("grant_type", grantType);
        }

        if (scope != null) {
            localVarFormParams.put("scope", scope);
        }

        if (audience != null) {
            localVarFormParams.put("audience", audience);
        }

        if (clientId != null) {
            localVarFormParams.put("client_id", clientId);
        }

        if (clientSecret != null) {
            localVarFormParams.put("client_secret", clientSecret);
        }

        if (clientAssertionType != null) {
            localVarFormParams.put("client_assertion_type", clientAssertionType);
        }

        if (clientAssertion != null) {
            localVarFormParams.put("client_assertion", clientAssertion);
        }

        if (refreshToken != null) {
            localVarFormParams.put("refresh_token", refreshToken);
        }

        if (code != null) {
            localVarFormParams.put("code", code);
        }

        if (redirectUri != null) {
            localVarFormParams.put("redirect_uri", redirectUri);
        }

        if (codeVerifier != null) {
            localVarFormParams.put("code_verifier", codeVerifier);
        }

        if (deviceCode != null) {
            localVarFormParams.put("device_code", deviceCode);
        }

        if (subjectToken != null) {
            localVarFormParams.put("subject_token", subjectToken);
        }

        if (subjectTokenType != null) {
            localVarFormParams.put("subject_token_type", subjectTokenType);
        }

        if (actorToken != null) {
            localVarFormParams.put("actor_token", actorToken);
        }

        if (actorTokenType != null) {
            localVarFormParams.put("actor_token_type", actorTokenType);
        }

        if (requestedTokenType != null) {
            localVarFormParams.put("requested_token_type", requestedTokenType);
        }

        if (resource != null) {
            localVarFormParams.put("resource", resource);
        }

        final String[] localVarAccepts = {
            "application/json"
        };
        // With a single JSON entry, selectHeaderAccept returns it unchanged, so the request always
        // asks for application/json.
        final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        final String[] localVarContentTypes = {
            "application/x-www-form-urlencoded"
        };
        // Form encoding is not a JSON type, so selectHeaderContentType returns the first and only
        // entry. This header is what makes buildRequest encode localVarFormParams as a form body.
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        // No credentials are attached to this request.
        String[] localVarAuthNames = new String[] {  };
        // With no auth names, updateParamsForAuth adds nothing, so a bearer token set on the
        // ApiClient is not sent here. Client credentials travel only as form fields.
        return localVarApiClient.buildCall(basePath, localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Rejects a missing grant_type with an ApiException before any call object is built, so
     * nothing is sent.
     */
    @SuppressWarnings("rawtypes")
    private Call createTokenValidateBeforeCall(@jakarta.annotation.Nonnull String grantType, @jakarta.annotation.Nullable String scope, @jakarta.annotation.Nullable String audience, @jakarta.annotation.Nullable String clientId, @jakarta.annotation.Nullable String clientSecret, @jakarta.annotation.Nullable String clientAssertionType, @jakarta.annotation.Nullable String clientAssertion, @jakarta.annotation.Nullable String refreshToken, @jakarta.annotation.Nullable String code, @jakarta.annotation.Nullable String redirectUri, @jakarta.annotation.Nullable String codeVerifier, @jakarta.annotation.Nullable String deviceCode, @jakarta.annotation.Nullable String subjectToken, @jakarta.annotation.Nullable String subjectTokenType, @jakarta.annotation.Nullable String actorToken, @jakarta.annotation.Nullable String actorTokenType, @jakarta.annotation.Nullable String requestedTokenType, @jakarta.annotation.Nullable String resource, final ApiCallback _callback) throws ApiException {
        // verify the required parameter 'grantType' is set
        if (grantType == null) {
            throw new ApiException("Missing the required parameter 'grantType' when calling createToken(Async)");
        }

        // The arguments must keep the same order as createTokenCall. All of them are Strings, so a
        // swapped pair would still compile and put values in the wrong form fields.
        return createTokenCall(grantType, scope, audience, clientId, clientSecret, clientAssertionType, clientAssertion, refreshToken, code, redirectUri, codeVerifier, deviceCode, subjectToken, subjectTokenType, actorToken, actorTokenType, requestedTokenType, resource, _callback);

    }

    /**
     * Requests an access token from the token endpoint.
     * @param grantType form field {@code grant_type} (required)
     * @param scope form field {@code scope} (optional)
     * @param audience form field {@code audience} (optional)
     * @param clientId form field {@code client_id} (optional)
     * @param clientSecret form field {@code client_secret} (optional)
     * @param clientAssertionType form field {@code client_assertion_type} (optional)
     * @param clientAssertion form field {@code client_assertion} (optional)
     * @param refreshToken form field {@code refresh_token} (optional)
     * @param code form field {@code code} (optional)
     * @param redirectUri form field {@code redirect_uri} (optional)
     * @param codeVerifier form field {@code code_verifier} (optional)
     * @param deviceCode form field {@code device_code} (optional)
     * @param subjectToken form field {@code subject_token} (optional)
     * @param subjectTokenType form field {@code subject_token_type} (optional)
     * @param actorToken form field {@code actor_token} (optional)
     * @param actorTokenType form field {@code actor_token_type} (optional)
     * @param requestedTokenType form field {@code requested_token_type} (optional)
     * @param resource form field {@code resource} (optional)
     * @return TokenResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public TokenResponse createToken(@jakarta.annotation.Nonnull String grantType, @jakarta.annotation.Nullable String scope, @jakarta.annotation.Nullable String audience, @jakarta.annotation.Nullable String clientId, @jakarta.annotation.Nullable String clientSecret, @jakarta.annotation.Nullable String clientAssertionType, @jakarta.annotation.Nullable String clientAssertion, @jakarta.annotation.Nullable String refreshToken, @jakarta.annotation.Nullable String code, @jakarta.annotation.Nullable String redirectUri, @jakarta.annotation.Nullable String codeVerifier, @jakarta.annotation.Nullable String deviceCode, @jakarta.annotation.Nullable String subjectToken, @jakarta.annotation.Nullable String subjectTokenType, @jakarta.annotation.Nullable String actorToken, @jakarta.annotation.Nullable String actorTokenType, @jakarta.annotation.Nullable String requestedTokenType, @jakarta.annotation.Nullable String resource) throws ApiException {
        // Non-2xx statuses surface as an ApiException from execute. A successful response with an
        // empty body yields null here, not an empty TokenResponse.
        ApiResponse<TokenResponse> localVarResp = createTokenWithHttpInfo(grantType, scope, audience, clientId, clientSecret, clientAssertionType, clientAssertion, refreshToken, code, redirectUri, codeVerifier, deviceCode, subjectToken, subjectTokenType, actorToken, actorTokenType, requestedTokenType, resource);
        return localVarResp.getData();
    }

    /**
     * Requests an access token from the token endpoint, with HTTP response details.
     * @param grantType form field {@code grant_type} (required)
     * @param scope form field {@code scope} (optional)
     * @param audience form field {@code audience} (optional)
     * @param clientId form field {@code client_id} (optional)
     * @param clientSecret form field {@code client_secret} (optional)
     * @param clientAssertionType form field {@code client_assertion_type} (optional)
     * @param clientAssertion form field {@code client_assertion} (optional)
     * @param refreshToken form field {@code refresh_token} (optional)
     * @param code form field {@code code} (optional)
     * @param redirectUri form field {@code redirect_uri} (optional)
     * @param codeVerifier form field {@code code_verifier} (optional)
     * @param deviceCode form field {@code device_code} (optional)
     * @param subjectToken form field {@code subject_token} (optional)
     * @param subjectTokenType form field {@code subject_token_type} (optional)
     * @param actorToken form field {@code actor_token} (optional)
     * @param actorTokenType form field {@code actor_token_type} (optional)
     * @param requestedTokenType form field {@code requested_token_type} (optional)
     * @param resource form field {@code resource} (optional)
     * @return ApiResponse&lt;TokenResponse&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<TokenResponse> createTokenWithHttpInfo(@jakarta.annotation.Nonnull String grantType, @jakarta.annotation.Nullable String scope, @jakarta.annotation.Nullable String audience, @jakarta.annotation.Nullable String clientId, @jakarta.annotation.Nullable String clientSecret, @jakarta.annotation.Nullable String clientAssertionType, @jakarta.annotation.Nullable String clientAssertion, @jakarta.annotation.Nullable String refreshToken, @jakarta.annotation.Nullable String code, @jakarta.annotation.Nullable String redirectUri, @jakarta.annotation.Nullable String codeVerifier, @jakarta.annotation.Nullable String deviceCode, @jakarta.annotation.Nullable String subjectToken, @jakarta.annotation.Nullable String subjectTokenType, @jakarta.annotation.Nullable String actorToken, @jakarta.annotation.Nullable String actorTokenType, @jakarta.annotation.Nullable String requestedTokenType, @jakarta.annotation.Nullable String resource) throws ApiException {
        // No progress callback is passed, and the call then runs synchronously on the calling
        // thread through execute.
        okhttp3.Call localVarCall = createTokenValidateBeforeCall(grantType, scope, audience, clientId, clientSecret, clientAssertionType, clientAssertion, refreshToken, code, redirectUri, codeVerifier, deviceCode, subjectToken, subjectTokenType, actorToken, actorTokenType, requestedTokenType, resource, null);
        // The anonymous TypeToken subclass captures TokenResponse as a Type, which deserialize
        // receives as the target type.
        Type localVarReturnType = new TypeToken<TokenResponse>(){}.getType();
        // execute closes the response after handleResponse has read the body, so the returned
        // ApiResponse holds only the parsed data.
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }
}
