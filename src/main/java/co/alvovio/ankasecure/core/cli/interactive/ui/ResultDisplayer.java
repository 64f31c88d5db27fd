/*
 * Prints the outcome of each interactive crypto operation to the terminal, with one public method
 * per operation. Each method prints a status line, key and material-version details, file paths
 * and then a warnings block. Strings taken from the result, such as key names, algorithms and
 * warning texts, go through InertText.text before printing, while the caller's requested key IDs
 * and file paths print as given. Shared private helpers do the repeated work: printMaterialVersion
 * drops absent versions, displayLines prints an indented list under a heading from the message
 * bundle, and displayWarnings colours each warning by severity. The two combined-workflow views
 * clear the screen first and group details under styled headings; the single-operation views add
 * to whatever is already on screen.
 */
package co.alvovio.ankasecure.core.cli.interactive.ui;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.JwsOutputInspector;
import co.alvovio.ankasecure.core.cli.util.MultiKeyTokenInspector;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;
import co.alvovio.ankasecure.sdk.model.DecryptVerifyResult;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.ReencryptResult;
import co.alvovio.ankasecure.sdk.model.ResignResult;
import co.alvovio.ankasecure.sdk.model.SignEncryptResult;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;
import co.alvovio.ankasecure.sdk.model.warning.GenericWarning;
import co.alvovio.ankasecure.sdk.model.warning.KeyExpirationWarning;
import co.alvovio.ankasecure.sdk.model.warning.UsageLimitWarning;
import co.alvovio.ankasecure.sdk.model.warning.WarningSeverity;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.model.ReencryptedRecipient;
import co.alvovio.secure.client.model.SignatureResult;

import java.nio.file.Path;
import java.util.List;

/**
 * Utility for displaying operation results in a consistent format.
 * Separates result display logic from business logic.
 * <p>
 * Includes warning display for all operations.
 * </p>
 */
public class ResultDisplayer {

    /**
     * Prints a material-version line only when one was reported; the line is
     * omitted when the version is null.
     */
    private static void printMaterialVersion(String label, Integer version) {
        // Null means the result carried no version; concatenating it anyway would print the
        // literal text null.
        if (version != null) {
            TerminalUtils.println("  " + label + ": " + version);
        }
    }

    /**
     * Renders a list of multi-key signers, one per line, beneath a section label.
     */
    public static void displaySigners(String labelKey, List<SignatureResult> signers) {
        // labelKey is a message-bundle key, not display text, because displayLines resolves it
        // through AnkaSecureCLI.MSG; CliIo.signerLines turns each signer result into one display
        // string.
        displayLines(labelKey, CliIo.signerLines(signers));
    }

    /**
     * Renders re-encrypted recipients. Prefers the rotation report's own recipient
     * list; when it is absent, the section is derived from the input token's
     * recipient headers.
     */
    public static void displayReencryptedRecipients(ReencryptResult result, Path inputFile, String newKid) {
        // Only a null list selects the token fallback; an empty reported list still takes the
        // first branch, and displayLines then prints nothing if no lines result.
        List<ReencryptedRecipient> reported = result.getRecipients();
        if (reported != null) {
            displayLines("sectionRecipients", CliIo.recipientLines(reported));
        } else {
            // The fallback reads recipient headers from the original input file, so inputFile must
            // still exist and be readable after the operation; the old key from the result and the
            // new key ID are passed along with those headers.
            displayLines("sectionRecipientsFromToken",
                    CliIo.keysFromTokenLines(MultiKeyTokenInspector.recipients(inputFile),
                            result.getOldKeyRequested(), newKid));
        }
    }

    /**
     * Derives and renders the re-signed signer section from the input signature's
     * signer headers.
     */
    public static void displayResignedSignersFromToken(ResignResult result, Path oldSignature, String newKid) {
        // There is no reported-list branch here: the section always comes from re-reading the old
        // signature file's signer headers.
        displayLines("sectionSignersFromToken",
                CliIo.keysFromTokenLines(MultiKeyTokenInspector.signatures(oldSignature),
                        result.getOldKeyRequested(), newKid));
    }

    /** Renders a labelled, indented block of lines, skipping it when empty. */
    private static void displayLines(String labelKey, java.util.List<String> lines) {
        // An empty list drops the whole section, heading included. A null list would throw
        // NullPointerException here, so the line-building helpers must return a list.
        if (lines.isEmpty()) {
            return;
        }
        // The heading is indented two spaces and each entry four, so entries sit under their
        // heading.
        TerminalUtils.println("  " + AnkaSecureCLI.MSG.getString(labelKey) + ":");
        for (String line : lines) {
            TerminalUtils.println("    " + line);
        }
    }

