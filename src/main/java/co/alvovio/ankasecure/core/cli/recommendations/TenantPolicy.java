/*
 * Carries one tenant's constraints: a template label, mandatory standards, an optional minimum
 * security level, PQC-only and classical-only flags, allowed families and a text description. All
 * fields are final and are set once, through the constructor or the defaultPolicy factory. Null
 * standard or family sets are stored as empty sets, so callers can query them without null checks.
 */
package co.alvovio.ankasecure.core.cli.recommendations;

import java.util.Set;

/**
 * Detected/configured tenant policy.
 *
 * Represents constraints detected from available algorithms or configured explicitly.
 * Used to filter recommendations to only compliant algorithms.
 */
public class TenantPolicy {

    private final String detectedTemplate;
    private final Set<String> mandatoryStandards;
    /**
     * Null means no minimum level applies; defaultPolicy passes null.
     */
    private final Integer minSecurityLevel;
    private final boolean pqcOnly;
    private final boolean classicalOnly;
    private final Set<String> allowedFamilies;
    private final String description;

    public TenantPolicy(
            String detectedTemplate,
            Set<String> mandatoryStandards,
            Integer minSecurityLevel,
            boolean pqcOnly,
            boolean classicalOnly,
            Set<String> allowedFamilies,
            String description) {
        this.detectedTemplate = detectedTemplate;
        // Set.of() is an immutable empty set, so a policy built with null standards reports none,
        // and the set returned by the getter cannot be modified.
        this.mandatoryStandards = mandatoryStandards != null ? mandatoryStandards : Set.of();
        this.minSecurityLevel = minSecurityLevel;
        this.pqcOnly = pqcOnly;
        this.classicalOnly = classicalOnly;
        // Null is handled the same way as for the standards, so this also becomes an empty
        // immutable set.
        this.allowedFamilies = allowedFamilies != null ? allowedFamilies : Set.of();
        this.description = description;
    }

    public String getDetectedTemplate() {
        return detectedTemplate;
    }

    public Set<String> getMandatoryStandards() {
        return mandatoryStandards;
    }

    public Integer getMinSecurityLevel() {
        return minSecurityLevel;
    }

    public boolean isPqcOnly() {
        return pqcOnly;
    }

    public boolean isClassicalOnly() {
        return classicalOnly;
    }

    public Set<String> getAllowedFamilies() {
        return allowedFamilies;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Check if this policy has mandatory standards.
     */
    public boolean hasMandatoryStandards() {
        // Gives false for an empty set, which is also what a null argument to the constructor
        // becomes.
        return mandatoryStandards != null && !mandatoryStandards.isEmpty();
    }

    /**
     * Check if this policy requires a specific standard.
     */
    public boolean requiresStandard(String standard) {
        // With no mandatory standards, this gives false for any non-null name.
        return mandatoryStandards.contains(standard);
    }

    /**
     * Get the default "all allowed" policy.
     */
    public static TenantPolicy defaultPolicy() {
        // Standards and families are empty, there is no minimum level and both flags are false, so
        // no field restricts anything.
        return new TenantPolicy(
                "DEFAULT",
                Set.of(),
                null,
                false,
                false,
                Set.of(),
                "All 77 algorithms allowed (no restrictions)");
    }

    @Override
    public String toString() {
        return "TenantPolicy{"
                + "template='" + detectedTemplate + '\''
                + ", standards=" + mandatoryStandards
                + ", minLevel=" + minSecurityLevel
                + ", pqcOnly=" + pqcOnly
                + ", classicalOnly=" + classicalOnly
                + ", description='" + description + '\''
                + '}';
    }
}
