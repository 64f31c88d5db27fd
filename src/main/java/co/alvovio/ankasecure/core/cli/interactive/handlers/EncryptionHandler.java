/*
 * Runs the interactive encryption submenu: a loop reads a choice from 0 to 4 and sends it to the
 * encrypt or decrypt workflow, a re-encryption flow, or a five-step wizard that encrypts with a
 * public key loaded from a JSON file. Every path shares the SessionContext, which supplies the
 * input reader, the SDK client, the properties and a navigation stack used for the breadcrumb. The
 * menu pushes its label when it opens and pops it in a finally block, so the stack stays balanced
 * however the loop ends. SDK calls go through SdkErrorHandler.executeWithRetry, and a result is
 * shown only when the retry result reports success.
 */
package co.alvovio.ankasecure.core.cli.interactive.handlers;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.cli.common.interactive.WizardHelper;
import co.alvovio.ankasecure.core.cli.interactive.AlgorithmHelper;
import co.alvovio.ankasecure.core.cli.interactive.KeySelectionHelper;
import co.alvovio.ankasecure.core.cli.interactive.MultiKeyTokenPrompt;
import co.alvovio.ankasecure.core.cli.interactive.ui.FileIOCollector;
import co.alvovio.ankasecure.core.cli.interactive.ui.ResultDisplayer;
import co.alvovio.ankasecure.core.cli.interactive.workflows.DecryptWorkflow;
import co.alvovio.ankasecure.core.cli.interactive.workflows.EncryptWorkflow;
import co.alvovio.ankasecure.core.cli.interactive.workflows.SessionContext;
import co.alvovio.ankasecure.core.cli.model.PublicKeyMaterial;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.ReencryptResult;
import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;
import co.alvovio.ankasecure.sdk.util.InertText;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Handler for encryption and decryption operations.
 */
public class EncryptionHandler implements OperationHandler {

    /**
     * Loops until the user picks 0 or cancels, clearing the screen and redrawing the breadcrumb
     * and menu on each pass so the output of the last operation does not pile up.
     */
    @Override
    public void showMenu(SessionContext context) {
        // Pushed before the loop so every redraw of the breadcrumb includes this level; the
        // matching pop sits in the finally block below.
        context.getNavigationStack().push("Encryption & Decryption");
        try {
            while (true) {
                TerminalUtils.clearScreen();
                displayBreadcrumbForContext(context);
                TerminalUtils.println();

                TerminalUtils.println("  1. Encrypt File");
                TerminalUtils.println("  2. Decrypt File");
                TerminalUtils.println("  3. Re-encrypt File (Key Rotation)");
                TerminalUtils.println("  4. Encrypt with External Public Key");
                TerminalUtils.println();
                TerminalUtils.println("  0. Back");
                TerminalUtils.println();

                TerminalUtils.printSeparator();

                // The reader limits input to the range 0 to 4 and returns null on cancel, so after
                // this check only 1 to 4 reach the switch, which is why it has no default branch.
                Integer choice = context.getInputReader().readIntWithCancel("Select option [0-4]: ", 0, 4);
                if (choice == null || choice == 0) {
                    return;
                }

                switch (choice) {
                    case 1 -> encryptFile(context);
                    case 2 -> decryptFile(context);
                    case 3 -> reencryptFile(context);
                    case 4 -> encryptWithPublicKey(context);
                }
            }
        } finally {
            // Runs on the normal return and also when a handler throws an unchecked exception, so
            // the stack never keeps a stale "Encryption & Decryption" entry for the enclosing
            // menu.
            context.getNavigationStack().pop();
        }
    }

    /**
     * A new workflow is built for each call, so no workflow state carries over from one menu
     * selection to the next.
     */
    private void encryptFile(SessionContext context) {
        EncryptWorkflow workflow = new EncryptWorkflow();
        workflow.execute(context);
    }

    private void decryptFile(SessionContext context) {
        DecryptWorkflow workflow = new DecryptWorkflow();
        workflow.execute(context);
    }

