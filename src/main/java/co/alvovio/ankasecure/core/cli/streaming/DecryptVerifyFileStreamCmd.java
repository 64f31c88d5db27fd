/*
 * Runs decrypt-verify-file-stream, where one streaming SDK call decrypts the outer JWE into the
 * output file and verifies the inner signatures. The success line appears only for a valid
 * verdict. The decryption metadata, every signer, any qualified-timestamp summary and the file
 * pair are printed either way, so a failed run still shows which signer broke. Only after all of
 * that, on a bad verdict, is the written output deleted and an IOException thrown.
 */
package co.alvovio.ankasecure.core.cli.streaming;

import co.alvovio.ankasecure.core.cli.base.BaseStreamFileCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.core.cli.util.JwsOutputInspector;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.DecryptVerifyResult;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ResourceBundle;

import picocli.CommandLine;

/**
 * Implements {@code decrypt-verify-file-stream}. Streams a large decrypt-then-verify
 * flow through {@code decryptThenVerifyFileStream()} and reports a failed
 * signature verification.
 *
 * @see co.alvovio.ankasecure.core.cli.base.BaseStreamFileCmd
 */
@CommandLine.Command(name = "decrypt-verify-file-stream", mixinStandardHelpOptions = true,
        description = "Decrypt then verify large nested JWE(JWS) files (streaming); fail-closed on a bad verdict")
public final class DecryptVerifyFileStreamCmd extends BaseStreamFileCmd {

    private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

    @CommandLine.Option(names = "--recipient-kid", paramLabel = "<kid>",
            description = {"Key of the recipient to decrypt with. Required when the JWE is addressed to several keys;",
                    "optional for a JWE that names one key (when given it must equal that key)."})
    private String recipientKid;

    @Override
    public String commandName() {
        return "decrypt-verify-file-stream";
    }

    @Override
    public void business() throws AnkaSecureSdkException, FileOutputGuard.FileOverwriteException, IOException {
        validateOutputPath();

        // When this returns, the plaintext is already in out, whatever the verdict. The later
        // signature check is what removes it.
        DecryptVerifyResult result = outputSdk(force).decryptThenVerifyFileStream(recipientKid, in, out);

        if (result.isSignatureValid()) {
            System.out.println(MSG.getString("decryptVerifySuccess"));
        }
        CliIo.printMeta("sectionDecrypt", result.getDecryptKeyRequested(), result.getDecryptMaterialVersion(),
                result.getDecryptAlgorithmUsed(), result.getDecryptWarnings());
        // Every signer, and the qualified-timestamp summary whenever the server
        // stamped one.
        CliIo.printSigners("sectionSigners", result.getSignatureResults());
        // Null means the server stamped no qualified timestamp, so nothing is printed.
        String qtSummary = JwsOutputInspector.qualifiedTimestampSummary(result.getQualifiedTimestamp());
        if (qtSummary != null) System.out.println(qtSummary);
        CliIo.printFileIO(in, out);

        // A failed signature removes the written plaintext and ends the command with an error.
        if (!result.isSignatureValid()) {
            System.out.println("\nWARNING: Signature verification FAILED");
            // deleteIfExists is used rather than delete, so an output file that is already gone
            // does not replace the signature failure with a NoSuchFileException.
            Files.deleteIfExists(out);
            throw new IOException("Signature verification FAILED");
        }
    }
}
