// Stand-in for the remote crypto server (not the product's server): PQC handshake sessions and transport wrapping.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bouncycastle.jcajce.interfaces.MLKEMPublicKey;
import org.bouncycastle.jcajce.spec.KTSParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The PQC handshake and the transport wrapping of the client's PQC transport.
 *
 * <p>{@link #handshake} makes a session (random UUID, random 32-byte AES key, kept for the TTL
 * given at construction) and sends the key to the client KEM-KTS-wrapped (§11.1). {@link #serve}
 * is the whole per-request decision for a whole-body endpoint: unwrap the request, run the
 * endpoint on the plain body, wrap its response.
 */
final class PqcTransport {

    static final String HEADER_TRANSPORT = "X-PQC-Transport";
    static final String HEADER_SESSION = "X-PQC-Session";
    static final String SESSION_NOT_FOUND = "pqc.session.notfound";
    static final String UNDECRYPTABLE = "pqc.request.undecryptable";
    static final String OCTET_STREAM = "application/octet-stream";
    static final String PROBLEM_JSON = "application/problem+json";

    /** Path prefixes the client never wraps (code: PqcTransportInterceptor). */
    private static final List<String> UNWRAPPED_PREFIXES = List.of(
            "/api/v3/pqc-handshake/", "/api/v3/crypto/stream/", "/api/v3/interoperability/");
    private static final List<String> KEMS = List.of("ML-KEM-512", "ML-KEM-768", "ML-KEM-1024");
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    private static final int KEY_BYTES = 32;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom IV_RANDOM = new SecureRandom();

    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** The endpoint behind the transport: gets the plain body, answers in plain. */
    interface Inner {
        Response handle(byte[] plainBody);
    }

    /** A whole response: status, content type, extra headers, body. */
    record Response(int status, String contentType, Map<String, String> headers, byte[] body) {
    }

    private record Session(SecretKey key, Instant expiresAt) {
    }

    private final Duration ttl;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    /** @param sessionTtl how long a session is held after its handshake (3600 s in production use) */
    PqcTransport(Duration sessionTtl) {
        this.ttl = sessionTtl;
    }

    // ---------------------------------------------------------------- handshake (§11.2)

    /**
     * {@code POST /api/v3/pqc-handshake/initialize}: {@code {clientPublicKeyBase64, algorithm}} →
     * {@code {sessionId, ciphertextBase64}}; 400 INVALID_REQUEST for a bad algorithm or key, or a
     * key whose parameter set is not {@code algorithm}.
     */
    JsonObject handshake(JsonObject request) {
        String algorithm = member(request, "algorithm");
        String canonical = KEMS.stream().filter(k -> k.equalsIgnoreCase(algorithm.trim())).findFirst()
                .orElseThrow(() -> new StandInError(400, "INVALID_REQUEST",
                        "Unsupported KEM algorithm; supported: " + String.join(", ", KEMS) + "."));
        PublicKey clientKey = clientKey(member(request, "clientPublicKeyBase64"), canonical);

        byte[] kw = new byte[KEY_BYTES];
        byte[] sessionKey = new byte[KEY_BYTES];
        random.nextBytes(kw);
        random.nextBytes(sessionKey);
        try {
            Cipher kem = Cipher.getInstance("ML-KEM", "BC");
            kem.init(Cipher.WRAP_MODE, clientKey, new KTSParameterSpec.Builder("AES-KWP", 256).build(), random);
            byte[] w = kem.wrap(new SecretKeySpec(kw, "AES"));
            byte[] sealed = seal(new SecretKeySpec(kw, "AES"), sessionKey); // IV || ct || tag

            ByteArrayOutputStream out = new ByteArrayOutputStream(2 + w.length + 1 + sealed.length);
            out.write(w.length >>> 8);
            out.write(w.length & 0xFF);
            out.write(w, 0, w.length);
            out.write(IV_BYTES);
            out.write(sealed, 0, sealed.length);

            String sessionId = UUID.randomUUID().toString();
            purgeExpired();
            sessions.put(sessionId, new Session(new SecretKeySpec(sessionKey, "AES"), Instant.now().plus(ttl)));

            JsonObject resp = new JsonObject();
            resp.addProperty("sessionId", sessionId);
            resp.addProperty("ciphertextBase64", Base64.getEncoder().encodeToString(out.toByteArray()));
            return resp;
        } catch (GeneralSecurityException e) {
            throw new StandInError(400, "INVALID_REQUEST", "The client public key cannot be used for "
                    + canonical + ".");
        } finally {
            Arrays.fill(kw, (byte) 0);
            Arrays.fill(sessionKey, (byte) 0);
        }
    }

    private static String member(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString() || e.getAsString().isBlank()) {
            throw new StandInError(400, "INVALID_REQUEST", "Member '" + name + "' is required and must be a string.");
        }
        return e.getAsString();
    }

    /** Base64 SPKI DER of an ML-KEM public key of exactly the parameter set {@code algorithm}. */
    private static PublicKey clientKey(String base64, String algorithm) {
        PublicKey key;
        try {
            byte[] der = Base64.getDecoder().decode(base64.trim());
            key = KeyFactory.getInstance("ML-KEM", "BC").generatePublic(new X509EncodedKeySpec(der));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new StandInError(400, "INVALID_REQUEST",
                    "Member 'clientPublicKeyBase64' is not a Base64 ML-KEM public key (X.509 SubjectPublicKeyInfo).");
        }
        if (!(key instanceof MLKEMPublicKey mk) || !algorithm.equalsIgnoreCase(mk.getParameterSpec().getName())) {
            throw new StandInError(400, "INVALID_REQUEST",
                    "The client public key's parameter set does not match algorithm " + algorithm + ".");
        }
        return key;
    }

    /** Drops every session and returns how many (a test hook: the next wrapped request gets {@code pqc.session.notfound}). */
    int forgetSessions() {
        int n = sessions.size();
        sessions.clear();
        return n;
    }

    // ---------------------------------------------------------------- transport (§11.3)

    /** Whether the request declares itself wrapped ({@code X-PQC-Transport: true}, any case). */
    static boolean isWrapped(String xPqcTransportHeader) {
        return xPqcTransportHeader != null && "true".equalsIgnoreCase(xPqcTransportHeader.trim());
    }

    /**
     * Whether the client wraps requests of this kind: bodies (never GET/HEAD) outside the handshake,
     * streaming and interoperability prefixes, and not the duplex PKCS#7 {@code …/stream} uploads.
     */
    static boolean appliesTo(String method, String path) {
        if (method == null || path == null || "GET".equalsIgnoreCase(method) || "HEAD".equalsIgnoreCase(method)) {
            return false;
        }
        for (String prefix : UNWRAPPED_PREFIXES) {
            if (path.startsWith(prefix)) {
                return false;
            }
        }
        return !path.endsWith("/stream");
    }

    /**
     * The whole transport decision for one whole-body request. {@code requestHeaders} has lower-case
     * names. Not wrapped ({@code x-pqc-transport} not "true", or a request the client never wraps,
     * see {@link #appliesTo}) → {@code inner} on the body as it came, its response as is. Wrapped →
     * unknown/expired session or an undecryptable body is answered with a plain 400
     * {@code application/problem+json} (codes {@code pqc.session.notfound},
     * {@code pqc.request.undecryptable} in {@code extensions.code}); otherwise {@code inner} gets
     * the plain body (form-urlencoded on the token path, JSON elsewhere) and every response it
     * gives, success or error, goes back as {@code application/octet-stream} with the same status
     * and headers, encrypted under the same session key, plus {@code X-PQC-Transport: true} and
     * {@code X-PQC-Session}. A {@link StandInError} thrown by {@code inner} becomes its problem
     * response (401 with {@code WWW-Authenticate}), any other exception a 500 INTERNAL_ERROR.
     */
    Response serve(String method, String path, Map<String, String> requestHeaders, byte[] body, Inner inner) {
        Map<String, String> h = requestHeaders == null ? Map.of() : requestHeaders;
        if (!isWrapped(h.get("x-pqc-transport")) || !appliesTo(method, path)) {
            return run(inner, body, path);
        }
        String sessionId = h.get("x-pqc-session");
        byte[] plain;
        SecretKey key;
        try {
            key = key(sessionId);
            plain = open(key, body);
        } catch (StandInError e) {
            return problem(e.status, e.code, e.getMessage(), path);
        }
        try {
            return wrap(sessionId, key, run(inner, plain, path));
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
    }

    /**
     * Wraps a plain response for a session, for a refusal the server makes before {@link #serve}
     * (e.g. a body too large to read); a plain 400 {@code pqc.session.notfound} problem if the
     * session is unknown.
     */
    Response wrap(String sessionId, Response plain, String path) {
        SecretKey key;
        try {
            key = key(sessionId);
        } catch (StandInError e) {
            return problem(e.status, e.code, e.getMessage(), path);
        }
        return wrap(sessionId, key, plain);
    }

    private static Response wrap(String sessionId, SecretKey key, Response plain) {
        Map<String, String> headers = new LinkedHashMap<>();
        if (plain.headers() != null) {
            plain.headers().forEach((n, v) -> {
                if (!n.equalsIgnoreCase("Content-Type") && !n.equalsIgnoreCase("Content-Length")) {
                    headers.put(n, v);
                }
            });
        }
        headers.put(HEADER_TRANSPORT, "true");
        headers.put(HEADER_SESSION, sessionId);
        byte[] body = plain.body() == null ? new byte[0] : plain.body();
        return new Response(plain.status(), OCTET_STREAM, headers, seal(key, body));
    }

    private static Response run(Inner inner, byte[] body, String path) {
        try {
            return inner.handle(body);
        } catch (StandInError e) {
            Response r = problem(e.status, e.code, e.getMessage(), path);
            if (e.status == 401) {
                r = new Response(r.status(), r.contentType(),
                        Map.of("WWW-Authenticate", "Bearer error=\"invalid_token\""), r.body());
            }
            return r;
        } catch (RuntimeException e) {
            String id = UUID.randomUUID().toString();
            System.err.println("stand-in: internal error " + id + " on " + path + ": " + e.getClass().getName());
            return problem(500, "INTERNAL_ERROR", "Internal error (" + id + ").", path);
        }
    }

    /** The problem body of §3.1. */
    static Response problem(int status, String code, String detail, String path) {
        JsonObject ext = new JsonObject();
        ext.addProperty("code", code);
        ext.addProperty("correlationId", UUID.randomUUID().toString());
        JsonObject p = new JsonObject();
        p.addProperty("type", "https://docs.vendor.example/errors/" + code.toLowerCase(Locale.ROOT).replace('_', '-'));
        p.addProperty("title", reason(status));
        p.addProperty("status", status);
        p.addProperty("detail", detail == null ? reason(status) : detail);
        if (path != null) {
            p.addProperty("instance", path);
        }
        p.add("extensions", ext);
        return new Response(status, PROBLEM_JSON, Map.of(), GSON.toJson(p).getBytes(StandardCharsets.UTF_8));
    }

    private static String reason(int status) {
        return switch (status) {
            case 400 -> "Bad Request";
            case 401 -> "Unauthorized";
            case 403 -> "Forbidden";
            case 404 -> "Not Found";
            case 405 -> "Method Not Allowed";
            case 409 -> "Conflict";
            case 413 -> "Payload Too Large";
            case 422 -> "Unprocessable Entity";
            default -> status >= 500 ? "Internal Server Error" : "Error";
        };
    }

    // ---------------------------------------------------------------- sessions and AES-GCM

    private SecretKey key(String sessionId) {
        Session s = sessionId == null ? null : sessions.get(sessionId.trim());
        if (s == null || !Instant.now().isBefore(s.expiresAt())) {
            if (s != null) {
                sessions.remove(sessionId.trim(), s);
            }
            throw new StandInError(400, SESSION_NOT_FOUND, "The PQC transport session is unknown or expired.");
        }
        return s.key();
    }

    private void purgeExpired() {
        Instant now = Instant.now();
        sessions.values().removeIf(s -> !now.isBefore(s.expiresAt()));
    }

    /** IV(12) || AES-GCM ciphertext || tag(16), no AAD, fresh random IV. */
    private static byte[] seal(SecretKey key, byte[] plain) {
        try {
            byte[] iv = new byte[IV_BYTES];
            IV_RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] out = new byte[IV_BYTES + c.getOutputSize(plain.length)];
            System.arraycopy(iv, 0, out, 0, IV_BYTES);
            int n = c.doFinal(plain, 0, plain.length, out, IV_BYTES);
            return n + IV_BYTES == out.length ? out : Arrays.copyOf(out, IV_BYTES + n);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES-GCM encryption failed", e);
        }
    }

    private static byte[] open(SecretKey key, byte[] wrapped) {
        if (wrapped == null || wrapped.length < IV_BYTES + TAG_BITS / 8) {
            throw new StandInError(400, UNDECRYPTABLE, "The PQC-wrapped request body cannot be decrypted.");
        }
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, wrapped, 0, IV_BYTES));
            return c.doFinal(wrapped, IV_BYTES, wrapped.length - IV_BYTES);
        } catch (GeneralSecurityException e) {
            throw new StandInError(400, UNDECRYPTABLE, "The PQC-wrapped request body cannot be decrypted.");
        }
    }

}
