/*
 * Gives the command-line composite-key wizard its algorithm lists, text labels, lifecycle presets
 * and printed menus. Hybrid records from AlgorithmKnowledge become HybridAlgorithmOption objects.
 * Each option splits the "classical+PQC" name, tags matching standards and builds a label. The
 * list methods then filter and sort these options. ValidationResult carries the outcome of
 * checking a hybrid name against the knowledge base. The remaining static methods map fixed
 * policy, KDF, template and preset names to text or settings, or print fixed menus, and the class
 * keeps no state between calls.
 */
package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.knowledge.AlgorithmKnowledge;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Helper utility for composite key mode operations.
 * 
 * Provides:
 * - Recommended classical/PQC algorithm pairs
 * - Verification policy wording
 * - Security level descriptions
 * - Validation utilities
 */
public final class CompositeModeHelper {
    
    /**
     * Private, so no code outside the class can create an instance; every method it offers is
     * static.
     */
    private CompositeModeHelper() {
        // Utility class - prevent instantiation
    }
    
    /**
     * Security level for composite cryptography.
     */
    public enum SecurityLevel {
        /**
         * Basic security (Level 1) - Fast performance.
         * Suitable for: General use, testing, low-risk data.
         */
        BASIC(1),
        
        /**
         * Balanced security (Level 3) - Optimal trade-off.
         * Suitable for: Most production use cases.
         */
        BALANCED(3),
        
        /**
         * Maximum security (Level 5) - Highest protection.
         * Suitable for: Long-term secrets, legal compliance, high-value targets.
         */
        MAXIMUM(5);
        
        /**
         * Numeric level carried by each constant: 1, 3 or 5. The constants are declared BASIC,
         * BALANCED, MAXIMUM, so their ordinal order follows rising level.
         */
        private final int level;
        
        /**
         * Enum constructors are private by language rule, so only the three constants above ever
         * hold a level.
         */
        SecurityLevel(int level) {
            this.level = level;
        }
        
        /**
         * This number is what the recommendation methods below pass to getHybridAlgorithms, so it
         * must use the same scale as AlgorithmKnowledge.
         */
        public int getLevel() {
            return level;
        }
        
        /**
         * Inverse of getLevel for 1 and 5 only. Every other int, including 2, 4, 0 and negatives,
         * maps to BALANCED, so fromLevel(4) gives BALANCED and getLevel() then reads back 3, not
         * 4.
         */
        public static SecurityLevel fromLevel(int level) {
            return switch (level) {
                case 1 -> BASIC;
                case 5 -> MAXIMUM;
                default -> BALANCED; // Default to balanced for any other value
            };
        }
    }
    
    /**
     * Algorithm pair recommendation.
     */
    public static class AlgorithmPair {
        private final String classical;
        private final String pqc;
        private final String description;
        private final SecurityLevel securityLevel;
        
        /**
         * Stores the four values without checks; null strings or a null level are accepted and the
         * getters return them as given.
         */
        public AlgorithmPair(
            String classical,
            String pqc,
            String description,
            SecurityLevel securityLevel
        ) {
            this.classical = classical;
            this.pqc = pqc;
            this.description = description;
            this.securityLevel = securityLevel;
        }
        
        public String getClassical() {
            return classical;
        }
        
        public String getPqc() {
            return pqc;
        }
        
        public String getDescription() {
            return description;
        }
        
        public SecurityLevel getSecurityLevel() {
            return securityLevel;
        }
    }
    
    /**
     * Hybrid algorithm option with metadata.
     * 
     * Converts HybridAlgorithm format "Classical+PQC" into UI-friendly structured data.
     */
    public static class HybridAlgorithmOption {
        /**
         * kty and alg are copied straight from the knowledge record; alg must contain exactly one
         * plus sign or the constructor throws.
         */
        private final String kty;
        private final String alg;           // Full identifier: "Ed25519+ML-DSA-65"
        private final String classical;     // Extracted: "Ed25519"
        private final String pqc;           // Extracted: "ML-DSA-65"
        /**
         * A plain int, unlike the record's nullable value, so a missing level has to be replaced
         * when the option is built.
         */
        private final int securityLevel;
        private final String description;
        /**
         * Filled once by extractStandards and then read by buildDescription and by the sort
         * comparators. Its entries can only be "NIST", "BSI" and "ANSSI", in that order.
         */
        private final List<String> standards;
        /**
         * May hold any status the record carries, including null; only RECOMMENDED changes the
         * label or the sort position.
         */
        private final AlgorithmInfo.Status status;
    
