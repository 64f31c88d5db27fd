package co.alvovio.ankasecure.core.cli.recommendations;

import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Main recommendation engine orchestrator.
 * <p>
 * Brings together use case mapping, policy detection, and filtering
 * to provide comprehensive algorithm recommendations.
 */
public class RecommendationEngine {

    private final UseCaseMapper useCaseMapper;
    private final PolicyAwareRecommender policyRecommender;
    private final TenantPolicyService policyService;

    public RecommendationEngine() {
        this.useCaseMapper = new UseCaseMapper();
        this.policyRecommender = new PolicyAwareRecommender();
        this.policyService = new TenantPolicyService();
    }

    /**
     * Generate algorithm recommendations based on criteria.
     *
     * @param criteria Recommendation criteria
     * @return Recommendation result with primary and alternatives
     */
    public UseCaseRecommendation recommend(RecommendationCriteria criteria) {
        List<AlgorithmInfo> available = criteria.getAvailableAlgorithms();

        // Step 1: Detect tenant policy
        TenantPolicy policy = policyService.detectPolicy(available);

        // Step 2: Filter by use case
        List<AlgorithmInfo> candidates = useCaseMapper.filterByUseCase(available, criteria.getUseCase());

        // Step 3: Apply policy filtering
        // If user explicitly chose preferred standards, skip policy filtering
        // Otherwise, apply full policy filtering
        boolean hasPreferredStandards = criteria.getPreferredStandards() != null
                && !criteria.getPreferredStandards().isEmpty();

        // Preferred standards replace the whole policy filter, not only its standards rule.
        // Minimum level, PQC-only and family restrictions are skipped as well.
        if (!hasPreferredStandards) {
            candidates = policyRecommender.filterByPolicy(candidates, policy);
        }

        // Step 4: Apply quantum-safe preference
        if (criteria.isQuantumSafe()) {
            // The null check is redundant for equals, but it keeps the intent explicit.
            candidates = candidates.stream()
                    .filter(alg -> alg.getCategory() != null &&
                            AlgorithmInfo.Category.POST_QUANTUM.equals(alg.getCategory()))
                    .collect(Collectors.toList());
        }

        // Step 5: Apply preferred standards if specified
        if (criteria.getPreferredStandards() != null && !criteria.getPreferredStandards().isEmpty()) {
            candidates = candidates.stream()
                    .filter(alg -> alg.getStandards() != null &&
                            !Collections.disjoint(alg.getStandards(), criteria.getPreferredStandards()))
                    .collect(Collectors.toList());
        }

        // Step 6: Apply security level filtering (if specified)
        if (criteria.getSecurityLevel() != null) {
            Integer targetLevel = criteria.getSecurityLevel();
            candidates = candidates.stream()
                    .filter(alg -> {
                        if (alg.getSecurityLevel() == null) return false;
                        // Allow algorithms within ±2 tiers of target for flexibility
                        int diff = Math.abs(alg.getSecurityLevel() - targetLevel);
                        // With 1/3/5 tiers, target 3 accepts all three tiers, while target 1 or 5
                        // excludes the opposite end, since the difference is 4.
                        return diff <= 2;
                    })
                    .collect(Collectors.toList());
        }

        // Step 7: Sort by priority (prefers algorithms closest to target security level)
        // When no target level specified: defaults to highest tier first
        // When target level specified: prioritizes algorithms closest to that level
        candidates = policyRecommender.sortByPriority(candidates, criteria.isQuantumSafe(), criteria.getSecurityLevel());

        // Step 8: If no candidates, provide fallback with best available
        if (candidates.isEmpty()) {
            // The fallback re-applies policy even when preferred standards had skipped it. It also
            // ignores the security level and preferred standards.
            candidates = fallbackRecommendation(available, criteria, policy);
        }

        // Step 9: Build recommendation
        if (candidates.isEmpty()) {
            // This is reached only when the use case itself matches nothing available, because the
            // last fallback step applies no other filter.
            throw new RuntimeException("No algorithms match your criteria. Please adjust your requirements.");
        }

        AlgorithmInfo primary = candidates.get(0);
        // At most three alternatives are kept (indices 1 to 3). The count passed on is the full
        // size of candidates.
        List<AlgorithmInfo> alternatives = candidates.size() > 1
                ? candidates.subList(1, Math.min(4, candidates.size()))
                : List.of();

        String explanation = policyRecommender.explainRecommendation(primary, criteria, policy);

        return new UseCaseRecommendation(
                primary,
                alternatives,
                explanation,
                candidates.size()
        );
    }

    /**
     * Fallback recommendation when no algorithms match strict criteria.
     */
    private List<AlgorithmInfo> fallbackRecommendation(List<AlgorithmInfo> available,
                                                        RecommendationCriteria criteria,
                                                        TenantPolicy policy) {
        // Try without quantum-safe requirement
        List<AlgorithmInfo> candidates = useCaseMapper.filterByUseCase(available, criteria.getUseCase());

        // Apply policy but relax quantum-safe preference
        candidates = policyRecommender.filterByPolicy(candidates, policy);

        if (!candidates.isEmpty()) {
            // PQC is not preferred here, so ordering depends only on security level (highest
            // first), standards count, status and name.
            return policyRecommender.sortByPriority(candidates, false); // No PQC preference
        }

        // Last resort: just return best for use case
        candidates = useCaseMapper.filterByUseCase(available, criteria.getUseCase());
        return policyRecommender.sortByPriority(candidates, false);
    }

    /**
     * Detect tenant policy from available algorithms.
     *
     * @param availableAlgorithms Algorithms available to the tenant
     * @return Detected policy
     */
    public TenantPolicy detectTenantPolicy(List<AlgorithmInfo> availableAlgorithms) {
        return policyService.detectPolicy(availableAlgorithms);
    }

    /**
     * Check if a specific algorithm is allowed by tenant policy.
     *
     * @param algorithm Algorithm to check
     * @param policy Tenant policy
     * @return true if allowed
     */
    public boolean isAlgorithmAllowed(AlgorithmInfo algorithm, TenantPolicy policy) {
        if (policy == null) {
            return true;
        }

        // Checks a single algorithm with the same filter the engine uses, so the allowed check and
        // the recommendations stay consistent.
        List<AlgorithmInfo> filtered = policyRecommender.filterByPolicy(List.of(algorithm), policy);
        return !filtered.isEmpty();
    }
}
