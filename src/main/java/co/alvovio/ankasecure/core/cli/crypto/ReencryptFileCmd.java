package co.alvovio.ankasecure.core.cli.crypto;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.ReencryptResult;

import java.nio.file.Path;
import java.util.ResourceBundle;

import picocli.CommandLine;

/**
 * Has no --force-compact option: the format of the input decides between the streaming and
 * non-streaming paths.
 */
@CommandLine.Command(
    name = "reencrypt-file",
    mixinStandardHelpOptions = true,
    description = {
        // summary:
        "Re-encrypt a ciphertext so that it becomes protected by newKid.",
        // technical detail:
        "The SDK picks the path from the input's format: a streaming JWET artifact "
            + "re-encrypts via streaming.",
        // suggested output file extension(s):
        "Suggested output: .jwe (non-streaming), .jwet (streaming)"
    }
)
public final class ReencryptFileCmd extends BaseCmd {
	
	private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

	// Required; it names the key that protects the output.
	@CommandLine.Option(
		names = "--new-kid",
		required = true,
        description = "Public-key identifier that will protect the data after rotation"
    )
    private String newKid;

	// May be null; the table below then uses the old key reported by the SDK.
	@CommandLine.Option(
		names = "--source-kid",
        paramLabel = "<kid>",
        description = {
            "Recipient this re-encryption replaces. Required when the JWE is addressed to several keys",
            "(every other recipient is kept) or names none; optional for a JWE that names one key."
        }
    )
    private String sourceKid;

	@CommandLine.Option(
			names = "--input-file",
			required = true,
			paramLabel = "< file>",
			description = "Source ciphertext file: a Compact or General JSON JWE, or a streaming JWET artifact"
    )
    private Path in;

	@CommandLine.Option(
			names = "--output-file",
			required = true,
			paramLabel = "< file>",
			description = "Destination ciphertext file: JWET when the input is JWET; otherwise "
					+ "a JWE, General JSON when --new-kid is a composite KEM key"
	)
	private Path out;

	// Passed both to the pre-flight check and to outputSdk, so the two stay in agreement.
	@CommandLine.Option(names = "--force",
        description = "Overwrite output file if it exists")
	private boolean force;

	@Override public String commandName() { 
		return "reencrypt-file"; 
	}

	/** A composite KEM new key makes the output a General JSON JWE. */
	@Override public void business() throws Exception {
		// Step 1: Validate output path (file overwrite check)
		FileOutputGuard.validateOutputPath(out, force, false);

		// Step 2: Load SDK configuration and prepare context
		AuthenticatedSdk sdk = outputSdk(force);

		// Step 3: Execute the business logic
		// The method picks the compact vs. streaming path from the input's format.
		ReencryptResult r = sdk.reencryptFile(newKid, sourceKid, in, out);

		// Printed only after reencryptFile has finished writing the output.
		System.out.println(MSG.getString("reencryptFileDone"));
		// The replaced recipient's key, version and resolved algorithm first,
		// then the new key's with its warnings, and finally the per-recipient table.
		CliIo.printMeta("sectionOldKey",
				r.getOldKeyRequested(), r.getSourceMaterialVersion(),
				r.getOldKeyAlgorithmUsed(), null);
		CliIo.printMeta("sectionNewKey",
				r.getNewKeyRequested(), r.getTargetMaterialVersion(),
				r.getNewKeyAlgorithmUsed(), r.getWarnings());
		// The explicit --source-kid wins when given; otherwise the old key from the result is
		// used, so the table always names a replaced key.
		CliIo.printReencryptedRecipients(r.getRecipients(), in,
				sourceKid != null ? sourceKid : r.getOldKeyRequested(), newKid);
		// Input and output paths are printed last, after the per-recipient table.
		CliIo.printFileIO(in, out);
	}
}
