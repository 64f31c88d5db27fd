/*
 * Runs reencrypt-file-stream, where the SDK streams the ciphertext from input to output so that
 * newKid protects it. sourceKid optionally names the recipient being replaced. After the success
 * line comes a notice when the server reports migration mode. Then follow two metadata blocks (old
 * key, then new key), the per-recipient listing and the file pair.
 */
package co.alvovio.ankasecure.core.cli.streaming;

import co.alvovio.ankasecure.core.cli.base.BaseStreamFileCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.ReencryptResult;

import java.util.ResourceBundle;

import picocli.CommandLine;

/**
 * Implements {@code reencrypt-file-stream}. Re-encrypts a ciphertext captured as a
 * file using the server's streaming {@code reencryptFileStream()}, without
 * exposing the plaintext data.
 *
 * @see co.alvovio.ankasecure.core.cli.base.BaseStreamFileCmd
 */
@CommandLine.Command(name = "reencrypt-file-stream", mixinStandardHelpOptions = true,
        description = "Stream-re-encrypt a ciphertext so that it becomes protected by newKid (no plaintext exposure)")
public final class ReencryptFileStreamCmd extends BaseStreamFileCmd {

    private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

    @CommandLine.Option(names = "--new-kid", required = true,
            description = "Public-key identifier that will protect the ciphertext after rotation")
    private String newKid;

    /**
     * May stay null, and the SDK then receives null. The recipient listing then falls back to the
     * old key id the server reports.
     */
    @CommandLine.Option(names = "--source-kid", paramLabel = "<kid>",
            description = {"Recipient this re-encryption replaces. Required when the JWE is addressed to several keys",
                    "(every other recipient is kept) or names none; optional for a JWE that names one key."})
    private String sourceKid;

    @Override
    public String commandName() {
        return "reencrypt-file-stream";
    }

    @Override
    public void business() throws AnkaSecureSdkException, FileOutputGuard.FileOverwriteException {
        validateOutputPath();

        ReencryptResult r = outputSdk(force).reencryptFileStream(newKid, sourceKid, in, out);
        System.out.println(MSG.getString("reencryptFileStreamSuccess"));
        if (r.isMigrationMode()) {
            System.out.println(MSG.getString("migrationModeNotice"));
        }
        // Passing null as the warnings here keeps the result's warnings from printing twice. They
        // appear once, in the new-key block.
        CliIo.printMeta("sectionOldKey", r.getOldKeyRequested(), r.getSourceMaterialVersion(), r.getOldKeyAlgorithmUsed(), null);
        CliIo.printMeta("sectionNewKey", r.getNewKeyRequested(), r.getTargetMaterialVersion(), r.getNewKeyAlgorithmUsed(), r.getWarnings());
        // Each recipient of the re-encrypted artifact: a multi-recipient
        // re-encryption involves more than the one key named here.
        CliIo.printReencryptedRecipients(r.getRecipients(), in,
                sourceKid != null ? sourceKid : r.getOldKeyRequested(), newKid);
        CliIo.printFileIO(in, out);
    }
}
