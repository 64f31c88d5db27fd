/*
 * Immutable set of key fields to change, created only through Builder. The builder rejects null
 * values and refuses to build when no field is set. toMergePatch turns the spec into a map holding
 * only the fields that were set, so unset fields stay out of the request body.
 */
package co.alvovio.ankasecure.sdk.model;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class PatchKeySpec {
    private final String status;
    private final Instant expiresAt;
    private final Instant softLimitExpiration;
    private final Integer softUsageLimit;
    private final Integer maxUsageLimit;

    /**
     * Only build calls this, after checking that at least one field is non-null.
     */
    private PatchKeySpec(Builder b) {
        this.status = b.status;
        this.expiresAt = b.expiresAt;
        this.softLimitExpiration = b.softLimitExpiration;
        this.softUsageLimit = b.softUsageLimit;
        this.maxUsageLimit  = b.maxUsageLimit;    
    }

    public String getStatus() {
        return status;
    }
    public Instant getExpiresAt() {
        return expiresAt;
    }
    public Instant getSoftLimitExpiration() {
        return softLimitExpiration;
    }
    public Integer getSoftUsageLimit() {
        return softUsageLimit;
    }
    public Integer getMaxUsageLimit() {
        return maxUsageLimit;
    }

    /** Build a plain map for JSON merge-patch body. */
    public Map<String, Object> toMergePatch() {
        // LinkedHashMap keeps insertion order, so keys appear as status, expiresAt,
        // softLimitExpiration, softUsageLimit, maxUsageLimit. Instants are written with toString
        // as ISO-8601 text in UTC.
        Map<String, Object> m = new LinkedHashMap<>();
        if (status != null) {
            m.put("status", status);
        }
        if (expiresAt != null) {
            m.put("expiresAt", expiresAt.toString());
        }
        if (softLimitExpiration != null) {
            m.put("softLimitExpiration", softLimitExpiration.toString());
        }
        if (softUsageLimit != null) {
            m.put("softUsageLimit", softUsageLimit);
        }
        if (maxUsageLimit != null) {
            m.put("maxUsageLimit", maxUsageLimit);
        }
        return m;
    }

    public static class Builder {

        private String status;

        private Instant expiresAt;

        private Instant softLimitExpiration;

        private Integer softUsageLimit;

        private Integer maxUsageLimit;

        public Builder status(String status) {
            // A null status throws NullPointerException, so a field can be left out only by never
            // calling its setter.
            this.status = Objects.requireNonNull(status, "status must not be null");
            return this;
        }

        public Builder expiresAt(Instant t) {
            this.expiresAt = Objects.requireNonNull(t);
            return this;
        }

        public Builder softLimitExpiration(Instant t) {
            this.softLimitExpiration = Objects.requireNonNull(t);
            return this;
        }

        /**
         * The int argument is boxed and not range-checked, so 0 or negative limits are accepted.
         */
        public Builder softUsageLimit(int limit) {
            this.softUsageLimit = limit;
            return this;
        }

        public Builder maxUsageLimit(int limit) {
            this.maxUsageLimit = limit;
            return this;
        }

        public PatchKeySpec build() {
            // Every field starts null and only a setter call makes it non-null, so this catches a
            // builder on which nothing was called.
            if (status == null && expiresAt == null && softLimitExpiration == null
                    && softUsageLimit == null && maxUsageLimit == null) {
                throw new IllegalStateException("At least one field must be set");
            }
            return new PatchKeySpec(this);
        }
    }

}
