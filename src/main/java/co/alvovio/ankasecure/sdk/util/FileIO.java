package co.alvovio.ankasecure.sdk.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Centralised file input/output helpers for the SDK.
 *
 * <p>Text is read and written as UTF-8; binary data is read and written as raw bytes.
 */
public final class FileIO {

    // ---------------------------------------------------------------------------
    // Strategy: all I/O goes through a delegate.
    // ---------------------------------------------------------------------------

    /** Internal I/O strategy interface. */
    interface IODelegate {
        /**
         * Returns UTF-8 text with a leading BOM removed and whitespace trimmed at both ends.
         */
        String readTrimmed(Path path) throws IOException;
        void write(Path path, String text) throws IOException;
        void writeBytes(Path path, byte[] data) throws IOException;
        byte[] readBytes(Path path) throws IOException;
    }

    /** Default implementation: BufferedInputStream/BufferedOutputStream (JVM filesystem). */
    static final class BaseImpl implements IODelegate {

        /** Buffer size for all read/write operations. */
        private static final int BUF = 8192;

        @Override
        public String readTrimmed(final Path path) throws IOException {
            // Raw bytes are decoded as UTF-8 explicitly rather than with the platform
            // default charset.
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(path.toFile()));
                 ByteArrayOutputStream out = new ByteArrayOutputStream(BUF)) {
                // Reads everything into memory; there is no size limit, so a large file means a
                // large array.
                final byte[] buf = new byte[BUF];
                int len;
                while ((len = in.read(buf, 0, BUF)) != -1) {
                    out.write(buf, 0, len);
                }
                // Strip a leading byte-order mark — U+FEFF encoded as EF BB BF in UTF-8 —
                // before trimming, so it is not prepended to the contents.
                return stripByteOrderMark(out.toString(StandardCharsets.UTF_8)).trim();
            }
        }

        /**
         * Removes a leading U+FEFF byte-order mark, decoded from UTF-8's EF BB BF, so a UTF-8-with-BOM
         * file does not contribute an invisible character to the contents.
         */
        private static String stripByteOrderMark(final String text) {
            // The empty check guards charAt(0) for an empty file.
            return !text.isEmpty() && text.charAt(0) == '\uFEFF' ? text.substring(1) : text;
        }

        @Override
        public void write(final Path path, final String text) throws IOException {
            // FileOutputStream truncates an existing file and creates a missing one; parent
            // directories are not created.
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(path.toFile()));
                 OutputStreamWriter w = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
                w.write(text);
                // The flush is redundant with close but harmless; closing the writer also closes
                // the underlying streams.
                w.flush();
            }
        }

        @Override
        public void writeBytes(final Path path, final byte[] data) throws IOException {
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(path.toFile()))) {
                // A null data array fails here, after the file has already been created or
                // truncated.
                out.write(data);
                out.flush();
            }
        }

        @Override
        public byte[] readBytes(final Path path) throws IOException {
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(path.toFile()));
                 ByteArrayOutputStream out = new ByteArrayOutputStream(BUF)) {
                final byte[] buf = new byte[BUF];
                int len;
                while ((len = in.read(buf, 0, BUF)) != -1) {
                    out.write(buf, 0, len);
                }
                return out.toByteArray();
            }
        }
    }

    // ---------------------------------------------------------------------------
    // Lazily initialised holder for the delegate.
    // ---------------------------------------------------------------------------

    private static final class DelegateHolder {
        /**
         * The holder class loads only on first use, giving lazy, thread-safe initialisation
         * without locking.
         */
        private static final IODelegate DELEGATE = new BaseImpl();
    }

    // ---------------------------------------------------------------------------
    // Public API — all methods delegate to the strategy.
    // ---------------------------------------------------------------------------

    /**
     * Reads the whole file as UTF-8 text, strips a leading byte-order mark and trims whitespace.
     *
     * @param path the path of the file to read
     * @return the trimmed file contents
     * @throws IOException if the file cannot be read
     */
    public static String readUtf8(final Path path) throws IOException {
        return DelegateHolder.DELEGATE.readTrimmed(path);
    }

    /**
     * Writes text to the specified file.
     *
     * @param path the destination path of the file
     * @param text string text to write to the file in UTF-8 format
     * @throws IOException if the file cannot be written
     */
    public static void writeUtf8(final Path path, final String text) throws IOException {
        DelegateHolder.DELEGATE.write(path, text);
    }

    /**
     * Writes binary data to the specified file.
     *
     * @param path the destination path of the file
     * @param data bytes to write
     * @throws IOException if the file cannot be written
     */
    public static void writeBytes(final Path path, final byte[] data) throws IOException {
        DelegateHolder.DELEGATE.writeBytes(path, data);
    }

    /**
     * Reads the entire file as raw bytes (no trimming, no charset decoding).
     *
     * @param path the path of the file to read
     * @return the file contents as a byte array
     * @throws IOException if the file cannot be read
     */
    public static byte[] readBytes(final Path path) throws IOException {
        return DelegateHolder.DELEGATE.readBytes(path);
    }

    private FileIO() {
        // Utility class — not instantiable
    }
}
