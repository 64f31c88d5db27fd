package co.alvovio.ankasecure.sdk.transport;

import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.ankasecure.sdk.security.SecretBuffer;
import co.alvovio.ankasecure.sdk.security.Zeroization;
import co.alvovio.ankasecure.sdk.util.PqcClientCryptoUtil;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.pqc.model.PqcHandshakeResponse;

import java.time.Instant;
import java.util.Base64;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

/**
 * Owns the lifecycle of PQC transport sessions. Handles automatic handshake
 * on first use, transparent renegotiation on TTL expiry, and thread-safe
 * caching.
 *
 * <p>The KEM algorithm is fixed per-session at handshake time. To use a
 * different algorithm, create a new {@link PqcSessionManager} with a different
 * {@link PqcTransportConfig}.
 */
public final class PqcSessionManager {

    private final PqcTransportConfig config;
    private final SessionEstablisher establisher;

    /** Establishes a fresh session however the caller wants to authenticate. */
    @FunctionalInterface
    interface SessionEstablisher {
        PqcTransportSession establish() throws ApiException;
    }

    /**
     * A session leased for the duration of one request, with its wipe buffer.
     *
     * <p>Holds a copy of the session's AES key as a {@link SecretBuffer}, so
     * closing the lease wipes the copy and never the key of the long-lived
     * {@link PqcTransportSession} other requests may be sharing.
     */
    record Lease(PqcTransportSession session, SecretBuffer key) implements AutoCloseable {
        @Override
        public void close() {
            // Wipes only the copied bytes. The session's own key stays live for other holders.
            key.close();
        }
    }

    private final ReentrantLock lock = new ReentrantLock();
    private PqcTransportSession currentSession;

    /**
     * Production wiring: establishes a session with a KEM handshake through
     * the given client, using the configured KEM algorithm.
     */
    public PqcSessionManager(AnkaSecureOpenApiClient client, PqcTransportConfig config) {
        // The config is read at each handshake. Changing it takes a new manager, because the KEM
        // name is fixed once read.
        this(config, () -> handshake(client, config.getKemAlgorithm()));
    }

    /** Test seam: drive the manager with a stubbed transport establisher. */
    PqcSessionManager(PqcTransportConfig config, SessionEstablisher establisher) {
        this.config = config;
        this.establisher = establisher;
    }

    /**
     * Returns a valid session, performing handshake if needed. Thread-safe.
     *
     * <p><b>The returned session's {@link PqcTransportSession#getAesKey()} stays
     * live.</b> Other requests may hold the same session, so the long-lived
     * object is not wiped here.
     *
     * <p>A caller that wants a <em>disposable</em> copy of the key has to ask for
     * one explicitly, with {@link #lease()}.
     */
    public PqcTransportSession getSession() throws ApiException {
        lock.lock();
        try {
            return currentOrEstablished();
        } finally {
            lock.unlock();
        }
    }

    /**
     * A session and a copy of its key that this caller can wipe.
     *
     * <p>Taken under the lock, copied out of it: the buffer is independent of the
     * session, so closing it can never reach into a session another request is
     * using. The caller closes the returned {@link Lease} when its request is done.
     *
     * <p>This is the thing {@code getSession().getAesKey()} is not:
     * {@code getAesKey()} hands back the live key.
     */
    Lease lease() throws ApiException {
        lock.lock();
        try {
            return leaseOf(currentOrEstablished());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called when a request made with a session has seen the server reject it.
     *
     * <p>The stale session is retired only if it is still current. That is a
     * compare-and-swap against the object identity: several threads can reach the
     * rejection together, but only one of them performs the replacement, and a
     * thread losing the race returns the session the winner has already built
     * rather than handshaking a second time.
     *
     * @param stale the session the rejected request used, by identity.
     * @return a lease on whatever is current afterwards — a fresh session if this
     *         call retired {@code stale}, the session another caller already
     *         replaced it with if it did not.
     */
    Lease replaceIfCurrent(PqcTransportSession stale) throws ApiException {
        lock.lock();
        try {
            // An identity check, not equals, so a caller holding an older stale session never
            // retires a newer one built by another thread.
            if (currentSession == stale) {
                currentSession.close();
                currentSession = null;
            }
            // Whether or not this thread retired it, the lease comes from whatever is current now.
            // A concurrent loser reuses the winner's session.
            return leaseOf(currentOrEstablished());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Invalidate the current session, forcing renegotiation on next use.
     * Closes the retired session.
     */
    public void invalidateSession() {
        lock.lock();
        try {
            // Closing here can wipe the key of a session another thread is still using through
            // getSession(). Leases are unaffected because they hold copies.
            if (currentSession != null) {
                currentSession.close();
            }
            currentSession = null;
        } finally {
            lock.unlock();
        }
    }

    /** The current session, establishing one first if there is none or it has expired. Caller holds the lock. */
    private PqcTransportSession currentOrEstablished() throws ApiException {
        // The TTL is counted from createdAt, the local instant the handshake finished. A session
        // exactly TTL old counts as expired.
        if (currentSession != null && Instant.now().isBefore(
                currentSession.getCreatedAt().plus(config.getSessionTtl()))) {
            return currentSession;
        }
        // Expired: close the old session before establishing a new one.
        if (currentSession != null) {
            currentSession.close();
            currentSession = null;
        }
        // If establish throws, currentSession is left null, so the next call retries the
        // handshake.
        currentSession = establisher.establish();
        return currentSession;
    }

    /** Notified of every lease handed out, so tests can inspect them. */
    private volatile Consumer<Lease> leaseObserver = l -> {};

    private Lease leaseOf(PqcTransportSession session) {
        // getEncoded returns a fresh array for the key, and the SecretBuffer owns that copy.
        Lease lease = new Lease(session, new SecretBuffer(session.getAesKey().getEncoded()));
        leaseObserver.accept(lease);
        return lease;
    }

    /** Test seam: see {@link #leaseObserver}. */
    void observeLeases(Consumer<Lease> observer) {
        leaseObserver = observer;
    }

    /** Production handshake: generate ephemeral KEM keypair, exchange, decapsulate, wipe. */
    private static PqcTransportSession handshake(
            AnkaSecureOpenApiClient client, String kemAlgorithm) throws ApiException {
        PqcClientCryptoUtil.GeneratedKeyPair pair =
                PqcClientCryptoUtil.generateKeyPair(kemAlgorithm);
        // Kept null until decoding succeeds. zeroize tolerates null when the handshake fails
        // first.
        byte[] ciphertext = null;
        try {
            PqcHandshakeResponse resp =
                    client.performHandshake(pair.publicKeyBase64(), kemAlgorithm);
            ciphertext = Base64.getDecoder().decode(resp.getCiphertextBase64());
            byte[] aesKeyBytes =
                    PqcClientCryptoUtil.decapsulateKem(pair.privateKey(), kemAlgorithm, ciphertext);
            return new PqcTransportSession(resp.getSessionId(), aesKeyBytes, Instant.now());
        } finally {
            // Zeroize transient secrets.
            Zeroization.zeroize(ciphertext);
            // The ephemeral private key is destroyed on success and failure alike. It is never
            // needed once decapsulation has run.
            Zeroization.destroyIfPossible(pair.privateKey());
        }
    }
}
