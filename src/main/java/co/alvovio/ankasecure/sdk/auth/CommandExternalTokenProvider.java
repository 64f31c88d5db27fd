package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.sdk.security.SecretChars;
import co.alvovio.ankasecure.sdk.security.Zeroization;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs a caller-owned program and takes its standard output as the external token
 * ({@link AuthSetting#EXTERNAL_TOKEN_COMMAND}).
 *
 * <p>The program runs on every fetch, directly from its argument vector: no shell is involved, so nothing
 * in the configured command is expanded or interpreted. Its standard input is closed at once and its
 * standard error is discarded. Its standard output, at most {@link #MAX_OUTPUT_BYTES} bytes of UTF-8, with
 * surrounding whitespace dropped, is the token. A non-zero exit status, an overrun of the timeout, an
 * over-long output and an empty output all fail, and no failure message repeats the output.
 *
 * <p><b>The program runs only when {@link #ALLOW_ENV_VARIABLE} is set to {@link #ALLOW_ENV_VALUE} in the
 * process environment.</b> It is deliberately not settable from a configuration file, because a
 * configuration file must not decide which program this process runs.
 *
 * <p>The program's environment is this process's, less the variables that carry the SDK's own secrets
 * (see {@link #SCRUBBED_VARIABLES}).
 */
public final class CommandExternalTokenProvider implements ExternalTokenProvider {

    /**
     * The one environment variable that allows the command to run.
     */
    static final String ALLOW_ENV_VARIABLE = "ANKASECURE_ALLOW_EXTERNAL_TOKEN_COMMAND";

    /**
     * The only value of {@link #ALLOW_ENV_VARIABLE} that allows the command to run.
     */
    static final String ALLOW_ENV_VALUE = "1";

    /**
     * The timeout when none is configured.
     */
    static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(10);

    /**
     * The shortest timeout that may be configured, in milliseconds.
     */
    static final long MIN_TIMEOUT_MILLIS = 1_000L;

    /**
     * The longest timeout that may be configured, in milliseconds.
     */
    static final long MAX_TIMEOUT_MILLIS = 120_000L;

    /**
     * The most bytes of standard output read; a longer output is refused rather than truncated.
     */
    static final int MAX_OUTPUT_BYTES = 64 * 1024;

    /**
     * Removed from the program's environment: the variables through which the SDK's own secrets may arrive,
     * and the permission to run a command, so the program does not inherit either.
     */
    static final List<String> SCRUBBED_VARIABLES = List.of(
        AuthSetting.CLIENT_SECRET.environmentVariable(),
        AuthSetting.EXTERNAL_TOKEN.environmentVariable(),
        AuthSetting.EXTERNAL_CLIENT_SECRET.environmentVariable(),
        ALLOW_ENV_VARIABLE
    );

    private final List<String> argv;
    private final Duration timeout;

    /**
     * @param argv    the program and its arguments, as {@link #tokenize(String)} splits a command line
     * @param timeout how long the program may run, from {@value #MIN_TIMEOUT_MILLIS} to
     *                {@value #MAX_TIMEOUT_MILLIS} milliseconds; {@code null} for {@link #DEFAULT_TIMEOUT}
     * @throws IllegalArgumentException when {@code argv} is empty or its program is blank, or the timeout
     *                                  is outside that range
     */
    public CommandExternalTokenProvider(List<String> argv, Duration timeout) {
        Objects.requireNonNull(argv, "argv must not be null");
        // List.copyOf also rejects null elements.
        this.argv = List.copyOf(argv);
        // This checks the copy, so the list that is checked is the list that is kept.
        if (this.argv.isEmpty() || this.argv.get(0).isBlank()) {
            throw new IllegalArgumentException("The external token command names no program to run.");
        }
        this.timeout = timeout == null ? DEFAULT_TIMEOUT : timeout;
        // Both ends are inclusive: 1 000 ms and 120 000 ms are accepted, and 999 ms is refused.
        if (this.timeout.compareTo(Duration.ofMillis(MIN_TIMEOUT_MILLIS)) < 0
            || this.timeout.compareTo(Duration.ofMillis(MAX_TIMEOUT_MILLIS)) > 0) {
            // The message names the setting and the rejected value, never the command line.
            throw new IllegalArgumentException(AuthSetting.EXTERNAL_TOKEN_COMMAND_TIMEOUT_MILLIS.propertyKey()
                + " (environment variable " + AuthSetting.EXTERNAL_TOKEN_COMMAND_TIMEOUT_MILLIS.environmentVariable()
                + ") must be from " + MIN_TIMEOUT_MILLIS + " to " + MAX_TIMEOUT_MILLIS + " milliseconds; it is "
                + this.timeout.toMillis() + ".");
        }
    }

    /**
     * Splits a command line into an argument vector, the way a POSIX shell splits words, without expanding
     * anything.
     *
     * <p>Unquoted whitespace separates arguments. Inside single quotes every character is literal. Inside
     * double quotes a backslash escapes only {@code "} and {@code \}, and is literal before anything else,
     * so a Windows path can be written in double quotes. Outside quotes a backslash makes the next character
     * literal. Quoted parts join the surrounding characters into one argument, and {@code ''} or {@code ""}
     * is an empty argument.
     *
     * @param commandLine the configured command line
     * @return the argument vector, never empty
     * @throws IllegalArgumentException when a quote is unbalanced, the line ends in an escaping backslash, or
     *                                  it names no program; the message does not repeat the line
     */
    public static List<String> tokenize(String commandLine) {
        Objects.requireNonNull(commandLine, "commandLine must not be null");
        final List<String> words = new ArrayList<>();
        final StringBuilder word = new StringBuilder();
        // A quoted empty string is an argument, so whether a word has started is tracked apart from its length.
        boolean inWord = false;
        // Zero means outside quotes; any other value is the quote character that is still open.
        char quote = 0;
        for (int i = 0; i < commandLine.length(); i++) {
            final char c = commandLine.charAt(i);
            if (quote == '\'') {
                if (c == '\'') {
                    quote = 0;
                } else {
                    word.append(c);
                }
            } else if (quote == '"') {
                if (c == '"') {
                    quote = 0;
                } else if (c == '\\' && i + 1 < commandLine.length()
                    && (commandLine.charAt(i + 1) == '"' || commandLine.charAt(i + 1) == '\\')) {
                    // For example, "a\"b" gives a"b. In "C:\dir" the backslash is kept, because d
                    // is not one of the two escapable characters.
                    word.append(commandLine.charAt(++i));
                } else {
                    word.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                // An opening quote starts a word even when the closing quote follows at once, so
                // '' yields an empty argument.
                inWord = true;
            } else if (c == '\\') {
                // Only the unquoted case gets here. A trailing backslash inside double quotes is
                // kept literally, and the line then fails as an unbalanced quote.
                if (i + 1 == commandLine.length()) {
                    throw new IllegalArgumentException(
                        "it ends with a backslash that escapes nothing.");
                }
                // An escaped space joins the word, so a\ b is the single argument "a b".
                word.append(commandLine.charAt(++i));
                inWord = true;
            } else if (Character.isWhitespace(c)) {
                if (inWord) {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else {
                word.append(c);
                inWord = true;
            }
        }
        if (quote != 0) {
            throw new IllegalArgumentException("it has an unbalanced " + (quote == '\'' ? "single" : "double")
                + " quote.");
        }
        if (inWord) {
            words.add(word.toString());
        }
        // A first word made only of quoted or escaped whitespace, such as ' ', still names no
        // program.
        if (words.isEmpty() || words.get(0).isBlank()) {
            throw new IllegalArgumentException("it names no program to run.");
        }
        return List.copyOf(words);
    }

    @Override
    public SecretChars fetchExternalToken() {
        // Read on every fetch, so the permission can be withdrawn without rebuilding the provider.
        if (!ALLOW_ENV_VALUE.equals(System.getenv(ALLOW_ENV_VARIABLE))) {
            throw new ExternalTokenException(capitalised(describe()) + " is configured, but it was not run: a"
                + " command runs only when " + ALLOW_ENV_VARIABLE + "=" + ALLOW_ENV_VALUE
                + " is set in this process environment. That permission is deliberately not settable from a"
                + " configuration file, because a configuration file must not decide which program this process"
                + " runs.");
        }
        // run returns only output that was read within the size bound from a program that exited
        // with status zero before the deadline.
        final byte[] output = run();
        // decodeToken zeroizes the output, whether it returns or throws.
        return new SecretChars(FileExternalTokenProvider.decodeToken(output,
            "The standard output of " + describe()));
    }

    @Override
    public ExternalTokenSourceKind kind() {
        return ExternalTokenSourceKind.COMMAND;
    }

    /**
     * Does nothing: every fetch runs the program again.
     */
    @Override
    public void invalidate() {
        // Nothing is cached.
    }

    /**
     * Names the program only; its arguments may carry values that do not belong in a message.
     */
    @Override
    public String describe() {
        return "the external token command " + programName();
    }

    /**
     * Does nothing: no token is held between fetches.
     */
    @Override
    public void close() {
        // Nothing to release.
    }

    @Override
    public String toString() {
        return "CommandExternalTokenProvider[" + programName() + ", timeout=" + timeout.toMillis() + "ms]";
    }

    /** The program's file name, without its directory. */
    private String programName() {
        final String program = argv.get(0);
        final int separator = Math.max(program.lastIndexOf('/'), program.lastIndexOf('\\'));
        // A program whose path ends in a separator is shown whole, not as an empty name. For
        // example, /usr/bin/tok is shown as 'tok'.
        final String name = separator < 0 || separator == program.length() - 1
            ? program : program.substring(separator + 1);
        return "'" + name + "'";
    }

    private static String capitalised(String text) {
        // describe() always starts with non-empty text, so charAt(0) exists.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** Runs the program once and returns its standard output. */
    private byte[] run() {
        final ProcessBuilder builder = new ProcessBuilder(argv)
            .redirectInput(ProcessBuilder.Redirect.PIPE)
            .redirectOutput(ProcessBuilder.Redirect.PIPE)
            .redirectError(ProcessBuilder.Redirect.DISCARD);
        final Map<String, String> environment = builder.environment();
        // This changes only the environment of the child. The environment of this process is
        // unchanged.
        SCRUBBED_VARIABLES.forEach(environment::remove);

        final Process process;
        try {
            process = builder.start();
        } catch (final IOException | RuntimeException notStarted) {
            throw new ExternalTokenException(capitalised(describe()) + " could not be started.", notStarted);
        }

        // One deadline covers both reading the output and waiting for the exit, so together they
        // never take longer than the timeout.
        final long deadline = System.nanoTime() + timeout.toNanos();
        final BoundedOutput reader = new BoundedOutput(process.getInputStream());
        final FutureTask<byte[]> output = new FutureTask<>(reader);
        try {
            // The program reads nothing from this process.
            process.getOutputStream().close();
        } catch (final IOException ignored) {
            // A program that already exited has closed its end; that is not a failure of its own.
        }
        // The output is read on its own thread, so a program filling the pipe cannot stall the wait below.
        Thread.ofPlatform().daemon().name("external-token-command").start(output);

        boolean finished = false;
        try {
            // The reader returns only at end of stream or past the bound, so the whole output is
            // in hand before the exit status is checked.
            final byte[] bytes = output.get(remaining(deadline), TimeUnit.NANOSECONDS);
            if (bytes == null) {
                throw new ExternalTokenException("The standard output of " + describe() + " is longer than the "
                    + MAX_OUTPUT_BYTES + " bytes this SDK reads, so it is not a single token.");
            }
            // From here the token bytes exist, so any failure zeroizes them before it propagates.
            try {
                // remaining may already be zero. waitFor then only checks whether the program has
                // exited.
                if (!process.waitFor(remaining(deadline), TimeUnit.NANOSECONDS)) {
                    throw timedOut(null);
                }
                if (process.exitValue() != 0) {
                    throw new ExternalTokenException(capitalised(describe()) + " exited with status "
                        + process.exitValue() + ", so its output was not used.");
                }
            } catch (final RuntimeException | InterruptedException failed) {
                Zeroization.zeroize(bytes);
                throw failed;
            }
            // This is set only on the success path. Every other path, including the refusals
            // above, goes through the cleanup in finally.
            finished = true;
            return bytes;
        } catch (final TimeoutException expired) {
            throw timedOut(expired);
        } catch (final InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            throw new ExternalTokenException("Interrupted while waiting for " + describe() + ".", interrupted);
        } catch (final ExecutionException readFailure) {
            // The cause is the IOException thrown while reading in BoundedOutput.call.
            throw new ExternalTokenException("The standard output of " + describe() + " could not be read.",
                readFailure.getCause());
        } finally {
            if (!finished) {
                // The program and anything it started are stopped, and the reader is released.
                process.descendants().forEach(ProcessHandle::destroyForcibly);
                process.destroyForcibly();
                // cancel(true) interrupts the reader, but a blocked pipe read may not respond to
                // an interrupt. discard also closes the stream.
                output.cancel(true);
                reader.discard();
            }
        }
    }

    private ExternalTokenException timedOut(TimeoutException cause) {
        // A timeout in waitFor has no TimeoutException of its own, so one is made to serve as the
        // cause.
        final TimeoutException reported = cause != null ? cause
            : new TimeoutException("no exit within " + timeout.toMillis() + " ms");
        return new ExternalTokenException(capitalised(describe()) + " did not finish within "
            + timeout.toMillis() + " ms and was stopped. The timeout is "
            + AuthSetting.EXTERNAL_TOKEN_COMMAND_TIMEOUT_MILLIS.propertyKey() + " (environment variable "
            + AuthSetting.EXTERNAL_TOKEN_COMMAND_TIMEOUT_MILLIS.environmentVariable() + ").", reported);
    }

    private static long remaining(long deadline) {
        // A deadline that has passed gives zero, meaning an immediate check, never a negative
        // wait.
        return Math.max(0L, deadline - System.nanoTime());
    }

    /**
     * Reads the program's standard output to its end, keeping at most {@link #MAX_OUTPUT_BYTES} bytes.
     * Returns {@code null} for an output over the bound, which is zeroized; reading stops there.
     */
    private static final class BoundedOutput implements Callable<byte[]> {

        private final InputStream in;
        /**
         * The buffer holds one byte past the bound (65 537 bytes). This tells an output of exactly
         * 65 536 bytes apart from a longer one.
         */
        private final byte[] buffer = new byte[MAX_OUTPUT_BYTES + 1];

        private BoundedOutput(InputStream in) {
            this.in = in;
        }

        @Override
        public byte[] call() throws IOException {
            int filled = 0;
            try (in) {
                int read;
                // The loop stops at end of stream or once the buffer is full. An over-long output
                // is never read further than one byte past the bound.
                while (filled < buffer.length && (read = in.read(buffer, filled, buffer.length - filled)) >= 0) {
                    filled += read;
                }
            }
            if (filled > MAX_OUTPUT_BYTES) {
                discard();
                return null;
            }
            // The exact copy is taken before the buffer is zeroized, so only the returned array
            // holds the output.
            final byte[] exact = Arrays.copyOf(buffer, filled);
            discard();
            return exact;
        }

        /** Zeroizes the read buffer and closes the stream, so a blocked read ends. */
        private void discard() {
            Zeroization.zeroize(buffer);
            try {
                in.close();
            } catch (final IOException ignored) {
                // Closing is best effort; the process is being stopped anyway.
            }
        }
    }
}
