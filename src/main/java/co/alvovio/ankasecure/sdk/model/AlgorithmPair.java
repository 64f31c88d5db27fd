package co.alvovio.ankasecure.sdk.model;

import co.alvovio.ankasecure.sdk.util.InertText;

import java.util.Objects;

/**
 * The component algorithm pair of a COMPOSITE key: one classical and one PQC algorithm.
 */
public final class AlgorithmPair {

    private final String classicalAlgorithm;
    private final String pqcAlgorithm;

    /**
     * Creates a new {@code AlgorithmPair}.
     *
     * @param classicalAlgorithm the classical algorithm identifier (e.g. {@code "RSA-3072"})
     * @param pqcAlgorithm the PQC algorithm identifier (e.g. {@code "ML-KEM-768"})
     * @throws NullPointerException if either argument is {@code null}
     */
    public AlgorithmPair(String classicalAlgorithm, String pqcAlgorithm) {
        // Both components are required, so equals and hashCode never meet null.
        this.classicalAlgorithm =
                Objects.requireNonNull(classicalAlgorithm, "classicalAlgorithm cannot be null");
        this.pqcAlgorithm = Objects.requireNonNull(pqcAlgorithm, "pqcAlgorithm cannot be null");
    }

    /** Returns the classical algorithm identifier. */
    public String getClassicalAlgorithm() {
        return classicalAlgorithm;
    }

    /** Returns the PQC algorithm identifier. */
    public String getPqcAlgorithm() {
        return pqcAlgorithm;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlgorithmPair that)) return false;
        return classicalAlgorithm.equals(that.classicalAlgorithm)
                && pqcAlgorithm.equals(that.pqcAlgorithm);
    }

    @Override
    public int hashCode() {
        return Objects.hash(classicalAlgorithm, pqcAlgorithm);
    }

    // Both components rendered through InertText.
    @Override
    public String toString() {
        // Renders as, e.g., "RSA-3072 + ML-KEM-768".
        return InertText.text(classicalAlgorithm) + " + " + InertText.text(pqcAlgorithm);
    }
}
