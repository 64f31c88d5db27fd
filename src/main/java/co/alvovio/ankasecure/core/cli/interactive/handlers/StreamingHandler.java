/*
 * Drives a text menu for file operations that go through the SDK's streaming calls. showMenu
 * loops, reads a choice from 0 to 8 and dispatches to one private wizard per option until the user
 * picks 0 or cancels. Each wizard asks for keys and paths in a fixed order, returns early on any
 * cancelled prompt, then runs a single SDK call inside SdkErrorHandler.executeWithRetry and prints
 * details only when that reports success. Where a token holds several recipients or signers, the
 * one to use is picked through MultiKeyTokenPrompt before the retry wrapper, so retries reuse that
 * choice. The only shared state is the session's navigation stack, pushed on entry, popped on exit
 * and read to draw the breadcrumb.
 */
package co.alvovio.ankasecure.core.cli.interactive.handlers;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.interactive.KeySelectionHelper;
import co.alvovio.ankasecure.core.cli.interactive.MultiKeyTokenPrompt;
import co.alvovio.ankasecure.core.cli.interactive.ui.ResultDisplayer;
import co.alvovio.ankasecure.core.cli.interactive.workflows.SessionContext;
import co.alvovio.ankasecure.core.cli.model.PublicKeyMaterial;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.ReencryptResult;
import co.alvovio.ankasecure.sdk.model.ResignResult;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.ankasecure.sdk.util.InertText;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/**
 * Handler for streaming operations (for large files).
 */
public class StreamingHandler implements OperationHandler {

    @Override
    public void showMenu(SessionContext context) {
        // Pushed before the loop so every redraw of this menu shows the level in its breadcrumb;
        // the matching pop sits in the finally block, so the two always pair up.
        context.getNavigationStack().push("Streaming Operations");

        try {
            // Loops until a return; each pass clears and redraws the whole screen, so a wizard's
            // output stays visible only until its press-Enter prompt is answered.
            while (true) {
                TerminalUtils.clearScreen();
                displayBreadcrumbForContext(context);
                TerminalUtils.println();
                TerminalUtils.printStatus("Large File Operations (>= 5MB recommended)", TerminalUtils.StatusIcon.INFO);
                TerminalUtils.println();

                TerminalUtils.println("  1. Encrypt File (Stream)");
                TerminalUtils.println("  2. Decrypt File (Stream)");
                TerminalUtils.println("  3. Sign File (Stream)");
                TerminalUtils.println("  4. Verify Signature (Stream)");
                TerminalUtils.println("  5. Re-encrypt File (Stream)");
                TerminalUtils.println("  6. Re-sign File (Stream)");
                TerminalUtils.println("  7. Encrypt with Public Key (Stream)");
                TerminalUtils.println("  8. Verify with Public Key (Stream)");
                TerminalUtils.println();
                TerminalUtils.println("  0. Back");
                TerminalUtils.println();
                TerminalUtils.printSeparator();
                TerminalUtils.println();
                TerminalUtils.println("Note: In the regular menus, Encrypt and Sign switch to streaming at the server's");
                TerminalUtils.println("      compact limit (not with PQC transport), and Decrypt and Re-encrypt follow the");
                TerminalUtils.println("      input's format. Use this menu to choose streaming explicitly.");

                // The reader is given the bounds 0 to 8; a null result is treated as a cancel, so
                // both null and 0 leave the menu.
                Integer choice = context.getInputReader().readIntWithCancel("\nSelect option [0-8]: ", 0, 8);
                if (choice == null || choice == 0) {
                    return;
                }

                // No default branch is needed because the bounded read leaves only 1 to 8 here;
                // adding an option means widening the read's range and adding a case together.
                switch (choice) {
                    case 1 -> encryptFileStream(context);
                    case 2 -> decryptFileStream(context);
                    case 3 -> signFileStream(context);
                    case 4 -> verifySignatureStream(context);
                    case 5 -> reencryptFileStream(context);
                    case 6 -> resignFileStream(context);
                    case 7 -> encryptWithPublicKey(context);
                    case 8 -> verifyWithPublicKey(context);
                }
            }
        } finally {
            // Runs on the return from option 0 or cancel and also when a wizard throws, keeping
            // the stack balanced for whichever menu called this one.
            context.getNavigationStack().pop();
        }
    }

