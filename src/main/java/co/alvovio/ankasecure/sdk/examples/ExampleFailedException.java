package co.alvovio.ankasecure.sdk.examples;

/**
 * Failure signal for the example scenarios: an example that did not complete
 * successfully. Thrown back to the caller (e.g. {@link ExampleComplete}) so a failing
 * example halts its own run, and the caller decides how to count it.
 *
 * <p>The message is expected to be free of user/server-controlled text, so it is
 * safe to print to a terminal.</p>
 */
public final class ExampleFailedException extends RuntimeException {

    /**
     * The class keeps no state beyond its message, so a fixed serial version is enough.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message redacted, user-displayable failure description.
     */
    public ExampleFailedException(final String message) {
        // No cause, no suppression, no stack trace — a pure failure signal.
        super(message, null, false, false);
    }
}
