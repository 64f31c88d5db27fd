/*
 * Defines the archive-key command, which asks the SDK held in the shared command context to
 * archive one key by identifier and then prints a localized confirmation.
 */
package co.alvovio.ankasecure.core.cli.keys;

import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;
import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;

import java.text.MessageFormat;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/** Archive key sub-command: {@code archive-key} */
@Command(name="archive-key", mixinStandardHelpOptions=true,
         description="Archive a key for compliance retention (status set to ARCHIVED)")
public final class ArchiveKeyCmd extends BaseCmd {

    /**
     * Marked required, so picocli rejects the command line before business runs if --kid is
     * missing; blank text is not checked here.
     */
    @Option(names="--kid", required=true, description="Identifier of the key to archive")
    private String kid;

    /* ----------------------------- hooks ----------------------------- */

    /** {@inheritDoc} */
    @Override
    public String commandName() { return "archive-key"; }

    /** {@inheritDoc} */
    @Override
    public void business() throws AnkaSecureSdkException {
        // The SDK call comes first, so the confirmation below prints only if it returns; an
        // AnkaSecureSdkException skips the message and propagates to the caller.
        ctx().sdk.archiveKey(kid);
        System.out.println(MessageFormat.format(AnkaSecureCLI.MSG.getString("archiveKeySuccess"), kid));
    }
}