        /**
         * A null hybrid throws NullPointerException on the first accessor call, and a null alg
         * throws at the split below.
         */
        public HybridAlgorithmOption(AlgorithmKnowledge.HybridAlgorithm hybrid) {
            this.kty = hybrid.kty();
            this.alg = hybrid.alg();
            // A missing level becomes 3, the same value BALANCED uses, so an unrated hybrid sorts
            // and prints as level 3.
            this.securityLevel = hybrid.securityLevel() != null ? hybrid.securityLevel() : 3;
            this.status = hybrid.status();
            
            // Parse "Classical+PQC" format
            String[] parts = alg.split("\\+");
            // split takes a regex, hence the escaped plus, and it drops trailing empty strings. So
            // "Ed25519+ML-DSA-65" gives two parts, "A+B+C" gives three and "Ed25519+" gives one.
            // The last two are rejected here before classical, pqc, standards or description are
            // set.
            if (parts.length != 2) {
                throw new IllegalArgumentException(
                    "Invalid hybrid algorithm format: " + alg + " (expected Format: Classical+PQC)"
                );
            }
            
            // Whitespace around the plus is stripped from each half, so "P-384 + ML-KEM-1024"
            // yields "P-384" and "ML-KEM-1024", while alg keeps the untrimmed text.
            this.classical = parts[0].trim();
            // Both halves are set before extractStandards runs. standards must also be assigned
            // before buildDescription, which reads it together with securityLevel and status;
            // swapping the two calls below would make buildDescription read a null list.
            this.pqc = parts[1].trim();
            
            // Extract standards info from the alg identifier.
            this.standards = extractStandards();
            
            // Build description.
            this.description = buildDescription();
        }
        
        /**
         * Matches substrings of the whole alg, not of either half alone. NIST needs any ML-KEM,
         * ML-DSA or SLH-DSA name. Because && binds tighter than ||, BSI and ANSSI each need one of
         * two exact name pairs. For example, "P-384+ML-KEM-1024" gets NIST and BSI,
         * "P-256+ML-KEM-768" gets NIST and ANSSI, and "X25519+ML-KEM-768" gets only NIST.
         */
        private List<String> extractStandards() {
            // A new list for each option. It stays empty when no rule matches, which
            // buildDescription checks before adding a standards clause.
            List<String> stds = new ArrayList<>();
            
            // Check for NIST algorithms.
            if (alg.contains("ML-KEM") || alg.contains("ML-DSA") || alg.contains("SLH-DSA")) {
                stds.add("NIST");
            }
            
            // Check for other standards based on algorithm names.
            if (alg.contains("P-384") && alg.contains("ML-KEM-1024")
                    || alg.contains("Ed25519") && alg.contains("ML-DSA-65")) {
                stds.add("BSI");
            }
            if (alg.contains("P-256") && alg.contains("ML-KEM-768")
                    || alg.contains("P-384") && alg.contains("ML-DSA-87")) {
                stds.add("ANSSI");
            }
            
            return stds;
        }
        
        /**
         * Example: level 3, status RECOMMENDED and standards NIST and BSI give "Level 3
         * (Recommended), Standards: NIST, BSI". Level 1 with no tags and any other status gives
         * just "Level 1".
         */
        private String buildDescription() {
            StringBuilder sb = new StringBuilder();
            sb.append("Level ").append(securityLevel);
            
            if (status == AlgorithmInfo.Status.RECOMMENDED) {
                sb.append(" (Recommended)");
            }
            
            if (!standards.isEmpty()) {
                sb.append(", Standards: ").append(String.join(", ", standards));
            }
            
            return sb.toString();
        }
        
        public String getKty() {
            return kty;
        }
        
        public String getAlg() {
            return alg;
        }
        
        public String getClassical() {
            return classical;
        }
        
        public String getPqc() {
            return pqc;
        }
        
        public int getSecurityLevel() {
            return securityLevel;
        }
        
        public String getDescription() {
            return description;
        }
        
        public List<String> getStandards() {
            return standards;
        }
        
        public AlgorithmInfo.Status getStatus() {
            return status;
        }
        
        /**
         * The same test buildDescription uses for the "(Recommended)" suffix, and the one the sort
         * comparators negate.
         */
        public boolean isRecommended() {
            return status == AlgorithmInfo.Status.RECOMMENDED;
        }
    }
    
