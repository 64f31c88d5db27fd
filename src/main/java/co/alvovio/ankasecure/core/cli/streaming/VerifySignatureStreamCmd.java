/*
 * Verifies a detached signature over a data file through the SDK's streaming verification, passing
 * only the two paths. No key option is taken, so key selection is left to the SDK and the
 * signature itself. The command prints the verdict, each signer from the result and any warnings,
 * then the input path.
 */
package co.alvovio.ankasecure.core.cli.streaming;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;

import java.nio.file.Path;
import java.util.ResourceBundle;

import picocli.CommandLine;

/** Stream-verify a detached JWS signature, reporting per-signer status. */
@CommandLine.Command(
        name = "verify-signature-stream",
        mixinStandardHelpOptions = true,
        description = "Stream-verify a detached JWS signature; every signer is reported "
                + "with its key, algorithm, material version and verdict")
public final class VerifySignatureStreamCmd extends BaseCmd {
    private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

    @Override
    public String commandName() { return "verify-signature-stream"; }

    @CommandLine.Option(names = {"--input-file"}, paramLabel = "< file>", required = true,
            description = "Data file whose signature will be verified")
    private Path in;

    @CommandLine.Option(names = {"--input-signature-file"}, paramLabel = "< file>", required = true,
            description = "Detached signature file (binary)")
    private Path sig;

    @Override
    public void business() throws AnkaSecureSdkException {
        VerifySignatureResult res = ctx().sdk.verifySignatureStream(in, sig);
        System.out.println(MSG.getString("verifySignatureStreamSuccess"));
        // A failed verification is reported here as false, not as an exception, so the command
        // completes either way.
        System.out.println(MSG.getString("verifySignatureIsValidQuestion") + ": " + res.isValid());
        CliIo.printSigners("sectionSigners", res.getSignatureResults());
        CliIo.printWarnings(res.getWarnings());
        // Null is passed for the output because verification writes no file.
        CliIo.printFileIO(in, null);
    }
}
