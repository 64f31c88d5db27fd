/*
 * Provides three interactive console actions that change a key's lifecycle state through the SDK:
 * revoke, archive and delete. Each follows the same sequence: pick a key ID, require a
 * destructive-action confirmation for that ID, call the SDK through
 * SdkErrorHandler.executeWithRetry, then print the outcome and pause. All input, the SDK client
 * and the retry properties come from the SessionContext argument, and no state is kept between
 * calls. Delete also prints guidance when the error message reports an illegal state transition.
 */
package co.alvovio.ankasecure.core.cli.interactive.handlers.service;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.interactive.KeySelectionHelper;
import co.alvovio.ankasecure.core.cli.interactive.workflows.SessionContext;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;

import static co.alvovio.ankasecure.cli.common.interactive.TerminalUtils.*;

/**
 * Services related to key lifecycle management.
 * Implements the flow: ACTIVE -> REVOKED -> ARCHIVED -> DELETED_LOGICAL
 */
public final class KeyLifecycleService {

    /**
     * Only static methods are exposed, so the private constructor keeps the class from being
     * instantiated.
     */
    private KeyLifecycleService() {
    }

    /**
     * Revokes a key - marks it as unusable without deleting it.
     */
    public static void revokeKey(SessionContext context) {
        TerminalUtils.clearScreen();
        println();
        printHeader("Revoke Key");
        println();

        try {
            String kid = KeySelectionHelper.selectKey("Key ID to revoke: ", context.getInputReader());
            // A null kid means the selection was cancelled; returning here skips both the
            // confirmation and the closing pause.
            if (kid == null) {
                return;
            }

            // Ask for confirmation before the destructive operation
            if (!KeySelectionHelper.confirmDestructiveByKid(kid, "revoke", context.getInputReader())) {
                // Declining pauses here and then returns, so the pause at the end of the method is
                // not reached and the user sees only one prompt.
                printStatus("Revocation cancelled", StatusIcon.INFO);
                context.getInputReader().pressEnterToContinue();
                return;
            }

            println();
            printStatus("Revoking key...", StatusIcon.INFO);

            // Use retry mechanism for network operations
            var retryResult = SdkErrorHandler.executeWithRetry(
                () -> { context.getSdk().revokeKey(kid); return null; },
                "revoke key",
                context.getInputReader(),
                context.getProperties()

            );

            // The lambda returns null only so that the void SDK call fits the value-returning form
            // executeWithRetry takes. When success() is false, nothing is printed here.
            if (retryResult.success()) {
                println();
                printStatus("Key revoked successfully!", StatusIcon.SUCCESS);
                println("  Key ID: " + kid);
                println("  Status: REVOKED (key is now unusable)");
            }

        } catch (Exception e) {
            println();
            printStatus("Error: " + SdkErrorHandler.extractMessage(e), StatusIcon.ERROR);
        }

        println();
        context.getInputReader().pressEnterToContinue();
    }

    /**
     * Archives a key - moves it to archived state.
     */
    public static void archiveKey(SessionContext context) {
        TerminalUtils.clearScreen();
        println();
        printHeader("Archive Key");
        println();

        try {
            String kid = KeySelectionHelper.selectKey("Key ID to archive: ", context.getInputReader());
            if (kid == null) {
                return;
            }

            // Ask for confirmation before the destructive operation
            if (!KeySelectionHelper.confirmDestructiveByKid(kid, "archive", context.getInputReader())) {
                printStatus("Archiving cancelled", StatusIcon.INFO);
                context.getInputReader().pressEnterToContinue();
                return;
            }

            println();
            printStatus("Archiving key...", StatusIcon.INFO);

            // Use retry mechanism for network operations
            var retryResult = SdkErrorHandler.executeWithRetry(
                () -> { context.getSdk().archiveKey(kid); return null; },
                "archive key",
                context.getInputReader(),
                context.getProperties()

            );

            // As in revokeKey, an unsuccessful retry prints nothing here and falls through to the
            // final pause.
            if (retryResult.success()) {
                println();
                printStatus("Key archived successfully!", StatusIcon.SUCCESS);
                println("  Key ID: " + kid);
                println("  Status: ARCHIVED");
                println();
                printStatus("Note: Archived keys can be permanently deleted.", StatusIcon.INFO);
            }

        } catch (Exception e) {
            println();
            String errorMsg = SdkErrorHandler.extractMessage(e);
            printStatus("Error: " + errorMsg, StatusIcon.ERROR);
        }

        println();
        context.getInputReader().pressEnterToContinue();
    }

    /**
     * Deletes a key permanently (logical deletion).
     */
    public static void deleteKey(SessionContext context) {
        TerminalUtils.clearScreen();
        println();
        printHeader("Delete Key Permanently");
        println();

        try {
            String kid = KeySelectionHelper.selectKey("Key ID to delete: ", context.getInputReader());
            if (kid == null) {
                return;
            }

            // Ask for confirmation before the destructive operation
            if (!KeySelectionHelper.confirmDestructiveByKid(kid, "delete", context.getInputReader())) {
                printStatus("Deletion cancelled", StatusIcon.INFO);
                context.getInputReader().pressEnterToContinue();
                return;
            }

            println();
            printStatus("Deleting key...", StatusIcon.INFO);

            // Use retry mechanism for network operations
            var retryResult = SdkErrorHandler.executeWithRetry(
                () -> { context.getSdk().deleteKey(kid); return null; },
                "delete key",
                context.getInputReader(),
                context.getProperties()
            );

            if (retryResult.success()) {
                println();
                printStatus("Key deleted permanently!", StatusIcon.SUCCESS);
            }

        } catch (Exception e) {
            println();
            // The message is kept in a variable because the guidance checks below match against
            // it.
            String errorMsg = SdkErrorHandler.extractMessage(e);
            printStatus("Error: " + errorMsg, StatusIcon.ERROR);

            // Provide helpful guidance for illegal transitions
            if (errorMsg.contains("Illegal transition") && errorMsg.contains("revoked")) {
                println();
                printStatus("Key Lifecycle Flow:", StatusIcon.INFO);
                println("  REVOKED → ARCHIVED → DELETED_LOGICAL");
                println();
                printStatus("To delete this key:", StatusIcon.INFO);
                println("  1. First use option '12. Archive Key' to archive it");
                println("  2. Then use option '13. Delete Key Permanently'");
            } else if (errorMsg.contains("Illegal transition") && errorMsg.contains("ACTIVE")) {
                println();
                printStatus("Key Lifecycle Flow:", StatusIcon.INFO);
                println("  ACTIVE keys must be revoked or archived before deletion");
                println();
                printStatus("Options:", StatusIcon.INFO);
                println("  - Use '11. Revoke Key', then '12. Archive Key', then delete");
                println("  - Or use '12. Archive Key' directly, then delete");
            }
        }

        // Every outcome pauses here except a cancelled selection and a declined confirmation,
        // which return earlier.
        println();
        context.getInputReader().pressEnterToContinue();
    }
}