    /**
     * Get recommended algorithms for KEM encryption with security level filter.
     * 
     * @param knowledge Algorithm knowledge base
     * @param level Target security level
     * @return List of hybrid algorithm options matching the security level
     */
    public static List<HybridAlgorithmOption> getRecommendedEncryptionAlgorithms(
        AlgorithmKnowledge knowledge,
        SecurityLevel level
    ) {
        // Takes the level number (1, 3 or 5) to pass on; a null level throws NullPointerException
        // here. The true flag asks for encryption hybrids. Only RECOMMENDED records become
        // options, and a malformed alg among them throws IllegalArgumentException out of this
        // call. Booleans sort false before true, so each negated test puts matches first. After
        // the filter every option is recommended, so NIST-tagged options come next and ties fall
        // to alg order. For example, "P-384+ML-KEM-1024" precedes "X25519+ML-KEM-768".
        int targetLevel = level.getLevel();
        
        // Get hybrid encryption algorithms at the target level.
        List<AlgorithmKnowledge.HybridAlgorithm> hybrids =
            knowledge.getHybridAlgorithms(true, targetLevel);
        
        // Convert to UI-friendly format and filter
        return hybrids.stream()
            .filter(h -> h.status() == AlgorithmInfo.Status.RECOMMENDED)
            .map(HybridAlgorithmOption::new)
            .sorted(Comparator
                .comparing((HybridAlgorithmOption h) -> !h.isRecommended())  // RECOMMENDED first
                .thenComparing(h -> !h.getStandards().contains("NIST"))      // NIST-standardized first
                .thenComparing(HybridAlgorithmOption::getAlg))               // Then alphabetical
            .collect(Collectors.toList());
    }
    
    /**
     * Get recommended algorithms for signature with security level filter.
     * 
     * @param knowledge Algorithm knowledge base
     * @param level Target security level
     * @return List of hybrid algorithm options matching the security level
     */
    public static List<HybridAlgorithmOption> getRecommendedSignatureAlgorithms(
        AlgorithmKnowledge knowledge,
        SecurityLevel level
    ) {
        // Same pipeline as the encryption method, but with the false flag, so signature hybrids
        // are fetched; a null level throws here too. At level 3, for example, a recommended
        // "Ed25519+ML-DSA-65" carries the NIST tag and sorts ahead of any recommended pair without
        // it.
        int targetLevel = level.getLevel();
        
        // Get hybrid signature algorithms at the target level.
        List<AlgorithmKnowledge.HybridAlgorithm> hybrids =
            knowledge.getHybridAlgorithms(false, targetLevel);
        
        // Convert to UI-friendly format and filter
        return hybrids.stream()
            .filter(h -> h.status() == AlgorithmInfo.Status.RECOMMENDED)
            .map(HybridAlgorithmOption::new)
            .sorted(Comparator
                .comparing((HybridAlgorithmOption h) -> !h.isRecommended())  // RECOMMENDED first
                .thenComparing(h -> !h.getStandards().contains("NIST"))      // NIST-standardized first
                .thenComparing(HybridAlgorithmOption::getAlg))               // Then alphabetical
            .collect(Collectors.toList());
    }
    
    /**
     * Get all available hybrid algorithms for a specific mode.
     * 
     * @param knowledge Algorithm knowledge base
     * @param mode Composite mode
     * @param level Optional security level filter
     * @return List of all compatible hybrid algorithms
     */
    public static List<HybridAlgorithmOption> getAllHybridAlgorithms(
        AlgorithmKnowledge knowledge,
        String mode,
        SecurityLevel level
    ) {
        // Only the exact, case-sensitive string COMPOSITE_KEM_COMBINE selects encryption; any
        // other mode, including null or COMPOSITE_SIGNATURE, asks for signature hybrids.
        boolean forEncryption = "COMPOSITE_KEM_COMBINE".equals(mode);
        
        // Filter by level only when one is given.
        List<AlgorithmKnowledge.HybridAlgorithm> hybrids;
        // A null level means no level filter, so the one-argument overload is called and hybrids
        // of every level come back.
        if (level != null) {
            hybrids = knowledge.getHybridAlgorithms(forEncryption, level.getLevel());
        } else {
            hybrids = knowledge.getHybridAlgorithms(forEncryption);
        }
        
        // There is no status filter here, unlike the two recommendation methods. reversed() is
        // applied before thenComparing, so it flips only the level order: levels 5, 3, 1 come out
        // in that order. Within a level, recommended options come before the rest, then options
        // sort by alg. A malformed alg still throws IllegalArgumentException while options are
        // built.
        return hybrids.stream()
            .map(HybridAlgorithmOption::new)
            .sorted(Comparator
                .comparing(HybridAlgorithmOption::getSecurityLevel).reversed()  // Highest level first
                .thenComparing(h -> !h.isRecommended())                         // RECOMMENDED second
                .thenComparing(HybridAlgorithmOption::getAlg))                  // Then alphabetical
            .collect(Collectors.toList());
    }
    
