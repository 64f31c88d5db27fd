package co.alvovio.ankasecure.sdk.security;

import java.util.Objects;

/**
 * A live bearer token held as a mutable {@code char[]} rather than a String.
 *
 * <p>Java strings are immutable, so a token kept in one can outlive the
 * program's wish to use it: it lingers on the heap until the collector
 * happens to reclaim it, and can surface in a heap dump. A {@code char[]} can be
 * overwritten when we are done.
 *
 * <p>Same contract as {@link SecretBuffer}: this zeroes memory you own, nothing
 * else. It does not stop a token handed out as a String, or copied into an HTTP
 * header, from existing elsewhere.
 */
public final class BearerToken {

    /**
     * The array is kept, not copied, so clear() wipes the very chars the caller handed in, along
     * with any reference chars() returned earlier.
     */
    private final char[] token;
    private boolean cleared;

    public BearerToken(char[] owned) {
        this.token = Objects.requireNonNull(owned, "owned");
    }

    /** The token. Throws once cleared. */
    public char[] chars() {
        if (cleared) {
            throw new IllegalStateException("BearerToken is cleared");
        }
        return token;
    }

    /** Wipes the token. Idempotent. */
    public void clear() {
        if (!cleared) {
            // Zeroization fills char buffers with spaces, not NUL, so a cleared token reads as
            // blanks. The array is kept, so length stays.
            Zeroization.zeroize(token);
            cleared = true;
        }
    }

    public boolean isCleared() {
        return cleared;
    }

    /** Shows at most the first six characters of a token of ten or more; the rest is redacted. */
    @Override
    public String toString() {
        // A short token would show most of itself in six characters, so below ten nothing is
        // shown. A 40-char token prints its first six and the rest is hidden.
        if (cleared || token.length < 10) {
            return "[REDACTED]";
        }
        return new String(token, 0, 6) + "\u2026[REDACTED]";
    }
}
