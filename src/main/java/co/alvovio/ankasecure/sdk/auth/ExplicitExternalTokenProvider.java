package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.sdk.security.SecretChars;
import co.alvovio.ankasecure.sdk.security.Zeroization;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

/**
 * Hands over an external token given as a value ({@link AuthSetting#EXTERNAL_TOKEN}).
 *
 * <p>The SDK makes no connection to obtain it and cannot obtain another: the same token is handed out until
 * {@link #close()}, which zeroizes the copy this provider keeps.
 */
public final class ExplicitExternalTokenProvider implements ExternalTokenProvider {

    /**
     * The longest token the platform admits, in characters.
     */
    static final int MAX_TOKEN_CHARS = 16384;

    private final char[] token;
    /**
     * Guarded by this, like every read and write of token.
     */
    private boolean closed;

    /**
     * @param token the token; surrounding whitespace is dropped. The provider keeps its own copy, so the
     *              caller may close its material once this constructor returns.
     * @throws IllegalArgumentException when the token is empty, longer than {@value #MAX_TOKEN_CHARS}
     *                                  characters, or holds whitespace or control characters inside it;
     *                                  the message does not contain the token
     */
    public ExplicitExternalTokenProvider(SecretChars token) {
        Objects.requireNonNull(token, "token must not be null");
        // The subject is "it" because TokenSourceChain prefixes the message with what is not usable.
        this.token = checkedToken(token.chars(), "it", IllegalArgumentException::new);
    }

    @Override
    public synchronized SecretChars fetchExternalToken() {
        if (closed) {
            throw new IllegalStateException(
                "This external token provider is closed; its token has been zeroized.");
        }
        // A clone, so the caller closing its copy leaves the held token intact.
        return new SecretChars(token.clone());
    }

    @Override
    public ExternalTokenSourceKind kind() {
        return ExternalTokenSourceKind.EXPLICIT_VALUE;
    }

    /**
     * Does nothing: there is no other token to fetch.
     */
    @Override
    public void invalidate() {
        // Nothing is cached beyond the configured value itself.
    }

    @Override
    public String describe() {
        return "the external token configured as " + AuthSetting.EXTERNAL_TOKEN.propertyKey()
            + " (environment variable " + AuthSetting.EXTERNAL_TOKEN.environmentVariable() + ")";
    }

    @Override
    public synchronized void close() {
        // close may be called more than once. Only the first call zeroizes.
        if (!closed) {
            Zeroization.zeroize(token);
            closed = true;
        }
    }

    /** Never exposes the token. */
    @Override
    public String toString() {
        // Only the kind is shown, never the token or its length.
        return "ExplicitExternalTokenProvider[" + kind() + "]";
    }

    /**
     * The token in {@code text} with surrounding whitespace (and a leading byte-order mark) dropped, as a new
     * array; {@code text} itself is left as it is. Shared by the providers of this package that read a token.
     *
     * @param text    the characters holding the token
     * @param subject what the text is, opening each refusal message, such as {@code "The external token file x"}
     * @param refusal builds the exception thrown from a refusal message, which never contains the token
     * @return the token, owned by the caller
     */
    static char[] checkedToken(
        char[] text, String subject, Function<String, ? extends RuntimeException> refusal) {
        int from = 0;
        int to = text.length;
        // A byte-order mark is what some editors put in front of a saved token.
        if (from < to && text[from] == '\uFEFF') {
            from++;
        }
        while (from < to && Character.isWhitespace(text[from])) {
            from++;
        }
        while (to > from && Character.isWhitespace(text[to - 1])) {
            to--;
        }
        if (from == to) {
            throw refusal.apply(subject + " is empty.");
        }
        // The length is measured after trimming. A token of 16 384 characters followed by a
        // newline is accepted.
        if (to - from > MAX_TOKEN_CHARS) {
            throw refusal.apply(subject + " is longer than the " + MAX_TOKEN_CHARS
                + " characters the platform admits.");
        }
        for (int i = from; i < to; i++) {
            // A token is one word; text with a line break or a space in it is not one token, and a
            // control character is never part of one.
            if (Character.isWhitespace(text[i]) || Character.isISOControl(text[i])) {
                throw refusal.apply(subject + " holds whitespace or a control character inside it, so it is not a"
                    + " single token.");
            }
        }
        // This is a new array, so the caller may zeroize text without affecting the token
        // returned.
        return Arrays.copyOfRange(text, from, to);
    }
}
