/*
 * Signs a data file through the SDK's streaming sign call with the key named by --kid, writing a
 * detached signature to a separate file. It then prints a success message, the signing metadata
 * and the input and output paths. The output path is checked before the SDK is called, so an
 * existing signature file without --force stops the command before anything is signed.
 */
package co.alvovio.ankasecure.core.cli.streaming;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.SignResult;

import java.nio.file.Path;
import java.util.ResourceBundle;

import picocli.CommandLine;

/**
 * Stream-sign a file with the given private kid, writing a detached signature.
 */
@CommandLine.Command(
        name = "sign-file-stream",
        mixinStandardHelpOptions = true,
        description = "Stream-sign a large file with the given private kid")
public final class SignFileStreamCmd extends BaseCmd {
    private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

    @Override
    public String commandName() { return "sign-file-stream"; }

    @CommandLine.Option(names = {"--kid"}, required = true,
            description = "Private-key identifier used for signing")
    private String kid;

    @CommandLine.Option(names = {"--input-file"}, paramLabel = "< file>", required = true,
            description = "Data file to sign")
    private Path in;

    @CommandLine.Option(names = {"--output-signature-file"}, paramLabel = "< file>", required = true,
            description = "Destination file for the detached signature")
    private Path sig;

    @CommandLine.Option(names = {"--force"},
            description = "Overwrite output file if it exists")
    private boolean force;

    @Override
    public void business() throws AnkaSecureSdkException, FileOutputGuard.FileOverwriteException {
        // This check runs first so that a refused overwrite happens before any signing work is
        // started.
        FileOutputGuard.validateOutputPath(sig, force, false);
        // The same force flag goes to outputSdk as well as to the guard above, so both see the
        // caller's overwrite choice.
        SignResult r = outputSdk(force).signFileStream(kid, in, sig);
        System.out.println(MSG.getString("signFileStreamSuccess"));
        // The metadata comes from the result rather than the options: the key requested, the
        // material version and algorithm actually used, and any warnings.
        CliIo.printMeta(r.getKeyRequested(), r.getMaterialVersion(), r.getAlgorithmUsed(), r.getWarnings());
        CliIo.printFileIO(in, sig);
    }
}
