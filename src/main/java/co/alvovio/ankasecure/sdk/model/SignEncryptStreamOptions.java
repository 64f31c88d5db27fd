/*
 * Immutable streaming sign-then-encrypt options: an optional validity window in days and an
 * optional JWE flavor, each read back as an empty Optional when unset. Instances come only from
 * none() or the Builder, and build() returns the shared NONE instance when neither field was set.
 */
package co.alvovio.ankasecure.sdk.model;

import java.util.Optional;
import java.util.OptionalLong;

/**
 * Optional sign-then-encrypt settings for streaming requests.
 */
public final class SignEncryptStreamOptions {
    private static final SignEncryptStreamOptions NONE =
            new SignEncryptStreamOptions(null, null);
    private final Long validityDays;
    private final SignEncryptFlavor flavor;

    private SignEncryptStreamOptions(Long validityDays, SignEncryptFlavor flavor) {
        this.validityDays = validityDays;
        this.flavor = flavor;
    }

    public static SignEncryptStreamOptions none() { return NONE; }
    public static Builder builder() { return new Builder(); }

    public OptionalLong validityDays() {
        return validityDays == null ? OptionalLong.empty() : OptionalLong.of(validityDays);
    }

    public Optional<SignEncryptFlavor> flavor() {
        return Optional.ofNullable(flavor);
    }

    @Override public String toString() {
        // Both fields are non-sensitive, so nothing is masked.
        return "SignEncryptStreamOptions[validityDays=" + validityDays
                + ", flavor=" + flavor + "]";
    }

    public static final class Builder {
        private Long validityDays;
        private SignEncryptFlavor flavor;

        private Builder() { }

        public Builder validityDays(long days) {
            // Range-checked at once through SignOptions.checkedValidityDays: 365 is stored, while
            // 0 or 3651 throws IllegalArgumentException and leaves the builder unchanged.
            this.validityDays = SignOptions.checkedValidityDays(days);
            return this;
        }

        public Builder flavor(SignEncryptFlavor flavor) {
            // Passing null clears any flavor set earlier.
            this.flavor = flavor;
            return this;
        }

        public SignEncryptStreamOptions build() {
            return validityDays == null && flavor == null
                    ? NONE
                    : new SignEncryptStreamOptions(validityDays, flavor);
        }
    }
}
