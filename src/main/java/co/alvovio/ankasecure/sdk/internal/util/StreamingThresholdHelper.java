/*
 * Decides whether a file needs streaming by comparing its size from LocalFiles with the maximum
 * plaintext bytes the limits client reports, and formats byte counts for messages.
 */
package co.alvovio.ankasecure.sdk.internal.util;

import co.alvovio.ankasecure.sdk.internal.io.LocalFiles;

import java.nio.file.Path;
import java.util.Objects;

public final class StreamingThresholdHelper {

    private final CryptoLimitsDiscoveryClient limitsDiscovery;

    public StreamingThresholdHelper(CryptoLimitsDiscoveryClient limitsDiscovery) {
        this.limitsDiscovery = Objects.requireNonNull(limitsDiscovery, "limitsDiscovery");
    }

    public boolean shouldUseStreaming(Path filePath) {
        // Uses >=, so a file exactly at the limit streams. The limit is read again on every call
        // rather than stored.
        return LocalFiles.size(filePath) >= limitsDiscovery.getMaxPlaintextBytes();
    }

    /**
     * Uses 1024-based steps: 1023 gives "1023 bytes", 1536 gives "1.5 KB", 3221225472 gives "3.00
     * GB". String.format uses the default locale, so the decimal separator can differ.
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " bytes";
        } else if (bytes < 1024L * 1024L) {
            return String.format("%.1f KB", bytes / 1024.0);
        } else if (bytes < 1024L * 1024L * 1024L) {
            return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
        } else {
            return String.format("%.2f GB", bytes / (1024.0 * 1024.0 * 1024.0));
        }
    }
}
