package co.alvovio.ankasecure.core.cli.interactive;

import co.alvovio.ankasecure.cli.common.interactive.InputReader;
import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils.StatusIcon;
import co.alvovio.ankasecure.core.cli.interactive.handlers.CombinedOperationsHandler;
import co.alvovio.ankasecure.core.cli.interactive.handlers.EncryptionHandler;
import co.alvovio.ankasecure.core.cli.interactive.handlers.Pkcs7Handler;
import co.alvovio.ankasecure.core.cli.interactive.handlers.StreamingHandler;
import co.alvovio.ankasecure.core.cli.interactive.handlers.service.KeyMetadataService;
import co.alvovio.ankasecure.core.cli.interactive.ui.MenuRenderer;
import co.alvovio.ankasecure.core.cli.interactive.util.AuthenticationManager;
import co.alvovio.ankasecure.core.cli.interactive.workflows.ResignWorkflow;
import co.alvovio.ankasecure.core.cli.interactive.workflows.SessionContext;
import co.alvovio.ankasecure.core.cli.interactive.workflows.SignWorkflow;
import co.alvovio.ankasecure.core.cli.interactive.workflows.VerifyWorkflow;
import co.alvovio.ankasecure.core.cli.util.CliConfigFile;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.AnkaSecureSdk;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;

import java.io.File;
import java.util.Properties;
import java.util.Stack;

/**
 * The interactive mode ({@code -i}): authenticates from the stored configuration, or through the
 * login wizard when there is none, then runs the main menu over the operation handlers, the
 * sign / verify / re-sign workflows and the read-only key and algorithm screens. 0 ends the
 * session.
 */
public class CryptoInteractiveMode {

    private static final MenuRenderer MAIN_MENU = new MenuRenderer.Builder("Crypto CLI — Main Menu")
            .addOptions(
                    "Encryption & Decryption",
                    "Sign",
                    "Verify Signature",
                    "Re-sign",
                    "Combined Operations",
                    "Streaming Operations",
                    "PKCS#7 to JOSE",
                    "List Keys",
                    "Key Details",
                    "Supported Algorithms")
            .build();

    private final Properties props;
    private final InputReader input = new InputReader();
    /**
     * One stack is shared by the main menu and every SessionContext, so submenus push onto and pop
     * from the same path.
     */
    private final Stack<String> navigationStack = new Stack<>();

    public CryptoInteractiveMode(Properties props) {
        this.props = props;
    }

    /** Runs the session until the user exits; the session and the terminal are closed at the end. */
    public void start() {
        AuthenticatedSdk sdk = null;
        try {
            sdk = authenticate();
            while (sdk != null) {
                Integer choice = MAIN_MENU.displayAndGetChoice(input, navigationStack);
                // A null choice (nothing read) ends the session just like 0.
                if (choice == null || choice == 0) {
                    break;
                }
                // Expiry is checked after a choice and before it runs, so a long idle at the menu
                // does not fail the next operation.
                if (sdk.isTokenExpiredLocally()) {
                    sdk.close();
                    // sdk is reassigned straight after close, so the finally block never closes
                    // the same session twice. When the user gives up it is null and is skipped.
                    sdk = authenticate();
                    if (sdk == null) {
                        break;
                    }
                }
                // Every output prompt asks before an existing file is reused (FileOperationsHelper),
                // so the session's view replaces a file only after the user's yes.
                run(choice, new SessionContext(sdk.withOverwrite(), input, props, navigationStack));
            }
        } finally {
            if (sdk != null) {
                sdk.close();
            }
            // The terminal is closed even when authentication was abandoned or an Error escaped.
            TerminalUtils.close();
        }
    }

    private void run(int choice, SessionContext context) {
        try {
            switch (choice) {
                case 1 -> new EncryptionHandler().showMenu(context);
                case 2 -> new SignWorkflow().execute(context);
                case 3 -> new VerifyWorkflow().execute(context);
                case 4 -> new ResignWorkflow().execute(context);
                case 5 -> new CombinedOperationsHandler().showMenu(context);
                case 6 -> new StreamingHandler().showMenu(context);
                case 7 -> new Pkcs7Handler().showMenu(context);
                case 8 -> KeyMetadataService.listKeys(context);
                case 9 -> KeyMetadataService.viewKeyDetails(context);
                case 10 -> AlgorithmHelper.displayAllAlgorithms(context.getSdk(), input);
                default -> { }
            }
        } catch (RuntimeException e) {
            TerminalUtils.printStatus("Error: " + SdkErrorHandler.extractMessage(e), StatusIcon.ERROR);
            input.pressEnterToContinue();
        }
    }

    /**
     * Authenticates from the stored configuration when it declares a credential; otherwise, or
     * when that fails, runs the login wizard and saves what it collected.
     *
     * @return the authenticated SDK, or null when the user gave up
     */
    private AuthenticatedSdk authenticate() {
        AuthenticationManager auth = new AuthenticationManager(props, input, null);
        // A stored configuration is tried first. If it fails, control falls through to the wizard
        // instead of ending the session.
        if (CliIo.isCliInitialized(props)) {
            try {
                return CliIo.authenticateAndGetSdk(props);
            } catch (AnkaSecureSdkException e) {
                TerminalUtils.printStatus("Authentication failed: " + auth.formatConnectionError(e), StatusIcon.ERROR);
                input.pressEnterToContinue();
            }
        }
        // When the user gives up, nothing is written to disk.
        if (!auth.promptForInitialization(AnkaSecureSdk::new, true)) {
            return null;
        }
        File config = new File(CliIo.resolveConfigPath(null));
        // New-file defaults go only into a file that is being created, so an existing file keeps
        // its other settings.
        if (!config.exists()) {
            CliConfigFile.applyNewFileDefaults(props);
        }
        CliConfigFile.write(config, props);
        return auth.getSdk();
    }
}
