// Stand-in for the remote crypto server (not the product's server): HTTPS/HTTP2 transport, routing and start-up.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.jetty.alpn.server.ALPNServerConnectionFactory;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http2.HTTP2Cipher;
import org.eclipse.jetty.http2.server.HTTP2ServerConnectionFactory;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

/**
 * The stand-in crypto server: one TLS port on 127.0.0.1 offering h2 and http/1.1 (ALPN), a
 * self-signed EC P-256 certificate made at start, one client (random UUID id and secret) and the
 * fixed-kid keys, generated at start.
 *
 * <p>Usage: {@code java -cp ... standin.StandInServer [port] [maxPlaintextBytes]} (port 0 or absent
 * = a free port; limit default 4000000).
 */
public final class StandInServer {

    static final long DEFAULT_MAX_PLAINTEXT_BYTES = 4_000_000L;
    private static final long IDLE_TIMEOUT_MS = 10 * 60 * 1000L;

    private final Server jetty;
    private final ServerConnector connector;
    private final Tokens tokens;
    private final Provisioning keys;
    private final PqcTransport pqc;
    /** Public-key document of {@link #PUBLIC_KEY_KID}, for the CLI's public-key commands. */
    private final java.nio.file.Path publicKeyFile;
    static final String PUBLIC_KEY_KID = "demo-ml-kem-768";

    private StandInServer(int port, long maxPlaintextBytes) throws Exception {
        quietJetty();
        this.keys = Provisioning.provision();
        this.tokens = new Tokens();
        Catalog catalog = new Catalog();
        CompactEndpoints compact = new CompactEndpoints(keys, maxPlaintextBytes);
        PqcTransport pqc = new PqcTransport(java.time.Duration.ofHours(1));
        this.pqc = pqc;
        List<Route> routes = routes(tokens, catalog, keys, compact, maxPlaintextBytes);
        new StreamEndpoints(keys).addRoutes(routes);
        new Pkcs7Endpoints(keys, maxPlaintextBytes).addRoutes(routes);
        this.publicKeyFile = StreamEndpoints.writePublicKeyFile(keys, PUBLIC_KEY_KID);
        routes.add(Route.body("POST", "/api/v3/pqc-handshake/initialize", false,
                call -> Reply.json(200, pqc.handshake(call.json()))));
        Router router = new Router(routes, tokens, 2 * maxPlaintextBytes, pqc);

        QueuedThreadPool pool = new QueuedThreadPool(200, 8);
        pool.setName("standin");
        this.jetty = new Server(pool);
        this.connector = tlsConnector(jetty, port);
        jetty.addConnector(connector);
        jetty.setHandler(router);
        jetty.start();
    }

    /** The token, catalog, key and compact routes; the constructor adds the stream, PKCS#7 and handshake ones. */
    private static List<Route> routes(Tokens tokens, Catalog catalog, Provisioning keys,
                                      CompactEndpoints compact, long maxPlaintextBytes) {
        List<Route> r = new ArrayList<>();
        r.add(Route.body("POST", "/api/v3/auth/token", false, tokens::token));
        r.add(Route.body("GET", "/api/v3/crypto/limits", false, call -> Reply.json(200,
                obj("maxPlaintextBytes", maxPlaintextBytes))));
        r.add(Route.body("GET", "/api/v3/key-management/supported-algorithms", true, catalog::list));
        r.add(Route.body("GET", "/api/v3/key-management/keys", true, keys::list));
        r.add(Route.body("GET", "/api/v3/key-management/keys/{kid}", true, keys::get));
        r.add(Route.body("POST", "/api/v3/crypto/encrypt", true, compact::encrypt));
        r.add(Route.body("POST", "/api/v3/crypto/decrypt", true, compact::decrypt));
        r.add(Route.body("POST", "/api/v3/crypto/sign", true, compact::sign));
        r.add(Route.body("POST", "/api/v3/crypto/verify", true, compact::verify));
        r.add(Route.body("POST", "/api/v3/crypto/reencrypt", true, compact::reencrypt));
        r.add(Route.body("POST", "/api/v3/crypto/resign", true, compact::resign));
        r.add(Route.body("POST", "/api/v3/crypto/sign-encrypt", true, compact::signEncrypt));
        r.add(Route.body("POST", "/api/v3/crypto/decrypt-verify", true, compact::decryptVerify));
        return r;
    }

