package co.alvovio.ankasecure.sdk.transport;

import co.alvovio.ankasecure.sdk.security.Zeroization;

import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.time.Instant;
import java.util.Objects;

import javax.crypto.SecretKey;

/**
 * PQC transport session: {@code <sessionId, AES key>} pair.
 *
 * <p>The session id is sent by the client on subsequent requests
 * via the {@code X-PQC-Session} header.
 *
 * <p>The backing key material is a {@link DestroyableAesKey} (package-private) whose
 * {@code destroy()} zeroes the backing byte array via {@link Zeroization}.
 *
 * <p><strong>Zeroisation:</strong> calling {@link #close()} marks this session closed and
 * calls {@code aesKey.destroy()}, which zeroes the backing byte array.
 *
 * <p><strong>Volatility:</strong> {@link #closed} is declared {@code volatile} so a
 * {@link #close()} is immediately visible to callers on other threads.
 */
public final class PqcTransportSession implements AutoCloseable {

    private final String sessionId;

    /**
     * The AES symmetric key.  Call {@link #close()} to zero it.
     */
    private final DestroyableAesKey aesKey;

    private final Instant createdAt;

    /**
     * {@code volatile} so that a concurrent {@link #close()} is immediately visible to all
     * reader threads.
     */
    private volatile boolean closed;

    /**
     * aesKeyBytes is owned from here on: it is not copied, so close() zeroes the caller's array
     * too.
     */
    PqcTransportSession(final String sessionId,
                        final byte[] aesKeyBytes,
                        final Instant createdAt) {
        this.sessionId = sessionId;
        this.aesKey    = new DestroyableAesKey(aesKeyBytes);
        this.createdAt = createdAt;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Return the AES session key.
     *
     * @return the AES {@link SecretKey} for this session
     * @throws IllegalStateException if this session has been closed
     */
    public SecretKey getAesKey() {
        // Checked before returning so a closed session cannot be used for new crypto.
        if (closed) {
            throw new IllegalStateException("PqcTransportSession is closed");
        }
        return aesKey;
    }

    public Instant getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns {@code true} if this session has been closed.
     *
     * @return {@code true} if closed
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Zero the session key and mark this session closed.
     *
     * <p>Calls {@code aesKey.destroy()} → {@link DestroyableAesKey#destroy()} → backing
     * byte-array zeroisation.  Subsequent calls are no-ops.
     */
    @Override
    public void close() {
        // The check and the write are not atomic; two concurrent closes may both reach destroy,
        // which is itself idempotent under its own lock.
        if (!closed) {
            closed = true;
            aesKey.destroy();
        }
    }

    /**
     * Destroyable AES key backed by an owned {@code byte[]}.
     *
     * <p>This implementation zeroes its backing array when {@link #destroy()} is invoked
     * (via {@link Zeroization}).
     */
    static final class DestroyableAesKey implements SecretKey {

        private static final long serialVersionUID = 1L;

        private final byte[] key;

        private boolean destroyed;

        /**
         * The array is kept without copying; destroy() zeroes this same instance.
         */
        DestroyableAesKey(final byte[] owned) {
            this.key = Objects.requireNonNull(owned, "owned");
        }

        @Override
        public String getAlgorithm() {
            return "AES";
        }

        @Override
        public String getFormat() {
            return "RAW";
        }

        /**
         * Returns a <em>clone</em> of the backing byte array.
         *
         * <p>Callers that need the bytes for a crypto operation receive a copy; the
         * original array stays zeroed-on-destroy.
         *
         * @throws IllegalStateException if the key has been destroyed
         */
        @Override
        public synchronized byte[] getEncoded() {
            // After destroy the zeroed bytes are never handed out.
            if (destroyed) {
                throw new IllegalStateException("The PQC transport session key is destroyed");
            }
            // The clone is not zeroed by destroy(); whoever receives it must clear it.
            return key.clone();
        }

        @Override
        public synchronized void destroy() {
            if (!destroyed) {
                // The flag is set after zeroizing, and both happen under the lock, so getEncoded
                // never sees a half-cleared key.
                Zeroization.zeroize(key);
                destroyed = true;
            }
        }

        @Override
        public synchronized boolean isDestroyed() {
            return destroyed;
        }

        // Serialization is refused so the key bytes are never written out.
        private void writeObject(final ObjectOutputStream out) throws NotSerializableException {
            // Throwing from writeObject makes any ObjectOutputStream attempt fail instead of
            // writing the key bytes.
            throw new NotSerializableException(DestroyableAesKey.class.getName());
        }
    }
}
