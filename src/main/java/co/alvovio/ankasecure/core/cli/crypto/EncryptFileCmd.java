package co.alvovio.ankasecure.core.cli.crypto;

import co.alvovio.ankasecure.core.cli.base.BaseKidCryptoCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.EncryptResult;

import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine;

/**
 * Binary file encryption command: file -> file, no Base64.
 */
@CommandLine.Command(
    name = "encrypt-file",
    mixinStandardHelpOptions = true,
    description = {
        // summary:
        "Encrypt a file and write the resulting JWE (Compact; General JSON for "
            + "composite KEM keys).",
        // technical detail:
        "Large files automatically stream (the SDK auto-selects from the server payload limit),",
        "unless PQC transport is enabled: then use encrypt-file-stream.",
        // suggested output file extension(s):
        "Suggested output: .jwe (non-streaming), .jwet (streaming)"
    }
)
public final class EncryptFileCmd extends BaseKidCryptoCmd {

    // The user log is used only for the --force-compact notice.
    private static final Logger USER_LOG = LoggerFactory.getLogger("co.alvovio.cli.user");
    private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

    @CommandLine.Option(names = "--quiet",
        description = "Suppress informational messages")
    protected boolean quiet;

    // Selects encryptFileCompact; without this flag the SDK chooses between compact and streaming.
    @CommandLine.Option(names = "--force-compact",
        description = "Force the non-streaming endpoint even for large files (may cause HTTP 413); the JWE serialization still follows the key")
    protected boolean forceCompact;

    @Override public String commandName() { 
    	return "encrypt-file"; 
    }

	/** Uses the non-streaming endpoint when {@code --force-compact} is set;
     *  otherwise the SDK chooses the path. */
    @Override public void business() throws Exception {
    	// Step 1: Pre-flight check (fail before any expensive I/O)
        validateOutputPath();

        // Inform the user that the non-streaming endpoint is forced
        if (forceCompact && !quiet) {
            // Printed after the overwrite check, so a refused output file stops the command before
            // this notice appears.
            USER_LOG.info("Using the non-streaming endpoint (--force-compact). Large files may fail with HTTP 413.");
        }

        // Step 2: Load configuration and prepare context if not already loaded
        AuthenticatedSdk sdk = outputSdk(force);

        // Step 3: Execute the business logic - no try-catch wrapper needed!
        // Any exceptions will propagate to base class for translation and logging
        EncryptResult r = forceCompact
                ? sdk.encryptFileCompact(kid, in, out)
                : sdk.encryptFile(kid, in, out);

        // Reached only when encryption succeeds; errors go to BaseCmd.call().
        System.out.println(MSG.getString("encryptFileSuccess"));
        CliIo.printMeta(r.getKeyRequested(),
                          r.getMaterialVersion(),
                          r.getAlgorithmUsed(),
                          r.getWarnings());
        CliIo.printFileIO(in, out);
    }
}
