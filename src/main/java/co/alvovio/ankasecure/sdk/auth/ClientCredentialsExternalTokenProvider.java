package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.sdk.security.SecretChars;
import co.alvovio.ankasecure.sdk.security.Zeroization;
import co.alvovio.ankasecure.sdk.transport.ConfiguredOriginInterceptor;
import co.alvovio.ankasecure.sdk.util.InertText;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/// Obtains external-issuer bearer tokens with the OAuth 2.0 client-credentials grant and the
/// [ExternalTokenProvider] seam's contract, caching each token and renewing it ahead of its expiry
/// by [CachingTokenSource]'s refresh skew.
///
/// A provider serialises its own renewal and caches its own token under a single lock.
///
/// ### Discovery, fetched once
///
/// The token endpoint is taken from the issuer's OpenID Connect discovery document rather than
/// assumed. Two things are made sure of before anything behaves on what came back: that the issuer
/// the document declares is the issuer configured, and that a document advertising a token
/// endpoint somewhere other than that origin is refused rather than trusted, because that endpoint
/// is where the credential is about to go. The value is cached for the provider's lifetime; when an
/// identity provider moves its token endpoint the recovery is to restart.
///
/// ### What leaves this class
///
/// Thrown messages name the configured issuer and, where there is one, the HTTP status. Values
/// taken from a response body or a redirect target are not repeated in them.
///
/// `invalidate()` is the seam's reauthentication hook and drops the cached token.
public final class ClientCredentialsExternalTokenProvider implements ExternalTokenProvider {

    static final String DISCOVERY_PATH = "/.well-known/openid-configuration";

    /// Caps how long a token is cached, whatever lifetime the issuer advertises. An absurd
    /// lifetime still gets cached, only for a bounded time.
    static final Duration MAX_CACHED_LIFETIME = Duration.ofHours(24);

    /// Small enough that a misbehaving issuer cannot exhaust the memory of the process carrying a
    /// customer's credential. Enforced on what actually arrives, never on a length the server
    /// announced.
    static final int MAX_DISCOVERY_BYTES = 256 * 1024;
    static final int MAX_TOKEN_RESPONSE_BYTES = 64 * 1024;

    private static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded");
    private static final JsonFactory JSON = new JsonFactory();

    private final IssuerHttpClient issuerClient;
    private final AdmittedIssuer issuer;
    private final ConfiguredOriginInterceptor originPin;
    private final String clientId;
    private final SecretChars secret;
    private final String audience;
    private final String scope;
    private final Clock clock;

    private final ReentrantLock lock = new ReentrantLock();

    /// Absent until the first successful discovery, then kept for the provider's lifetime.
    private HttpUrl tokenEndpoint;
    private char[] cachedToken;
    private Instant cachedExpiry;
    private boolean closed;

    /// @param issuerClient the issuer's own transport, carrying the admitted issuer and its pinned
    ///   origin; closed together with this provider
    /// @param clientId the registered client id
    /// @param clientSecret the registered client secret; the provider keeps its own copy and
    ///   closes it on `close()`
    /// @param audience the requested audience, or `null` to defer to the issuer's default
    /// @param scope the requested scope, or `null` to defer to the issuer's default
    /// @param clock the source of time for the cache
    public ClientCredentialsExternalTokenProvider(
        final IssuerHttpClient issuerClient,
        final String clientId,
        final SecretChars clientSecret,
        final String audience,
        final String scope,
        final Clock clock
    ) {
        this.issuerClient = Objects.requireNonNull(issuerClient, "issuerClient must not be null");
        this.issuer = issuerClient.issuer();
        this.originPin = new ConfiguredOriginInterceptor(issuer.origin());
        this.clientId = Objects.requireNonNull(clientId, "clientId must not be null");
        this.clock = Objects.requireNonNull(clock, "clock must not be null");
        Objects.requireNonNull(clientSecret, "clientSecret must not be null");

        if (this.clientId.isBlank()) {
            throw new IllegalArgumentException("The external client id must not be blank.");
        }
        if (clientSecret.length() == 0) {
            throw new IllegalArgumentException("The external client secret must not be empty.");
        }

        // The secret is cloned so the provider's copy outlives, and is independent of, whatever
        // the caller does with its own.
        this.secret = new SecretChars(clientSecret.chars().clone());
        this.audience = blankToNull(audience);
        this.scope = blankToNull(scope);
    }

