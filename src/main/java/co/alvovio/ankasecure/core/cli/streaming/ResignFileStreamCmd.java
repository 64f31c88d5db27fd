/*
 * Runs resign-file-stream, which extends BaseCmd and declares its own paths and force flag: an
 * existing signature file, the signed data file and a destination for the replacement signature.
 * After checking the destination, it builds sign options from the optional validity. It then calls
 * the SDK's streaming re-sign with the old signature, new key, optional replaced key, data file,
 * destination and options. It prints old-key and new-key metadata, then the resulting signers
 * worked out from the old signature token and the two key ids, then the data file paired with the
 * new signature file.
 */
package co.alvovio.ankasecure.core.cli.streaming;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.core.cli.util.ValidityDaysOptionConverter;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.ResignResult;
import co.alvovio.ankasecure.sdk.model.SignOptions;

import java.nio.file.Path;
import java.util.ResourceBundle;

import picocli.CommandLine;

/**
 * Implements {@code resign-file-stream}. Replaces a signature on an existing data
 * file via the server's streaming {@code resignFileStream()}, without exposing the
 * plaintext.
 *
 * @see co.alvovio.ankasecure.core.cli.base.BaseCmd
 */
@CommandLine.Command(name = "resign-file-stream", mixinStandardHelpOptions = true,
        description = "Verify an existing signature then re-sign the payload with newKid (streaming)")
public final class ResignFileStreamCmd extends BaseCmd {

    private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

    @CommandLine.Option(names = "--new-kid", required = true,
            description = "Private-key identifier used to generate the replacement signature")
    private String newKid;

    @CommandLine.Option(names = "--source-kid", paramLabel = "<kid>",
            description = {"Signature this re-sign replaces. Required when the JWS is signed by several keys",
                    "(every other signature is kept) or names none; optional for a JWS signed by one key."})
    private String sourceKid;

    @CommandLine.Option(names = "--old-signature-file", paramLabel = "< file>", required = true, description = "Existing signature (binary)")
    private Path oldSig;
    @CommandLine.Option(names = "--input-file",  paramLabel = "< file>", required = true, description = "Data file that was signed")
    private Path in;
    @CommandLine.Option(names = "--new-signature-file", paramLabel = "< file>", required = true, description = "Destination file for the new signature (binary)")
    private Path newSig;
    /**
     * Declared as Long rather than long so that an absent option is null and can be told apart
     * from a given value. The converter turns the text into this value, and the 1 to 3650 range is
     * stated in the option text.
     */
    @CommandLine.Option(names = "--validity-days", paramLabel = "<days>",
            converter = ValidityDaysOptionConverter.class,
            description = "Optional validity of the replacement signature in whole days, "
                    + "from 1 to 3650"
                    + "; the server refuses a value above this deployment's maximum.")
    private Long validityDays;
    @CommandLine.Option(names = "--force", description = "Overwrite output file if it exists") private boolean force;

    @Override
    public String commandName() {
        return "resign-file-stream";
    }

    @Override
    public void business() throws AnkaSecureSdkException, FileOutputGuard.FileOverwriteException {
        // The new signature file is the only output of this command.
        FileOutputGuard.validateOutputPath(newSig, force, false);

        // Without --validity-days this gives SignOptions.none(), so no validity is sent. With
        // --validity-days 30, the options carry 30.
        SignOptions options = validityDays == null
                ? SignOptions.none()
                : SignOptions.builder().validityDays(validityDays).build();
        ResignResult r = outputSdk(force).resignFileStream(oldSig, newKid, sourceKid, in, newSig, options);
        System.out.println(MSG.getString("resignFileStreamSuccess"));
        // Only the new-key block gets the result's warnings; the old-key block passes null, so
        // they print once.
        CliIo.printMeta("sectionOldKey", r.getOldKeyRequested(), r.getSourceMaterialVersion(), r.getOldKeyAlgorithmUsed(), null);
        CliIo.printMeta("sectionNewKey", r.getNewKeyRequested(), r.getTargetMaterialVersion(), r.getNewKeyAlgorithmUsed(), r.getWarnings());
        // The signers of the re-signed artifact, derived from the original token:
        // the replaced signer and the key that replaces it.
        CliIo.printResignedSignersFromToken(oldSig,
                sourceKid != null ? sourceKid : r.getOldKeyRequested(), newKid);
        // The file pair shown is the data file and the new signature, not the old signature.
        CliIo.printFileIO(in, newSig);
    }
}
