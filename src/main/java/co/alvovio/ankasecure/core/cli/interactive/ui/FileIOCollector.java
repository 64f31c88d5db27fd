package co.alvovio.ankasecure.core.cli.interactive.ui;

import co.alvovio.ankasecure.cli.common.interactive.InputReader;
import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;

import java.nio.file.Path;

/**
 * Collects common file I/O information from the user.
 * Handles standard file path collection workflows used across multiple operations.
 * <p>
 * Reduces code duplication by centralizing:
 * <ul>
 *   <li>Input file path prompts with validation</li>
 *   <li>Output file path prompts with validation</li>
 *   <li>Verbose examples for user guidance (multiline format)</li>
 * </ul>
 * </p>
 */
public class FileIOCollector {

    /**
     * Holds input and output file paths.
     */
    public static class FilePaths {
        /**
         * Either path may be null when built directly; the collect methods never pass null.
         */
        private final Path inputFile;
        private final Path outputFile;

        public FilePaths(Path inputFile, Path outputFile) {
            this.inputFile = inputFile;
            this.outputFile = outputFile;
        }

        public Path getInputFile() {
            return inputFile;
        }

        public Path getOutputFile() {
            return outputFile;
        }
    }

    /**
     * Collects file paths for encryption operations.
     * Standard workflow: plaintext input → .jwe output
     *
     * @param input the input reader
     * @return file paths or null if cancelled
     */
    public static FilePaths collectEncryptionPaths(InputReader input) {
        TerminalUtils.println("Examples: document.pdf, C:\\Files\\data.txt, ~/docs/file.txt");
        Path inputFile = input.readExistingFilePathWithCancel("Input file: ");
        // A null from the reader means the user cancelled; return before the output prompt so the
        // caller sees one cancellation and nothing is built.
        if (inputFile == null) return null;

        TerminalUtils.println();
        TerminalUtils.println("Examples: encrypted.jwe, output/result.jwe, ~/secure/data.jwe");
        // The extension string is passed to the reader along with the prompt; what it does with an
        // extension is up to the reader.
        Path outputFile = input.readOutputFilePathWithCancel("Output file: ", ".jwe");
        if (outputFile == null) return null;

        // Both prompts must have returned non-null to reach here, so a returned FilePaths never
        // holds a null path.
        return new FilePaths(inputFile, outputFile);
    }

    /**
     * Collects file paths for decryption operations.
     * Standard workflow: .jwe input → plaintext output
     *
     * @param input the input reader
     * @return file paths or null if cancelled
     */
    public static FilePaths collectDecryptionPaths(InputReader input) {
        TerminalUtils.println("Examples: encrypted.jwe, C:\\Secure\\data.jwe, ~/encrypted/file.jwe");
        Path inputFile = input.readExistingFilePathWithCancel("Encrypted file (.jwe): ");
        if (inputFile == null) return null;

        TerminalUtils.println();
        TerminalUtils.println("Examples: decrypted.pdf, output/result.txt, ~/docs/file.dec");
        Path outputFile = input.readOutputFilePathWithCancel("Output file: ", ".dec");
        if (outputFile == null) return null;

        return new FilePaths(inputFile, outputFile);
    }

    /**
     * Collects file paths for signing operations.
     * Standard workflow: plaintext input → .jws signature output
     *
     * @param input the input reader
     * @return file paths or null if cancelled
     */
    public static FilePaths collectSignaturePaths(InputReader input) {
        TerminalUtils.println("Examples: document.pdf, C:\\Files\\data.txt, ~/docs/file.txt");
        Path inputFile = input.readExistingFilePathWithCancel("Input file: ");
        if (inputFile == null) return null;

        TerminalUtils.println();
        TerminalUtils.println("Examples: signature.jws, output/file.jws, ~/signatures/doc.jws");
        Path signatureFile = input.readOutputFilePathWithCancel("Signature file: ", ".jws");
        if (signatureFile == null) return null;

        return new FilePaths(inputFile, signatureFile);
    }

    /**
     * Collects file paths for verification operations.
     * Standard workflow: .jws signature + data file → verification
     *
     * @param input the input reader
     * @return file paths or null if cancelled
     */
    public static FilePaths collectVerificationPaths(InputReader input) {
        TerminalUtils.println("Examples: signature.jws, C:\\Signatures\\doc.jws, ~/signatures/file.jws");
        // Verification writes nothing, so both paths are read with the existing-file prompt and
        // neither goes through the output-path reader.
        Path signatureFile = input.readExistingFilePathWithCancel("Signature file (.jws): ");
        if (signatureFile == null) return null;

        TerminalUtils.println();
        TerminalUtils.println("Examples: document.pdf, C:\\Files\\data.txt, ~/docs/file.txt");
        Path dataFile = input.readExistingFilePathWithCancel("Data file: ");
        if (dataFile == null) return null;

        // Slot order is signature first, data second: getInputFile() returns the signature and
        // getOutputFile() the data file, not an output.
        return new FilePaths(signatureFile, dataFile);
    }

    /**
     * Collects file paths for re-encryption operations.
     * Standard workflow: .jwe input → .jwe output
     *
     * @param input the input reader
     * @return file paths or null if cancelled
     */
    public static FilePaths collectReencryptionPaths(InputReader input) {
        TerminalUtils.println("Examples: encrypted.jwe, C:\\Secure\\data.jwe, ~/encrypted/file.jwe");
        Path inputFile = input.readExistingFilePathWithCancel("Encrypted file (.jwe): ");
        if (inputFile == null) return null;

        TerminalUtils.println();
        TerminalUtils.println("Examples: reencrypted.jwe, output/rotated.jwe, ~/secure/new.jwe");
        Path outputFile = input.readOutputFilePathWithCancel("Output file: ", ".jwe");
        // Input and output may name the same file; nothing here compares the two paths.
        if (outputFile == null) return null;

        return new FilePaths(inputFile, outputFile);
    }

    /**
     * Collects file paths for re-signing operations.
     * Standard workflow: old .jws signature → new .jws signature
     *
     * @param input the input reader
     * @return file paths or null if cancelled
     */
    public static FilePaths collectResigningPaths(InputReader input) {
        TerminalUtils.println("Examples: old_signature.jws, C:\\Signatures\\doc.jws, ~/signatures/old.jws");
        Path oldSignature = input.readExistingFilePathWithCancel("Old signature file: ");
        if (oldSignature == null) return null;

        TerminalUtils.println();
        TerminalUtils.println("Examples: new_signature.jws, output/rotated.jws, ~/signatures/new.jws");
        Path newSignature = input.readOutputFilePathWithCancel("New signature file: ", ".jws");
        if (newSignature == null) return null;

        // getInputFile() holds the old signature and getOutputFile() the new one; callers must
        // read the slots in that order.
        return new FilePaths(oldSignature, newSignature);
    }
}
