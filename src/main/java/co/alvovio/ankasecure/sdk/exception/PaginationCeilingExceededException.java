package co.alvovio.ankasecure.sdk.exception;

/**
 * The server reported more pages than the SDK's auto-pagination ceiling
 * ({@link #HARD_PAGE_CAP}) for a key listing.
 *
 * <p>Carries the observed totals so callers can log or branch on magnitude.</p>
 */
public final class PaginationCeilingExceededException extends RuntimeException {

    /**
     * Maximum number of pages fetched by auto-pagination.
     */
    public static final int HARD_PAGE_CAP = 10_000;

    /**
     * A long, because the element count can exceed the int range even when the page count fits in
     * an int.
     */
    private final long totalElements;
    private final int totalPages;

    public PaginationCeilingExceededException(final long totalElements, final int totalPages) {
        // The message hard-codes 10000 rather than using HARD_PAGE_CAP, so both must be changed
        // together.
        super("Key listing spans " + totalPages + " pages (" + totalElements
            + " keys), exceeding the auto-pagination ceiling of 10000 pages."
            + " Use listKeys(filters, page, size) and process pages incrementally.");
        this.totalElements = totalElements;
        this.totalPages = totalPages;
    }

    public long getTotalElements() {
        return totalElements;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
