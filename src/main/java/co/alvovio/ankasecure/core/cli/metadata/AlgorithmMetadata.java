/*
 * Holds display facts about one algorithm: its readable name, description, use-case tags,
 * performance level, signature size, best-for list and migration advice. The fields are final and
 * set once by the constructor, and two helpers turn the performance level and the signature size
 * into short display strings.
 */
package co.alvovio.ankasecure.core.cli.metadata;

import java.util.List;

public class AlgorithmMetadata {
    public enum PerformanceLevel {
        FAST, MEDIUM, SLOW
    }

    private final String humanName;
    private final String description;
    private final List<String> useCaseTags;
    private final PerformanceLevel performance;
    private final Integer signatureSizeBytes;
    private final List<String> bestFor;
    private final String migrationAdvice;


    /**
     * Null tag or best-for lists become an empty List.of(), so those getters never return null;
     * lists that are passed in are stored as given, and other fields may stay null.
     */
    public AlgorithmMetadata(String humanName, String description, List<String> useCaseTags,
                            PerformanceLevel performance, Integer signatureSizeBytes,
                            List<String> bestFor, String migrationAdvice) {
        this.humanName = humanName;
        this.description = description;
        this.useCaseTags = useCaseTags != null ? useCaseTags : List.of();
        this.performance = performance;
        this.signatureSizeBytes = signatureSizeBytes;
        this.bestFor = bestFor != null ? bestFor : List.of();
        this.migrationAdvice = migrationAdvice;
    }

    public String getHumanName() { return humanName; }
    public String getDescription() { return description; }
    public List<String> getUseCaseTags() { return useCaseTags; }
    public PerformanceLevel getPerformance() { return performance; }
    public Integer getSignatureSizeBytes() { return signatureSizeBytes; }
    public List<String> getBestFor() { return bestFor; }
    public String getMigrationAdvice() { return migrationAdvice; }

    /**
     * Maps speed to bolt count: FAST gives three bolts, MEDIUM two and SLOW one.
     */
    public String getPerformanceIcon() {
        return switch (performance) {
            case FAST -> "⚡⚡⚡";
            case MEDIUM -> "⚡⚡";
            case SLOW -> "⚡";
        };
    }

    /**
     * 666 bytes gives "~666B", and 2420 bytes gives 2420/1024≈2.36, shown as "~2.4KB";
     * String.format uses the default locale, so the decimal separator can differ.
     */
    public String getFormattedSignatureSize() {
        if (signatureSizeBytes == null) return null;
        if (signatureSizeBytes < 1024) {
            return "~" + signatureSizeBytes + "B";
        }
        double kb = signatureSizeBytes / 1024.0;
        return String.format("~%.1fKB", kb);
    }
}
