package co.alvovio.ankasecure.sdk.model;

import co.alvovio.ankasecure.sdk.internal.util.ServerVocabulary;
import co.alvovio.secure.client.model.KeySummaryResponse;

import java.time.ZonedDateTime;
import java.util.List;

/**
 * Lifecycle / configuration metadata for a managed key.
 *
 * <p>Carries the optional lifecycle fields ({@code compositeMode}, {@code kdf}, the
 * {@code status}, the {@code restricted} flag, and the {@code deletedAt} tombstone
 * timestamp) along with usage counters and limits. It carries no key material.</p>
 *
 * <p>All fields may be {@code null}.</p>
 */
public final class KeyMetadata {

    /**
     * Value of {@link #getStatus()} when the status is not one this SDK release knows.
     * Counterpart of {@link KeyOrigin#UNKNOWN}. Compare against this constant to branch on it.
     *
     * <p>The raw status is available via {@link #getStatusAsString()}.</p>
     */
    public static final String STATUS_UNKNOWN = "unknown";

    private final String kid;
    private final String uuid;
    private final String kty;
    private final String compositeMode;
    private final String alg;
    private final String kdf;
    private final List<String> keyOps;
    private final Boolean exportable;
    private final String origin;
    private final Boolean restricted;
    private final String status;
    private final ZonedDateTime createdAt;
    private final ZonedDateTime expiresAt;
    private final ZonedDateTime softLimitExpiration;
    private final ZonedDateTime deletedAt;
    private final Integer usageCount;
    private final Integer softUsageLimit;
    private final Integer maxUsageLimit;

    /**
     * Creates a key-metadata value object.
     *
     * @param kid                the key id
     * @param uuid               the key UUID
     * @param kty                the key type
     * @param compositeMode      the composite mode (raw wire value), or {@code null}
     * @param alg                the algorithm identifier
     * @param kdf                the KDF identifier, or {@code null}
     * @param keyOps             the permitted key operations, or {@code null}
     * @param exportable         whether the key material can be exported
     * @param origin             the key origin (raw wire value), or {@code null}
     * @param restricted         whether the key is restricted
     * @param status             the lifecycle status (raw wire value), or {@code null}
     * @param createdAt          the creation timestamp, or {@code null}
     * @param expiresAt          the expiration timestamp, or {@code null}
     * @param softLimitExpiration the soft-limit expiration timestamp, or {@code null}
     * @param deletedAt          the soft-delete tombstone timestamp, or {@code null}
     * @param usageCount         the current usage count, or {@code null}
     * @param softUsageLimit     the soft usage limit, or {@code null}
     * @param maxUsageLimit      the hard usage limit, or {@code null}
     */
    public KeyMetadata(String kid,
                       String uuid,
                       String kty,
                       String compositeMode,
                       String alg,
                       String kdf,
                       List<String> keyOps,
                       Boolean exportable,
                       String origin,
                       Boolean restricted,
                       String status,
                       ZonedDateTime createdAt,
                       ZonedDateTime expiresAt,
                       ZonedDateTime softLimitExpiration,
                       ZonedDateTime deletedAt,
                       Integer usageCount,
                       Integer softUsageLimit,
                       Integer maxUsageLimit) {
        this.kid = kid;
        this.uuid = uuid;
        this.kty = kty;
        this.compositeMode = compositeMode;
        this.alg = alg;
        this.kdf = kdf;
        // The list is copied into an immutable list, so the caller's list and callers of getKeyOps
        // cannot change it. A null list stays null rather than becoming empty.
        this.keyOps = keyOps != null ? List.copyOf(keyOps) : null;
        this.exportable = exportable;
        this.origin = origin;
        this.restricted = restricted;
        this.status = status;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.softLimitExpiration = softLimitExpiration;
        this.deletedAt = deletedAt;
        this.usageCount = usageCount;
        this.softUsageLimit = softUsageLimit;
        this.maxUsageLimit = maxUsageLimit;
    }

    /** @return the key id, or {@code null}. */
    public String getKid() {
        return kid;
    }

    /** @return the key UUID, or {@code null}. */
    public String getUuid() {
        return uuid;
    }

    /** @return the key type (e.g. {@code "EC"}, {@code "RSA"}, {@code "COMPOSITE"}), or {@code null}. */
    public String getKty() {
        return kty;
    }

    /**
     * @return the composite mode mapped to {@link CompositeMode}; a mode this SDK does not
     *         know maps to {@link CompositeMode#UNKNOWN}.
     */
    public CompositeMode getCompositeMode() {
        // The typed value is computed on each call from the stored raw string, and the raw string
        // is never changed. Any value the mapping cannot match becomes UNKNOWN.
        return ServerVocabulary.toSdkEnum(compositeMode,
                KeySummaryResponse.CompositeModeEnum::fromValue,
                CompositeMode.class, CompositeMode.UNKNOWN);
    }

