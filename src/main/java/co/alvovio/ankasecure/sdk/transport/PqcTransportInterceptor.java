package co.alvovio.ankasecure.sdk.transport;

import co.alvovio.ankasecure.sdk.exception.PqcTransportException;
import co.alvovio.ankasecure.sdk.security.Zeroization;
import co.alvovio.ankasecure.sdk.util.PqcClientCryptoUtil;
import co.alvovio.secure.client.invoker.ApiException;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OkHttp interceptor that transparently wraps outbound request bodies and unwraps
 * inbound response bodies using a PQC transport session.
 *
 * <h2>Request flow</h2>
 * <ol>
 *   <li>Pass through unchanged when PQC transport is disabled, for the handshake,
 *       streaming and interoperability paths, and for requests without a body or
 *       with a duplex body.</li>
 *   <li>Buffer the plaintext request body.</li>
 *   <li>Lease a session via {@link PqcSessionManager#lease()}; the lease is closed in a
 *       {@code finally} block on every exit path.</li>
 *   <li>Encrypt the body with the leased session key.</li>
 *   <li>Rewrite: add {@code X-PQC-Transport: true}, {@code X-PQC-Session: <id>},
 *       replace body as {@code application/octet-stream}.</li>
 *   <li>If the server reports the session as unknown, re-establish it and resend once.</li>
 * </ol>
 *
 * <h2>Response flow</h2>
 * <ol>
 *   <li>{@code application/problem+json} with a status of 400 or above → pass through
 *       without a decrypt attempt.</li>
 *   <li>Any other type than {@code application/octet-stream} → fail closed.</li>
 *   <li>An empty body, or one that cannot be decrypted with the leased session key →
 *       fail closed.</li>
 *   <li>Return the decrypted body as {@code application/json} to the caller.</li>
 * </ol>
 */
public final class PqcTransportInterceptor implements Interceptor {

    /**
     * Requests go out as octet-stream, and only a response of that type is ever decrypted (see
     * isEncrypted).
     */
    private static final MediaType   MEDIA_BINARY = MediaType.get("application/octet-stream");
    /**
     * A decrypted response body is always handed back as UTF-8 JSON, whatever the server declared.
     */
    private static final MediaType   MEDIA_JSON   = MediaType.get("application/json; charset=utf-8");

    private static final Logger devLogger = LoggerFactory.getLogger("co.alvovio.cli.dev");

    public static final String HEADER_TRANSPORT  = "X-PQC-Transport";
    public static final String HEADER_SESSION    = "X-PQC-Session";
    public static final String HEADER_KEM        = "X-PQC-KEM";

    // ---------------------------------------------------------------------------
    // Process-unique response marker
    // ---------------------------------------------------------------------------

    /**
     * Response header that marks a response decrypted by this interceptor.
     *
     * <p>After {@link #open} decrypts a response it replaces the inbound
     * {@code X-PQC-Transport} and {@code X-PQC-Session} headers and sets this header to the
     * per-process mark. Responses that bypass decryption have this header removed.
     */
    public static final String HEADER_AUTHENTICATED = "X-AnkaSecure-Sdk-Pqc-Authenticated";

    /**
     * Random per-process token value for {@link #HEADER_AUTHENTICATED}, generated at
     * class-init time so that a peer knowing the header name cannot forge the value.
     */
    private static final String AUTHENTICATED_MARK = newMark();

    /**
     * 32 random bytes give a 43-character unpadded URL-safe Base64 token, pure ASCII, so
     * isAuthenticatedMark can compare US-ASCII bytes.
     */
    private static String newMark() {
        final byte[] bits = new byte[32];
        new java.security.SecureRandom().nextBytes(bits);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bits);
    }

    /**
     * Returns whether {@code value} matches the process-unique authenticated-response
     * marker (constant-time comparison via {@link java.security.MessageDigest}).
     *
     * @param value the value of the {@code HEADER_AUTHENTICATED} response header
     * @return {@code true} when {@code value} is the correct per-process mark
     */
    public static boolean isAuthenticatedMark(final String value) {
        // A missing header never counts as a match; MessageDigest.isEqual also returns false on a
        // length mismatch.
        if (value == null) return false;
        return java.security.MessageDigest.isEqual(
            AUTHENTICATED_MARK.getBytes(StandardCharsets.US_ASCII),
            value.getBytes(StandardCharsets.US_ASCII)
        );
    }

    /** Control-plane path that must never be wrapped. */
    public static final String HANDSHAKE_PATH_PREFIX = "/api/v3/pqc-handshake/";

    /**
     * Source of the per-request session lease. Unlike {@code java.util.function.Supplier},
     * it may throw the checked {@link ApiException}.
     */
    @FunctionalInterface
    private interface LeaseSource {
        PqcSessionManager.Lease get() throws ApiException;
    }

    /**
     * Server-side error code for a PQC session id the server no longer holds, carried in
     * {@code extensions.code} of an {@code application/problem+json} 400 response.
     * <p>Package-visible for tests.
     */
    static final String SESSION_NOT_FOUND_CODE = "pqc.session.notfound";

    /**
     * Upper bound on the bytes peeked from a problem body to read {@code extensions.code}.
     */
    private static final long MAX_PROBLEM_PEEK_BYTES = 65_536L;

    private final PqcTransportConfig config;
    private final PqcSessionManager  sessionManager;

    /** Warn at most once about the streaming downgrade, not once per upload. */
    private static final java.util.concurrent.atomic.AtomicBoolean
            PQC_DUPLEX_DOWNGRADE_WARNED = new java.util.concurrent.atomic.AtomicBoolean();

    /**
     * Both collaborators are stored as given; intercept dereferences config on every call, so a
     * null config fails there.
     */
    public PqcTransportInterceptor(PqcTransportConfig config, PqcSessionManager sessionManager) {
        this.config          = config;
        this.sessionManager  = sessionManager;
    }

    @NotNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        String path = original.url().encodedPath();

        // Duplex (streaming) request bodies cannot be buffered without consuming them,
        // so they are sent unwrapped; warn once when PQC transport is enabled.
        RequestBody originalBody = original.body();
        // Streaming and interoperability paths skip wrapping on purpose, so only other duplex
        // bodies trigger the one-time warning; compareAndSet makes it fire on one thread only.
        if (config.isEnabled() && originalBody != null && originalBody.isDuplex()
                && !path.startsWith("/api/v3/crypto/stream/")
                && !path.startsWith("/api/v3/interoperability/")
                && PQC_DUPLEX_DOWNGRADE_WARNED.compareAndSet(false, true)) {
            devLogger.warn("PQC transport is enabled but streaming request bodies cannot be "
                    + "ML-KEM-wrapped: a duplex body cannot be materialised without truncating "
                    + "the request. These requests are protected by TLS only. This warning is "
                    + "emitted once per process.");
        }

        // This bypass list must match the paths excluded from the warning above; a request without
        // a body has nothing to encrypt.
        if (!config.isEnabled() ||
                path.startsWith(HANDSHAKE_PATH_PREFIX) ||
                // Streaming endpoints are not wrapped.
                path.startsWith("/api/v3/crypto/stream/") ||
                // Interoperability endpoints are not wrapped.
                path.startsWith("/api/v3/interoperability/") ||
                originalBody == null ||
                originalBody.isDuplex()) {
            // The marker is stripped only while transport is enabled; when disabled the response
            // is returned untouched.
            Response unwrapped = chain.proceed(original);
            // Strip the SDK-internal authentication marker from responses that were not
            // decrypted here, so the consumer never sees it.
            return (config.isEnabled() && unwrapped.header(HEADER_AUTHENTICATED) != null)
                    ? unwrapped.newBuilder().removeHeader(HEADER_AUTHENTICATED).build()
                    : unwrapped;
        }

        devLogger.info(">>> PQC Transport Interceptor invoked for URL: {}", original.url());

        // ---- 1. Buffer the plaintext body ----
        // plain is declared outside the try so the finally can zeroize it on every exit path.
        Buffer buf   = new Buffer();
        byte[] plain = null;

        try {
            // writeTo fully consumes the body, so plain is reused as-is for the single resend
            // after session-notfound.
            originalBody.writeTo(buf);
            plain = buf.readByteArray();

            // ---- 2/3. Establish and pin a session ----
            // The lease pins one session, so the request is encrypted and the response
            // decrypted under the same key. close() in the finally releases the pin.
            PqcSessionManager.Lease lease = establish(sessionManager::lease);
            try {
                // The inner finally closes whichever lease is current, including the replacement
                // assigned on recovery.
                Response resp = send(chain, original, lease, plain);

                // ---- 6. Session-notfound recovery ----
                // A 400 carrying extensions.code == pqc.session.notfound means the server
                // does not hold our session id: re-establish and resend once.
                if (isSessionNotFound(resp)) {
                    // The failed response is closed before resending so its connection is
                    // released.
                    resp.close();
                    // Replace only the session the failed send actually carried.
                    final co.alvovio.ankasecure.sdk.transport.PqcTransportSession stale =
                            lease.session();
                    // Closing here and again in the finally is expected to be harmless; lease is
                    // reassigned before the finally runs unless establish throws.
                    lease.close();
                    devLogger.info("PQC transport session no longer held by the server; "
                            + "re-establishing once");
                    // replaceIfCurrent receives the stale session so a concurrent caller that
                    // already replaced it is not replaced again.
                    lease = establish(() -> sessionManager.replaceIfCurrent(stale));
                    // Only one retry: a second session-notfound falls through to open, which
                    // passes the 400 problem response back.
                    resp = send(chain, original, lease, plain);
                }

                return open(resp, lease);
            } finally {
                lease.close();
            }
        } finally {
            // Runs even if writeTo or readByteArray throws, when plain may still be null.
            Zeroization.zeroize(plain);
            buf.clear();
        }
    }

    /** Obtains a lease, rethrowing an {@link ApiException} as an {@link IOException}. */
    private static PqcSessionManager.Lease establish(final LeaseSource source) throws IOException {
        try {
            // Any RuntimeException from the source propagates unchanged; only ApiException is
            // wrapped.
            return source.get();
        } catch (ApiException e) {
            throw new IOException("Failed to establish PQC transport session", e);
        }
    }

    /**
     * Encrypts {@code plain} under {@code lease}'s pinned session and proceeds the
     * chain, zeroizing the ciphertext buffer on every exit path.
     */
    private static Response send(final Chain chain, final Request original,
                                 final PqcSessionManager.Lease lease,
                                 final byte[] plain) throws IOException {
        // Declared outside the try so the finally can zeroize it; it stays null if encryption
        // throws.
        byte[] encrypted = null;
        try {
            try {
                // Pin the key via the lease for the round-trip.
                encrypted = PqcClientCryptoUtil.encryptDataRaw(lease.key(), plain);
            } catch (RuntimeException e) {
                // spotless:off
                throw new IOException("Failed to encrypt request payload",
                        e);
                // spotless:on
            }
            // Only the length is logged, never the ciphertext.
            if (devLogger.isDebugEnabled()) {
                devLogger.debug(">>> Encrypted payload: length={} bytes (request)",
                        encrypted.length);
            }

            // ---- 5. Build REST-wrapped request ----
            Request encryptedReq = original.newBuilder()
                    .header(HEADER_TRANSPORT, "true")
                    .header(HEADER_SESSION, lease.session().getSessionId())
                    .method(original.method(),
                            RequestBody.create(encrypted, MEDIA_BINARY))
                    .build();

            // The encrypted array stays referenced by the RequestBody; zeroizing it after proceed
            // returns assumes the body is already written.
            return chain.proceed(encryptedReq);
        } finally {
            Zeroization.zeroize(encrypted);
        }
    }

    /**
     * True when the response is a 400 {@code application/problem+json} whose
     * {@code extensions.code} equals {@link #SESSION_NOT_FOUND_CODE}.
     * <p>Only the structured {@code extensions} member is inspected, never the
     * human-readable {@code detail}. A failure while peeking closes the response and
     * propagates.
     */
    private static boolean isSessionNotFound(final Response resp) throws IOException {
        // A 400 with any other content type is never treated as session-notfound.
        if (resp.code() != 400 || !isProblem(resp.body().contentType())) return false;
        final String peeked;
        try {
            // peekBody reads at most 65,536 bytes without consuming the body, so open can still
            // pass the same response through.
            peeked = resp.peekBody(MAX_PROBLEM_PEEK_BYTES).string();
        } catch (IOException | RuntimeException e) {
            resp.close();
            throw e;
        }
        try {
            // Malformed or truncated JSON throws JsonParseException, handled below as "not
            // session-notfound".
            final JsonElement root = com.google.gson.JsonParser.parseString(peeked);
            if (!root.isJsonObject()) return false;
            final JsonElement extensions = root.getAsJsonObject().get("extensions");
            if (extensions == null || !extensions.isJsonObject()) return false;
            final JsonElement code = extensions.getAsJsonObject().get("code");
            // The code must be a JSON string; a number or object with the same text does not
            // match.
            return code != null && code.isJsonPrimitive()
                    && code.getAsJsonPrimitive().isString()
                    && SESSION_NOT_FOUND_CODE.equals(code.getAsString());
        } catch (JsonParseException notJson) {
            // Not JSON: not a session-not-found problem.
            return false;
        }
    }

    // ---------------------------------------------------------------------------
    // Inbound response handling
    // ---------------------------------------------------------------------------

    /**
     * Passes a problem response (status 400 or above) through unchanged, fails closed on
     * any other non-encrypted response, and otherwise returns a new {@link Response} with
     * the decrypted body.
     */
    private static Response open(final Response resp, final PqcSessionManager.Lease lease)
            throws IOException {
        ResponseBody body = resp.body();
        MediaType mediaType = body.contentType();

        // application/problem+json is a plaintext error response; it is passed through
        // without a decrypt attempt.
        if (isProblem(mediaType) && resp.code() >= 400) {
            // A plaintext problem response must never carry the decrypted marker, even if the
            // server sent one.
            return resp.newBuilder().removeHeader(HEADER_AUTHENTICATED).build();
        }

        // Fail closed: a 2xx JSON body or a problem body below 400 is rejected rather than trusted
        // as plaintext.
        if (!isEncrypted(mediaType)) {
            final int status = resp.code();
            resp.close();
            throw new PqcTransportException(
                    PqcTransportException.Reason.UNENCRYPTED_RESPONSE, status,
                    mediaType == null ? null : mediaType.type() + "/" + mediaType.subtype(), null);
        }

        // ---- Decrypt body ----
        byte[] cipherResp;
        try {
            // The response is closed once the body is read; later resp.code() calls read only the
            // cached status.
            cipherResp = body.bytes();
        } finally {
            resp.close();
        }
        // An empty body cannot hold valid ciphertext, so it is rejected before any decrypt
        // attempt.
        if (cipherResp.length == 0) {
            throw new PqcTransportException(
                    PqcTransportException.Reason.UNDECRYPTABLE_RESPONSE, resp.code(),
                    MEDIA_BINARY.toString(), null);
        }

        byte[] decrypted;
        try {
            // Decrypt using the same destroyable session key.
            decrypted = PqcClientCryptoUtil.decryptDataRaw(lease.key(), cipherResp);
        } catch (RuntimeException e) {
            // Any decrypt failure, such as a wrong key or tampered bytes, maps to
            // UNDECRYPTABLE_RESPONSE with the cause kept.
            throw new PqcTransportException(
                    PqcTransportException.Reason.UNDECRYPTABLE_RESPONSE, resp.code(),
                    MEDIA_BINARY.toString(), e);
        } finally {
            // Zeroize the ciphertext buffer on both the success and exception paths.
            Zeroization.zeroize(cipherResp);
        }

        // Build JSON response to decorate
        return resp.newBuilder()
                .removeHeader(HEADER_TRANSPORT)
                .removeHeader(HEADER_SESSION)
                // Mark this response as decrypted by this interceptor.
                .header(HEADER_AUTHENTICATED, AUTHENTICATED_MARK)
                .header("Content-Type", MEDIA_JSON.toString())
                .removeHeader("Content-Length")
                .body(ResponseBody.create(decrypted, MEDIA_JSON))
                .build();
    }

    // ---------------------------------------------------------------------------
    // Content-type helpers
    // ---------------------------------------------------------------------------

    /** True for {@code application/problem+json} (RFC 9457 structured HTTP error). */
    private static boolean isProblem(final MediaType mediaType) {
        // Parameters such as charset are ignored; only type and subtype are compared,
        // case-insensitively.
        return mediaType != null
                && "application".equalsIgnoreCase(mediaType.type())
                && "problem+json".equalsIgnoreCase(mediaType.subtype());
    }

    /** True for a body type that must be a PQC-wrapped {@code application/octet-stream}. */
    private static boolean isEncrypted(final MediaType mediaType) {
        // Same rule as isProblem: charset or other parameters do not affect the match.
        return mediaType != null
                && "application".equalsIgnoreCase(mediaType.type())
                && "octet-stream".equalsIgnoreCase(mediaType.subtype());
    }
}
