package co.alvovio.ankasecure.core.cli.recommendations;

import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Enhances algorithm recommendations with tenant policy awareness.
 *
 * This class filters and prioritizes algorithm recommendations based on:
 * <ul>
 *   <li>Tenant compliance requirements (NIST, NSA, BSI)</li>
 *   <li>Security level requirements</li>
 *   <li>PQC vs. Classical preferences</li>
 *   <li>Algorithm family restrictions</li>
 * </ul>
 */
public class PolicyAwareRecommender {

    private final TenantPolicyService policyService;

    public PolicyAwareRecommender() {
        this.policyService = new TenantPolicyService();
    }

    /**
     * Filter algorithms based on tenant policy.
     *
     * @param algorithms Algorithms to filter
     * @param policy Tenant policy
     * @return Filtered algorithms that comply with policy
     */
    public List<AlgorithmInfo> filterByPolicy(List<AlgorithmInfo> algorithms, TenantPolicy policy) {
        // A null policy returns the caller's own list rather than a copy. Any other policy returns
        // a new list.
        if (policy == null) {
            return algorithms;
        }

        // Filters are applied one after another, and each can only narrow the list, so their order
        // does not change the result.
        List<AlgorithmInfo> filtered = new ArrayList<>(algorithms);

        // Filter by mandatory standards
        if (policy.hasMandatoryStandards()) {
            // Algorithms with null standards are dropped here, as they are by meetsSecurityLevel
            // for a null level.
            filtered = filtered.stream()
                    .filter(alg -> matchesMandatoryStandards(alg, policy))
                    .collect(Collectors.toList());
        }

        // Filter by minimum security level
        if (policy.getMinSecurityLevel() != null) {
            filtered = filtered.stream()
                    .filter(alg -> meetsSecurityLevel(alg, policy.getMinSecurityLevel()))
                    .collect(Collectors.toList());
        }

        // Filter by PQC/Classical preference
        if (policy.isPqcOnly()) {
            filtered = filtered.stream()
                    .filter(alg -> AlgorithmInfo.Category.POST_QUANTUM.equals(alg.getCategory()))
                    .collect(Collectors.toList());
        } else if (policy.isClassicalOnly()) {
            filtered = filtered.stream()
                    .filter(alg -> AlgorithmInfo.Category.CLASSICAL.equals(alg.getCategory()))
                    .collect(Collectors.toList());
        }

        // Filter by algorithm family
        if (!policy.getAllowedFamilies().isEmpty()) {
            // Family matching compares against kty. An empty allowed set means every family is
            // allowed.
            filtered = filtered.stream()
                    .filter(alg -> policy.getAllowedFamilies().contains(alg.getKty()))
                    .collect(Collectors.toList());
        }

        return filtered;
    }

    /**
     * Sort algorithms with quantum-safe preference and target security level.
     * 
     * When targetSecurityLevel is specified, algorithms are ranked by how close they are to that level,
     * allowing users to study efficiency metrics at the same security level.
     * 
     * @param algorithms Algorithms to sort
     * @param quantumSafePreference If true, prioritize PQC algorithms
     * @param targetSecurityLevel Target security level (1, 3, or 5), or null for highest tier first
     * @return Sorted list with best matches first
     */
    public List<AlgorithmInfo> sortByPriority(List<AlgorithmInfo> algorithms, boolean quantumSafePreference, Integer targetSecurityLevel) {
        // The sort is stable and the input list is not modified. A new list is returned.
        return algorithms.stream()
                // Priority 1: PQC vs Classical (if preference set)
                .sorted(Comparator.comparing((AlgorithmInfo a) -> 
                    quantumSafePreference && AlgorithmInfo.Category.POST_QUANTUM.equals(a.getCategory()) ? 0 : 1)
                // Priority 2: Security Level - closest to target when specified
                .thenComparing(a -> {
                    // A null level sorts last in both modes.
                    if (a.getSecurityLevel() == null) return Integer.MAX_VALUE;
                    
                    // When target level is specified: prioritize algorithms CLOSEST to target
                    // This gives users balanced security for performance studies
                    if (targetSecurityLevel != null) {
                        // Levels on both sides of the target tie. With target 3, levels 1 and 5
                        // both score 2, and later keys decide the order.
                        return Math.abs(a.getSecurityLevel() - targetSecurityLevel);
                    }
                    
                    // When no target, use highest tier first (descending)
                    return -a.getSecurityLevel();
                })
                // Priority 3: Compliance Badges (descending - more is better)
                .thenComparing(a -> -(a.getStandards() != null ? a.getStandards().size() : 0))
                // Priority 4: Status (Recommended > Legacy > Experimental)
                .thenComparing(a -> {
                    if (AlgorithmInfo.Status.RECOMMENDED.equals(a.getStatus())) return 0;
                    if (AlgorithmInfo.Status.LEGACY.equals(a.getStatus())) return 1;
                    if (AlgorithmInfo.Status.EXPERIMENTAL.equals(a.getStatus())) return 2;
                    return 3; // Unknown or null
                })
                // Priority 5: Algorithm name (alphabetical)
                .thenComparing(AlgorithmInfo::getAlg))
                .collect(Collectors.toList());
    }