    /**
     * @return the raw composite mode as stored, including any value this SDK release does
     *         not model, or {@code null}. The typed {@link #getCompositeMode()} maps any
     *         unmodelled value to {@link CompositeMode#UNKNOWN}.
     */
    public String getCompositeModeAsString() {
        return compositeMode;
    }

    /** @return the algorithm identifier, or {@code null}. */
    public String getAlg() {
        return alg;
    }

    /** @return the KDF identifier, or {@code null} if none. */
    public String getKdf() {
        return kdf;
    }

    /** @return an immutable snapshot of the permitted key operations, or {@code null}. */
    public List<String> getKeyOps() {
        return keyOps;
    }

    /** @return whether the key material can be exported, or {@code null}. */
    public Boolean getExportable() {
        return exportable;
    }

    /**
     * @return the key origin, mapped to {@link KeyOrigin}; a value unknown to this SDK
     *         maps to {@link KeyOrigin#UNKNOWN}.
     */
    public KeyOrigin getOrigin() {
        return ServerVocabulary.toSdkEnum(origin, KeySummaryResponse.OriginEnum::fromValue,
                KeyOrigin.class, KeyOrigin.UNKNOWN);
    }

    /**
     * @return the raw origin string as stored. The typed {@link #getOrigin()} is the
     *         type-safe view; this accessor preserves the original wire value.
     */
    public String getOriginAsString() {
        return origin;
    }

    /** @return whether the key is restricted, or {@code null}. */
    public Boolean getRestricted() {
        return restricted;
    }

    /**
     * @return the lifecycle status as a wire token; a status unknown to this SDK maps to
     *         {@link #STATUS_UNKNOWN}.
     */
    public String getStatus() {
        // Like the other typed getters, this returns a normalized token, while getStatusAsString
        // keeps the raw value. Filters built from this value are refused when it is
        // STATUS_UNKNOWN.
        return ServerVocabulary.toToken(status, KeySummaryResponse.StatusEnum::fromValue,
                STATUS_UNKNOWN);
    }

    /**
     * @return the raw status string as stored, including any value this SDK release does
     *         not model, or {@code null}. The typed {@link #getStatus()} maps any unmodelled
     *         value to {@link #STATUS_UNKNOWN}.
     */
    public String getStatusAsString() {
        return status;
    }

    /** @return the creation timestamp, or {@code null}. */
    public ZonedDateTime getCreatedAt() {
        return createdAt;
    }

    /** @return the expiration timestamp, or {@code null} if none. */
    public ZonedDateTime getExpiresAt() {
        return expiresAt;
    }

    /** @return the soft-limit expiration timestamp, or {@code null} if none. */
    public ZonedDateTime getSoftLimitExpiration() {
        return softLimitExpiration;
    }

    /** @return the soft-delete tombstone timestamp, or {@code null} if not soft-deleted. */
    public ZonedDateTime getDeletedAt() {
        return deletedAt;
    }

    /** @return the current usage count, or {@code null}. */
    public Integer getUsageCount() {
        return usageCount;
    }

    /** @return the soft usage limit, or {@code null} if none. */
    public Integer getSoftUsageLimit() {
        return softUsageLimit;
    }

    /** @return the hard usage limit, or {@code null} if none. */
    public Integer getMaxUsageLimit() {
        return maxUsageLimit;
    }

    /**
     * Convenience predicate: {@code true} when {@link #getKty()} is exactly {@code "COMPOSITE"}
     * (case-sensitive).
     *
     * @return {@code true} if this key is a composite key
     */
    public boolean isComposite() {
        // The raw kty string is matched exactly, so "composite" in lower case gives false.
        return "COMPOSITE".equals(kty);
    }

    /**
     * Convenience predicate: {@code true} when {@link #getCompositeMode()} is
     * {@link CompositeMode#COMPOSITE_KEM_COMBINE}.
     *
     * @return {@code true} if this is a composite encryption key
     */
    public boolean isCompositeKem() {
        // An unrecognized mode maps to UNKNOWN, so both composite predicates return false for it.
        return getCompositeMode() == CompositeMode.COMPOSITE_KEM_COMBINE;
    }

    /**
     * Convenience predicate: {@code true} when {@link #getCompositeMode()} is
     * {@link CompositeMode#COMPOSITE_SIGNATURE}.
     *
     * @return {@code true} if this is a composite signature key
     */
    public boolean isCompositeSignature() {
        return getCompositeMode() == CompositeMode.COMPOSITE_SIGNATURE;
    }
}
