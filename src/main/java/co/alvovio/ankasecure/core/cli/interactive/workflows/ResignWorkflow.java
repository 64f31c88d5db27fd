/*
 * Re-signs a signed file with a different private key. The user picks the new key, then the input
 * and output paths, then which existing signer key ID in the input file to replace. The call goes
 * to the SDK's resignFileCompact and the result is shown with the new key. Cancelling at any of
 * the three prompts returns null, so the base class skips the operation. Error text comes from
 * SdkErrorHandler.extractMessage instead of the base fallback, after the base class's own
 * streaming check.
 */
package co.alvovio.ankasecure.core.cli.interactive.workflows;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.interactive.KeySelectionHelper;
import co.alvovio.ankasecure.core.cli.interactive.MultiKeyTokenPrompt;
import co.alvovio.ankasecure.core.cli.interactive.ui.FileIOCollector;
import co.alvovio.ankasecure.core.cli.interactive.ui.ResultDisplayer;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.ResignResult;

public class ResignWorkflow extends CryptoOperationWorkflow<ResignResult> {

    @Override
    protected String getOperationName() {
        return "Re-sign File (Key Rotation)";
    }

    @Override
    protected String getCommandName() {
        return "resign-file";
    }

    @Override
    protected OperationInputs collectInputs(SessionContext context) throws Exception {
        // Unlike the encrypt and sign flows, this calls the general selectKey, passing true.
        String newKid = KeySelectionHelper.selectKey(
                "New private key ID: ",
                context.getInputReader(),
                context.getSdk(),
                true
        );
        if (newKid == null) {
            return null;
        }

        TerminalUtils.println();
        FileIOCollector.FilePaths paths = FileIOCollector.collectResigningPaths(context.getInputReader());
        if (paths == null) {
            return null;
        }

        // The signer prompt is given the input file, so it can only run after the paths are
        // collected.
        MultiKeyTokenPrompt.Choice source =
                MultiKeyTokenPrompt
                        .signerToReplace(paths.getInputFile(), context.getInputReader());
        if (source.cancelled()) {
            return null;
        }

        return new ResignInputs(newKid, source.kid(), paths.getInputFile(), paths.getOutputFile());
    }

    @Override
    protected ResignResult performOperation(OperationInputs inputs, AuthenticatedSdk sdk) throws Exception {
        ResignInputs resign = (ResignInputs) inputs;
        TerminalUtils.println();
        // The status line appears before the SDK call, which may take a while.
        TerminalUtils.printStatus("Re-signing...", TerminalUtils.StatusIcon.INFO);

        return sdk.resignFileCompact(resign.newKid(), resign.sourceKid(), resign.inputFile(), resign.outputFile());
    }

    @Override
    protected void displayResult(ResignResult result, OperationInputs inputs, SessionContext context) {
        ResignInputs resign = (ResignInputs) inputs;
        // Only the new key ID is shown. The replaced signer ID is in the inputs but is not
        // displayed.
        ResultDisplayer.displayResigningResult(result, resign.newKid(), resign.inputFile(), resign.outputFile());
    }

    @Override
    protected String extractErrorMessage(Exception e) {
        // Replaces the base fallback, so this workflow never uses the InertText or toString path.
        return SdkErrorHandler.extractMessage(e);
    }
}