    private void encryptFileStream(SessionContext context) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Encrypt File (Streaming)");
        TerminalUtils.println();

        // The key is chosen first; a null kid means the user backed out, and then no file prompt
        // is shown at all.
        String kid = KeySelectionHelper.selectEncryptionKey("Key ID: ", context.getInputReader(), context.getSdk());
        if (kid == null) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.println("Examples: document.pdf, C:\\Files\\data.txt, ~/docs/file.txt");
        Path inputFile = context.getInputReader().readExistingFilePathWithCancel("Input file: ");
        if (inputFile == null) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.println("Examples: encrypted.jwet, output/result.jwet, ~/secure/data.jwet");
        // The output prompt is handed ".jwet" as its extension argument; the SDK call below writes
        // the ciphertext to the path returned here.
        Path outputFile = context.getInputReader().readOutputFilePathWithCancel("Output file: ", ".jwet");
        if (outputFile == null) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.printStatus("Encrypting (streaming mode)...", TerminalUtils.StatusIcon.INFO);

        // Only the SDK call sits inside the lambda, so a retry repeats the streaming upload with
        // the same key and paths without prompting again; the label names the operation for the
        // error handler.
        SdkErrorHandler.RetryResult<EncryptResult> retryResult = SdkErrorHandler.executeWithRetry(
                () -> context.getSdk().encryptFileStream(kid, inputFile, outputFile),
                "encrypt file",
                context.getInputReader(),
                context.getProperties()
        );

        // On failure nothing more is printed by this method; in both cases the screen then waits
        // for Enter.
        if (retryResult.success()) {
            EncryptResult result = retryResult.result();
            TerminalUtils.println();
            TerminalUtils.printStatus("File encrypted successfully!", TerminalUtils.StatusIcon.SUCCESS);
            // The key line shows the kid the user requested, while the algorithm comes from the
            // server result and passes through InertText.text before printing.
            TerminalUtils.println("  Requested key: " + kid);
            TerminalUtils.println("  Algorithm: " + InertText.text(result.getAlgorithmUsed()));
        }

