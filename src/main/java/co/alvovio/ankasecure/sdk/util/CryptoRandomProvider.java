package co.alvovio.ankasecure.sdk.util;

import java.security.DrbgParameters;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to a shared cryptographically secure random number generator, using a
 * NIST SP 800-90A DRBG implementation when available, {@link SecureRandom#getInstanceStrong()}
 * as a fallback, and the default {@link SecureRandom} as a last resort.
 */
public final class CryptoRandomProvider {

    private static final Logger logger = LoggerFactory.getLogger(CryptoRandomProvider.class);

    /**
     * Must be initialised before PROVIDER_INFO, which reads it; static initialisers run in textual
     * order.
     */
    private static final SecureRandom INSTANCE = initializeSecureRandom();

    private static final String PROVIDER_INFO = INSTANCE.getAlgorithm() + " (" +
        INSTANCE.getProvider().getName() + ")";

    static {
        // The logger is declared first, so it is already set when this block runs.
        logger.info("CryptoRandomProvider initialized: {}", PROVIDER_INFO);
    }

    private CryptoRandomProvider() {
        // Utility class
    }

    /**
     * Returns the shared SecureRandom instance. The instance was created with a NIST SP 800-90A DRBG
     * implementation, if available, or the result of {@link SecureRandom#getInstanceStrong()}, or
     * otherwise the default {@link SecureRandom}.
     *
     * @see #getProviderInfo()
     */
    public static SecureRandom get() {
        return INSTANCE;
    }

    /**
     * Returns information about the random number generator algorithm and implementation
     * provider in use.
     *
     * @return a string containing the algorithm and provider, e.g.: "DRBG ([implementation])"
     */
    public static String getProviderInfo() {
        return PROVIDER_INFO;
    }

    private static SecureRandom initializeSecureRandom() {
        try {
            // 256-bit strength with prediction resistance and reseeding; the null personalization
            // string adds nothing.
            DrbgParameters.Instantiation params = DrbgParameters.instantiation(
                256,
                DrbgParameters.Capability.PR_AND_RESEED,
                null
            );
            // NoSuchAlgorithmException covers both a missing DRBG and unsupported parameters, so
            // either case falls back.
            SecureRandom drbg = SecureRandom.getInstance("DRBG", params);
            logger.debug("Initialized NIST SP 800-90A DRBG with 256-bit security strength");
            return drbg;
        } catch (NoSuchAlgorithmException drbgNotAvailable) {
            logger.debug("DRBG not available, trying getInstanceStrong(): {}", drbgNotAvailable.getMessage());
            try {
                // getInstanceStrong may block on some platforms when entropy is low.
                SecureRandom strong = SecureRandom.getInstanceStrong();
                logger.debug("Initialized SecureRandom via getInstanceStrong()");
                return strong;
            } catch (NoSuchAlgorithmException strongNotAvailable) {
                logger.debug("getInstanceStrong() not available, using default: {}", strongNotAvailable.getMessage());
                logger.warn("Using default SecureRandom - DRBG and getInstanceStrong() not available");
                // Last resort: the default SecureRandom, reached only when both stronger options
                // are unavailable.
                return new SecureRandom();
            }
        }
    }
}
