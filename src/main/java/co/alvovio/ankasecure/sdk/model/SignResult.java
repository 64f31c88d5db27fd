package co.alvovio.ankasecure.sdk.model;

import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Resolved metadata for digital signature operations.
 *
 * <p>Carries the compact JWS token produced by sign operations along with
 * signer metadata (material version, algorithm) and any policy advisories.</p>
 */
public final class SignResult {
    private final String jwsToken;
    private final String keyRequested;
    private final Integer materialVersion;
    private final String algorithmUsed;
    private final List<CryptoWarning> warnings;

    private SignResult(Builder builder) {
        // The JWS token is the only required field; build() throws NullPointerException if it was
        // never set.
        this.jwsToken = Objects.requireNonNull(builder.jwsToken, "jwsToken");
        this.keyRequested = builder.keyRequested;
        this.materialVersion = builder.materialVersion;
        this.algorithmUsed = builder.algorithmUsed;
        // An empty or missing list is stored as null, not empty, so getWarnings returns null when
        // there is nothing to report; a list with entries is copied and read-only.
        this.warnings = builder.warnings != null && !builder.warnings.isEmpty()
                ? Collections.unmodifiableList(new ArrayList<>(builder.warnings))
                : null;
    }

    /**
     * Compact JWS token produced by the signing operation.
     *
     * @return the compact JWS token
     */
    public String getJwsToken() { return jwsToken; }

    /**
     * Returns the {@code keyId} the caller requested.
     *
     * @return requested key {@code keyId}
     */
    public String getKeyRequested() { return keyRequested; }

    /**
     * Material version used during signing.
     *
     * @return material version number
     */
    public Integer getMaterialVersion() { return materialVersion; }

    /**
     * Algorithm used for the signature.
     *
     * @return algorithm identifier
     */
    public String getAlgorithmUsed() { return algorithmUsed; }

    /**
     * Non-fatal advisories captured during execution.
     *
     * <p>Returns null when no advisories were set.</p>
     *
     * @return warnings list or null
     */
    public List<CryptoWarning> getWarnings() { return warnings; }

    /**
     * Creates a new builder for {@code SignResult}.
     *
     * @return a new builder instance
     */
    public static Builder builder() { return new Builder(); }

    /**
     * Builder for {@code SignResult} instances.
     */
    public static final class Builder {
        private String jwsToken;
        private String keyRequested;
        private Integer materialVersion;
        private String algorithmUsed;
        private List<CryptoWarning> warnings;

        private Builder() {}

        /**
         * Sets the JWS compact token.
         *
         * @param jwsToken the token string
         * @return this builder
         */
        public Builder jwsToken(String jwsToken) { this.jwsToken = jwsToken; return this; }

        /**
         * Sets the key {@code keyId} that was requested.
         *
         * @param keyRequested the requested {@code keyId}
         * @return this builder
         */
        public Builder keyRequested(String keyRequested) { this.keyRequested = keyRequested; return this; }

        /**
         * Sets the material version.
         *
         * @param materialVersion the material version number
         * @return this builder
         */
        public Builder materialVersion(Integer materialVersion) { this.materialVersion = materialVersion; return this; }

        /**
         * Sets the algorithm used.
         *
         * @param algorithmUsed the algorithm identifier
         * @return this builder
         */
        public Builder algorithmUsed(String algorithmUsed) { this.algorithmUsed = algorithmUsed; return this; }

        /**
         * Sets the warnings list.
         *
         * @param warnings the advisory list
         * @return this builder
         */
        public Builder warnings(List<CryptoWarning> warnings) { this.warnings = warnings; return this; }

        /**
         * Adds a single warning.
         *
         * @param warning the warning to add
         * @return this builder
         */
        public Builder addWarning(CryptoWarning warning) {
            // The list is created lazily on first add, so a builder with no additions hands null
            // to the constructor.
            if (warnings == null) {
                warnings = new ArrayList<>();
            }
            // If warnings(list) was called first, this adds to the caller's list, which may fail
            // or change it.
            warnings.add(warning);
            return this;
        }

        /**
         * Builds the {@code SignResult}.
         *
         * @return a new {@code SignResult} instance
         */
        public SignResult build() {
            return new SignResult(this);
        }
    }
}