    /**
     * Sort algorithms with quantum-safe preference (no target level).
     * Defaults to prioritizing highest security tier.
     *
     * @param algorithms Algorithms to sort
     * @param quantumSafePreference If true, prioritize PQC algorithms
     * @return Sorted list with best matches first
     */
    public List<AlgorithmInfo> sortByPriority(List<AlgorithmInfo> algorithms, boolean quantumSafePreference) {
        return sortByPriority(algorithms, quantumSafePreference, null);
    }

    /**
     * Generate explanation for why an algorithm was recommended.
     *
     * @param algorithm Recommended algorithm
     * @param criteria Original recommendation criteria
     * @param policy Tenant policy
     * @return Human-readable explanation
     */
    public String explainRecommendation(AlgorithmInfo algorithm,
                                         RecommendationCriteria criteria,
                                         TenantPolicy policy) {
        // The criteria object is dereferenced here before the null check near the use-case part,
        // so a null criteria fails on this line.
        StringBuilder explanation = new StringBuilder();

        // Policy awareness (only mention if user didn't filter by specific standards)
        boolean hasPreferredStandards = criteria.getPreferredStandards() != null
                && !criteria.getPreferredStandards().isEmpty();

        if (hasPreferredStandards) {
            // User selected specific standards - highlight those
            String standardsList = String.join(" and ", criteria.getPreferredStandards());
            explanation.append("You selected ").append(standardsList).append(" standards compliance. ");
        } else if (policy != null && !policy.getDetectedTemplate().equals("DEFAULT")) {
            // Show detected tenant policy
            explanation.append("Your policy (").append(policy.getDetectedTemplate()).append(") ");

            // Only the first matching policy rule is described. Mandatory standards take
            // precedence over PQC-only, which takes precedence over minimum level.
            if (policy.hasMandatoryStandards()) {
                explanation.append("requires ").append(String.join(" and ", policy.getMandatoryStandards()))
                        .append(" compliance. ");
            } else if (policy.isPqcOnly()) {
                explanation.append("requires quantum-resistant algorithms only. ");
            } else if (policy.getMinSecurityLevel() != null) {
                explanation.append("requires Level ").append(policy.getMinSecurityLevel()).append("+ security. ");
            }
        }

        // Algorithm characteristics
        if (AlgorithmInfo.Category.POST_QUANTUM.equals(algorithm.getCategory())) {
            // This is an exact "NIST" element match, so standards containing something like "NIST
            // SP" do not count.
            if (algorithm.getStandards() != null && algorithm.getStandards().contains("NIST")) {
                // Extract FIPS number if available
                String fipsNumber = getFipsNumber(algorithm.getAlg());
                if (fipsNumber != null) {
                    explanation.append(algorithm.getAlg()).append(" is NIST ").append(fipsNumber).append(" standardized");
                } else {
                    explanation.append(algorithm.getAlg()).append(" is NIST-approved");
                }
            } else {
                explanation.append(algorithm.getAlg()).append(" is quantum-resistant");
            }
            explanation.append(" and provides protection against future quantum computers. ");
        } else {
            explanation.append(algorithm.getAlg()).append(" is a proven classical algorithm. ");
        }

        // Security level
        if (algorithm.getSecurityLevel() != null) {
            // Levels other than 1, 3 and 5 get no security-level sentence.
            if (algorithm.getSecurityLevel() == 5) {
                explanation.append("It provides maximum security (equivalent to AES-256). ");
            } else if (algorithm.getSecurityLevel() == 3) {
                explanation.append("It offers excellent security with good performance balance. ");
            } else if (algorithm.getSecurityLevel() == 1) {
                explanation.append("It provides basic security suitable for most applications. ");
            }
        }

        // Use case fit
        if (criteria != null && criteria.getUseCase() != null) {
            explanation.append("Ideal for ")
                    .append(getUseCaseDescription(criteria.getUseCase()))
                    .append(".");
        }

        return explanation.toString();
    }

