/*
 * Implements import-keystore by reading a keystore file as raw bytes and Base64-encoding it into a
 * KeystoreImportSpec together with the key prefix and optional password. The SDK performs the
 * import and returns a KeystoreImportResult carrying the detected format and the outcome of each
 * entry. The report prints the format and totals, then sections for imported keys, imported
 * certificates, skipped entries and failures. It ends with a status line chosen from the summary's
 * result type.
 */
package co.alvovio.ankasecure.core.cli.keys;

import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;
import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.KeystoreImportResult;
import co.alvovio.ankasecure.sdk.model.KeystoreImportSpec;
import co.alvovio.secure.client.model.FailedEntry;
import co.alvovio.secure.client.model.ImportedCertificate;
import co.alvovio.secure.client.model.ImportedKey;
import co.alvovio.secure.client.model.SkippedEntry;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Base64;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/** Import keystore sub-command: {@code import-keystore} */
@Command(name = "import-keystore",
         mixinStandardHelpOptions = true,
         description = "Import private keys and certificates from keystore files (PKCS12 or JKS). " +
                       "Format is automatically detected. Supports multiple keys with automatic kid generation. " +
                       "Scope required: migration.importKeystore")
public final class ImportKeystoreCmd extends BaseCmd {

    @Option(names = "--key-prefix", required = true,
            description = "Key prefix for multi-key keystores (e.g., 'myorg-' generates 'myorg-rsa', 'myorg-ec')")
    private String keyPrefix;

    @Option(names = "--input-file", paramLabel = "< file>", required = true,
            description = "Path to keystore file. Supported formats: PKCS12 (.p12, .pfx), JKS (.jks). Format auto-detected.")
    private File inputFile;

    @Option(names = "--password", paramLabel = "<pwd>",
            description = "Password protecting the keystore, if any")
    private String password;

    /* ----------------------------- hooks ----------------------------- */

    @Override
    public String commandName() { return "import-keystore"; }

    @Override
    public void business() throws IOException, AnkaSecureSdkException {
        // Read keystore file and convert to Base64
        byte[] raw = Files.readAllBytes(inputFile.toPath());
        // The whole file is loaded into memory and encoded because the spec carries keystore
        // content as a Base64 string; a missing or unreadable file throws IOException before any
        // request.
        String keystoreBase64 = Base64.getEncoder().encodeToString(raw);
        
        // Prepare the keystore import spec
        KeystoreImportSpec spec = new KeystoreImportSpec();
        spec.setKid(keyPrefix);  // Use keyPrefix as the key identifier
        spec.setKeystoreContent(keystoreBase64);
        // The password is set only when supplied, so keystores opened without one send the spec
        // with its password left unset.
        if (password != null) spec.setPassword(password);

        // Call SDK to import keystore
        KeystoreImportResult result = ctx().sdk.importKeystore(spec);

        // Display detailed import summary
        System.out.println("\n" + AnkaSecureCLI.MSG.getString("keystoreImportSummary"));
        // A rule of 60 box-drawing characters separates the heading from the summary lines.
        System.out.println("═".repeat(60));
        System.out.println(MessageFormat.format(
            AnkaSecureCLI.MSG.getString("detectedFormat"),
            result.getDetectedFormat()
        ));
        // Totals come from result.getSummary(), which is read again for the final status, so the
        // result must include a summary.
        System.out.println(MessageFormat.format(
            AnkaSecureCLI.MSG.getString("totalKeys"),
            result.getSummary().getTotalKeys()
        ));
        System.out.println(MessageFormat.format(
            AnkaSecureCLI.MSG.getString("totalCertificates"),
            result.getSummary().getTotalCertificates()
        ));
        
        // Show imported keys
        if (result.getKeys() != null && !result.getKeys().isEmpty()) {
            // Each list section prints only when its list is non-null and non-empty, with the list
            // size filled into the localized heading.
            System.out.println("\n✅ " + MessageFormat.format(
                AnkaSecureCLI.MSG.getString("successfullyImportedKeys"),
                result.getKeys().size()
            ));
            for (ImportedKey key : result.getKeys()) {
                // Keys print as kid [kty/alg], and the source alias is appended only when the
                // server returned one.
                System.out.println("  • " + key.getKid() + " [" + key.getKty() + "/" + key.getAlg() + "]" +
                                 (key.getSourceAlias() != null ? " (alias: " + key.getSourceAlias() + ")" : ""));
            }
        }
        
        // Show imported certificates
        if (result.getCertificates() != null && !result.getCertificates().isEmpty()) {
            System.out.println("\n📜 " + MessageFormat.format(
                AnkaSecureCLI.MSG.getString("successfullyImportedCertificates"),
                result.getCertificates().size()
            ));
            for (ImportedCertificate cert : result.getCertificates()) {
                // Certificates print as kid [subject].
                System.out.println("  • " + cert.getKid() + " [" + cert.getSubject() + "]");
            }
        }
        
        // Show skipped entries
        if (result.getSkipped() != null && !result.getSkipped().isEmpty()) {
            System.out.println("\n⏭  " + MessageFormat.format(
                AnkaSecureCLI.MSG.getString("skippedEntries"),
                result.getSkipped().size()
            ));
            for (SkippedEntry skipped : result.getSkipped()) {
                // Skipped entries show kid, entry type in parentheses and the reason given by the
                // server.
                System.out.println("  • " + skipped.getKid() + " (" + skipped.getEntryType() + "): " + skipped.getReason());
            }
        }
        
        // Show failures
        if (result.hasFailures()) {
            // Failures are gated by hasFailures() rather than by a null check on the list, and
            // each line shows source alias, failure reason and error message.
            System.out.println("\n❌ " + MessageFormat.format(
                AnkaSecureCLI.MSG.getString("failedImports"),
                result.getFailures().size()
            ));
            for (FailedEntry failure : result.getFailures()) {
                System.out.println("  • " + failure.getSourceAlias() + ": " +
                        failure.getFailureReason() + " - " + failure.getErrorMessage());
            }
        }
        
        // Summary status
        System.out.println();
        String resultType = result.getSummary().getResultType();
        // The summary's result type must be non-null because a switch on a null String throws
        // NullPointerException; any value outside the four known ones is printed raw by the
        // default branch.
        switch (resultType) {
            case "FULL_SUCCESS":
                System.out.println("✅ " + AnkaSecureCLI.MSG.getString("allEntriesImported"));
                break;
            case "PARTIAL_SUCCESS":
                System.out.println("⚠️  " + AnkaSecureCLI.MSG.getString("partialSuccess"));
                break;
            case "ALL_SKIPPED":
                System.out.println("⏭  " + AnkaSecureCLI.MSG.getString("allEntriesSkipped"));
                break;
            case "ALL_FAILED":
                System.out.println("❌ " + AnkaSecureCLI.MSG.getString("importFailed"));
                break;
            default:
                System.out.println("Status: " + resultType);
        }
    }
}
