// Stand-in for the remote crypto server (not the product's server): streaming reader of multipart upload bodies.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a {@code multipart/*} request body part by part without holding more
 * than one 64 KiB buffer: small parts ({@code metadata}, {@code header}) are read whole, the
 * {@code file} part is handed out as a stream ending at its delimiter. Malformed or truncated bodies
 * are 400 INVALID_REQUEST.
 */
final class Multipart {
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary\\s*=\\s*(\"[^\"]*\"|[^;\\s]+)");
    private static final Pattern NAME = Pattern.compile("(?i);\\s*name\\s*=\\s*(\"[^\"]*\"|[^;\\s]+)");
    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] DASHES = {'-', '-'};
    private static final int BUF = 64 * 1024;
    private static final int MAX_HEADER_BLOCK = 16 * 1024;
    /** Upper bound of a part read whole (metadata, JWET header). */
    static final int MAX_SMALL_PART = 1024 * 1024;

    private final InputStream in;
    private final byte[] delimiter;
    private final byte[] buf = new byte[BUF];
    private int pos;
    private int lim;
    /** Index of the next delimiter in buf at or after pos (-1 none), valid while {@code scanned}. */
    private int found;
    private boolean scanned;
    private PartStream current;
    private boolean closed;

    /** One part: its form name (may be null) and its content, which ends at the part's delimiter. */
    record Part(String name, InputStream content) {
    }

    private Multipart(InputStream in, String boundary) {
        this.in = in;
        this.delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // A virtual CRLF in front lets the first boundary line match like every later delimiter.
        System.arraycopy(CRLF, 0, buf, 0, CRLF.length);
        this.lim = CRLF.length;
    }

    /** A reader over {@code body} for a {@code multipart/*} Content-Type; 400 INVALID_REQUEST otherwise. */
    static Multipart of(String contentType, InputStream body) {
        if (contentType == null || !contentType.trim().toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            throw bad("The request body must be multipart.");
        }
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) {
            throw bad("The multipart Content-Type has no boundary.");
        }
        String b = unquote(m.group(1));
        if (b.isEmpty() || b.length() > 200) {
            throw bad("The multipart boundary is not usable.");
        }
        return new Multipart(body, b);
    }

    /**
     * The content of the next part named {@code name}, read whole (at most {@link #MAX_SMALL_PART}
     * bytes); parts with other names before it are skipped. Missing, or only after {@code file}: 400.
     */
    byte[] small(String name) throws IOException {
        while (true) {
            Part p = next();
            if (p == null) {
                throw bad("The multipart part '" + name + "' is missing.");
            }
            if (name.equals(p.name())) {
                byte[] data = p.content().readNBytes(MAX_SMALL_PART + 1);
                if (data.length > MAX_SMALL_PART) {
                    throw bad("The multipart part '" + name + "' is too large.");
                }
                return data;
            }
            if ("file".equals(p.name())) {
                throw bad("The multipart part '" + name + "' must come before 'file'.");
            }
            p.content().transferTo(java.io.OutputStream.nullOutputStream());
        }
    }

    /** The content stream of the {@code file} part (other parts before it are skipped); 400 when missing. */
    InputStream file() throws IOException {
        while (true) {
            Part p = next();
            if (p == null) {
                throw bad("The multipart part 'file' is missing.");
            }
            if ("file".equals(p.name())) {
                return p.content();
            }
            p.content().transferTo(java.io.OutputStream.nullOutputStream());
        }
    }

    /** Reads the rest of the request: the current part, any further parts, the closing delimiter, the epilogue. */
    void finish() throws IOException {
        while (next() != null) {
            // next() drains each part before opening the following one
        }
        if (current != null) {
            current.transferTo(java.io.OutputStream.nullOutputStream());
        }
        pos = lim;
        in.transferTo(java.io.OutputStream.nullOutputStream());
    }

    /** The next part (the previous one is drained first), or null after the closing delimiter. */
    Part next() throws IOException {
        if (closed) {
            return null;
        }
        if (current == null) {
            // the opening delimiter: nothing but the boundary line may come first
            if (!ensure(delimiter.length) || !skipIfNext(delimiter)) {
                throw bad("The multipart body does not start with its boundary.");
            }
        } else {
            current.transferTo(java.io.OutputStream.nullOutputStream());
        }
        if (!ensure(DASHES.length)) {
            throw truncated();
        }
        if (skipIfNext(DASHES)) {
            closed = true;
            return null;
        }
        int budget = MAX_HEADER_BLOCK;
        String padding = readLine(budget);
        if (!padding.isBlank()) {
            throw bad("A multipart delimiter line carries unexpected characters.");
        }
        String name = null;
        while (true) {
            String line = readLine(budget);
            budget -= line.length() + 2;
            if (line.isEmpty()) {
                break;
            }
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                Matcher m = NAME.matcher(line.substring(colon + 1));
                if (m.find()) {
                    name = unquote(m.group(1));
                }
            }
        }
        current = new PartStream();
        return new Part(name, current);
    }

    // ---------------------------------------------------------------- buffer

    private boolean readMore() throws IOException {
        if (pos > 0) {
            System.arraycopy(buf, pos, buf, 0, lim - pos);
            lim -= pos;
            pos = 0;
        }
        scanned = false;
        if (lim == buf.length) {
            return true;
        }
        int n = in.read(buf, lim, buf.length - lim);
        if (n < 0) {
            return false;
        }
        lim += n;
        return true;
    }

    private boolean ensure(int n) throws IOException {
        while (lim - pos < n) {
            if (!readMore()) {
                return false;
            }
        }
        return true;
    }

    private boolean skipIfNext(byte[] expected) {
        if (lim - pos < expected.length || !Arrays.equals(buf, pos, pos + expected.length, expected, 0, expected.length)) {
            return false;
        }
        pos += expected.length;
        scanned = false;
        return true;
    }

    private String readLine(int max) throws IOException {
        while (true) {
            int at = indexOf(CRLF, pos);
            if (at >= 0) {
                if (at - pos > max) {
                    throw bad("The multipart part headers are too large.");
                }
                String line = new String(buf, pos, at - pos, StandardCharsets.ISO_8859_1);
                pos = at + CRLF.length;
                scanned = false;
                return line;
            }
            if (lim - pos > max) {
                throw bad("The multipart part headers are too large.");
            }
            if (!readMore()) {
                throw truncated();
            }
        }
    }

    private int indexOf(byte[] pattern, int from) {
        int last = lim - pattern.length;
        outer:
        for (int i = from; i <= last; i++) {
            if (buf[i] != pattern[0]) {
                continue;
            }
            for (int j = 1; j < pattern.length; j++) {
                if (buf[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String unquote(String s) {
        s = s.trim();
        if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static StandInError bad(String detail) {
        return new StandInError(400, "INVALID_REQUEST", detail);
    }

    private static StandInError truncated() {
        return bad("The multipart body ended before its closing boundary.");
    }

    /** The content of the current part: ends (-1) at the delimiter, which it consumes. */
    private final class PartStream extends InputStream {
        private boolean done;

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int n = read(one, 0, 1);
            return n < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (done) {
                return -1;
            }
            if (len == 0) {
                return 0;
            }
            while (true) {
                if (!scanned || (found >= 0 && found < pos)) {
                    found = indexOf(delimiter, pos);
                    scanned = true;
                }
                if (found == pos) {
                    pos += delimiter.length;
                    scanned = false;
                    done = true;
                    return -1;
                }
                int avail = found >= 0 ? found - pos : (lim - pos) - (delimiter.length - 1);
                if (avail > 0) {
                    int n = Math.min(avail, len);
                    System.arraycopy(buf, pos, b, off, n);
                    pos += n;
                    return n;
                }
                if (!readMore()) {
                    throw truncated();
                }
            }
        }
    }
}
