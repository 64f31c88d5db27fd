package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.sdk.security.Zeroization;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The {@code application/x-www-form-urlencoded} encoder used for token requests. It is hand-written because
 * {@link java.net.URLEncoder} renders a space as {@code +} and does not follow the RFC 3986 unreserved set
 * exactly; here every byte outside that set is percent-escaped, so a secret or an assertion arrives exactly
 * as it was generated.
 *
 * <p>Every intermediate buffer this writes — the output buffer and the {@link ByteBuffer} a value is encoded
 * through — is handed to {@link Zeroization#zeroize} once it has been copied, because a form body can hold a
 * secret verbatim.
 */
final class FormEncoding {

    /*
     * The body is written directly into a byte array rather than through a String, because a String holding
     * a secret can never be overwritten. A held value is in memory as the char[] it was given and leaves this
     * class as bytes whose intermediate copies are zeroized.
     */
    private static final byte[] HEX = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);

    private FormEncoding() {
    }

    /**
     * One parameter of a form body.
     *
     * <p>The value is a {@code char[]} so that its holder can overwrite it, which a {@link String} does not
     * allow.
     *
     * @param name  the parameter name
     * @param value the value exactly as supplied
     */
    record Parameter(String name, char[] value) {
        Parameter {
            Objects.requireNonNull(name, "name must not be null");
            Objects.requireNonNull(value, "value must not be null");
            if (name.isBlank()) {
                throw new IllegalArgumentException("A form parameter name must not be blank.");
            }
        }
    }

    /**
     * Renders the parameters, in order, as an {@code application/x-www-form-urlencoded} body.
     *
     * @param parameters at least one, since an empty form body is not a token request
     * @return the encoded body
     */
    /*
     * The body is written into a byte array whose length is derived before any of it is encoded. A character
     * becomes at most four UTF-8 bytes and each byte at most "%" plus two hexadecimal digits, so twelve bytes
     * per character is an upper bound; deriving it first lets this method refuse a body the JVM cannot hold.
     */
    static byte[] encode(List<Parameter> parameters) {
        Objects.requireNonNull(parameters, "parameters must not be null");
        if (parameters.isEmpty()) {
            throw new IllegalArgumentException("A form body needs at least one parameter.");
        }
        // The capacity is derived before allocation, so a body too large for an array fails here
        // with a clear message instead of partway through encoding.
        byte[] buffer = new byte[capacityFor(parameters)];
        int cursor = 0;
        try {
            for (Parameter parameter : parameters) {
                // A separator goes before every pair but the first; the cursor is zero only before
                // the first name, since a name is never blank and so always writes at least one
                // byte.
                if (cursor > 0) {
                    cursor = put(buffer, cursor, (byte) '&');
                }
                cursor = appendEncoded(buffer, cursor, parameter.name().toCharArray());
                cursor = put(buffer, cursor, (byte) '=');
                cursor = appendEncoded(buffer, cursor, parameter.value());
            }
            // The copy is sized to the bytes actually written, so a body of plain ASCII names and
            // values is far shorter than the capacity; the oversized buffer is then zeroized
            // whether or not the copy succeeded.
            return Arrays.copyOf(buffer, cursor);
        } finally {
            Zeroization.zeroize(buffer);
        }
    }

    /*
     * The worst-case body size: twelve bytes per character of every name and value, plus one byte each for
     * the '=' and '&' that join them.
     */
    private static int capacityFor(List<Parameter> parameters) {
        long capacity = 0;
        for (Parameter parameter : parameters) {
            // Each name and value is charged twelve bytes per char. For name "scope" and value "a
            // b": 5*12+1 + 3*12+1 = 98, against an actual "scope=a%20b" of 11 bytes.
            capacity += expanded(parameter.name().length()) + 1                 // name, and '='
                    + expanded(parameter.value().length) + 1;                   // value, and '&' or nothing
        }
        // The sum is kept in a long so that many large parameters cannot wrap into a small or
        // negative int before this check.
        if (capacity > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("A form body whose worst case is " + capacity
                    + " bytes is larger than any array the JVM can hold, so these parameters cannot be encoded.");
        }
        return (int) capacity;
    }

    private static long expanded(int characters) {
        // Widened to long before multiplying; a char[] near Integer.MAX_VALUE times 12 would
        // overflow an int.
        return (long) characters * 12;
    }

    private static int appendEncoded(byte[] out, int at, char[] value) {
        ByteBuffer utf8 = utf8(value);
        try {
            int cursor = at;
            while (utf8.hasRemaining()) {
                // Masked to 0..255 so a byte of 0x80 or above is not sign-extended, which would
                // make the HEX lookups below index out of range.
                int b = utf8.get() & 0xFF;
                if (unreserved(b)) {
                    cursor = put(out, cursor, (byte) b);
                } else {
                    cursor = put(out, cursor, (byte) '%');
                    cursor = put(out, cursor, HEX[b >>> 4]);
                    cursor = put(out, cursor, HEX[b & 0x0F]);
                }
            }
            return cursor;
        } finally {
            // The encoder's buffer held the value's plain UTF-8 bytes, so it is cleared on every
            // exit, including when put throws.
            Zeroization.zeroize(utf8.array());
        }
    }

    /*
     * Characters that cannot be encoded as UTF-8, such as lone surrogates, are reported rather than replaced,
     * so the fault is named at the field that carries it.
     */
    private static ByteBuffer utf8(char[] value) {
        CharsetEncoder encoder = StandardCharsets.UTF_8.newEncoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        // At least one byte is allocated, so an empty value still gets a valid buffer and encodes
        // to nothing.
        ByteBuffer utf8 = ByteBuffer.allocate(Math.max(1,
                (int) Math.ceil(value.length * (double) encoder.maxBytesPerChar())));
        CoderResult encoded = encoder.encode(CharBuffer.wrap(value), utf8, true);
        // Flush runs only after an underflow from encode, since flushing after an error result
        // would hide it; either non-underflow result is then refused.
        CoderResult flushed = encoded.isUnderflow() ? encoder.flush(utf8) : encoded;
        if (!flushed.isUnderflow()) {
            // The partly encoded bytes are cleared before the throw, because the caller never
            // receives this buffer to clear it.
            Zeroization.zeroize(utf8.array());
            throw new IllegalArgumentException(
                    "A form parameter holds characters that are not encodable as UTF-8.");
        }
        // Flipped so reading starts at the first encoded byte and stops at the last one written.
        return utf8.flip();
    }

    private static int put(byte[] out, int at, byte b) {
        /*
         * Reaching this means the derived capacity is smaller than the body being written, which would
         * otherwise fail with no indication of the cause.
         */
        if (at >= out.length) {
            throw new IllegalStateException("The encoded form body would exceed the " + out.length
                    + " bytes derived for it, so the capacity derivation and the writer disagree.");
        }
        out[at] = b;
        return at + 1;
    }

    /*
     * RFC 3986 §2.3 unreserved characters.
     */
    private static boolean unreserved(int b) {
        // Every other byte, including space, '+', '*' and every non-ASCII byte, is percent-escaped
        // by the caller.
        return (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
                || b == '-' || b == '.' || b == '_' || b == '~';
    }
}
