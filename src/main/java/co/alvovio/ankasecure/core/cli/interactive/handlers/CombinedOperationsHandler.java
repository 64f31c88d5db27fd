/*
 * Runs the interactive terminal menu for the combined sign-then-encrypt and decrypt-then-verify
 * file operations. showMenu pushes its label onto the session's navigation stack and redraws a
 * breadcrumb and two options in a loop. It sends each choice to one of two workflows until the
 * user picks 0 or cancels. Each workflow prompts step by step through the session's input reader
 * and stops early when a prompt returns null or a cancelled result. It then runs the SDK call
 * through SdkErrorHandler.executeWithRetry and prints the returned metadata only when that call
 * reports success.
 */
package co.alvovio.ankasecure.core.cli.interactive.handlers;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.interactive.KeySelectionHelper;
import co.alvovio.ankasecure.core.cli.interactive.MultiKeyTokenPrompt;
import co.alvovio.ankasecure.core.cli.interactive.ui.ResultDisplayer;
import co.alvovio.ankasecure.core.cli.interactive.workflows.SessionContext;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.model.DecryptVerifyResult;
import co.alvovio.ankasecure.sdk.model.SignEncryptResult;
import co.alvovio.ankasecure.sdk.util.InertText;

import java.nio.file.Path;

/**
 * Handler for Combined Operations menu.
 * Handles sign-then-encrypt and decrypt-then-verify operations.
 */
public class CombinedOperationsHandler implements OperationHandler {

    @Override
    public void showMenu(SessionContext context) {
        // The pushed label is what displayBreadcrumbForContext shows at the end of the breadcrumb
        // while this loop runs; the finally block below removes it again.
        context.getNavigationStack().push("Combined Operations");

        try {
            while (true) {
                TerminalUtils.clearScreen();
                displayBreadcrumbForContext(context);
                TerminalUtils.println();
                TerminalUtils.println("  1. Sign & Encrypt File");
                TerminalUtils.println();
                TerminalUtils.println("  2. Decrypt & Verify File");
                TerminalUtils.println();
                TerminalUtils.println("  0. Back");
                TerminalUtils.println();
                TerminalUtils.printSeparator();

                // A null result means the user cancelled at the prompt and is handled like 0. The
                // bounds 0 and 2 are passed to the reader, so the switch below only has to handle
                // 1 and 2.
                Integer choice = context.getInputReader().readIntWithCancel("Select option [0-2]: ", 0, 2);
                if (choice == null || choice == 0) {
                    return;
                }

                switch (choice) {
                    case 1:
                        signAndEncryptFile(context);
                        break;
                    case 2:
                        decryptAndVerifyFile(context);
                        break;
                }
            }
        } finally {
            // Popping in finally restores the navigation stack however the loop exits: choosing 0,
            // cancelling, or an exception thrown out of a workflow.
            context.getNavigationStack().pop();
        }
    }

