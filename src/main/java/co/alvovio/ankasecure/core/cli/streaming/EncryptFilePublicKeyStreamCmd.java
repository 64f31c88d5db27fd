/*
 * Runs encrypt-file-publickey-stream. It extends BaseCmd rather than the streaming base, so it
 * declares its own key, input, output and force options. The output path is checked first. Then
 * the public key is read from a JSON document into PublicKeyMaterial, and its publicKey field goes
 * to the SDK's utility streaming encryption together with the key type, algorithm and both paths.
 * The success line follows, with only the algorithm and warnings from the result, because null is
 * passed for the key id and material version.
 */
package co.alvovio.ankasecure.core.cli.streaming;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.model.PublicKeyMaterial;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.EncryptResult;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import picocli.CommandLine;

/**
 * Implements {@code encrypt-file-publickey-stream}. Uploads a caller-supplied
 * public key and streams a large file to {@code encryptFileUtilityStream()} for
 * encryption; the key is never stored in the server keystore. Requires the
 * {@code interoperability.encrypt} OAuth scope.
 *
 * @see co.alvovio.ankasecure.core.cli.base.BaseCmd
 */
@CommandLine.Command(name = "encrypt-file-publickey-stream", mixinStandardHelpOptions = true,
        description = "Encrypt file with caller-supplied public key (not persisted in keystore). " +
                      "Scope required: interoperability.encrypt")
public final class EncryptFilePublicKeyStreamCmd extends BaseCmd {

    private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

    @CommandLine.Option(names = "--kty",    required = true) private String kty;
    @CommandLine.Option(names = "--alg",    required = true) private String alg;
    @CommandLine.Option(names = "--public-key", paramLabel = "<json>", required = true,
            description = "JSON file with a Base64 publicKey field (e.g. a key-export document)") private Path pkJson;
    @CommandLine.Option(names = "--input-file",  paramLabel = "< file>", required = true) private Path in;
    @CommandLine.Option(names = "--output-file", paramLabel = "< file>", required = true) private Path out;
    @CommandLine.Option(names = "--force", description = "Overwrite output file if it exists") private boolean force;

    @Override
    public String commandName() {
        return "encrypt-file-publickey-stream";
    }

    @Override
    public void business() throws IOException, AnkaSecureSdkException, FileOutputGuard.FileOverwriteException {
        // Runs before the key file is read or any request is sent, so an output path that may not
        // be written stops the command early.
        FileOutputGuard.validateOutputPath(out, force, false);

        // Read the public key from the supplied JSON document; unknown fields are ignored.
        ObjectMapper om = new ObjectMapper()
                .registerModule(new JavaTimeModule())
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // readAllBytes loads the whole key document into memory, unlike the streamed input. A
        // missing file or malformed JSON surfaces as an IOException, since Jackson's parse errors
        // extend it.
        PublicKeyMaterial eks = om.readValue(Files.readAllBytes(pkJson), PublicKeyMaterial.class);

        EncryptResult r = outputSdk(force).encryptFileUtilityStream(kty, alg, eks.getPublicKey(), in, out);
        // The pattern's placeholders map as {0} kty, {1} alg, {2} the key JSON path, {3} the input
        // and {4} the output.
        System.out.println(MessageFormat.format(MSG.getString("encryptFilePublicKeyStreamSuccess"), kty, alg, pkJson, in, out));
        CliIo.printMeta(null, null, r.getAlgorithmUsed(), r.getWarnings());
    }
}
