package co.alvovio.ankasecure.sdk.internal.io;

import co.alvovio.ankasecure.sdk.exception.LocalFileException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

/**
 * Reads local files for the SDK. Every I/O or access failure surfaces as an unchecked
 * {@link LocalFileException} with {@link LocalFileException.Access#READ}, so callers need no
 * {@code IOException} handling and the failure is never mistaken for a network fault.
 */
public final class LocalFiles {

    /** Stateless utility: only its static helpers exist, so it is never instantiated. */
    private LocalFiles() {
    }

    /**
     * Reads the whole file into memory.
     *
     * @param file the file to read
     * @return the file's bytes
     * @throws NullPointerException if {@code file} is null
     * @throws LocalFileException   if the file cannot be read
     */
    public static byte[] readAllBytes(Path file) {
        // The check sits outside the try, so a null file surfaces as NullPointerException, never
        // as LocalFileException.
        Objects.requireNonNull(file, "file");
        try {
            // There is no size bound: the whole file is held in memory, and one too large for an
            // array makes Files.readAllBytes throw OutOfMemoryError.
            return Files.readAllBytes(file);
        } catch (IOException | SecurityException e) {
            throw new LocalFileException(file, LocalFileException.Access.READ, e);
        }
    }

    /**
     * Reads the whole file as UTF-8 text. Malformed byte sequences are replaced rather than
     * refused, so content problems are left to the parser that consumes the text.
     *
     * @param file the file to read
     * @return the file's text
     * @throws NullPointerException if {@code file} is null
     * @throws LocalFileException   if the file cannot be read
     */
    public static String readUtf8(Path file) {
        // Decoding with the String constructor replaces malformed sequences with U+FFFD and never
        // throws on content.
        return new String(readAllBytes(file), StandardCharsets.UTF_8);
    }

    /**
     * Returns the size of the file in bytes.
     *
     * @param file the file to measure
     * @return the size in bytes
     * @throws NullPointerException if {@code file} is null
     * @throws LocalFileException   if the file's attributes cannot be read
     */
    public static long size(Path file) {
        Objects.requireNonNull(file, "file");
        try {
            return Files.size(file);
        } catch (IOException | SecurityException e) {
            // Failing to read attributes counts as READ access, the same as failing to read
            // content.
            throw new LocalFileException(file, LocalFileException.Access.READ, e);
        }
    }
}
