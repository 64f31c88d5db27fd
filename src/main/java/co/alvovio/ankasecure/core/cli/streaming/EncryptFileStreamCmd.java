/*
 * Runs encrypt-file-stream. After the inherited output-path check, the inherited input and output
 * paths and the required key id go to the SDK's streaming encryption. The reported key, material
 * version, algorithm and warnings are then printed along with the file pair.
 */
package co.alvovio.ankasecure.core.cli.streaming;

import co.alvovio.ankasecure.core.cli.base.BaseStreamFileCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.EncryptResult;

import java.util.ResourceBundle;

import picocli.CommandLine;

/**
 * Implements {@code encrypt-file-stream}. Streams a large file through
 * {@code encryptFileStream()} for encryption under the public key identified by the
 * {@code --kid} argument.
 *
 * @see co.alvovio.ankasecure.core.cli.base.BaseStreamFileCmd
 */
@CommandLine.Command(name = "encrypt-file-stream", mixinStandardHelpOptions = true,
        description = "Stream-encrypt a large file with the public key associated with the given kid")
public final class EncryptFileStreamCmd extends BaseStreamFileCmd {

    private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

    @CommandLine.Option(names = "--kid", required = true, description = "Public-key identifier used on the server")
    private String kid;

    @Override
    public String commandName() {
        return "encrypt-file-stream";
    }

    @Override
    public void business() throws AnkaSecureSdkException, FileOutputGuard.FileOverwriteException {
        // Checked before the request, so a refused output path stops the command before the server
        // is contacted.
        validateOutputPath();

        EncryptResult r = outputSdk(force).encryptFileStream(kid, in, out);
        System.out.println(MSG.getString("encryptFileStreamSuccess"));
        CliIo.printMeta(r.getKeyRequested(), r.getMaterialVersion(), r.getAlgorithmUsed(), r.getWarnings());
        CliIo.printFileIO(in, out);
    }
}
