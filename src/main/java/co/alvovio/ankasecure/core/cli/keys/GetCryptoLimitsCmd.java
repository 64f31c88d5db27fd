package co.alvovio.ankasecure.core.cli.keys;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.interactive.util.JsonUtil;
import co.alvovio.ankasecure.core.cli.util.EnumVocabulary;
import co.alvovio.ankasecure.core.cli.util.OutputFormat;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.CryptoLimits;

import java.util.LinkedHashMap;
import java.util.Map;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * Reports the largest plaintext a compact (non-streaming) operation accepts on the connected
 * server. With the JSON format, stdout carries ONLY the JSON object and the failure warning goes
 * to stderr. When the server's limit could not be read, the SDK's default is printed together with
 * a stderr warning, and the command fails with an execution error so scripts do not mistake the
 * default for the server's actual limit.
 */
@Command(name = "get-crypto-limits", mixinStandardHelpOptions = true, description = {
        "Show the largest plaintext a compact (non-streaming) operation accepts on this server",
"Exits with the execution-error code when the server's limit could not be read; the SDK's default is printed in that case, with a warning on stderr."})
public final class GetCryptoLimitsCmd extends BaseCmd {

  @Option(
          names = {"--format"},
          converter = EnumVocabulary.OutputFormatConverter.class,
          completionCandidates = EnumVocabulary.OutputFormatCandidates.class,
          description = "Output format: ${COMPLETION-CANDIDATES} (default: ${DEFAULT-VALUE})."
  )
  private OutputFormat outputFormat = OutputFormat.TABLE;

  @Override
  public String commandName() {
    return "get-crypto-limits";
  }

  @Override
  public void business() throws AnkaSecureSdkException {
    var limits = ctx().sdk.getCryptoLimits();

    switch (outputFormat) {
      case JSON -> printJson(limits);
      case TABLE -> printTable(limits);
      case DETAILED -> printDetailed(limits);
    }

    // The check runs after printing, so the fallback value still reaches stdout in every format
    // before the command fails.
    if (limits.source() == CryptoLimits.Source.DEFAULT_AFTER_FAILURE) {
      // The server's limit could not be read: the SDK substituted its default. Surface this
      // explicitly and fail with an execution error so callers do not treat the default as the
      // server's actual limit. Human-readable notices go to stderr; with the JSON format stdout
      // still carries only the JSON object, keeping the machine contract intact.
      System.err.println(
              "Warning: the server's crypto limits could not be read; the value shown is the "
                      + "SDK's default, not this server's.");
      // Throwing rather than returning makes picocli report an execution error, so the exit code
      // tells scripts the printed value is not the server's own limit.
      throw new CommandLine.ExecutionException(spec.commandLine(),
              "crypto limits not read from the server");
    }
  }

  private static void printJson(CryptoLimits limits) {
    // LinkedHashMap keeps the keys in insertion order, so the JSON always lists maxPlaintextBytes
    // before source.
    Map<String, Object> body = new LinkedHashMap<>();
    // Serialized through Gson so the JSON is escaped and valid.
    body.put("maxPlaintextBytes", limits.maxPlaintextBytes());
    body.put("source", limits.source().name());

    var gson = JsonUtil.createGson();
    System.out.println(gson.toJson(body));
  }

  private static void printTable(CryptoLimits limits) {
    System.out.printf("%-22s %s%n", "Max plaintext bytes", "Source");
    System.out.println("-".repeat(45));
    // The %-22d pads the number to the width of the header column so both rows line up under the
    // 45-dash rule.
    System.out.printf("%-22d %s%n", limits.maxPlaintextBytes(), limits.source().name());
  }

  private static void printDetailed(CryptoLimits limits) {
    System.out.println("Max plaintext bytes : " + limits.maxPlaintextBytes());
    System.out.println("Source              : " + limits.source().name());
  }
}
