package co.alvovio.ankasecure.core.cli.recommendations;

import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Service for detecting tenant policy from configured or available algorithms.
 *
 * Local detection only.
 *
 * 1. Analyze available algorithms to detect common standards
 * 2. Determine if PQC-only, classical-only, or mixed
 * 3. Identify security level constraints
 */
public class TenantPolicyService {

    /**
     * Detect tenant policy from available algorithms.
     *
     * This is a local analysis - no server call.
     * The detected policy filters recommendations to only show compliant algorithms.
     *
     * @param availableAlgorithms List of algorithms available in this tenant
     * @return Detected tenant policy
     */
    public TenantPolicy detectPolicy(List<AlgorithmInfo> availableAlgorithms) {
        // An empty or null list gives the unrestricted default instead of a PQC-only policy, since
        // allMatch on an empty stream would be true.
        if (availableAlgorithms == null || availableAlgorithms.isEmpty()) {
            return TenantPolicy.defaultPolicy();
        }

        // Duplicate names collapse here; only presence matters for the regional checks below.
        Set<String> algNames = availableAlgorithms.stream()
                .map(AlgorithmInfo::getAlg)
                .collect(Collectors.toSet());

        // PRIORITY 1: Check for regional crypto standards (specific compliance)
        if (hasChineseAlgorithms(algNames)) {
            // Regional checks run first and in this fixed order, so a tenant offering both SM and
            // GOST names is reported as China, never Russia.
            return createChinaPolicy();
        }
        if (hasJapaneseAlgorithms(algNames)) {
            return createJapanPolicy();
        }
        if (hasKoreanAlgorithms(algNames)) {
            return createKoreaPolicy();
        }
        if (hasRussianAlgorithms(algNames)) {
            return createRussiaPolicy();
        }

        // PRIORITY 2: Check for PQC-only (all algorithms are post-quantum)
        boolean allPqc = availableAlgorithms.stream()
                .allMatch(alg -> AlgorithmInfo.Category.POST_QUANTUM.equals(alg.getCategory()));

        // Checked before common standards, so an all-PQC tenant never gets a NIST or EU policy
        // even if every algorithm lists those standards.
        if (allPqc) {
            return createPqcOnlyPolicy();
        }

        // PRIORITY 3: Check for classical-only (no PQC algorithms)
        boolean allClassical = availableAlgorithms.stream()
                .allMatch(alg -> AlgorithmInfo.Category.CLASSICAL.equals(alg.getCategory()));

        // A mix of PQC and classical falls through both checks; an algorithm with any other or
        // null category fails both too.
        if (allClassical) {
            return createClassicalOnlyPolicy();
        }

        // PRIORITY 4: Check for common standards (mandatory compliance)
        Set<String> commonStandards = findCommonStandards(availableAlgorithms);

        // Special case: If ONLY NIST is common, return pure NIST policy
        if (commonStandards.size() == 1 && commonStandards.contains("NIST")) {
            // Exactly {"NIST"} yields the fixed NIST-only policy; {"NIST","ISO"} goes on to the
            // aligned check.
            return createNistOnlyPolicy();
        }

        // Special case: If all algorithms are NIST (even if standards list differs)
        boolean allNist = availableAlgorithms.stream()
                .allMatch(alg -> alg.getStandards() != null && alg.getStandards().contains("NIST"));
        // Requires at least one shared standard; allNist can hold while the intersection is empty
        // only if lists disagree, which falls through.
        if (allNist && !commonStandards.isEmpty()) {
            return createNistAlignedPolicy(commonStandards);
        }

        // PRIORITY 5: Check for high security (min level 3+)
        Integer minLevel = availableAlgorithms.stream()
                .map(AlgorithmInfo::getSecurityLevel)
                .filter(Objects::nonNull)
                .min(Integer::compareTo)
                .orElse(null);

        // Null levels are ignored, so the minimum comes only from algorithms that state one;
        // levels 3, 4 and 5 give minimum 3 and a high-security policy.
        if (minLevel != null && minLevel >= 3) {
            return createHighSecurityPolicy(commonStandards, minLevel);
        }

        // PRIORITY 6: Check for EU standards (ENISA, BSI, ANSSI)
        if (commonStandards.containsAll(List.of("ENISA", "BSI", "ANSSI"))) {
            // Reached only when the minimum level is below 3 or unknown, yet the EU policy fixes
            // the minimum at 3.
            return createEuAlignedPolicy(commonStandards);
        }

        // DEFAULT: Return detected policy with identified constraints
        return createDetectedPolicy(commonStandards, minLevel);
    }

    /**
     * Find standards common to all algorithms.
     */
    private Set<String> findCommonStandards(List<AlgorithmInfo> algorithms) {
        // Never true from detectPolicy, which already returned the default for an empty list.
        if (algorithms.isEmpty()) {
            return Set.of();
        }

        // Starts from the first algorithm's standards and intersects each later list; {NIST,ISO}
        // and {NIST,BSI} leave {NIST}. A null standards list counts as having no standards.
        Set<String> common = new HashSet<>(Objects.requireNonNullElse(algorithms.get(0).getStandards(), List.of()));

        for (int i = 1; i < algorithms.size(); i++) {
            List<String> standards = algorithms.get(i).getStandards();
            common.retainAll(Objects.requireNonNullElse(standards, List.of()));
        }

        return common;
    }

