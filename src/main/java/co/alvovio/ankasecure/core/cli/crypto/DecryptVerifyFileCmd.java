/*
 * Decrypts a Compact JWE file and verifies the signatures of its inner JWS through the SDK's
 * decryptThenVerifyFileCompact, writing the plaintext to the output file. The order is: overwrite
 * guard, SDK call, then the decrypt metadata, the signer table and the file pair, which are
 * printed whether or not the signatures pass. Only after printing does a failed verification
 * delete the plaintext and throw an IOException. BaseCmd.call() sends that IOException to its
 * generic branch, which logs one message line and returns exit code 3.
 */
package co.alvovio.ankasecure.core.cli.crypto;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.DecryptVerifyResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine;

/**
 * Binary file decrypt-verify command: file → file, no Base64.
 *
 * <p>Passes a Compact JWE through the SDK's 
 * {@code decryptThenVerifyFileCompact} method.
 */
@CommandLine.Command(
    name = "decrypt-verify-file",
    mixinStandardHelpOptions = true,
    description = {
        // summary:
        "Decrypt a JWE and verify every signature of its inner JWS; each signer "
            + "is reported with its verdict.",
        // technical detail:
        "Name the recipient with --recipient-kid when the JWE is addressed to "
            + "several keys.",
        "For large files use decrypt-verify-file-stream."
    }
)
public final class DecryptVerifyFileCmd extends BaseCmd {

    private static final Logger USER_LOG = LoggerFactory.getLogger("co.alvovio.cli.user");
    private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

    @CommandLine.Option(
        names = "--recipient-kid",
        paramLabel = "<kid>",
        description = {
            "Key of the recipient to decrypt with. Required when the JWE is addressed to several keys;",
            "optional for a JWE that names one key (when given it must equal that key)."
        }
    )
    private String recipientKid;

    // Typed as File rather than Path, so both options are converted with toPath() before use.
    @CommandLine.Option(
            names = "--input-file",
            paramLabel = "< file>",
            required = true,
            description = "JWE file to decrypt and verify (must contain kid claims in headers)"
    )
    private File inputFile;

    @CommandLine.Option(
            names = "--output-file",
            paramLabel = "< file>",
            required = true,
            description = "Output file for plaintext"
    )
    private File outputFile;

    // Gates both the pre-flight guard and outputSdk(force), so one flag lets the SDK write over an
    // existing file.
    @CommandLine.Option(names = "--force",
            description = "Overwrite output file if it exists")
    private boolean force;

    @CommandLine.Option(names = "--quiet",
            description = "Suppress informational messages")
    protected boolean quiet;

    @Override 
    public String commandName() { 
        return "decrypt-verify-file"; 
    }

    @Override 
    public void business() throws IOException, AnkaSecureSdkException, FileOutputGuard.FileOverwriteException {
        // 1. Prepare paths
        Path inPath = inputFile.toPath();
        Path outPath = outputFile.toPath();
        
        // Validate output file if not --force
        FileOutputGuard.validateOutputPath(outPath, force, false);
        
        // Service call
        DecryptVerifyResult result = outputSdk(force)
        		.decryptThenVerifyFileCompact(recipientKid, inPath, outPath);

        // Display results
        if (result.isSignatureValid()) {
            // Printed only for a valid signature, so a failed run never shows the success message.
            System.out.println(MSG.getString("decryptVerifySuccess"));
        }
        CliIo.printMeta("sectionDecrypt",
                result.getDecryptKeyRequested(), result.getDecryptMaterialVersion(),
                result.getDecryptAlgorithmUsed(), result.getDecryptWarnings());
        // Each signer is listed with its own verdict, even when the overall result is invalid, so
        // the user can see which signer failed.
        CliIo.printSigners("sectionSigners", result.getSignatureResults());
        CliIo.printFileIO(inPath, outPath);

        // A failed signature removes the written plaintext and ends the command with an error.
        if (!result.isSignatureValid()) {
            System.out.println("\nWARNING: Signature verification FAILED");
            // Runs after printFileIO, so the output path just shown no longer exists.
            // deleteIfExists returns false without error if the file is absent.
            Files.deleteIfExists(outPath);
            // Thrown after the delete, so the command ends with an error even though decryption
            // itself succeeded.
            throw new IOException("Signature verification FAILED");
        } 
    }
}
