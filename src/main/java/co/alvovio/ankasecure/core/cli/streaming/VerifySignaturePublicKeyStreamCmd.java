/*
 * Verifies a detached signature over a data file against a public key the caller supplies, rather
 * than one held in the keystore. The key is parsed from a JSON file into PublicKeyMaterial, and
 * the signature file's raw bytes are Base64-encoded. Both are sent to the SDK's streaming utility
 * verification together with the kty and alg options and the data file path. The verdict,
 * per-signer results and warnings are printed afterwards.
 */
package co.alvovio.ankasecure.core.cli.streaming;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.model.PublicKeyMaterial;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.ResourceBundle;

import picocli.CommandLine;

/** Verify a detached signature with a caller-supplied public key. Not persisted. Scope: interoperability.verifySignature. */
@CommandLine.Command(
        name = "verify-signature-publickey-stream",
        mixinStandardHelpOptions = true,
        description = "Verify detached JWS signature with caller-supplied public key (not persisted in keystore). Scope required: interoperability.verifySignature")
public final class VerifySignaturePublicKeyStreamCmd extends BaseCmd {
    private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

    @Override
    public String commandName() { return "verify-signature-publickey-stream"; }

    @CommandLine.Option(names = {"--kty"}, required = true) private String kty;
    @CommandLine.Option(names = {"--alg"}, required = true) private String alg;
    @CommandLine.Option(names = {"--public-key"}, paramLabel = "<json>", required = true,
            description = "JSON file with a Base64 publicKey field") private Path pkJson;
    @CommandLine.Option(names = {"--input-signature-file"}, paramLabel = "< file>", required = true) private Path sig;
    @CommandLine.Option(names = {"--input-file"}, paramLabel = "< file>", required = true) private Path in;

    @Override
    public void business() throws IOException, AnkaSecureSdkException {
        // Unknown properties are ignored so a key file carrying fields beyond the ones the model
        // maps still parses; JavaTimeModule lets any date and time fields in the model
        // deserialize.
        ObjectMapper m = new ObjectMapper().registerModule(new JavaTimeModule())
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        PublicKeyMaterial pk = m.readValue(Files.readAllBytes(pkJson), PublicKeyMaterial.class);
        // The whole signature file is read into memory and sent as Base64 text, while the data
        // file is handed over as a path for streaming.
        String sigB64 = Base64.getEncoder().encodeToString(Files.readAllBytes(sig));
        VerifySignatureResult r = ctx().sdk.verifySignatureUtilityStream(kty, alg, pk.getPublicKey(), sigB64, in);
        // The message arguments are passed in the order algorithm, key file, data file, signature
        // file, matching placeholders {0} to {3}.
        System.out.println(MessageFormat.format(MSG.getString("verifySignaturePublicKeyStreamSuccess"), alg, pkJson, in, sig));
        // An invalid signature is printed as false rather than raised, so the command still
        // completes normally.
        System.out.println(MSG.getString("verifySignatureIsValidQuestion") + ": " + r.isValid());
        CliIo.printSigners("sectionSigners", r.getSignatureResults());
        CliIo.printWarnings(r.getWarnings());
    }
}
