/*
 * Decrypts a ciphertext file with the decrypt-file command. It checks the output path against
 * --force, gets the authenticated SDK from the base class's cached context, and passes the
 * optional recipient key and the two paths to the SDK's decryptFile. It then prints a success
 * line, the key metadata and the file pair. No exception is caught here: each one reaches
 * BaseCmd.call(), which maps it to an exit code, so an existing output without --force ends with
 * exit 3.
 */
package co.alvovio.ankasecure.core.cli.crypto;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;

import java.nio.file.Path;
import java.util.ResourceBundle;

import picocli.CommandLine;

@CommandLine.Command(
    name = "decrypt-file",
    mixinStandardHelpOptions = true,
    description = {
        // summary:
        "Decrypt a ciphertext file (Compact or General JSON JWE, or a streaming JWET "
            + "artifact) and restore the plaintext.",
        // technical detail:
        "The SDK picks the path from the input's format: a streaming JWET artifact "
            + "decrypts via streaming.",
        // suggested output file extension(s):
        "Suggested output: original extension or .dec"
    }
)
public final class DecryptFileCmd extends BaseCmd {
	
	// Looked up once per class. A key missing from the bundle makes getString throw, and call()
	// reports that as exit code 3.
	private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

    // Left null when the option is omitted, and passed to decryptFile as null.
    @CommandLine.Option(
        names = "--recipient-kid",
        paramLabel = "<kid>",
        description = {
            "Key of the recipient to decrypt with. Required when the JWE is addressed to several keys;",
            "optional for a JWE that names one key (when given it must equal that key)."
        }
    )
    private String recipientKid;

    // Declared here, not inherited, because this class extends BaseCmd directly rather than one of
    // the file-option bases.
    @CommandLine.Option(
            names = "--input-file",
            required = true,
            paramLabel = "< file>",
            description = "Ciphertext file: a Compact or General JSON JWE, or a streaming JWET artifact"
    )
    private Path in;

    @CommandLine.Option(
            names = "--output-file",
            required = true,
            paramLabel = "< file>",
            description = "Destination file that will receive the plaintext bytes"
    )
    private Path out;

    // Read twice: by the overwrite guard and by outputSdk, which switches the SDK to withOverwrite
    // when it is true.
    @CommandLine.Option(names = "--force",
            description = "Overwrite output file if it exists")
    private boolean force;

    @Override 
	public String commandName() { 
    	// Any name other than "init" makes ctx() require an initialised configuration and
    	// authenticate before the SDK is returned.
    	return "decrypt-file"; 
    }

	/** The SDK's {@code decryptFile} reads the artifact and picks the
     *  compact vs. streaming path from its content, not from the file extension. */
    @Override public void business() throws Exception {
        // Step 1: Validate output path (file overwrite check)
        FileOutputGuard.validateOutputPath(out, force, false);
        
        // Step 2: Load SDK configuration and prepare context
        AuthenticatedSdk sdk = outputSdk(force);

        // Step 3: Execute the business logic
        DecryptResultMetadata r = sdk.decryptFile(recipientKid, in, out);

        System.out.println(MSG.getString("decryptFileSuccess"));
        // The metadata comes from the decrypt result, so it shows the key and version the SDK
        // actually used.
        CliIo.printMeta(r.getKeyRequested(),
                          r.getMaterialVersion(),
                          r.getAlgorithmUsed(),
                          r.getWarnings());
        CliIo.printFileIO(in, out);
    }
}
