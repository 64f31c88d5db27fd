package co.alvovio.secure.client.api;

import co.alvovio.secure.client.invoker.ApiCallback;
import co.alvovio.secure.client.invoker.ApiClient;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.invoker.ApiResponse;
import co.alvovio.secure.client.invoker.Configuration;
import co.alvovio.secure.client.invoker.Pair;
import co.alvovio.secure.client.model.AuthorizationChallengeResponse;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

/**
 * Client wrapper for the authorization-challenge form endpoint. Request fields are read when each
 * call is built, so later setter calls affect only calls built afterwards.
 */
public class AuthorizationChallengeApi {
    private ApiClient localVarApiClient;
    private int localHostIndex;
    private String localCustomBaseUrl;

    public AuthorizationChallengeApi() {
        this(Configuration.getDefaultApiClient());
    }

    public AuthorizationChallengeApi(ApiClient apiClient) {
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
     * Build call for submitAuthorizationChallenge
     * @param action form field {@code action} (optional)
     * @param authSession form field {@code auth_session} (optional)
     * @param codeChallenge form field {@code code_challenge} (optional)
     * @param codeChallengeMethod form field {@code code_challenge_method} (optional)
     * @param credentialId form field {@code credential_id} (optional)
     * @param clientDataJson form field {@code client_data_json} (optional)
     * @param authenticatorData form field {@code authenticator_data} (optional)
     * @param signature form field {@code signature} (optional)
     * @param userHandle form field {@code user_handle} (optional)
     * @param tenantId form field {@code tenant_id} (optional)
     * @param username form field {@code username} (optional)
     * @param password form field {@code password} (optional)
     * @param otp form field {@code otp} (optional)
     * @param recoveryCode form field {@code recovery_code} (optional)
     * @param activationToken form field {@code activation_token} (optional)
     * @param invitationToken form field {@code invitation_token} (optional)
     * @param enrolmentToken form field {@code enrolment_token} (optional)
     * @param attestationObject form field {@code attestation_object} (optional)
     * @param transports form field {@code transports} (optional)
     * @param credPropsRk form field {@code cred_props_rk} (optional)
     * @param displayName form field {@code display_name} (optional)
     * @param idpId form field {@code idp_id} (optional)
     * @param purpose form field {@code purpose} (optional)
     * @param claimCode form field {@code claim_code} (optional)
     * @param _callback Callback for upload/download progress
     * @return Call to execute
     * @throws ApiException If fail to serialize the request body object
     */
    public Call submitAuthorizationChallengeCall(@jakarta.annotation.Nullable String action, @jakarta.annotation.Nullable String authSession, @jakarta.annotation.Nullable String codeChallenge, @jakarta.annotation.Nullable String codeChallengeMethod, @jakarta.annotation.Nullable String credentialId, @jakarta.annotation.Nullable String clientDataJson, @jakarta.annotation.Nullable String authenticatorData, @jakarta.annotation.Nullable String signature, @jakarta.annotation.Nullable String userHandle, @jakarta.annotation.Nullable UUID tenantId, @jakarta.annotation.Nullable String username, @jakarta.annotation.Nullable String password, @jakarta.annotation.Nullable String otp, @jakarta.annotation.Nullable String recoveryCode, @jakarta.annotation.Nullable String activationToken, @jakarta.annotation.Nullable String invitationToken, @jakarta.annotation.Nullable String enrolmentToken, @jakarta.annotation.Nullable String attestationObject, @jakarta.annotation.Nullable List<String> transports, @jakarta.annotation.Nullable String credPropsRk, @jakarta.annotation.Nullable String displayName, @jakarta.annotation.Nullable UUID idpId, @jakarta.annotation.Nullable String purpose, @jakarta.annotation.Nullable String claimCode, final ApiCallback _callback) throws ApiException {
        String basePath = null;
        // Operation Servers
        String[] localBasePaths = new String[] {  };

        // Determine Base Path to Use
        if (localCustomBaseUrl != null){
            // A custom base URL overrides the indexed operation servers whenever it is set.
            basePath = localCustomBaseUrl;
        } else if ( localBasePaths.length > 0 ) {
            // The server list above is empty, so this branch is never taken. If servers are added,
            // an out-of-range host index throws here, because setHostIndex does no range check.
            basePath = localBasePaths[localHostIndex];
        } else {
            // A null base path makes buildCall use the ApiClient's own base path.
            basePath = null;
        }

        // Stays null because the payload is built from form parameters. Setting a body here as
        // well would compete with the form encoding.
        Object localVarPostBody = null;

        // create path and map variables
        String localVarPath = "/api/v3/auth/authorize-challenge";

        // There are no query or cookie parameters for this operation, so these lists stay empty.
        // They are still passed, because buildCall takes all parameter groups together.
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, String> localVarCookieParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();

        // Only non-null arguments become form fields. A field left null is absent from the body
        // rather than sent empty, which lets one method serve every step of the challenge flow.
        if (action != null) {
            localVarFormParams.put("action", action);
        }

        if (authSession != null) {
            localVarFormParams.put("auth_session", authSession);
        }

        if (codeChallenge != null) {
            localVarFormParams.put("code_challenge", codeChallenge);
        }

        if (codeChallengeMethod != null) {
            localVarFormParams.put("code_challenge_method", codeChallengeMethod);
        }

        if (credentialId != null) {
            localVarFormParams.put("credential_id", credentialId);
        }

        if (clientDataJson != null) {
            localVarFormParams.put("client_data_json", clientDataJson);
        }

        if (authenticatorData != null) {
            localVarFormParams.put("authenticator_data", authenticatorData);
        }

        if (signature != null) {
            localVarFormParams.put("signature", signature);
        }

        if (userHandle != null) {
            localVarFormParams.put("user_handle", userHandle);
        }

        // The UUID goes into the form map as an object, not a string, so turning it into text is
        // left to the ApiClient when it encodes the body.
        if (tenantId != null) {
            localVarFormParams.put("tenant_id", tenantId);
        }

        if (username != null) {
            localVarFormParams.put("username", username);
        }

        if (password != null) {
            // The password, along with the OTP, recovery code and tokens below, is placed in the
            // request body, not the query string, so it stays out of the URL.
            localVarFormParams.put("password", password);
        }

        if (otp != null) {
            localVarFormParams.put("otp", otp);
        }

        if (recoveryCode != null) {
            localVarFormParams.put("recovery_code", recoveryCode);
        }

        if (activationToken != null) {
            localVarFormParams.put("activation_token", activationToken);
        }

        if (invitationToken != null) {
            localVarFormParams.put("invitation_token", invitationToken);
        }

        if (enrolmentToken != null) {
            localVarFormParams.put("enrolment_token", enrolmentToken);
        }

        if (attestationObject != null) {
            localVarFormParams.put("attestation_object", attestationObject);
        }

        // The transports list is stored as one map entry. How its elements are encoded in a
        // URL-encoded body depends on how the ApiClient handles collection values.
        if (transports != null) {
            localVarFormParams.put("transports", transports);
        }

        if (credPropsRk != null) {
            localVarFormParams.put("cred_props_rk", credPropsRk);
        }

        if (displayName != null) {
            localVarFormParams.put("display_name", displayName);
        }

        if (idpId != null) {
            localVarFormParams.put("idp_id", idpId);
        }

        if (purpose != null) {
            localVarFormParams.put("purpose", purpose);
        }

        if (claimCode != null) {
            localVarFormParams.put("claim_code", claimCode);
        }

        final String[] localVarAccepts = {
            "application/json", "application/problem+json"
        };
        // Offering problem+json lets error responses in problem format be negotiated alongside
        // normal JSON.
        final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        // This is the only content type offered, so the body is sent URL-encoded from
        // localVarFormParams. localVarPostBody stays null, and the form map is the only body
        // source.
        final String[] localVarContentTypes = {
            "application/x-www-form-urlencoded"
        };
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        // There are no auth names, so no configured credentials are attached to this request. Any
        // proof of identity has to travel in the form fields themselves, such as password, otp,
        // tokens or WebAuthn data.
        String[] localVarAuthNames = new String[] {  };
        return localVarApiClient.buildCall(basePath, localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * No arguments are checked before the call, since every field is optional. Which combination
     * of fields is valid for a given action is decided by the server.
     */
    @SuppressWarnings("rawtypes")
    private Call submitAuthorizationChallengeValidateBeforeCall(@jakarta.annotation.Nullable String action, @jakarta.annotation.Nullable String authSession, @jakarta.annotation.Nullable String codeChallenge, @jakarta.annotation.Nullable String codeChallengeMethod, @jakarta.annotation.Nullable String credentialId, @jakarta.annotation.Nullable String clientDataJson, @jakarta.annotation.Nullable String authenticatorData, @jakarta.annotation.Nullable String signature, @jakarta.annotation.Nullable String userHandle, @jakarta.annotation.Nullable UUID tenantId, @jakarta.annotation.Nullable String username, @jakarta.annotation.Nullable String password, @jakarta.annotation.Nullable String otp, @jakarta.annotation.Nullable String recoveryCode, @jakarta.annotation.Nullable String activationToken, @jakarta.annotation.Nullable String invitationToken, @jakarta.annotation.Nullable String enrolmentToken, @jakarta.annotation.Nullable String attestationObject, @jakarta.annotation.Nullable List<String> transports, @jakarta.annotation.Nullable String credPropsRk, @jakarta.annotation.Nullable String displayName, @jakarta.annotation.Nullable UUID idpId, @jakarta.annotation.Nullable String purpose, @jakarta.annotation.Nullable String claimCode, final ApiCallback _callback) throws ApiException {
        return submitAuthorizationChallengeCall(action, authSession, codeChallenge, codeChallengeMethod, credentialId, clientDataJson, authenticatorData, signature, userHandle, tenantId, username, password, otp, recoveryCode, activationToken, invitationToken, enrolmentToken, attestationObject, transports, credPropsRk, displayName, idpId, purpose, claimCode, _callback);

    }

    /**
     * Submits an authorization challenge step as a form post.
     * @param action form field {@code action} (optional)
     * @param authSession form field {@code auth_session} (optional)
     * @param codeChallenge form field {@code code_challenge} (optional)
     * @param codeChallengeMethod form field {@code code_challenge_method} (optional)
     * @param credentialId form field {@code credential_id} (optional)
     * @param clientDataJson form field {@code client_data_json} (optional)
     * @param authenticatorData form field {@code authenticator_data} (optional)
     * @param signature form field {@code signature} (optional)
     * @param userHandle form field {@code user_handle} (optional)
     * @param tenantId form field {@code tenant_id} (optional)
     * @param username form field {@code username} (optional)
     * @param password form field {@code password} (optional)
     * @param otp form field {@code otp} (optional)
     * @param recoveryCode form field {@code recovery_code} (optional)
     * @param activationToken form field {@code activation_token} (optional)
     * @param invitationToken form field {@code invitation_token} (optional)
     * @param enrolmentToken form field {@code enrolment_token} (optional)
     * @param attestationObject form field {@code attestation_object} (optional)
     * @param transports form field {@code transports} (optional)
     * @param credPropsRk form field {@code cred_props_rk} (optional)
     * @param displayName form field {@code display_name} (optional)
     * @param idpId form field {@code idp_id} (optional)
     * @param purpose form field {@code purpose} (optional)
     * @param claimCode form field {@code claim_code} (optional)
     * @return AuthorizationChallengeResponse
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public AuthorizationChallengeResponse submitAuthorizationChallenge(@jakarta.annotation.Nullable String action, @jakarta.annotation.Nullable String authSession, @jakarta.annotation.Nullable String codeChallenge, @jakarta.annotation.Nullable String codeChallengeMethod, @jakarta.annotation.Nullable String credentialId, @jakarta.annotation.Nullable String clientDataJson, @jakarta.annotation.Nullable String authenticatorData, @jakarta.annotation.Nullable String signature, @jakarta.annotation.Nullable String userHandle, @jakarta.annotation.Nullable UUID tenantId, @jakarta.annotation.Nullable String username, @jakarta.annotation.Nullable String password, @jakarta.annotation.Nullable String otp, @jakarta.annotation.Nullable String recoveryCode, @jakarta.annotation.Nullable String activationToken, @jakarta.annotation.Nullable String invitationToken, @jakarta.annotation.Nullable String enrolmentToken, @jakarta.annotation.Nullable String attestationObject, @jakarta.annotation.Nullable List<String> transports, @jakarta.annotation.Nullable String credPropsRk, @jakarta.annotation.Nullable String displayName, @jakarta.annotation.Nullable UUID idpId, @jakarta.annotation.Nullable String purpose, @jakarta.annotation.Nullable String claimCode) throws ApiException {
        // Only the deserialized AuthorizationChallengeResponse is returned. Use the WithHttpInfo
        // variant when the status code or headers matter.
        ApiResponse<AuthorizationChallengeResponse> localVarResp = submitAuthorizationChallengeWithHttpInfo(action, authSession, codeChallenge, codeChallengeMethod, credentialId, clientDataJson, authenticatorData, signature, userHandle, tenantId, username, password, otp, recoveryCode, activationToken, invitationToken, enrolmentToken, attestationObject, transports, credPropsRk, displayName, idpId, purpose, claimCode);
        return localVarResp.getData();
    }

    /**
     * Submits an authorization challenge step as a form post, with HTTP response details.
     * @param action form field {@code action} (optional)
     * @param authSession form field {@code auth_session} (optional)
     * @param codeChallenge form field {@code code_challenge} (optional)
     * @param codeChallengeMethod form field {@code code_challenge_method} (optional)
     * @param credentialId form field {@code credential_id} (optional)
     * @param clientDataJson form field {@code client_data_json} (optional)
     * @param authenticatorData form field {@code authenticator_data} (optional)
     * @param signature form field {@code signature} (optional)
     * @param userHandle form field {@code user_handle} (optional)
     * @param tenantId form field {@code tenant_id} (optional)
     * @param username form field {@code username} (optional)
     * @param password form field {@code password} (optional)
     * @param otp form field {@code otp} (optional)
     * @param recoveryCode form field {@code recovery_code} (optional)
     * @param activationToken form field {@code activation_token} (optional)
     * @param invitationToken form field {@code invitation_token} (optional)
     * @param enrolmentToken form field {@code enrolment_token} (optional)
     * @param attestationObject form field {@code attestation_object} (optional)
     * @param transports form field {@code transports} (optional)
     * @param credPropsRk form field {@code cred_props_rk} (optional)
     * @param displayName form field {@code display_name} (optional)
     * @param idpId form field {@code idp_id} (optional)
     * @param purpose form field {@code purpose} (optional)
     * @param claimCode form field {@code claim_code} (optional)
     * @return ApiResponse&lt;AuthorizationChallengeResponse&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<AuthorizationChallengeResponse> submitAuthorizationChallengeWithHttpInfo(@jakarta.annotation.Nullable String action, @jakarta.annotation.Nullable String authSession, @jakarta.annotation.Nullable String codeChallenge, @jakarta.annotation.Nullable String codeChallengeMethod, @jakarta.annotation.Nullable String credentialId, @jakarta.annotation.Nullable String clientDataJson, @jakarta.annotation.Nullable String authenticatorData, @jakarta.annotation.Nullable String signature, @jakarta.annotation.Nullable String userHandle, @jakarta.annotation.Nullable UUID tenantId, @jakarta.annotation.Nullable String username, @jakarta.annotation.Nullable String password, @jakarta.annotation.Nullable String otp, @jakarta.annotation.Nullable String recoveryCode, @jakarta.annotation.Nullable String activationToken, @jakarta.annotation.Nullable String invitationToken, @jakarta.annotation.Nullable String enrolmentToken, @jakarta.annotation.Nullable String attestationObject, @jakarta.annotation.Nullable List<String> transports, @jakarta.annotation.Nullable String credPropsRk, @jakarta.annotation.Nullable String displayName, @jakarta.annotation.Nullable UUID idpId, @jakarta.annotation.Nullable String purpose, @jakarta.annotation.Nullable String claimCode) throws ApiException {
        // A null callback builds the call without progress reporting. The request then runs
        // synchronously through execute.
        okhttp3.Call localVarCall = submitAuthorizationChallengeValidateBeforeCall(action, authSession, codeChallenge, codeChallengeMethod, credentialId, clientDataJson, authenticatorData, signature, userHandle, tenantId, username, password, otp, recoveryCode, activationToken, invitationToken, enrolmentToken, attestationObject, transports, credPropsRk, displayName, idpId, purpose, claimCode, null);
        // The TypeToken gives Gson the exact response type to deserialize the body into.
        Type localVarReturnType = new TypeToken<AuthorizationChallengeResponse>(){}.getType();
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Submits an authorization challenge step as a form post (asynchronously).
     * @param action form field {@code action} (optional)
     * @param authSession form field {@code auth_session} (optional)
     * @param codeChallenge form field {@code code_challenge} (optional)
     * @param codeChallengeMethod form field {@code code_challenge_method} (optional)
     * @param credentialId form field {@code credential_id} (optional)
     * @param clientDataJson form field {@code client_data_json} (optional)
     * @param authenticatorData form field {@code authenticator_data} (optional)
     * @param signature form field {@code signature} (optional)
     * @param userHandle form field {@code user_handle} (optional)
     * @param tenantId form field {@code tenant_id} (optional)
     * @param username form field {@code username} (optional)
     * @param password form field {@code password} (optional)
     * @param otp form field {@code otp} (optional)
     * @param recoveryCode form field {@code recovery_code} (optional)
     * @param activationToken form field {@code activation_token} (optional)
     * @param invitationToken form field {@code invitation_token} (optional)
     * @param enrolmentToken form field {@code enrolment_token} (optional)
     * @param attestationObject form field {@code attestation_object} (optional)
     * @param transports form field {@code transports} (optional)
     * @param credPropsRk form field {@code cred_props_rk} (optional)
     * @param displayName form field {@code display_name} (optional)
     * @param idpId form field {@code idp_id} (optional)
     * @param purpose form field {@code purpose} (optional)
     * @param claimCode form field {@code claim_code} (optional)
     * @param _callback The callback to be executed when the API call finishes
     * @return The request call
     * @throws ApiException If fail to process the API call, e.g. serializing the request body object
     */
    public Call submitAuthorizationChallengeAsync(@jakarta.annotation.Nullable String action, @jakarta.annotation.Nullable String authSession, @jakarta.annotation.Nullable String codeChallenge, @jakarta.annotation.Nullable String codeChallengeMethod, @jakarta.annotation.Nullable String credentialId, @jakarta.annotation.Nullable String clientDataJson, @jakarta.annotation.Nullable String authenticatorData, @jakarta.annotation.Nullable String signature, @jakarta.annotation.Nullable String userHandle, @jakarta.annotation.Nullable UUID tenantId, @jakarta.annotation.Nullable String username, @jakarta.annotation.Nullable String password, @jakarta.annotation.Nullable String otp, @jakarta.annotation.Nullable String recoveryCode, @jakarta.annotation.Nullable String activationToken, @jakarta.annotation.Nullable String invitationToken, @jakarta.annotation.Nullable String enrolmentToken, @jakarta.annotation.Nullable String attestationObject, @jakarta.annotation.Nullable List<String> transports, @jakarta.annotation.Nullable String credPropsRk, @jakarta.annotation.Nullable String displayName, @jakarta.annotation.Nullable UUID idpId, @jakarta.annotation.Nullable String purpose, @jakarta.annotation.Nullable String claimCode, final ApiCallback<AuthorizationChallengeResponse> _callback) throws ApiException {

        okhttp3.Call localVarCall = submitAuthorizationChallengeValidateBeforeCall(action, authSession, codeChallenge, codeChallengeMethod, credentialId, clientDataJson, authenticatorData, signature, userHandle, tenantId, username, password, otp, recoveryCode, activationToken, invitationToken, enrolmentToken, attestationObject, transports, credPropsRk, displayName, idpId, purpose, claimCode, _callback);
        Type localVarReturnType = new TypeToken<AuthorizationChallengeResponse>(){}.getType();
        // The request is queued and control returns at once. Both the result and any failure
        // arrive only through _callback, and the returned Call can be used to cancel it.
        localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }
}
