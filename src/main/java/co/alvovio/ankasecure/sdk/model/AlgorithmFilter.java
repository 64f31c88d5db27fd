package co.alvovio.ankasecure.sdk.model;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A typed query filter for the algorithms listing. Build one with {@link #builder()}.
 *
 * <p>Multi-value dimensions are empty-as-absent: an unset one reads back as {@code null}.
 */
public final class AlgorithmFilter {

    private final AlgorithmInfo.Category category;
    private final AlgorithmInfo.Status status;
    private final Integer minSecurityLevel;
    private final Integer maxSecurityLevel;
    private final Set<String> keyOps;
    private final Set<String> standards;
    private final Set<String> kty;
    // Composite modes held as their constant names.
    private final Set<String> compositeMode;
    private final Set<String> alg;

    private AlgorithmFilter(Builder builder) {
        this.category = builder.category;
        this.status = builder.status;
        this.minSecurityLevel = builder.minSecurityLevel;
        this.maxSecurityLevel = builder.maxSecurityLevel;
        // Empty builder sets become null so hasFilters and getters treat an unused dimension as
        // absent; copies make the filter immutable.
        this.keyOps = builder.keyOps.isEmpty() ? null : Set.copyOf(builder.keyOps);
        this.standards = builder.standards.isEmpty() ? null : Set.copyOf(builder.standards);
        this.kty = builder.kty.isEmpty() ? null : Set.copyOf(builder.kty);
        this.compositeMode =
                builder.compositeMode.isEmpty() ? null : Set.copyOf(builder.compositeMode);
        this.alg = builder.alg.isEmpty() ? null : Set.copyOf(builder.alg);
    }

    /** Returns a new builder. */
    public static Builder builder() {
        return new Builder();
    }

    public AlgorithmInfo.Category getCategory() {
        return category;
    }

    public AlgorithmInfo.Status getStatus() {
        return status;
    }

    public Integer getMinSecurityLevel() {
        return minSecurityLevel;
    }

    public Integer getMaxSecurityLevel() {
        return maxSecurityLevel;
    }

    public Set<String> getKeyOps() {
        return keyOps;
    }

    public Set<String> getStandards() {
        return standards;
    }

    public Set<String> getKty() {
        return kty;
    }

    /** The filter's composite modes, as the names of their {@link CompositeMode} constants. */
    public Set<String> getCompositeMode() {
        return compositeMode;
    }

    public Set<String> getAlg() {
        return alg;
    }

    /** True when at least one filter field is set, i.e. the query carries parameters. */
    public boolean hasFilters() {
        // Relies on the constructor's empty-to-null mapping; an empty set would otherwise count as
        // a filter.
        return category != null
                || status != null
                || minSecurityLevel != null
                || maxSecurityLevel != null
                || keyOps != null
                || standards != null
                || kty != null
                || compositeMode != null
                || alg != null;
    }

    @Override
    public String toString() {
        return "AlgorithmFilter{"
                + "category="
                + category
                + ", status="
                + status
                + ", minSecurityLevel="
                + minSecurityLevel
                + ", maxSecurityLevel="
                + maxSecurityLevel
                + ", keyOps="
                + keyOps
                + ", standards="
                + standards
                + ", kty="
                + kty
                + ", compositeMode="
                + compositeMode
                + ", alg="
                + alg
                + "}";
    }

    /**
     * Builder for {@link AlgorithmFilter}. Multi-value filter setters are varargs and additive; a
     * singular dimension ({@link #withCategory}, {@link #withStatus}, and the min/max
     * security-level bounds) is a direct value setter that replaces.
     */
    @SuppressWarnings("checkstyle:HiddenField")
    public static final class Builder {

        private AlgorithmInfo.Category category;
        private AlgorithmInfo.Status status;
        private Integer minSecurityLevel;
        private Integer maxSecurityLevel;
        private final Set<String> keyOps = new LinkedHashSet<>();
        private final Set<String> standards = new LinkedHashSet<>();
        private final Set<String> kty = new LinkedHashSet<>();
        private final Set<String> compositeMode = new LinkedHashSet<>();
        private final Set<String> alg = new LinkedHashSet<>();

        private Builder() {}

        /** Filters to a single algorithm category. */
        public Builder withCategory(AlgorithmInfo.Category category) {
            refuseUnknown(category, AlgorithmInfo.Category.UNKNOWN, "category");
            this.category = category;
            return this;
        }

        /** Filters to a single algorithm status. */
        public Builder withStatus(AlgorithmInfo.Status status) {
            refuseUnknown(status, AlgorithmInfo.Status.UNKNOWN, "status");
            this.status = status;
            return this;
        }

        /** Filters to algorithms at or above a security level. */
        public Builder withMinSecurityLevel(int level) {
            // No check that the minimum is at or below the maximum; both bounds are passed as
            // given.
            this.minSecurityLevel = level;
            return this;
        }

        /** Filters to algorithms at or below a security level. */
        public Builder withMaxSecurityLevel(int level) {
            this.maxSecurityLevel = level;
            return this;
        }

        /** Filters to a single security level (sets both bounds). */
        public Builder withSecurityLevel(int level) {
            // Overwrites any earlier min or max bound, e.g. min 1 then withSecurityLevel(3) leaves
            // 3..3.
            this.minSecurityLevel = level;
            this.maxSecurityLevel = level;
            return this;
        }

        /** Filters to algorithms supporting the given key operations. */
        public Builder withKeyOps(String... ops) {
            // Additive across calls; duplicates collapse in the LinkedHashSet and insertion order
            // is kept.
            Collections.addAll(this.keyOps, ops);
            return this;
        }

        /** Filters to algorithms implementing the given standards. */
        public Builder withStandards(String... standards) {
            Collections.addAll(this.standards, standards);
            return this;
        }

        /** Filters to algorithms of the given key types. */
        public Builder withKty(String... kty) {
            Collections.addAll(this.kty, kty);
            return this;
        }

        /** Filters to the given composite modes, sent by name; {@code null} entries are skipped. */
        public Builder withCompositeMode(CompositeMode... modes) {
            // A null array is rejected, but null elements pass refuseUnknown and are then skipped.
            Objects.requireNonNull(modes, "modes must not be null");
            for (CompositeMode mode : modes) {
                refuseUnknown(mode, CompositeMode.UNKNOWN, "compositeMode");
                if (mode != null) {
                    this.compositeMode.add(mode.name());
                }
            }
            return this;
        }

        /** Filters to algorithms with the given {@code alg} values. */
        public Builder withAlg(String... alg) {
            Collections.addAll(this.alg, alg);
            return this;
        }

        /** Rejects the {@code UNKNOWN} constant, which names no value to filter by. */
        private static <E extends Enum<E>> void refuseUnknown(E value, E unknown, String dimension) {
            // Compared by identity, so a null value passes; singular setters therefore accept null
            // to clear a dimension.
            if (value == unknown)
                throw new IllegalArgumentException(
                        dimension
                                + " "
                                + unknown.name()
                                + " is not a filter value: it stands for a value this SDK"
                                + " release does not know");
        }

        public AlgorithmFilter build() {
            return new AlgorithmFilter(this);
        }
    }
}
