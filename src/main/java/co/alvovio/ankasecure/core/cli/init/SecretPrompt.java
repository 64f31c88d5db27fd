package co.alvovio.ankasecure.core.cli.init;

import java.io.Console;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Supplier;

/**
 * Reads a secret from the terminal without echoing it, returning it as a
 * {@code char[]} rather than a {@link String} so that the caller can clear it.
 *
 * <p>Where there is no console, the line is read from standard input instead.
 */
final class SecretPrompt {

    /** The initial size of the buffer the line is read into - not its limit. */
    private static final int INITIAL_BYTES = 64;

    /** The largest line read, in bytes. */
    private static final int MAXIMUM_BYTES = 64 * 1024;

    /** Where a line is read from when there is no console. */
    static volatile Supplier<InputStream> input = SecretPrompt::standardInputDescriptor;

    private SecretPrompt() {}

    /**
     * Resolves standard input when the prompt is used, not when the class is
     * initialised.
     */
    private static InputStream standardInputDescriptor() {
        // The stream is not closed by the caller, so standard input stays open for later reads.
        return new FileInputStream(FileDescriptor.in);
    }

    /** Prompts for a secret and returns it as a buffer the caller must zeroize. */
    static char[] read(String label) throws IOException {
        Console console = System.console();
        if (console != null) {
            char[] answer = console.readPassword("%s: ", label);
            // readPassword returns null at end of input; an empty array is returned instead, so
            // the caller always has a non-null buffer to zeroize.
            return answer == null ? new char[0] : answer;
        }
        System.out.print(label + ": ");
        System.out.flush();
        return readLine(input.get());
    }

    /**
     * Reads a line a byte at a time into bytes and decodes it afterwards as
     * UTF-8. Every byte buffer used along the way is cleared.
     */
    static char[] readLine(InputStream in) throws IOException {
        byte[] bytes = new byte[INITIAL_BYTES];
        int length = 0;
        try {
            int next;
            // Reading stops at end of stream or at LF, and the LF is not kept. An empty line gives
            // an empty array.
            while ((next = in.read()) != -1 && next != '\n') {
                // The check runs before the byte is stored, so a line of exactly MAXIMUM_BYTES
                // bytes is accepted and one more byte fails.
                if (length == MAXIMUM_BYTES) {
                    throw new IOException("The secret is longer than " + MAXIMUM_BYTES + " bytes.");
                }
                if (length == bytes.length) {
                    // Capacity doubles up to the cap: 64, 128, 256 and so on until 65536.
                    byte[] larger = Arrays.copyOf(bytes, Math.min(bytes.length * 2, MAXIMUM_BYTES));
                    Arrays.fill(bytes, (byte) 0); // the discarded growth of a secret
                    bytes = larger;
                }
                bytes[length++] = (byte) next;
            }
            // Only one trailing CR is removed, so "abc\r\n" gives "abc".
            if (length > 0 && bytes[length - 1] == '\r') length--; // tolerate CRLF
            return decode(bytes, length);
        } finally {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    /** The bytes as UTF-8; malformed input is reported as an exception. */
    private static char[] decode(byte[] bytes, int length) throws IOException {
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        // The buffer is sized at the worst case of maxCharsPerByte per byte, so a single decode
        // call can never overflow it.
        CharBuffer out = CharBuffer.allocate((int) Math.ceil(length * (double) decoder.maxCharsPerByte()));
        try {
            CoderResult result = decoder.decode(ByteBuffer.wrap(bytes, 0, length), out, true);
            // The check after decode catches malformed input; the check after flush catches a
            // final flush that could not complete. Both fail instead of substituting characters.
            if (!result.isUnderflow()) result.throwException();
            result = decoder.flush(out);
            if (!result.isUnderflow()) result.throwException();
            out.flip();
            // Exactly sized copy; the working buffer is cleared below.
            char[] decoded = new char[out.remaining()];
            out.get(decoded);
            return decoded;
        } finally {
            // The CharBuffer is heap-allocated, so array() exposes its backing array and the whole
            // working copy is cleared.
            Arrays.fill(out.array(), '\0');
        }
    }
}
