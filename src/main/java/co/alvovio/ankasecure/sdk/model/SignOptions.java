package co.alvovio.ankasecure.sdk.model;

import java.util.OptionalLong;

/**
 * Optional per-request signing policy.
 *
 * <p>All fields are optional. {@link #none()} is the "no overrides" singleton;
 * a {@code SignOptions} built with no fields set is the same singleton.</p>
 */
public final class SignOptions {

    /** Inclusive lower bound of the signature-validity window, in days. */
    public static final long MIN_VALIDITY_DAYS = 1;
    /** Inclusive upper bound of the signature-validity window, in days. */
    public static final long MAX_VALIDITY_DAYS = 3650;

    /**
     * Shared empty instance; build() returns it when no validity was requested.
     */
    private static final SignOptions NONE = new SignOptions(null);

    private final Long validityDays;

    private SignOptions(Long validityDays) {
        this.validityDays = validityDays;
    }

    /** Returns the "no policy overrides" singleton. */
    public static SignOptions none() {
        return NONE;
    }

    /**
     * Creates a builder with no fields set.
     *
     * @return a new builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /** Requested signature validity window in days, or empty when not set. */
    public OptionalLong validityDays() {
        return validityDays == null ? OptionalLong.empty() : OptionalLong.of(validityDays);
    }

    /**
     * Validity guard: an out-of-range value fails here, client-side.
     */
    static long checkedValidityDays(long days) {
        // Both bounds are inclusive: 1 and 3650 pass, 0 and 3651 throw.
        if (days < MIN_VALIDITY_DAYS || days > MAX_VALIDITY_DAYS) {
            throw new IllegalArgumentException("validityDays must be between "
                    + MIN_VALIDITY_DAYS + " and " + MAX_VALIDITY_DAYS + " days, was " + days);
        }
        return days;
    }

    @Override
    public String toString() {
        return "SignOptions[validityDays=" + validityDays + "]";
    }

    /**
     * Builder for {@link SignOptions}.
     */
    public static final class Builder {
        private Long validityDays;

        private Builder() {
        }

        /**
         * Requests a signature validity window, in days from signing.
         *
         * @param days validity window in days (1..=3650)
         * @return this builder
         * @throws IllegalArgumentException when {@code days} is outside 1..=3650
         */
        public Builder validityDays(long days) {
            this.validityDays = checkedValidityDays(days);
            return this;
        }

        /**
         * Builds the {@link SignOptions}. A builder with no fields set yields the
         * same "no policy overrides" singleton as {@link SignOptions#none()}.
         *
         * @return the built policy
         */
        public SignOptions build() {
            // An unset builder yields the same instance as none(), not just an equal one.
            return validityDays == null ? NONE : new SignOptions(validityDays);
        }
    }
}
