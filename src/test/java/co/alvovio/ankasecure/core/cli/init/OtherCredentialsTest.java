package co.alvovio.ankasecure.core.cli.init;

import static co.alvovio.ankasecure.core.cli.init.CliHarness.cli;
import static co.alvovio.ankasecure.core.cli.init.CliHarness.cliTyping;
import static co.alvovio.ankasecure.core.cli.init.CliHarness.server;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** init with each credential other than the client secret, then an authenticated command. */
class OtherCredentialsTest {

    @TempDir
    Path dir;

    private Path config() {
        return dir.resolve("config.properties");
    }

    /** init with the stand-in's URL and client id plus {@code credential}; must succeed. */
    private void init(String... credential) {
        String[] base = {"init", "--url", "https://localhost:" + server().port(), "--insecure",
                "--client-id", server().clientId(), "--config-path", config().toString()};
        String[] args = new String[base.length + credential.length];
        System.arraycopy(base, 0, args, 0, base.length);
        System.arraycopy(credential, 0, args, base.length, credential.length);
        CliHarness.Run run = cli(args);
        assertEquals(0, run.exitCode(), run.all());
    }

    private CliHarness.Run listKeys() {
        return cli("list-keys", "--config-path", config().toString());
    }

    private void listKeysSucceeds() {
        CliHarness.Run run = listKeys();
        assertEquals(0, run.exitCode(), run.all());
    }

    @Test
    void actorKeyPair() {
        init("--actor-key-file", server().actorKeyFile().toString(), "--expected-audience", server().actorAudience());
        listKeysSucceeds();
    }

    @Test
    void externalTokenFile() {
        init("--external-token-file", server().externalTokenFile().toString());
        listKeysSucceeds();
    }

    @Test
    void externalTokenCommand() {
        init("--external-token-command", "cat '" + server().externalTokenFile() + "'");
        listKeysSucceeds();
    }

    /** init has no flag for a token value: it is the property anka.auth.externalToken (or its env variable). */
    @Test
    void externalTokenValueInTheConfigFile() throws Exception {
        init("--external-token-file", server().externalTokenFile().toString());
        String token = Files.readString(server().externalTokenFile()).trim();
        String edited = Files.readString(config()).replaceAll("(?m)^anka\\.auth\\.externalTokenFile=.*$",
                "anka.auth.externalToken=" + token);
        assertTrue(edited.contains("anka.auth.externalToken="), edited);
        Files.writeString(config(), edited);
        listKeysSucceeds();
    }

    @Test
    void tamperedExternalTokenIsRefused() throws Exception {
        String[] parts = Files.readString(server().externalTokenFile()).trim().split("\\.");
        String claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)
                .replaceAll("\"exp\":\\d+", "\"exp\":2000000000");
        Path tampered = dir.resolve("tampered.jwt");
        Files.writeString(tampered, parts[0] + "." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + "." + parts[2]);
        init("--external-token-file", tampered.toString());
        CliHarness.Run run = listKeys();
        assertNotEquals(0, run.exitCode());
        assertTrue(run.all().contains("Authentication with the external token"), run.all());
    }

    /** init stores the issuer as given; the first authentication refuses it by ExternalIssuerAdmission's own rule. */
    @Test
    void loopbackExternalIssuerIsRefusedBeforeAnyConnection() throws Exception {
        try (ServerSocketChannel issuer = ServerSocketChannel.open()) {
            issuer.bind(new InetSocketAddress("127.0.0.1", 0)).configureBlocking(false);
            int port = ((InetSocketAddress) issuer.getLocalAddress()).getPort();
            String[] args = {"init", "--url", "https://localhost:" + server().port(), "--insecure",
                    "--client-id", server().clientId(), "--config-path", config().toString(),
                    "--external-issuer", "https://127.0.0.1:" + port + "/", "--external-client-id", "workload",
                    "--external-audience", "ankasecure", "--external-client-secret"};
            CliHarness.Run init = cliTyping("issuer-secret", args);
            assertEquals(0, init.exitCode(), init.all());
            CliHarness.Run run = listKeys();
            assertNotEquals(0, run.exitCode());
            assertTrue(run.all().contains("refused before any connection") && run.all().contains("loopback"), run.all());
            assertNull(issuer.accept(), "nothing connected to the issuer");
        }
    }
}