    /**
     * Check for Chinese cryptography standards (SM2, SM4, SM3).
     */
    private boolean hasChineseAlgorithms(Set<String> algNames) {
        // Exact names are matched, so other SM-family names do not trigger the China policy.
        return algNames.contains("SM2") || algNames.contains("SM4-GCM-128") || algNames.contains("HMAC-SM3");
    }

    /**
     * Check for Japanese cryptography standards (Camellia).
     */
    private boolean hasJapaneseAlgorithms(Set<String> algNames) {
        // Prefix match is case-sensitive: "Camellia" counts, "CAMELLIA" does not.
        return algNames.stream().anyMatch(alg -> alg.startsWith("Camellia"));
    }

    /**
     * Check for Korean cryptography standards (SEED, ARIA).
     */
    private boolean hasKoreanAlgorithms(Set<String> algNames) {
        return algNames.contains("SEED-GCM-128") || algNames.stream().anyMatch(alg -> alg.startsWith("ARIA"));
    }

    /**
     * Check for Russian cryptography standards (GOST, Streebog).
     */
    private boolean hasRussianAlgorithms(Set<String> algNames) {
        // GOST names match by prefix, Streebog anywhere in the name.
        return algNames.stream().anyMatch(alg -> alg.startsWith("GOST"))
                || algNames.stream().anyMatch(alg -> alg.contains("Streebog"));
    }

    // ========== Policy Factory Methods ==========

    /**
     * Create PQC-only policy.
     */
    private TenantPolicy createPqcOnlyPolicy() {
        // The description count is fixed text and does not reflect how many algorithms were
        // available.
        return new TenantPolicy(
                "POST_QUANTUM",
                Set.of(),
                null,
                true,
                false,
                Set.of(),
                "Post-quantum algorithms only (35 PQC algorithms)");
    }

    /**
     * Create classical-only policy.
     */
    private TenantPolicy createClassicalOnlyPolicy() {
        return new TenantPolicy(
                "CLASSICAL", Set.of(), null, false, true, Set.of(), "Classical algorithms only");
    }

    /**
     * Create NIST-only policy.
     */
    private TenantPolicy createNistOnlyPolicy() {
        return new TenantPolicy(
                "NIST_APPROVED",
                Set.of("NIST"),
                null,
                false,
                false,
                Set.of(),
                "NIST FIPS-approved algorithms only - US government compliance");
    }

    /**
     * Create NIST-aligned policy with additional standards.
     */
    private TenantPolicy createNistAlignedPolicy(Set<String> commonStandards) {
        // The set shown in the description comes from a HashSet, so the order of names can vary.
        return new TenantPolicy(
                "NIST_ALIGNED",
                commonStandards,
                null,
                false,
                false,
                Set.of(),
                "NIST-approved algorithms with additional standards: " + String.join(", ", commonStandards));
    }

    /**
     * Create high-security policy.
     */
    private TenantPolicy createHighSecurityPolicy(Set<String> commonStandards, Integer minLevel) {
        return new TenantPolicy(
                "HIGH_SECURITY",
                commonStandards,
                minLevel,
                false,
                false,
                Set.of(),
                "High security policy (Level " + minLevel + "+ only)");
    }

    /**
     * Create China policy (Cryptography Law).
     */
    private TenantPolicy createChinaPolicy() {
        return new TenantPolicy(
                "CHINA_GMT_ALIGNED",
                Set.of("GMT", "ISO"),
                null,
                false,
                false,
                Set.of(),
                "Chinese standards (SM2, SM4, SM3) - Cryptography Law compliance");
    }

    /**
     * Create Japan policy (CRYPTREC).
     */
    private TenantPolicy createJapanPolicy() {
        return new TenantPolicy(
                "JAPAN_CRYPTREC_ALIGNED",
                Set.of("CRYPTREC", "ISO"),
                null,
                false,
                false,
                Set.of(),
                "Japanese e-Government standards with Camellia cipher");
    }

    /**
     * Create Korea policy (KCMVP).
     */
    private TenantPolicy createKoreaPolicy() {
        return new TenantPolicy(
                "KOREA_KISA_ALIGNED",
                Set.of("KISA", "ISO"),
                null,
                false,
                false,
                Set.of(),
                "South Korean standards (SEED, ARIA) - KCMVP compliance");
    }

    /**
     * Create Russia policy (GOST).
     */
    private TenantPolicy createRussiaPolicy() {
        return new TenantPolicy(
                "GOST_ALIGNED",
                Set.of("GOST", "ISO"),
                null,
                false,
                false,
                Set.of(),
                "Russian GOST standards (GOST-EC, Streebog) - Federal Law 149-FZ");
    }

    /**
     * Create EU-aligned policy.
     */
    private TenantPolicy createEuAlignedPolicy(Set<String> commonStandards) {
        return new TenantPolicy(
                "EU_ALIGNED",
                commonStandards,
                3,
                false,
                false,
                Set.of(),
                "EU cybersecurity standards (ENISA, BSI, ANSSI)");
    }

    /**
     * Create detected policy with identified constraints.
     */
    private TenantPolicy createDetectedPolicy(Set<String> commonStandards, Integer minLevel) {
        // Example: standards {ISO} and level 2 give "Detected policy with standards: ISO (min
        // level: 2)".
        String description = "Detected policy";
        if (!commonStandards.isEmpty()) {
            description += " with standards: " + String.join(", ", commonStandards);
        }
        if (minLevel != null) {
            description += " (min level: " + minLevel + ")";
        }

        return new TenantPolicy("DETECTED", commonStandards, minLevel, false, false, Set.of(), description);
    }
}