    /**
     * Displays unified warnings section for any crypto operation result.
     * Only displays when warnings exist.
     *
     * @param warnings list of crypto warnings (may be null or empty)
     */
    private static void displayWarnings(java.util.List<co.alvovio.ankasecure.sdk.model.warning.CryptoWarning> warnings) {
        // Null and empty are treated alike, so callers can pass result getters straight in without
        // checks.
        if (warnings == null || warnings.isEmpty()) {
            return;
        }

        TerminalUtils.println();
        TerminalUtils.println("  Warnings:");
        for (co.alvovio.ankasecure.sdk.model.warning.CryptoWarning w : warnings) {
            // Color-code by severity
            String color = switch (w.severity()) {
                // This switch expression has no default, so it compiles only while these four
                // constants cover the whole severity enum; a new severity needs a case here. INFO
                // uses the reset code, which means the terminal's default colour.
                case CRITICAL -> "\033[31m";  // Red
                case WARNING -> "\033[33m";   // Yellow
                case NOTICE -> "\033[34m";    // Blue
                case INFO -> "\033[0m";       // Default
            };

            // Display warning with sanitized text
            switch (w) {
                // This pattern switch has no default, so it compiles only while these three cases
                // cover every permitted subtype of CryptoWarning. Each message line ends with the
                // reset code so the colour does not run into later output.
                case KeyExpirationWarning kew -> {
                    TerminalUtils.println(color + "    ⚠ " + InertText.text(w.message()) + "\033[0m");
                    // Show recommended action for high-priority warnings
                    if (kew.severity() == WarningSeverity.CRITICAL || kew.severity() == WarningSeverity.WARNING) {
                        // The recommended action appears only for CRITICAL and WARNING; NOTICE and
                        // INFO expiry warnings print the message alone.
                        TerminalUtils.println("      → " + InertText.text(w.recommendedAction()));
                    }
                }
                case UsageLimitWarning ulw -> {
                    TerminalUtils.println(color + "    ⚠ " + InertText.text(w.message()) + "\033[0m");
                    // Show recommended action for high-priority warnings
                    if (ulw.severity() == WarningSeverity.CRITICAL || ulw.severity() == WarningSeverity.WARNING) {
                        // Same gate as the expiry branch: only CRITICAL and WARNING usage-limit
                        // warnings get the action line.
                        TerminalUtils.println("      → " + InertText.text(w.recommendedAction()));
                    }
                }
                case GenericWarning gw -> {
                    // Generic warnings print rawMessage rather than message and never show a
                    // recommended action, whatever their severity.
                    TerminalUtils.println(color + "    ⚠ " + InertText.text(gw.rawMessage()) + "\033[0m");
                }
            }
        }
    }

    /**
     * Displays encryption operation results.
     */
    public static void displayEncryptionResult(
            EncryptResult result,
            String requestedKid,
            Path inputFile,
            Path outputFile) {
        TerminalUtils.println();
        TerminalUtils.printStatus("File encrypted successfully!", TerminalUtils.StatusIcon.SUCCESS);
        // requestedKid is the key ID the caller asked for and prints without wrapping, unlike the
        // values read from the result.
        TerminalUtils.println("  Requested key: " + requestedKid);
        // The version line is skipped when none was reported, so the number of lines in this block
        // can vary.
        printMaterialVersion("Material version", result.getMaterialVersion());
        TerminalUtils.println("  Algorithm: " + InertText.text(result.getAlgorithmUsed()));
        TerminalUtils.println("  Input: " + inputFile);
        TerminalUtils.println("  Output: " + outputFile);
        displayWarnings(result.getWarnings());
    }

    /**
     * Displays decryption operation results.
     */
    public static void displayDecryptionResult(
            DecryptResultMetadata result,
            Path inputFile,
            Path outputFile) {
        TerminalUtils.println();
        TerminalUtils.printStatus("File decrypted successfully!", TerminalUtils.StatusIcon.SUCCESS);
        // Decryption takes no requested-key argument; the key shown comes from the result.
        TerminalUtils.println("  Key: " + InertText.text(result.getKeyRequested()));
        printMaterialVersion("Material version", result.getMaterialVersion());
        TerminalUtils.println("  Input: " + inputFile);
        TerminalUtils.println("  Output: " + outputFile);
        displayWarnings(result.getWarnings());
    }

    /**
     * Displays signing operation results.
     */
    public static void displaySigningResult(
            SignResult result,
            String requestedKid,
            Path inputFile,
            Path signatureFile) {
        TerminalUtils.println();
        TerminalUtils.printStatus("File signed successfully!", TerminalUtils.StatusIcon.SUCCESS);
        TerminalUtils.println("  Requested key: " + requestedKid);
        printMaterialVersion("Material version", result.getMaterialVersion());
        TerminalUtils.println("  Input: " + inputFile);
        // The next line inspects signatureFile on disk through JwsOutputInspector, so the
        // signature must already be written when this is called.
        TerminalUtils.println("  Signature: " + signatureFile);
        // Report the serialization that was actually written by inspecting the file.
        TerminalUtils.println("  Serialization: " + JwsOutputInspector.describeFile(signatureFile));
        displayWarnings(result.getWarnings());
    }

