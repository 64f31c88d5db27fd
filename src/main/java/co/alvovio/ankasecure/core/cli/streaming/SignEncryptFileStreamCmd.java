/*
 * Runs sign-encrypt-file-stream, where one streaming SDK call signs the inherited input with
 * signKid into an inner JWS and encrypts it with encryptKid into an outer JWE written to the
 * inherited output. The optional validity and flavor are added to a stream-options builder only
 * when given. The result is printed as a sign block and an encrypt block, each with its own key,
 * material version, algorithm and warnings, followed by the file pair.
 */
package co.alvovio.ankasecure.core.cli.streaming;

import co.alvovio.ankasecure.core.cli.base.BaseStreamFileCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.EnumVocabulary;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.core.cli.util.ValidityDaysOptionConverter;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.SignEncryptFlavor;
import co.alvovio.ankasecure.sdk.model.SignEncryptResult;
import co.alvovio.ankasecure.sdk.model.SignEncryptStreamOptions;

import java.util.ResourceBundle;

import picocli.CommandLine;

/**
 * Implements {@code sign-encrypt-file-stream}. Signs and encrypts large files using
 * streaming endpoints.
 *
 * @see co.alvovio.ankasecure.core.cli.base.BaseStreamFileCmd
 */
@CommandLine.Command(name = "sign-encrypt-file-stream", mixinStandardHelpOptions = true,
        description = "Sign then encrypt large files (streaming) into a nested JWE(JWS) artifact")
public final class SignEncryptFileStreamCmd extends BaseStreamFileCmd {

    private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

    @CommandLine.Option(names = "--sign-kid",    required = true, description = "Private key identifier for signing (inner JWS)") private String signKid;
    @CommandLine.Option(names = "--encrypt-kid", required = true, description = "Public key identifier for encryption (outer JWE)") private String encryptKid;
    /**
     * Applies to the inner signature only. It is null when the option is absent, and the builder
     * then gets no validity.
     */
    @CommandLine.Option(names = "--validity-days", paramLabel = "<days>",
            converter = ValidityDaysOptionConverter.class,
            description = "Optional validity of the inner signature in whole days, "
                    + "from 1 to 3650"
                    + "; the server refuses a value above this deployment's maximum.")
    private Long validityDays;
    /**
     * Parsing uses EnumVocabulary's converter, and shell completion uses its candidate list.
     * picocli fills ${COMPLETION-CANDIDATES} in the description from that same candidate list.
     */
    @CommandLine.Option(names = "--flavor",
            converter = EnumVocabulary.SignEncryptFlavorConverter.class,
            completionCandidates = EnumVocabulary.SignEncryptFlavorCandidates.class,
            description = "Optional key flavor of the operation: ${COMPLETION-CANDIDATES}. "
                    + "When omitted, the server derives it from the two keys.")
    private SignEncryptFlavor flavor;

    @Override
    public String commandName() {
        return "sign-encrypt-file-stream";
    }

    @Override
    public void business() throws AnkaSecureSdkException, FileOutputGuard.FileOverwriteException {
        validateOutputPath();

        // flavor is sent only when named; otherwise the server derives it.
        SignEncryptStreamOptions.Builder options = SignEncryptStreamOptions.builder();
        // The builder is filled step by step so either option can be set alone. With neither
        // given, options.build() carries no validity and no flavor.
        if (validityDays != null) options.validityDays(validityDays);
        if (flavor != null) options.flavor(flavor);
        SignEncryptResult result = outputSdk(force)
                .signThenEncryptFileStream(signKid, encryptKid, in, out, options.build());
        System.out.println(MSG.getString("signEncryptSuccess"));
        CliIo.printMeta("sectionSign",    result.getSignKeyRequested(),    result.getSignMaterialVersion(),    result.getSignAlgorithmUsed(),    result.getSignWarnings());
        CliIo.printMeta("sectionEncrypt", result.getEncryptKeyRequested(), result.getEncryptMaterialVersion(), result.getEncryptAlgorithmUsed(), result.getEncryptWarnings());
        CliIo.printFileIO(in, out);
    }
}