    // ---------------------------------------------------------------- public API (main, tests)

    /** Provisions the keys and starts listening on 127.0.0.1:{@code port} (0 = a free port). */
    public static StandInServer start(int port, long maxPlaintextBytes) {
        if (maxPlaintextBytes <= 0) {
            throw new IllegalArgumentException("maxPlaintextBytes must be positive");
        }
        try {
            return new StandInServer(port, maxPlaintextBytes);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
    }

    /** The bound port. */
    public int port() {
        return connector.getLocalPort();
    }

    /** The one client's id (a UUID). */
    public String clientId() {
        return tokens.clientId();
    }

    /** The one client's secret. */
    public String clientSecret() {
        return tokens.clientSecret();
    }

    /** The actor's private JWK file (owner-only), for {@code init --actor-key-file}. */
    public java.nio.file.Path actorKeyFile() {
        return tokens.actorKeyFile();
    }

    /** The audience for {@code init --expected-audience}. */
    public String actorAudience() {
        return Tokens.ACTOR_AUDIENCE;
    }

    /** The sample external token file (owner-only), for {@code init --external-token-file}. */
    public java.nio.file.Path externalTokenFile() {
        return tokens.externalTokenFile();
    }

    /** All provisioned kids, comma-separated (the value of {@code ankasecure.demo.kids}). */
    public String demoKids() {
        return String.join(",", keys.kids());
    }

    /** The public-key JSON file ({@code {"publicKey":"<Base64 SPKI DER>"}}) written at start for {@link #publicKeyKid()}. */
    public java.nio.file.Path publicKeyFile() {
        return publicKeyFile;
    }

    /** The kid whose public key {@link #publicKeyFile()} holds. */
    public String publicKeyKid() {
        return PUBLIC_KEY_KID;
    }

    /** Test hook: drops every PQC transport session, as a server restart would; returns how many there were. */
    public int forgetPqcSessions() {
        return pqc.forgetSessions();
    }

    /** Stops the server. */
    public void stop() {
        try {
            jetty.stop();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not stop cleanly", e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        long max = args.length > 1 ? Long.parseLong(args[1]) : DEFAULT_MAX_PLAINTEXT_BYTES;
        long t0 = System.nanoTime();
        StandInServer s = start(port, max);
        String base = "https://localhost:" + s.port();
        System.out.println("Stand-in crypto server (not the product's server) ready in "
                + (System.nanoTime() - t0) / 1_000_000 + " ms");
        System.out.println("base URL:      " + base + "   (maxPlaintextBytes=" + max + ")");
        System.out.println("client id:     " + s.clientId());
        System.out.println("client secret: " + s.clientSecret());
        System.out.println();
        System.out.println("# for the SDK examples (cli.properties):");
        System.out.println(Provisioning.DEMO_KIDS_PROPERTY + "=" + s.demoKids());
        if (s.keys.find(Provisioning.PKCS7_KID) != null) {
            System.out.println("pkcs7.decryptionKid=" + Provisioning.PKCS7_KID);
        }
        System.out.println();
        System.out.println("# initialise the CLI against it:");
        System.out.println("ANKASECURE_CLIENT_SECRET='" + s.clientSecret() + "' java -jar target/pqc-crypto-cli-1.0.0.jar"
                + " init --silent --url " + base + " --insecure --client-id " + s.clientId()
                + " [--config-path <file>]");
        System.out.println("(or leave out --silent and pass --client-secret to be prompted)");
        System.out.println();
        System.out.println("# other credentials of the same client (instead of the secret):");
        System.out.println("actor key file (private JWK): " + s.actorKeyFile()
                + "   -> init ... --actor-key-file <it> --expected-audience " + s.actorAudience());
        System.out.println("external token file:          " + s.externalTokenFile()
                + "   -> init ... --external-token-file <it> (valid " + Tokens.EXTERNAL_TOKEN_TTL_SECONDS / 60
                + " min; or --external-token-command 'cat <it>')");
        System.out.println("# public key of " + PUBLIC_KEY_KID + " (kty ML-KEM, alg ML-KEM-768) for"
                + " encrypt-file-publickey-stream --public-key <it>:");
        System.out.println("public key file:              " + s.publicKeyFile());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop, "standin-stop"));
        try {
            s.jetty.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Without a logging configuration logback prints Jetty's DEBUG chatter; keep Jetty at INFO then. */
    private static void quietJetty() {
        if (org.slf4j.LoggerFactory.getLogger("org.eclipse.jetty") instanceof ch.qos.logback.classic.Logger l
                && l.getLevel() == null) {
            l.setLevel(ch.qos.logback.classic.Level.INFO);
        }
    }

    // ---------------------------------------------------------------- TLS

    private static ServerConnector tlsConnector(Server server, int port) throws Exception {
        HttpConfiguration http = new HttpConfiguration();
        http.setSendServerVersion(false);
        http.setSendXPoweredBy(false);
        SecureRequestCustomizer secure = new SecureRequestCustomizer();
        secure.setSniHostCheck(false);
        http.addCustomizer(secure);

        HttpConnectionFactory h1 = new HttpConnectionFactory(http);
        HTTP2ServerConnectionFactory h2 = new HTTP2ServerConnectionFactory(http);
        // Large duplex bodies stream through; generous windows keep uploads moving.
        h2.setInitialSessionRecvWindow(16 * 1024 * 1024);
        h2.setInitialStreamRecvWindow(8 * 1024 * 1024);
        h2.setStreamIdleTimeout(IDLE_TIMEOUT_MS);
        ALPNServerConnectionFactory alpn = new ALPNServerConnectionFactory("h2", "http/1.1");
        alpn.setDefaultProtocol(h1.getProtocol());

        char[] password = "standin".toCharArray();
        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStore(selfSignedKeyStore(password));
        ssl.setKeyStorePassword(new String(password));
        ssl.setCipherComparator(HTTP2Cipher.COMPARATOR);
        SslConnectionFactory tls = new SslConnectionFactory(ssl, alpn.getProtocol());

        ServerConnector c = new ServerConnector(server, tls, alpn, h2, h1);
        c.setHost("127.0.0.1");
        c.setPort(port);
        c.setIdleTimeout(IDLE_TIMEOUT_MS);
        return c;
    }

    /** An in-memory key store with a fresh EC P-256 self-signed certificate for localhost/127.0.0.1. */
    private static KeyStore selfSignedKeyStore(char[] password) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair kp = g.generateKeyPair();
        X500Name name = new X500Name("CN=localhost, O=Stand-in crypto server");
        Instant now = Instant.now();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name,
                new BigInteger(64, new SecureRandom()).abs().add(BigInteger.ONE),
                Date.from(now.minus(1, ChronoUnit.HOURS)), Date.from(now.plus(30, ChronoUnit.DAYS)),
                name, kp.getPublic());
        b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.dNSName, "localhost"),
                new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        X509Certificate cert = new JcaX509CertificateConverter()
                .getCertificate(b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("standin", kp.getPrivate(), password, new X509Certificate[] {cert});
        return ks;
    }