    /**
     * Get compliance badges for an algorithm.
     *
     * @param algorithm Algorithm to get badges for
     * @param maxBadges Maximum number of badges to display (0 or negative for unlimited)
     * @return Formatted badges string like "[NIST] [NSA] [BSI] +2 more"
     */
    public String getComplianceBadges(AlgorithmInfo algorithm, int maxBadges) {
        if (algorithm.getStandards() == null || algorithm.getStandards().isEmpty()) {
            return "";
        }

        List<String> standards = new ArrayList<>(algorithm.getStandards());

        // Sort by priority: NIST > NSA > BSI > ENISA > ANSSI > others
        List<String> priorityOrder = List.of("NIST", "NSA", "BSI", "ENISA", "ANSSI", "ISO", "ETSI", "IETF");
        // Unknown standards share MAX_VALUE, and List.sort is stable, so they keep their input
        // order after the known ones.
        standards.sort(Comparator.comparingInt(s -> {
            int index = priorityOrder.indexOf(s);
            return index == -1 ? Integer.MAX_VALUE : index;
        }));

        // Apply max badges limit
        if (maxBadges > 0 && standards.size() > maxBadges) {
            // Example: five standards with maxBadges 3 give "[NIST] [NSA] [BSI] +2 more".
            List<String> shown = standards.subList(0, maxBadges);
            int remaining = standards.size() - maxBadges;
            return shown.stream()
                    .map(s -> "[" + s + "]")
                    .collect(Collectors.joining(" ")) + " +" + remaining + " more";
        }

        return standards.stream()
                .map(s -> "[" + s + "]")
                .collect(Collectors.joining(" "));
    }

    private boolean matchesMandatoryStandards(AlgorithmInfo alg, TenantPolicy policy) {
        if (alg.getStandards() == null) {
            return false;
        }

        // Must have ALL mandatory standards
        return alg.getStandards().containsAll(policy.getMandatoryStandards());
    }

    private boolean meetsSecurityLevel(AlgorithmInfo alg, Integer minLevel) {
        if (alg.getSecurityLevel() == null) {
            return false;
        }

        return alg.getSecurityLevel() >= minLevel;
    }

    private String getFipsNumber(String algName) {
        if (algName.startsWith("ML-KEM")) return "FIPS 203";
        if (algName.startsWith("ML-DSA")) return "FIPS 204";
        if (algName.startsWith("SLH-DSA")) return "FIPS 205";
        return null;
    }

    private String getUseCaseDescription(UseCase useCase) {
        // The switch has no default, so adding a UseCase constant breaks compilation until it is
        // mapped here.
        return switch (useCase) {
            case ENCRYPT_DATA -> "encrypting sensitive data at rest or in transit";
            case SIGN_DOCUMENTS -> "creating digital signatures for documents or code";
            case SECURE_NETWORK -> "securing network communications (TLS, VPN, SSH)";
            case API_AUTHENTICATION -> "signing authentication tokens (JWT, OAuth)";
            case MESSAGE_AUTHENTICATION -> "creating message authentication codes (HMAC, MAC)";
        };
    }
}
