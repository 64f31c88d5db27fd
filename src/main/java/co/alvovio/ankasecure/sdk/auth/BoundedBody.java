package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.sdk.security.Zeroization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.IntFunction;

import okhttp3.Response;

/**
 * Reads an HTTP response body through a hard byte cap.
 * <p>
 * At most one byte more than the cap is read; a body that exceeds the cap fails instead of being truncated. The read
 * buffer is zeroized either way. The size limits live at the call sites.
 */
final class BoundedBody {

    private BoundedBody() {
    }

    /**
     * Reads at most {@code cap} bytes of the response body.
     *
     * @param response the response whose body is read.
     * @param cap the byte ceiling.
     * @param overflow the exception produced for an over-cap body, receiving {@code cap}.
     * @return the body, at most {@code cap} bytes.
     * @throws IOException on a transport failure while reading.
     */
    static byte[] read(Response response, int cap, IntFunction<RuntimeException> overflow) throws IOException {
        // The extra byte is what tells a body of exactly cap bytes apart from one that is too
        // long.
        final byte[] buffer = new byte[cap + 1];
        int filled = 0;
        try (InputStream in = response.body().byteStream()) {
            int read;
            // read() may return fewer bytes than asked, so the loop keeps going until the buffer
            // is full or the stream ends.
            while (filled < buffer.length
                    && (read = in.read(buffer, filled, buffer.length - filled)) >= 0) {
                filled += read;
            }
        }
        // Only a body longer than cap bytes lands here; it is rejected whole rather than
        // truncated.
        if (filled > cap) {
            Zeroization.zeroize(buffer);
            throw overflow.apply(cap);
        }
        // The exact-length copy is taken first, so the oversized buffer can be wiped before
        // returning.
        final byte[] exact = Arrays.copyOf(buffer, filled);
        Zeroization.zeroize(buffer);
        return exact;
    }
}
