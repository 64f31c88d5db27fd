package co.alvovio.ankasecure.cli.common.parse;

import java.io.PrintWriter;

import picocli.CommandLine;

/**
 * Installs the parse-error handler.
 *
 * <p>The handler prints:
 * <ol>
 *   <li>a one-line reason built by {@link ParseErrorMessages} — carrying no values and, for
 *       composition failures, naming no tokens;</li>
 *   <li>the usage help of the failing command.</li>
 * </ol>
 *
 * <p>The reason deliberately does NOT name offending tokens, positions or invalid values: a
 * value on the command line may be a secret, so reason lines naming tokens would expose it.
 */
public final class ParseErrorReporting {

    private ParseErrorReporting() {
    }

    /** Installs the parse-error handler on an existing command line and returns it. */
    public static CommandLine install(CommandLine commandLine) {
        // Turn picocli's tracing off: it can echo parsed tokens to stderr, which this CLI must
        // never do.
        CommandLine.tracer().setLevel(CommandLine.TraceLevel.OFF);
        return commandLine.setParameterExceptionHandler(ParseErrorReporting::report);
    }

    /**
     * The original args array is never printed, so no token on the command line reaches the
     * output.
     */
    private static int report(CommandLine.ParameterException ex, String[] args) {
        CommandLine cmd = ex.getCommandLine();
        PrintWriter err = cmd.getErr();
        // The reason line comes before the usage so that it stays next to the failing command's
        // help.
        err.println(cmd.getColorScheme().errorText(ParseErrorMessages.of(ex)));
        cmd.usage(err, cmd.getColorScheme());
        // The command's configured invalid-input code is returned, so scripts see the same exit
        // code as for other usage errors.
        return cmd.getCommandSpec().exitCodeOnInvalidInput();
    }
}
