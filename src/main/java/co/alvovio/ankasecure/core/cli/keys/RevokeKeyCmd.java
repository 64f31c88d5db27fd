/*
 * Defines the revoke-key command, which sends the required key identifier to the SDK's revoke
 * operation and prints a localized confirmation.
 */
package co.alvovio.ankasecure.core.cli.keys;

import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;
import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;

import java.text.MessageFormat;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/** Revoke key sub-command: {@code revoke-key} */
@Command(name="revoke-key", mixinStandardHelpOptions=true,
         description="Revoke a key (status set to REVOKED); the key becomes unusable")
public final class RevokeKeyCmd extends BaseCmd {

    /**
     * Marked required, so picocli refuses to run the command without it; the value is passed to
     * the SDK as typed.
     */
    @Option(names="--kid", required=true, description="Identifier of the key to revoke")
    private String kid;

    /* ----------------------------- hooks ----------------------------- */

    /** {@inheritDoc} */
    @Override
    public String commandName() { return "revoke-key"; }

    /** {@inheritDoc} */
    @Override
    public void business() throws AnkaSecureSdkException {
        // The confirmation below depends on this call returning; an AnkaSecureSdkException
        // propagates and suppresses it.
        ctx().sdk.revokeKey(kid);
        System.out.println(MessageFormat.format(AnkaSecureCLI.MSG.getString("revokeKeySuccess"), kid));
    }
}