    @Override
    public SecretChars fetchExternalToken() {
        lock.lock();
        try {
            if (closed) {
                throw new IllegalStateException(
                    "This external token provider is closed; its credential has been zeroized, "
                        + "so it cannot obtain another token from " + issuer.describe() + "."
                );
            }

            final char[] usable = usableCachedToken();
            if (usable != null) {
                // A clone again: the cached array stays owned by the provider and is zeroized only
                // by the cache's own discard.
                return new SecretChars(usable.clone());
            }

            final Exchanged exchanged = exchange();
            if (exchanged.lifetime() == null) {
                // The expiry advisory is absent or unreadable, so nothing can say when this token
                // stops being valid. It is handed over on this call only and the next call
                // exchanges again.
                discardCachedToken();
                // The token array goes to the caller directly without a clone; nothing else in the
                // provider keeps a reference to it.
                return new SecretChars(exchanged.token());
            }

            replaceCachedToken(exchanged.token(), exchanged.lifetime());
            // The caller receives a clone, never the cached array itself, so a caller closing or
            // wiping its copy cannot wipe the cache.
            return new SecretChars(cachedToken.clone());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public ExternalTokenSourceKind kind() {
        return ExternalTokenSourceKind.CLIENT_CREDENTIALS;
    }

    /// Drops the cached token and zeroizes it. Safe to call in any state.
    @Override
    public void invalidate() {
        lock.lock();
        try {
            discardCachedToken();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        lock.lock();
        try {
            // Repeated close calls return here, so the secret and the issuer client are closed
            // only once.
            if (closed) {
                return;
            }
            discardCachedToken();
            secret.close();
            // The closed flag is set before the issuer client is closed, and the secret is wiped
            // first, so a later fetch fails on the flag rather than reaching a zeroized
            // credential.
            closed = true;
            issuerClient.close();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public String describe() {
        return "the external issuer " + issuer.describe();
    }

    @Override
    public String toString() {
        return "ClientCredentialsExternalTokenProvider[" + issuer.describe() + "]";
    }

    /// Whether this provider currently holds a cached token.
    public boolean hasCachedToken() {
        lock.lock();
        try {
            // Reports whether a token is held, even one past its refresh point; it does not say
            // the token is still usable.
            return cachedToken != null;
        } finally {
            lock.unlock();
        }
    }

    /// One successful exchange: the token and its advertised lifetime, or `null` when the issuer
    /// gave none.
    private record Exchanged(char[] token, Duration lifetime) {
    }

    private Exchanged exchange() {
        // Discovery runs on the first exchange only, under the lock, and its result is kept even
        // across invalidate(); a failed discovery leaves the field unset so the next fetch tries
        // again.
        if (tokenEndpoint == null) {
            tokenEndpoint = discover();
        }
        return requestToken(tokenEndpoint);
    }

    // --- Discovery -------------------------------------------------------------------------------

    private HttpUrl discover() {
        final HttpUrl url = discoveryUrl();
        final byte[] body;
        try (Response response = issuerClient.okHttpClient()
            .newCall(new Request.Builder()
                .url(url)
                .get()
                .header("Accept", "application/json")
                .build())
            .execute()) {

            // Redirects are refused before the status check, since a 3xx is not a success and
            // would otherwise be reported as a plain bad status.
            rejectRedirect(response, ClientCredentialsExchangeException.Phase.DISCOVERY_MALFORMED, "discovery");
            if (!response.isSuccessful()) {
                throw new ClientCredentialsExchangeException(
                    ClientCredentialsExchangeException.Phase.DISCOVERY_MALFORMED,
                    "The external issuer " + issuer.describe()
                        + " answered its discovery request with HTTP " + response.code()
                        + " rather than with a discovery document."
                );
            }
            // The bound applies to the bytes actually read, so a small or missing Content-Length
            // cannot get a larger body through.
            body = BoundedBody.read(response, MAX_DISCOVERY_BYTES, bound -> tooLarge(
                ClientCredentialsExchangeException.Phase.DISCOVERY_MALFORMED, "discovery document", bound));
        } catch (final IOException unreachable) {
            throw new ClientCredentialsExchangeException(
                ClientCredentialsExchangeException.Phase.DISCOVERY_UNREACHABLE,
                "The discovery document of the external issuer " + issuer.describe()
                    + " could not be fetched.",
                unreachable
            );
        }

        final Discovery discovery = readDiscovery(body);

        // Before the endpoint is believed: a document that does not speak for this issuer may not
        // name where a credential goes.
        if (!issuer.url().equals(HttpUrl.parse(discovery.issuer()))) {
            throw new ClientCredentialsExchangeException(
                ClientCredentialsExchangeException.Phase.DISCOVERY_MALFORMED,
                "The discovery document served for " + issuer.describe()
                    + " declares an 'issuer' member that is not the configured issuer. "
                    + "Fetch " + issuer.describe() + DISCOVERY_PATH
                    + " and compare its 'issuer' member with "
                    + AuthSetting.EXTERNAL_ISSUER.propertyKey()
                    + " (or the environment variable "
                    + AuthSetting.EXTERNAL_ISSUER.environmentVariable()
                    + "): they must name the same authorization server. "
                    + "The value found is not repeated here because it came from the response."
            );
        }

        final HttpUrl endpoint = discovery.tokenEndpoint();
        // HttpUrl.parse also yields null for a relative or unparseable token_endpoint, so this
        // single check covers absent, unparseable and non-https values.
        if (endpoint == null || !"https".equals(endpoint.scheme())) {
            throw new ClientCredentialsExchangeException(
                ClientCredentialsExchangeException.Phase.DISCOVERY_MALFORMED,
                "The discovery document served for " + issuer.describe()
                    + " declares no usable absolute https 'token_endpoint'."
            );
        }

        // The origin and address checks run after the https check and before the endpoint is
        // returned and cached, so no request is sent to an endpoint that has not passed them.
        requireOnPinnedOrigin(endpoint);
        return endpoint;
    }

    /// The issuer's discovery URL. A path is appended to the identity provider's path rather than
    /// substituted for it: a provider mounted under `/{realm}` serves its documents under that
    /// realm, and dropping it would ask a server that is not there.
    private HttpUrl discoveryUrl() {
        // A trailing slash is dropped first so the join yields one slash: an issuer path
        // "/realms/x/" becomes "/realms/x/.well-known/openid-configuration", and an empty root
        // path gives "/.well-known/openid-configuration".
        String path = issuer.url().encodedPath();
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return issuer.url().newBuilder()
            .encodedPath(path + DISCOVERY_PATH)
            .build();
    }

    /// A token endpoint off the issuer's origin is refused before a byte is sent to it: an issuer
    /// document must not be able to redirect a client credential to another host's listener. The
    /// endpoint's host must also resolve, through the issuer client's resolver, to exactly the
    /// addresses admission screened.
    private void requireOnPinnedOrigin(final HttpUrl endpoint) {
        if (!originPin.permits(endpoint)) {
            throw new ClientCredentialsExchangeException(
                ClientCredentialsExchangeException.Phase.TOKEN_ENDPOINT_OFF_ORIGIN,
                "The discovery document served for " + issuer.describe()
                    + " advertises a token endpoint on " + InertText.text(
                        endpoint.scheme() + "://" + endpoint.host() + ":" + endpoint.port())
                    + ". A credential is posted to that URL, so it must be on the issuer's own origin "
                    + originPin.origin() + ". Nothing was connected to."
            );
        }

        final List<InetAddress> dialable;
        try {
            // The lookup goes through the issuer client's own resolver, the same one the token
            // request will dial through, so the comparison is against what would actually be
            // connected to.
            dialable = issuerClient.okHttpClient().dns().lookup(endpoint.host());
        } catch (final UnknownHostException unresolvable) {
            throw new ClientCredentialsExchangeException(
                ClientCredentialsExchangeException.Phase.TOKEN_ENDPOINT_OFF_ORIGIN,
                "The token endpoint advertised for " + issuer.describe()
                    + " does not resolve through this client, which answers only for the host "
                    + "admission screened.",
                unresolvable
            );
        }
        // The list must equal the pinned addresses exactly, including order and count; a resolver
        // answering with a subset or superset is refused as well.
        if (!issuer.pinnedAddresses().equals(dialable)) {
            throw new ClientCredentialsExchangeException(
                ClientCredentialsExchangeException.Phase.TOKEN_ENDPOINT_OFF_ORIGIN,
                "The token endpoint advertised for " + issuer.describe()
                    + " would be dialled at an address other than the ones admission screened."
            );
        }
    }

    // --- Token request ---------------------------------------------------------------------------

    private Exchanged requestToken(final HttpUrl endpoint) {
        // The encoded form holds the client secret, so it is created just before the call and
        // wiped in the finally below whichever way the call ends.
        final byte[] form = FormEncoding.encode(grantParameters());
        final byte[] body;
        try (Response response = issuerClient.okHttpClient()
            .newCall(new Request.Builder()
                .url(endpoint)
                .post(RequestBody.create(form, FORM))
                .header("Accept", "application/json")
                .build())
            .execute()) {

            // A redirect from the token endpoint is refused before anything is read, so the
            // credential is not replayed to a target the server chose.
            rejectRedirect(response, ClientCredentialsExchangeException.Phase.CREDENTIALS_REFUSED, "token");
            if (!response.isSuccessful()) {
                throw new ClientCredentialsExchangeException(
                    ClientCredentialsExchangeException.Phase.CREDENTIALS_REFUSED,
                    "The external issuer " + issuer.describe()
                        + " refused the configured client credentials with HTTP "
                        + response.code() + "."
                );
            }
            body = BoundedBody.read(response, MAX_TOKEN_RESPONSE_BYTES, bound -> tooLarge(
                ClientCredentialsExchangeException.Phase.TOKEN_RESPONSE_MALFORMED, "token response", bound));
        } catch (final IOException unreachable) {
            throw new ClientCredentialsExchangeException(
                ClientCredentialsExchangeException.Phase.TOKEN_ENDPOINT_UNREACHABLE,
                "The token endpoint of the external issuer " + issuer.describe()
                    + " could not be reached.",
                unreachable
            );
        } finally {
            // The form carries the client secret; it is zeroized on success, refusal and failure
            // alike.
            Zeroization.zeroize(form);
        }

        return readTokenResponse(body);
    }

    private record Discovery(String issuer, HttpUrl tokenEndpoint) {
    }

    /// Reads only the `issuer` and `token_endpoint` string members; every other member is skipped.
    /// The body is zeroized once read.
    private Discovery readDiscovery(final byte[] body) {
        String documentIssuer = null;
        HttpUrl endpoint = null;
        try (JsonParser parser = JSON.createParser(body)) {
            requireObject(parser, ClientCredentialsExchangeException.Phase.DISCOVERY_MALFORMED,
                "discovery document");
            // The loop ends at the first token that is not a field name, normally the closing
            // brace, so trailing content after the object is never read.
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                final String field = parser.currentName();
                final JsonToken value = parser.nextToken();
                // Only string values are taken; an "issuer" or "token_endpoint" of any other type
                // is skipped and treated as absent. A repeated member keeps the last string value.
                if (value == JsonToken.VALUE_STRING && "issuer".equals(field)) {
                    documentIssuer = parser.getText();
                } else if (value == JsonToken.VALUE_STRING && "token_endpoint".equals(field)) {
                    endpoint = HttpUrl.parse(parser.getText().trim());
                } else {
                    // skipChildren steps over a nested object or array whole, so the loop resumes
                    // on the next top-level field name; on a scalar it does nothing.
                    parser.skipChildren();
                }
            }
        } catch (final IOException malformed) {
            throw new ClientCredentialsExchangeException(
                ClientCredentialsExchangeException.Phase.DISCOVERY_MALFORMED,
                "The discovery document served for " + issuer.describe() + " is not readable JSON.",
                malformed
            );
        } finally {
            Zeroization.zeroize(body);
        }

        if (documentIssuer == null) {
            throw new ClientCredentialsExchangeException(
                ClientCredentialsExchangeException.Phase.DISCOVERY_MALFORMED,
                "The discovery document served for " + issuer.describe()
                    + " declares no 'issuer' member."
            );
        }
        return new Discovery(documentIssuer, endpoint);
    }

    /// The lifetime is only an advisory that makes proactive renewal possible, so an absent or
    /// unreadable one degrades to "exchange again" rather than to a failure — while a type that
    /// is missing or not bearer does fail, because the platform presents the result under
    /// `Authorization: Bearer` and a token it cannot present is one it will never accept.
    private Exchanged readTokenResponse(final byte[] body) {
        return validate(parseTokenFields(body));
    }

    private record TokenFields(char[] token, String type, Long lifetimeSeconds) {
    }

    private TokenFields parseTokenFields(final byte[] body) {
        char[] token = null;
        String type = null;
        Long seconds = null;
        try (JsonParser parser = JSON.createParser(body)) {
            requireObject(parser, ClientCredentialsExchangeException.Phase.TOKEN_RESPONSE_MALFORMED,
                "token response");
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                final String field = parser.currentName();
                final JsonToken value = parser.nextToken();
                if (value == JsonToken.VALUE_STRING && "access_token".equals(field)) {
                    // A repeated access_token replaces the earlier one, and the earlier array is
                    // wiped so no copy of it lingers.
                    final char[] old = token;
                    token = takeTokenFrom(parser);
                    Zeroization.zeroize(old);
                } else if (value == JsonToken.VALUE_STRING && "token_type".equals(field)) {
                    type = parser.getText();
                } else if ("expires_in".equals(field)
                    && (value == JsonToken.VALUE_NUMBER_INT || value == JsonToken.VALUE_STRING)) {
                    seconds = asSeconds(parser, value);
                } else {
                    parser.skipChildren();
                }
            }
        } catch (final IOException malformed) {
            // A token already copied out before the parse failed is wiped before the exception
            // leaves.
            Zeroization.zeroize(token);
            throw new ClientCredentialsExchangeException(
                ClientCredentialsExchangeException.Phase.TOKEN_RESPONSE_MALFORMED,
                "The external issuer " + issuer.describe()
                    + " answered the token request with something that is not readable JSON.",
                malformed
            );
        } finally {
            // The response body is wiped whether parsing succeeded or failed, since it held the
            // token in byte form.
            Zeroization.zeroize(body);
        }
        return new TokenFields(token, type, seconds);
    }

    /// Copies a token out of the parser's own buffer, trimmed of surrounding whitespace. Building
    /// a `String` for it instead would leave the token in an object that cannot be wiped. The
    /// buffer is wiped once the copy is taken.
    static char[] takeTokenFrom(final JsonParser parser) throws IOException {
        final char[] buffer = parser.getTextCharacters();
        final int offset = parser.getTextOffset();
        final int end = offset + parser.getTextLength();
        int from = offset;
        int to = end;
        // Whitespace is trimmed by moving indices rather than by creating a trimmed String, so no
        // immutable copy of the token is made.
        while (from < to && Character.isWhitespace(buffer[from])) {
            from++;
        }
        while (to > from && Character.isWhitespace(buffer[to - 1])) {
            to--;
        }
        final char[] token = Arrays.copyOfRange(buffer, from, to);
        // Only the token's own span of the parser buffer is wiped, from the original offset to the
        // end, including any whitespace trimmed off.
        Arrays.fill(buffer, offset, end, '\0');
        return token;
    }

    /// Checks the token's presence, length, type and advertised lifetime, in that order; a token
    /// that is refused is zeroized.
    private Exchanged validate(final TokenFields fields) {
        final char[] token = fields.token();
        final Long seconds = fields.lifetimeSeconds();
        // An empty or missing token is refused; an empty array holds nothing to wipe.
        if (token == null || token.length == 0) {
            throw new ClientCredentialsExchangeException(
                ClientCredentialsExchangeException.Phase.TOKEN_RESPONSE_MALFORMED,
                "The external issuer " + issuer.describe()
                    + " answered the token request without an 'access_token'."
            );
        }
        if (token.length > 16384) {
            Zeroization.zeroize(token);
            throw new ClientCredentialsExchangeException(
                ClientCredentialsExchangeException.Phase.TOKEN_RESPONSE_MALFORMED,
                "The token returned by " + issuer.describe()
                    + " is longer than the 16384 characters the platform admits."
            );
        }
        // The type is compared case-insensitively with a fixed locale, so "Bearer", "BEARER" and
        // "bearer" all pass regardless of the default locale.
        if (fields.type() == null || !"bearer".equals(fields.type().toLowerCase(Locale.ROOT))) {
            Zeroization.zeroize(token);
            throw new ClientCredentialsExchangeException(
                ClientCredentialsExchangeException.Phase.TOKEN_RESPONSE_MALFORMED,
                "The external issuer " + issuer.describe()
                    + " returned a token whose 'token_type' is not 'Bearer'."
            );
        }
        // A zero or negative lifetime is refused outright, whereas an absent one only disables
        // caching.
        if (seconds != null && seconds <= 0) {
            Zeroization.zeroize(token);
            throw new ClientCredentialsExchangeException(
                ClientCredentialsExchangeException.Phase.TOKEN_RESPONSE_MALFORMED,
                "The external issuer " + issuer.describe() + " returned a token that expires in "
                    + seconds + " seconds, which is not a lifetime."
            );
        }

        return new Exchanged(token, seconds == null ? null : Duration.ofSeconds(seconds));
    }

    private static Long asSeconds(final JsonParser parser, final JsonToken value) throws IOException {
        if (value == JsonToken.VALUE_NUMBER_INT) {
            return parser.getLongValue();
        }
        try {
            // A string lifetime is trimmed before parsing, so " 3600 " reads as 3600 seconds.
            return Long.valueOf(parser.getText().trim());
        } catch (final NumberFormatException unreadable) {
            // An unreadable lifetime is treated as absent, so the token is handed over uncached.
            return null;
        }
    }

    private void requireObject(
        final JsonParser parser,
        final ClientCredentialsExchangeException.Phase phase,
        final String what
    ) throws IOException {
        if (parser.nextToken() != JsonToken.START_OBJECT) {
            throw new ClientCredentialsExchangeException(
                phase,
                "The " + what + " served for " + issuer.describe() + " is not a JSON object."
            );
        }
    }

    // --- The cache -------------------------------------------------------------------------------

    private char[] usableCachedToken() {
        if (cachedToken == null) {
            return null;
        }
        // A cached token is served only while its expiry lies beyond now plus the refresh skew, so
        // it is renewed early rather than at the moment it lapses. For example, with a skew of 30
        // seconds, a token expiring at 12:00:00 is last served at 11:59:30 exactly excluded; from
        // then on a new exchange runs.
        final boolean fresh = cachedExpiry.isAfter(clock.instant().plus(CachingTokenSource.REFRESH_SKEW));
        return fresh ? cachedToken : null;
    }

    private void replaceCachedToken(final char[] token, final Duration lifetime) {
        // The advertised lifetime is clamped before the expiry is computed: an issuer advertising
        // 10 days of lifetime still has its token held for only 24 hours, while one advertising
        // 3600 seconds keeps its hour.
        final Duration bounded = lifetime.compareTo(MAX_CACHED_LIFETIME) > 0
            ? MAX_CACHED_LIFETIME
            : lifetime;
        // The previous token is zeroized before the reference is replaced, so no unwiped copy is
        // left behind once the field moves on.
        discardCachedToken();
        cachedToken = token;
        cachedExpiry = clock.instant().plus(bounded);
    }

    private void discardCachedToken() {
        if (cachedToken != null) {
            Zeroization.zeroize(cachedToken);
            cachedToken = null;
        }
        cachedExpiry = null;
    }

    // --- Errors and the request ------------------------------------------------------------------

    private void rejectRedirect(
        final Response response,
        final ClientCredentialsExchangeException.Phase phase,
        final String what
    ) {
        if (response.isRedirect()) {
            throw new ClientCredentialsExchangeException(
                phase,
                "The " + what + " request to the external issuer " + issuer.describe()
                    + " was answered with a redirect (HTTP " + response.code() + "). "
                    + "This SDK talks to one origin and does not follow one. The target is not "
                    + "repeated here because the responding server chose it."
            );
        }
    }

    private ClientCredentialsExchangeException tooLarge(
        final ClientCredentialsExchangeException.Phase phase,
        final String what,
        final int bound
    ) {
        return new ClientCredentialsExchangeException(
            phase,
            "The " + what + " served for " + issuer.describe()
                + " exceeds the " + bound + " bytes this SDK reads, so it was refused for what "
                + "arrived rather than for what was announced."
        );
    }

    /// The form parameters, in a fixed order. Every value is carried as its own char[]-backed
    /// parameter so the token request body never has to be built as a String: the request is
    /// encoded into a byte array that is zeroized once the exchange is over.
    private List<FormEncoding.Parameter> grantParameters() {
        // Five entries at most: grant type, client id, optional audience, optional scope, and the
        // secret last.
        final List<FormEncoding.Parameter> parameters = new ArrayList<>(5);
        parameters.add(new FormEncoding.Parameter("grant_type", "client_credentials".toCharArray()));
        parameters.add(new FormEncoding.Parameter("client_id", clientId.toCharArray()));
        if (audience != null) {
            parameters.add(new FormEncoding.Parameter("audience", audience.toCharArray()));
        }
        if (scope != null) {
            parameters.add(new FormEncoding.Parameter("scope", scope.toCharArray()));
        }
        // The secret's own array is passed, not a copy; whether the encoder copies it is up to
        // FormEncoding, and only the encoded form is wiped here.
        parameters.add(new FormEncoding.Parameter("client_secret", secret.chars()));
        return parameters;
    }

    private static String blankToNull(final String value) {
        // Blank values become null so that no empty audience or scope parameter is ever sent;
        // anything else is sent trimmed.
        return value == null || value.isBlank() ? null : value.trim();
    }
}
