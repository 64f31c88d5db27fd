package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.sdk.security.SecretChars;
import co.alvovio.ankasecure.sdk.security.Zeroization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

/**
 * Reads the external token from a file an external agent keeps current
 * ({@link AuthSetting#EXTERNAL_TOKEN_FILE}).
 *
 * <p>The file is read again on every fetch, so a token refreshed out of band is picked up. Its content is
 * UTF-8 text, at most {@link #MAX_TOKEN_FILE_BYTES} bytes; surrounding whitespace is dropped and an empty
 * file is an error. Nothing read is kept between fetches.
 */
public final class FileExternalTokenProvider implements ExternalTokenProvider {

    /**
     * The most bytes read from the token file; a larger file is refused rather than truncated.
     */
    static final int MAX_TOKEN_FILE_BYTES = 64 * 1024;

    private final Path file;

    /**
     * @param file the token file; it need not exist yet, since it is read only when a token is fetched
     */
    public FileExternalTokenProvider(Path file) {
        // The file is not touched here. A missing or unreadable file is reported only when a token
        // is fetched.
        this.file = Objects.requireNonNull(file, "file must not be null");
    }

    @Override
    public SecretChars fetchExternalToken() {
        final byte[] content = read();
        // decodeToken zeroizes the bytes it is given, whether it returns or throws.
        return new SecretChars(decodeToken(content, "The external token file " + absolute()));
    }

    @Override
    public ExternalTokenSourceKind kind() {
        return ExternalTokenSourceKind.FILE;
    }

    /**
     * Does nothing: every fetch reads the file again.
     */
    @Override
    public void invalidate() {
        // Nothing is cached.
    }

    @Override
    public String describe() {
        return "the external token file " + absolute();
    }

    /**
     * Does nothing: no token is held between fetches.
     */
    @Override
    public void close() {
        // Nothing to release.
    }

    @Override
    public String toString() {
        return "FileExternalTokenProvider[" + absolute() + "]";
    }

    private Path absolute() {
        return file.toAbsolutePath();
    }

    /** Reads at most one byte more than the bound, so a file over it is told apart from one at it. */
    private byte[] read() {
        // The buffer holds 65,537 bytes. A 65,536-byte file fits and passes, while any larger file
        // fills the extra byte and is refused.
        final byte[] buffer = new byte[MAX_TOKEN_FILE_BYTES + 1];
        int filled = 0;
        try (InputStream in = Files.newInputStream(file)) {
            int read;
            // A single read may return fewer bytes than asked, so reading loops until end of
            // stream (-1) or a full buffer. Reading stops at the bound, so a huge file costs at
            // most the bound plus one.
            while (filled < buffer.length && (read = in.read(buffer, filled, buffer.length - filled)) >= 0) {
                filled += read;
            }
        } catch (final NoSuchFileException missing) {
            Zeroization.zeroize(buffer);
            throw new ExternalTokenException("The external token file " + absolute()
                + " does not exist. Whatever keeps the token there has not written it yet, or "
                + AuthSetting.EXTERNAL_TOKEN_FILE.propertyKey() + " (environment variable "
                + AuthSetting.EXTERNAL_TOKEN_FILE.environmentVariable() + ") names the wrong file.", missing);
        } catch (final IOException unreadable) {
            // A read can fail midway, after part of the token is already in the buffer.
            Zeroization.zeroize(buffer);
            throw new ExternalTokenException("The external token file " + absolute() + " could not be read.",
                unreadable);
        }
        if (filled > MAX_TOKEN_FILE_BYTES) {
            Zeroization.zeroize(buffer);
            throw new ExternalTokenException("The external token file " + absolute() + " is larger than the "
                + MAX_TOKEN_FILE_BYTES + " bytes this SDK reads, so it does not hold a single token.");
        }
        // The returned array is exactly as long as the content, e.g. 40 bytes for a 40-byte file.
        // The oversize buffer is wiped so only the caller's copy remains.
        final byte[] exact = Arrays.copyOf(buffer, filled);
        Zeroization.zeroize(buffer);
        return exact;
    }

    /**
     * Decodes {@code bytes} as strict UTF-8 and applies
     * {@link ExplicitExternalTokenProvider#checkedToken the token rules}. The bytes and every intermediate
     * buffer are zeroized, whether this returns or throws.
     *
     * @param bytes   the raw token text
     * @param subject what the bytes are, opening each failure message
     * @return the token, owned by the caller
     * @throws ExternalTokenException when the bytes are not UTF-8 or hold no usable token; the message
     *                                does not contain them
     */
    static char[] decodeToken(byte[] bytes, String subject) {
        CharBuffer decoded = null;
        try {
            // REPORT makes malformed or unmappable input throw CharacterCodingException instead of
            // silently substituting replacement characters.
            decoded = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes));
            // The decoded buffer's backing array can be longer than its content, so only position
            // to limit, shifted by the array offset, is copied.
            final char[] text = Arrays.copyOfRange(decoded.array(), decoded.arrayOffset() + decoded.position(),
                decoded.arrayOffset() + decoded.limit());
            try {
                return ExplicitExternalTokenProvider.checkedToken(text, subject, ExternalTokenException::new);
            } finally {
                // text is wiped even when checkedToken returns, so its result must never be text
                // itself.
                Zeroization.zeroize(text);
            }
        } catch (final CharacterCodingException notText) {
            throw new ExternalTokenException(subject + " is not UTF-8 text.", notText);
        } finally {
            // The caller's byte array is consumed: it is wiped whether decoding succeeds or fails.
            Zeroization.zeroize(bytes);
            // decoded stays null when decoding throws, so there is then nothing to wipe.
            if (decoded != null && decoded.hasArray()) {
                Zeroization.zeroize(decoded.array());
            }
        }
    }
}
