/*
 * Runs the decrypt-file-stream command. After the inherited output-path check, it hands the
 * inherited input and output paths and the optional recipient key id to the SDK's streaming
 * decryption. It then prints a localized success line, the key, material version, algorithm and
 * warnings the server reported, and the input/output file pair.
 */
package co.alvovio.ankasecure.core.cli.streaming;

import co.alvovio.ankasecure.core.cli.base.BaseStreamFileCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;

import java.util.ResourceBundle;

import picocli.CommandLine;

/**
 * Implements {@code decrypt-file-stream}. Streams a large JWE file through
 * {@code decryptFileStream()} to produce the original plaintext.
 *
 * @see co.alvovio.ankasecure.core.cli.base.BaseStreamFileCmd
 */
@CommandLine.Command(name = "decrypt-file-stream", mixinStandardHelpOptions = true,
        description = "Stream-decrypt a large file – the required private key is resolved from the JWE header")
public final class DecryptFileStreamCmd extends BaseStreamFileCmd {

    private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

    /**
     * Stays null when not given, and the SDK then receives null. The option text makes it required
     * for a JWE addressed to several keys.
     */
    @CommandLine.Option(names = "--recipient-kid", paramLabel = "<kid>",
            description = {"Key of the recipient to decrypt with. Required when the JWE is addressed to several keys;",
                    "optional for a JWE that names one key (when given it must equal that key)."})
    private String recipientKid;

    @Override
    public String commandName() {
        return "decrypt-file-stream";
    }

    @Override
    public void business() throws AnkaSecureSdkException, FileOutputGuard.FileOverwriteException {
        validateOutputPath();

        DecryptResultMetadata r = outputSdk(force).decryptFileStream(recipientKid, in, out);
        System.out.println(MSG.getString("decryptFileStreamSuccess"));
        CliIo.printMeta(r.getKeyRequested(), r.getMaterialVersion(), r.getAlgorithmUsed(), r.getWarnings());
        CliIo.printFileIO(in, out);
    }
}
