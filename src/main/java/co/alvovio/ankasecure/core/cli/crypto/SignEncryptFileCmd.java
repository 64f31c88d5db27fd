/*
 * Signs a file and then encrypts the signed result into a nested JWE(JWS) as the sign-encrypt-file
 * CLI command. business converts the picocli File options to Path, checks the output path, gets an
 * SDK through the base class, and picks one of three signThenEncryptFileCompact overloads
 * depending on which optional options were given. After the call it prints a success message, the
 * requested inner serialization, separate metadata blocks for the signing key and the encryption
 * key, and the input and output paths.
 */
package co.alvovio.ankasecure.core.cli.crypto;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.core.cli.util.SerializationOptionConverter;
import co.alvovio.ankasecure.core.cli.util.ValidityDaysOptionConverter;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.JwsSerialization;
import co.alvovio.ankasecure.sdk.model.SignEncryptResult;
import co.alvovio.ankasecure.sdk.model.SignOptions;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(
        name = "sign-encrypt-file",
        mixinStandardHelpOptions = true,
        description = {
                "Sign data with signKid then encrypt with encryptKid (nested JWE(JWS)).",
                "Note: Streaming mode not available for this operation.",
                "Suggested output: .jwe (nested JWE containing JWS)"
        }
)
public final class SignEncryptFileCmd extends BaseCmd {

    private static final Logger USER_LOG = LoggerFactory.getLogger("co.alvovio.cli.user");
    // Loaded once at class initialisation; a missing key such as signEncryptSuccess makes
    // getString throw MissingResourceException.
    private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

    @Option(names = "--sign-kid", required = true, description = "Private key identifier for signing")
    private String signKid;

    @Option(names = "--encrypt-kid", required = true, description = "Public key identifier for encryption")
    private String encryptKid;

    @Option(names = "--input-file", paramLabel = "< file>",required = true, description = "Input file to sign and encrypt")
    private File inputFile;

    @Option(names = "--output-file", paramLabel = "< file>", required = true, description = "Output file for nested JWE(JWS) token")
    private File outputFile;

    @Option(
            names = "--serialization",
            paramLabel = "<compact|json>",
            converter = SerializationOptionConverter.class,
            description = {
                    "Optional inner-JWS serialization: 'compact' or 'json' (case-insensitive).",
                    "When omitted, the server chooses the standards-correct form for the inner JWS before it is encrypted (JWS-JSON when the tenant policy requires a qualified timestamp)."
            }
    )
    private JwsSerialization serialization;

    // Boxed, so null means the option was not given; parsing of the text value is left to
    // ValidityDaysOptionConverter.
    @Option(
            names = "--validity-days",
            paramLabel = "<days>",
            converter = ValidityDaysOptionConverter.class,
            description = "Optional validity of the inner signature in whole days, from 1 to 3650; the server refuses a value above this deployment's maximum."
    )
    private Long validityDays;

    @Option(names = "--force", description = "Overwrite output file if it exists")
    private boolean force;

    @Option(names = "--quiet", description = "Suppress informational messages")
    protected boolean quiet;

    @Override
    public String commandName() { return "sign-encrypt-file"; }

    @Override
    public void business() throws Exception {
        // The SDK calls and CliIo take Path, so both File options are converted once here and
        // reused for the check, the call and the report.
        Path input = inputFile.toPath();
        Path output = outputFile.toPath();
        // Done before the SDK is obtained, so an existing output file without --force stops the
        // command before any request.
        FileOutputGuard.validateOutputPath(output, force, false);

        AuthenticatedSdk sdk = outputSdk(force);

        SignEncryptResult result;
        // Validity days take precedence, and this is the only branch that sends SignOptions; it
        // passes serialization even when it is null, so --validity-days 30 on its own reaches this
        // branch with a null serialization.
        if (validityDays != null) {
            result = sdk.signThenEncryptFileCompact(
                    signKid, encryptKid, input, output, serialization,
                    SignOptions.builder().validityDays(validityDays).build());
        } else if (serialization != null) {
            // Reached only without --validity-days, and sends the explicitly chosen inner
            // serialization.
            result = sdk.signThenEncryptFileCompact(signKid, encryptKid, input, output, serialization);
        } else {
            // Neither option was given, so the overload without serialization or options leaves
            // the inner JWS form to the server.
            result = sdk.signThenEncryptFileCompact(signKid, encryptKid, input, output);
        }

        // Display result
        System.out.println(MSG.getString("signEncryptSuccess"));
        // request-only: the serialization is a choice, not a result
        System.out.println("Inner JWS serialization: "
                + (serialization == null ? "Automatic (server-chosen)" : serialization.name().toLowerCase(Locale.ROOT)));

        // Display metadata
        CliIo.printMeta("sectionSign", result.getSignKeyRequested(), result.getSignMaterialVersion(), result.getSignAlgorithmUsed(), result.getSignWarnings());
        // Signing and encryption use two separate keys, so each gets its own block with key,
        // material version, algorithm and warnings.
        CliIo.printMeta("sectionEncrypt", result.getEncryptKeyRequested(), result.getEncryptMaterialVersion(), result.getEncryptAlgorithmUsed(), result.getEncryptWarnings());

        // Show I/O files
        CliIo.printFileIO(input, output);
    }
}
