package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;

import java.time.Instant;

/**
 * Supplies bearer tokens and knows how to replace one that has been refused.
 *
 * <p>A source with nothing to fetch (a caller-supplied token) can only report that it cannot produce a
 * replacement.
 *
 * <p>Implementations must zeroize the copies of every {@code char[]} they were handed, and must not retain
 * any {@link String} they were handed, once {@link #close()} has run.
 */
public interface TokenSource extends AutoCloseable {

    /**
     * Returns a token suitable for the next request, minting or fetching one if required.
     *
     * @throws AnkaSecureSdkException authentication or fetching failed
     */
    String accessToken() throws AnkaSecureSdkException;

    /**
     * Records that the credential most recently in use has been refused.
     */
    void invalidate();

    /** Identifies how tokens are obtained. */
    AuthMechanism mechanism();

    /**
     * The instant the token most recently held by this source expires, or {@code null} when unknown.
     *
     * @return the expiry instant, or {@code null}
     */
    default Instant currentTokenExpiry() {
        // Null is the default for sources that do not track expiry; callers must treat null as
        // unknown, not expired.
        return null;
    }

    /**
     * Releases whatever the source holds.
     *
     * @implSpec zeroizes every copy of a {@code char[]} it was handed and retains nothing it was handed
     *           beyond this method; must not throw a checked exception.
     */
    @Override
    void close();
}
