package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

/**
 * Pre-write clobber guard: in non-interactive mode it refuses a missing parent directory, a
 * non-writable parent, or overwriting an existing file without {@code --force}; in interactive mode
 * it passes the path through untouched.
 */
public final class FileOutputGuard {

    private FileOutputGuard() {
        // utility class
    }

    /**
     * Validates a file output path before writing. In interactive mode validation is skipped
     * entirely.
     *
     * <p>In non-interactive mode:
     * <ul>
     *   <li>If the parent directory doesn't exist, throws</li>
     *   <li>If the parent directory isn't writable, throws</li>
     *   <li>If file exists:
     *       <ul>
     *           <li>Without {@code --force}: throws an exception with guidance</li>
     *           <li>With {@code --force}: returns the path, allowing the write</li>
     *       </ul>
     *   </li>
     *   <li>If file does not exist, returns the path</li>
     * </ul>
     *
     * @param outputPath the file path to validate
     * @param force whether --force was specified
     * @param interactive whether interactive mode is active (skips all checks)
     * @return the validated path (unchanged)
     * @throws FileOverwriteException if the parent directory doesn't exist or isn't writable
     *         (non-interactive), or if file exists and force is not enabled (non-interactive)
     */
    public static Path validateOutputPath(Path outputPath, boolean force, boolean interactive)
            throws FileOverwriteException {
        if (interactive) {
            return outputPath; // no guard in interactive mode
        }
        Path parent = outputPath.getParent();
        // Only a relative bare file name has a null parent; it is relative to the working
        // directory, so the parent checks are skipped for it.
        if (parent != null && !Files.exists(parent)) {
            String message = MessageFormat.format(
                    AnkaSecureCLI.MSG.getString("fileOutputGuard.parentNotExists"), parent);
            throw new FileOverwriteException(message);
        }
        // This runs after the existence check, so by now the parent is known to exist and only its
        // writability is in question.
        if (parent != null && !Files.isWritable(parent)) {
            String message = MessageFormat.format(
                    AnkaSecureCLI.MSG.getString("fileOutputGuard.notWritable"), parent);
            throw new FileOverwriteException(message);
        }
        // An existing path is refused without force even when it is a directory; with force the
        // path is returned and it is up to the caller to write it.
        if (Files.exists(outputPath) && !force) {
            String message = MessageFormat.format(
                    AnkaSecureCLI.MSG.getString("fileOutputGuard.fileExists"), outputPath) + "\n"
                    + AnkaSecureCLI.MSG.getString("fileOutputGuard.useForceSuggestion");
            throw new FileOverwriteException(message);
        }
        return outputPath;
    }

    /**
     * Thrown when an output path fails validation: a missing or non-writable parent directory, or an
     * existing file without overwrite permission.
     */
    public static class FileOverwriteException extends Exception {
        public FileOverwriteException(String message) {
            super(message);
        }
    }
}