    // ---------------------------------------------------------------- routing

    /** A whole-body endpoint: the request body is read first, the reply written at once. */
    interface BodyEndpoint {
        Reply handle(Call call) throws Exception;
    }

    /** A streaming endpoint that drives Jetty itself and completes {@code callback}. */
    interface StreamEndpoint {
        void handle(Request request, Response response, Callback callback, String pathParam) throws Exception;
    }

    /**
     * One row of the routing table. {@code path} is exact, or ends in {@code /{name}} to match one
     * further segment (passed on as the path parameter).
     */
    record Route(String method, String path, boolean bearer, BodyEndpoint body, StreamEndpoint stream) {
        static Route body(String method, String path, boolean bearer, BodyEndpoint e) {
            return new Route(method, path, bearer, e, null);
        }

        static Route stream(String method, String path, boolean bearer, StreamEndpoint e) {
            return new Route(method, path, bearer, null, e);
        }

        /** The path parameter ("" for an exact path) when {@code p} matches, else null. */
        String match(String p) {
            int brace = path.indexOf("/{");
            if (brace < 0) {
                return path.equals(p) ? "" : null;
            }
            String prefix = path.substring(0, brace + 1);
            if (!p.startsWith(prefix) || p.length() == prefix.length()) {
                return null;
            }
            String rest = p.substring(prefix.length());
            return rest.indexOf('/') >= 0 ? null : rest;
        }
    }

