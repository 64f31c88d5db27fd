package co.alvovio.ankasecure.core.cli.interactive.handlers;

import co.alvovio.ankasecure.core.cli.interactive.workflows.SessionContext;

/**
 * Base interface for operation category handlers.
 * Each handler manages a category of operations (Encryption, Key Management, etc.)
 */
public interface OperationHandler {

    /**
     * Display the menu for this operation category and handle user choice.
     * Returns when user navigates back to main menu.
     */
    void showMenu(SessionContext context);
}
