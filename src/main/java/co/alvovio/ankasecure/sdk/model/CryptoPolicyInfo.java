/*
 * Immutable value holding the resolved policy for a current key and a new key: requested
 * identifier, algorithm and two int warning thresholds for each, plus a migration flag. Jackson
 * builds it through the annotated constructor, and code can build it through the nested Builder,
 * whose build passes its fields to that same constructor. Both paths send strings through nonNull,
 * so a stored string is never null. Because no field can hold null, the NON_NULL inclusion rule
 * never drops a property when serializing. equals and hashCode cover all nine fields, while
 * toString shows only the two requested-key strings.
 */
package co.alvovio.ankasecure.sdk.model;

import co.alvovio.ankasecure.sdk.util.InertText;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Resolved cryptographic policy: the current and the new key with their algorithms and
 * warning thresholds, plus the migration flag.
 *
 * <p>String fields are never {@code null}: a {@code null} input is stored as an empty
 * string, both by the constructor and by the {@link Builder}.</p>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class CryptoPolicyInfo {

    /**
     * The names on these field annotations must match the constructor parameter names: the fields
     * serve as the written properties and the constructor reads them back, so renaming only one
     * side breaks the round trip.
     */
    @JsonProperty("current_key_requested")
    private final String currentKeyRequested;

    @JsonProperty("current_key_algorithm")
    private final String currentKeyAlgorithm;

    @JsonProperty("current_key_exp_warn_days")
    private final int currentKeyExpWarnDays;

    @JsonProperty("current_key_usage_warn")
    private final int currentKeyUsageWarn;

    @JsonProperty("new_key_requested")
    private final String newKeyRequested;

    @JsonProperty("new_key_algorithm")
    private final String newKeyAlgorithm;

    @JsonProperty("new_key_exp_warn_days")
    private final int newKeyExpWarnDays;

    @JsonProperty("new_key_usage_warn")
    private final int newKeyUsageWarn;

    @JsonProperty("migration_mode")
    private final boolean migrationMode;

    /**
     * In PROPERTIES mode Jackson matches each JSON key to the constructor parameter carrying the
     * same annotated name, instead of using a no-arg constructor and setters.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public CryptoPolicyInfo(@JsonProperty("current_key_requested") String currentKeyRequested,
                             @JsonProperty("current_key_algorithm") String currentKeyAlgorithm,
                             @JsonProperty("current_key_exp_warn_days") int currentKeyExpWarnDays,
                             @JsonProperty("current_key_usage_warn") int currentKeyUsageWarn,
                             @JsonProperty("new_key_requested") String newKeyRequested,
                             @JsonProperty("new_key_algorithm") String newKeyAlgorithm,
                             @JsonProperty("new_key_exp_warn_days") int newKeyExpWarnDays,
                             @JsonProperty("new_key_usage_warn") int newKeyUsageWarn,
                             @JsonProperty("migration_mode") boolean migrationMode) {
        // A null string, for example an absent or JSON-null "current_key_requested", is stored as
        // "", so accessors and equals never see null.
        this.currentKeyRequested = nonNull(currentKeyRequested);
        this.currentKeyAlgorithm = nonNull(currentKeyAlgorithm);
        this.currentKeyExpWarnDays = currentKeyExpWarnDays;
        this.currentKeyUsageWarn = currentKeyUsageWarn;
        this.newKeyRequested = nonNull(newKeyRequested);
        this.newKeyAlgorithm = nonNull(newKeyAlgorithm);
        this.newKeyExpWarnDays = newKeyExpWarnDays;
        this.newKeyUsageWarn = newKeyUsageWarn;
        this.migrationMode = migrationMode;
    }

    public String currentKeyRequested() { return currentKeyRequested; }
    public String currentKeyAlgorithm() { return currentKeyAlgorithm; }
    public int currentKeyExpWarnDays() { return currentKeyExpWarnDays; }
    public int currentKeyUsageWarn() { return currentKeyUsageWarn; }
    public String newKeyRequested() { return newKeyRequested; }
    public String newKeyAlgorithm() { return newKeyAlgorithm; }
    public int newKeyExpWarnDays() { return newKeyExpWarnDays; }
    public int newKeyUsageWarn() { return newKeyUsageWarn; }
    public boolean migrationMode() { return migrationMode; }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal instances give equal hashes;
        // a field added to one method must be added to the other.
        return Objects.hash(currentKeyRequested, currentKeyAlgorithm, currentKeyExpWarnDays,
                currentKeyUsageWarn, newKeyRequested, newKeyAlgorithm, newKeyExpWarnDays,
                newKeyUsageWarn, migrationMode);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The pattern-matching instanceof is false for null, so equals(null) returns false without
        // a separate check.
        if (!(o instanceof CryptoPolicyInfo that)) return false;
        // Primitive fields are compared with == first, and the strings with Objects.equals, though
        // after normalization they are never null.
        return migrationMode == that.migrationMode
                && currentKeyExpWarnDays == that.currentKeyExpWarnDays
                && currentKeyUsageWarn == that.currentKeyUsageWarn
                && newKeyExpWarnDays == that.newKeyExpWarnDays
                && newKeyUsageWarn == that.newKeyUsageWarn
                && Objects.equals(currentKeyRequested, that.currentKeyRequested)
                && Objects.equals(currentKeyAlgorithm, that.currentKeyAlgorithm)
                && Objects.equals(newKeyRequested, that.newKeyRequested)
                && Objects.equals(newKeyAlgorithm, that.newKeyAlgorithm);
    }

    @Override
    public String toString() {
        // Includes only the two requested keys, each passed through InertText.text, joined by an
        // arrow; algorithms, thresholds and the flag are left out.
        return "CryptoPolicyInfo[" + InertText.text(currentKeyRequested) + "→"
                + InertText.text(newKeyRequested) + "]";
    }

    /**
     * Mutable helper with defaults of "" for strings, 0 for ints and false for the flag. Each
     * build call creates a new instance from the current values, so one builder can produce
     * several results.
     */
    public static final class Builder {
        private String currentKeyRequested = "";
        private String currentKeyAlgorithm = "";
        private int currentKeyExpWarnDays;
        private int currentKeyUsageWarn;
        private String newKeyRequested = "";
        private String newKeyAlgorithm = "";
        private int newKeyExpWarnDays;
        private int newKeyUsageWarn;
        private boolean migrationMode;

        /**
         * Each string setter applies nonNull, so a null argument resets that field to "" instead
         * of storing null.
         */
        public Builder currentKeyRequested(String v) { this.currentKeyRequested = nonNull(v); return this; }
        public Builder currentKeyAlgorithm(String v) { this.currentKeyAlgorithm = nonNull(v); return this; }
        public Builder currentKeyExpWarnDays(int v) { this.currentKeyExpWarnDays = v; return this; }
        public Builder currentKeyUsageWarn(int v) { this.currentKeyUsageWarn = v; return this; }
        public Builder newKeyRequested(String v) { this.newKeyRequested = nonNull(v); return this; }
        public Builder newKeyAlgorithm(String v) { this.newKeyAlgorithm = nonNull(v); return this; }
        public Builder newKeyExpWarnDays(int v) { this.newKeyExpWarnDays = v; return this; }
        public Builder newKeyUsageWarn(int v) { this.newKeyUsageWarn = v; return this; }
        public Builder migrationMode(boolean v) { this.migrationMode = v; return this; }

        public CryptoPolicyInfo build() {
            return new CryptoPolicyInfo(currentKeyRequested, currentKeyAlgorithm, currentKeyExpWarnDays,
                    currentKeyUsageWarn, newKeyRequested, newKeyAlgorithm, newKeyExpWarnDays,
                    newKeyUsageWarn, migrationMode);
        }
    }

    /**
     * Shared by the constructor and the builder setters, so both paths apply the same
     * null-to-empty rule.
     */
    private static String nonNull(String v) { return v == null ? "" : v; }
}
