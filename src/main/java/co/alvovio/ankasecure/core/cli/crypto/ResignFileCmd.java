/*
 * Re-signs an existing JWS file under a new key as the resign-file CLI command. Picocli fills the
 * option fields, and business then checks the destination path, gets an SDK instance through the
 * base class and calls the SDK resign operation, which reads the old JWS and writes the new one.
 * The returned ResignResult drives the printed report: old-key and new-key metadata, the signers
 * found in the input JWS, the serialization read back from the written file, and the input and
 * output paths. The output check runs before any SDK call, so a refused overwrite stops the
 * command before any request is made.
 */
package co.alvovio.ankasecure.core.cli.crypto;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.core.cli.util.JwsOutputInspector;
import co.alvovio.ankasecure.core.cli.util.SerializationOptionConverter;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.JwsSerialization;
import co.alvovio.ankasecure.sdk.model.ResignResult;

import java.nio.file.Path;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(
    name = "resign-file",
    mixinStandardHelpOptions = true,
    description = {
      "Verify an existing JWS and re-sign its payload with newKid.",
      "Output is compact JWS or JWS-JSON depending on --serialization and the tenant timestamp policy (a required qualified timestamp yields JWS-JSON / JAdES).",
      "Note: Streaming mode requires separate data file (use resign-file-stream).",
      "Suggested output: .jws"
    })
public final class ResignFileCmd extends BaseCmd {

  private static final Logger USER_LOG = LoggerFactory.getLogger("co.alvovio.cli.user");
  // Message bundle loaded once when the class initialises; getString throws
  // MissingResourceException if a key such as resignFileSuccess is missing from it.
  private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

  @Option(
    names = "--new-kid",
    required = true,
    description = "Private-key identifier that will generate the new signature"
  )
  private String newKid;

  // Null when omitted and passed to the SDK unchanged, so the SDK and server decide which
  // signature is replaced in that case.
  @Option(
    names = "--source-kid",
    paramLabel = "<kid>",
    description = {
      "Signature this re-sign replaces. Required when the JWS is signed by several keys",
      "(every other signature is kept) or names none; optional for a JWS signed by one key."
    }
  )
  private String sourceKid;

  @Option(
    names = "--old-signature-file",
    required = true,
    paramLabel = "< file>",
    description = "Existing JWS to be replaced (compact or JWS-JSON)"
  )
  private Path oldSignature;

  @Option(
    names = "--new-signature-file",
    required = true,
    paramLabel = "< file>",
    description = "Destination file that will receive the refreshed JWS (compact or JWS-JSON)"
  )
  private Path newSignature;

  // Null when omitted; business uses that null to pick the SDK overload that sends no
  // serialization.
  @Option(
    names = "--serialization",
    paramLabel = "<compact|json>",
    converter = SerializationOptionConverter.class,
    description = {
      "Optional JWS serialization: 'compact' or 'json' (case-insensitive).",
      "When omitted, the server chooses the standards-correct form (compact when no timestamp is mandated, JWS-JSON when the tenant policy requires one)."
    }
  )
  private JwsSerialization serialization;

  @Option(names = "--force", description = "Overwrite output file if it exists")
  private boolean force;

  @Option(names = "--quiet", description = "Suppress informational messages")
  protected boolean quiet;

  @Override
  public String commandName() { return "resign-file"; }

  @Override
  public void business() throws AnkaSecureSdkException, FileOutputGuard.FileOverwriteException {
    // Runs first, so an existing destination is rejected unless --force is given, before the SDK
    // is created or anything is sent.
    FileOutputGuard.validateOutputPath(newSignature, force, false);

    AuthenticatedSdk sdk = outputSdk(force);

    // Both branches call the same SDK method, and only an explicit choice adds the serialization
    // argument; for example, --serialization json selects the five-argument form.
    ResignResult r = (serialization == null)
        ? sdk.resignFileCompact(newKid, sourceKid, oldSignature, newSignature)
        : sdk.resignFileCompact(newKid, sourceKid, oldSignature, newSignature, serialization);

    // Display result
    System.out.println(MSG.getString("resignFileSuccess"));

    // Display metadata
    CliIo.printMeta("sectionOldKey",
        r.getOldKeyRequested(),
        r.getSourceMaterialVersion(),
        r.getOldKeyAlgorithmUsed(),
        null);

    // The old-key block passes null for warnings and this block passes the result's warnings, so
    // warnings print once, under the new key.
    CliIo.printMeta("sectionNewKey",
        r.getNewKeyRequested(),
        r.getTargetMaterialVersion(),
        r.getNewKeyAlgorithmUsed(),
        r.getWarnings());

    // Signers of the input JWS
    CliIo.printSigners("sectionInputSigners", r.getSignatureResults());

    // Output serialization shape, derived from the written file
    System.out.println("Serialization: " + JwsOutputInspector.describeFile(newSignature));

    // Show I/O files
    CliIo.printFileIO(oldSignature, newSignature);
  }
}
