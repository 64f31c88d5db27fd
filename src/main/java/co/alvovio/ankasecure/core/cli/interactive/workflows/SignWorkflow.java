/*
 * Signs a file interactively. The user picks a signing key, then the input and output paths, and
 * then a JWS serialization. It calls signFileCompact when a serialization was chosen and signFile
 * otherwise, then shows the result. A null key or null paths return null, so the base class skips
 * the operation. The values travel as SignatureInputs.
 */
package co.alvovio.ankasecure.core.cli.interactive.workflows;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.interactive.CryptoInputHelper;
import co.alvovio.ankasecure.core.cli.interactive.KeySelectionHelper;
import co.alvovio.ankasecure.core.cli.interactive.ui.FileIOCollector;
import co.alvovio.ankasecure.core.cli.interactive.ui.ResultDisplayer;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.JwsSerialization;
import co.alvovio.ankasecure.sdk.model.SignResult;

public class SignWorkflow extends CryptoOperationWorkflow<SignResult> {

    @Override
    protected String getOperationName() {
        return "Sign File";
    }

    @Override
    protected String getCommandName() {
        return "sign-file";
    }

    @Override
    protected OperationInputs collectInputs(SessionContext context) throws Exception {
        // Signing key selection uses its own helper. A null return means the user cancelled.
        String kid = KeySelectionHelper.selectSigningKey(
            "Private key ID: ",
            context.getInputReader(),
            context.getSdk()
        );

        if (kid == null) {
            return null;
        }

        TerminalUtils.println();
        FileIOCollector.FilePaths paths = FileIOCollector.collectSignaturePaths(context.getInputReader());
        if (paths == null) {
            return null;
        }

        // The serialization is not checked for null here: a null is stored and decides which SDK
        // method runs below.
        JwsSerialization serialization = CryptoInputHelper.selectSerialization(context.getInputReader());
        return new SignatureInputs(kid, paths.getInputFile(), paths.getOutputFile(), serialization);
    }

    @Override
    protected SignResult performOperation(OperationInputs inputs, AuthenticatedSdk sdk) throws Exception {
        SignatureInputs sigInputs = (SignatureInputs) inputs;
        JwsSerialization serialization = sigInputs.getSerialization();

        TerminalUtils.println();

        // With a chosen serialization (for example, one picked from the prompt), signFileCompact
        // receives it. With null, signFile is called with only the key and paths.
        if (serialization != null) {
            return sdk.signFileCompact(
                sigInputs.getKeyId(),
                sigInputs.getInputFile(),
                sigInputs.getOutputFile(),
                serialization
            );
        } else {
            return sdk.signFile(
                sigInputs.getKeyId(),
                sigInputs.getInputFile(),
                sigInputs.getOutputFile()
            );
        }
    }

    @Override
    protected void displayResult(SignResult result, OperationInputs inputs, SessionContext context) {
        SignatureInputs sigInputs = (SignatureInputs) inputs;
        // The serialization is not passed to the display, so the output does not show which form
        // was used.
        ResultDisplayer.displaySigningResult(
            result,
            sigInputs.getKeyId(),
            sigInputs.getInputFile(),
            sigInputs.getOutputFile()
        );
    }
}
