package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.security.ClientAssertionSigner;
import co.alvovio.ankasecure.sdk.security.SecretChars;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.jwk.JWK;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Resolves which credential the SDK authenticates with, and with what.
 *
 * <p>The first configured link in {@link #ORDER} wins. Configuring more than
 * one external token source raises a configuration error instead of silently
 * preferring the first.</p>
 */
public final class TokenSourceChain {

    /**
     * One link in {@link #ORDER}: the credential it is recognised by, the
     * ceremony that credential triggers, and the companion settings it reads.
     *
     * @param credential         the setting whose presence selects this link
     * @param mechanism          the ceremony its selection triggers
     * @param requiredCompanions companions whose absence makes this link unusable,
     *                           so configuring it without them is a configuration
     *                           error rather than a silent fall back to the next
     *                           link
     * @param optionalCompanions companions the link reads when present
     * @param externalKind       how this link obtains an external access token, or
     *                           {@code null} for a native credential that has no
     *                           separate external source
     */
    public enum Link {

        /** A caller-held assertion, handed over with no connection made by the SDK. */
        EXTERNAL_TOKEN(
            AuthSetting.EXTERNAL_TOKEN,
            AuthMechanism.FEDERATED_ASSERTION,
            List.of(),
            List.of(),
            ExternalTokenSourceKind.EXPLICIT_VALUE
        ),

        /** An assertion the caller keeps in a file. */
        EXTERNAL_TOKEN_FILE(
            AuthSetting.EXTERNAL_TOKEN_FILE,
            AuthMechanism.FEDERATED_ASSERTION,
            List.of(),
            List.of(),
            ExternalTokenSourceKind.FILE
        ),

        /** An assertion produced by a caller-owned program the SDK can only run and read. */
        EXTERNAL_TOKEN_COMMAND(
            AuthSetting.EXTERNAL_TOKEN_COMMAND,
            AuthMechanism.FEDERATED_ASSERTION,
            List.of(),
            List.of(AuthSetting.EXTERNAL_TOKEN_COMMAND_TIMEOUT_MILLIS),
            ExternalTokenSourceKind.COMMAND
        ),

        /**
         * The OAuth2 client-credentials exchange against an external
         * authorization server, performed by the SDK.
         *
         * <p>Placed below the three ways of already holding a token.</p>
         */
        EXTERNAL_CLIENT_CREDENTIALS(
            AuthSetting.EXTERNAL_ISSUER,
            AuthMechanism.FEDERATED_ASSERTION,
            List.of(AuthSetting.EXTERNAL_CLIENT_ID, AuthSetting.EXTERNAL_CLIENT_SECRET),
            List.of(AuthSetting.EXTERNAL_AUDIENCE, AuthSetting.EXTERNAL_SCOPE),
            ExternalTokenSourceKind.CLIENT_CREDENTIALS
        ),

        /** The SDK mints the assertion. */
        ACTOR_KEY_PAIR(
            AuthSetting.ACTOR_KEY_FILE,
            AuthMechanism.PRIVATE_KEY_JWT,
            List.of(AuthSetting.EXPECTED_AUDIENCE),
            List.of(),
            null
        ),

        /** The native client secret, last in the order. */
        NATIVE_CLIENT_SECRET(
            AuthSetting.CLIENT_SECRET,
            AuthMechanism.NATIVE_CLIENT_SECRET,
            List.of(),
            List.of(),
            null
        );

        private final AuthSetting credential;
        private final AuthMechanism mechanism;
        private final List<AuthSetting> requiredCompanions;
        private final List<AuthSetting> optionalCompanions;
        private final List<AuthSetting> companions;
        private final ExternalTokenSourceKind externalKind;

        Link(
            final AuthSetting credential,
            final AuthMechanism mechanism,
            final List<AuthSetting> requiredCompanions,
            final List<AuthSetting> optionalCompanions,
            final ExternalTokenSourceKind externalKind
        ) {
            this.credential = credential;
            this.mechanism = mechanism;
            this.requiredCompanions = List.copyOf(requiredCompanions);
            this.optionalCompanions = List.copyOf(optionalCompanions);
            // companions lists required ones before optional ones, so diagnostics that walk it
            // name the settings a link cannot work without first. It is built from the arguments,
            // but every list passed in the constants above is already immutable.
            this.companions = Stream.concat(requiredCompanions.stream(), optionalCompanions.stream()).toList();
            this.externalKind = externalKind;
        }

        /** The setting whose presence selects this link. */
        public AuthSetting credential() {
            return credential;
        }

        /** The ceremony this link triggers once selected. */
        public AuthMechanism mechanism() {
            return mechanism;
        }

        /**
         * Companions whose absence makes this link unusable.
         *
         * <p>A missing one is reported as a configuration error that names the
         * setting to add.</p>
         */
        public List<AuthSetting> requiredCompanions() {
            return requiredCompanions;
        }

        /** Companions this link consults when they are present. */
        public List<AuthSetting> optionalCompanions() {
            return optionalCompanions;
        }

        /** Every companion this link reads. */
        public List<AuthSetting> companions() {
            return companions;
        }

        /**
         * The kind of external token source this link is, present exactly when it
         * obtains an external access token at all.
         */
        public Optional<ExternalTokenSourceKind> externalKind() {
            // The value is empty for ACTOR_KEY_PAIR and NATIVE_CLIENT_SECRET, the only constants
            // built with a null kind.
            return Optional.ofNullable(externalKind);
        }

        /** Whether this link names the one external access token the actor commits to. */
        public boolean isExternalTokenSource() {
            // This is true for exactly the four links that count in the conflict check.
            return externalKind != null;
        }
    }

    /**
     * Resolution of external issuers, which runs only for the link that
     * actually uses the issuer.
     */
    @FunctionalInterface
    interface IssuerClients {

        /** Throws {@link ExternalTokenException} when the issuer is refused. */
        IssuerHttpClient forConfiguredIssuer(String issuer);
    }

    /**
     * Resolution order. First match wins.
     *
     * <p>The three external-token sources come first, then the
     * client-credentials exchange, then the actor key pair and finally the
     * native client secret.</p>
     */
    public static final List<Link> ORDER = List.of(
        Link.EXTERNAL_TOKEN,
        Link.EXTERNAL_TOKEN_FILE,
        Link.EXTERNAL_TOKEN_COMMAND,
        Link.EXTERNAL_CLIENT_CREDENTIALS,
        Link.ACTOR_KEY_PAIR,
        Link.NATIVE_CLIENT_SECRET
    );

    /**
     * The issuer is admitted before any IssuerHttpClient exists, so a refused issuer never gets a
     * client and never gets a connection. The lambda runs only when the client-credentials link is
     * the one selected.
     */
    private static final IssuerClients ADMITTED_ISSUER_CLIENTS = issuer ->
        IssuerHttpClient.forIssuer(ExternalIssuerAdmission.admit(issuer));

    private TokenSourceChain() {}

    /**
     * Names every link whose credential is present, in {@link #ORDER}.
     *
     * <p>Exposed so diagnostics can say not just what was chosen but what was
     * shadowed.</p>
     */
    public static List<Link> configuredLinks(final AuthSettings settings) {
        // A null settings argument fails at once, with a message naming the parameter.
        Objects.requireNonNull(settings, "settings must not be null");
        final var configured = new ArrayList<Link>();
        for (final var link : ORDER) {
            if (settings.isPresent(link.credential())) {
                configured.add(link);
            }
        }
        // The copy is immutable, so callers cannot alter the diagnostic list.
        return List.copyOf(configured);
    }

    /**
     * Names the link resolution would select.
     *
     * <p>It inspects presence only: it constructs no source and opens no
     * connection.</p>
     *
     * @throws AnkaSecureSdkException when more than one external token source is
     *                                configured, the same conflict the full
     *                                resolution would raise
     */
    public static Optional<Link> selected(final AuthSettings settings) throws AnkaSecureSdkException {
        final var configured = configuredLinks(settings);
        // This applies the same conflict rule as resolve. It does not check the client id, so a
        // link it names can still fail later in resolve.
        rejectAmbiguousExternalSources(configured);
        return configured.stream().findFirst();
    }

    /**
     * Builds the source for whichever credential is configured.
     *
     * @throws AnkaSecureSdkException when none is configured, when the client id
     *                                is missing or not a UUID, when more than one
     *                                external token source is configured, or when
     *                                the selected link cannot be built
     */
    public static TokenSource resolve(final AnkaSecureOpenApiClient client, final AuthSettings settings)
        throws AnkaSecureSdkException {
        return resolve(client, settings, ADMITTED_ISSUER_CLIENTS);
    }

    /**
     * The resolution seam. Production admits the issuer through
     * {@link ExternalIssuerAdmission} before building its
     * {@link IssuerHttpClient}; another {@link IssuerClients} can be
     * substituted here.
     */
    static TokenSource resolve(
        final AnkaSecureOpenApiClient client,
        final AuthSettings settings,
        final IssuerClients issuerClients
    ) throws AnkaSecureSdkException {
        Objects.requireNonNull(client, "client must not be null");
        Objects.requireNonNull(issuerClients, "issuerClients must not be null");
        Objects.requireNonNull(settings, "settings must not be null");

        final var configured = configuredLinks(settings);
        if (configured.isEmpty()) {
            throw configurationError(
                "No ANKASecure credential is configured. Configure exactly one of: " + describeChain() + "."
            );
        }

        // Every credential kind identifies the actor it belongs to, so the
        // client id is required and checked for every link.
        final var clientId = required(settings, AuthSetting.CLIENT_ID,
            "Every credential kind identifies the actor it belongs to");
        // The client id is checked here, before the conflict check, for every link. A missing or
        // malformed actor id is therefore reported even when the external sources also conflict.
        requireUuid(clientId);

        // This runs after the first-match list is known but before anything is built. Two external
        // sources fail here even when a native link is also configured, because the first external
        // one would otherwise win silently.
        rejectAmbiguousExternalSources(configured);

        // configured is non-empty here and in ORDER order, so element 0 is the winning link. The
        // switch covers every Link constant, so a new constant without a case will not compile.
        return switch (configured.get(0)) {
            case EXTERNAL_TOKEN -> federated(client, clientId, explicitProvider(settings));
            case EXTERNAL_TOKEN_FILE -> federated(client, clientId, fileProvider(settings));
            case EXTERNAL_TOKEN_COMMAND -> federated(client, clientId, commandProvider(settings));
            case EXTERNAL_CLIENT_CREDENTIALS ->
                federated(client, clientId, clientCredentialsProvider(settings, issuerClients));
            case ACTOR_KEY_PAIR -> keyPairSource(client, clientId, settings);
            case NATIVE_CLIENT_SECRET -> nativeSource(client, clientId, settings);
        };
    }

    /** One federation procedure for every way of naming the token. */
    private static TokenSource federated(
        final AnkaSecureOpenApiClient client,
        final String clientId,
        final ExternalTokenProvider provider
    ) {
        return new FederatedAssertionTokenSource(client, clientId, provider);
    }

    private static ExternalTokenProvider explicitProvider(final AuthSettings settings) throws AnkaSecureSdkException {
        // The secret is closed when this block exits, whether or not the provider was built. An
        // absent secret raises the configuration error from the resource initialiser. That error
        // is not an IllegalArgumentException, so it passes the catch below unchanged.
        try (var token = settings.secret(AuthSetting.EXTERNAL_TOKEN)
            .orElseThrow(() -> configurationError("The external token is configured but empty."))) {
            return new ExplicitExternalTokenProvider(token);
        } catch (final IllegalArgumentException exception) {
            throw configurationError("The configured external token is not usable: " + exception.getMessage());
        }
    }

    private static ExternalTokenProvider fileProvider(final AuthSettings settings) throws AnkaSecureSdkException {
        final var configured = required(settings, AuthSetting.EXTERNAL_TOKEN_FILE,
            "The external token file link needs a path");
        return new FileExternalTokenProvider(Path.of(configured));
    }

    private static ExternalTokenProvider commandProvider(final AuthSettings settings) throws AnkaSecureSdkException {
        final var configured = required(settings, AuthSetting.EXTERNAL_TOKEN_COMMAND,
            "The external token command link needs a command");
        final List<String> argv;
        try {
            argv = CommandExternalTokenProvider.tokenize(configured);
        } catch (final IllegalArgumentException exception) {
            throw configurationError("The configured external token command is not usable: " + exception.getMessage());
        }
        return new CommandExternalTokenProvider(argv, configuredTimeout(settings));
    }

    private static ExternalTokenProvider clientCredentialsProvider(
        final AuthSettings settings,
        final IssuerClients issuerClients
    ) throws AnkaSecureSdkException {
        final var issuer = required(settings, AuthSetting.EXTERNAL_ISSUER,
            "The client-credentials link needs the authorization server to obtain the token from");

        // None of these is defaulted; each absence is a configuration error
        // that says what to set.
        final var externalClientId = required(settings, AuthSetting.EXTERNAL_CLIENT_ID,
            "The client-credentials link needs the client id registered at that authorization server, "
                + "which is a different value from the ANKASecure actor id");
        // This is only a presence check. The secret is read later through settings.secret, not as
        // a plain String value.
        requirePresent(settings, AuthSetting.EXTERNAL_CLIENT_SECRET,
            "The client-credentials link needs the secret for that registration; it is the workload's own "
                + "credential at its own authorization server and the SDK cannot obtain a token without it");

        final var audience = settings.value(AuthSetting.EXTERNAL_AUDIENCE).orElse(null);
        final var scope = settings.value(AuthSetting.EXTERNAL_SCOPE).orElse(null);
        // A null value and a whitespace-only value both count as unset. One non-blank value of
        // either kind is enough: an audience alone, or a scope alone, passes.
        if (isBlank(audience) && isBlank(scope)) {
            // At least one of audience or scope must say which token to mint.
            throw configurationError("The client-credentials link needs to say which token the external "
                + "authorization server should mint, so set " + AuthSetting.EXTERNAL_AUDIENCE.propertyKey()
                + " (environment variable " + AuthSetting.EXTERNAL_AUDIENCE.environmentVariable() + ") or "
                + AuthSetting.EXTERNAL_SCOPE.propertyKey() + " (environment variable "
                + AuthSetting.EXTERNAL_SCOPE.environmentVariable()
                + "). Which of the two applies is a property of that server: some take an audience parameter, "
                + "others derive the same thing from a scope and have no audience parameter at all. "
                + "Its own documentation says which.");
        }

        // The issuer client is created only once this link is selected; from
        // here on it is closed unless it was handed to the provider.
        final IssuerHttpClient issuerClient;
        try {
            // A refusal becomes a resolution failure that keeps the refusal as its cause. No
            // client exists yet in that case, so there is nothing to close.
            issuerClient = issuerClients.forConfiguredIssuer(issuer);
        } catch (final ExternalTokenException refused) {
            throw resolutionFailure(
                "The configured external issuer was refused before any connection was opened: " + refused.getMessage(), refused);
        }
        // This flag tracks ownership of the issuer client. Until the provider holds it, this
        // method must close it on every exit, including the configuration errors thrown inside the
        // try.
        var handedOver = false;
        try {
            final ExternalTokenProvider provider;
            // As with the other secrets, this handle is closed once the provider constructor
            // returns or throws.
            try (var secret = settings.secret(AuthSetting.EXTERNAL_CLIENT_SECRET)
                    .orElseThrow(() -> configurationError("The external client secret is configured but empty."))) {
                provider = new ClientCredentialsExternalTokenProvider(
                    issuerClient, externalClientId, secret, audience, scope, Clock.systemUTC()
                );
            } catch (final IllegalArgumentException exception) {
                throw configurationError(
                    "The configured external client credential is not usable: " + exception.getMessage());
            }
            // The flag is set only after construction succeeded. Past this point the provider owns
            // issuerClient, and the finally block leaves it open.
            handedOver = true;
            return provider;
        } finally {
            if (!handedOver) {
                issuerClient.close();
            }
        }
    }

    /**
     * The timeout is read only when the command link is selected, so a malformed value on an
     * unselected link never raises an error.
     */
    private static java.time.Duration configuredTimeout(final AuthSettings settings) throws AnkaSecureSdkException {
        final var raw = settings.value(AuthSetting.EXTERNAL_TOKEN_COMMAND_TIMEOUT_MILLIS);
        if (raw.isEmpty()) {
            // An absent timeout setting yields null rather than a Duration. The null is passed
            // unchanged to the command provider.
            return null;
        }
        try {
            // Surrounding whitespace is trimmed before parsing, so " 1500 " gives 1500 ms, or 1.5
            // seconds. A fraction such as "1.5" or a unit suffix such as "1500ms" fails to parse
            // and is reported as a configuration error.
            return java.time.Duration.ofMillis(Long.parseLong(raw.get().trim()));
        } catch (final NumberFormatException exception) {
            throw configurationError(AuthSetting.EXTERNAL_TOKEN_COMMAND_TIMEOUT_MILLIS.propertyKey()
                + " must be a whole number of milliseconds.");
        }
    }

    private static TokenSource keyPairSource(
        final AnkaSecureOpenApiClient client,
        final String clientId,
        final AuthSettings settings
    ) throws AnkaSecureSdkException {
        final var keyFile = Path.of(required(settings, AuthSetting.ACTOR_KEY_FILE,
            "The key-pair link needs a private JWK file"));
        final var audience = required(settings, AuthSetting.EXPECTED_AUDIENCE,
            "The key-pair link needs the audience the deployment returned when the key was registered; "
                + "an assertion minted without it can only ever be refused, and refused as a credential "
                + "failure, which is the wrong diagnosis for a missing configuration value");

        final JWK privateKey;
        try {
            // The whole file is read as text and parsed as a single JWK. A read failure and a
            // parse failure are reported as separate configuration errors, each naming the
            // absolute path.
            privateKey = JWK.parse(Files.readString(keyFile));
        } catch (final IOException exception) {
            throw configurationError("The actor key file " + keyFile.toAbsolutePath() + " could not be read.");
        } catch (final ParseException exception) {
            throw configurationError("The actor key file " + keyFile.toAbsolutePath() + " does not contain a JWK.");
        }

        try {
            // clientId already passed requireUuid, so this fromString call cannot fail here. The
            // signer binds the key to that actor id.
            final var signer = new ClientAssertionSigner(UUID.fromString(clientId), privateKey);
            return new PrivateKeyJwtTokenSource(client, clientId, signer, audience);
        } catch (final JOSEException exception) {
            throw configurationError("The actor key in " + keyFile.toAbsolutePath()
                + " cannot sign an assertion: " + exception.getMessage());
        }
    }

    private static TokenSource nativeSource(
        final AnkaSecureOpenApiClient client,
        final String clientId,
        final AuthSettings settings
    ) throws AnkaSecureSdkException {
        // The native secret follows the same rule: the handle is closed when the block exits.
        try (var secret = settings.secret(AuthSetting.CLIENT_SECRET)
            .orElseThrow(() -> configurationError("The client secret is configured but empty."))) {
            return new NativeSecretTokenSource(client, clientId, secret);
        }
    }

    private static void rejectAmbiguousExternalSources(final List<Link> configured) throws AnkaSecureSdkException {
        // Every external source names the same one token, so two of them are
        // not a fallback order and are refused.
        final var external = java.util.EnumSet.noneOf(Link.class);
        // Only links with an external kind are counted. ACTOR_KEY_PAIR and NATIVE_CLIENT_SECRET
        // never conflict with anything.
        for (final var link : configured) {
            if (link.isExternalTokenSource()) {
                external.add(link);
            }
        }
        // For example, EXTERNAL_TOKEN_FILE together with EXTERNAL_CLIENT_CREDENTIALS fails here.
        // EXTERNAL_TOKEN together with NATIVE_CLIENT_SECRET passes, and the external token wins by
        // order. The EnumSet prints its members in declaration order.
        if (external.size() > 1) {
            throw configurationError("More than one external token source is configured (" + external + "). "
                + "They are all ways of naming ONE token, not a fallback order, so choosing between them "
                + "silently would mean the source you added never runs and nothing says so. Configure exactly one.");
        }
    }

    /**
     * Reads a link's required setting, converting absence into a configuration
     * error that names the setting and its environment variable.
     */
    private static String required(
        final AuthSettings settings,
        final AuthSetting setting,
        final String why
    ) throws AnkaSecureSdkException {
        // A present setting is returned as is. Whether it is blank is decided by
        // AuthSettings.value, not here.
        return settings.value(setting).orElseThrow(() -> missing(setting, why));
    }

    private static void requirePresent(
        final AuthSettings settings,
        final AuthSetting setting,
        final String why
    ) throws AnkaSecureSdkException {
        if (!settings.isPresent(setting)) {
            throw missing(setting, why);
        }
    }

    private static AnkaSecureSdkException missing(final AuthSetting setting, final String why) {
        // The message joins the caller's reason to the setting's property key and environment
        // variable. Reason strings are therefore written without a trailing full stop.
        return configurationError(why + ", so " + setting.propertyKey()
            + " (or the environment variable " + setting.environmentVariable() + ") must be set.");
    }

    private static boolean isBlank(final String value) {
        return value == null || value.isBlank();
    }

    private static void requireUuid(final String clientId) throws AnkaSecureSdkException {
        try {
            UUID.fromString(clientId);
        } catch (final IllegalArgumentException exception) {
            throw configurationError(AuthSetting.CLIENT_ID.propertyKey() + " must be the actor UUID "
                + "the platform issued.");
        }
    }

    /**
     * This lists the credential property keys in ORDER, separated by "; ", so the error on an
     * empty configuration shows the resolution order.
     */
    private static String describeChain() {
        return ORDER.stream()
            .map(link -> link.credential().propertyKey())
            .collect(java.util.stream.Collectors.joining("; "));
    }

    private static AnkaSecureSdkException configurationError(final String message) {
        // Every configuration error carries the same phase entry, "credential-resolution", and no
        // cause.
        return new AnkaSecureSdkException(message, 0, null, null,
            Map.of("phase", "credential-resolution"));
    }

    /** A configured issuer that was refused. */
    private static AnkaSecureSdkException resolutionFailure(final String message, final Throwable cause) {
        // This differs from configurationError only by keeping the cause, so the issuer refusal
        // stays reachable.
        return new AnkaSecureSdkException(message, 0, null, cause,
            Map.of("phase", "credential-resolution"));
    }
}
