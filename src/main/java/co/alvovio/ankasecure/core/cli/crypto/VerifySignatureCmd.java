/*
 * Verifies a JWS file as the verify-signature CLI command and prints the outcome. business passes
 * the file to the SDK held in the base-class context, then prints the overall validity, one entry
 * per signer, any warnings, a qualified-timestamp summary when there is one, and the input path.
 */
package co.alvovio.ankasecure.core.cli.crypto;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.JwsOutputInspector;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;

import java.nio.file.Path;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(
    name = "verify-signature",
    mixinStandardHelpOptions = true,
    description = {
      "Verify a JWS (compact or JWS-JSON); every signer is reported with its key, algorithm, material version and verdict.",
      "Note: Streaming mode requires separate data file (use verify-signature-stream).",
      "Accepts: .jws (compact or JWS-JSON)"
    })
public final class VerifySignatureCmd extends BaseCmd {

  private static final Logger USER_LOG = LoggerFactory.getLogger("co.alvovio.cli.user");
  private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

  @Option(
    names = "--input-signature-file",
    required = true,
    paramLabel = "< file>",
    description = "Text file containing the JWS to verify (compact or JWS-JSON)"
  )
  private Path signatureFile;

  @Option(names = "--quiet", description = "Suppress informational messages")
  protected boolean quiet;

  @Override
  public String commandName() { return "verify-signature"; }

  @Override
  public void business() throws AnkaSecureSdkException {
    // No output file is written, so the SDK comes straight from ctx() instead of outputSdk, and no
    // output-path check is needed.
    VerifySignatureResult r = ctx().sdk.verifySignature(signatureFile);

    // Display result
    System.out.println(MSG.getString("verifySignatureIsValidQuestion") + ": " + r.isValid());

    // Per-signer outcomes (key, algorithm, version, valid/invalid)
    CliIo.printSigners("sectionSigners", r.getSignatureResults());
    // Warnings print after the signer list and before the timestamp summary.
    CliIo.printWarnings(r.getWarnings());

    // Qualified-timestamp summary, when there is one
    String qtSummary = JwsOutputInspector.qualifiedTimestampSummary(r.getQualifiedTimestamp());
    // A null summary means no line is printed for the qualified timestamp.
    if (qtSummary != null) {
      System.out.println(qtSummary);
    }

    // Show I/O files
    CliIo.printFileIO(signatureFile, null);
  }
}
