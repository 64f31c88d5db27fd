package co.alvovio.ankasecure.sdk.security;

import java.util.Objects;

/**
 * A byte buffer whose contents the application owns and can zeroize on
 * demand.
 *
 * <p>Contract: zeroization clears the bytes this object holds, nothing else.
 * If a caller extracted the bytes out as a String, copied them into another
 * array, or used them to seed a derived structure, that copy is now outside
 * our control and zeroizing this buffer does not touch it. This class exists
 * to stop a secret from outliving the code that uses it as raw bytes; it
 * cannot reach back and erase copies that have already escaped.
 *
 * <p>The JDK cannot pin or locate the memory holding these bytes, so this is
 * best-effort hygiene, not containment. It is {@link AutoCloseable} so the
 * zeroize happens deterministically via try-with-resources. Not thread-safe;
 * it is not meant to be shared across threads.
 */
public final class SecretBuffer implements AutoCloseable {

    /**
     * Not final, because close() drops the reference after zeroizing it.
     */
    private byte[] buf;
    private boolean closed;

    /**
     * The array is taken as owned, not copied, so close() wipes the caller's own array too.
     */
    public SecretBuffer(byte[] owned) {
        this.buf = Objects.requireNonNull(owned, "owned");
    }

    /**
     * The underlying bytes, live until {@link #close()}. The caller must not
     * retain the returned reference past close; the array is zeroized and
     * dropped.
     */
    public byte[] bytes() {
        if (closed) {
            throw new IllegalStateException("SecretBuffer is closed");
        }
        return buf;
    }

    public int length() {
        if (closed) {
            throw new IllegalStateException("SecretBuffer is closed");
        }
        return buf.length;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Zeroize the owned bytes and drop them. Idempotent. */
    @Override
    public void close() {
        if (!closed) {
            Zeroization.zeroize(buf);
            // Nulling after the wipe means the closed guard in bytes() and length() is the only
            // way back in. Without the guard, a call would hit an NPE.
            buf = null;
            closed = true;
        }
    }
}
