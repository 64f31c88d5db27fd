package co.alvovio.ankasecure.core.cli.model;

import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Filter criteria for algorithm filtering.
 *
 * Represents active filters in the algorithm viewer.
 */
public class FilterCriteria {

    private boolean pqcOnly = false;
    private boolean classicalOnly = false;
    private Set<String> requiredStandards = new HashSet<>();
    private Integer minSecurityLevel = null;
    private boolean recommendedOnly = false;

    /**
     * Set PQC-only filter
     */
    public void setPqcOnly(boolean pqcOnly) {
        // Turning PQC-only on clears classical-only, since no category can be both and the two
        // together would match nothing. Turning it off leaves classical-only as it was.
        this.pqcOnly = pqcOnly;
        if (pqcOnly) {
            this.classicalOnly = false; // Mutually exclusive
        }
    }

    /**
     * Set Classical-only filter
     */
    public void setClassicalOnly(boolean classicalOnly) {
        // Mirror of setPqcOnly: enabling classical-only clears PQC-only; disabling it touches
        // nothing else.
        this.classicalOnly = classicalOnly;
        if (classicalOnly) {
            this.pqcOnly = false; // Mutually exclusive
        }
    }

    /**
     * Set required standards
     */
    public void setRequiredStandards(Set<String> standards) {
        // Null becomes an empty set, so the isEmpty checks in matchesFilter, hasActiveFilters and
        // getDescription never see null. A non-null set is kept by reference, so later changes by
        // the caller show up here and clear() empties it.
        this.requiredStandards = standards != null ? standards : new HashSet<>();
    }

    /**
     * Set minimum security level
     */
    public void setMinSecurityLevel(Integer minLevel) {
        this.minSecurityLevel = minLevel;
    }

    /**
     * Set recommended-only filter
     */
    public void setRecommendedOnly(boolean recommendedOnly) {
        this.recommendedOnly = recommendedOnly;
    }

    /**
     * Check if PQC-only filter is active
     */
    public boolean isPqcOnly() {
        return pqcOnly;
    }

    /**
     * Get required standards
     */
    public Set<String> getRequiredStandards() {
        return requiredStandards;
    }

    /**
     * Apply filter criteria to algorithm list
     *
     * @param algorithms All algorithms
     * @return Filtered algorithm list
     */
    public List<AlgorithmInfo> apply(List<AlgorithmInfo> algorithms) {
        return algorithms.stream()
                .filter(this::matchesFilter)
                .collect(Collectors.toList());
    }

    /**
     * Check if algorithm matches filter criteria
     */
    private boolean matchesFilter(AlgorithmInfo alg) {
        // PQC filter
        if (pqcOnly && !AlgorithmInfo.Category.POST_QUANTUM.equals(alg.getCategory())) {
            return false;
        }

        // Classical filter
        if (classicalOnly && !AlgorithmInfo.Category.CLASSICAL.equals(alg.getCategory())) {
            return false;
        }

        // Standards filter
        if (!requiredStandards.isEmpty()) {
            // All required standards must be present, not just one. An algorithm with no standards
            // list fails whenever any standard is required.
            if (alg.getStandards() == null || !alg.getStandards().containsAll(requiredStandards)) {
                return false;
            }
        }

        // Security level filter
        if (minSecurityLevel != null) {
            // An algorithm with no security level is excluded once a minimum is set. The bound is
            // inclusive: minimum 3 keeps level 3.
            if (alg.getSecurityLevel() == null || alg.getSecurityLevel() < minSecurityLevel) {
                return false;
            }
        }

        // Recommended-only filter
        if (recommendedOnly && !AlgorithmInfo.Status.RECOMMENDED.equals(alg.getStatus())) {
            return false;
        }

        // Every active filter passed. With no filters active, every algorithm reaches this line.
        return true;
    }

    /**
     * Check if any filters are active
     */
    public boolean hasActiveFilters() {
        return pqcOnly
                || classicalOnly
                || !requiredStandards.isEmpty()
                || minSecurityLevel != null
                || recommendedOnly;
    }

    /**
     * Get filter description for status bar
     */
    public String getDescription() {
        if (!hasActiveFilters()) {
            return "No filters (showing all algorithms)";
        }

        List<String> parts = new ArrayList<>();

        // Only one branch can add text, because the setters never leave both flags on.
        if (pqcOnly) {
            parts.add("Post-Quantum only");
        } else if (classicalOnly) {
            parts.add("Classical only");
        }

        if (!requiredStandards.isEmpty()) {
            // The order comes from the set's iteration order, so with a HashSet the listed
            // standards may appear in any order.
            parts.add("Standards: " + String.join(", ", requiredStandards));
        }

        if (minSecurityLevel != null) {
            parts.add("Min Level: " + minSecurityLevel);
        }

        if (recommendedOnly) {
            parts.add("Recommended only");
        }

        return String.join(" | ", parts);
    }

    /**
     * Clear all criteria
     */
    public void clear() {
        this.pqcOnly = false;
        this.classicalOnly = false;
        // Empties the set in place, which also empties a set handed to setRequiredStandards.
        this.requiredStandards.clear();
        this.minSecurityLevel = null;
        this.recommendedOnly = false;
    }
}
