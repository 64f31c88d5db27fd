/*
 * Holds the key ID and the input and output paths that EncryptWorkflow collects. It then reads
 * them back to run and report encryption.
 */
package co.alvovio.ankasecure.core.cli.interactive.workflows;

import java.nio.file.Path;

/**
 * All fields are final and set only in the constructor. No field is checked for null.
 */
public class EncryptionInputs implements OperationInputs {
    private final String keyId;
    private final Path inputFile;
    private final Path outputFile;

    public EncryptionInputs(String keyId, Path inputFile, Path outputFile) {
        this.keyId = keyId;
        this.inputFile = inputFile;
        this.outputFile = outputFile;
    }

    public String getKeyId() {
        return keyId;
    }

    public Path getInputFile() {
        return inputFile;
    }

    public Path getOutputFile() {
        return outputFile;
    }
}
