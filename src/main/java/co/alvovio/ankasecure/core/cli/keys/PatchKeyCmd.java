/*
 * Implements patch-key: it requires at least one of four optional limits, copies only the supplied
 * ones into a PatchKeySpec builder and sends the spec through the SDK for the given key.
 * Timestamps are parsed locally, so a bad value stops the command before any request is made.
 */
package co.alvovio.ankasecure.core.cli.keys;

import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;
import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.PatchKeySpec;

import java.text.MessageFormat;
import java.time.Instant;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/** Patch key sub-command: {@code patch-key} */
@Command(name="patch-key", mixinStandardHelpOptions=true,
         description="Update a key's expiry and usage limits via JSON Merge-Patch")
public final class PatchKeyCmd extends BaseCmd {

    @Option(names="--kid", required=true, description="Identifier of the key to patch")
    private String kid;

    @Option(names="--expires-at", paramLabel="<RFC3339-timestamp>",
            description="New absolute expiry (e.g. 2030-05-31T23:59:59Z)")
    private String expiresAt;

    @Option(names="--soft-limit-expiration", paramLabel="<RFC3339-timestamp>",
            description="New soft-limit expiry (e.g. 2029-12-31T23:59:59Z)")
    private String softLimitExpiration;

    @Option(names="--soft-usage-limit", paramLabel="<count>",
            description="New soft usage cap (integer)")
    private Integer softUsageLimit;

    @Option(names="--max-usage-limit", paramLabel="<count>",
            description="New hard usage cap (integer)")
    private Integer maxUsageLimit;

    @Override
    public String commandName() { return "patch-key"; }

    @Override
    public void business() throws AnkaSecureSdkException {
        // Validate that at least one field is specified
        if (expiresAt == null && softLimitExpiration == null && 
            softUsageLimit == null && maxUsageLimit == null) {
            // Rejects a call with nothing to change before building or sending anything.
            throw new IllegalArgumentException(
                "At least one of --expires-at, --soft-limit-expiration, --soft-usage-limit or --max-usage-limit must be set"
            );
        }

        // Build PatchKeySpec
        var builder = new PatchKeySpec.Builder();
        
        if (expiresAt != null) {
            // Instant.parse expects an ISO-8601 instant like the Z-suffixed example in the option
            // help and throws DateTimeParseException otherwise.
            builder.expiresAt(Instant.parse(expiresAt));
        }
        if (softLimitExpiration != null) {
            builder.softLimitExpiration(Instant.parse(softLimitExpiration));
        }
        // Usage caps are passed through without range checks; fields left null are never set on
        // the builder, so the spec holds only what the user supplied.
        if (softUsageLimit != null) {
            builder.softUsageLimit(softUsageLimit);
        }
        if (maxUsageLimit != null) {
            builder.maxUsageLimit(maxUsageLimit);
        }

        PatchKeySpec spec = builder.build();
        
        // Use SDK's patchKey method
        ctx().sdk.patchKey(kid, spec);
        
        // Printed only after patchKey returns; the message names the key but not which fields
        // changed.
        System.out.println(MessageFormat.format(AnkaSecureCLI.MSG.getString("patchKeySuccess"), kid));
    }
}