    /**
     * Collects a signing key, an encryption key, an input path and an output path in that order.
     * Any cancelled step returns straight to the menu without the press-Enter pause at the end.
     * Only then does it perform the combined operation and print metadata for both layers.
     */
    private void signAndEncryptFile(SessionContext context) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printStyled("Sign & Encrypt File", TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
        TerminalUtils.println();
        TerminalUtils.println("  This operation signs your data first, then encrypts. Provides both authenticity and confidentiality.");
        TerminalUtils.println();

        try {
            // Step 1: Select signing key
            TerminalUtils.println();
            TerminalUtils.printStyled("Step 1/4: Select signing key", TerminalUtils.Color.YELLOW, TerminalUtils.Style.BOLD);
            // KeySelectionHelper uses the session SDK to offer signing keys. A null kid means the
            // user backed out, so nothing later in the flow runs.
            String signKid = KeySelectionHelper.selectSigningKey("Signing key ID: ", context.getInputReader(), context.getSdk());
            if (signKid == null) {
                return;
            }

            // Step 2: Select encryption key
            TerminalUtils.println();
            TerminalUtils.printStyled("Step 2/4: Select encryption key", TerminalUtils.Color.YELLOW, TerminalUtils.Style.BOLD);
            String encryptKid = KeySelectionHelper.selectEncryptionKey("Encryption key ID: ", context.getInputReader(), context.getSdk());
            if (encryptKid == null) {
                return;
            }

            // Step 3: Select input file
            TerminalUtils.println();
            TerminalUtils.printStyled("Step 3/4: Select input file", TerminalUtils.Color.YELLOW, TerminalUtils.Style.BOLD);
            TerminalUtils.println("Examples: document.pdf, C:\\Files\\data.txt, ~/docs/file.txt");

            Path inputFile = context.getInputReader().readExistingFilePathWithCancel("Input file: ");
            if (inputFile == null) {
                return;
            }

            // Step 4: Select output file
            TerminalUtils.println();
            TerminalUtils.printStyled("Step 4/4: Select output file", TerminalUtils.Color.YELLOW, TerminalUtils.Style.BOLD);
            TerminalUtils.println("Examples: encrypted.jwe, output/result.jwe, ~/secure/data.jwe");

            // The ".jwe" argument is handed to the reader together with the prompt, matching the
            // example names shown just above.
            Path outputFile = context.getInputReader().readOutputFilePathWithCancel("Output file: ", ".jwe");
            if (outputFile == null) {
                return;
            }

            // Execute sign-then-encrypt operation with retry
            TerminalUtils.println();
            TerminalUtils.printStatus("Performing sign-then-encrypt operation...", TerminalUtils.StatusIcon.INFO);
            TerminalUtils.println();

            // The SDK call is wrapped in a lambda so the retry helper can run it again after a
            // failure. The signing kid comes first and the encryption kid second, matching the
            // sign-then-encrypt order. The lambda captures the local values chosen above, which is
            // why they are never reassigned.
            SdkErrorHandler.RetryResult<SignEncryptResult> retryResult =
                    SdkErrorHandler.executeWithRetry(
                            () -> context.getSdk().signThenEncryptFileCompact(signKid, encryptKid, inputFile, outputFile),
                            "sign and encrypt file",
                            context.getInputReader(),
                            context.getProperties()
                    );

            // When the retry result is not a success, nothing is printed here; control falls
            // through to the pause below.
            if (retryResult.success()) {
                SignEncryptResult result = retryResult.result();

                // Display success and metadata
                TerminalUtils.clearScreen();
                TerminalUtils.println();
                TerminalUtils.printStatus("Sign & Encrypt Completed Successfully!", TerminalUtils.StatusIcon.SUCCESS);
                TerminalUtils.println();
                TerminalUtils.printSeparator();
                TerminalUtils.println();

                TerminalUtils.printStyled("Output File:", TerminalUtils.Color.GREEN, TerminalUtils.Style.BOLD);
                TerminalUtils.println("  " + outputFile.toAbsolutePath());
                TerminalUtils.println();

                // Sign metadata (Layer 1)
                TerminalUtils.printStyled("Signature Metadata:", TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
                // Strings that come back in the SDK result are passed through InertText.text
                // before printing. The material version is printed as is and only when it is
                // non-null.
                TerminalUtils.println("  Key Requested:     " + InertText.text(result.getSignKeyRequested()));
                if (result.getSignMaterialVersion() != null) {
                    TerminalUtils.println("  Material Version:  " + result.getSignMaterialVersion());
                }
                TerminalUtils.println("  Algorithm:         " + InertText.text(result.getSignAlgorithmUsed()));

                // Warnings are listed per layer: signing warnings here, encryption warnings in the
                // block after it.
                if (result.hasSignWarnings()) {
                    TerminalUtils.println("  Warnings:");
                    for (var warn : result.getSignWarnings()) {
                        TerminalUtils.println("    ⚠️  " + InertText.text(warn.message()));
                    }
                }
                TerminalUtils.println();

                // Encrypt metadata (Layer 2)
                TerminalUtils.printStyled("Encryption Metadata:", TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
                TerminalUtils.println("  Key Requested:     " + InertText.text(result.getEncryptKeyRequested()));
                if (result.getEncryptMaterialVersion() != null) {
                    TerminalUtils.println("  Material Version:  " + result.getEncryptMaterialVersion());
                }
                TerminalUtils.println("  Algorithm:         " + InertText.text(result.getEncryptAlgorithmUsed()));

                if (result.hasEncryptWarnings()) {
                    TerminalUtils.println("  Warnings:");
                    for (var warn : result.getEncryptWarnings()) {
                        TerminalUtils.println("    ⚠️  " + InertText.text(warn.message()));
                    }
                }
                TerminalUtils.println();

                // The summary line appears only when neither layer produced warnings; otherwise
                // the per-layer warning lists above stand alone.
                if (!result.hasAnyWarnings()) {
                    TerminalUtils.printStatus("Operation completed with no warnings", TerminalUtils.StatusIcon.SUCCESS);
                }
            }
        } catch (Exception e) {
            // Catches exceptions from the prompts, the SDK call or the display code. It reduces
            // each one to a message via SdkErrorHandler.extractMessage, so the user returns to the
            // menu instead of the loop ending.
            TerminalUtils.printStatus("Operation failed: " + SdkErrorHandler.extractMessage(e), TerminalUtils.StatusIcon.ERROR);
        }

        TerminalUtils.println();
        // The pause is reached after a success, a failed retry or a caught exception, but not
        // after an early return from a cancelled prompt.
        context.getInputReader().pressEnterToContinue();
    }

    /**
     * Unlike the sign flow, no key is chosen up front. The recipient key is worked out from the
     * chosen input file only after both paths have been given, and a cancelled step returns
     * without the pause.
     */
    private void decryptAndVerifyFile(SessionContext context) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printStyled("Decrypt & Verify File", TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
        TerminalUtils.println();
        TerminalUtils.println("  This operation decrypts and verifies the inner signature.");
        TerminalUtils.println();

        try {
            // Step 1/2: Select input file
            TerminalUtils.println();
            TerminalUtils.printStyled("Step 1/2: Select input JWE file", TerminalUtils.Color.YELLOW, TerminalUtils.Style.BOLD);
            TerminalUtils.println("Examples: encrypted.jwe, C:\\Secure\\data.jwe, ~/encrypted/file.jwe");

            Path inputFile = context.getInputReader().readExistingFilePathWithCancel("Input file: ");
            if (inputFile == null) {
                return;
            }

            // Step 2/2: Select output file
            TerminalUtils.println();
            TerminalUtils.printStyled("Step 2/2: Select output file for plaintext", TerminalUtils.Color.YELLOW, TerminalUtils.Style.BOLD);
            TerminalUtils.println("Examples: decrypted.txt, output/result.pdf, ~/docs/file.txt");

            // The ".txt" argument is handed to the reader with the prompt, matching the plaintext
            // examples printed above.
            Path outputFile = context.getInputReader().readOutputFilePathWithCancel("Output file: ", ".txt");
            if (outputFile == null) {
                return;
            }

            // MultiKeyTokenPrompt receives the input file and the reader to settle which recipient
            // kid to decrypt with. Its result carries a cancelled flag, which is checked before
            // kid() is used.
            var recipient = MultiKeyTokenPrompt.recipientToDecrypt(
                    inputFile, context.getInputReader());
            if (recipient.cancelled()) {
                return;
            }

            // Execute decrypt-then-verify operation with retry
            TerminalUtils.println();
            TerminalUtils.printStatus("Performing decrypt-then-verify operation...", TerminalUtils.StatusIcon.INFO);
            TerminalUtils.println();

            SdkErrorHandler.RetryResult<DecryptVerifyResult> retryResult =
                    SdkErrorHandler.executeWithRetry(
                            () -> context.getSdk().decryptThenVerifyFileCompact(
                                    recipient.kid(), inputFile, outputFile),
                            "decrypt and verify file",
                            context.getInputReader(),
                            context.getProperties()
                    );

            if (retryResult.success()) {
                DecryptVerifyResult result = retryResult.result();

                // Display success and metadata
                TerminalUtils.clearScreen();
                TerminalUtils.println();
                TerminalUtils.printStatus("Decrypt & Verify Completed Successfully!", TerminalUtils.StatusIcon.SUCCESS);
                TerminalUtils.println();
                TerminalUtils.printSeparator();
                TerminalUtils.println();

                TerminalUtils.printStyled("Output File:", TerminalUtils.Color.GREEN, TerminalUtils.Style.BOLD);
                TerminalUtils.println("  " + outputFile.toAbsolutePath());
                TerminalUtils.println();

                // Decrypt metadata (Layer 1)
                TerminalUtils.printStyled("Decryption:", TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
                // Decryption fields go through InertText.text just as in the sign flow, and the
                // material version is printed only when present.
                TerminalUtils.println("  Key:               " + InertText.text(result.getDecryptKeyRequested()));
                if (result.getDecryptMaterialVersion() != null) {
                    TerminalUtils.println("  Material Version:  " + result.getDecryptMaterialVersion());
                }
                TerminalUtils.println("  Algorithm:         " + InertText.text(result.getDecryptAlgorithmUsed()));

                if (result.hasDecryptWarnings()) {
                    TerminalUtils.println("  Warnings:");
                    for (var warn : result.getDecryptWarnings()) {
                        TerminalUtils.println("    ⚠️  " + InertText.text(warn.message()));
                    }
                }
                TerminalUtils.println();

                // Verify metadata (Layer 2) — one canonical per-signer block.
                TerminalUtils.printStyled("Verification:", TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
                // The per-signer details from getSignatureResults are rendered by ResultDisplayer
                // under the "sectionSigners" key. The overall valid or invalid line follows from
                // isSignatureValid.
                ResultDisplayer.displaySigners("sectionSigners", result.getSignatureResults());
                if (result.isSignatureValid()) {
                    TerminalUtils.printStatus("  Signature:      ✅ Valid", TerminalUtils.StatusIcon.SUCCESS);
                } else {
                    TerminalUtils.printStatus("  Signature:      ❌ Invalid", TerminalUtils.StatusIcon.ERROR);
                }
                TerminalUtils.println();

                // The closing message depends on two flags. Complete success prints the success
                // line, and an invalid signature prints the tamper warning. If isCompleteSuccess
                // is false while isSignatureValid is true, neither message is printed and only the
                // blocks above remain.
                if (result.isCompleteSuccess()) {
                    TerminalUtils.printStatus("Decryption and signature verification successful!", TerminalUtils.StatusIcon.SUCCESS);
                } else if (!result.isSignatureValid()) {
                    TerminalUtils.printStatus("WARNING: Signature verification FAILED!", TerminalUtils.StatusIcon.ERROR);
                    TerminalUtils.println("  Data may have been tampered with or signed by wrong key.");
                }
            }
        } catch (Exception e) {
            TerminalUtils.printStatus("Operation failed: " + SdkErrorHandler.extractMessage(e), TerminalUtils.StatusIcon.ERROR);
        }

        TerminalUtils.println();
        context.getInputReader().pressEnterToContinue();
    }

    /**
     * Builds the breadcrumb by starting from "Main Menu" and appending each stack entry in the
     * stack's iteration order. For example, a stack holding only "Combined Operations" prints
     * "Main Menu > Combined Operations". An empty stack prints nothing, not even the leading blank
     * line.
     */
    private void displayBreadcrumbForContext(SessionContext context) {
        if (!context.getNavigationStack().isEmpty()) {
            TerminalUtils.println();
            String breadcrumb = "Main Menu";
            for (String level : context.getNavigationStack()) {
                breadcrumb += " > " + level;
            }
            TerminalUtils.printStyled(breadcrumb, TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
        }
    }
}
