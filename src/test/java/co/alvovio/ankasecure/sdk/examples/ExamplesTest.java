package co.alvovio.ankasecure.sdk.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.alvovio.ankasecure.core.cli.init.CliHarness;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the SDK example suite ({@link ExampleComplete}: scenarios 1-21) in a child JVM against the
 * stand-in started in-process, with the config {@code init} wrote plus the two lines the stand-in
 * prints. A child JVM, because ExampleComplete ends the JVM with System.exit(1) on a failure.
 */
class ExamplesTest {

    /** What the scenarios print, without throwing, when a check does not hold. */
    private static final List<String> FAILURE_MARKERS = List.of(
            "FAILURE", "plaintext mismatch", "MISMATCH", "❌", "✘", "did not meet every expected condition");
    /** e.g. scenario 16's "Signature valid?        -> false", scenario 21's "...: false". */
    private static final Pattern FALSE_FLAG = Pattern.compile("(?m)(->|:)\\s*false\\s*$");

    @TempDir
    Path configDir;
    @TempDir
    Path workDir;

    @Test
    void exampleCompleteRunsEveryScenarioAgainstTheStandIn() throws Exception {
        StandInServer server = CliHarness.server();
        Path config = CliHarness.init(configDir.resolve("cli.properties"));
        // The leading separator keeps the appended keys on their own lines if the file does not
        // end with a newline.
        Files.writeString(config, System.lineSeparator()
                        + "ankasecure.demo.kids=" + server.demoKids() + System.lineSeparator()
                        + "pkcs7.decryptionKid=pkcs7-recipient" + System.lineSeparator(),
                StandardCharsets.UTF_8, StandardOpenOption.APPEND);

        // Runs the child on the same java binary as this JVM, and falls back to "java" on the
        // PATH.
        String java = ProcessHandle.current().info().command().orElse("java");
        Path log = workDir.resolve("examples.log");
        // Output goes to a file, so the child cannot block on a full pipe that nobody reads.
        Process p = new ProcessBuilder(java, "-Dcli.config=" + config,
                "-Dstdout.encoding=UTF-8", "-Dstderr.encoding=UTF-8",
                "-cp", System.getProperty("java.class.path"), ExampleComplete.class.getName())
                .directory(workDir.toFile())
                .redirectErrorStream(true)
                .redirectOutput(log.toFile())
                .start();
        // Closing stdin gives EOF to any read, so a prompt cannot hang the child.
        p.getOutputStream().close();
        if (!p.waitFor(4, TimeUnit.MINUTES)) {
            // Kills the child so it does not outlive the test.
            p.destroyForcibly();
            throw new AssertionError("ExampleComplete did not finish in 4 minutes");
        }
        String out = Files.readString(log, StandardCharsets.UTF_8);

        assertEquals(0, p.exitValue(), out);
        assertTrue(out.contains("ALL EXAMPLES PASSED SUCCESSFULLY!"), out);
        // A limit of -1 keeps trailing empty parts, so a marker at the very end still counts.
        // Parts minus one equals the number of markers, 21.
        assertEquals(21, out.split("✓ PASS", -1).length - 1, out);
        for (String marker : FAILURE_MARKERS) {
            assertFalse(out.contains(marker), "'" + marker + "' in:\n" + out);
        }
        // Multiline mode lets a "false" at the end of any line fail the run.
        assertFalse(FALSE_FLAG.matcher(out).find(), out);
    }
}
