package co.alvovio.ankasecure.core.cli.interactive.workflows;

import java.nio.file.Path;

/**
 * Immutable inputs for one decryption, built only after every prompt has succeeded. The
 * recipient kid is the key chosen from the recipients the input token names.
 */
public class DecryptionInputs implements OperationInputs {
    private final Path inputFile;
    private final Path outputFile;
    private final String recipientKid;

    public DecryptionInputs(Path inputFile, Path outputFile, String recipientKid) {
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.recipientKid = recipientKid;
    }

    public Path getInputFile() {
        return inputFile;
    }

    public Path getOutputFile() {
        return outputFile;
    }

    public String getRecipientKid() {
        return recipientKid;
    }
}
