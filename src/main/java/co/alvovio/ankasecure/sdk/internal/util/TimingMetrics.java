/*
 * Times operations with System.nanoTime and logs the elapsed time at info level. start returns a
 * Timer only when timing is enabled, and null otherwise, so callers must check before calling
 * stop. A Timer starts counting when it is constructed, and each stop call measures from that same
 * moment.
 */
package co.alvovio.ankasecure.sdk.internal.util;

import java.nio.file.Path;

import org.slf4j.Logger;

public final class TimingMetrics {

    private TimingMetrics() {
        // utility class
    }

    public static final class Timer {
        private final long startNanos;
        private final String operationName;
        private final Logger logger;

        Timer(String operationName, Logger logger) {
            this.startNanos = System.nanoTime();
            this.operationName = operationName;
            this.logger = logger;
        }

        public void stop() {
            long durationNanos = System.nanoTime() - startNanos;
            double seconds = durationNanos / 1_000_000_000.0;

            // The fraction is cut to two digits, not rounded: 2.756 seconds logs as "2.75
            // seconds".
            logger.info("Operation '{}' completed in {}.{} seconds",
                    operationName,
                    (long) seconds,
                    String.format("%02d", (int) ((seconds % 1) * 100)));
        }

        public void stopWithThroughput(Path file) {
            long durationNanos = System.nanoTime() - startNanos;
            double seconds = durationNanos / 1_000_000_000.0;

            // A null or missing file falls back to the plain message, still measured from the
            // original start.
            if (file != null && file.toFile().exists()) {
                long fileSize = file.toFile().length();
                // Uses the file size after the operation, in 1024-based megabytes; 10485760 bytes
                // in 2 seconds logs "5.00 MB/s".
                double mbPerSec = (fileSize / 1024.0 / 1024.0) / seconds;

                logger.info("Operation '{}' completed in {}.{} seconds (throughput: {} MB/s)",
                        operationName,
                        (long) seconds,
                        String.format("%02d", (int) ((seconds % 1) * 100)),
                        String.format("%.2f", mbPerSec));
            } else {
                stop();
            }
        }
    }

    /**
     * Returns null when disabled, so skipped timing creates no object.
     */
    public static Timer start(String operationName, Logger logger, boolean enabled) {
        return enabled ? new Timer(operationName, logger) : null;
    }
}