    /**
     * Validate that a hybrid algorithm is compatible with the specified key type.
     * 
     * @param hybridAlgorithm Hybrid algorithm to validate
     * @param expectedKty Expected key type
     * @param knowledge Algorithm knowledge base
     * @return ValidationResult with success status and message
     */
    public static ValidationResult validateHybridAlgorithm(
        String hybridAlgorithm,
        String expectedKty,
        AlgorithmKnowledge knowledge
    ) {
        // Looks the name up as given. The checks run in the order not found, wrong category, wrong
        // key type, and only the first failure is reported.
        AlgorithmInfo info = knowledge.getAlgorithm(hybridAlgorithm);
        
        if (info == null) {
            return ValidationResult.error(
                "Algorithm not found: " + hybridAlgorithm
            );
        }
        
        if (info.getCategory() != AlgorithmInfo.Category.HYBRID) {
            return ValidationResult.error(
                "Not a hybrid algorithm: " + hybridAlgorithm
            );
        }
        
        // expectedKty must not be null, because equals is called on it. A record whose kty is null
        // fails this check and the message reads "got null".
        if (!expectedKty.equals(info.getKty())) {
            return ValidationResult.error(
                "Type mismatch: expected " + expectedKty + ", got " + info.getKty()
            );
        }
                
        // On this path getErrorMessage returns null; a message exists only when isValid is false.
        return ValidationResult.success();
    }
    
    /**
     * Find algorithm info by algorithm name.
     * 
     * @param alg Algorithm name
     * @param algorithms List of algorithm info
     * @return AlgorithmInfo if found, null otherwise
     */
    private static AlgorithmInfo findAlgorithm(String alg, List<AlgorithmInfo> algorithms) {
        // Either null input yields null rather than an exception.
        if (alg == null || algorithms == null) {
            return null;
        }
        // The name match ignores case, so "ed25519+ml-dsa-65" finds "Ed25519+ML-DSA-65". With
        // duplicate names, the first in list order wins; a record with a null alg never matches,
        // since equalsIgnoreCase(null) is false.
        return algorithms.stream()
            .filter(a -> alg.equalsIgnoreCase(a.getAlg()))
            .findFirst()
            .orElse(null);
    }
    
    /**
     * Check if algorithm supports a specific operation.
     * 
     * @param alg Algorithm info
     * @param operation Operation name
     * @return True if operation is supported
     */
    private static boolean supportsOperation(AlgorithmInfo alg, String operation) {
        // A null record or a null key-operation collection counts as unsupported.
        if (alg == null || alg.getKeyOps() == null) {
            return false;
        }
        // contains compares with equals, so the operation name must match exactly, including case.
        return alg.getKeyOps().contains(operation);
    }
    
    /**
     * Result of validation.
     */
    public static class ValidationResult {
        private final boolean valid;
        private final String errorMessage;
        
        /**
         * Private, so results come only from success() and error(). These fix valid to true with
         * no message, or to false with the given message.
         */
        private ValidationResult(boolean valid, String errorMessage) {
            this.valid = valid;
            this.errorMessage = errorMessage;
        }
        
        public static ValidationResult success() {
            return new ValidationResult(true, null);
        }
        
        public static ValidationResult error(String message) {
            return new ValidationResult(false, message);
        }
        
        public boolean isValid() {
            return valid;
        }
        
        public String getErrorMessage() {
            return errorMessage;
        }
    }
    
    /**
     * Get default KDF for security level.
     * 
     * @param level Security level
     * @return Recommended KDF
     */
    public static String getDefaultKdf(SecurityLevel level) {
        // The switch expression covers all three constants, so it needs no default; a null level
        // throws NullPointerException. BASIC and BALANCED share SHA-256, and only MAXIMUM gets
        // SHA-512.
        return switch (level) {
            case BASIC, BALANCED -> "HKDF-SHA256";
            case MAXIMUM -> "HKDF-SHA512";
        };
    }
    
    /**
     * Get list of available KDF algorithms.
     */
    public static List<String> getAvailableKdfs() {
        // Arrays.asList returns a fixed-size list: callers can replace entries, but adding or
        // removing throws UnsupportedOperationException. The first entry is getDefaultKdf's choice
        // for levels 1 and 3, and each name has a case in getKdfDescription.
        return Arrays.asList("HKDF-SHA256", "HKDF-SHA512", "KMAC256", "CatKDF", "CasKDF");
    }
    
