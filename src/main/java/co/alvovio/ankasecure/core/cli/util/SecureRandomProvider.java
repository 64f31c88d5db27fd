package co.alvovio.ankasecure.core.cli.util;

import java.security.DrbgParameters;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Centralized provider for cryptographically secure random number generator.
 *
 * <p>This class ensures consistent use of DRBG (NIST SP 800-90A) for all
 * cryptographic operations across the CLI.</p>
 *
 * <p><strong>Algorithm:</strong> DRBG (NIST SP 800-90A Deterministic Random Bit Generator)</p>
 * <ul>
 *   <li>Security Level: 256 bits</li>
 *   <li>Capabilities: Prediction resistance and reseeding enabled</li>
 *   <li>Fallback: {@code getInstanceStrong()} for systems without DRBG support</li>
 * </ul>
 *
 * <p><strong>Thread Safety:</strong> The returned {@code SecureRandom} instance
 * is thread-safe and can be shared across threads.</p>
 */
public final class SecureRandomProvider {

    /**
     * This is built once when the class loads. If both generators are missing, the class fails to
     * initialise and every later call to get() fails too.
     */
    private static final SecureRandom INSTANCE = initializeSecureRandom();

    private SecureRandomProvider() {
        // Utility class, prevent instantiation
    }

    /**
     * Initializes a cryptographically secure {@code SecureRandom} instance.
     *
     * <p>Attempts to use DRBG per NIST SP 800-90A. If DRBG is unavailable,
     * falls back to {@code getInstanceStrong()} which uses the platform's
     * most secure entropy source.</p>
     *
     * @return a configured {@code SecureRandom} instance
     * @throws IllegalStateException if no cryptographically strong random number generator is available
     */
    private static SecureRandom initializeSecureRandom() {
        try {
            // The 256 is the requested security strength in bits. A null personalization string
            // means none is used.
            DrbgParameters.Instantiation params =
                DrbgParameters.instantiation(
                    256,
                    DrbgParameters.Capability.PR_AND_RESEED,
                    null);
            // Only NoSuchAlgorithmException triggers the fallback. Any other failure while
            // creating the generator propagates uncaught.
            return SecureRandom.getInstance("DRBG", params);
        } catch (NoSuchAlgorithmException e) {
            // DRBG not available → use platform's most secure RNG
            try {
                // On some platforms the strong instance can block while waiting for entropy.
                return SecureRandom.getInstanceStrong();
            } catch (NoSuchAlgorithmException ex) {
                throw new IllegalStateException(
                    "Cannot initialize cryptographically secure RNG: DRBG and getInstanceStrong() unavailable", ex);
            }
        }
    }

    /**
     * Returns the shared {@code SecureRandom} instance.
     *
     * <p>This instance is initialized once at class loading time and reused
     * across all cryptographic operations. It is thread-safe and suitable
     * for generating keys, nonces, salts, and other cryptographic material.</p>
     *
     * @return the shared secure random number generator
     */
    public static SecureRandom get() {
        return INSTANCE;
    }
}
