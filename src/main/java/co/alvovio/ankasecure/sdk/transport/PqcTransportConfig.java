package co.alvovio.ankasecure.sdk.transport;

import co.alvovio.ankasecure.core.registry.AsymmetricAlgorithmRegistry;

import java.time.Duration;
import java.util.List;
import java.util.Properties;

/**
 * Configuration for PQC end-to-end transport encryption.
 */
public final class PqcTransportConfig {

    public static final String KEY_ENABLED = "pqc.transport.enabled";
    public static final String KEY_SESSION_TTL = "pqc.session.ttl.seconds";
    public static final String KEY_KEM_ALGORITHM = "pqc.kem.algorithm";

    public static final String DEFAULT_KEM_ALGORITHM = "ML-KEM-768";

    private final boolean enabled;
    private final Duration sessionTtl;
    private final String kemAlgorithm;

    public PqcTransportConfig(Properties props) {
        this.enabled = Boolean.parseBoolean(
                props.getProperty(KEY_ENABLED, "false"));
        // A non-numeric value throws NumberFormatException at construction. Zero or negative gives
        // sessions that are always expired, so every request handshakes.
        long ttl = Long.parseLong(
                props.getProperty(KEY_SESSION_TTL, "600"));
        this.sessionTtl = Duration.ofSeconds(ttl);
        String configuredKem = props.getProperty(KEY_KEM_ALGORITHM, DEFAULT_KEM_ALGORITHM);
        // Validate only when transport is enabled — when disabled, no crypto
        // happens, and the configured value is kept as given.
        this.kemAlgorithm = enabled ? resolveKemAlgorithm(configuredKem) : configuredKem;
    }

    /**
     * Resolves a caller-supplied KEM algorithm identifier to the canonical
     * name held by the algorithm registry.
     *
     * @param configured an algorithm identifier, or {@code null} to use the
     *     default
     * @return the canonical algorithm name
     */
    public static String resolveKemAlgorithm(String configured) {
        // Null falls back to the default. Aliases map to the registry's canonical name, so the
        // server and the keypair generator see one spelling.
        return AsymmetricAlgorithmRegistry.findSpec(
                configured == null ? DEFAULT_KEM_ALGORITHM : configured).name();
    }

    /** Returns the admitted PQC KEM algorithms accepted by configuration. */
    public static List<String> supportedKemAlgorithms() {
        return AsymmetricAlgorithmRegistry.supportedKems();
    }

    /**
     * Returns the KEM algorithm name, validated when transport is enabled.
     *
     * @return the KEM algorithm name (e.g. {@code "ML-KEM-1024"})
     */
    public String getKemAlgorithm() {
        return kemAlgorithm;
    }

    /**
     * Returns whether end-to-end transport encryption is enabled.
     *
     * @return {@code true} when PQC transport is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the lifetime of an established transport session.
     *
     * @return the session time-to-live
     */
    public Duration getSessionTtl() {
        return sessionTtl;
    }
}
