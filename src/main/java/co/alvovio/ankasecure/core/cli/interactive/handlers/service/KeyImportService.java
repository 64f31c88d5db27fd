/*
 * Runs two interactive console flows that bring externally held keys into the service through the
 * SDK: one reads a JSON key spec, and the other uploads a PKCS#12 or JKS keystore file. Both take
 * everything from the SessionContext passed in: its input reader for prompts and cancellation, its
 * SDK client for the call, and its properties for the retry helper. Each flow clears the screen,
 * prompts, calls the SDK, prints a summary of the returned result and ends with a press-Enter
 * pause. A cancelled prompt returns at once without that pause, and any exception is caught and
 * shown as one error line through SdkErrorHandler.
 */
package co.alvovio.ankasecure.core.cli.interactive.handlers.service;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.interactive.workflows.SessionContext;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.model.ExportedKeySpec;
import co.alvovio.ankasecure.sdk.model.ImportKeySpec;
import co.alvovio.ankasecure.sdk.model.KeyComponent;
import co.alvovio.ankasecure.sdk.model.KeystoreImportResult;
import co.alvovio.ankasecure.sdk.model.KeystoreImportSpec;
import co.alvovio.secure.client.model.FailedEntry;
import co.alvovio.secure.client.model.ImportedKey;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import static co.alvovio.ankasecure.cli.common.interactive.TerminalUtils.*;

/**
 * Services for importing keys into keystore.
 * Supports JSON and PKCS#12/JKS import formats.
 */
public final class KeyImportService {

    /**
     * Only static methods are exposed, so the private constructor keeps the class from being
     * instantiated.
     */
    private KeyImportService() {
    }

    /**
     * Imports a key from JSON file.
     * Uses SDK DTOs for automatic serialization/deserialization.
     */
    public static void importKeyJson(SessionContext context) {
        TerminalUtils.clearScreen();
        println();
        printHeader("Import Key from JSON");
        println();

        try {
            println("Examples: key_spec.json, C:\\Keys\\import.json, ~/keys/key.json");
            println();
            printStyled("  💡 Tip: For composite keys, set type=\"COMPOSITE\" and provide components array",
                    Color.BRIGHT_BLACK, Style.ITALIC);
            println("  See documentation for JSON structure examples.");

            // Use SDK DTO for automatic JSON parsing
            ImportKeySpec spec = context.getInputReader().readJsonFileWithCancel("JSON file path: ", ImportKeySpec.class);

            // A null spec means the user cancelled at the file prompt; returning here also skips
            // the closing pause, so control goes straight back to the caller.
            if (spec == null) {
                return;
            }

            println();
            printStatus("Importing key...", StatusIcon.INFO);

            // Use retry mechanism for network operations
            var retryResult = SdkErrorHandler.executeWithRetry(
                () -> context.getSdk().importKey(spec),
                "import key",
                context.getInputReader(),
                context.getProperties()
            );

            // When the retried call does not report success, nothing more is printed here and the
            // method moves on to the final pause.
            if (retryResult.success()) {
                ExportedKeySpec result = retryResult.result();

                println();
                // Composite results get the longer listing. The KDF line appears only for
                // composite KEM keys and the verification policy only for composite signature
                // keys, and each is printed only when its value is non-null.
                if (result.isComposite()) {
                    printStatus("Composite key imported successfully!", StatusIcon.SUCCESS);
                    println();
                    println("  Key ID: " + result.getKid());
                    println("  Type: " + result.getKty());
                    println("  Algorithm: " + result.getAlg());

                    if (result.isCompositeKem() && result.getKdf() != null) {
                        println("  KDF: " + result.getKdf());
                    }
                    if (result.isCompositeSignature() && result.getVerificationPolicy() != null) {
                        println("  Verification Policy: " + result.getVerificationPolicy());
                    }

                    println();
                    println("  Components:");
                    if (result.getComponents() != null) {
                        for (KeyComponent comp : result.getComponents()) {
                            // Only a role equal to "classical" (case-sensitive) gets the first
                            // icon, and every other role gets the second; the role is upper-cased
                            // for display, so "classical" shows as CLASSICAL.
                            String roleIcon = "classical".equals(comp.getRole()) ? "🔐" : "🔬";
                            println("    " + roleIcon + " " + comp.getRole().toUpperCase() + ": " + comp.getAlgorithm() + " (" + comp.getFamily() + ")");
                        }
                    }
                } else {
                    printStatus("Key imported successfully!", StatusIcon.SUCCESS);
                    println();
                    println("  Key ID: " + result.getKid());
                    // A missing key type is shown as SIMPLE rather than the text "null".
                    println("  Type: " + (result.getKty() != null ? result.getKty() : "SIMPLE"));
                    println("  Algorithm: " + result.getAlg());
                }
            }

        } catch (Exception e) {
            println();
            printStatus("Error: " + SdkErrorHandler.extractMessage(e), StatusIcon.ERROR);
        }

        println();
        context.getInputReader().pressEnterToContinue();
    }