        TerminalUtils.println();
        context.getInputReader().pressEnterToContinue();
    }

    private void decryptFileStream(SessionContext context) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Decrypt File (Streaming)");
        TerminalUtils.println();

        TerminalUtils.println("Examples: encrypted.jwe, C:\\Secure\\data.jwe, ~/encrypted/file.jwe");
        Path inputFile = context.getInputReader().readExistingFilePathWithCancel("Encrypted file: ");
        if (inputFile == null) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.println("Examples: decrypted.pdf, output/result.txt, ~/docs/file.dec");
        // Decryption asks for no key up front: the input path is read first because the recipient
        // prompt below inspects that file.
        Path outputFile = context.getInputReader().readOutputFilePathWithCancel("Output file: ", ".dec");
        if (outputFile == null) {
            return;
        }

        // The recipient is chosen before streaming starts.
        MultiKeyTokenPrompt.Choice recipient = MultiKeyTokenPrompt.recipientToDecrypt(inputFile, context.getInputReader());
        // A cancelled choice stops before any SDK call, so nothing is written to the output path
        // by this method.
        if (recipient.cancelled()) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.printStatus("Decrypting (streaming mode)...", TerminalUtils.StatusIcon.INFO);

        // The Choice is fixed before the lambda is built, so every retry decrypts for the same
        // recipient kid.
        SdkErrorHandler.RetryResult<DecryptResultMetadata> retryResult = SdkErrorHandler.executeWithRetry(
                () -> context.getSdk().decryptFileStream(recipient.kid(), inputFile, outputFile),
                "decrypt file",
                context.getInputReader(),
                context.getProperties()
        );

        if (retryResult.success()) {
            DecryptResultMetadata result = retryResult.result();
            TerminalUtils.println();
            TerminalUtils.printStatus("File decrypted successfully!", TerminalUtils.StatusIcon.SUCCESS);
            // The key printed comes from the result metadata rather than a local value, since no
            // key was typed for decryption.
            TerminalUtils.println("  Key: " + InertText.text(result.getKeyRequested()));
        }

        TerminalUtils.println();
        context.getInputReader().pressEnterToContinue();
    }

    private void signFileStream(SessionContext context) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Sign File (Streaming)");
        TerminalUtils.println();

        // Signing uses the signing-key selector, not the encryption one; a null kid ends the
        // wizard before any file prompt.
        String kid = KeySelectionHelper.selectSigningKey("Private key ID: ", context.getInputReader(), context.getSdk());
        if (kid == null) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.println("Examples: document.pdf, C:\\Files\\data.txt, ~/docs/file.txt");
        Path inputFile = context.getInputReader().readExistingFilePathWithCancel("File to sign: ");
        if (inputFile == null) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.println("Examples: signature.sig, output/file.sig, ~/signatures/doc.sig");
        // The signature is written to this separate path; the input file is read but not changed
        // by the SDK call.
        Path signatureFile = context.getInputReader().readOutputFilePathWithCancel("Signature file: ", ".sig");
        if (signatureFile == null) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.printStatus("Signing (streaming mode)...", TerminalUtils.StatusIcon.INFO);

        SdkErrorHandler.RetryResult<SignResult> retryResult = SdkErrorHandler.executeWithRetry(
                () -> context.getSdk().signFileStream(kid, inputFile, signatureFile),
                "sign file",
                context.getInputReader(),
                context.getProperties()
        );

        if (retryResult.success()) {
            SignResult result = retryResult.result();
            TerminalUtils.println();
            TerminalUtils.printStatus("File signed successfully!", TerminalUtils.StatusIcon.SUCCESS);
            TerminalUtils.println("  Requested key: " + kid);
            TerminalUtils.println("  Algorithm: " + InertText.text(result.getAlgorithmUsed()));
        }

        TerminalUtils.println();
        context.getInputReader().pressEnterToContinue();
    }

    private void verifySignatureStream(SessionContext context) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Verify Signature (Streaming)");
        TerminalUtils.println();

        TerminalUtils.println("Examples: document.pdf, C:\\Files\\data.txt, ~/docs/file.txt");
        // Verification takes no key: both paths must already exist, and the SDK call receives only
        // the data file and the signature file.
        Path dataFile = context.getInputReader().readExistingFilePathWithCancel("Original file: ");
        if (dataFile == null) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.println("Examples: signature.sig, C:\\Signatures\\doc.sig, ~/signatures/file.sig");
        Path signatureFile = context.getInputReader().readExistingFilePathWithCancel("Signature file: ");
        if (signatureFile == null) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.printStatus("Verifying signature (streaming)...", TerminalUtils.StatusIcon.INFO);

        // Both paths are captured in the lambda, so a retry streams the same pair again.
        SdkErrorHandler.RetryResult<VerifySignatureResult> retryResult = SdkErrorHandler.executeWithRetry(
                () -> context.getSdk().verifySignatureStream(dataFile, signatureFile),
                "verify signature",
                context.getInputReader(),
                context.getProperties()
        );

        if (retryResult.success()) {
            VerifySignatureResult result = retryResult.result();
            TerminalUtils.println();

            // An invalid signature is still a successful call, so the signer list below is shown
            // for both outcomes.
            if (result.isValid()) {
                TerminalUtils.printStatus("Signature is VALID!", TerminalUtils.StatusIcon.SUCCESS);
            } else {
                TerminalUtils.printStatus("Signature is INVALID!", TerminalUtils.StatusIcon.ERROR);
            }

            ResultDisplayer.displaySigners("sectionSigners", result.getSignatureResults());
        }

        TerminalUtils.println();
        context.getInputReader().pressEnterToContinue();
    }

    private void reencryptFileStream(SessionContext context) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Re-encrypt File (Streaming)");
        TerminalUtils.println();

        // The target key is asked first and the source recipient last, after the paths, because
        // that last prompt inspects the encrypted input file.
        String newKid = KeySelectionHelper.selectEncryptionKey("New key ID: ", context.getInputReader(), context.getSdk());
        if (newKid == null) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.println("Examples: encrypted.jwe, C:\\Secure\\data.jwe, ~/encrypted/file.jwe");
        Path inputFile = context.getInputReader().readExistingFilePathWithCancel("Encrypted file: ");
        if (inputFile == null) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.println("Examples: reencrypted.jwet, output/rotated.jwet, ~/secure/new.jwet");
        Path outputFile = context.getInputReader().readOutputFilePathWithCancel("Output file: ", ".jwet");
        if (outputFile == null) {
            return;
        }

        // The source recipient is chosen before streaming starts.
        MultiKeyTokenPrompt.Choice source = MultiKeyTokenPrompt.recipientToReplace(inputFile, context.getInputReader());
        if (source.cancelled()) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.printStatus("Re-encrypting (streaming)...", TerminalUtils.StatusIcon.INFO);

        // Argument order matters: the new kid comes before the kid of the recipient being
        // replaced, followed by input and output paths.
        SdkErrorHandler.RetryResult<ReencryptResult> retryResult = SdkErrorHandler.executeWithRetry(
                () -> context.getSdk().reencryptFileStream(newKid, source.kid(), inputFile, outputFile),
                "re-encrypt file",
                context.getInputReader(),
                context.getProperties()
        );

        if (retryResult.success()) {
            ReencryptResult result = retryResult.result();
            TerminalUtils.println();
            TerminalUtils.printStatus("File re-encrypted successfully!", TerminalUtils.StatusIcon.SUCCESS);
            // The old key comes from the server result through InertText.text, while the new key
            // is the locally requested kid printed as typed.
            TerminalUtils.println("  Old key: " + InertText.text(result.getOldKeyRequested()));
            TerminalUtils.println("  Requested new key: " + newKid);
            // The recipient list is drawn from the result together with the original input file
            // and the requested new key.
            ResultDisplayer.displayReencryptedRecipients(result, inputFile, newKid);
        }

        TerminalUtils.println();
        context.getInputReader().pressEnterToContinue();
    }

    private void resignFileStream(SessionContext context) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Re-sign File (Streaming)");
        TerminalUtils.println();

        // A null new kid ends the wizard before any path is asked.
        String newKid = KeySelectionHelper.selectSigningKey("New private key ID: ", context.getInputReader(), context.getSdk());
        if (newKid == null) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.println("Examples: old_signature.sig, C:\\Signatures\\doc.sig, ~/signatures/old.sig");
        // The old signature is read before the data file because signerToReplace later inspects it
        // to offer the signer to swap.
        Path oldSignature = context.getInputReader().readExistingFilePathWithCancel("Old signature: ");
        if (oldSignature == null) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.println("Examples: document.pdf, C:\\Files\\data.txt, ~/docs/file.txt");
        Path dataFile = context.getInputReader().readExistingFilePathWithCancel("Original file: ");
        if (dataFile == null) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.println("Examples: new_signature.sig, output/rotated.sig, ~/signatures/new.sig");
        Path newSignature = context.getInputReader().readOutputFilePathWithCancel("New signature file: ", ".sig");
        if (newSignature == null) {
            return;
        }

        // The signer to replace is chosen before streaming starts.
        MultiKeyTokenPrompt.Choice source = MultiKeyTokenPrompt.signerToReplace(oldSignature, context.getInputReader());
        // A cancelled signer choice returns before the SDK call, so the new signature path is left
        // untouched by this method.
        if (source.cancelled()) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.printStatus("Re-signing (streaming)...", TerminalUtils.StatusIcon.INFO);

        // The call takes the old signature, the new kid, the kid being replaced, the data file and
        // the output path, in that order; all are fixed before the lambda, so retries resend
        // identical inputs.
        SdkErrorHandler.RetryResult<ResignResult> retryResult = SdkErrorHandler.executeWithRetry(
                () -> context.getSdk().resignFileStream(oldSignature, newKid, source.kid(), dataFile, newSignature),
                "re-sign file",
                context.getInputReader(),
                context.getProperties()
        );

        if (retryResult.success()) {
            ResignResult result = retryResult.result();
            TerminalUtils.println();
            TerminalUtils.printStatus("File re-signed successfully!", TerminalUtils.StatusIcon.SUCCESS);
            TerminalUtils.println("  Old key: " + InertText.text(result.getOldKeyRequested()));
            TerminalUtils.println("  Requested new key: " + newKid);
            // Besides the result, the displayer is given the old signature path and the requested
            // new kid.
            ResultDisplayer.displayResignedSignersFromToken(result, oldSignature, newKid);
        }

        TerminalUtils.println();
        context.getInputReader().pressEnterToContinue();
    }

    private void encryptWithPublicKey(SessionContext context) {
        // The external-public-key wizard of the encryption menu streams its upload already.
        new EncryptionHandler().encryptWithPublicKey(context);
    }

    /**
     * Verifies a raw signature over a file with a caller-supplied public key, asking for what
     * verify-signature-publickey-stream takes: kty, alg, the public-key JSON file, the signature
     * file and the input file.
     */
    private void verifyWithPublicKey(SessionContext context) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Verify with Public Key (Streaming)");
        TerminalUtils.println();

        // kty and alg are taken as typed text and passed to the SDK unchanged; this method does no
        // further check on them.
        String kty = context.getInputReader().readNonEmptyWithCancel("Key type (kty, e.g. EC, RSA, ML-DSA): ");
        if (kty == null) {
            return;
        }
        String alg = context.getInputReader().readNonEmptyWithCancel("Algorithm (alg, e.g. EC-256, ML-DSA-65): ");
        if (alg == null) {
            return;
        }
        // The hint shows the JSON shape parsed below; only the publicKey member is used.
        TerminalUtils.println("Expected format: { \"publicKey\": \"<base64>\" }");
        Path publicKeyFile = context.getInputReader().readExistingFilePathWithCancel("Public key JSON file: ");
        if (publicKeyFile == null) {
            return;
        }
        Path signatureFile = context.getInputReader().readExistingFilePathWithCancel("Signature file (raw bytes): ");
        if (signatureFile == null) {
            return;
        }
        // The data file is the only input passed to the SDK as a path, so it is never loaded into
        // memory here.
        Path dataFile = context.getInputReader().readExistingFilePathWithCancel("Input file: ");
        if (dataFile == null) {
            return;
        }

        String publicKey;
        String signatureBase64;
        try {
            // Unknown properties are ignored, so a file carrying more than publicKey, such as
            // {"publicKey":"AAEC","kid":"k1"}, still parses and yields AAEC.
            publicKey = new ObjectMapper()
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(Files.readAllBytes(publicKeyFile), PublicKeyMaterial.class)
                    .getPublicKey();
            // The signature file holds raw bytes while the SDK call takes text, so the bytes are
            // Base64-encoded here; bytes 01 02 03 become AQID. Both this file and the key file are
            // read fully into memory.
            signatureBase64 = Base64.getEncoder().encodeToString(Files.readAllBytes(signatureFile));
        } catch (Exception e) {
            // Any read or parse failure ends the wizard before the SDK is called, after printing
            // the extracted message and waiting for Enter.
            TerminalUtils.printStatus("Error reading the key or signature file: " + SdkErrorHandler.extractMessage(e),
                    TerminalUtils.StatusIcon.ERROR);
            context.getInputReader().pressEnterToContinue();
            return;
        }

        TerminalUtils.println();
        TerminalUtils.printStatus("Verifying signature (streaming)...", TerminalUtils.StatusIcon.INFO);
        // publicKey and signatureBase64 are computed once above, so retries resend the same values
        // without rereading either file.
        SdkErrorHandler.RetryResult<VerifySignatureResult> retryResult = SdkErrorHandler.executeWithRetry(
                () -> context.getSdk().verifySignatureUtilityStream(kty, alg, publicKey, signatureBase64, dataFile),
                "verify signature with public key",
                context.getInputReader(),
                context.getProperties()
        );

        if (retryResult.success()) {
            TerminalUtils.println();
            // The result is read through retryResult each time rather than a local variable, with
            // the same outcome as in verifySignatureStream.
            if (retryResult.result().isValid()) {
                TerminalUtils.printStatus("Signature is VALID!", TerminalUtils.StatusIcon.SUCCESS);
            } else {
                TerminalUtils.printStatus("Signature is INVALID!", TerminalUtils.StatusIcon.ERROR);
            }
            // Signers are listed for both valid and invalid outcomes, matching the key-based
            // verify wizard.
            ResultDisplayer.displaySigners("sectionSigners", retryResult.result().getSignatureResults());
        }

        TerminalUtils.println();
        context.getInputReader().pressEnterToContinue();
    }

    /**
     * Draws nothing when the stack is empty; otherwise it prints one dimmed line that starts at
     * Main Menu.
     */
    private void displayBreadcrumbForContext(SessionContext context) {
        if (!context.getNavigationStack().isEmpty()) {
            TerminalUtils.println();
            String breadcrumb = "Main Menu";
            // Levels are joined in the stack's iteration order; with only Streaming Operations on
            // it the line reads Main Menu > Streaming Operations.
            for (String level : context.getNavigationStack()) {
                breadcrumb += " > " + level;
            }
            TerminalUtils.printStyled(breadcrumb,
                TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
        }
    }
}
