package co.alvovio.ankasecure.core.cli.interactive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;
import co.alvovio.ankasecure.core.cli.init.CliHarness;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** A scripted {@code -i} session typed on standard input, in a JVM of its own as a user starts it. */
class InteractiveModeTest {

    @TempDir
    Path dir;

    @Test
    void logInEncryptDecryptAndExit() throws Exception {
        StandInServer server = CliHarness.server();
        Path plain = dir.resolve("plain.bin");
        byte[] data = new byte[50_000];
        new Random(3).nextBytes(data);
        Files.write(plain, data);
        Path config = dir.resolve("config.properties");

        List<String> typed = List.of(
                "https://localhost:" + server.port(), "y", server.clientId(), server.clientSecret(), "y", "",
                "1", "1", "demo-ml-kem-768", plain.toString(), dir.resolve("plain.jwe").toString(), "",
                "2", dir.resolve("plain.jwe").toString(), dir.resolve("back.bin").toString(), "",
                "0", "0");

        String java = ProcessHandle.current().info().command().orElse("java");
        Process cli = new ProcessBuilder(java, "-Dcli.config=" + config, "-cp", System.getProperty("java.class.path"),
                AnkaSecureCLI.class.getName(), "-i")
                .redirectErrorStream(true)
                .redirectOutput(dir.resolve("screen.txt").toFile())
                .start();
        try (OutputStream keyboard = cli.getOutputStream()) {
            keyboard.write((String.join("\n", typed) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(cli.waitFor(120, TimeUnit.SECONDS), "the session ends after 0");
        String screen = Files.readString(dir.resolve("screen.txt"));
        assertEquals(0, cli.exitValue(), screen);

        assertTrue(screen.contains("Logged in successfully") && screen.contains("File encrypted successfully"), screen);
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("back.bin")));
        assertTrue(Files.readString(config).contains("clientSecretEnc="), "the login is saved for the next start");
    }
}