    /**
     * Displays verification operation results.
     */
    public static void displayVerificationResult(
            VerifySignatureResult result,
            Path signatureFile) {
        TerminalUtils.println();
        // The headline uses only the overall validity flag; per-signer details follow below.
        if (result.isValid()) {
            TerminalUtils.printStatus("Signature is VALID!", TerminalUtils.StatusIcon.SUCCESS);
        } else {
            TerminalUtils.printStatus("Signature is INVALID!", TerminalUtils.StatusIcon.ERROR);
        }
        // Per-signer detail
        TerminalUtils.println();
        // displayLines leaves out the whole section when no signer lines result.
        displaySigners("sectionSigners", result.getSignatureResults());
        // A null summary means no timestamp line; this check only guards the printing.
        String qtSummary = JwsOutputInspector.qualifiedTimestampSummary(result.getQualifiedTimestamp());
        if (qtSummary != null) {
            TerminalUtils.println("  " + qtSummary);
        }
        displayWarnings(result.getWarnings());
    }

    /**
     * Displays re-encryption operation results.
     */
    public static void displayReencryptionResult(
            ReencryptResult result,
            String newKidRequested,
            Path inputFile,
            Path outputFile) {
        TerminalUtils.println();
        TerminalUtils.printStatus("File re-encrypted successfully!", TerminalUtils.StatusIcon.SUCCESS);
        // The old key comes from the result and is wrapped, while the new key is the caller's
        // requested ID.
        TerminalUtils.println("  Old key: " + InertText.text(result.getOldKeyRequested()));
        // Source and target versions are each optional and print independently, so either one can
        // appear alone.
        printMaterialVersion("Source material version", result.getSourceMaterialVersion());
        TerminalUtils.println("  Requested new key: " + newKidRequested);
        printMaterialVersion("Target material version", result.getTargetMaterialVersion());
        TerminalUtils.println("  Input: " + inputFile);
        TerminalUtils.println("  Output: " + outputFile);
        // Show the recipients after rotation
        displayReencryptedRecipients(result, inputFile, newKidRequested);
        // Warnings come last, after the recipient section, which may read inputFile when the
        // result has no recipient list.
        displayWarnings(result.getWarnings());
    }

    /**
     * Displays re-signing operation results.
     */
    public static void displayResigningResult(
            ResignResult result,
            String newKidRequested,
            Path oldSignatureFile,
            Path newSignatureFile) {
        TerminalUtils.println();
        TerminalUtils.printStatus("File re-signed successfully!", TerminalUtils.StatusIcon.SUCCESS);
        TerminalUtils.println("  Old key: " + InertText.text(result.getOldKeyRequested()));
        printMaterialVersion("Source material version", result.getSourceMaterialVersion());
        TerminalUtils.println("  Requested new key: " + newKidRequested);
        printMaterialVersion("Target material version", result.getTargetMaterialVersion());
        TerminalUtils.println("  Old signature: " + oldSignatureFile);
        // The serialization line below re-reads newSignatureFile from disk, so the new signature
        // must already exist.
        TerminalUtils.println("  New signature: " + newSignatureFile);
        // Inspect the serialization that was actually written.
        TerminalUtils.println("  Serialization: " + JwsOutputInspector.describeFile(newSignatureFile));
        // Surface each signer of the input signature
        displaySigners("sectionInputSigners", result.getSignatureResults());
        displayWarnings(result.getWarnings());
    }

