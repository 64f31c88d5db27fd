/*
 * Signs a data file and writes a JWS as the sign-file CLI command. business checks the output
 * path, gets an SDK through the base class, and then chooses between the compact-only
 * signFileCompact overloads and signFile, which the command description says chooses streaming
 * based on the server payload limit. The options are checked in a fixed order, validity days, then
 * serialization, then --force-compact, so the first one set decides which call is made. After
 * signing it prints a success message, the key metadata, the serialization read back from the
 * written file, and the input and output paths.
 */
package co.alvovio.ankasecure.core.cli.crypto;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.core.cli.util.JwsOutputInspector;
import co.alvovio.ankasecure.core.cli.util.SerializationOptionConverter;
import co.alvovio.ankasecure.core.cli.util.ValidityDaysOptionConverter;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.JwsSerialization;
import co.alvovio.ankasecure.sdk.model.SignOptions;
import co.alvovio.ankasecure.sdk.model.SignResult;

import java.nio.file.Path;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(
    name = "sign-file",
    mixinStandardHelpOptions = true,
    description = {
      "Sign the specified file and emit a JWS (compact or JWS-JSON).",
      "Output is compact JWS or JWS-JSON depending on --serialization and the tenant timestamp policy (a required qualified timestamp yields JWS-JSON / JAdES).",
      "Large files automatically stream (the SDK auto-selects from the server payload limit),",
      "unless PQC transport is enabled: then use sign-file-stream.",
      "Suggested output: .jws (non-streaming), .jwst (streaming)"
    })
public final class SignFileCmd extends BaseCmd {

  private static final Logger USER_LOG = LoggerFactory.getLogger("co.alvovio.cli.user");
  // Loaded once at class initialisation; a missing key such as signFileSuccess makes getString
  // throw MissingResourceException.
  private static final ResourceBundle MSG = ResourceBundle.getBundle("messages");

  @Option(
    names = "--kid",
    required = true,
    description = "Private-key identifier used for signing"
  )
  private String kid;

  @Option(
    names = "--input-file",
    required = true,
    paramLabel = "< file>",
    description = "Data file to sign"
  )
  private Path in;

  @Option(
    names = "--output-signature-file",
    required = true,
    paramLabel = "< file>",
    description = "Destination file that will receive the JWS (compact or JWS-JSON)"
  )
  private Path signatureOut;

  @Option(
    names = "--serialization",
    paramLabel = "<compact|json>",
    converter = SerializationOptionConverter.class,
    description = {
      "Optional JWS serialization: 'compact' or 'json' (case-insensitive).",
      "When omitted, the server chooses the standards-correct form (compact when no timestamp is mandated, JWS-JSON when the tenant policy requires one).",
      "Ignored for large files that stream (streaming always emits JWS-JSON)."
    }
  )
  private JwsSerialization serialization;

  // Boxed, so null means omitted; when set, this option wins over every other option in business.
  @Option(
    names = "--validity-days",
    paramLabel = "<days>",
    converter = ValidityDaysOptionConverter.class,
    description = {
      "Optional signature validity in whole days, from 1 to 3650; the server refuses a value above this deployment's maximum.",
      "Pins the non-streaming endpoint, like --serialization: a file above the server's compact limit fails with HTTP 413 (see get-crypto-limits)."
    }
  )
  private Long validityDays;

  @Option(names = "--force", description = "Overwrite output file if it exists")
  private boolean force;

  @Option(names = "--quiet", description = "Suppress informational messages")
  protected boolean quiet;

  // Consulted only when neither --validity-days nor --serialization is set, because those branches
  // already pin the non-streaming endpoint.
  @Option(
    names = "--force-compact",
    description = "Force the non-streaming endpoint even for large files (may cause HTTP 413)"
  )
  protected boolean forceCompact;

  @Override
  public String commandName() { return "sign-file"; }

  @Override
  public void business() throws Exception {
    // Runs before the SDK is obtained, so an existing signature file without --force stops the
    // command before signing.
    FileOutputGuard.validateOutputPath(signatureOut, force, false);

    AuthenticatedSdk sdk = outputSdk(force);

    SignResult r;

    // Precedence example: --validity-days 90 --force-compact takes this branch, so the
    // --force-compact notice is skipped, and a null serialization is passed through.
    if (validityDays != null) {
      // Scalar-options overload supports non-streaming endpoints only (pins compact).
      r = sdk.signFileCompact(kid, in, signatureOut, serialization,
          SignOptions.builder().validityDays(validityDays).build());
    } else if (serialization != null) {
      // Overload with serialization pins non-streaming endpoint
      r = sdk.signFileCompact(kid, in, signatureOut, serialization);
    } else if (forceCompact) {
      // Force non-streaming endpoint explicitly
      if (!quiet) {
        // --quiet suppresses only this notice; the success message and metadata printed below
        // appear regardless.
        USER_LOG.info("Using the non-streaming endpoint (--force-compact). Large files may fail with HTTP 413.");
      }
      // The three-argument overload stays non-streaming and sends no serialization, leaving the
      // form to the server.
      r = sdk.signFileCompact(kid, in, signatureOut);
    } else {
      // Let the SDK auto-select streaming from the server payload limit
      r = sdk.signFile(kid, in, signatureOut);
    }

    // Display result
    System.out.println(MSG.getString("signFileSuccess"));

    // Display metadata
    CliIo.printMeta(r.getKeyRequested(), r.getMaterialVersion(), r.getAlgorithmUsed(), r.getWarnings());

    // Output serialization shape, derived from the written file
    System.out.println("Serialization: " + JwsOutputInspector.describeFile(signatureOut));

    // Show I/O files
    CliIo.printFileIO(in, signatureOut);
  }
}
