/*
 * Sends a PKCS#7/CMS file to the streaming analysis call by handing the SDK the file itself
 * instead of a Base64 string, so this command never reads the file's bytes into memory. It prints
 * the detected format, structure, signer and recipient counts and the actor cap. When an output
 * file is given, its path is checked before the upload and the full response is written as
 * pretty-printed JSON afterwards.
 */
package co.alvovio.ankasecure.core.cli.pkcs7;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.model.Pkcs7AnalysisResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * Command: analyze-pkcs7-stream
 * <p>
 * Stream PKCS#7/CMS file analysis (for files above the synchronous limit).
 */
@Command(name = "analyze-pkcs7-stream", mixinStandardHelpOptions = true, description = {
        "Analyze a PKCS#7/CMS file by streaming it; use it for a file above the synchronous analyze-pkcs7 limit "
                + "(5,000,000 bytes by default). The response is the one analyze-pkcs7 returns for the same file. "
                + "Nothing is decrypted and no key is needed.",
        "Scope required: migration.analyzePkcs7" })
public final class AnalyzePkcs7StreamCmd extends BaseCmd {

    @Option(names = "--input-file", paramLabel = "< file>", required = true, description = "BER- or DER-encoded (binary, "
            + "not PEM) PKCS#7/CMS file to analyze. The server parses it incrementally and sets no size limit.")
    private Path inputFile;

    @Option(names = "--output-file", paramLabel = "< file>", description = "Save analysis result to JSON file")
    private Path outputFile;

    @Option(names = "--force", description = "Overwrite output file if it exists")
    private boolean force;

    @Override
    public String commandName() {
        return "analyze-pkcs7-stream";
    }

    @Override
    public void business() throws IOException, AnkaSecureSdkException, FileOutputGuard.FileOverwriteException {
        // Checking before the upload means a refused output path fails at once, without a server
        // round trip on a large file.
        if (outputFile != null) {
            FileOutputGuard.validateOutputPath(outputFile, force, false);
        }

        // Only the file path is handed over here; reading and sending the content is the SDK's
        // job.
        Pkcs7AnalysisResponse response = ctx().sdk.analyzePkcs7Stream(inputFile.toFile());

        System.out.println("\nPKCS#7/CMS Streaming Analysis:");
        System.out.println("  Format: " + InertText.text(response.getDetectedFormat().getStandard()));
        System.out.println("  Structure: " + response.getDetectedFormat().getStructure());
        // Null lists count as 0, as in the synchronous summary.
        System.out.println("  Signers: " +
                (response.getSigners() != null ? response.getSigners().size() : 0));
        System.out.println("  Recipients: " +
                (response.getRecipients() != null ? response.getRecipients().size() : 0));
        System.out.println("  Max actors per conversion: " + response.getLimits().getMaxActors());

        if (outputFile != null) {
            ObjectMapper mapper = new ObjectMapper();
            // This line runs only after the response arrives, so an error thrown by the analysis
            // leaves any existing output file as it was.
            Files.write(outputFile, mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(response));
            System.out.println("\nAnalysis saved to: " + outputFile);
        }
    }
}