    /**
     * Displays sign & encrypt operation results (two-operation workflow).
     * <p>
     * Shows success message, output file, signature/encryption metadata, and warnings.
     * </p>
     */
    public static void displaySignEncryptResult(
            SignEncryptResult result,
            Path outputFile) {
        // Clearing first discards any progress output from the two steps, so this summary stands
        // alone on screen.
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printStatus(
                "Sign & Encrypt Completed Successfully!",
                TerminalUtils.StatusIcon.SUCCESS);
        TerminalUtils.println();
        TerminalUtils.printSeparator();
        TerminalUtils.println();

        // Output File
        TerminalUtils.printStyled(
                "Output File:",
                TerminalUtils.Color.GREEN,
                TerminalUtils.Style.BOLD);
        // The absolute path is shown here, whereas the single-operation views print paths as
        // given.
        TerminalUtils.println("  " + outputFile.toAbsolutePath());
        TerminalUtils.println();

        // Signature Metadata
        TerminalUtils.printStyled(
                "Signature Metadata:",
                TerminalUtils.Color.CYAN,
                TerminalUtils.Style.BOLD);
        TerminalUtils.println("  Key Requested:     " + InertText.text(result.getSignKeyRequested()));
        // This inline null check does the same job as printMaterialVersion but with the wider
        // aligned label used in this view.
        if (result.getSignMaterialVersion() != null) {
            TerminalUtils.println("  Material Version:  " + result.getSignMaterialVersion());
        }
        TerminalUtils.println("  Algorithm:         " + InertText.text(result.getSignAlgorithmUsed()));
        // Sign warnings print inside the signature section and encrypt warnings inside the
        // encryption section, so each stays next to the step that raised it.
        displayWarnings(result.getSignWarnings());
        TerminalUtils.println();

        // Encryption Metadata
        TerminalUtils.printStyled(
                "Encryption Metadata:",
                TerminalUtils.Color.CYAN,
                TerminalUtils.Style.BOLD);
        TerminalUtils.println("  Key Requested:     " + InertText.text(result.getEncryptKeyRequested()));
        if (result.getEncryptMaterialVersion() != null) {
            TerminalUtils.println("  Material Version:  " + result.getEncryptMaterialVersion());
        }
        TerminalUtils.println("  Algorithm:         " + InertText.text(result.getEncryptAlgorithmUsed()));
        displayWarnings(result.getEncryptWarnings());
        TerminalUtils.println();

        // Success indicator if no warnings
        if (!result.hasAnyWarnings()) {
            // Printed only when hasAnyWarnings reports none; otherwise the view ends after the
            // encryption block.
            TerminalUtils.printStatus(
                    "Operation completed with no warnings",
                    TerminalUtils.StatusIcon.SUCCESS);
        }
    }

    /**
     * Displays decrypt & verify operation results (two-operation workflow).
     * <p>
     * Shows success message, output file, decryption/verification metadata,
     * and any warnings from decryption.
     * </p>
     */
    public static void displayDecryptVerifyResult(
            DecryptVerifyResult result,
            Path outputFile) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();

        // Success message varies based on signature validity
        if (result.isSignatureValid()) {
            // Both branches follow a decryption the message calls successful; an invalid signature
            // gets the WARNING icon, not ERROR.
            TerminalUtils.printStatus(
                    "Decrypt & Verify Completed Successfully!",
                    TerminalUtils.StatusIcon.SUCCESS);
        } else {
            TerminalUtils.printStatus(
                    "Decrypt successful but signature INVALID!",
                    TerminalUtils.StatusIcon.WARNING);
        }
        TerminalUtils.println();
        TerminalUtils.printSeparator();
        TerminalUtils.println();

        // Output File
        TerminalUtils.printStyled(
                "Output File:",
                TerminalUtils.Color.GREEN,
                TerminalUtils.Style.BOLD);
        TerminalUtils.println("  " + outputFile.toAbsolutePath());
        TerminalUtils.println();

        // Decryption Metadata
        TerminalUtils.printStyled(
                "Decryption Metadata:",
                TerminalUtils.Color.CYAN,
                TerminalUtils.Style.BOLD);
        TerminalUtils.println("  Key:               " + InertText.text(result.getDecryptKeyRequested()));
        if (result.getDecryptMaterialVersion() != null) {
            TerminalUtils.println("  Material Version:  " + result.getDecryptMaterialVersion());
        }
        TerminalUtils.println("  Algorithm:         " + InertText.text(result.getDecryptAlgorithmUsed()));
        // Only decryption-side warnings are printed; the verification section below has no
        // warnings block of its own.
        displayWarnings(result.getDecryptWarnings());
        TerminalUtils.println();

        // Verification Metadata
        TerminalUtils.printStyled(
                "Verification Metadata:",
                TerminalUtils.Color.CYAN,
                TerminalUtils.Style.BOLD);
        // Validity is shown twice, in the headline status and here, both read from
        // isSignatureValid.
        TerminalUtils.println("  Signature:         " +
                (result.isSignatureValid() ? "VALID ✓" : "INVALID ✗"));
        // Every verified signer
        displaySigners("sectionSigners", result.getSignatureResults());
        String qtSummary = JwsOutputInspector.qualifiedTimestampSummary(result.getQualifiedTimestamp());
        if (qtSummary != null) {
            TerminalUtils.println("  " + qtSummary);
        }
        TerminalUtils.println();

        // Success indicator if no warnings
        if (!result.hasAnyWarnings()) {
            TerminalUtils.printStatus(
                    "Operation completed with no warnings",
                    TerminalUtils.StatusIcon.SUCCESS);
        }
    }

    /**
     * Displays error message.
     */
    public static void displayError(String message) {
        TerminalUtils.println();
        // Adds the Error: prefix and the ERROR icon; the message prints as given, without
        // InertText wrapping.
        TerminalUtils.printStatus("Error: " + message, TerminalUtils.StatusIcon.ERROR);
    }

}
