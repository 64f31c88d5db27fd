package co.alvovio.ankasecure.sdk.model;

import co.alvovio.ankasecure.sdk.util.InertText;

/**
 * Carries the derived shared secret and session identifier produced by an
 * ML-KEM key-establishment handshake.
 *
 * <p>The shared secret carried here must not be output, logged,
 * or stored in plaintext; the SDK does no key-storage management for you.</p>
 */
public final class PqcHandshakeResult {

    /**
     * Raw shared secret derived from the ML-KEM handshake.
     * Callers should protect the array as sensitive cryptographic material and never
     * treat it as text.
     */
    private final byte[] aesKey;
    private final String sessionId;

    /**
     * Constructs a new {@code PqcHandshakeResult}.
     *
     * @param aesKey    the shared secret derived from the ML-KEM handshake
     * @param sessionId the server-assigned session identifier
     */
    public PqcHandshakeResult(byte[] aesKey, String sessionId) {
        // The array is stored as given, not copied, so later writes by the caller show through
        // this result.
        this.aesKey = aesKey;
        this.sessionId = sessionId;
    }

    /**
     * Returns the raw shared secret derived from the ML-KEM handshake.
     *
     * <p>Protect this value like other cryptographic keying material and do not expose clear
     * bytes carelessly. The SDK does not persist or manage this key material for you.</p>
     *
     * @return the shared secret as a byte array
     */
    public byte[] getAesKey() { return aesKey; }

    /**
     * Returns the session identifier assigned by the server for this handshake session.
     *
     * @return the session ID
     */
    public String getSessionId() { return sessionId; }

    /**
     * Returns a string with the session ID and the shared secret redacted. The shared secret
     * must not leak into logs or string concatenation.
     *
     * @return a non-empty, secret-free string containing the session ID
     */
    @Override
    public String toString() {
        // Only the session ID is printed; the key bytes are never appended, so logging this object
        // cannot expose them.
        return "PqcHandshakeResult(sessionId=" + InertText.text(sessionId) + ", aesKey=***hidden***)";
    }

    /**
     * Compares this handshake result to another object. Two {@code PqcHandshakeResult} instances
     * are equal when and only when their session IDs are equal.
     *
     * @param o the object to compare with
     * @return {@code true} if {@code o} is a {@code PqcHandshakeResult} whose session ID equals
     *         this one's; {@code false} otherwise
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PqcHandshakeResult that)) return false;
        // Equality ignores the key bytes entirely; a null session ID makes equals and hashCode
        // throw.
        return sessionId.equals(that.sessionId);
    }

    /**
     * Returns the hash code of this handshake result, derived from the session ID.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() { return sessionId.hashCode(); }
}
