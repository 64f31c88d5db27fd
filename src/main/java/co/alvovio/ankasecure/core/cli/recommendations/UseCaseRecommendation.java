package co.alvovio.ankasecure.core.cli.recommendations;

import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;

import java.util.List;

/**
 * Contains the recommended algorithm and alternatives for a specific use case.
 */
public class UseCaseRecommendation {

    /**
     * The primary choice is kept apart from the alternatives and is not part of that list.
     */
    private final AlgorithmInfo primary;
    private final List<AlgorithmInfo> alternatives;
    private final String explanation;
    private final int totalCandidates;

    public UseCaseRecommendation(
            AlgorithmInfo primary,
            List<AlgorithmInfo> alternatives,
            String explanation) {
        // Counts the primary plus each alternative, for example 1 + 2 = 3; a null alternatives
        // list throws here.
        this(primary, alternatives, explanation, 1 + alternatives.size());
    }

    /**
     * Use this form when more candidates were weighed than the ones kept; the count is stored as
     * given, unchecked.
     */
    public UseCaseRecommendation(
            AlgorithmInfo primary, List<AlgorithmInfo> alternatives, String explanation, int totalCandidates) {
        this.primary = primary;
        this.alternatives = alternatives;
        this.explanation = explanation;
        this.totalCandidates = totalCandidates;
    }

    /**
     * Get the primary (best) recommendation.
     */
    public AlgorithmInfo getPrimary() {
        return primary;
    }

    /**
     * Get alternative algorithms.
     */
    public List<AlgorithmInfo> getAlternatives() {
        return alternatives;
    }

    /**
     * Get explanation of why this was recommended.
     */
    public String getExplanation() {
        return explanation;
    }

    /**
     * Get total number of candidates considered.
     */
    public int getTotalCandidates() {
        return totalCandidates;
    }
}
