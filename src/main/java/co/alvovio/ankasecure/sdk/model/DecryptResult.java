package co.alvovio.ankasecure.sdk.model;

/**
 * Result of a decrypt operation.
 *
 * <p>Pairs the decrypted plaintext with a {@link DecryptResultMetadata}
 * describing the key material used.
 */
public final class DecryptResult {

    private final byte[] decryptedData;
    private final DecryptResultMetadata meta;

    /**
     * The clone here, together with the one in the getter, means the plaintext array belongs only
     * to this object. Meta is kept by reference.
     */
    private DecryptResult(Builder builder) {
        // Defensive copies: callers must not be able to mutate decrypted plaintext through a
        // retained reference to the constructor argument or a getter.
        this.decryptedData = builder.decryptedData != null
                ? builder.decryptedData.clone() : null;
        this.meta = builder.meta;
    }

    /**
     * @return defensive copy of the decrypted data, or {@code null}
     */
    public byte[] getDecryptedData() {
        // Each call returns a fresh copy, so a caller that zeroes or edits the returned array does
        // not affect later calls.
        return decryptedData != null ? decryptedData.clone() : null;
    }

    /**
     * @return the key-material metadata for this operation, or {@code null}
     */
    public DecryptResultMetadata getMeta() {
        return meta;
    }

    /**
     * @return a new builder for {@code DecryptResult}
     */
    public static Builder builder() {
        return new Builder();
    }

    /** Builder for {@link DecryptResult}. */
    public static final class Builder {
        private byte[] decryptedData;
        private DecryptResultMetadata meta;

        private Builder() {
        }

        /**
         * Sets the decrypted data.
         *
         * @param decryptedData the plaintext data, may be {@code null}
         * @return this builder
         */
        public Builder decryptedData(byte[] decryptedData) {
            // The array is kept by reference until build(), so changes the caller makes before
            // build() are still seen. The copy is taken only in the DecryptResult constructor.
            this.decryptedData = decryptedData;
            return this;
        }

        /**
         * Sets the metadata.
         *
         * @param meta the decrypt metadata, may be {@code null}
         * @return this builder
         */
        public Builder meta(DecryptResultMetadata meta) {
            this.meta = meta;
            return this;
        }

        /**
         * Builds a new {@code DecryptResult} instance.
         *
         * @return a new {@code DecryptResult}
         */
        public DecryptResult build() {
            return new DecryptResult(this);
        }
    }
}
