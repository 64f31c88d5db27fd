/*
 * Gathers the inputs for an algorithm recommendation through the nested Builder, whose build()
 * checks them before the private constructor copies each builder field across. The constructor
 * stores the builder's list and set references as given, so later changes to those collections
 * show through the getters.
 */
package co.alvovio.ankasecure.core.cli.recommendations;

import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;

import java.util.List;
import java.util.Set;

/**
 * Input criteria for algorithm recommendations.
 */
public class RecommendationCriteria {

    private final UseCase useCase;
    private final Integer securityLevel;
    /**
     * True unless the builder's quantumSafe(false) is called, so by default only post-quantum
     * candidates survive.
     */
    private final boolean quantumSafe;
    private final List<AlgorithmInfo> availableAlgorithms;
    /**
     * May be null; null and empty both mean no standards preference to the recommender.
     */
    private final Set<String> preferredStandards;

    /**
     * Private, so build() is the only path in and its checks always run first.
     */
    private RecommendationCriteria(Builder builder) {
        this.useCase = builder.useCase;
        this.securityLevel = builder.securityLevel;
        this.quantumSafe = builder.quantumSafe;
        this.availableAlgorithms = builder.availableAlgorithms;
        this.preferredStandards = builder.preferredStandards;
    }

    public UseCase getUseCase() {
        return useCase;
    }

    public Integer getSecurityLevel() {
        return securityLevel;
    }

    public boolean isQuantumSafe() {
        return quantumSafe;
    }

    public List<AlgorithmInfo> getAvailableAlgorithms() {
        return availableAlgorithms;
    }

    public Set<String> getPreferredStandards() {
        return preferredStandards;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private UseCase useCase;
        private Integer securityLevel; // null = no preference, 1/3/5 = specific tier
        private boolean quantumSafe = true; // Default to PQC
        private List<AlgorithmInfo> availableAlgorithms;
        private Set<String> preferredStandards;

        public Builder useCase(UseCase useCase) {
            this.useCase = useCase;
            return this;
        }

        public Builder securityLevel(Integer securityLevel) {
            this.securityLevel = securityLevel;
            return this;
        }

        public Builder quantumSafe(boolean quantumSafe) {
            this.quantumSafe = quantumSafe;
            return this;
        }

        public Builder availableAlgorithms(List<AlgorithmInfo> algorithms) {
            this.availableAlgorithms = algorithms;
            return this;
        }

        public Builder preferredStandards(Set<String> standards) {
            this.preferredStandards = standards;
            return this;
        }

        /**
         * Only the use case and a non-empty algorithm list are required; a null security level or
         * standards set is accepted as "no preference".
         */
        public RecommendationCriteria build() {
            if (useCase == null) {
                throw new IllegalStateException("UseCase is required");
            }
            if (availableAlgorithms == null || availableAlgorithms.isEmpty()) {
                throw new IllegalStateException("Available algorithms list cannot be empty");
            }
            return new RecommendationCriteria(this);
        }
    }
}
