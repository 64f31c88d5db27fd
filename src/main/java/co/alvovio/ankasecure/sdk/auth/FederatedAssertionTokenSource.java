package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.SdkErrorCode;
import co.alvovio.ankasecure.sdk.internal.util.ExceptionTranslator;
import co.alvovio.ankasecure.sdk.security.SecretChars;
import co.alvovio.secure.client.invoker.ApiException;

import java.time.Clock;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

/**
 * Mints a bearer token by presenting an external access token to ANKASecure as a federated assertion.
 *
 * <p>One procedure serves every {@link ExternalTokenSourceKind}: the {@link ExternalTokenProvider} says where
 * the external token comes from, and a fresh one is fetched for every mint. No token is obtained by the
 * constructor.
 *
 * <p>A provider failure becomes an {@link AnkaSecureSdkException} that keeps the
 * {@link ExternalTokenException} as its cause. When ANKASecure refuses the presented token, or this source
 * is invalidated, the provider is invalidated too, so a cached external token is not presented again.
 * {@link #close()} closes the provider.
 */
public final class FederatedAssertionTokenSource extends CachingTokenSource {

    private final String clientId;
    private final ExternalTokenProvider provider;

    /**
     * Uses the system UTC clock.
     *
     * @param client   a client built for the deployment's origin
     * @param clientId the ANKASecure actor id the external token is presented for
     * @param provider where the external token comes from; owned by this source from now on
     */
    public FederatedAssertionTokenSource(
            AnkaSecureOpenApiClient client, String clientId, ExternalTokenProvider provider) {
        this(client, clientId, provider, Clock.systemUTC());
    }

    /**
     * Lets the clock be supplied. The public constructor passes the system UTC clock, and the
     * provider becomes owned by this source either way.
     */
    FederatedAssertionTokenSource(
            AnkaSecureOpenApiClient client, String clientId, ExternalTokenProvider provider, Clock clock) {
        super(client, clock);
        this.clientId = Objects.requireNonNull(clientId, "clientId must not be null");
        this.provider = Objects.requireNonNull(provider, "provider must not be null");
    }

    @Override
    protected MintedToken mint() throws AnkaSecureSdkException {
        // The external token is closed once presented; only the String the client API needs outlives it.
        try (SecretChars assertion = fetch()) {
            return client().authenticateApplicationWithFederatedAssertion(clientId, new String(assertion.chars()));
        } catch (ApiException e) {
            // A refused token may be a stale cached one; the next mint fetches afresh.
            if (TokenEndpointError.from(e.getResponseBody()).judgedTheCredential(e.getCode())) {
                // Only a response that judged the credential drops the provider's cache. Other
                // failures, such as transport or server errors, leave a cached token usable for
                // the next mint.
                provider.invalidate();
            }
            // The message names the source through describe(), which holds no token text, so the
            // exception can be logged as is.
            throw ExceptionTranslator.translate(
                    "Authentication with the external token from " + provider.describe() + " failed.",
                    e,
                    context());
        }
    }

    private SecretChars fetch() {
        try {
            return provider.fetchExternalToken();
        } catch (ExternalTokenException e) {
            // context() returns an immutable Map.of, so it is copied to add the exchange phase.
            // Map.copyOf then makes it immutable again.
            final Map<String, String> context = new HashMap<>(context());
            if (e instanceof ClientCredentialsExchangeException exchange) {
                context.put("exchangePhase", exchange.phase().name());
            }
            // No HTTP exchange with ANKASecure took place, so there is no status and no body.
            throw new AnkaSecureSdkException(
                    "No external token was obtained, so nothing was presented to ANKASecure. " + e.getMessage(),
                    0,
                    null,
                    e,
                    Map.copyOf(context),
                    classify(e),
                    null);
        }
    }

    /** A timeout anywhere in the chain is {@link SdkErrorCode#TIMEOUT}; otherwise the SDK's usual reading. */
    private static SdkErrorCode classify(ExternalTokenException e) {
        // The whole cause chain is walked, so a TimeoutException wrapped one or more levels deep
        // still yields TIMEOUT.
        for (Throwable c = e.getCause(); c != null; c = c.getCause()) {
            if (c instanceof TimeoutException) {
                return SdkErrorCode.TIMEOUT;
            }
        }
        return ExceptionTranslator.classify(e);
    }

    /**
     * Map.of throws on a null value. clientId is non-null by the constructor check.
     */
    private Map<String, String> context() {
        return Map.of(
                "mechanism", AuthMechanism.FEDERATED_ASSERTION.name(),
                "clientId", clientId,
                "externalTokenSource", provider.kind().name());
    }

    @Override
    public AuthMechanism mechanism() {
        return AuthMechanism.FEDERATED_ASSERTION;
    }

    @Override
    public void invalidate() {
        // The provider first, so the mint that follows cannot be handed the refused token again.
        provider.invalidate();
        super.invalidate();
    }

    @Override
    public void close() {
        try {
            // The finally block closes the provider, and zeroizes its secrets, even when the
            // superclass close throws.
            super.close();
        } finally {
            provider.close();
        }
    }

    /** Never exposes a token. */
    @Override
    public String toString() {
        return "FederatedAssertionTokenSource[clientId=" + clientId + ", source=" + provider.kind() + "]";
    }
}
