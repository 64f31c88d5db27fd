package co.alvovio.ankasecure.core.cli.recommendations;

import co.alvovio.ankasecure.core.cli.knowledge.AlgorithmKnowledge;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Maps use cases to algorithm filters.
 *
 * Takes user's selected use cases and produces filtered algorithm lists
 * that are suitable for each use case.
 *
 * Examples:
 * - ENCRYPT_DATA → only algorithms with "encrypt" capability
 * - SIGN_DOCUMENTS → only algorithms with "sign" capability
 * - SECURE_NETWORK → "oct" or ML-KEM algorithms with "encrypt" or "wrapKey" capability
 */
public class UseCaseMapper {

    /**
     * Filter criteria for each use case.
     */
    private static final Map<UseCase, Predicate<AlgorithmInfo>> USE_CASE_FILTERS = new HashMap<>();

    static {
        // ENCRYPT_DATA: Algorithms that can encrypt/decrypt
        USE_CASE_FILTERS.put(
                UseCase.ENCRYPT_DATA,
                alg -> alg.getKeyOps() != null && alg.getKeyOps().contains("encrypt"));

        // SIGN_DOCUMENTS: Algorithms that can sign/verify
        USE_CASE_FILTERS.put(
                UseCase.SIGN_DOCUMENTS, alg -> alg.getKeyOps() != null && alg.getKeyOps().contains("sign"));

        // SECURE_NETWORK: Algorithms for TLS/VPN (encryption + key exchange)
        USE_CASE_FILTERS.put(
                UseCase.SECURE_NETWORK,
                alg -> alg.getKeyOps() != null
                        && (alg.getKeyOps().contains("encrypt") || alg.getKeyOps().contains("wrapKey"))
                        && (alg.getKty().equals("oct") || alg.getKty().equals("ML-KEM")));

        // API_AUTHENTICATION: Algorithms for JWT signing
        USE_CASE_FILTERS.put(
                UseCase.API_AUTHENTICATION,
                alg -> alg.getKeyOps() != null
                        && alg.getKeyOps().contains("sign")
                        && (alg.getSecurityLevel() == null || alg.getSecurityLevel() <= 3));

        // MESSAGE_AUTHENTICATION: Algorithms suitable for HMAC
        USE_CASE_FILTERS.put(
                UseCase.MESSAGE_AUTHENTICATION,
                alg -> alg.getKeyOps() != null
                        && alg.getKeyOps().contains("sign")
                        && alg.getKty()
                                .equals("oct")); // Symmetric keys for HMAC
    }

    /**
     * Filter algorithms for a given use case.
     *
     * @param algorithms All compliant algorithms
     * @param useCase The use case to filter for
     * @return Algorithms suitable for the use case
     */
    public List<AlgorithmInfo> filterByUseCase(List<AlgorithmInfo> algorithms, UseCase useCase) {
        // Every constant has a filter in the static map, so the null branch only matters for a
        // null use case.
        Predicate<AlgorithmInfo> filter = USE_CASE_FILTERS.get(useCase);
        if (filter == null) {
            // Returns the caller's own list, not a copy, when no filter applies.
            return algorithms; // No filter, return all
        }

        // Filters that read getKty call equals on it, so an algorithm with null kty that passes
        // the key-ops test throws.
        return algorithms.stream().filter(filter).collect(Collectors.toList());
    }

    /**
     * Get top recommendations for a specific use case.
     * Considers security level and category (PQC priority).
     *
     * @param knowledge Algorithm knowledge base
     * @param useCase Use case
     * @param securityLevel Security level (defaults to 3 when null)
     * @return Top 3 recommendations for this use case
     */
    public List<String> getTopRecommendations(
            AlgorithmKnowledge knowledge, UseCase useCase, Integer securityLevel) {

        // A null level is treated as 3; only algorithms whose level exactly equals it qualify, not
        // those above.
        int level = securityLevel != null ? securityLevel : 3;

        Predicate<AlgorithmInfo> filter = USE_CASE_FILTERS.get(useCase);
        if (filter == null) {
            return List.of();
        }

        // Only RECOMMENDED algorithms at the exact level survive; post-quantum entries sort first,
        // then by name, and at most three are kept.
        return knowledge.getAllAlgorithms().stream()
                .filter(filter)
                .filter(alg -> alg.getSecurityLevel() != null && alg.getSecurityLevel() == level)
                .filter(alg -> alg.getStatus() == AlgorithmInfo.Status.RECOMMENDED)
                .sorted(Comparator.comparing((AlgorithmInfo alg) ->
                                alg.getCategory() == AlgorithmInfo.Category.POST_QUANTUM ? 0 : 1)
                        .thenComparing(AlgorithmInfo::getAlg))
                .limit(3)
                .map(AlgorithmInfo::getAlg)
                .collect(Collectors.toList());
    }

    /**
     * Get detailed description for use case.
     */
    public String getUseCaseDescription(UseCase useCase) {
        // The switch covers every constant, so adding a UseCase without a case here fails to
        // compile.
        return switch (useCase) {
            case ENCRYPT_DATA -> "encrypting sensitive data at rest or in transit";
            case SIGN_DOCUMENTS -> "creating digital signatures for documents or code";
            case SECURE_NETWORK -> "securing network communications (TLS, VPN, SSH)";
            case API_AUTHENTICATION -> "signing authentication tokens (JWT, OAuth)";
            case MESSAGE_AUTHENTICATION -> "creating message authentication codes (HMAC, MAC)";
        };
    }
}