    /**
     * Imports a key from PKCS#12 or JKS keystore.
     */
    public static void importKeyFromKeystore(SessionContext context) {
        TerminalUtils.clearScreen();
        println();
        printHeader("Import Key from Keystore");
        println();

        try {
            // The entered value is sent as the spec's kid and is presented to the user as a prefix
            // for the imported keys; null means the user chose to cancel.
            String kid = context.getInputReader().readNonEmptyWithCancel("Key ID prefix for imported keys (or 'cancel' to return): ");
            if (kid == null) {
                return;
            }

            println();
            println("Supported formats: PKCS12 (.p12, .pfx), JKS (.jks)");
            println("Format will be automatically detected by the server.");
            println();

            // The result holds the path at index 0 and the password at index 1, or is null when
            // the user cancelled.
            String[] keystoreData = context.getInputReader().readKeystoreFileWithCancel("Keystore file path");
            if (keystoreData == null) {
                return;
            }
            String keystorePath = keystoreData[0];
            String keystorePassword = keystoreData[1];

            println();
            printStatus("Importing keystore...", StatusIcon.INFO);

            // Read keystore file and encode to Base64
            byte[] keystoreBytes = Files.readAllBytes(Paths.get(keystorePath));
            // The whole keystore is read into memory and Base64-encoded so the binary file can
            // travel as a text field of the spec; a missing or unreadable path throws, and the
            // catch block below reports it.
            String keystoreBase64 = Base64.getEncoder().encodeToString(keystoreBytes);

            // Create spec
            KeystoreImportSpec spec = new KeystoreImportSpec();
            // Unlike importKeyJson, the import below is called once without executeWithRetry, so a
            // network error goes directly to the catch block.
            spec.setKid(kid);
            spec.setKeystoreContent(keystoreBase64);

            // A null or empty password leaves the spec's password unset instead of sending an
            // empty string.
            if (keystorePassword != null && !keystorePassword.isEmpty()) {
                spec.setPassword(keystorePassword);
            }

            // Execute import
            KeystoreImportResult result = context.getSdk().importKeystore(spec);

            println();
            
            // Display format detected
            println("Format detected: " + result.getDetectedFormat());
            println();
            
            // Handle different result types for partial success
            String resultType = result.getSummary().getResultType();
            
            // The summary's result type string selects one of four displays by exact,
            // case-sensitive match; any other value falls to the default branch, which just echoes
            // it.
            switch (resultType) {
                case "FULL_SUCCESS" -> {
                    printStatus("Keystore imported successfully!", StatusIcon.SUCCESS);
                    println();
                    println("  Keys: " + result.getSummary().getTotalKeys());
                    println("  Certificates: " + result.getSummary().getTotalCertificates());
                    println();
                    for (ImportedKey importedKey : result.getKeys()) {
                        println("  • " + importedKey.getKid() + " [" + importedKey.getKty() + "/" + importedKey.getAlg() + "]");
                    }
                }
                
                case "PARTIAL_SUCCESS" -> {
                    printStatus("Partial import success", StatusIcon.WARNING);
                    println();
                    println("  Keys imported: " + result.getKeys().size());
                    // The certificate and skipped lists may be null and are then counted as 0, so
                    // an absent list and an empty one print the same.
                    println("  Certificates imported: " + (result.getCertificates() != null ? result.getCertificates().size() : 0));
                    println("  Skipped: " + (result.getSkipped() != null ? result.getSkipped().size() : 0));
                    println("  Failed: " + result.getFailures().size());
                    
                    // Per-entry failure lines, showing the source alias and error message, are
                    // printed only when hasFailures() reports failures.
                    if (result.hasFailures()) {
                        println();
                        println("Failures:");
                        for (FailedEntry failure : result.getFailures()) {
                            println("  ✗ " + failure.getSourceAlias() + ": " + failure.getErrorMessage());
                        }
                    }
                }
                
                case "ALL_SKIPPED" -> {
                    printStatus("All entries already exist (idempotent)", StatusIcon.INFO);
                    println();
                    println("  All " + result.getSkipped().size() + " entries were already in the keystore.");
                }
                
                case "ALL_FAILED" -> {
                    printStatus("Keystore import failed - All entries had validation errors", StatusIcon.ERROR);
                    println();
                    
                    // Show detailed failures if available
                    if (result.getFailures() != null && !result.getFailures().isEmpty()) {
                        println("Failed entries (" + result.getFailures().size() + "):");
                        for (FailedEntry failure : result.getFailures()) {
                            println("  ✗ " + failure.getSourceAlias() + " (" + failure.getEntryType() + ")");
                            println("    Reason: " + failure.getFailureReason());
                            if (failure.getErrorMessage() != null) {
                                println("    Details: " + failure.getErrorMessage());
                            }
                        }
                    }
                    
                    println();
                    printStatus("Common causes:", StatusIcon.INFO);
                    println("  • Certificate chain incomplete or missing");
                    println("  • Self-signed certificates without proper trust");
                    println("  • Expired certificates");
                    println();
                }
                
                default -> {
                    printStatus("Status: " + resultType, StatusIcon.INFO);
                }
            }

        } catch (Exception e) {
            println();
            printStatus("Error: " + SdkErrorHandler.extractMessage(e), StatusIcon.ERROR);
        }

        // Reached after success, an unsuccessful retry or a caught exception, so the user gets a
        // pause in every case except the two cancel returns above.
        println();
        context.getInputReader().pressEnterToContinue();
    }
}