    /** A request to a body endpoint, with its body already read. */
    record Call(String method, String path, String pathParam, Fields query, HttpFields headers, byte[] body) {

        /** The body as a JSON object; 400 INVALID_REQUEST otherwise. */
        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e != null && e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // reported below without echoing the input
            }
            throw new StandInError(400, "INVALID_REQUEST", "The request body is not a JSON object.");
        }

        /** The single value of a query parameter, or null; 400 when it is repeated. */
        String queryValue(String name) {
            List<String> v = queryValues(name);
            if (v.size() > 1) {
                throw new StandInError(400, "INVALID_REQUEST", "Query parameter '" + name + "' is repeated.");
            }
            return v.isEmpty() ? null : v.get(0);
        }

        /** All values of a (repeatable) query parameter. */
        List<String> queryValues(String name) {
            List<String> v = query == null ? null : query.getValues(name);
            return v == null ? List.of() : v;
        }
    }

    /** A whole response: status, content type, extra headers, body. */
    record Reply(int status, String contentType, Map<String, String> headers, byte[] body) {
        static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json", Map.of(), GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        Reply withHeader(String name, String value) {
            Map<String, String> h = new LinkedHashMap<>(headers);
            h.put(name, value);
            return new Reply(status, contentType, h, body);
        }
    }

    // ---------------------------------------------------------------- JSON request helpers

    static JsonObject obj(String name, Number value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }

    /** A required non-blank string member; 400 INVALID_REQUEST when missing or not a string. */
    static String requiredString(JsonObject o, String name) {
        String v = optionalString(o, name);
        if (v == null || v.isBlank()) {
            throw new StandInError(400, "INVALID_REQUEST", "Member '" + name + "' is required.");
        }
        return v;
    }

    /** An optional string member (null when absent or JSON null); 400 when not a string. */
    static String optionalString(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) {
            throw new StandInError(400, "INVALID_REQUEST", "Member '" + name + "' must be a string.");
        }
        return e.getAsString();
    }

    /** A required JSON object member; 400 INVALID_REQUEST when missing or not an object. */
    static JsonObject requiredObject(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || !e.isJsonObject()) {
            throw new StandInError(400, "INVALID_REQUEST", "Member '" + name + "' is required and must be an object.");
        }
        return e.getAsJsonObject();
    }

    /** Standard padded Base64 of a member; 400 when it is not valid Base64. */
    static byte[] base64Member(JsonObject o, String name) {
        String v = optionalString(o, name);
        if (v == null) {
            throw new StandInError(400, "INVALID_REQUEST", "Member '" + name + "' is required.");
        }
        try {
            return Base64.getDecoder().decode(v);
        } catch (IllegalArgumentException e) {
            throw new StandInError(400, "INVALID_REQUEST", "Member '" + name + "' is not valid Base64.");
        }
    }

    /** Dispatches by the routing table; body endpoints get the whole body, errors become problems. */
    private static final class Router extends Handler.Abstract {
        private final List<Route> routes;
        private final Tokens tokens;
        private final long maxBodyBytes;
        private final PqcTransport pqc;

        Router(List<Route> routes, Tokens tokens, long maxBodyBytes, PqcTransport pqc) {
            super(InvocationType.BLOCKING);
            this.routes = routes;
            this.tokens = tokens;
            this.maxBodyBytes = maxBodyBytes;
            this.pqc = pqc;
        }

        @Override
        public boolean handle(Request request, Response response, Callback callback) {
            String path = Request.getPathInContext(request);
            try {
                Route route = null;
                String param = null;
                TreeSet<String> allowed = new TreeSet<>();
                for (Route r : routes) {
                    String p = r.match(path);
                    if (p == null) {
                        continue;
                    }
                    allowed.add(r.method());
                    if (route == null && r.method().equals(request.getMethod())) {
                        route = r;
                        param = p;
                    }
                }
                if (route == null) {
                    drain(request);
                    Reply reply = allowed.isEmpty()
                            ? Problems.reply(new StandInError(404, "NOT_FOUND", "No such endpoint."), path)
                            : Problems.reply(new StandInError(405, "METHOD_NOT_ALLOWED",
                                    "Method " + request.getMethod() + " is not allowed here."), path)
                                    .withHeader("Allow", String.join(", ", allowed));
                    write(response, callback, reply);
                    return true;
                }
                if (route.stream() != null) {
                    if (route.bearer()) {
                        tokens.requireBearer(request.getHeaders());
                    }
                    route.stream().handle(request, response, callback, param);
                    return true;
                }
                write(response, callback, serveBody(route, param, request, path));
            } catch (Throwable t) {
                fail(request, response, callback, path, t);
            }
            return true;
        }

        /**
         * Reads the body and serves it; a request wrapped by the PQC transport (§11.3) is unwrapped
         * first and every answer to it is wrapped, the 413 for an oversized body included.
         */
        private Reply serveBody(Route route, String param, Request request, String path) {
            Map<String, String> headers = new LinkedHashMap<>();
            request.getHeaders().forEach(f -> headers.putIfAbsent(f.getLowerCaseName(), f.getValue()));
            boolean wrapped = PqcTransport.isWrapped(headers.get("x-pqc-transport"))
                    && PqcTransport.appliesTo(request.getMethod(), path);
            byte[] body;
            try {
                body = readBody(request);
            } catch (StandInError e) {
                Reply plain = Problems.reply(e, path);
                return wrapped ? reply(pqc.wrap(headers.get("x-pqc-session"), response(plain), path)) : plain;
            } catch (IOException e) {
                throw new IllegalStateException("request body could not be read", e);
            }
            return reply(pqc.serve(request.getMethod(), path, headers, body,
                    plainBody -> response(servePlain(route, param, request, path, plainBody))));
        }

        private Reply servePlain(Route route, String param, Request request, String path, byte[] body) {
            try {
                if (route.bearer()) {
                    tokens.requireBearer(request.getHeaders());
                }
                Fields query;
                try {
                    query = Request.extractQueryParameters(request, StandardCharsets.UTF_8);
                } catch (RuntimeException e) {
                    throw new StandInError(400, "INVALID_REQUEST", "The query string is malformed.");
                }
                Call call = new Call(request.getMethod(), path, param, query, request.getHeaders(), body);
                return route.body().handle(call);
            } catch (StandInError e) {
                return Problems.reply(e, path);
            } catch (Exception e) {
                return Problems.internal(e, path);
            }
        }

        private static PqcTransport.Response response(Reply r) {
            return new PqcTransport.Response(r.status(), r.contentType(), r.headers(), r.body());
        }

        private static Reply reply(PqcTransport.Response r) {
            return new Reply(r.status(), r.contentType(), r.headers(), r.body());
        }

        /** Reads the whole body; beyond the cap it is drained and 413 is answered. */
        private byte[] readBody(Request request) throws IOException {
            try (InputStream in = Content.Source.asInputStream(request)) {
                byte[] data = in.readNBytes((int) Math.min(Integer.MAX_VALUE - 16, maxBodyBytes + 1));
                if (data.length > maxBodyBytes) {
                    in.transferTo(java.io.OutputStream.nullOutputStream());
                    throw new StandInError(413, "PAYLOAD_TOO_LARGE",
                            "The request body exceeds " + maxBodyBytes + " bytes; use the streaming form.");
                }
                return data;
            }
        }

        private static void drain(Request request) {
            try (InputStream in = Content.Source.asInputStream(request)) {
                in.transferTo(java.io.OutputStream.nullOutputStream());
            } catch (IOException | RuntimeException ignored) {
                // nothing to drain or the peer went away
            }
        }

        private static void fail(Request request, Response response, Callback callback, String path, Throwable t) {
            if (response.isCommitted()) {
                callback.failed(t);
                return;
            }
            Reply reply = t instanceof StandInError e ? Problems.reply(e, path) : Problems.internal(t, path);
            try {
                response.reset();
                write(response, callback, reply);
            } catch (Throwable again) {
                callback.failed(t);
            }
        }

        static void write(Response response, Callback callback, Reply reply) {
            response.setStatus(reply.status());
            HttpFields.Mutable h = response.getHeaders();
            h.put(HttpHeader.CONTENT_TYPE, reply.contentType());
            reply.headers().forEach(h::put);
            h.put(HttpHeader.CONTENT_LENGTH, Long.toString(reply.body().length));
            response.write(true, ByteBuffer.wrap(reply.body()), callback);
        }
    }

    /** Lower-case ASCII without locale surprises. */
    static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }
}
