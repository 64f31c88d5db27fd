package co.alvovio.ankasecure.sdk.model;

/**
 * Filters for listing keys.
 *
 * <p>All fields are optional: a {@code null} field applies no filter for that dimension.
 * Enum-like dimensions ({@code origin}, {@code status}) are carried as raw wire strings.
 *
 * @param origin     optional {@code KeyOrigin} wire token ({@code GENERATED} | {@code IMPORTED})
 * @param restricted optional restricted-only flag
 * @param kty        optional key-type wire token (e.g. {@code EC}, {@code COMPOSITE})
 * @param status     optional status wire token
 */
public record KeyFilters(String origin, Boolean restricted, String kty, String status) {

    /** Case-insensitive, whitespace-tolerant match of a non-null value against the unknown token. */
    private static boolean isUnknownToken(String value, String unknownToken) {
        // A null value never matches, so null stays the "no filter" value. For example, " Unknown
        // " is treated as the unknown origin or status.
        return value != null && value.trim().equalsIgnoreCase(unknownToken);
    }

    /**
     * Canonical constructor — rejects the unknown tokens as filter input.
     *
     * <p>{@code KeyOrigin.UNKNOWN} and the {@link KeyMetadata#STATUS_UNKNOWN} token stand for
     * an origin or status this SDK release does not know, so they are not accepted as
     * filter values.</p>
     *
     * @throws IllegalArgumentException if {@code origin} or {@code status} is the unknown token
     */
    public KeyFilters {
        // The check compares against the enum constant's name, "UNKNOWN", ignoring case. The
        // "unknown" status token is checked the same way.
        if (isUnknownToken(origin, KeyOrigin.UNKNOWN.name())) {
            throw new IllegalArgumentException("origin " + origin
                    + " is not a filter value: it stands for an origin this SDK release does not"
                    + " know");
        }
        if (isUnknownToken(status, KeyMetadata.STATUS_UNKNOWN)) {
            throw new IllegalArgumentException("status " + status
                    + " is not a filter value: it stands for a status this SDK release does not"
                    + " know");
        }
    }

    /**
     * This is built after the checks above have run and passes them, since both values are null.
     * It is shared because the record is immutable.
     */
    private static final KeyFilters NONE = new KeyFilters(null, null, null, null);

    /**
     * No filtering.
     *
     * @return a shared all-{@code null} (match-everything) filter
     */
    public static KeyFilters none() {
        return NONE;
    }
}
