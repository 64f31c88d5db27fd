package co.alvovio.ankasecure.cli.common.interactive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * File-path helpers for the interactive prompts: expanding a typed path, checking an input or
 * output file, and showing what was picked.
 *
 * <p>Refusals are {@link IllegalArgumentException}s whose message is ready to show after
 * "Error: ".
 */
public final class FileOperationsHelper {

    private FileOperationsHelper() {
    }

    /**
     * Turns a typed path into a {@link Path}: one pair of surrounding quotes (as a pasted or
     * dragged-in path carries) is removed, and a leading {@code ~} stands for the home directory.
     *
     * @param input the typed path
     * @return the path, relative paths left relative
     * @throws IllegalArgumentException if the input is empty
     * @throws java.nio.file.InvalidPathException if the text is not a path on this platform
     */
    public static Path expandPath(String input) {
        String text = input == null ? "" : input.trim();
        // Only a matching pair is removed. The length check stops a lone quote from counting as
        // both the opening and the closing one.
        if (text.length() >= 2
                && (text.startsWith("\"") && text.endsWith("\"") || text.startsWith("'") && text.endsWith("'"))) {
            // The text is trimmed again so that a quoted path with inner padding, such as `" a.txt
            // "`, still works.
            text = text.substring(1, text.length() - 1).trim();
        }
        if (text.isEmpty()) {
            throw new IllegalArgumentException("File path cannot be empty");
        }
        if (text.equals("~")) {
            return Path.of(System.getProperty("user.home"));
        }
        // Only a bare ~ or ~ followed by a separator is expanded. Forms like ~user stay literal.
        if (text.startsWith("~/") || text.startsWith("~\\")) {
            // For example, "~/docs/a.txt" becomes <home>/docs/a.txt.
            return Path.of(System.getProperty("user.home"), text.substring(2));
        }
        return Path.of(text);
    }

    /**
     * Checks that {@code path} is an existing, readable regular file.
     *
     * @param path the file to read
     * @throws IllegalArgumentException naming what is wrong with it
     */
    public static void validateInputFile(Path path) {
        if (!Files.exists(path)) {
            throw new IllegalArgumentException("File not found: " + path);
        }
        // Directories are tested before isRegularFile so they get the more specific message.
        if (Files.isDirectory(path)) {
            throw new IllegalArgumentException("This is a directory, not a file: " + path);
        }
        if (!Files.isRegularFile(path)) {
            throw new IllegalArgumentException("Not a regular file: " + path);
        }
        if (!Files.isReadable(path)) {
            throw new IllegalArgumentException("File is not readable: " + path);
        }
    }

    /**
     * Shows the chosen file's name and size. A size that cannot be read is left out.
     *
     * @param path the chosen file
     */
    public static void displayFileInfo(Path path) {
        Path name = path.getFileName();
        // getFileName is null for a root path, so the whole path is shown instead.
        String shown = name != null ? name.toString() : path.toString();
        try {
            shown += " (" + formatSize(Files.size(path)) + ")";
        } catch (IOException unreadable) {
            // The name alone still confirms the choice.
        }
        TerminalUtils.printStatus("File: " + shown, TerminalUtils.StatusIcon.DOCUMENT);
    }

    /**
     * Checks that {@code path} can be written: not a directory, in an existing writable
     * directory. An existing file is overwritten only when the user agrees.
     *
     * @param path             the output file
     * @param confirmOverwrite ask before overwriting an existing file; when {@code false} an
     *                         existing file is refused
     * @param reader           the reader the overwrite question is asked through
     * @return {@code path}, or {@code null} when the user declined to overwrite
     * @throws IllegalArgumentException naming what is wrong with the path
     */
    public static Path validateOutputFile(Path path, boolean confirmOverwrite, InputReader reader) {
        if (Files.isDirectory(path)) {
            throw new IllegalArgumentException("This is a directory, not a file: " + path);
        }
        // toAbsolutePath gives a bare file name the current directory as its parent instead of
        // null. Parent is then null only for a root.
        Path parent = path.toAbsolutePath().getParent();
        if (parent != null && !Files.isDirectory(parent)) {
            throw new IllegalArgumentException("Directory does not exist: " + parent);
        }
        if (parent != null && !Files.isWritable(parent)) {
            throw new IllegalArgumentException("Directory is not writable: " + parent);
        }
        // Directory checks come first, so an unwritable location is refused before the user is
        // asked about overwriting.
        if (Files.exists(path)) {
            if (!confirmOverwrite) {
                throw new IllegalArgumentException("File already exists: " + path);
            }
            TerminalUtils.printStatus("File already exists: " + path, TerminalUtils.StatusIcon.WARNING);
            // Enter, "no" and Ctrl+C all keep the existing file.
            Boolean overwrite = reader.confirm("Overwrite it?", false);
            if (overwrite == null || !overwrite) {
                return null;
            }
        }
        return path;
    }

    /** Bytes in binary units, e.g. {@code 512 B}, {@code 1.5 KB}, {@code 2.0 MB}. */
    private static String formatSize(long bytes) {
        // Below 1024 the size is shown as whole bytes with no decimal.
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        // Locale.ROOT keeps the decimal point a dot whatever the user's locale.
        return String.format(Locale.ROOT, "%.1f %s", value, units[unit]);
    }
}
