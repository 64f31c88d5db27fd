/*
 * Verifies a signature file interactively. It asks only for the path of an existing signature
 * file, with no key prompt, then calls the SDK's verifySignature and shows the result with that
 * path. A cancelled prompt returns null, so the base class skips the call.
 */
package co.alvovio.ankasecure.core.cli.interactive.workflows;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.interactive.ui.ResultDisplayer;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;

import java.nio.file.Path;

public class VerifyWorkflow extends CryptoOperationWorkflow<VerifySignatureResult> {

    /**
     * Nested input type holding only the signature path. performOperation and displayResult cast
     * back to it.
     */
    public static class VerificationInputs implements OperationInputs {
        private final Path signatureFile;

        public VerificationInputs(Path signatureFile) {
            this.signatureFile = signatureFile;
        }

        public Path getSignatureFile() {
            return signatureFile;
        }
    }

    @Override
    protected String getOperationName() {
        return "Verify Signature";
    }

    @Override
    protected String getCommandName() {
        return "verify-signature";
    }

    @Override
    protected OperationInputs collectInputs(SessionContext context) throws Exception {
        // The prompt is expected to return null on cancel, which is passed straight up as the
        // cancel signal.
        Path signatureFile = context.getInputReader()
                .readExistingFilePathWithCancel("Signature file (.jws): ");
        if (signatureFile == null) {
            return null;
        }

        return new VerificationInputs(signatureFile);
    }

    @Override
    protected VerifySignatureResult performOperation(OperationInputs inputs, AuthenticatedSdk sdk) throws Exception {
        VerificationInputs verInputs = (VerificationInputs) inputs;
        TerminalUtils.println();
        // The status line is printed before the SDK call, so it appears while verification runs.
        TerminalUtils.printStatus("Verifying signature...", TerminalUtils.StatusIcon.INFO);

        return sdk.verifySignature(verInputs.getSignatureFile());
    }

    @Override
    protected void displayResult(VerifySignatureResult result, OperationInputs inputs, SessionContext context) {
        VerificationInputs verInputs = (VerificationInputs) inputs;
        // The signature path is displayed from the inputs alongside the result.
        ResultDisplayer.displayVerificationResult(result, verInputs.getSignatureFile());
    }
}