    /**
     * Get list of verification policies.
     */
    public static List<String> getAvailableVerificationPolicies() {
        // Each name has a matching case in getVerificationPolicyDescription; the list is
        // fixed-size like the KDF list.
        return Arrays.asList("ALL", "ANY", "CLASSICAL_REQUIRED", "PQC_REQUIRED");
    }
    
    /**
     * Get verification policy description.
     */
    public static String getVerificationPolicyDescription(String policy) {
        // Matching is exact and case-sensitive, so "all" gives "Unknown policy"; a null policy
        // throws NullPointerException from the string switch.
        return switch (policy) {
            case "ALL" ->
                "Both signatures must be valid (strictest, recommended)";
            case "ANY" ->
                "At least one signature must be valid (lenient)";
            case "CLASSICAL_REQUIRED" ->
                "Classical must be valid, PQC optional";
            case "PQC_REQUIRED" ->
                "PQC must be valid, classical optional";
            default ->
                "Unknown policy";
        };
    }
    
    /**
     * Get KDF description.
     */
    public static String getKdfDescription(String kdf) {
        // Same rules as the policy lookup: the exact names from getAvailableKdfs map to labels,
        // anything else gives "Unknown KDF", and null throws NullPointerException.
        return switch (kdf) {
            case "HKDF-SHA256" ->
                "Universal - NIST SP 800-56C (RECOMMENDED)";
            case "HKDF-SHA512" ->
                "High security - NIST SP 800-56C";
            case "KMAC256" ->
                "Post-quantum margin - NIST SP 800-185";
            case "CatKDF" ->
                "EU Telecom - ETSI TS 103 744 (REQUIRED for 5G/6G)";
            case "CasKDF" ->
                "EU Telecom - ETSI TS 103 744 (Alternative)";
            default ->
                "Unknown KDF";
        };
    }
    
    /**
     * Get list of available regulatory templates.
     */
    public static List<String> getAvailableTemplates() {
        // The order matches menu entries 1 to 6 in displayTemplateMenu, and every name has a case
        // in both template lookups below.
        return Arrays.asList("NIST", "BSI", "ANSSI", "ETSI", "EU_UNIFIED", "ENISA");
    }
    
    /**
     * Get template description.
     */
    public static String getTemplateDescription(String template) {
        // Unknown names fall to "Unknown template", and a null template throws
        // NullPointerException from the string switch.
        return switch (template) {
            case "BSI" -> "BSI TR-02102-1 (Germany) - Hybrid mandatory, Level 3+";
            case "ANSSI" -> "ANSSI RGS v2.0 (France) - Hybrid mandatory, Level 3+";
            case "ETSI" -> "ETSI TS 103 744 (EU Telecom) - CatKDF/CasKDF required";
            case "EU_UNIFIED" -> "EU Unified - Strictest EU requirements (all modes)";
            case "NIST" -> "NIST SP 800-227 (USA) - Hybrid optional, flexible";
            case "ENISA" -> "ENISA Guidelines (EU) - Risk-based hybrid";
            default -> "Unknown template";
        };
    }
    
    /**
     * Get template use cases.
     */
    public static String getTemplateUseCases(String template) {
        // Unlike the description lookup, an unknown template yields an empty string rather than a
        // label.
        return switch (template) {
            case "BSI" -> "German government, critical infrastructure";
            case "ANSSI" -> "French government, defense contractors";
            case "ETSI" -> "EU 5G/6G networks, telecom operators";
            case "EU_UNIFIED" -> "Multi-national EU operations";
            case "NIST" -> "US federal agencies, commercial";
            case "ENISA" -> "EU organizations, risk-based approach";
            default -> "";
        };
    }
    
