package co.alvovio.ankasecure.sdk.security;

import java.util.Arrays;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

/**
 * Best-effort zeroization for in-memory secrets.
 *
 * <p><b>Limits, stated plainly.</b> The JDK does not let this code locate or
 * pin the memory holding a secret, and a copy may exist anywhere between
 * extraction and the moment we run. So this <em>cannot</em> guarantee a secret
 * is gone from the process. What it does is narrower and still useful: it
 * overwrites the byte and char buffers it is handed. Anything a caller copied
 * out of those buffers, anything that surfaced as an immutable {@link String},
 * or anything the runtime moved or retained, is outside this method's reach.
 * Treat it as hygiene, not a lock.
 */
public final class Zeroization {

    private Zeroization() {}

    /** Overwrite every element of a byte buffer with zero. Null-safe. */
    public static void zeroize(byte[] buf) {
        if (buf != null) {
            // An empty array is a no-op. Null is accepted so finally blocks can pass a variable
            // that may never have been assigned.
            Arrays.fill(buf, (byte) 0);
        }
    }

    /** Overwrite every element of a char buffer with a space. Null-safe. */
    public static void zeroize(char[] buf) {
        if (buf != null) {
            // Fills with spaces rather than NUL characters. Callers that check for wiping must
            // compare against ' '.
            Arrays.fill(buf, ' ');
        }
    }

    /**
     * Best-effort {@link Destroyable#destroy()} on a key that is not yet
     * destroyed. Swallows {@link DestroyFailedException} and any runtime
     * exception rather than throwing. It is not a guarantee the key material
     * is gone.
     */
    public static void destroyIfPossible(Object maybeKey) {
        // Keys that are not Destroyable, or are already destroyed, are skipped. Many JDK key
        // classes throw from destroy() by default, which is why failures are swallowed.
        if (maybeKey instanceof Destroyable d && !d.isDestroyed()) {
            try {
                d.destroy();
            } catch (DestroyFailedException | RuntimeException ignored) {
                // Destruction not possible for this key: nothing more we can do here.
            }
        }
    }
}
