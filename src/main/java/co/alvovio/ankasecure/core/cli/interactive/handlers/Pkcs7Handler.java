/*
 * Runs the interactive terminal screens for analyzing PKCS#7/CMS files and converting them to
 * JOSE, with every server call made through the SDK held by the session context. showMenu loops
 * until the user goes back and dispatches to four standalone tools (synchronous and streaming
 * analysis, synchronous and streaming conversion) and to a five-step guided wizard. The wizard
 * passes a FileInfo into analysis, which yields CertificateRequirements. It then gets an optional
 * decryption kid and an output path, converts, and records each step's outcome in one
 * WizardProgress that the final summary reads. Every SDK call is wrapped in
 * SdkErrorHandler.executeWithRetry, and the code branches on the returned RetryResult. The
 * synchronous paths Base64-encode the whole file in memory, while the streaming paths hand the SDK
 * a File.
 */
package co.alvovio.ankasecure.core.cli.interactive.handlers;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.cli.common.interactive.WizardHelper;
import co.alvovio.ankasecure.core.cli.interactive.KeySelectionHelper;
import co.alvovio.ankasecure.core.cli.interactive.workflows.SessionContext;
import co.alvovio.ankasecure.core.cli.util.EnumVocabulary;
import co.alvovio.ankasecure.core.cli.util.Pkcs7UploadLimits;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.model.MigrationWorkflowResult;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.model.Pkcs7AnalysisRequest;
import co.alvovio.secure.client.model.Pkcs7AnalysisResponse;
import co.alvovio.secure.client.model.Pkcs7ConversionRequest;
import co.alvovio.secure.client.model.Pkcs7ConversionResponse;
import co.alvovio.secure.client.model.Pkcs7ConversionStreamRequest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Interactive handler for PKCS#7/CMS analysis and conversion to JOSE.
 *
 * <p>Offers a guided migration workflow plus separate analysis and conversion tools,
 * each in a synchronous and a streaming variant.
 */
public class Pkcs7Handler implements OperationHandler {

    /** Menu vocabulary for serialization, taken from the SDK's enum constants. */
    static final java.util.List<Pkcs7ConversionRequest.SerializationEnum> SERIALIZATION_CHOICES =
            EnumVocabulary.PKCS7_SERIALIZATION.constants();

    /** Menu vocabulary for targetFormat. */
    static final java.util.List<Pkcs7ConversionRequest.TargetFormatEnum> TARGET_FORMAT_CHOICES =
            EnumVocabulary.PKCS7_TARGET_FORMAT.constants();

    /** Builds the menu label for each enum constant: 1-based position + the constant name,
     *  tagged "(recommended)" on the recommended member — e.g. "4. AUTO (recommended)".
     *  Display-only: the selected value is {@code choices.get(selection - 1)}, never parsed
     *  from these labels. */
    static <E extends Enum<E>> java.util.List<String> menuLines(java.util.List<E> choices, E recommended) {
        // The list is sized to the number of choices, and an empty choice list gives an empty
        // result; for choices [A, B] with B recommended the lines are "1. A" and "2. B
        // (recommended)", and a null recommended tags no line because the identity comparison
        // never matches.
        java.util.List<String> lines = new java.util.ArrayList<>(choices.size());
        // Index i is 0-based, so the printed number i + 1 lines up with the 1-based selection that
        // callers turn back into choices.get(selection - 1).
        for (int i = 0; i < choices.size(); i++) {
            E choice = choices.get(i);
            lines.add((i + 1) + ". " + choice.name() + (choice == recommended ? " (recommended)" : ""));
        }
        // List.copyOf returns an unmodifiable list, so callers can only iterate the lines, which
        // is all the conversion screen does.
        return java.util.List.copyOf(lines);
    }