    /**
     * Prompts in a fixed order: the new key, then the file paths, then the recipient to replace.
     * The recipient prompt reads the chosen input file, so the paths must be collected first. Each
     * early return on cancel exits the method directly and skips the closing press-Enter pause.
     */
    private void reencryptFile(SessionContext context) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Re-encrypt File (Key Rotation)");
        TerminalUtils.println();
        try {
            String newKid = KeySelectionHelper.selectEncryptionKey("New key ID: ", context.getInputReader(), context.getSdk());
            if (newKid == null) return;

            TerminalUtils.println();
            FileIOCollector.FilePaths paths = FileIOCollector.collectReencryptionPaths(context.getInputReader());
            if (paths == null) return;

            // The key ID picked here becomes the old key that the SDK call replaces with newKid; a
            // cancelled choice stops the flow before anything is sent.
            MultiKeyTokenPrompt.Choice source =
                    MultiKeyTokenPrompt.recipientToReplace(paths.getInputFile(), context.getInputReader());
            if (source.cancelled()) return;

            TerminalUtils.println();
            TerminalUtils.printStatus("Re-encrypting...", TerminalUtils.StatusIcon.INFO);

            SdkErrorHandler.RetryResult<ReencryptResult> retryResult =
                SdkErrorHandler.executeWithRetry(() ->
                    context.getSdk().reencryptFile(newKid, source.kid(), paths.getInputFile(), paths.getOutputFile()),
                    "re-encrypt file", context.getInputReader(), context.getProperties());
            // On failure nothing is displayed here, and control falls through to the shared pause.
            if (retryResult.success()) {
                ResultDisplayer.displayReencryptionResult(retryResult.result(), newKid, paths.getInputFile(), paths.getOutputFile());
            }
        } catch (Exception e) {
            // Any exception from the prompts or the SDK lands here, and only the extracted message
            // is shown before the pause below.
            ResultDisplayer.displayError(SdkErrorHandler.extractMessage(e));
        }
        TerminalUtils.println();
        context.getInputReader().pressEnterToContinue();
    }

    /**
     * A five-step wizard covering key type, algorithm, public key file, input file and output
     * file, followed by a confirmation. A null from any prompt means cancel and returns at once
     * without a pause. Error exits print a status and pause before returning.
     */
    void encryptWithPublicKey(SessionContext context) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Encrypt with External Public Key");
        TerminalUtils.println();

        TerminalUtils.printStatus("This feature encrypts without server-side key lookup", TerminalUtils.StatusIcon.INFO);
        TerminalUtils.println();
        TerminalUtils.println("You provide: kty, alg, public key file (JSON), input file, and output file");
        TerminalUtils.println();

        try {
            // Get available algorithms
            List<AlgorithmInfo> algorithms =
                AlgorithmHelper.getSupportedAlgorithms(context.getSdk());
            // With no algorithms the key-type step would have nothing to offer, so the wizard
            // stops here with an error.
            if (algorithms.isEmpty()) {
                TerminalUtils.printStatus("No algorithms available.", TerminalUtils.StatusIcon.ERROR);
                context.getInputReader().pressEnterToContinue();
                return;
            }

            // Step 1: Select Key Type
            WizardHelper.displayStepHeader(1, 5, "Key Type");

            // Get unique Ktys that support encryption (encrypt or wrapKey)
            Set<String> encryptionKtys = new LinkedHashSet<>();
            // Collects each key type with at least one algorithm whose key operations include
            // "encrypt" or "wrapKey". The LinkedHashSet drops repeats and keeps first-seen order.
            // For example, RSA(encrypt), RSA(encrypt), ML-KEM(wrapKey), ML-DSA(sign) gives [RSA,
            // ML-KEM].
            for (AlgorithmInfo alg : algorithms) {
                List<String> ops = alg.getKeyOps();
                if (ops != null && (ops.contains("encrypt") || ops.contains("wrapKey"))) {
                    encryptionKtys.add(alg.getKty());
                }
            }
            // If no algorithm lists an encryption operation, every key type is offered instead, so
            // the list is never empty once algorithms is non-empty.
            if (encryptionKtys.isEmpty()) {
                // Fallback to all Ktys if none have encryption ops
                for (AlgorithmInfo alg : algorithms) {
                    encryptionKtys.add(alg.getKty());
                }
            }

            TerminalUtils.println("Select key type:");
            TerminalUtils.println();
            List<String> ktyList = new ArrayList<>(encryptionKtys);
            for (int i = 0; i < ktyList.size(); i++) {
                String kty = ktyList.get(i);
                String description = getKeyTypeDescription(kty);
                TerminalUtils.println(String.format("  %d. %s - %s", i + 1, InertText.text(kty), description));
            }
            TerminalUtils.println();

            // Input is limited to 1 through the list size, so ktyChoice - 1 is always a valid
            // index into ktyList.
            Integer ktyChoice = context.getInputReader().readIntWithCancel(
                "Enter choice [1-" + ktyList.size() + ", 'cancel'=back]: ", 1, ktyList.size());
            if (ktyChoice == null) return;
            String selectedKty = ktyList.get(ktyChoice - 1);

            // Step 2: Select Algorithm
            WizardHelper.displayStepHeader(2, 5, "Algorithm");

            // Filter algorithms by selected Kty
            List<AlgorithmInfo> filteredAlgs =
                algorithms.stream()
                    .filter(alg -> selectedKty.equals(alg.getKty()))
                    .collect(Collectors.toList());

            // selectedKty came from this same algorithm list, but the check still guards the index
            // arithmetic below against an empty filtered list.
            if (filteredAlgs.isEmpty()) {
                TerminalUtils.printStatus("No algorithms found for key type: " + InertText.text(selectedKty), TerminalUtils.StatusIcon.ERROR);
                context.getInputReader().pressEnterToContinue();
                return;
            }

            TerminalUtils.println("Select algorithm for " + InertText.text(selectedKty) + ":");
            TerminalUtils.println();
            for (int i = 0; i < filteredAlgs.size(); i++) {
                AlgorithmInfo alg = filteredAlgs.get(i);
                String display = String.format("  %d. %s", i + 1, InertText.text(alg.getAlg()));
                // The security level is appended only when the server provides one; a null level
                // leaves the line as just the number and algorithm name.
                if (alg.getSecurityLevel() != null) {
                    display += " (" + alg.getSecurityLevel() + "-bit security)";
                }
                // Marks the second entry when there are two or more, otherwise the only one. With
                // 3 algorithms, min(1, 2) = 1 tags the entry shown as "2."; with 1 algorithm,
                // min(1, 0) = 0 tags entry "1.".
                if (i == Math.min(1, filteredAlgs.size() - 1)) {
                    display += " [Recommended]";
                }
                TerminalUtils.println(display);
            }
            TerminalUtils.println();

            Integer algChoice = context.getInputReader().readIntWithCancel(
                "Enter choice [1-" + filteredAlgs.size() + ", 'cancel'=back]: ", 1, filteredAlgs.size());
            if (algChoice == null) return;
            String selectedAlg = filteredAlgs.get(algChoice - 1).getAlg();

            // Step 3: Get Public Key File
            WizardHelper.displayStepHeader(3, 5, "Public Key File");
            TerminalUtils.println("Provide path to JSON file containing the exported public key.");
            TerminalUtils.println("Expected format: { \"publicKey\": \"<base64>\" }");
            TerminalUtils.println();
            TerminalUtils.println("Examples: publickey.json, C:\\Keys\\key.json, ~/keys/public.json");
            // Returns null on cancel; the reader accepts only paths to files that already exist.
            Path publicKeyPath = context.getInputReader().readExistingFilePathWithCancel("Public key JSON file: ");
            if (publicKeyPath == null) return;

            // Parse the JSON file using PublicKeyMaterial DTO
            String publicKey;
            try {
                // Unknown properties are ignored, so an exported key file with fields beyond
                // publicKey still parses into PublicKeyMaterial.
                ObjectMapper om = new ObjectMapper()
                    .registerModule(new JavaTimeModule())
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                PublicKeyMaterial eks = om.readValue(Files.readAllBytes(publicKeyPath), PublicKeyMaterial.class);
                publicKey = eks.getPublicKey();
                // A missing or whitespace-only publicKey is rejected here, before any file prompt
                // or SDK call.
                if (publicKey == null || publicKey.isBlank()) {
                    TerminalUtils.printStatus("No publicKey field found in JSON file", TerminalUtils.StatusIcon.ERROR);
                    context.getInputReader().pressEnterToContinue();
                    return;
                }
                TerminalUtils.printStatus("Public key loaded successfully", TerminalUtils.StatusIcon.SUCCESS);
            } catch (Exception e) {
                // Covers both read failures and JSON parse failures; the wizard stops instead of
                // going on without a key.
                TerminalUtils.printStatus("Error reading public key file: " + SdkErrorHandler.extractMessage(e), TerminalUtils.StatusIcon.ERROR);
                context.getInputReader().pressEnterToContinue();
                return;
            }

            // Step 4: Input File
            WizardHelper.displayStepHeader(4, 5, "Input File");
            TerminalUtils.println("Examples: document.pdf, C:\\Files\\data.txt, ~/docs/file.txt");
            Path inputPath = context.getInputReader().readExistingFilePathWithCancel("File to encrypt: ");
            if (inputPath == null) return;

            // Step 5: Output File
            WizardHelper.displayStepHeader(5, 5, "Output File");
            TerminalUtils.println("Examples: encrypted.jwet, output/result.jwet, ~/secure/data.jwet");
            Path outputPath = context.getInputReader().readOutputFilePathWithCancel("Output file: ", ".jwet");
            if (outputPath == null) return;

            // Confirm and encrypt
            TerminalUtils.println();
            TerminalUtils.printSeparator();
            TerminalUtils.println();
            TerminalUtils.println("  Key Type: " + InertText.text(selectedKty));
            TerminalUtils.println("  Algorithm: " + InertText.text(selectedAlg));
            // Only the file name is shown for the key and input files, while the output path is
            // printed in full as returned by the reader.
            TerminalUtils.println("  Public Key: " + publicKeyPath.getFileName());
            TerminalUtils.println("  Input: " + inputPath.getFileName());
            TerminalUtils.println("  Output: " + outputPath);
            TerminalUtils.println();

            // The confirmation defaults to yes. Both null (cancel) and false (no) count as
            // declining, and both print a message and pause before returning.
            Boolean proceed = context.getInputReader().confirm("Proceed with encryption?", true);
            if (proceed == null || !proceed) {
                TerminalUtils.printStatus("Encryption cancelled.", TerminalUtils.StatusIcon.INFO);
                context.getInputReader().pressEnterToContinue();
                return;
            }

            TerminalUtils.println();
            TerminalUtils.printStatus("Encrypting file...", TerminalUtils.StatusIcon.INFO);

            // The publicKey string from the JSON file is passed as it is, together with the chosen
            // key type and algorithm; this call does not look up a key ID.
            SdkErrorHandler.RetryResult<EncryptResult> retryResult =
                SdkErrorHandler.executeWithRetry(() ->
                    context.getSdk().encryptFileUtilityStream(selectedKty, selectedAlg, publicKey, inputPath, outputPath),
                    "encrypt file with external public key", context.getInputReader(), context.getProperties());

            if (retryResult.success()) {
                EncryptResult result = retryResult.result();
                TerminalUtils.println();
                TerminalUtils.printStatus("File encrypted successfully!", TerminalUtils.StatusIcon.SUCCESS);
                TerminalUtils.println();
                TerminalUtils.println("  Algorithm used: " + InertText.text(result.getAlgorithmUsed()));
                TerminalUtils.println("  Output file: " + outputPath);
                // Warnings are listed only when the result carries a non-null, non-empty list, one
                // line per warning message.
                if (result.getWarnings() != null && !result.getWarnings().isEmpty()) {
                    TerminalUtils.println();
                    TerminalUtils.printStatus("Warnings:", TerminalUtils.StatusIcon.WARNING);
                    for (CryptoWarning warning : result.getWarnings()) {
                        TerminalUtils.println("  - " + InertText.text(warning.message()));
                    }
                }
            }

        } catch (Exception e) {
            // Catches anything outside the key-file block, including SDK failures that escape the
            // retry helper, then falls through to the shared pause.
            TerminalUtils.println();
            TerminalUtils.printStatus("Unexpected error: " + SdkErrorHandler.extractMessage(e),
                TerminalUtils.StatusIcon.ERROR);
        }
        TerminalUtils.println();
        context.getInputReader().pressEnterToContinue();
    }

    /**
     * Get a human-readable description for a key type.
     */
    private String getKeyTypeDescription(String kty) {
        // Matching is exact and case-sensitive, and any value not listed maps to "Unknown key
        // type". A null kty makes the string switch throw NullPointerException, which the wizard's
        // outer catch reports.
        return switch (kty) {
            case "RSA" -> "RSA encryption and signatures";
            case "EC" -> "Elliptic Curve cryptography";
            case "OKP" -> "Edwards Curve Keys (Ed25519, Ed448)";
            case "oct" -> "Symmetric Key Material (AES, ChaCha20)";
            case "ML-KEM" -> "Post-Quantum Key Encapsulation (Kyber)";
            case "HQC" -> "Hamming Quasi-Cyclic - Post-Quantum KEM";
            case "FRODO" -> "FrodoKEM - Post-Quantum Key Encapsulation";
            case "CMCE" -> "Classic McEliece - Post-Quantum KEM";
            case "BIKE" -> "Bit Flipping Key Encapsulation - Post-Quantum KEM";
            case "SABER" -> "SABER - Post-Quantum Key Encapsulation";
            case "NTRU" -> "NTRU - Post-Quantum Key Encapsulation";
            case "NTRUPRIME" -> "NTRU Prime - Post-Quantum Key Encapsulation";
            case "SMAUG-T" -> "SMAUG-T - Korean KpqC Lattice KEM (Experimental)";
            case "ML-DSA" -> "Post-Quantum Digital Signatures (Dilithium)";
            case "FALCON" -> "Falcon Post-Quantum Signatures";
            case "SLH-DSA" -> "SLH-DSA (SPHINCS+) Signatures";
            case "XMSS" -> "eXtended Merkle Signature Scheme - PQ Signatures";
            case "LMS" -> "Leighton-Micali Signatures - Hash-Based PQ Signatures";
            case "SM2" -> "ShangMi 2 - Chinese National Elliptic Curve Standard";
            case "GOST-EC" -> "GOST Elliptic Curve - Russian Cryptographic Standard";
            case "COMPOSITE" -> "Hybrid Classical + Post-Quantum pairing";
            default -> "Unknown key type";
        };
    }

    /**
     * Builds "Main Menu" followed by " > level" for each stack entry in the stack's iteration
     * order. With only this menu pushed it prints "Main Menu > Encryption & Decryption"; with an
     * empty stack it prints nothing.
     */
    private void displayBreadcrumbForContext(SessionContext context) {
        if (!context.getNavigationStack().isEmpty()) {
            TerminalUtils.println();
            StringBuilder breadcrumb = new StringBuilder("Main Menu");
            for (String level : context.getNavigationStack()) {
                breadcrumb.append(" > ").append(level);
            }
            TerminalUtils.printStyled(breadcrumb.toString(), TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
        }
    }
}
