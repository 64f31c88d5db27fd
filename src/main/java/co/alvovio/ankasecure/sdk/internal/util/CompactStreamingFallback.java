package co.alvovio.ankasecure.sdk.internal.util;

import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;

import java.io.IOException;

import org.slf4j.Logger;

/**
 * Runs a compact-mode file operation and, if the server rejects the payload as too large
 * (HTTP 413), invalidates the cached limits and retries once via the streaming operation.
 *
 * <p>Any other failure of the compact attempt is propagated unchanged.</p>
 */
public final class CompactStreamingFallback {

    /** HTTP status for an oversized payload. */
    private static final int HTTP_PAYLOAD_TOO_LARGE = 413;

    private CompactStreamingFallback() {
        // Throwing here also blocks creating an instance through reflection.
        throw new AssertionError("Utility class");
    }

    /** A file-backed operation that can be attempted in either compact or streaming mode. */
    @FunctionalInterface
    public interface FileOperation<T> {
        T execute() throws AnkaSecureSdkException, IOException;
    }

    /**
     * Runs {@code compact}; on a 413 it logs a single user-facing warning, invalidates
     * {@code limits}, and runs {@code streaming} exactly once. Any non-413 error (or a 413 raised
     * by the streaming attempt itself) is propagated unchanged.
     *
     * @param compact   the compact-mode attempt
     * @param streaming the forced-streaming retry
     * @param limits    the discovery client whose cache is invalidated on a 413
     * @param userLogger the user-visible logger used for the single warning line
     * @return the result of whichever attempt succeeded
     */
    public static <T> T runWithStreamingFallback(FileOperation<T> compact,
                                                 FileOperation<T> streaming,
                                                 CryptoLimitsDiscoveryClient limits,
                                                 Logger userLogger)
            throws AnkaSecureSdkException, IOException {
        try {
            return compact.execute();
        } catch (AnkaSecureSdkException e) {
            // Only a 413 from the compact attempt triggers the retry; a 413 from the streaming
            // attempt propagates, so there is never more than one retry.
            if (e.getHttpStatus() != HTTP_PAYLOAD_TOO_LARGE) {
                throw e;
            }
            userLogger.warn("payload exceeded server limit; retried via streaming");
            // The cache is invalidated before the retry so that later calls fetch limits again
            // instead of choosing compact mode from stale values.
            limits.invalidate();
            // The compact operation has already run once, so each operation must be safe to repeat
            // against the same file.
            return streaming.execute();
        }
    }
}
