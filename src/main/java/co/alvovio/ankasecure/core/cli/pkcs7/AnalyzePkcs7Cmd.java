/*
 * Reads a whole PKCS#7/CMS file into memory, Base64-encodes it into an analysis request and sends
 * it through the SDK. It then prints a summary of the response: detected format and structure,
 * signer and recipient counts, the actor cap, support status and any compatibility notes. When an
 * output file is given, its path is checked before the input is read, and the full response is
 * written as pretty-printed JSON after the summary. Only the file's bytes go to the server; no key
 * is named or used.
 */
package co.alvovio.ankasecure.core.cli.pkcs7;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.model.Pkcs7AnalysisRequest;
import co.alvovio.secure.client.model.Pkcs7AnalysisResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * Command: analyze-pkcs7
 * <p>
 * Analyze PKCS#7/CMS structure before conversion.
 */
@Command(name = "analyze-pkcs7", mixinStandardHelpOptions = true, description = {
        "Analyze PKCS#7/CMS structure and metadata: every signer and every recipient, their algorithms and certificates, "
                + "and the keys a conversion needs. Nothing is decrypted and no key is needed.",
        "Scope required: migration.analyzePkcs7" })
public final class AnalyzePkcs7Cmd extends BaseCmd {

    // Files.readAllBytes loads this file whole, so the whole file sits in memory, and its Base64
    // copy is about a third larger again.
    @Option(names = "--input-file", paramLabel = "< file>", required = true, description = "BER- or DER-encoded (binary, "
            + "not PEM) PKCS#7/CMS file to analyze. The server refuses a file larger than its migration upload "
            + "limit (5,000,000 bytes by default) with 413; analyze-pkcs7-stream has no such limit.")
    private Path inputFile;

    @Option(names = "--output-file", paramLabel = "< file>", description = "Save analysis result to JSON file")
    private Path outputFile;

    @Option(names = "--force", description = "Overwrite output file if it exists")
    private boolean force;

    @Override
    public String commandName() {
        return "analyze-pkcs7";
    }

    @Override
    public void business() throws IOException, AnkaSecureSdkException, FileOutputGuard.FileOverwriteException {
        // The path check runs first, so a refused output file stops the command before the input
        // is read or anything reaches the server.
        if (outputFile != null) {
            FileOutputGuard.validateOutputPath(outputFile, force, false);
        }

        byte[] pkcs7Bytes = Files.readAllBytes(inputFile);
        // Base64 turns every 3 bytes into 4 characters, so a 3,000,000-byte file becomes a
        // 4,000,000-character request field.
        String pkcs7Base64 = Base64.getEncoder().encodeToString(pkcs7Bytes);

        Pkcs7AnalysisRequest request = new Pkcs7AnalysisRequest().pkcs7Data(pkcs7Base64);

        Pkcs7AnalysisResponse response = ctx().sdk.analyzePkcs7(request);

        System.out.println("\nPKCS#7/CMS Analysis:");
        // The format strings come from the file: strip control characters before they
        // reach the terminal.
        System.out.println("  Format: " + InertText.text(response.getDetectedFormat().getStandard()));
        System.out.println("  Structure: " + response.getDetectedFormat().getStructure());
        // A null signer or recipient list prints 0 instead of failing, so a structure with no
        // recipients reads "Recipients: 0".
        System.out.println("  Signers: " +
                (response.getSigners() != null ? response.getSigners().size() : 0));
        System.out.println("  Recipients: " +
                (response.getRecipients() != null ? response.getRecipients().size() : 0));
        // The per-conversion actor cap.
        System.out.println("  Max actors per conversion: " + response.getLimits().getMaxActors());
        System.out.println("  Supported: " + response.getSupportStatus().getSupported());

        // The notes block appears only when the reasons list is present and non-empty, and each
        // message goes through the same control-character filter as the format standard.
        if (response.getSupportStatus().getReasons() != null && !response.getSupportStatus().getReasons().isEmpty()) {
            System.out.println("\n  Compatibility Notes:");
            response.getSupportStatus().getReasons().forEach(
                    reason -> System.out.println("    - " + InertText.text(reason.getMessage())));
        }

        if (outputFile != null) {
            ObjectMapper mapper = new ObjectMapper();
            // Files.write with no options creates or truncates the file, so an existing file that
            // the earlier check let through is replaced by the JSON.
            Files.write(outputFile, mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(response));
            System.out.println("\nAnalysis saved to: " + outputFile);
        }
    }
}
