package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.internal.util.ExceptionTranslator;
import co.alvovio.ankasecure.sdk.security.SecretChars;
import co.alvovio.ankasecure.sdk.security.Zeroization;
import co.alvovio.secure.client.invoker.ApiException;

import java.time.Clock;
import java.util.Map;
import java.util.Objects;

/**
 * Mints a bearer token from a confidential client's registered secret.
 *
 * <p>No token is obtained by the constructor; the first one is minted on use.
 *
 * <p>The secret arrives as {@link SecretChars} and is never promoted to a {@link String}. The copy this
 * source keeps for its lifetime is zeroized by {@link #close()}, and each mint works on a further copy.
 */
public final class NativeSecretTokenSource extends CachingTokenSource {

    private final String clientId;
    private final char[] credential;

    /**
     * Uses the system UTC clock.
     *
     * @param client       a client built for the deployment's origin
     * @param clientId     the OAuth client identifier, not a secret
     * @param clientSecret the registered secret; a defensive copy is held and overwritten by {@link #close()}
     */
    public NativeSecretTokenSource(AnkaSecureOpenApiClient client, String clientId, SecretChars clientSecret) {
        this(client, clientId, clientSecret, Clock.systemUTC());
    }

    NativeSecretTokenSource(AnkaSecureOpenApiClient client, String clientId, SecretChars clientSecret, Clock clock) {
        super(client, clock);
        this.clientId = Objects.requireNonNull(clientId, "clientId must not be null");
        Objects.requireNonNull(clientSecret, "clientSecret must not be null");
        // The secret is cloned so the caller may clear its own array without affecting this
        // source, and so close() clears only this copy.
        this.credential = clientSecret.chars().clone();
    }

    @Override
    protected MintedToken mint() throws AnkaSecureSdkException {
        // Each mint gets its own clone, which the view's close presumably clears, so the held copy
        // is never handed out.
        try (SecretChars view = new SecretChars(credential.clone())) {
            return client().authenticateApplication(clientId, view);
        } catch (ApiException e) {
            throw failure(e);
        }
    }

    private AnkaSecureSdkException failure(ApiException e) {
        return ExceptionTranslator.translate(
                "Authentication with the ANKASecure client secret failed.",
                e,
                Map.of("mechanism", AuthMechanism.NATIVE_CLIENT_SECRET.name(), "clientId", clientId));
    }

    @Override
    public AuthMechanism mechanism() {
        return AuthMechanism.NATIVE_CLIENT_SECRET;
    }

    @Override
    public void close() {
        // The credential is cleared before the parent closes, so it is cleared even if the
        // parent's close throws.
        Zeroization.zeroize(credential);
        super.close();
    }

    /** Never exposes the credential. */
    @Override
    public String toString() {
        return "NativeSecretTokenSource[clientId=" + clientId + "]";
    }
}
