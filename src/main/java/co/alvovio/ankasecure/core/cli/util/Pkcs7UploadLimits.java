package co.alvovio.ankasecure.core.cli.util;

/**
 * Size limits of the PKCS#7 conversion endpoint, mirrored as numbers on the client.
 */
public final class Pkcs7UploadLimits {

    /**
     * Largest envelope answered on the synchronous lane; anything larger has to use the
     * streaming lane.
     */
    public static final long SYNCHRONOUS_MAX_BYTES = 5_000_000L;

    /** Body size at or beyond which the edge refuses a streaming conversion upload. */
    public static final long EDGE_STREAMING_CONVERSION_BODY_CAP_BYTES = 100 * 1024 * 1024;

    private Pkcs7UploadLimits() {
    }

    /**
     * Whether an envelope of this size has to ride the streaming lane instead of the
     * synchronous one.
     */
    public static boolean requiresStreaming(long sizeBytes) {
        // Exactly 5,000,000 bytes still fits the synchronous lane; the bound is inclusive.
        return sizeBytes > SYNCHRONOUS_MAX_BYTES;
    }

    /**
     * Whether an envelope of this size is at or beyond the edge's streaming-body cap.
     */
    public static boolean reachesEdgeStreamingConversionCap(long sizeBytes) {
        // 100 * 1024 * 1024 = 104,857,600 bytes; unlike the synchronous limit this bound is
        // exclusive, so exactly that size is refused.
        return sizeBytes >= EDGE_STREAMING_CONVERSION_BODY_CAP_BYTES;
    }
}
