/*
 * Holds the signing key ID, the input and output paths, and the optional JWS serialization that
 * SignWorkflow collects and then reads back.
 */
package co.alvovio.ankasecure.core.cli.interactive.workflows;

import co.alvovio.ankasecure.sdk.model.JwsSerialization;

import java.nio.file.Path;

public class SignatureInputs implements OperationInputs {
    private final String keyId;
    private final Path inputFile;
    private final Path outputFile;
    /**
     * May be null. SignWorkflow then calls signFile instead of signFileCompact.
     */
    private final JwsSerialization serialization;

    public SignatureInputs(String keyId, Path inputFile, Path outputFile, JwsSerialization serialization) {
        this.keyId = keyId;
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.serialization = serialization;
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

    public JwsSerialization getSerialization() {
        return serialization;
    }
}
