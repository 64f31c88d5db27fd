package co.alvovio.ankasecure.core.cli.init;

import static org.junit.jupiter.api.Assertions.assertEquals;

import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import standin.StandInServer;

/**
 * Runs the CLI as the program wires it ({@link AnkaSecureCLI#commandLine()}), with its output
 * captured, against the stand-in server started once in-process on a free port.
 */
public final class CliHarness {

    private static StandInServer server;

    private CliHarness() {}

    /** What one CLI run printed and returned. */
    public record Run(int exitCode, String out, String err) {
        public String all() {
            return out + err;
        }
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0, 4_000_000L);
        }
        return server;
    }

    /** Runs the CLI; {@code typedSecret} is what the user types at a secret prompt. */
    public static Run cliTyping(String typedSecret, String... args) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream capturedOut = new ByteArrayOutputStream();
        ByteArrayOutputStream capturedErr = new ByteArrayOutputStream();
        SecretPrompt.input = () -> new ByteArrayInputStream((typedSecret + "\n").getBytes(StandardCharsets.UTF_8));
        try {
            System.setOut(new PrintStream(capturedOut, true, StandardCharsets.UTF_8));
            System.setErr(new PrintStream(capturedErr, true, StandardCharsets.UTF_8));
            int code = AnkaSecureCLI.commandLine().execute(args);
            return new Run(code, capturedOut.toString(StandardCharsets.UTF_8), capturedErr.toString(StandardCharsets.UTF_8));
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    public static Run cli(String... args) {
        return cliTyping("", args);
    }

    /** Runs the CLI with {@code --config-path config} after the given args. */
    public static Run cliWith(String config, String... args) {
        String[] withConfig = new String[args.length + 2];
        System.arraycopy(args, 0, withConfig, 0, args.length);
        withConfig[args.length] = "--config-path";
        withConfig[args.length + 1] = config;
        return cliTyping("", withConfig);
    }

    /** {@link #cliWith} for a run that must exit 0. */
    public static Run ok(String config, String... args) {
        Run run = cliWith(config, args);
        assertEquals(0, run.exitCode(), run.all());
        return run;
    }

    /** The file {@code name} in the folder {@code dir}, as a CLI argument. */
    public static String f(Path dir, String name) {
        return dir.resolve(name).toString();
    }

    /** {@code init} with the stand-in's client id and secret into {@code config}; the extra args are appended. */
    public static Path init(Path config, String... extra) {
        StandInServer s = server();
        String[] base = {"init", "--url", "https://localhost:" + s.port(), "--insecure", "--client-id", s.clientId(),
                "--client-secret", "--config-path", config.toString()};
        String[] args = new String[base.length + extra.length];
        System.arraycopy(base, 0, args, 0, base.length);
        System.arraycopy(extra, 0, args, base.length, extra.length);
        Run run = cliTyping(s.clientSecret(), args);
        if (run.exitCode() != 0) {
            throw new IllegalStateException("init failed: " + run.all());
        }
        return config;
    }
}
