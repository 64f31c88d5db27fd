package co.alvovio.ankasecure.core.cli.knowledge;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * CLI-local algorithm knowledge cache.
 * <p>
 * Fetched from the server via {@link AuthenticatedSdk#getSupportedAlgorithms()}.
 */
public class AlgorithmKnowledge {
    /**
     * A snapshot taken once at construction; it is never refreshed afterwards.
     */
    private final List<AlgorithmInfo> algorithms;
    private final Map<String, AlgorithmInfo> byAlg;
    private final Map<String, AlgorithmInfo> byKty;

    /**
     * Hybrid algorithm entry.
     */
    public record HybridAlgorithm(
            String kty,
            String alg,
            List<String> keyOps,
            Integer securityLevel,
            AlgorithmInfo.Status status
    ) {
        /** True if this is a KEM (encryption) algorithm. */
        public boolean isKem() {
            return "COMPOSITE_KEM_COMBINE".equals(kty);
        }

        /** True if this is a signature algorithm. */
        public boolean isSignature() {
            return "COMPOSITE_SIGNATURE".equals(kty);
        }
    }

    /**
     * Create an AlgorithmKnowledge by fetching the supported algorithms from the SDK.
     *
     * @param sdk authenticated SDK instance
     * @throws AnkaSecureSdkException if the server request fails
     */
    public AlgorithmKnowledge(AuthenticatedSdk sdk) throws AnkaSecureSdkException {
        this.algorithms = sdk.getSupportedAlgorithms();
        this.byAlg = algorithms.stream()
                .collect(Collectors.toMap(AlgorithmInfo::getAlg, a -> a, (a, b) -> a));
        this.byKty = algorithms.stream()
                .collect(Collectors.toMap(a -> a.getKty() + ":" + a.getAlg(), a -> a, (a, b) -> a));
    }

    // ==================== Hybrid Algorithm Lookups ====================

    /**
     * Get the security level for a given algorithm code.
     *
     * @param algorithm algorithm code
     * @return security level, or level 3 if not found
     */
    public int getSecurityLevel(String algorithm) {
        AlgorithmInfo info = byAlg.get(algorithm);
        // Unknown algorithms and entries with no security level both fall back to 3.
        return (info != null && info.getSecurityLevel() != null) ? info.getSecurityLevel() : 3;
    }

    /**
     * Get all hybrid algorithms (KEM and signature).
     */
    public List<HybridAlgorithm> getHybridAlgorithms() {
        // Rebuilt from the snapshot on every call, and each call returns a new list.
        return algorithms.stream()
                .filter(a -> a.getCategory() == AlgorithmInfo.Category.HYBRID)
                .map(a -> new HybridAlgorithm(a.getKty(), a.getAlg(), a.getKeyOps(),
                        a.getSecurityLevel(), a.getStatus()))
                .collect(Collectors.toList());
    }

    /**
     * Get hybrid algorithms filtered by encryption capability.
     *
     * @param forEncryption true for KEM (encryption), false for signatures
     * @return filtered list of hybrid algorithms
     */
    public List<HybridAlgorithm> getHybridAlgorithms(boolean forEncryption) {
        // Only these two kty values are matched. A HYBRID entry with any other kty appears in
        // neither the KEM list nor the signature list.
        String targetKty = forEncryption ? "COMPOSITE_KEM_COMBINE" : "COMPOSITE_SIGNATURE";
        return getHybridAlgorithms().stream()
                .filter(h -> targetKty.equals(h.kty()))
                .collect(Collectors.toList());
    }

    /**
     * Get hybrid algorithms by security level (all types).
     *
     * @param level security level
     * @return filtered list of hybrid algorithms
     */
    public List<HybridAlgorithm> getHybridAlgorithmsByLevel(int level) {
        return getHybridAlgorithms().stream()
                .filter(h -> h.securityLevel() != null && h.securityLevel() == level)
                .collect(Collectors.toList());
    }

    /**
     * Get hybrid algorithms filtered by both encryption capability and security level.
     *
     * @param forEncryption true for KEM (encryption), false for signatures
     * @param level security level
     * @return filtered list of hybrid algorithms
     */
    public List<HybridAlgorithm> getHybridAlgorithms(boolean forEncryption, int level) {
        return getHybridAlgorithms(forEncryption).stream()
                .filter(h -> h.securityLevel() != null && h.securityLevel() == level)
                .collect(Collectors.toList());
    }

    /**
     * Get recommended hybrid algorithms filtered by encryption capability.
     *
     * @param forEncryption true for KEM, false for signatures
     * @return list of recommended hybrid algorithms
     */
    public List<HybridAlgorithm> getRecommendedHybridAlgorithms(boolean forEncryption) {
        return getHybridAlgorithms(forEncryption).stream()
                .filter(h -> h.status() == AlgorithmInfo.Status.RECOMMENDED)
                .collect(Collectors.toList());
    }

    // ==================== General Lookups ====================

    /**
     * Get algorithm info by algorithm code.
     */
    public AlgorithmInfo getAlgorithm(String alg) {
        return byAlg.get(alg);
    }

    /**
     * Get all algorithms.
     */
    public List<AlgorithmInfo> getAllAlgorithms() {
        // A read-only view over the list the SDK returned, not a copy.
        return Collections.unmodifiableList(algorithms);
    }

    /**
     * Get algorithms by category.
     */
    public List<AlgorithmInfo> getByCategory(AlgorithmInfo.Category category) {
        return algorithms.stream()
                .filter(a -> a.getCategory() == category)
                .collect(Collectors.toList());
    }

    /**
     * Get algorithms by security level.
     */
    public List<AlgorithmInfo> getBySecurityLevel(int level) {
        return algorithms.stream()
                .filter(a -> a.getSecurityLevel() != null && a.getSecurityLevel() == level)
                .collect(Collectors.toList());
    }

    /**
     * Get algorithms supporting specific key operations.
     */
    public List<AlgorithmInfo> getByKeyOps(String... keyOps) {
        // Set.of throws if keyOps contains a duplicate or a null. With no arguments, every
        // algorithm whose keyOps list is non-null matches.
        Set<String> required = Set.of(keyOps);
        return algorithms.stream()
                .filter(a -> a.getKeyOps() != null && a.getKeyOps().containsAll(required))
                .collect(Collectors.toList());
    }

    /**
     * Check if an algorithm is available.
     */
    public boolean exists(String alg) {
        // Covers every category, not just hybrid algorithms.
        return byAlg.containsKey(alg);
    }

    /**
     * Check if an algorithm is a valid hybrid algorithm.
     */
    public boolean isValidHybridAlgorithm(String alg) {
        AlgorithmInfo info = byAlg.get(alg);
        return info != null && info.getCategory() == AlgorithmInfo.Category.HYBRID;
    }
}
