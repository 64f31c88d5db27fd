package co.alvovio.ankasecure.sdk.model;

import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Result of encryption operations.
 *
 * <p>Wraps a JWE token together with metadata about the encryption key
 * material used.
 */
public final class EncryptResult {

    private final String jweToken;
    private final String keyRequested;
    private final Integer materialVersion;
    private final String algorithmUsed;
    private final List<CryptoWarning> warnings;

    private EncryptResult(Builder builder) {
        // The JWE token is the only required field. build() throws NullPointerException with the
        // message "jweToken" when it was never set.
        this.jweToken = Objects.requireNonNull(builder.jweToken, "jweToken");
        this.keyRequested = builder.keyRequested;
        this.materialVersion = builder.materialVersion;
        this.algorithmUsed = builder.algorithmUsed;
        // A null list and an empty list both become null, so callers of getWarnings must check for
        // null instead of isEmpty. This differs from DecryptVerifyResult, which returns an empty
        // list.
        if (builder.warnings == null || builder.warnings.isEmpty()) {
            this.warnings = null;
        } else {
            // The copy is taken at build time. Warnings added to the builder afterwards do not
            // reach a result that was already built.
            List<CryptoWarning> warningsCopy = new ArrayList<>(builder.warnings);
            this.warnings = Collections.unmodifiableList(warningsCopy);
        }
    }

    /**
     * @return the JWE token string
     */
    public String getJweToken() {
        return jweToken;
    }

    /**
     * @return the requested encryption key identifier, or {@code null}
     */
    public String getKeyRequested() {
        return keyRequested;
    }

    /**
     * @return the version of the key material used for encryption, or {@code null}
     */
    public Integer getMaterialVersion() {
        return materialVersion;
    }

    /**
     * @return the algorithm used for encryption, or {@code null}
     */
    public String getAlgorithmUsed() {
        return algorithmUsed;
    }

    /**
     * Returns non-fatal warnings from the encryption metadata.
     *
     * @return an unmodifiable list of warnings, or {@code null} when there are none
     */
    public List<CryptoWarning> getWarnings() {
        return warnings;
    }

    /**
     * @return a new builder for {@code EncryptResult}
     */
    public static Builder builder() {
        return new Builder();
    }

    /** Builder for {@link EncryptResult}. */
    public static final class Builder {
        private String jweToken;
        private String keyRequested;
        private Integer materialVersion;
        private String algorithmUsed;
        private List<CryptoWarning> warnings;

        private Builder() {
        }

        /**
         * Sets the JWE token.
         *
         * @param jweToken the JWE token (required)
         * @return this builder
         */
        public Builder jweToken(String jweToken) {
            this.jweToken = jweToken;
            return this;
        }

        /**
         * Sets the requested encryption key identifier.
         *
         * @param keyRequested key identifier
         * @return this builder
         */
        public Builder keyRequested(String keyRequested) {
            this.keyRequested = keyRequested;
            return this;
        }

        /**
         * Sets the key material version.
         *
         * @param materialVersion key material version
         * @return this builder
         */
        public Builder materialVersion(Integer materialVersion) {
            this.materialVersion = materialVersion;
            return this;
        }

        /**
         * Sets the algorithm used.
         *
         * @param algorithmUsed algorithm identifier
         * @return this builder
         */
        public Builder algorithmUsed(String algorithmUsed) {
            this.algorithmUsed = algorithmUsed;
            return this;
        }

        /**
         * Sets the warnings list.
         *
         * @param warnings list of warnings, may be {@code null}
         * @return this builder
         */
        public Builder warnings(List<CryptoWarning> warnings) {
            // The caller's list is stored as given. addWarning then appends to that same list,
            // which throws if it is unmodifiable and otherwise changes the caller's list.
            this.warnings = warnings;
            return this;
        }

        /**
         * Adds a single warning to the warnings list.
         *
         * <p>This is a convenience method for adding one warning at a time.
         * The warnings list will be created if it doesn't exist.</p>
         *
         * @param warning the warning to add
         * @return this builder for method chaining
         */
        public Builder addWarning(CryptoWarning warning) {
            if (warnings == null) {
                warnings = new ArrayList<>();
            }
            warnings.add(warning);
            return this;
        }

        /**
         * Builds a new {@code EncryptResult} instance.
         *
         * @return a new {@code EncryptResult}
         */
        public EncryptResult build() {
            return new EncryptResult(this);
        }
    }
}
