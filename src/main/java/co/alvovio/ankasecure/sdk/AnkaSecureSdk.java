package co.alvovio.ankasecure.sdk;

import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.ankasecure.sdk.auth.AuthSettings;
import co.alvovio.ankasecure.sdk.auth.NativeSecretTokenSource;
import co.alvovio.ankasecure.sdk.auth.PrivateKeyJwtTokenSource;
import co.alvovio.ankasecure.sdk.auth.TokenSource;
import co.alvovio.ankasecure.sdk.auth.TokenSourceChain;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.internal.InternalServiceFactory;
import co.alvovio.ankasecure.sdk.internal.RuntimeGuard;
import co.alvovio.ankasecure.sdk.internal.util.TimingMetrics;
import co.alvovio.ankasecure.sdk.internal.util.VersionInfo;
import co.alvovio.ankasecure.sdk.security.ClientAssertionSigner;
import co.alvovio.ankasecure.sdk.security.SecretChars;
import co.alvovio.ankasecure.sdk.util.InertText;

import java.text.MessageFormat;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Anka Secure SDK entry point: a facade over the Anka Secure Open API. Authenticate as an application
 * with {@link #authenticateApplication(String, SecretChars)},
 * {@link #authenticateApplicationWithKeyPair(String, ClientAssertionSigner, String)} or
 * {@link #authenticate(AuthSettings)} and receive an {@link AuthenticatedSdk} session through which the
 * Open API operations are invoked.
 */
public class AnkaSecureSdk {

    private static final Logger userLogger = LoggerFactory.getLogger("co.alvovio.cli.user");
    private static final Logger devLogger = LoggerFactory.getLogger("co.alvovio.cli.dev");

    static {
        // Runs once when the class is first loaded, before any instance or static method, so every
        // SDK use passes this runtime check first.
        RuntimeGuard.ensure();
    }

    private final ResourceBundle messages = ResourceBundle.getBundle("messages-sdk");

    private final AnkaSecureOpenApiClient openApiClient;
    private final InternalServiceFactory svc;

    /**
     * Initializes the SDK with resolved client properties.
     *
     * @param cliProperties client properties
     */
    public AnkaSecureSdk(Properties cliProperties) {
        // The root client keeps the properties and timing setting; it is never used to
        // authenticate, and serves only as the source of properties for session clients.
        this.openApiClient = new AnkaSecureOpenApiClient(messages, cliProperties, true);
        this.svc = new InternalServiceFactory(openApiClient);
        userLogger.debug("{} initialized", VersionInfo.getFullVersionInfo());
        devLogger.debug("Internal services scaffolded");
    }

    /**
     * Authenticates as an Anka Secure application using the given client ID and secret. The session uses
     * its own Open API client sharing the SDK's properties.
     *
     * @param clientId the application ID
     * @param clientSecret the application secret
     * @return an {@link AuthenticatedSdk} session
     * @throws AnkaSecureSdkException if the supplied credential is rejected
     */
    public AuthenticatedSdk authenticateApplication(String clientId, SecretChars clientSecret)
            throws AnkaSecureSdkException {
        devLogger.debug("authenticateApplication() => clientId={}", clientId);
        TimingMetrics.Timer timer = TimingMetrics.start("authenticateApplication", userLogger,
                openApiClient.isTimingMetricsEnabled());
        // Each authentication builds a fresh client from the shared properties, so the token
        // source and session never share state with the root client or with other sessions.
        AnkaSecureOpenApiClient sessionClient = newSessionClient();
        AuthenticatedSdk sdk = session(
                new NativeSecretTokenSource(sessionClient, clientId, clientSecret), sessionClient);
        // The timer may be null, presumably when timing metrics are off, so stop() is guarded. If
        // authentication throws, stop() is never reached.
        if (timer != null)
            timer.stop();
        // Logged only after the session was created; a rejected credential throws before reaching
        // this line.
        devLogger.info(MessageFormat.format(messages.getString("sdkApplicationAuthenticated"), clientId));
        return sdk;
    }

    /**
     * Authenticates as an Anka Secure application with a signed JWT client assertion produced by
     * {@code signer}.
     *
     * @param clientId the application ID
     * @param signer signs the client assertion
     * @param expectedAudience the audience the assertion is issued for
     * @return an {@link AuthenticatedSdk} session
     * @throws AnkaSecureSdkException if the supplied credential is rejected
     */
    public AuthenticatedSdk authenticateApplicationWithKeyPair(String clientId, ClientAssertionSigner signer,
            String expectedAudience) throws AnkaSecureSdkException {
        devLogger.debug("authenticateApplicationWithKeyPair() => clientId={}", clientId);
        TimingMetrics.Timer timer = TimingMetrics.start("authenticateApplicationWithKeyPair", userLogger,
                openApiClient.isTimingMetricsEnabled());
        // A separate client per session, built the same way as for the secret-based login.
        AnkaSecureOpenApiClient sessionClient = newSessionClient();
        AuthenticatedSdk sdk = session(
                new PrivateKeyJwtTokenSource(sessionClient, clientId, signer, expectedAudience), sessionClient);
        if (timer != null)
            timer.stop();
        return sdk;
    }

    /**
     * Authenticates from the credential configured in the SDK's client properties.
     *
     * @return an {@link AuthenticatedSdk} session
     * @throws AnkaSecureSdkException
     * if the configured credential is rejected
     */
    public AuthenticatedSdk authenticate() throws AnkaSecureSdkException {
        // Reads the credential from the same properties the SDK was built with, so the result
        // follows whatever those properties configure.
        return authenticate(AuthSettings.of(openApiClient.getCliProperties()));
    }

    /**
     * Resolves the configured credential from {@code settings} via the {@link TokenSourceChain} and
     * authenticates with the resulting {@link TokenSource}.
     *
     * @param settings the caller-owned credential settings
     * @return an {@link AuthenticatedSdk} session
     * @throws AnkaSecureSdkException if the credential cannot be resolved or is rejected
     */
    public AuthenticatedSdk authenticate(AuthSettings settings) throws AnkaSecureSdkException {
        Objects.requireNonNull(settings, "settings");
        devLogger.debug("authenticate() => resolving the configured credential");
        TimingMetrics.Timer timer = TimingMetrics.start("authenticate", userLogger,
                openApiClient.isTimingMetricsEnabled());
        // The chain resolves against the session client, not the root one, so whatever source it
        // picks is bound to this session's client.
        AnkaSecureOpenApiClient sessionClient = newSessionClient();
        TokenSource source;
        try {
            source = TokenSourceChain.resolve(sessionClient, settings);
        } catch (AnkaSecureSdkException x) {
            throw x;
        }
        devLogger.debug("authenticate() => resolved mechanism {}", source.mechanism());
        AuthenticatedSdk sdk = session(source, sessionClient);
        if (timer != null)
            timer.stop();
        return sdk;
    }

    /**
     * Returns the credential selected from the SDK's client properties, without authenticating. Empty when
     * no credential is configured.
     *
     * @return the selected link
     * @throws AnkaSecureSdkException if the configured credentials cannot be evaluated
     */
    public Optional<TokenSourceChain.Link> configuredCredential() throws AnkaSecureSdkException {
        // Only evaluates which credential would be chosen; no client is created and no token is
        // requested.
        return TokenSourceChain.selected(AuthSettings.of(openApiClient.getCliProperties()));
    }

    /**
     * Creates a pre-auth sub-client sharing the SDK's root properties.
     *
     * @return an unauthenticated Open API client
     */
    private AnkaSecureOpenApiClient newSessionClient() {
        return new AnkaSecureOpenApiClient(messages, openApiClient.getCliProperties());
    }

    /**
     * Binds the token source to a new session, logging and propagating any failure. The source is closed
     * only when the session was never created.
     */
    private AuthenticatedSdk session(TokenSource source, AnkaSecureOpenApiClient sessionClient)
            throws AnkaSecureSdkException {
        // Set only after the AuthenticatedSdk constructor returns, so the finally block closes the
        // token source on any failure, checked or unchecked, and never closes one the session now
        // owns.
        boolean handedOver = false;
        try {
            AuthenticatedSdk sdk = new AuthenticatedSdk(source, sessionClient, messages);
            handedOver = true;
            return sdk;
        } catch (AnkaSecureSdkException x) {
            // The message is passed through InertText before logging; the failure is logged with
            // its status, code and context and then rethrown unchanged, so callers still see the
            // original exception.
            devLogger.error("Authentication failed: mechanism={}, status={}, code={}, context={}, message={}",
                    source.mechanism(), x.getHttpStatus(), x.getErrorCode(), x.getContext(), InertText.text(x.getMessage()));
            throw x;
        } finally {
            // Closing here releases the credential held by a source that no session took over; a
            // successful session keeps its source open and is responsible for it from then on.
            if (!handedOver)
                source.close();
        }
    }

}