    /**
     * Display regulatory template menu.
     */
    public static void displayTemplateMenu() {
        // Printed through TerminalUtils rather than System.out, unlike the other menus here.
        // Entries 1 to 6 follow the order of getAvailableTemplates; entry 7 has no name in that
        // list.
        TerminalUtils.println("  \u250c\u2500 REGULATORY COMPLIANCE TEMPLATES \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510");
        TerminalUtils.println("  │                                                   │");
        TerminalUtils.println("  │  1. NIST (USA) ⭐ RECOMMENDED                     │");
        TerminalUtils.println("  │     US federal, commercial                        │");
        TerminalUtils.println("  │     → Flexible levels, hybrid optional            │");
        TerminalUtils.println("  │                                                   │");
        TerminalUtils.println("  │  2. BSI (Germany)                                 │");
        TerminalUtils.println("  │     Federal government, critical infrastructure   │");
        TerminalUtils.println("  │     → Level 3+, HKDF-SHA256, hybrid mandatory     │");
        TerminalUtils.println("  │                                                   │");
        TerminalUtils.println("  │  3. ANSSI (France)                                │");
        TerminalUtils.println("  │     Government, defense, critical sectors         │");
        TerminalUtils.println("  │     → Level 3+, HKDF-SHA256, hybrid mandatory     │");
        TerminalUtils.println("  │                                                   │");
        TerminalUtils.println("  │  4. ETSI (EU Telecom) ⚡ 5G/6G                    │");
        TerminalUtils.println("  │     Telecommunications operators (EU)             │");
        TerminalUtils.println("  │     → Level 3+, CatKDF/CasKDF REQUIRED            │");
        TerminalUtils.println("  │                                                   │");
        TerminalUtils.println("  │  5. EU Unified                                    │");
        TerminalUtils.println("  │     Multi-national EU operations                  │");
        TerminalUtils.println("  │     → Strictest EU requirements                   │");
        TerminalUtils.println("  │                                                   │");
        TerminalUtils.println("  │  6. ENISA (EU General)                            │");
        TerminalUtils.println("  │     Risk-based approach                           │");
        TerminalUtils.println("  │     → Level 3+, hybrid recommended                │");
        TerminalUtils.println("  │                                                   │");
        TerminalUtils.println("  │  7. Manual Configuration                          │");
        TerminalUtils.println("  │     Full control over all parameters              │");
        TerminalUtils.println("  │                                                   │");
        TerminalUtils.println("  \u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
    }
    
    /**
     * Format algorithm with security level (star rating and speed).
     * 
     * @param alg Algorithm info
     * @return Formatted string (e.g., "RSA-4096+ML-KEM-1024 (⭐⭐⭐⭐⭐ L5, ⚡)")
     */
    public static String formatAlgorithmWithLevel(AlgorithmInfo alg) {
        // A missing level is shown as 3, the same default HybridAlgorithmOption applies.
        int securityLevel = alg.getSecurityLevel() != null ? alg.getSecurityLevel() : 3;
        // Stars are capped at five, so level 7 prints five stars beside "L7". Level 0 prints none,
        // and a negative level makes repeat throw IllegalArgumentException.
        String stars = "⭐".repeat(Math.min(securityLevel, 5));
        String performance = getPerformanceIndicator(alg.getAlg());
        // Example: "RSA-4096+ML-KEM-1024" at level 5 matches neither of the first two speed
        // groups, then matches ML-KEM-1024. The result is "RSA-4096+ML-KEM-1024 (⭐⭐⭐⭐⭐ L5, ⚡)".
        return String.format("%s (%s L%d, %s)", alg.getAlg(), stars, securityLevel, performance);
    }
    
    /**
     * Format algorithm with security level (for string-based algorithm names).
     * 
     * @param algorithm Algorithm name
     * @param securityLevel Security level (1-5)
     * @return Formatted string (e.g., "RSA-4096+ML-KEM-1024 (⭐⭐⭐⭐⭐ L5, ⚡)")
     * @deprecated Use formatAlgorithmWithLevel(AlgorithmInfo) instead
     */
    @Deprecated
    public static String formatAlgorithmWithLevel(String algorithm, int securityLevel) {
        // Gives the same output as the AlgorithmInfo overload, except the level is used as given
        // with no default, so the star cap and the negative-count exception apply directly.
        String stars = "⭐".repeat(Math.min(securityLevel, 5));
        String performance = getPerformanceIndicator(algorithm);
        return String.format("%s (%s L%d, %s)", algorithm, stars, securityLevel, performance);
    }
    
    /**
     * Get performance indicator for algorithm.
     */
    private static String getPerformanceIndicator(String algorithm) {
        // Fast (⚡⚡⚡).
        if (algorithm.contains("AES") || algorithm.contains("ChaCha20")) {
            // Checks run top to bottom and the first match wins, so a composite name is rated by
            // whichever listed part is found first; "X25519+ML-KEM-512" rates fast through
            // ML-KEM-512. A null algorithm throws NullPointerException.
            return "⚡⚡⚡";
        }
        // Ed25519 and X25519 are compared with equals, so they rate fast only as bare names.
        // "Ed25519+ML-DSA-65" falls through to the medium ML-DSA-65 rule.
        if (algorithm.contains("ML-KEM-512") || algorithm.equals("Ed25519") || algorithm.equals("X25519")) {
            return "⚡⚡⚡";
        }
        // Medium (⚡⚡).
        if (algorithm.contains("ML-KEM-768") || algorithm.contains("ECDSA") || 
            algorithm.contains("ML-DSA-65") || algorithm.contains("ML-DSA-44")) {
            return "⚡⚡";
        }
        // Slow (⚡).
        if (algorithm.contains("ML-KEM-1024") || algorithm.contains("RSA-4096") || 
            algorithm.contains("ML-DSA-87")) {
            // "P-384+ML-KEM-1024" lands here, because none of the earlier names occur in it.
            return "⚡";
        }
        // Anything else is rated medium.
        return "⚡⚡";
    }
    
    /**
     * Display algorithm compatibility matrix.
     */
    public static void displayCompatibilityMatrix(String mode) {
        // Writes straight to System.out; the header and footer print for every mode.
        System.out.println();
        System.out.println("  \u250c\u2500 ALGORITHM COMPATIBILITY MATRIX \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510");
        System.out.println("  │                                                      │");
        
        // Exact mode match. Any other mode, including null, prints only the frame and blank lines
        // with no table between them.
        if ("COMPOSITE_KEM_COMBINE".equals(mode)) {
            System.out.println("  │  COMPOSITE_KEM_COMBINE: Encryption Algorithms       │");
            System.out.println("  │                                                     │");
            System.out.println("  │  Classical KEM:       | PQC KEM:                    │");
            System.out.println("  │  • X25519             | • ML-KEM-512                │");
            System.out.println("  │  • X448               | • ML-KEM-768                │");
            System.out.println("  │  • P-256              | • ML-KEM-1024               │");
            System.out.println("  │  • P-384              |                             │");
            System.out.println("  │  • P-521              |                             │");
            System.out.println("  │                                                     │");
            System.out.println("  │  All combinations are valid (any classical + any PQC)");
        } else if ("COMPOSITE_SIGNATURE".equals(mode)) {
            System.out.println("  │  COMPOSITE_SIGNATURE: Signature Algorithms          │");
            System.out.println("  │                                                     │");
            System.out.println("  │  Classical Signatures: | PQC Signatures:            │");
            System.out.println("  │  • Ed25519             | • ML-DSA-44                │");
            System.out.println("  │  • Ed448               | • ML-DSA-65                │");
            System.out.println("  │  • ECDSA-P256          | • ML-DSA-87                │");
            System.out.println("  │  • ECDSA-P384          | • Falcon-512               │");
            System.out.println("  │  • ECDSA-P521          | • Falcon-1024              │");
            System.out.println("  │                                                     │");
            System.out.println("  │  All combinations are valid (any classical + any PQC)");
        }
        
        System.out.println("  │                                                     │");
        System.out.println("  \u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
        System.out.println();
    }
    
    /**
     * Get lifecycle preset configuration.
     */
    public static Map<String, Object> getLifecyclePreset(String presetName) {
        // Builds a new map on each call. An unknown name returns an empty map, and a null name
        // throws NullPointerException from the string switch. Values are boxed Integer and Boolean
        // plus a String description, so readers must cast by key.
        Map<String, Object> preset = new HashMap<>();
        
        switch (presetName) {
            case "production":
                // The soft limit is 80 percent of the hard limit in both limited presets: 80000 of
                // 100000 here and 8000 of 10000 for development.
                preset.put("maxUsageLimit", 100000);
                preset.put("softUsageLimit", 80000);
                preset.put("validityDays", 365);
                preset.put("exportable", false);
                preset.put("description", "Production (Recommended): Max uses 100,000, Expiry 1 year, Not exportable");
                break;
            case "development":
                preset.put("maxUsageLimit", 10000);
                preset.put("softUsageLimit", 8000);
                preset.put("validityDays", 30);
                preset.put("exportable", true);
                preset.put("description", "Development: Max uses 10,000, Expiry 30 days, Exportable");
                break;
            case "archive":
                // A maxUsageLimit of 0 is described below as unlimited uses. softUsageLimit is
                // stored as a key with a null value, which HashMap allows, so containsKey is true
                // while get returns null.
                preset.put("maxUsageLimit", 0);
                preset.put("softUsageLimit", null);
                // 1825 days is 5 × 365, matching the five-year wording in the description.
                preset.put("validityDays", 1825);
                preset.put("exportable", false);
                preset.put("description", "Archive (Long-term): Unlimited uses, Expiry 5 years, Not exportable");
                break;
            case "custom":
                // Only the description key is set, so lookups of the limit, validity and export
                // keys return null for this preset.
                preset.put("description", "Custom: Configure settings manually");
                break;
        }
        
        return preset;
    }
    
    /**
     * Display mode selection menu.
     */
    public static void displayModeSelectionMenu() {
        // Printed with System.out; entry 1 is the encryption mode and entry 2 the signature mode,
        // each named by its mode string.
        System.out.println("  \u250c\u2500 COMPOSITE KEY MODES \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510");
        System.out.println("  │                                                    │");
        System.out.println("  │  1. COMPOSITE_KEM_COMBINE (Encryption)             │");
        System.out.println("  │     Combines two encryption algorithms             │");
        System.out.println("  │     - Use case: Encrypt data with quantum-safe +   │");
        System.out.println("  │       classical algorithms                         │");
        System.out.println("  │     - Result: Encrypted with BOTH algorithms       │");
        System.out.println("  │     - Security: Protected even if one breaks       │");
        System.out.println("  │                                                    │");
        System.out.println("  │  2. COMPOSITE_SIGNATURE (Digital Signatures)       │");
        System.out.println("  │     Signs with both classical and PQC algorithms   │");
        System.out.println("  │     - Use case: Sign documents/code with dual      │");
        System.out.println("  │       signatures                                   │");
        System.out.println("  │     - Result: Two separate signatures              │");
        System.out.println("  │     - Verification: Configurable policy (both/any) │");
        System.out.println("  │                                                    │");
        System.out.println("  \u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
    }
    
    /**
     * Display security level selection menu with algorithm recommendations.
     */
    public static void displaySecurityLevelMenu(String mode) {
        // Uses the same mode string as displayCompatibilityMatrix, but here any mode other than
        // COMPOSITE_KEM_COMBINE, including null, prints the signature table.
        System.out.println("  \u250c\u2500 SECURITY LEVEL \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510");
        System.out.println("  │                                                    │");
        
        if ("COMPOSITE_KEM_COMBINE".equals(mode)) {
            System.out.println("  │  COMPOSITE_KEM_COMBINE - Validated Combinations:   │");
            System.out.println("  │                                                    │");
            // Menu numbers run from strongest to weakest, the reverse of SecurityLevel's
            // declaration order. Choice 1 therefore means MAXIMUM (level 5) and choice 3 means
            // BASIC (level 1).
            System.out.println("  │  1. Maximum (Level 5)                              │");
            System.out.println("  │     - P-521 + ML-KEM-1024 (RECOMMENDED)            │");
            System.out.println("  │     - X448 + ML-KEM-1024                           │");
            System.out.println("  │     - Government-grade, quantum-resistant          │");
            System.out.println("  │                                                    │");
            System.out.println("  │  2. Balanced (Level 3) [PRODUCTION DEFAULT]        │");
            System.out.println("  │     - P-384 + ML-KEM-768 (RECOMMENDED)             │");
            System.out.println("  │     - X25519 + ML-KEM-768                          │");
            System.out.println("  │     - Optimal performance and security             │");
            System.out.println("  │                                                    │");
            System.out.println("  │  3. Basic (Level 1)                                │");
            System.out.println("  │     - X25519 + ML-KEM-512 (RECOMMENDED)            │");
            System.out.println("  │     - Fast, suitable for most use cases            │");
        } else {
            System.out.println("  │  COMPOSITE_SIGNATURE - Validated Combinations:     │");
            System.out.println("  │                                                    │");
            System.out.println("  │  1. Maximum (Level 5)                              │");
            System.out.println("  │     - Ed448 + ML-DSA-87 (RECOMMENDED)              │");
            System.out.println("  │     - Legal/compliance, maximum security           │");
            System.out.println("  │                                                    │");
            System.out.println("  │  2. Balanced (Level 3) [PRODUCTION DEFAULT]        │");
            System.out.println("  │     - Ed25519 + ML-DSA-65 (RECOMMENDED)            │");
            System.out.println("  │     - Production-grade, optimal balance            │");
            System.out.println("  │                                                    │");
            System.out.println("  │  3. Basic (Level 1)                                │");
            System.out.println("  │     - Ed25519 + ML-DSA-44 (RECOMMENDED)            │");
            System.out.println("  │     - Fast, code signing, low-risk data            │");
        }
        
        System.out.println("  │                                                    │");
        System.out.println("  \u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
    }
}
