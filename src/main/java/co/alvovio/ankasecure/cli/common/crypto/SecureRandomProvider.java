package co.alvovio.ankasecure.cli.common.crypto;

import java.security.DrbgParameters;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Centralized provider for cryptographically secure random number generation.
 * 
 * <p>This utility ensures consistent use of the strongest available RNG across
 * the entire application.
 * 
 * <p><b>Implementation Strategy:</b>
 * <ol>
 *   <li><b>Preferred:</b> DRBG (Deterministic Random Bit Generator) - NIST SP 800-90A
 *       <ul>
 *         <li>Modern CSPRNG with reseeding capability</li>
 *         <li>Prediction resistance (backtracking + prediction)</li>
 *         <li>256-bit security strength</li>
 *       </ul>
 *   </li>
 *   <li><b>Fallback:</b> {@code SecureRandom.getInstanceStrong()}
 *       <ul>
 *         <li>Uses strongest RNG configured in java.security</li>
 *       </ul>
 *   </li>
 * </ol>
 * 
 * <p><b>Why not plain {@code new SecureRandom()}:</b>
 * In Java, {@code new SecureRandom()} uses the default algorithm configured in
 * java.security properties, which is not guaranteed to be the strongest option.
 * {@code SecureRandom.getInstanceStrong()} makes an explicit selection.
 * 
 * <p><b>Thread Safety:</b> The cached instance is shared; Java's SecureRandom
 * implementations are safe to use from multiple threads.
 * 
 * <p>A single cached instance is created once and reused for operations like:
 * <ul>
 *   <li>Generating multiple UUIDs (TransactionId)</li>
 *   <li>Generating salts for multiple key wraps</li>
 *   <li>Generating passwords</li>
 * </ul>
 */
public final class SecureRandomProvider {

    /**
     * Set once in the static initializer and never reassigned, so every caller of get() shares
     * this one generator for the life of the class.
     */
    private static final SecureRandom INSTANCE;

    static {
        // Runs at class load; if neither DRBG nor getInstanceStrong() is available, the
        // IllegalStateException surfaces as an ExceptionInInitializerError on first use of this
        // class.
        INSTANCE = initializeSecureRandom();
    }

    private SecureRandomProvider() {
        // Utility class - prevent instantiation
    }

    /**
     * Initialize the SecureRandom instance with the strongest available algorithm.
     * 
     * @return SecureRandom instance using DRBG or strongest available RNG
     * @throws IllegalStateException if no secure RNG is available
     */
    private static SecureRandom initializeSecureRandom() {
        // Only NoSuchAlgorithmException triggers the fallback; any other exception from the DRBG
        // request propagates out of class initialization.
        try {
            // Attempt to create DRBG - NIST SP 800-90A recommended CSPRNG
            // DRBG provides prediction resistance and supports reseeding
            DrbgParameters.Instantiation params = DrbgParameters.instantiation(
                    256,  // 256-bit security strength (matches AES-256)
                    DrbgParameters.Capability.PR_AND_RESEED,  // Prediction resistance + reseeding
                    null);  // No personalization string
            
            // Asks for DRBG with the given parameters; a JVM whose DRBG cannot meet 256-bit
            // strength with prediction resistance ends up on the getInstanceStrong() path instead.
            return SecureRandom.getInstance("DRBG", params);
            
        } catch (NoSuchAlgorithmException drbgUnavailable) {
            // DRBG not available: fall back to strongest available RNG
            try {
                // getInstanceStrong() uses the most secure RNG configured in java.security
                // This is an explicit selection of the strongest option, not just "new SecureRandom()"
                return SecureRandom.getInstanceStrong();
                
            } catch (NoSuchAlgorithmException noStrongAvailable) {
                // Neither DRBG nor a strong RNG is available in this JVM
                throw new IllegalStateException(
                    "Cannot initialize cryptographically secure RNG: " +
                    "DRBG and getInstanceStrong() unavailable",
                    noStrongAvailable);
            }
        }
    }

    /**
     * Get the cryptographically secure random number generator instance.
     * 
     * <p>This method returns a cached instance that should be reused throughout
     * the application's lifetime.
     * 
     * <p><b>Usage Examples:</b>
     * <pre>
     * // Generate random salt
     * byte[] salt = new byte[32];
     * SecureRandomProvider.get().nextBytes(salt);
     * 
     * // Generate secure UUID suffix
     * byte[] randomBytes = new byte[6];
     * SecureRandomProvider.get().nextBytes(randomBytes);
     * 
     * // Generate secure password characters
     * char[] password = new char[20];
     * for (int i = 0; i < password.length; i++) {
     *     password[i] = alphabet.charAt(
     *         SecureRandomProvider.get().nextInt(alphabet.length())
     *     );
     * }
     * </pre>
     * 
     * @return The cryptographically secure random number generator instance
     */
    public static SecureRandom get() {
        // Returns the shared instance itself, not a copy, so reseeding or calling setSeed on it
        // affects every other caller.
        return INSTANCE;
    }
}
