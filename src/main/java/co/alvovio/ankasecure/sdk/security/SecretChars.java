package co.alvovio.ankasecure.sdk.security;

import java.util.Objects;

/**
 * A char buffer whose contents the application owns and can zeroize on
 * demand.
 *
 * <p>Contract: zeroization clears the chars this object holds, nothing else.
 * If a caller has already copied the value out as a {@link String} (and
 * String is immutable, so no in-place wipe is possible) or embedded it in a
 * derived structure, that copy is now outside our control and zeroizing this
 * buffer does not touch it. Prefer to build the {@code char[]} only where it is
 * consumed and pass a reference rather than copying. See {@link SecretBuffer}
 * for the same constraint on byte material.
 */
public final class SecretChars implements AutoCloseable {

    /**
     * Not final so close() can drop the reference once it is wiped.
     */
    private char[] buf;
    private boolean closed;

    /**
     * Taken as owned without copying. Closing wipes the array the caller passed in.
     */
    public SecretChars(char[] owned) {
        this.buf = Objects.requireNonNull(owned, "owned");
    }

    /** Live until {@link #close()}; zeroized and dropped on close. */
    public char[] chars() {
        if (closed) {
            throw new IllegalStateException("SecretChars is closed");
        }
        return buf;
    }

    public int length() {
        if (closed) {
            throw new IllegalStateException("SecretChars is closed");
        }
        return buf.length;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Zeroize the owned chars and drop them. Idempotent. */
    @Override
    public void close() {
        if (!closed) {
            // Char buffers are filled with spaces by Zeroization, not with NUL.
            Zeroization.zeroize(buf);
            buf = null;
            closed = true;
        }
    }
}
