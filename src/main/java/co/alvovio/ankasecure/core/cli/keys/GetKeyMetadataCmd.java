/*
 * Fetches the metadata for the key named by the required --kid option through the SDK and prints
 * it to stdout as JSON only, since this command offers no --format option. The Gson text passes
 * through JsonUtil.terminalSafe before printing, and SDK failures propagate out of business() as
 * AnkaSecureSdkException.
 */
package co.alvovio.ankasecure.core.cli.keys;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.interactive.util.JsonUtil;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * Retrieves the metadata of a single key and prints it as JSON.
 */
@Command(
        name = "get-key-metadata",
        mixinStandardHelpOptions = true,
        description = "Display comprehensive metadata for a specific key by its Key ID (kid)"
)
public final class GetKeyMetadataCmd extends BaseCmd {

  @Option(
          names = {"--kid"},
          required = true,
          description = "Key identifier (kid) to retrieve metadata for"
  )
  private String kid;

  @Override
  public String commandName() {
    return "get-key-metadata";
  }

  @Override
  public void business() throws AnkaSecureSdkException {
    KeyMetadata metadata = ctx().sdk.getKeyMetadata(kid);

    // Always output as JSON
    var gson = JsonUtil.createGson();
    var metadataJson = gson.toJson(metadata);
    System.out.println(JsonUtil.terminalSafe(metadataJson));
  }
}
