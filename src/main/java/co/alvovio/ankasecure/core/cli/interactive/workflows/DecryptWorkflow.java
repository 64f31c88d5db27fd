/*
 * Decrypts a file interactively. It asks for the input and output paths, then asks which recipient
 * key ID within that input file to decrypt with. It then calls the SDK's decryptFile and shows the
 * result. Cancelling at either prompt returns null, so the base class skips the call. The
 * collected values travel as DecryptionInputs from collectInputs to performOperation and
 * displayResult.
 */
package co.alvovio.ankasecure.core.cli.interactive.workflows;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.interactive.MultiKeyTokenPrompt;
import co.alvovio.ankasecure.core.cli.interactive.ui.FileIOCollector;
import co.alvovio.ankasecure.core.cli.interactive.ui.ResultDisplayer;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;

public class DecryptWorkflow extends CryptoOperationWorkflow<DecryptResultMetadata> {

    @Override
    protected String getOperationName() {
        return "Decrypt File";
    }

    @Override
    protected String getCommandName() {
        // Passed to SdkErrorHandler by the base class when it builds an error message.
        return "decrypt-file";
    }

    @Override
    protected OperationInputs collectInputs(SessionContext context) throws Exception {
        FileIOCollector.FilePaths paths = FileIOCollector.collectDecryptionPaths(context.getInputReader());
        if (paths == null) {
            return null;
        }

        // The recipient prompt is given the input file, so the paths must be collected before it.
        MultiKeyTokenPrompt.Choice recipient =
                MultiKeyTokenPrompt
                        .recipientToDecrypt(paths.getInputFile(), context.getInputReader());
        if (recipient.cancelled()) {
            return null;
        }

        return new DecryptionInputs(paths.getInputFile(), paths.getOutputFile(), recipient.kid());
    }

    @Override
    protected DecryptResultMetadata performOperation(OperationInputs inputs, AuthenticatedSdk sdk) throws Exception {
        // The cast holds because this class's own collectInputs is the only source of inputs
        // passed here by execute.
        DecryptionInputs decInputs = (DecryptionInputs) inputs;
        TerminalUtils.println();

        return sdk.decryptFile(
            decInputs.getRecipientKid(),
            decInputs.getInputFile(),
            decInputs.getOutputFile()
        );
    }

    @Override
    protected void displayResult(DecryptResultMetadata result, OperationInputs inputs, SessionContext context) {
        // The same DecryptionInputs that performOperation used also supplies the paths shown next
        // to the result.
        DecryptionInputs decInputs = (DecryptionInputs) inputs;
        ResultDisplayer.displayDecryptionResult(
            result,
            decInputs.getInputFile(),
            decInputs.getOutputFile()
        );
    }
}
