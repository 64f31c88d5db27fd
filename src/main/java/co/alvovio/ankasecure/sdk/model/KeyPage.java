package co.alvovio.ankasecure.sdk.model;

import java.util.List;

/**
 * A page of keys.
 *
 * <p>Holds the {@linkplain #content() page content} plus the pagination metadata
 * ({@linkplain #totalElements() total} results, {@linkplain #totalPages() total pages} and
 * the current page {@linkplain #number() number}).
 *
 * @param content       the keys on this page
 * @param totalElements the total number of keys matching the filters across all pages
 * @param totalPages    the total number of pages at the requested page size
 * @param number        the zero-based index of this page
 */
public record KeyPage(List<KeyMetadata> content, long totalElements, int totalPages, int number) {

    /** @return {@code true} when this is the last page (no further {@code number} to request). */
    public boolean last() {
        // With totalPages 0 and number 0, the test is 0 >= -1, which is true. An empty result is
        // therefore reported as the last page.
        return number >= totalPages - 1;
    }
}
