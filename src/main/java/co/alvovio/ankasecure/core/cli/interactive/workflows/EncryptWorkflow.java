/*
 * Encrypts a file interactively. The user first picks an encryption key ID through
 * KeySelectionHelper, then gives the input and output paths. It then calls the SDK's encryptFile
 * and shows the result with the key and paths. A null from either prompt returns null, which makes
 * the base class skip the operation. The values travel as EncryptionInputs, which performOperation
 * and displayResult cast back.
 */
package co.alvovio.ankasecure.core.cli.interactive.workflows;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.interactive.KeySelectionHelper;
import co.alvovio.ankasecure.core.cli.interactive.ui.FileIOCollector;
import co.alvovio.ankasecure.core.cli.interactive.ui.ResultDisplayer;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.EncryptResult;

public class EncryptWorkflow extends CryptoOperationWorkflow<EncryptResult> {

    @Override
    protected String getOperationName() {
        return "Encrypt File";
    }

    @Override
    protected String getCommandName() {
        return "encrypt-file";
    }

    @Override
    protected OperationInputs collectInputs(SessionContext context) throws Exception {
        // The key is chosen before any file prompt, so a cancel here ends the run before the user
        // is asked for paths.
        String kid = KeySelectionHelper.selectEncryptionKey(
            "Key ID for encryption: ",
            context.getInputReader(),
            context.getSdk()
        );

        if (kid == null) {
            return null;
        }

        // A blank line separates the key prompt from the file prompts on screen.
        TerminalUtils.println();
        FileIOCollector.FilePaths paths = FileIOCollector.collectEncryptionPaths(context.getInputReader());
        if (paths == null) {
            return null;
        }

        return new EncryptionInputs(kid, paths.getInputFile(), paths.getOutputFile());
    }

    @Override
    protected EncryptResult performOperation(OperationInputs inputs, AuthenticatedSdk sdk) throws Exception {
        // The cast holds because execute only passes the object built by collectInputs above.
        EncryptionInputs encInputs = (EncryptionInputs) inputs;
        TerminalUtils.println();

        return sdk.encryptFile(
            encInputs.getKeyId(),
            encInputs.getInputFile(),
            encInputs.getOutputFile()
        );
    }

    @Override
    protected void displayResult(EncryptResult result, OperationInputs inputs, SessionContext context) {
        // The key ID is shown alongside the result, taken from the inputs rather than from the
        // result.
        EncryptionInputs encInputs = (EncryptionInputs) inputs;
        ResultDisplayer.displayEncryptionResult(
            result,
            encInputs.getKeyId(),
            encInputs.getInputFile(),
            encInputs.getOutputFile()
        );
    }
}
