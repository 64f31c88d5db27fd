/*
 * Defines the delete-key command, which passes the required key identifier to the SDK's delete
 * operation and prints a localized confirmation afterwards.
 */
package co.alvovio.ankasecure.core.cli.keys;

import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;
import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;

import java.text.MessageFormat;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/** Delete key sub-command: {@code delete-key} */
@Command(name="delete-key", mixinStandardHelpOptions=true,
         description="Permanently delete a key from the keystore")
public final class DeleteKeyCmd extends BaseCmd {

    @Option(names="--kid", required=true, description="Identifier of the key to remove")
    private String kid;

    /* ----------------------------- hooks ----------------------------- */

    /** {@inheritDoc} */
    @Override
    public String commandName() { return "delete-key"; }

    /** {@inheritDoc} */
    @Override
    public void business() throws AnkaSecureSdkException {
        // If the SDK throws, the exception propagates and no success message is printed, so output
        // appears only after the delete call returns.
        ctx().sdk.deleteKey(kid);
        System.out.println(MessageFormat.format(AnkaSecureCLI.MSG.getString("deleteKeySuccess"), kid));
    }
}