    /**
     * Pushes one breadcrumb level, redraws the menu and runs the chosen tool until the user picks
     * 0 or cancels; the finally block pops that level even when a tool throws out of the loop, so
     * the shared navigation stack stays balanced.
     */
    @Override
    public void showMenu(SessionContext context) {
        // The push comes before the loop, so the breadcrumb drawn on every pass already includes
        // this menu's level.
        context.getNavigationStack().push("PKCS#7 to JOSE");

        try {
            // Each pass clears and redraws the whole menu, because every tool clears the screen
            // and prints its own output before returning here.
            while (true) {
                TerminalUtils.clearScreen();
                // The breadcrumb is drawn from the navigation stack, and this handler has just
                // pushed onto it, so the stack is not empty on this path.
                displayBreadcrumbForContext(context);

                TerminalUtils.println();
                TerminalUtils.printHeader("PKCS#7/CMS to JOSE Conversion");
                TerminalUtils.println();
                TerminalUtils.println("  Convert legacy PKCS#7/CMS formats to modern PQC-ready JOSE");
                TerminalUtils.println();
                TerminalUtils.printSeparator();
                TerminalUtils.println();

                // Guided Migration Section
                TerminalUtils.printStyled("  ┌─ GUIDED WORKFLOW (Recommended) ──────────────────────────┐",
                        TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
                TerminalUtils.println("  │                                                         │");
                TerminalUtils.printStyled("  │  1. Migrate PKCS#7 to JOSE          ⭐ RECOMMENDED      │",
                        TerminalUtils.Color.GREEN, TerminalUtils.Style.BOLD);
                TerminalUtils.println("  │     → Analyze + convert (auto size detection)           │");
                TerminalUtils.println("  │       Encrypted? naming the decrypting key is optional  │");
                TerminalUtils.println("  │                                                         │");
                TerminalUtils.printStyled("  └─────────────────────────────────────────────────────────┘",
                        TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);

                TerminalUtils.println();
                TerminalUtils.printStyled("  ┌─ ANALYSIS TOOLS ────────────────────────────────────────┐",
                        TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
                TerminalUtils.println("  │  2. Analyze PKCS#7 Structure (files up to 5 MB)         │");
                TerminalUtils.println("  │     → Signers, recipients, keys a conversion needs      │");
                TerminalUtils.println("  │                                                         │");
                TerminalUtils.println("  │  3. Analyze PKCS#7 Streaming (files above 5 MB)         │");
                TerminalUtils.println("  │     → Incremental analysis, no server size limit        │");
                TerminalUtils.printStyled("  └─────────────────────────────────────────────────────────┘",
                        TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);

                TerminalUtils.println();
                TerminalUtils.printStyled("  ┌─ CONVERSION TOOLS ──────────────────────────────────────┐",
                        TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
                TerminalUtils.println("  │  4. Convert to JOSE (files up to 5 MB)                  │");
                TerminalUtils.println("  │     → Convert PKCS#7 to JWE/JWS format                  │");
                TerminalUtils.println("  │                                                         │");
                TerminalUtils.println("  │  5. Convert to JOSE Streaming (files above 5 MB)        │");
                TerminalUtils.println("  │     → Memory-efficient conversion for large files       │");
                TerminalUtils.printStyled("  │     ⚠️  Returns raw JOSE (analyze first recommended)    │",
                        TerminalUtils.Color.YELLOW, TerminalUtils.Style.NORMAL);
                TerminalUtils.printStyled("  └─────────────────────────────────────────────────────────┘",
                        TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);

                TerminalUtils.println();
                TerminalUtils.println("  0. Back to Main Menu");
                TerminalUtils.println();
                TerminalUtils.printSeparator();

                // Pressing Enter selects the guided migration (option 1)
                Integer choice = context.getInputReader().readIntWithCancel(
                        "Select option [0-5] (⭐ press Enter for guided migration): ", 0, 5, 1);

                // Both a cancel (null) and 0 leave the menu; the return still runs the finally
                // block, which pops the level pushed above.
                if (choice == null || choice == 0) {
                    return;
                }

                // No default branch exists, so a value outside 1 to 5 would run nothing and the
                // loop would simply redraw the menu.
                switch (choice) {
                    case 1 -> migratePkcs7ToJose(context);
                    case 2 -> analyzePkcs7(context);
                    case 3 -> analyzePkcs7Stream(context);
                    case 4 -> convertPkcs7(context);
                    case 5 -> convertPkcs7Stream(context);
                }
            }
        } finally {
            // Pairs with the push at the top of showMenu; removing it would leave a stale "PKCS#7
            // to JOSE" level in every later breadcrumb.
            context.getNavigationStack().pop();
        }
    }

    /**
     * Analyze PKCS#7 file (files up to 5 MB; larger files go through the streaming entry)
     */
    private void analyzePkcs7(SessionContext context) {
        // Reads the file path and an optional JSON output path, sends the file Base64-encoded in
        // one synchronous analysis request, prints the detected format, counts and compatibility
        // notes, and can save the full response as JSON before pausing.
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Analyze PKCS#7/CMS Structure");
        TerminalUtils.println();
        TerminalUtils.println();
        TerminalUtils.printStyled("  ℹ️ Tip: Type 'cancel' to return to the previous menu",
                TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
        TerminalUtils.println();
        TerminalUtils.println("Examples: document.p7m, C:\\Files\\signed.p7s, ~/docs/file.p7m");

        // Get input file
        Path inputFile = context.getInputReader().readExistingFilePathWithCancel("Enter PKCS#7/CMS file path: ");

        // A null path means the user cancelled, so the method returns before the closing pause and
        // the menu redraws at once.
        if (inputFile == null) {
            TerminalUtils.printStatus("Operation cancelled. Returning to PKCS#7/CMS menu...",
                    TerminalUtils.StatusIcon.INFO);
            TerminalUtils.println();
            return;
        }

        // The default answer is the empty string, so pressing Enter gives "" and leaves outputJson
        // null, which skips saving further down.
        String saveJson = context.getInputReader().readLine(
                "Save analysis to JSON file? (optional, press Enter to skip): ", "");
        Path outputJson = null;
        if (saveJson != null && !saveJson.isEmpty()) {
            outputJson = Paths.get(saveJson);
        }

        TerminalUtils.println();
        TerminalUtils.printStatus("Analyzing PKCS#7 file...", TerminalUtils.StatusIcon.INFO);

        try {
            // The whole file is loaded and encoded in memory, and Base64 grows it by a third:
            // 5,242,880 bytes become 4 × ceil(5,242,880 / 3) = 6,990,508 characters in the
            // request.
            byte[] pkcs7Bytes = Files.readAllBytes(inputFile);
            String pkcs7Base64 = Base64.getEncoder().encodeToString(pkcs7Bytes);

            Pkcs7AnalysisRequest request = new Pkcs7AnalysisRequest().pkcs7Data(pkcs7Base64);

            // The lambda is what executeWithRetry runs; only a successful RetryResult prints
            // anything here, and a failed one falls straight through to the closing pause.
            SdkErrorHandler.RetryResult<Pkcs7AnalysisResponse> retryResult = SdkErrorHandler.executeWithRetry(
                    () -> context.getSdk().analyzePkcs7(request),
                    "analyze PKCS#7 file",
                    context.getInputReader(),
                    context.getProperties()
            );

            if (retryResult.success()) {
                Pkcs7AnalysisResponse response = retryResult.result();
                TerminalUtils.println();
                TerminalUtils.printStatus("PKCS#7 Analysis Complete", TerminalUtils.StatusIcon.SUCCESS);
                TerminalUtils.println();
                TerminalUtils.println("  Format: " + InertText.text(
                        response.getDetectedFormat().getStandard()));
                TerminalUtils.println("  Structure: " + response.getDetectedFormat().getStructure());
                TerminalUtils.println("  Content Type: "
                        + InertText.text(
                        response.getDetectedFormat().getContentTypeOID()));
                // A null signer or recipient list is printed as a count of 0 rather than
                // dereferenced.
                TerminalUtils.println("  Signers: "
                        + (response.getSigners() != null ? response.getSigners().size() : 0));
                TerminalUtils.println("  Recipients: "
                        + (response.getRecipients() != null ? response.getRecipients().size() : 0));
                TerminalUtils.println("  Max actors per conversion: " + response.getLimits().getMaxActors());
                TerminalUtils.println("  Supported: "
                        + (response.getSupportStatus().getSupported() ? "YES" : "NO"));

                // Compatibility notes are printed only when the reasons list is both non-null and
                // non-empty, and each one shows as "[severity] message".
                if (response.getSupportStatus().getReasons() != null
                        && !response.getSupportStatus().getReasons().isEmpty()) {
                    TerminalUtils.println();
                    TerminalUtils.println("  Compatibility Notes:");
                    response.getSupportStatus().getReasons().forEach(reason ->
                            TerminalUtils.println("    - [" + reason.getSeverity() + "] "
                                    + InertText.text(reason.getMessage())));
                }

                // Optional local copy of the full analysis as pretty-printed JSON
                if (outputJson != null) {
                    // JavaTimeModule is registered so that any java.time fields in the response
                    // can be serialized by Jackson, which otherwise rejects those types.
                    ObjectMapper mapper =
                            new ObjectMapper()
                                    .registerModule(new JavaTimeModule());
                    // Files.write with no options creates the file or truncates an existing one;
                    // an I/O failure here is caught below, after the analysis summary has already
                    // been printed.
                    Files.write(outputJson,
                            mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(response));
                    TerminalUtils.println();
                    TerminalUtils.printStatus("Analysis saved to: " + outputJson,
                            TerminalUtils.StatusIcon.SUCCESS);
                }
            }
        } catch (Exception e) {
            // Covers a failed file read, a failed JSON write and any exception from the SDK call,
            // all reported through SdkErrorHandler.extractMessage.
            TerminalUtils.printStatus("Error: " + SdkErrorHandler.extractMessage(e),
                    TerminalUtils.StatusIcon.ERROR);
        }

        // Reached on every path except an early cancel, so the user can read the result before the
        // menu clears the screen.
        context.getInputReader().pressEnterToContinue();
    }

    /**
     * Analyze PKCS#7 file (streaming - files above 5 MB)
     */
    private void analyzePkcs7Stream(SessionContext context) {
        // The streaming variant hands the SDK the File itself instead of building a Base64 string,
        // so the method never holds the file contents; it asks only for an input path and offers
        // no JSON save.
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Analyze PKCS#7/CMS (Streaming)");
        TerminalUtils.println();
        TerminalUtils.printStatus("For files above the 5 MB synchronous limit; the server parses incrementally and sets no size limit", TerminalUtils.StatusIcon.INFO);
        TerminalUtils.println();
        TerminalUtils.printStyled("  ℹ️ Tip: Type 'cancel' to return to the previous menu",
                TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
        TerminalUtils.println();
        TerminalUtils.println("Examples: document.p7m, C:\\Files\\signed.p7s, ~/docs/file.p7m");

        // Get input file
        Path inputFile = context.getInputReader().readExistingFilePathWithCancel("Enter PKCS#7/CMS file path: ");

        // A cancelled path returns before the pause, as in the synchronous analysis.
        if (inputFile == null) {
            TerminalUtils.printStatus("Operation cancelled. Returning to PKCS#7/CMS menu...",
                    TerminalUtils.StatusIcon.INFO);
            TerminalUtils.println();
            return;
        }

        TerminalUtils.println();
        TerminalUtils.printStatus("Analyzing PKCS#7 file (streaming)...", TerminalUtils.StatusIcon.INFO);

        try {
            // The lambda captures inputFile, so every attempt made by executeWithRetry analyzes
            // the same file.
            SdkErrorHandler.RetryResult<Pkcs7AnalysisResponse> retryResult = SdkErrorHandler.executeWithRetry(
                    () -> context.getSdk().analyzePkcs7Stream(inputFile.toFile()),
                    "analyze PKCS#7 file (streaming)",
                    context.getInputReader(),
                    context.getProperties()
            );

            if (retryResult.success()) {
                Pkcs7AnalysisResponse response = retryResult.result();
                TerminalUtils.println();
                TerminalUtils.printStatus("PKCS#7 Streaming Analysis Complete", TerminalUtils.StatusIcon.SUCCESS);
                TerminalUtils.println();
                // The streaming summary prints a subset of the synchronous one: content type OID,
                // support status and compatibility notes are not shown here.
                TerminalUtils.println("  Format: " + InertText.text(
                        response.getDetectedFormat().getStandard()));
                TerminalUtils.println("  Structure: " + response.getDetectedFormat().getStructure());
                TerminalUtils.println("  Signers: "
                        + (response.getSigners() != null ? response.getSigners().size() : 0));
                TerminalUtils.println("  Recipients: "
                        + (response.getRecipients() != null ? response.getRecipients().size() : 0));
                TerminalUtils.println("  Max actors per conversion: " + response.getLimits().getMaxActors());
                TerminalUtils.println();
                TerminalUtils.printStatus("✅ Analysis complete! Now you can:", TerminalUtils.StatusIcon.SUCCESS);
                TerminalUtils.println("  1. Import every signer and recipient key the analysis lists, with its private key (Admin Console)");
                TerminalUtils.println("  2. Run 'Convert PKCS#7 to JOSE (Streaming)' to perform conversion");
            }
        } catch (Exception e) {
            // Any exception from the SDK call ends up here and is reported before the closing
            // pause.
            TerminalUtils.printStatus("Error: " + SdkErrorHandler.extractMessage(e),
                    TerminalUtils.StatusIcon.ERROR);
        }

        context.getInputReader().pressEnterToContinue();
    }

    /**
     * Convert PKCS#7 to JOSE (sync upload, files up to 5 MB)
     */
    private void convertPkcs7(SessionContext context) {
        // Asks for input and output paths, an optional decryption kid, and a serialization and
        // target format picked from the enum menus, then sends one synchronous conversion request
        // and writes the returned JOSE token to the output path.
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Convert PKCS#7/CMS to JOSE");
        TerminalUtils.println();

        // Prerequisites notice
        TerminalUtils.printStatus("Your actor needs REENCRYPT grants over the recipients and RESIGN over the signers",
                TerminalUtils.StatusIcon.INFO);
        TerminalUtils.println();
        TerminalUtils.println();
        TerminalUtils.printStyled("  ℹ️ Tip: Type 'cancel' to return to the previous menu",
                TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
        TerminalUtils.println();
        TerminalUtils.println("Examples: document.p7m, C:\\Files\\signed.p7s, ~/docs/file.p7m");

        // Get input file
        Path inputFile = context.getInputReader().readExistingFilePathWithCancel("Enter PKCS#7/CMS file path: ");

        // Each prompt in this method has its own cancel check, so cancelling at any step returns
        // without contacting the server.
        if (inputFile == null) {
            TerminalUtils.printStatus("Operation cancelled. Returning to PKCS#7/CMS menu...",
                    TerminalUtils.StatusIcon.INFO);
            TerminalUtils.println();
            return;
        }

        TerminalUtils.println();
        TerminalUtils.printStyled("  ℹ️ Tip: Type 'cancel' to return to the previous menu",
                TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
        TerminalUtils.println();
        TerminalUtils.println("Examples: converted.jose, output/result.jose, ~/docs/file.jose");

        // Get output file
        Path outputFile = context.getInputReader().readOutputFilePathWithCancel(
                "Enter output file path for JOSE token: ", ".jose");

        if (outputFile == null) {
            TerminalUtils.printStatus("Operation cancelled. Returning to PKCS#7/CMS menu...",
                    TerminalUtils.StatusIcon.INFO);
            TerminalUtils.println();
            return;
        }

        // Get optional decryption kid
        String decryptKid = context.getInputReader().readLine(
                "Decryption key ID (optional; encrypted content only - press Enter to let the first recipient whose key admits decryption decrypt): ", "");
        // An empty answer becomes null so the request names no kid and the server picks the
        // decrypting recipient; any non-empty answer, including one made only of spaces, is sent
        // unchanged.
        if (decryptKid != null && decryptKid.isEmpty()) {
            decryptKid = null;
        }

        // Menu labels are display-only; the payload value is the selected enum constant itself
        TerminalUtils.println();
        TerminalUtils.println("  Serialization formats:");
        menuLines(SERIALIZATION_CHOICES, Pkcs7ConversionRequest.SerializationEnum.AUTO)
                .forEach(line -> TerminalUtils.println("    " + line));
        // The menu range comes from the list size, so a new SDK constant widens the accepted range
        // and the numbered lines together.
        int serCount = SERIALIZATION_CHOICES.size();
        Integer serChoice = context.getInputReader().readIntWithCancel(
                "Select serialization [1-" + serCount + ", 'cancel'=back]: ", 1, serCount);
        if (serChoice == null) {
            TerminalUtils.printStatus("Operation cancelled. Returning to PKCS#7/CMS menu...",
                    TerminalUtils.StatusIcon.INFO);
            TerminalUtils.println();
            return;
        }
        // The 1-based answer maps back by position: answer 1 selects index 0, the first constant
        // in SERIALIZATION_CHOICES.
        Pkcs7ConversionRequest.SerializationEnum serialization =
                SERIALIZATION_CHOICES.get(serChoice - 1);

        TerminalUtils.println();
        TerminalUtils.println("  Target formats:");
        menuLines(TARGET_FORMAT_CHOICES, Pkcs7ConversionRequest.TargetFormatEnum.AUTO)
                .forEach(line -> TerminalUtils.println("    " + line));
        int formatCount = TARGET_FORMAT_CHOICES.size();
        Integer formatChoice = context.getInputReader().readIntWithCancel(
                "Select target format [1-" + formatCount + ", 'cancel'=back]: ", 1, formatCount);
        if (formatChoice == null) {
            TerminalUtils.printStatus("Operation cancelled. Returning to PKCS#7/CMS menu...",
                    TerminalUtils.StatusIcon.INFO);
            TerminalUtils.println();
            return;
        }
        // Same positional mapping as serialization, so the numbering shown by menuLines and this
        // lookup must use the same list.
        Pkcs7ConversionRequest.TargetFormatEnum targetFormat =
                TARGET_FORMAT_CHOICES.get(formatChoice - 1);

        TerminalUtils.println();
        TerminalUtils.printStatus("Converting PKCS#7 to JOSE...", TerminalUtils.StatusIcon.INFO);

        try {
            // The file is read and encoded only after every prompt has been answered, so a cancel
            // costs no file I/O.
            byte[] pkcs7Bytes = Files.readAllBytes(inputFile);
            String pkcs7Base64 = Base64.getEncoder().encodeToString(pkcs7Bytes);

            // A null decryptionKid is passed to the builder as is, which leaves the choice of
            // decrypting recipient to the server.
            Pkcs7ConversionRequest request = new Pkcs7ConversionRequest()
                    .pkcs7Data(pkcs7Base64)
                    .decryptionKid(decryptKid)
                    .serialization(serialization)
                    .targetFormat(targetFormat);

            SdkErrorHandler.RetryResult<Pkcs7ConversionResponse> retryResult = SdkErrorHandler.executeWithRetry(
                    () -> context.getSdk().convertPkcs7ToJose(request),
                    "convert PKCS#7 to JOSE",
                    context.getInputReader(),
                    context.getProperties()
            );

            if (retryResult.success()) {
                Pkcs7ConversionResponse response = retryResult.result();
                // The token is written as UTF-8 bytes, and Files.write creates the output file or
                // replaces its contents.
                String joseToken = response.getJoseToken();

                Files.write(outputFile, joseToken.getBytes(StandardCharsets.UTF_8));

                TerminalUtils.println();
                TerminalUtils.printStatus("PKCS#7 Conversion Complete", TerminalUtils.StatusIcon.SUCCESS);
                TerminalUtils.println();
                TerminalUtils.println("  Structure: " + response.getStructure());
                TerminalUtils.println("  Serialization: " + response.getSerialization());
                TerminalUtils.println("  Output: " + outputFile);
                TerminalUtils.println("  Signers: "
                        + (response.getSigners() != null ? response.getSigners().size() : 0));
                TerminalUtils.println("  Recipients: "
                        + (response.getRecipients() != null ? response.getRecipients().size() : 0));
            } else {
                // Point at missing grants when the failure was a grant rejection
                co.alvovio.ankasecure.core.cli.util.SdkErrorHandler
                        .pkcs7ConversionGrantHint(retryResult.lastException())
                        .ifPresent(hint -> TerminalUtils.printStatus(hint,
                                TerminalUtils.StatusIcon.INFO));
            }
        } catch (Exception e) {
            // Catches read, write and SDK errors; a failure from executeWithRetry itself takes the
            // else branch above instead of this one.
            TerminalUtils.printStatus("Error: " + SdkErrorHandler.extractMessage(e),
                    TerminalUtils.StatusIcon.ERROR);
        }

        // Pause reached after success, a failed retry result or a caught exception, but not after
        // a cancel.
        context.getInputReader().pressEnterToContinue();
    }

    /**
     * Convert PKCS#7 to JOSE (streaming upload, files above 5 MB)
     */
    private void convertPkcs7Stream(SessionContext context) {
        // Streams the input file to the server through the SDK, which writes the JOSE output to
        // the chosen file; serialization and target format are fixed to AUTO here, and only the
        // output path and size are reported.
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Convert PKCS#7/CMS to JOSE (Streaming)");
        TerminalUtils.println();
        TerminalUtils.printStatus("For files above the 5 MB synchronous limit; the platform's default edge caps this upload at 100 MiB",
                TerminalUtils.StatusIcon.INFO);
        TerminalUtils.printStatus("⚠️  Note: Conversion returns raw JOSE without metadata", TerminalUtils.StatusIcon.WARNING);
        TerminalUtils.printStatus("   Run 'Analyze PKCS#7 (Streaming)' first to see details", TerminalUtils.StatusIcon.INFO);
        TerminalUtils.printStatus("Your actor needs REENCRYPT grants over the recipients and RESIGN over the signers",
                TerminalUtils.StatusIcon.INFO);
        TerminalUtils.println();
        TerminalUtils.printStyled("  ℹ️ Tip: Type 'cancel' to return to the previous menu",
                TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
        TerminalUtils.println();
        TerminalUtils.println("Examples: document.p7m, C:\\Files\\signed.p7s, ~/docs/file.p7m");

        // Get input file
        Path inputFile = context.getInputReader().readExistingFilePathWithCancel("Enter PKCS#7/CMS file path: ");

        if (inputFile == null) {
            TerminalUtils.printStatus("Operation cancelled. Returning to PKCS#7/CMS menu...",
                    TerminalUtils.StatusIcon.INFO);
            TerminalUtils.println();
            return;
        }

        TerminalUtils.println();
        TerminalUtils.printStyled("  ℹ️ Tip: Type 'cancel' to return to the previous menu",
                TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
        TerminalUtils.println();
        TerminalUtils.println("Examples: converted.jose, output/result.jose, ~/docs/file.jose");

        // Get output file
        Path outputFile = context.getInputReader().readOutputFilePathWithCancel(
                "Enter output file path: ", ".jose");

        if (outputFile == null) {
            TerminalUtils.printStatus("Operation cancelled. Returning to PKCS#7/CMS menu...",
                    TerminalUtils.StatusIcon.INFO);
            TerminalUtils.println();
            return;
        }

        // Get optional decryption kid
        String decryptKid = context.getInputReader().readLine(
                "Decryption key ID (optional; encrypted content only - press Enter to let the first recipient whose key admits decryption decrypt): ", "");
        // Same empty-to-null rule as the synchronous conversion, so Enter lets the server choose
        // the decrypting recipient.
        if (decryptKid != null && decryptKid.isEmpty()) {
            decryptKid = null;
        }

        TerminalUtils.println();
        TerminalUtils.printStatus("Converting PKCS#7 to JOSE (streaming)...", TerminalUtils.StatusIcon.INFO);

        try {
            // fromValue("AUTO") resolves the constants by their value string; this stream request
            // has no menu, unlike the synchronous conversion.
            Pkcs7ConversionStreamRequest metadata = new Pkcs7ConversionStreamRequest()
                    .decryptionKid(decryptKid)
                    .serialization(Pkcs7ConversionStreamRequest.SerializationEnum.fromValue("AUTO"))
                    .targetFormat(Pkcs7ConversionStreamRequest.TargetFormatEnum.fromValue("AUTO"));

            // The SDK receives both input and output files, and the File in the result is the one
            // whose path and length are printed below.
            SdkErrorHandler.RetryResult<File> retryResult = SdkErrorHandler.executeWithRetry(
                    () -> context.getSdk().convertPkcs7ToJoseStream(metadata, inputFile.toFile(), outputFile.toFile()),
                    "convert PKCS#7 to JOSE (streaming)",
                    context.getInputReader(),
                    context.getProperties()
            );

            if (retryResult.success()) {
                File resultFile = retryResult.result();

                TerminalUtils.println();
                TerminalUtils.printStatus("PKCS#7 Streaming Conversion Complete", TerminalUtils.StatusIcon.SUCCESS);
                TerminalUtils.println();
                // The path is made absolute so the user sees where a relative output path
                // resolved.
                TerminalUtils.println("  Output: " + resultFile.getAbsolutePath());
                TerminalUtils.println("  File size: " + formatFileSize(resultFile.length()));
                TerminalUtils.println();
                TerminalUtils.printStatus("ℹ️  Transformation metadata not available in streaming mode", TerminalUtils.StatusIcon.INFO);
            } else {
                // Point at missing grants when the failure was a grant rejection
                co.alvovio.ankasecure.core.cli.util.SdkErrorHandler
                        .pkcs7ConversionGrantHint(retryResult.lastException())
                        .ifPresent(hint -> TerminalUtils.printStatus(hint,
                                TerminalUtils.StatusIcon.INFO));
            }
            // Printed after either branch of the success check, since it follows the if/else.
            TerminalUtils.printStatus("   To see conversion details, run 'Analyze PKCS#7 (Streaming)' first",
                    TerminalUtils.StatusIcon.INFO);
        } catch (Exception e) {
            TerminalUtils.printStatus("Error: " + SdkErrorHandler.extractMessage(e),
                    TerminalUtils.StatusIcon.ERROR);
        }

        context.getInputReader().pressEnterToContinue();
    }

    /**
     * Helper method to format file size as human-readable string
     */
    private String formatFileSize(long bytes) {
        // Three tiers based on 1024: 1023 gives "1023 B", 1536 gives "1.50 KB", 3,145,728 gives
        // "3.00 MB"; there is no larger tier, so 2 GiB prints as "2048.00 MB", and String.format
        // uses the default locale, so the decimal mark can be a comma.
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format("%.2f KB", bytes / 1024.0);
        } else {
            return String.format("%.2f MB", bytes / (1024.0 * 1024.0));
        }
    }

    /**
     * Prints nothing when the stack is empty; otherwise it shows "Main Menu" followed by each
     * level joined with " > ".
     */
    private void displayBreadcrumbForContext(SessionContext context) {
        if (!context.getNavigationStack().isEmpty()) {
            TerminalUtils.println();
            String breadcrumb = "Main Menu";
            // Levels are joined in the stack's own iteration order, so that order decides how the
            // path reads on screen.
            for (String level : context.getNavigationStack()) {
                breadcrumb += " > " + level;
            }
            TerminalUtils.printStyled(breadcrumb, TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
        }
    }

    /**
     * Guided PKCS#7 to JOSE migration workflow
     * Steps: Select → Analyze → Name Decryption Key (optional) → Select Output → Convert
     */
    private void migratePkcs7ToJose(SessionContext context) {
        // Runs the five wizard steps in order, with each helper returning null or a cancelled
        // result to end the flow early; the shared WizardProgress is filled along the way and only
        // printed when conversion succeeds.
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Migrate PKCS#7 to JOSE");
        TerminalUtils.println();

        TerminalUtils.printStatus("This guided flow analyzes and converts a PKCS#7/CMS file to JOSE:", TerminalUtils.StatusIcon.INFO);
        TerminalUtils.println("  1. Select PKCS#7 file");
        TerminalUtils.println("  2. Analyze structure (signers, recipients)");
        TerminalUtils.println("  3. Optionally name the decrypting recipient key (encrypted content only)");
        TerminalUtils.println("  4. Select output path");
        TerminalUtils.println("  5. Convert to JOSE format");
        TerminalUtils.println();

        // One mutable progress record is passed to the helpers, which write their step's outcome
        // into it for the final summary.
        WizardProgress progress = new WizardProgress();

        try {
            // Step 1: Select File with Size Detection
            FileInfo fileInfo = selectPkcs7FileWithSizeDetection(context);
            // Null means the file was cancelled, could not be sized, or reached the upload cap;
            // the return skips the closing pause.
            if (fileInfo == null) return;

            progress.inputFile = fileInfo.path().toString();
            progress.fileSize = formatFileSize(fileInfo.sizeBytes());
            // isLarge also decides which analysis endpoint step 2 calls; the conversion in step 5
            // does not depend on it.
            progress.mode = fileInfo.isLarge() ? "streaming" : "compact";

            // Step 2: Analysis and Requirements Display
            CertificateRequirements requirements = analyzeAndDisplayRequirements(fileInfo, context, progress);
            if (requirements == null) return;

            // Warn if not supported
            if (!requirements.supported()) {
                // The default answer is false, and a cancel (null) is treated the same as "no";
                // blindImport reports supported as true, so this prompt is not shown after a
                // failed analysis.
                Boolean cont = context.getInputReader().confirm("Continue despite limitations?", false);
                if (cont == null || !cont) {
                    TerminalUtils.printStatus("Migration cancelled.", TerminalUtils.StatusIcon.INFO);
                    context.getInputReader().pressEnterToContinue();
                    return;
                }
            }

            // Step 3: Optional decrypting-recipient naming (Step 3/5)
            String decryptionKid = null;
            // The blind-import check must come first: that shape also has an empty recipient list
            // and would otherwise fall into the "nothing is encrypted" branch.
            if (requirements.isBlindImport()) {
                // Structure unknown → no recipients to name; the server selects the decrypting recipient
                WizardHelper.displayStepHeader(3, 5, "Decryption Key");
                TerminalUtils.printStatus("Skipped: the structure was not analyzed, so there is no recipient to name. "
                        + "If the content is encrypted, the server uses the first recipient whose tenant key "
                        + "admits decryption.", TerminalUtils.StatusIcon.INFO);
                progress.keyResolution = "Not chosen (the structure was not analyzed); if the content is "
                        + "encrypted, the server selects the decrypting recipient";
            } else if (requirements.needsKeys()) {
                    // Only reached when the analysis listed at least one recipient, so the
                    // recipient list the helper prints is never empty.
                    KeyResolution resolution = resolveDecryptionKey(requirements, context, progress);
                    if (resolution.cancelled()) {
                        context.getInputReader().pressEnterToContinue();
                        return;
                    }
                    // A null kid here is the server-selected answer, not a cancel, because cancels
                    // have already returned above.
                    decryptionKid = resolution.kid();
            } else {
                progress.keyResolution = "No decryption key needed (nothing is encrypted)";
            }

            // Step 4: Select Output Path
            Path outputPath = selectOutputPath(context);
            // A null output path ends the wizard and skips the closing pause, as a cancel at step
            // 1 does.
            if (outputPath == null) return;

            progress.outputFile = outputPath.toString();

            // Step 5: Perform Conversion
            ConversionResult conversionResult = performConversion(
                    fileInfo,
                    outputPath,
                    decryptionKid,
                    context,
                    progress);

            // Null means performConversion has already printed the failure and its hints; this
            // return also skips the closing pause.
            if (conversionResult == null) return;

            // Success
            displaySuccessWithNextSteps(conversionResult, progress);

        } catch (Exception e) {
            // Reached for unexpected errors from any step that the step helpers did not catch
            // themselves.
            TerminalUtils.printStatus("Migration error: " + SdkErrorHandler.extractMessage(e),
                    TerminalUtils.StatusIcon.ERROR);
        }

        // Reached after a successful summary or a caught exception.
        context.getInputReader().pressEnterToContinue();
    }

    /**
     * Guided but optional naming of the decrypting recipient.
     *
     * <p>Answering "no" leaves {@code decryptionKid} null and lets the server select the first
     * recipient whose tenant key admits decryption. Naming a key is an override of that
     * default, never a required step.
     */
    private KeyResolution resolveDecryptionKey(CertificateRequirements requirements,
                                               SessionContext context, WizardProgress progress) {
        // Shows each recipient's issuer and serial, then asks whether to name a key; a cancel at
        // either prompt returns CANCELLED, a "no" returns SERVER_SELECTED, and a chosen kid
        // returns a non-cancelled result carrying that kid.
        WizardHelper.displayStepHeader(3, 5, "Decryption Key");
        TerminalUtils.printStatus("This content is encrypted to " + requirements.recipients().size()
                + " recipient(s); the private key of one of them decrypts it.", TerminalUtils.StatusIcon.INFO);
        TerminalUtils.println();
        TerminalUtils.println("  Recipients:");
        for (CertInfo recipient : requirements.recipients()) {
            TerminalUtils.println("    • Issuer: " + recipient.issuerDN());
            TerminalUtils.println("      Serial: " + recipient.serialNumber());
        }
        TerminalUtils.println();
        TerminalUtils.println("  Naming the decrypting key is optional. Press Enter to let the server use the first");
        TerminalUtils.println("  recipient, in encoded order, whose tenant key admits decryption (no fallback).");
        TerminalUtils.println();

        // The confirm answer has three outcomes: null cancels, false lets the server choose, and
        // true goes on to key selection.
        Boolean choose = context.getInputReader().confirm("Name the recipient key that decrypts?", false);
        if (choose == null) {
            // The progress text is set even on cancel, but the wizard returns before the summary
            // that would show it.
            progress.keyResolution = "Cancelled";
            return KeyResolution.CANCELLED;
        }
        if (!choose) {
            progress.keyResolution = "Server-selected: the first recipient whose tenant key admits decryption";
            TerminalUtils.println();
            TerminalUtils.printStyled("✓ Step 3/5 complete: the server selects the decrypting recipient",
                    TerminalUtils.Color.GREEN, TerminalUtils.Style.NORMAL);
            TerminalUtils.println();
            return KeyResolution.SERVER_SELECTED;
        }

        // KeySelectionHelper uses the SDK and the input reader; a null result is treated as a
        // cancel.
        String kid = KeySelectionHelper.selectDecryptionKey(
                "Decryption key ID (type 'list' to browse, 'cancel' to abort): ",
                context.getInputReader(), context.getSdk());
        if (kid == null) {
            progress.keyResolution = "Cancelled";
            return KeyResolution.CANCELLED;
        }
        progress.keyResolution = "Decryption key: " + kid;
        TerminalUtils.println();
        TerminalUtils.printStyled("✓ Step 3/5 complete: using key " + kid,
                TerminalUtils.Color.GREEN, TerminalUtils.Style.NORMAL);
        TerminalUtils.println();
        // A fresh record is built because the kid varies, while the two fixed outcomes reuse the
        // shared constants.
        return new KeyResolution(false, kid);
    }

    /** Outcome of decrypting-key naming. [cancelled] aborts the flow; a null [kid] is an
     *  affirmative server-decides answer. */
    private record KeyResolution(boolean cancelled, String kid) {
        /**
         * Both constants carry a null kid and differ only in cancelled, so callers must test
         * cancelled() before reading kid().
         */
        static final KeyResolution CANCELLED = new KeyResolution(true, null);
        static final KeyResolution SERVER_SELECTED = new KeyResolution(false, null);
    }

    // ========== WIZARD HELPER METHODS ==========

    private FileInfo selectPkcs7FileWithSizeDetection(SessionContext context) {
        // Asks for an existing file, reads its size, refuses files at the upload cap, and
        // classifies the rest as streaming or compact; every failure and cancel returns null.
        WizardHelper.displayStepHeader(1, 5, "Select PKCS#7 File");

        TerminalUtils.printStyled("  ℹ️ Tip: Type 'cancel' to return to the previous menu",
                TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
        TerminalUtils.println();
        TerminalUtils.println("Examples: document.p7m, C:\\Files\\signed.p7s, ~/docs/file.p7m");
        TerminalUtils.println();

        Path inputFile = context.getInputReader().readExistingFilePathWithCancel("Enter PKCS#7/CMS file path: ");

        if (inputFile == null) {
            return null;
        }

        try {
            // Files.size can throw an IOException, which the catch below reports and turns into
            // null.
            long sizeBytes = Files.size(inputFile);
            TerminalUtils.println();
            TerminalUtils.printStatus("File size: " + formatFileSize(sizeBytes), TerminalUtils.StatusIcon.INFO);

            // Files at or above the edge cap on the streaming conversion upload are refused up front
            if (Pkcs7UploadLimits
                    .reachesEdgeStreamingConversionCap(sizeBytes)) {
                // The cap check runs before the mode decision, so an oversized file never reaches
                // analysis or conversion.
                TerminalUtils.printStatus(
                        "File reaches the 100 MiB (104,857,600-byte) request-body cap the platform's " +
                                "default edge applies to the streaming conversion upload",
                        TerminalUtils.StatusIcon.ERROR);
                TerminalUtils.println("  The cap counts the whole multipart request, so a file slightly below it can also be");
                TerminalUtils.println("  refused (413). Use a smaller file, or a deployment whose edge allows larger uploads.");
                return null;
            }

            // The size threshold lives in Pkcs7UploadLimits, so the mode shown here and the
            // analysis endpoint chosen in step 2 both follow from that one call.
            boolean isLarge = Pkcs7UploadLimits
                    .requiresStreaming(sizeBytes);
            String mode = isLarge ? "streaming" : "compact";
            TerminalUtils.printStatus("Mode: " + mode, TerminalUtils.StatusIcon.INFO);

            TerminalUtils.println();
            TerminalUtils.printStyled("✓ Step 1/5 complete: " + inputFile.getFileName() +
                    " (" + formatFileSize(sizeBytes) + ", " + mode + " mode)",
                    TerminalUtils.Color.GREEN, TerminalUtils.Style.NORMAL);

            // The FileInfo keeps path, size and mode together so later steps do not read the file
            // size again.
            return new FileInfo(inputFile, sizeBytes, isLarge);
        } catch (Exception e) {
            TerminalUtils.printStatus("Error reading file: " + SdkErrorHandler.extractMessage(e),
                    TerminalUtils.StatusIcon.ERROR);
            return null;
        }
    }

    /**
     * Runs the analysis that matches the file's mode and falls back to the blind-import shape when
     * it throws, then prints structure, support, signers, recipients, limitations and key
     * guidance, records the counts in progress, and pauses before returning.
     */
    private CertificateRequirements analyzeAndDisplayRequirements(FileInfo fileInfo, SessionContext context, WizardProgress progress) {
        WizardHelper.displayStepHeader(2, 5, "Analyze & Review Requirements");

        TerminalUtils.printStatus("Analyzing PKCS#7 structure (quick compatibility check)...",
                TerminalUtils.StatusIcon.INFO);

        CertificateRequirements requirements;
        try {
            // Large files go to the streaming analysis, which takes a File, and the rest go
            // through the synchronous request with Base64 data.
            if (fileInfo.isLarge()) {
                requirements = analyzePkcs7StreamPreliminary(fileInfo.path(), context);
            } else {
                requirements = analyzePkcs7Preliminary(fileInfo.path(), context);
            }
        } catch (Exception e) {
            TerminalUtils.printStatus("Could not analyze file: " + SdkErrorHandler.extractMessage(e),
                    TerminalUtils.StatusIcon.WARNING);
            // A failed analysis does not stop the wizard; the blind-import shape lets it continue
            // with no recipients to name and the server choosing the decrypting recipient.
            requirements = CertificateRequirements.blindImport();
        }

        // Display findings
        TerminalUtils.println();
        TerminalUtils.printStatus("Analysis Complete", TerminalUtils.StatusIcon.SUCCESS);
        TerminalUtils.println();
        TerminalUtils.println("  Structure: " + requirements.structure());
        TerminalUtils.println("  Support Status: " + (requirements.supported() ? "✅ SUPPORTED" : "⚠️  LIMITED SUPPORT"));
        TerminalUtils.println();

        // Empty signer or recipient lists skip their whole section, which is always the case for
        // the blind-import shape.
        if (!requirements.signers().isEmpty()) {
            TerminalUtils.println("  Signers (" + requirements.signers().size() + "):");
            for (CertInfo signer : requirements.signers()) {
                TerminalUtils.println("    • " + signer.issuerDN());
                TerminalUtils.println("      Serial: " + signer.serialNumber());
                TerminalUtils.println("      Algorithm: " + signer.algorithm());
            }
            TerminalUtils.println();
        }

        if (!requirements.recipients().isEmpty()) {
            TerminalUtils.println("  Recipients (" + requirements.recipients().size() + "):");
            for (CertInfo recipient : requirements.recipients()) {
                TerminalUtils.println("    • " + recipient.issuerDN());
                TerminalUtils.println("      Serial: " + recipient.serialNumber());
                TerminalUtils.println("      Algorithm: " + recipient.algorithm());
            }
            TerminalUtils.println();
        }

        // For the blind-import shape this prints its single note that the structure could not be
        // analyzed.
        if (!requirements.limitations().isEmpty()) {
            TerminalUtils.println("  Limitations:");
            for (String limitation : requirements.limitations()) {
                TerminalUtils.println("    " + limitation);
            }
            TerminalUtils.println();
        }

        // Key requirements guidance: which tenant keys the recipients and signers need
        if (requirements.isBlindImport()) {
            // These three cases mirror step 3 in migratePkcs7ToJose: blind import first, then no
            // recipients, then the recipient key requirements.
            TerminalUtils.printStatus(
                    "The keys this conversion needs could not be listed: the structure was not analyzed",
                    TerminalUtils.StatusIcon.WARNING);
        } else if (!requirements.needsKeys()) {
            TerminalUtils.printStatus("✅ No decryption key needed (nothing is encrypted)",
                    TerminalUtils.StatusIcon.SUCCESS);
        } else {
            TerminalUtils.printStatus(
                    "The decrypting recipient needs a tenant key admissible to decrypt AND encrypt, "
                            + "imported with its private key (422 MISSING_RECIPIENT_PRIVATE_KEY when no "
                            + "recipient's key admits both)", TerminalUtils.StatusIcon.WARNING);
            TerminalUtils.printStatus(
                    "Every other recipient needs a tenant key admissible to encrypt: a keystore "
                            + "import with its private key, or the encryption key of a DUAL import "
                            + "(422 MISSING_RECIPIENT_KEY otherwise)", TerminalUtils.StatusIcon.WARNING);
            TerminalUtils.printStatus(
                    "A certificate imported alone is a verify-only trust anchor and is refused for "
                            + "every recipient and every signer", TerminalUtils.StatusIcon.WARNING);
        }
        // The signer notice depends only on the signer list, so it can print together with any of
        // the recipient messages above.
        if (!requirements.signers().isEmpty()) {
            TerminalUtils.printStatus(
                    "Every signer's private key must be imported in the tenant: each signer is "
                            + "re-signed (422 MISSING_SIGNER_KEY otherwise)", TerminalUtils.StatusIcon.INFO);
        }

        // Counts are copied into progress here because the summary receives only the progress
        // record and the conversion result.
        progress.structure = requirements.structure();
        progress.signers = requirements.signers().size();
        progress.recipients = requirements.recipients().size();

        TerminalUtils.println();
        TerminalUtils.printStyled("✓ Step 2/5 complete: " + requirements.structure() +
                " with " + requirements.signers().size() + " signer(s), " +
                requirements.recipients().size() + " recipient(s)",
                TerminalUtils.Color.GREEN, TerminalUtils.Style.NORMAL);
        TerminalUtils.println();

        // Pausing here keeps the analysis on screen before step 3 prints its own header.
        context.getInputReader().pressEnterToContinue();
        return requirements;
    }

    /**
     * Encodes the whole file and runs the synchronous analysis; a failed retry result is rethrown
     * so the caller's catch turns it into the blind-import shape.
     */
    private CertificateRequirements analyzePkcs7Preliminary(Path file, SessionContext context) throws Exception {
        byte[] pkcs7Bytes = Files.readAllBytes(file);
        String pkcs7Base64 = Base64.getEncoder().encodeToString(pkcs7Bytes);

        Pkcs7AnalysisRequest request = new Pkcs7AnalysisRequest().pkcs7Data(pkcs7Base64);
        SdkErrorHandler.RetryResult<Pkcs7AnalysisResponse> retryResult = SdkErrorHandler.executeWithRetry(
                () -> context.getSdk().analyzePkcs7(request),
                "analyze PKCS#7 file (preliminary)",
                context.getInputReader(),
                context.getProperties()
        );

        // When the result has no recorded exception, a generic RuntimeException is thrown so the
        // caller's catch still runs.
        if (retryResult.failed()) {
            throw retryResult.lastException() != null ? retryResult.lastException() : new RuntimeException("Analysis failed");
        }

        return extractRequirements(retryResult.result());
    }

    /**
     * Same contract as the synchronous preliminary analysis, but the file is handed to the SDK as
     * a File.
     */
    private CertificateRequirements analyzePkcs7StreamPreliminary(Path file, SessionContext context) throws Exception {
        SdkErrorHandler.RetryResult<Pkcs7AnalysisResponse> retryResult = SdkErrorHandler.executeWithRetry(
                () -> context.getSdk().analyzePkcs7Stream(file.toFile()),
                "analyze PKCS#7 file (streaming preliminary)",
                context.getInputReader(),
                context.getProperties()
        );

        if (retryResult.failed()) {
            // Mirrors the synchronous variant so both analysis paths fail the same way for the
            // caller.
            throw retryResult.lastException() != null ? retryResult.lastException() : new RuntimeException("Analysis failed");
        }

        return extractRequirements(retryResult.result());
    }

    private CertificateRequirements extractRequirements(Pkcs7AnalysisResponse response) {
        // Extract structure type
        String structure = response.getDetectedFormat() != null &&
                          response.getDetectedFormat().getStructure() != null ?
                          response.getDetectedFormat().getStructure().getValue() : "UNKNOWN";

        // Extract signers (handle List<?> type)
        List<CertInfo> signers = extractCertificates(response.getSigners());

        // Extract recipients (handle List<?> type)
        List<CertInfo> recipients = extractCertificates(response.getRecipients());

        // Extract support info
        boolean supported = response.getSupportStatus() != null &&
                           Boolean.TRUE.equals(response.getSupportStatus().getSupported());

        // Each reason becomes "[severity] message", the same format the standalone analysis
        // prints; a missing status or reasons list leaves this empty. A missing structure yields
        // "UNKNOWN", which differs from the blind-import text, so such a response is not treated
        // as blind import, and supported is true only for an explicit Boolean.TRUE.
        List<String> limitations = new ArrayList<>();
        if (response.getSupportStatus() != null &&
            response.getSupportStatus().getReasons() != null) {
            response.getSupportStatus().getReasons().forEach(reason ->
                limitations.add("[" + reason.getSeverity() + "] " +
                              InertText.text(reason.getMessage())));
        }

        // The limitations list stays mutable, while the signer and recipient lists may be the
        // shared empty list from extractCertificates.
        return new CertificateRequirements(structure, signers, recipients, supported, limitations);
    }

    /**
     * Reads issuer, serial and algorithm from signer and recipient entries by reflection, because
     * the response exposes them as List<?>; each field found null shows as "N/A".
     */
    private List<CertInfo> extractCertificates(List<?> items) {
        // Collections.emptyList is immutable and shared, which is fine because callers only read
        // the result.
        if (items == null || items.isEmpty()) {
            return Collections.emptyList();
        }

        List<CertInfo> certs = new ArrayList<>();
        // A null item throws on getClass, and a missing getter throws on getMethod; both are
        // swallowed below, so that item is dropped and the loop goes on.
        for (Object item : items) {
            try {
                // Use reflection to read the properties of signer or recipient entries
                Class<?> itemClass = item.getClass();
                // The kind of entry is chosen by a substring of the simple class name, so an entry
                // class whose name contains neither word adds nothing.
                String className = itemClass.getSimpleName();

                if (className.contains("Signer")) {
                    // Signer entries have issuerDN, serialNumber, signatureAlgorithm
                    Method getIssuerDN = itemClass.getMethod("getIssuerDN");
                    Method getSerial = itemClass.getMethod("getSerialNumber");
                    Method getAlg = itemClass.getMethod("getSignatureAlgorithm");

                    // String.valueOf turns a null return into the text "null", which the checks
                    // below map to "N/A"; a value whose text is literally "null" is shown as "N/A"
                    // too.
                    String issuerDN = String.valueOf(getIssuerDN.invoke(item));
                    String serial = String.valueOf(getSerial.invoke(item));
                    String alg = String.valueOf(getAlg.invoke(item));

                    certs.add(new CertInfo(
                        (issuerDN != null && !"null".equals(issuerDN)) ? InertText.text(issuerDN) : "N/A",
                        (serial != null && !"null".equals(serial)) ? InertText.text(serial) : "N/A",
                        (alg != null && !"null".equals(alg)) ? InertText.text(alg) : "N/A"
                    ));
                } else if (className.contains("Recipient")) {
                    // Recipient entries have issuerDN, serialNumber, keyEncryptionAlgorithm
                    Method getIssuerDN = itemClass.getMethod("getIssuerDN");
                    Method getSerial = itemClass.getMethod("getSerialNumber");
                    // Recipients read getKeyEncryptionAlgorithm where signers read
                    // getSignatureAlgorithm, so CertInfo.algorithm means a different algorithm for
                    // each kind.
                    Method getAlg = itemClass.getMethod("getKeyEncryptionAlgorithm");

                    String issuerDN = String.valueOf(getIssuerDN.invoke(item));
                    String serial = String.valueOf(getSerial.invoke(item));
                    String alg = String.valueOf(getAlg.invoke(item));

                    certs.add(new CertInfo(
                        (issuerDN != null && !"null".equals(issuerDN)) ? InertText.text(issuerDN) : "N/A",
                        (serial != null && !"null".equals(serial)) ? InertText.text(serial) : "N/A",
                        (alg != null && !"null".equals(alg)) ? InertText.text(alg) : "N/A"
                    ));
                }
            } catch (Exception ignored) {
                // Continue to next item
            }
        }
        // Entries keep the response order, minus any that failed or matched neither kind.
        return certs;
    }

    // ========== ADDITIONAL WIZARD HELPER METHODS ==========

    private Path selectOutputPath(SessionContext context) {
        // Prompts for the JOSE output path and returns null on cancel; ".jose" is passed to the
        // reader along with the prompt.
        WizardHelper.displayStepHeader(4, 5, "Select Output Path");

        TerminalUtils.printStyled("  ℹ️ Tip: Type 'cancel' to return to the previous menu",
                TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
        TerminalUtils.println();
        TerminalUtils.println("Examples: converted.jose, output/result.jose, ~/docs/file.jose");
        TerminalUtils.println();

        Path outputFile = context.getInputReader().readOutputFilePathWithCancel(
                "Enter output file path for JOSE token: ", ".jose");

        if (outputFile == null) {
            return null;
        }

        TerminalUtils.println();
        // Only the file name is echoed here; the full path is recorded in progress by the caller.
        TerminalUtils.printStyled("✓ Step 4/5 complete: Output will be saved to " + outputFile.getFileName(),
                TerminalUtils.Color.GREEN, TerminalUtils.Style.NORMAL);

        return outputFile;
    }

    private ConversionResult performConversion(FileInfo fileInfo, Path outputPath,
                                              String decryptionKid, SessionContext context,
                                              WizardProgress progress) {
        // Builds a stream request from the optional kid, runs the SDK migration workflow that
        // writes the output file, records size and status in progress, and on any failure prints
        // the message with targeted hints and returns null.
        WizardHelper.displayStepHeader(5, 5, "Convert to JOSE");

        TerminalUtils.printStatus("Converting PKCS#7 to JOSE format...", TerminalUtils.StatusIcon.INFO);
        TerminalUtils.println("  This may take a moment for large files...");

        try {
            // Serialization and target format are fixed to AUTO; a null decryptionKid leaves the
            // choice of decrypting recipient to the server.
            Pkcs7ConversionStreamRequest conversionReq = new Pkcs7ConversionStreamRequest()
                    .decryptionKid(decryptionKid)
                    .serialization(Pkcs7ConversionStreamRequest.SerializationEnum.AUTO)
                    .targetFormat(Pkcs7ConversionStreamRequest.TargetFormatEnum.AUTO);

            // performMigrationWorkflow is called for every file size; the compact or streaming
            // mode found in step 1 only affects analysis and the labels shown.
            SdkErrorHandler.RetryResult<MigrationWorkflowResult> retryResult = SdkErrorHandler.executeWithRetry(
                    () -> context.getSdk().performMigrationWorkflow(
                            fileInfo.path().toFile(), conversionReq, outputPath.toFile()),
                    "perform migration workflow (conversion)",
                    context.getInputReader(),
                    context.getProperties()
            );

            // A failed retry result is thrown here so the single catch below handles both SDK
            // failures and other exceptions.
            if (!retryResult.success()) {
                throw retryResult.lastException() != null ? retryResult.lastException() : new RuntimeException("Conversion failed");
            }

            MigrationWorkflowResult result = retryResult.result();
            // The size comes from the result's JOSE output, and the same value is printed a few
            // lines below.
            progress.outputFileSize = formatFileSize(result.getJoseOutput().length());
            progress.conversionStatus = "Success";

            TerminalUtils.println();
            TerminalUtils.printStatus("Conversion complete!", TerminalUtils.StatusIcon.SUCCESS);
            TerminalUtils.println("  Output: " + outputPath.getFileName());
            TerminalUtils.println("  Size: " + formatFileSize(result.getJoseOutput().length()));

            TerminalUtils.println();
            TerminalUtils.printStyled("✓ Step 5/5 complete: PKCS#7 successfully converted to JOSE",
                    TerminalUtils.Color.GREEN, TerminalUtils.Style.NORMAL);
            TerminalUtils.println();

            return new ConversionResult(result, outputPath);

        } catch (Exception e) {
            // Hints are chosen by substring checks on the extracted message, and only the first
            // match prints: "missing decryption key" wins over "certificate" when both appear.
            String errorMsg = SdkErrorHandler.extractMessage(e);
            TerminalUtils.printStatus("Conversion failed: " + errorMsg, TerminalUtils.StatusIcon.ERROR);

            // Provide specific troubleshooting hints based on error
            if (errorMsg != null && errorMsg.contains("missing decryption key")) {
                TerminalUtils.println();
                TerminalUtils.println("  → The provided key may not match the recipient, or no key was provided");
                TerminalUtils.println("  → Verify the kid exists and was imported in the Admin Console, then retry");
            } else if (errorMsg != null && errorMsg.contains("certificate")) {
                TerminalUtils.println();
                TerminalUtils.println("  → A signer or recipient could not be matched to an imported key, or a signature did not verify");
                TerminalUtils.println("  → Ensure every signer and recipient key the analysis lists is imported with its private key in the Admin Console (a certificate imported alone only verifies)");
            }

            // The failure status is recorded in progress, though the wizard returns before
            // printing the summary.
            progress.conversionStatus = "Failed: " + errorMsg;
            return null;
        }
    }

    /**
     * Prints every field collected in WizardProgress, the JOSE structure derived from the analysis
     * in the SDK result, and next-step hints chosen by that structure.
     */
    private void displaySuccessWithNextSteps(ConversionResult result, WizardProgress progress) {
        TerminalUtils.println();
        TerminalUtils.println();
        TerminalUtils.printSeparator('═', 70);
        TerminalUtils.printStyled("                 ✅ MIGRATION COMPLETE!", TerminalUtils.Color.GREEN, TerminalUtils.Style.BOLD);
        TerminalUtils.printSeparator('═', 70);
        TerminalUtils.println();

        TerminalUtils.println("📋 Migration Summary:");
        TerminalUtils.println();
        TerminalUtils.printSeparator('─', 70);
        TerminalUtils.println();

        TerminalUtils.println("  [1/5] ✓ Input File:         " + progress.inputFile);
        TerminalUtils.println("        File Size:            " + progress.fileSize);
        TerminalUtils.println("        Mode:                 " + progress.mode);
        TerminalUtils.println();

        TerminalUtils.println("  [2/5] ✓ Analysis:            " + progress.structure);
        TerminalUtils.println("        Signers:              " + progress.signers);
        TerminalUtils.println("        Recipients:           " + progress.recipients);
        TerminalUtils.println();

        TerminalUtils.println("  [3/5] ✓ Key Resolution:      " + progress.keyResolution);
        TerminalUtils.println();

        TerminalUtils.println("  [4/5] ✓ Output Path:         " + progress.outputFile);
        TerminalUtils.println();

        TerminalUtils.println("  [5/5] ✓ Conversion:          " + progress.conversionStatus);
        TerminalUtils.println("        Output Size:          " + progress.outputFileSize);
        TerminalUtils.println("        JOSE Structure:       " + result.detectedStructure());
        TerminalUtils.println();

        TerminalUtils.printSeparator('─', 70);
        TerminalUtils.println();

        TerminalUtils.printStatus("📋 Next Steps:", TerminalUtils.StatusIcon.INFO);
        TerminalUtils.println();

        // JWS is tested first, so "JWS + JWE (Combined)" gets only the verify hint; the fallback
        // "JOSE token" matches neither test, so the list starts at step 2.
        String structure = result.detectedStructure();
        if (structure != null && structure.contains("JWS")) {
            TerminalUtils.println("  1. Verify JWS signature:");
            TerminalUtils.println("     → Main Menu → JWS Operations → Verify Signature");
            TerminalUtils.println();
        } else if (structure != null && structure.contains("JWE")) {
            TerminalUtils.println("  1. Decrypt JWE content:");
            TerminalUtils.println("     → Main Menu → JWE Operations → Decrypt");
            TerminalUtils.println();
        }

        TerminalUtils.println("  2. Integrate with your application:");
        TerminalUtils.println("     → Use the JOSE token for modern API-based workflows");
        TerminalUtils.println();

        TerminalUtils.println("  3. Archive original PKCS#7 file:");
        // The backup hint rebuilds a File from the stored path string to print just its name.
        TerminalUtils.println("     → Keep " + new File(progress.inputFile).getName() + " as backup");
        TerminalUtils.println();

        TerminalUtils.printSeparator('═', 70);
        TerminalUtils.println();
    }

    // ========== SUPPORTING DATA STRUCTURES ==========

    private static class WizardProgress {
        /**
         * Every field starts empty or zero, so a step that never ran shows as blank in the summary
         * rather than as "null".
         */
        String inputFile = "";
        String fileSize = "";
        String mode = "";
        String structure = "";
        int signers = 0;
        int recipients = 0;
        String keyResolution = "";
        String outputFile = "";
        String outputFileSize = "";
        String conversionStatus = "";
    }

    /**
     * isLarge is fixed in step 1 from Pkcs7UploadLimits and later picks the analysis endpoint.
     */
    private record FileInfo(Path path, long sizeBytes, boolean isLarge) {}

    /**
     * Values are already passed through InertText.text or replaced with "N/A" by
     * extractCertificates.
     */
    private record CertInfo(String issuerDN, String serialNumber, String algorithm) {}

    private record CertificateRequirements(String structure, List<CertInfo> signers,
                                          List<CertInfo> recipients, boolean supported,
                                          List<String> limitations) {
        /** True only when recipients exist to be named — decryption applies to recipients,
         *  not signers. Never true for the blind-import shape, whose recipient list is
         *  empty because it is UNKNOWN rather than because the file is plaintext. */
        boolean needsKeys() {
            // An encrypted file whose recipients could not be read (every entry dropped by
            // extractCertificates) also returns false here.
            return !recipients.isEmpty();
        }

        /** Placeholder requirements used when the structure could not be analyzed. */
        static CertificateRequirements blindImport() {
            // Reports supported as true with one limitation, so the wizard neither asks to
            // continue nor lists any signers or recipients; the structure text must stay identical
            // to the one isBlindImport compares against.
            return new CertificateRequirements("UNKNOWN (not analyzed)", Collections.emptyList(),
                    Collections.emptyList(), true, List.of("The structure could not be analyzed"));
        }

        boolean isBlindImport() {
            // Detection relies on the exact placeholder text, so a change to either literal breaks
            // the blind-import branches in the wizard.
            return "UNKNOWN (not analyzed)".equals(structure);
        }
    }

    /**
     * Pairs the SDK result with the output path; the structure label is derived from the analysis
     * inside the SDK result.
     */
    private record ConversionResult(MigrationWorkflowResult sdkResult, Path outputPath) {
        /** Maps the analyzed PKCS#7 structure to a JOSE structure description. */
        String detectedStructure() {
            // Any missing link in the analysis, format or structure chain falls through to the
            // generic "JOSE token" label.
            if (sdkResult.getAnalysis() != null
                    && sdkResult.getAnalysis().getDetectedFormat() != null
                    && sdkResult.getAnalysis().getDetectedFormat().getStructure() != null) {
                String structure = sdkResult.getAnalysis().getDetectedFormat().getStructure().getValue();
                // Combined check first: "SignedAndEnvelopedData" also contains "EnvelopedData"
                if (structure.contains("SignedAndEnvelopedData")) return "JWS + JWE (Combined)";
                // For example, "EnvelopedData" skips the first two checks and returns "JWE (JSON
                // Web Encryption)", while a structure matching none of the three names returns
                // "JOSE token".
                if (structure.contains("SignedData")) return "JWS (JSON Web Signature)";
                if (structure.contains("EnvelopedData")) return "JWE (JSON Web Encryption)";
            }
            return "JOSE token";
        }
    }
}
