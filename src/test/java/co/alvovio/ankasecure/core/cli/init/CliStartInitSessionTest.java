package co.alvovio.ankasecure.core.cli.init;

import static co.alvovio.ankasecure.core.cli.init.CliHarness.cliTyping;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.alvovio.ankasecure.core.cli.init.CliHarness.Run;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CliStartInitSessionTest {

    private static final String CLIENT_ID = "0b8f7c2e-3c1d-4a7b-9a55-6f0e0a1b2c3d";

    @TempDir
    Path dir;

    @Test
    void noArgumentsHelpAndVersion() {
        Run bare = cliTyping("", new String[0]);
        assertEquals(0, bare.exitCode());
        assertTrue(bare.out().contains("GETTING STARTED:") && bare.out().contains("PKCS#7/CMS MIGRATION:"), bare.out());

        Run help = cliTyping("", "--help");
        assertEquals(0, help.exitCode());
        assertTrue(help.out().contains("LARGE FILE OPERATIONS (streaming):") && help.out().contains("encrypt-file-stream"));
        assertEquals(1, help.out().split("Commands:", -1).length - 1, help.out());

        Run version = cliTyping("", "--version");
        assertEquals(0, version.exitCode());
        assertTrue(version.out().contains("Built: "), version.out());
    }

    @Test
    void initWritesAnOwnerOnlyEncryptedConfigOnceAndViewSessionShowsIt() throws Exception {
        Path config = dir.resolve("config.properties");
        Run init = cliTyping("the-client-secret", "init", "--url", "https://localhost:8443", "--insecure",
                "--client-id", CLIENT_ID, "--client-secret", "--config-path", config.toString());
        assertEquals(0, init.exitCode(), init.out());

        String written = Files.readString(config);
        assertFalse(written.contains("the-client-secret") || written.contains(CLIENT_ID), "credentials are stored encrypted");
        Properties props = new Properties();
        props.load(Files.newBufferedReader(config));
        assertEquals("localhost", props.getProperty("openapi.host"));
        assertEquals("8443", props.getProperty("openapi.port"));
        assertEquals("true", props.getProperty("openapi.insecureSkipTlsVerify"));
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(config)));

        Run again = cliTyping("other", "init", "--url", "https://localhost:9443", "--client-id", CLIENT_ID,
                "--client-secret", "--config-path", config.toString());
        assertNotEquals(0, again.exitCode());
        assertEquals(written, Files.readString(config), "a second init without --force leaves the config alone");

        Run session = cliTyping("", "view-session", "--config-path", config.toString());
        assertEquals(0, session.exitCode());
        assertTrue(session.out().contains("https://localhost:8443") && session.out().contains("Initialized"), session.out());
    }

    @Test
    void initWithoutAUrlIsRefused() {
        Path config = dir.resolve("no-url.properties");
        Run init = cliTyping("s", "init", "--silent", "--client-id", CLIENT_ID, "--config-path", config.toString());
        assertNotEquals(0, init.exitCode());
        assertFalse(Files.exists(config));
    }
}
