package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.internal.util.ExceptionTranslator;
import co.alvovio.ankasecure.sdk.security.ClientAssertionSigner;
import co.alvovio.secure.client.invoker.ApiException;

import com.nimbusds.jose.JOSEException;

import java.time.Clock;
import java.util.Map;
import java.util.Objects;

/**
 * Mints a bearer token by presenting a client assertion signed by a registered key.
 *
 * <p>The private key never reaches the network: a signature does. The assertion's audience is the
 * <em>expected</em> value, not one taken from any response.
 *
 * <p>A fresh assertion is signed for every mint.
 */
public final class PrivateKeyJwtTokenSource extends CachingTokenSource {

    private final String clientId;
    private final ClientAssertionSigner signer;
    private final String expectedAudience;

    /**
     * Uses the system UTC clock.
     *
     * @param client           a client built for the deployment's origin
     * @param clientId         the OAuth client identifier
     * @param signer           signs the assertion
     * @param expectedAudience the audience returned by the deployment when the key was registered
     */
    public PrivateKeyJwtTokenSource(
            AnkaSecureOpenApiClient client, String clientId, ClientAssertionSigner signer, String expectedAudience) {
        this(client, clientId, signer, expectedAudience, Clock.systemUTC());
    }

    PrivateKeyJwtTokenSource(
            AnkaSecureOpenApiClient client,
            String clientId,
            ClientAssertionSigner signer,
            String expectedAudience,
            Clock clock) {
        super(client, clock);
        this.clientId = Objects.requireNonNull(clientId, "clientId must not be null");
        this.signer = Objects.requireNonNull(signer, "signer must not be null");
        this.expectedAudience = Objects.requireNonNull(expectedAudience, "expectedAudience must not be null");
        // A blank audience is refused here at construction, so a misconfigured source fails at
        // once rather than at the first mint.
        if (expectedAudience.isBlank()) {
            throw new IllegalArgumentException(
                    "expectedAudience must not be blank; it is the value the deployment returned when"
                            + " this key was registered.");
        }
    }

    @Override
    protected MintedToken mint() throws AnkaSecureSdkException {
        String assertion;
        try {
            // The audience comes from the constructor, never from a server response, so a response
            // cannot change where the assertion is valid.
            assertion = signer.sign(expectedAudience);
        } catch (JOSEException e) {
            // A signing fault happens before any request, so there is no HTTP status or body to
            // report; zero and null stand for none.
            throw new AnkaSecureSdkException(
                    "The client assertion could not be signed: " + e.getMessage(),
                    0,
                    null,
                    e,
                    Map.of("mechanism", AuthMechanism.PRIVATE_KEY_JWT.name(), "clientId", clientId));
        }
        try {
            // The assertion is used for this one request, and the next mint signs a new one.
            return client().authenticateApplicationWithAssertion(clientId, assertion);
        } catch (ApiException e) {
            throw ExceptionTranslator.translate(
                    "Authentication with the registered key pair failed.",
                    e,
                    Map.of("mechanism", AuthMechanism.PRIVATE_KEY_JWT.name(), "clientId", clientId));
        }
    }

    @Override
    public AuthMechanism mechanism() {
        return AuthMechanism.PRIVATE_KEY_JWT;
    }

    @Override
    public String toString() {
        return "PrivateKeyJwtTokenSource[clientId=" + clientId + ", expectedAudience=" + expectedAudience + "]";
    }
}
