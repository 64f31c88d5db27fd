package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.SdkErrorCode;
import co.alvovio.ankasecure.sdk.exception.TokenRevokedException;
import co.alvovio.ankasecure.sdk.security.BearerToken;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.invoker.ApiException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The shared access-token cache the authentication mechanisms' {@link TokenSource}s are built on.
 * <p>
 * It holds the refresh lock (concurrent callers do not mint at once), reuses a token until it is within
 * {@link #REFRESH_SKEW} of expiry, and binds the returned token into the shared {@link AnkaSecureOpenApiClient} (cleared
 * again when the source is invalidated or closed). A replaced or discarded token is zeroized.
 * <p>
 * The subclass supplies {@link #mint()} (the mechanism's token acquisition).
 */
public abstract class CachingTokenSource implements TokenSource {

    /**
     * A cached token is treated as expired this far before its true expiry.
     */
    static final Duration REFRESH_SKEW = Duration.ofSeconds(60);

    private final AnkaSecureOpenApiClient client;
    private final Clock clock;
    private final ReentrantLock refreshLock = new ReentrantLock();
    private final AtomicReference<CachedToken> cached = new AtomicReference<>();

    /**
     * How many times a mint is attempted while the token endpoint applies back-pressure.
     */
    private static final int BACK_PRESSURE_ATTEMPTS = 5;

    /**
     * Creates a cache that authenticates the given client.
     *
     * @param client the SDK API client to authenticate.
     * @param clock the clock used to judge expiry.
     */
    protected CachingTokenSource(AnkaSecureOpenApiClient client, Clock clock) {
        this.client = Objects.requireNonNull(client, "client must not be null");
        this.clock = Objects.requireNonNull(clock, "clock must not be null");
    }

    /**
     * Acquires a fresh access token from this source's mechanism.
     *
     * @return the minted token and its lifetime.
     * @throws AnkaSecureSdkException when the token source cannot produce a token.
     */
    protected abstract MintedToken mint() throws AnkaSecureSdkException;

    /**
     * The upper bound of a single back-pressure wait.
     */
    private static final Duration MAX_BACK_PRESSURE_WAIT = Duration.ofSeconds(5);

    /**
     * The base back-off when the server advertises no {@code Retry-After}.
     */
    private static final Duration DEFAULT_BACK_PRESSURE_WAIT = Duration.ofMillis(500);

    private MintedToken mintHonouringBackPressure() {
        AnkaSecureSdkException lastShed = null;
        // Five attempts at most; only 429 and 503 lead to another try, and any other failure is
        // thrown at once.
        for (int attempt = 1; attempt <= BACK_PRESSURE_ATTEMPTS; attempt++) {
            try {
                return mint();
            } catch (AnkaSecureSdkException raw) {
                // Rewrite the failure's message and classification before judging whether it is back-pressure.
                final AnkaSecureSdkException e = withoutUnfoundedVerdict(raw);
                if (!isBackPressure(e) || attempt == BACK_PRESSURE_ATTEMPTS) {
                    throw e;
                }
                lastShed = e;
                sleep(backOffFor(e, attempt));
            }
        }
        // Unreachable: the loop either returns a token or throws.
        throw lastShed;
    }

    private static final ResourceBundle MESSAGES =
            ResourceBundle.getBundle("messages-sdk");

    /**
     * Rebuilds a mint failure whose cause is an {@link ApiException} so its message says what actually happened.
     * <p>
     * With status {@code 0} (no answer), the message describes the outermost transport failure and the error code is
     * set to {@link SdkErrorCode#TIMEOUT} or {@link SdkErrorCode#IO}; with no transport failure in the chain, a generic
     * detail is used and the error code kept. When the server answered and judged the credential, only a
     * {@link TokenRevokedException} is rebuilt, as a plain exception with the same message. Any other answer gets a
     * message built from the OAuth error in the response body. Failures without an {@code ApiException} cause are
     * returned unchanged.
     */
    private static AnkaSecureSdkException withoutUnfoundedVerdict(AnkaSecureSdkException e) {
        if (e.getCause() instanceof ApiException api) {
            // Status 0 means no HTTP answer arrived, so the credential was never judged and any
            // verdict in the message is unfounded.
            if (api.getCode() == 0) {
                final IOException transport = outermostIo(api);
                if (transport == null) {
                    // Nothing says why, so the error code stays as it was rather than claiming a timeout.
                    return replacing(e, api,
                            MessageFormat.format(MESSAGES.getString("sdk.auth.mint.noDecision.io"),
                                codeZeroDetail(api)), e.getErrorCode());
                }
                final boolean timeout = isTimeout(transport);
                final String message = timeout
                        ? MessageFormat.format(MESSAGES.getString("sdk.auth.mint.noDecision.timeout"), new Object[0])
                        : MessageFormat.format(MESSAGES.getString("sdk.auth.mint.noDecision.io"), describe(transport));
                return replacing(e, api, message,
                        timeout ? SdkErrorCode.TIMEOUT : SdkErrorCode.IO);
            }

            final TokenEndpointError answered = TokenEndpointError.from(api.getResponseBody());
            // When the server did judge the credential, its own message stands; only the
            // revocation type is dropped.
            if (answered.judgedTheCredential(api.getCode())) {
                return withoutRevocationClaim(e, api);
            }
            // The server answered without judging the credential: name what it refused, with its own description
            // passed through InertText.
            final String detail = inert(answered.description());
            final String message;
            if (answered.rejectedTheRequest(api.getCode())) {
                message = detail.isEmpty()
                        ? MessageFormat.format(MESSAGES.getString("sdk.auth.mint.rejectedRequest"),
                            answered.code())
                        : MessageFormat.format(MESSAGES.getString("sdk.auth.mint.rejectedRequestDetail"),
                            answered.code(), detail);
            } else {
                message = detail.isEmpty()
                        ? MessageFormat.format(MESSAGES.getString("sdk.auth.mint.noDecision.status"), api.getCode())
                        : MessageFormat.format(MESSAGES.getString("sdk.auth.mint.noDecision.statusDetail"),
                            api.getCode(), detail);
            }
            return replacing(e, api, message, e.getErrorCode());
        }
        return e;
    }

    /**
     * The detail for a status-{@code 0} failure with no transport failure in its cause chain: the cause's class name,
     * else the exception's own construction message, else its class name.
     */
    private static String codeZeroDetail(ApiException api) {
        if (api.getCause() != null) {
            return api.getCause().getClass().getSimpleName();
        }
        final String own = inert(ownMessageOf(api));
        // A literal "null" is treated as blank because a missing message can print that way.
        return own.isBlank() || "null".equals(own) ? api.getClass().getSimpleName() : own;
    }

    /**
     * Recovers the message an {@link ApiException} was constructed with, by stripping the {@code "Message: "} prefix
     * and everything from {@code "HTTP response code:"} on.
     */
    private static String ownMessageOf(ApiException api) {
        final String decorated = api.getMessage();
        // Strips the decoration the generated client adds, e.g. "Message: boom HTTP response code:
        // 0" becomes "boom".
        final String own = decorated.startsWith("Message: ")
                ? decorated.substring("Message: ".length())
                : decorated;
        final int decoration = own.indexOf("HTTP response code:");
        return (decoration < 0 ? own : own.substring(0, decoration)).strip();
    }

    /**
     * Rebuilds {@code e} with a new message and error code, keeping its response body, context and retry-after, and
     * with {@code api} as the cause.
     */
    private static AnkaSecureSdkException replacing(AnkaSecureSdkException e, ApiException api, String message,
                                                    SdkErrorCode errorCode) {
        return new AnkaSecureSdkException(message, api.getCode(), e.getResponseBody(), api, e.getContext(),
                errorCode, e.getRetryAfterSeconds());
    }

    /**
     * Drops the {@link TokenRevokedException} type, keeping its message and error code; any other exception is
     * returned unchanged.
     */
    private static AnkaSecureSdkException withoutRevocationClaim(AnkaSecureSdkException e, ApiException api) {
        if (!(e instanceof TokenRevokedException)) {
            return e;
        }
        return replacing(e, api, e.getMessage(), e.getErrorCode());
    }

    /**
     * The outermost {@link IOException} in {@code t}'s cause chain, or null when there is none.
     */
    private static IOException outermostIo(Throwable t) {
        // Starts at the cause, so the ApiException itself is never returned even when it is an
        // IOException.
        for (Throwable c = t.getCause(); c != null; c = c.getCause()) {
            if (c instanceof IOException io) {
                return io;
            }
        }
        return null;
    }

    /**
     * Whether the failure is a timeout: a {@link SocketTimeoutException}, or an {@link InterruptedIOException} whose
     * message is exactly {@code "timeout"}.
     */
    private static boolean isTimeout(IOException outermost) {
        return outermost instanceof SocketTimeoutException
                || outermost instanceof InterruptedIOException && "timeout".equals(outermost.getMessage());
    }

    /**
     * The transport failure's message, passed through {@link #inert}, or its class name when that is blank.
     */
    private static String describe(IOException io) {
        final String safe = inert(io.getMessage());
        return safe.isBlank() ? io.getClass().getSimpleName() : safe;
    }

    /**
     * Re-types a value through {@link InertText#text(String)} before it is placed in a message.
     *
     * @param value the value (nullable).
     * @return the value re-typed inert.
     */
    private static String inert(String value) {
        return InertText.text(value);
    }

    /**
     * Whether the token endpoint applied back-pressure ({@code 429} or {@code 503}), the only statuses a mint is
     * re-attempted on.
     */
    private static boolean isBackPressure(AnkaSecureSdkException e) {
        final int status = e.getHttpStatus();
        return status == 429 || status == 503;
    }

    /**
     * The back-off before the next re-attempt: a server-advertised {@code Retry-After} when positive, otherwise
     * {@link #DEFAULT_BACK_PRESSURE_WAIT}, growing with the attempt and clamped to {@link #MAX_BACK_PRESSURE_WAIT},
     * then jittered.
     */
    private static Duration backOffFor(AnkaSecureSdkException e, int attempt) {
        final Long advertised = e.getRetryAfterSeconds();
        final Duration floor = advertised != null && advertised > 0
                ? Duration.ofSeconds(advertised)
                : DEFAULT_BACK_PRESSURE_WAIT;
        // The advertised wait is clamped first, so a large Retry-After cannot push past 5 s.
        final Duration bounded = floor.compareTo(MAX_BACK_PRESSURE_WAIT) > 0 ? MAX_BACK_PRESSURE_WAIT : floor;
        // Exponential growth across attempts, still bounded by the ceiling.
        Duration ceiling = bounded.multipliedBy(1L << (attempt - 1));
        if (ceiling.compareTo(MAX_BACK_PRESSURE_WAIT) > 0) {
            ceiling = MAX_BACK_PRESSURE_WAIT;
        }
        // Full jitter in [1, ceiling] milliseconds.
        final long jittered = ThreadLocalRandom.current().nextLong(1, Math.max(2, ceiling.toMillis() + 1));
        return Duration.ofMillis(jittered);
    }

    private static void sleep(Duration duration) {
        try {
            Thread.sleep(duration.toMillis());
        } catch (InterruptedException ie) {
            // The interrupt flag is restored before the exception is thrown, so callers further up
            // can still see it.
            Thread.currentThread().interrupt();
            throw new AnkaSecureSdkException("Interrupted while waiting to re-attempt a token request the server shed.",
                    0, null, ie, Map.of());
        }
    }

    /**
     * Returns the SDK API client this source authenticates.
     *
     * @return the API client.
     */
    protected final AnkaSecureOpenApiClient client() {
        return client;
    }

    @Override
    public final String accessToken() throws AnkaSecureSdkException {
        CachedToken current = cached.get();
        // Fast path without the lock; a usable token is bound again on every call.
        if (usable(current)) {
            final String value = new String(current.token().chars());
            // The copy is used only if the entry was still cached after it was taken, so it was not yet cleared.
            if (cached.get() == current) {
                client.applyBearerToken(value);
                return value;
            }
        }
        refreshLock.lock();
        try {
            // Re-read under the lock: another caller may have minted while this one waited.
            current = cached.get();
            if (usable(current)) {
                return bind(current);
            }
            final MintedToken minted = mintHonouringBackPressure();
            // A subclass that returns null is reported as a failure rather than being cached.
            if (minted == null) {
                throw new AnkaSecureSdkException("The " + mechanism() + " token source produced no token.",
                        0, null, null, Map.of("mechanism", mechanism().name()));
            }
            final CachedToken entry = new CachedToken(minted.token(),
                    clock.instant().plus(minted.lifetime()));
            // Swapped atomically, so readers on the fast path see either the old entry or the new
            // one, never a partial one.
            final CachedToken previous = cached.getAndSet(entry);
            // Zeroize the replaced material.
            if (previous != null) {
                // Zeroizing clears the old token's chars even if another thread is still holding
                // that entry.
                previous.token().clear();
            }
            return bind(entry);
        } finally {
            refreshLock.unlock();
        }
    }

    @Override
    public void invalidate() {
        discardAndUnbind();
    }

    @Override
    public void close() {
        discardAndUnbind();
    }

    private void discardAndUnbind() {
        refreshLock.lock();
        try {
            final CachedToken discarded = cached.getAndSet(null);
            if (discarded != null) {
                discarded.token().clear();
            }
            // The bearer token is cleared even when nothing was cached, so the client never keeps a
            // stale token.
            client.clearBearerToken();
        } finally {
            refreshLock.unlock();
        }
    }

    private boolean usable(CachedToken candidate) {
        // A token is usable only while more than 60 s remain; e.g. one expiring 60 s from now
        // counts as expired.
        return candidate != null && candidate.expiresAt().isAfter(clock.instant().plus(REFRESH_SKEW));
    }

    private String bind(CachedToken entry) {
        final String value = new String(entry.token().chars());
        client.applyBearerToken(value);
        return value;
    }

    private record CachedToken(BearerToken token, Instant expiresAt) {
    }

    /**
     * Returns the expiry of the currently cached token.
     *
     * @return the expiry instant, or null when no token is cached.
     */
    @Override
    public final Instant currentTokenExpiry() {
        return cachedExpiry();
    }

    /**
     * The expiry the cache stamped from the minted {@link MintedToken#lifetime()} plus the mint time.
     *
     * @return the cached token's expiry, or null when no token is cached.
     */
    public final Instant cachedExpiry() {
        final CachedToken current = cached.get();
        return current == null ? null : current.expiresAt();
    }

    /**
     * Whether a token is currently cached.
     *
     * @return true when a token is cached.
     */
    public final boolean hasCachedToken() {
        return cached.get() != null;
    }
}
