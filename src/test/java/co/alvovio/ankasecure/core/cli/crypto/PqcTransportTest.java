package co.alvovio.ankasecure.core.cli.crypto;

import static co.alvovio.ankasecure.core.cli.init.CliHarness.cliWith;
import static co.alvovio.ankasecure.core.cli.init.CliHarness.f;
import static co.alvovio.ankasecure.core.cli.init.CliHarness.ok;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.alvovio.ankasecure.core.cli.init.CliHarness;
import co.alvovio.ankasecure.core.cli.init.CliHarness.Run;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** The compact commands with {@code pqc.transport.enabled=true}. */
class PqcTransportTest {

    @TempDir
    static Path dir;
    static String config;
    static Path input;

    @BeforeAll
    static void initWithThePqcTransport() throws Exception {
        config = CliHarness.init(dir.resolve("config.properties")).toString();
        Files.writeString(Path.of(config), "\npqc.transport.enabled=true\n", StandardCharsets.UTF_8,
                java.nio.file.StandardOpenOption.APPEND);
        byte[] data = new byte[50_000];
        new Random(3).nextBytes(data);
        input = Files.write(dir.resolve("input.bin"), data);
    }

    private static Properties props(String cfg) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(cfg)) {
            p.load(in);
        }
        return p;
    }

    @Test
    void compactCommandsWorkOverTheTransportAndViewSessionShowsTheKem() throws Exception {
        ok(config, "encrypt-file", "--kid", "demo-ml-kem-768", "--input-file", input.toString(), "--output-file", f(dir, "a.jwe"));
        ok(config, "decrypt-file", "--input-file", f(dir, "a.jwe"), "--output-file", f(dir, "a.out"));
        assertArrayEquals(Files.readAllBytes(input), Files.readAllBytes(dir.resolve("a.out")));

        ok(config, "sign-file", "--kid", "demo-ml-dsa-65", "--input-file", input.toString(), "--output-signature-file", f(dir, "s.jws"));
        Run verified = ok(config, "verify-signature", "--input-signature-file", f(dir, "s.jws"));
        assertTrue(verified.out().contains("Signature valid: true"), verified.out());

        Run session = ok(config, "view-session");
        assertTrue(session.out().contains("PQC Transport: Enabled") && session.out().contains("KEM Algorithm: ML-KEM-768"),
                session.out());
    }

    @Test
    void anUnknownSessionMakesTheClientHandshakeAgainOnce() throws Exception {
        StandInServer server = CliHarness.server();
        byte[] data = "kept across a server-side session loss".getBytes(StandardCharsets.UTF_8);
        try (AuthenticatedSdk sdk = CliIo.authenticateAndGetSdk(props(config))) {
            String jwe = sdk.encrypt("demo-ml-kem-768", data).getJweToken();
            assertTrue(server.forgetPqcSessions() >= 1, "the token request and encrypt went through a PQC session");
            assertArrayEquals(data, sdk.decrypt(jwe).getDecryptedData());
            assertTrue(server.forgetPqcSessions() >= 1, "decrypt went through a new PQC session");
        }
    }

    @Test
    void aPlainSuccessAnswerToAWrappedRequestIsRefused() throws Exception {
        int target = CliHarness.server().port();
        HttpServer proxy = plainAnswerProxy(target);
        try {
            String cfg = Files.readString(Path.of(config))
                    .replaceAll("(?m)^openapi\\.scheme=.*$", "openapi.scheme=http")
                    .replaceAll("(?m)^openapi\\.port=.*$", "openapi.port=" + proxy.getAddress().getPort());
            Path proxied = Files.writeString(dir.resolve("proxied.properties"), cfg);
            Run r = cliWith(proxied.toString(), "encrypt-file", "--kid", "demo-ml-kem-768", "--input-file", input.toString(),
                    "--output-file", f(dir, "p.jwe"));
            assertNotEquals(0, r.exitCode(), r.all());
            assertTrue(r.all().contains("PQC transport is enabled, but the HTTP 200 response declared media type "
                    + "application/json"), r.all());
            assertTrue(Files.notExists(dir.resolve("p.jwe")));
        } finally {
            proxy.stop(0);
        }
    }

    /**
     * A plain-HTTP proxy on 127.0.0.1 to the stand-in: forwards everything (the handshake, the wrapped token
     * request, GETs) but answers any other wrapped request with a plain {@code 200 application/json {}}.
     */
    private static HttpServer plainAnswerProxy(int targetPort) throws Exception {
        SSLContext trustAll = SSLContext.getInstance("TLS");
        trustAll.init(null, new TrustManager[] {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        HttpClient https = HttpClient.newBuilder().sslContext(trustAll).build();
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            try (ex) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String path = ex.getRequestURI().getPath();
                if (ex.getRequestHeaders().getFirst("X-PQC-Transport") != null && !path.equals("/api/v3/auth/token")) {
                    reply(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                HttpRequest.Builder rb = HttpRequest.newBuilder(URI.create("https://localhost:" + targetPort + ex.getRequestURI()))
                        .method(ex.getRequestMethod(), body.length == 0 ? HttpRequest.BodyPublishers.noBody()
                                : HttpRequest.BodyPublishers.ofByteArray(body));
                for (String h : List.of("Content-Type", "Authorization", "X-PQC-Transport", "X-PQC-Session")) {
                    String v = ex.getRequestHeaders().getFirst(h);
                    if (v != null) {
                        rb.header(h, v);
                    }
                }
                HttpResponse<byte[]> r = https.send(rb.build(), HttpResponse.BodyHandlers.ofByteArray());
                for (String h : List.of("X-PQC-Transport", "X-PQC-Session", "WWW-Authenticate")) {
                    r.headers().firstValue(h).ifPresent(v -> ex.getResponseHeaders().set(h, v));
                }
                reply(ex, r.statusCode(), r.headers().firstValue("Content-Type").orElse("application/octet-stream"), r.body());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        proxy.start();
        return proxy;
    }

    private static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }
}
