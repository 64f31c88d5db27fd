/*
 * Runs one interactive crypto operation as a fixed sequence that subclasses fill in. The sequence
 * is: show a header, collect inputs, call the SDK and show the result. A null from collectInputs
 * means the user cancelled, and the operation is skipped without a message. An exception from any
 * step is shown as an error. The finally block always prints a blank line and waits for Enter,
 * whether the run succeeded, failed or was cancelled.
 */
package co.alvovio.ankasecure.core.cli.interactive.workflows;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.interactive.ui.ResultDisplayer;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.util.InertText;

public abstract class CryptoOperationWorkflow<T> {

    /**
     * Declared final so the order of header, inputs, operation and display cannot be changed by a
     * subclass.
     */
    public final void execute(SessionContext context) {
        try {
            startOperation(context);

            OperationInputs inputs = collectInputs(context);
            if (inputs == null) {
                return;
            }

            T result = performOperation(inputs, context.getSdk());
            displayResult(result, inputs, context);
        } catch (Exception e) {
            // If SdkErrorHandler has a message for this command and exception, that message is
            // shown. Otherwise the overridable extractErrorMessage is used.
            ResultDisplayer.displayError(SdkErrorHandler.streamingNotChosenMessage(getCommandName(), e)
                    .orElseGet(() -> extractErrorMessage(e)));
        } finally {
            TerminalUtils.println();
            context.getInputReader().pressEnterToContinue();
        }
    }

    protected void startOperation(SessionContext context) {
        clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader(getOperationName());
        TerminalUtils.println();
    }

    protected abstract OperationInputs collectInputs(SessionContext context) throws Exception;

    protected abstract T performOperation(OperationInputs inputs, AuthenticatedSdk sdk) throws Exception;

    protected abstract void displayResult(T result, OperationInputs inputs, SessionContext context);

    protected abstract String getOperationName();

    protected abstract String getCommandName();

    /**
     * When the exception has no message, its toString() is used instead. Messages from
     * AnkaSecureSdkException are shown as-is, while all others pass through InertText.text first.
     */
    protected String extractErrorMessage(Exception e) {
        String message = e.getMessage();
        if (message == null || message.isEmpty()) {
            return InertText.text(e.toString());
        }
        return e instanceof AnkaSecureSdkException
                ? message
                : InertText.text(message);
    }

    protected void clearScreen() {
        TerminalUtils.clearScreen();
    }
}
