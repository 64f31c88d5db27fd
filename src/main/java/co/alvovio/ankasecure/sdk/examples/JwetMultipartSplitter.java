/*
 * Reads a whole multipart file into memory and finds its parts by scanning raw bytes. The first
 * CRLF-terminated line is taken as the boundary. The first part's body is parsed as JSON to pull
 * out the text field "protected", and the second part's body, up to the closing delimiter, is
 * copied into a new temp file. split returns both in a Parts holder, and the caller owns that file
 * and should call cleanup. A malformed layout raises InvalidInputException.
 */
package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.exception.InvalidInputException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Splits a <code>multipart/mixed</code> JWE (JWE-JSON) into:
 * <ul>
 *   <li><b>protected</b>: base64url string from the header part</li>
 *   <li><b>envelope</b>: path to a temp file with only the second part’s binary content</li>
 * </ul>
 * Expects CRLF line endings; requires at least two parts.
 */
public final class JwetMultipartSplitter {

    private static final byte[] CRLF = {13, 10};
    private static final byte[] CRLFCRLF = {13, 10, 13, 10};

    /**
     * Shared instance; it is only used for readTree in split.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private JwetMultipartSplitter() {
    }

    /**
     * Immutable pair of the protected header string and the path of the temp file split created.
     */
    public static final class Parts {
        private final String protectedB64;
        private final Path envelope;

        Parts(String p, Path e) {
            this.protectedB64 = p;
            this.envelope = e;
        }

        public String protectedB64() {
            return protectedB64;
        }

        public Path envelope() {
            return envelope;
        }

        /**
         * Deletes the temp file and ignores IOException; a second call finds no file and returns
         * quietly.
         */
        public void cleanup() {
            try {
                Files.deleteIfExists(envelope);
            } catch (IOException ignored) {
            }
        }
    }

    public static Parts split(Path multipartFile) throws IOException {
        // Loads the entire file at once, so memory use grows with the file size.
        byte[] data = Files.readAllBytes(multipartFile);

        // determine boundary line (first CRLF-terminated line)
        int eol1 = indexOf(data, CRLF, 0);
        // Rejects a missing CRLF (-1) or a boundary shorter than two bytes; for example
        // "--X\r\n..." gives eol1 = 3 and boundary "--X".
        if (eol1 < 2) {
            throw new InvalidInputException("boundary not found");
        }
        byte[] boundary = Arrays.copyOfRange(data, 0, eol1); // without CRLF
        // Later delimiters are matched with their leading CRLF, so that CRLF is kept out of each
        // part's content.
        byte[] boundaryLine = concat(CRLF, boundary);        // CRLF + boundary

        // header part: find CRLFCRLF after boundary
        int hdrStart = indexOf(data, new byte[]{13, 10, 13, 10}, eol1) + 4;
        int hdrEnd = indexOf(data, boundaryLine, hdrStart);
        // If no blank line follows the boundary, indexOf returns -1 and hdrStart becomes 3, which
        // hdrStart < 4 catches; hdrEnd < hdrStart catches a missing next delimiter.
        if (hdrStart < 4 || hdrEnd < hdrStart) {
            throw new InvalidInputException("header part missing");
        }

        // ISO-8859-1 maps each byte to exactly one char. Invalid JSON makes readTree throw, and
        // that propagates as an IOException.
        String headerJson = new String(data, hdrStart, hdrEnd - hdrStart, StandardCharsets.ISO_8859_1).trim();
        JsonNode j = JSON.readTree(headerJson);
        // Only a JSON string value is accepted; a number, object or absent field raises an
        // exception.
        JsonNode p = j.get("protected");
        if (p == null || !p.isTextual()) {
            throw new InvalidInputException("missing \"protected\"");
        }

        // second part
        int envPartStart = hdrEnd + boundaryLine.length;
        // Searches from just past the delimiter for the blank line that ends the second part's
        // headers.
        int envStart = indexOf(data, CRLFCRLF, envPartStart);
        if (envStart < envPartStart) {
            throw new InvalidInputException("envelope part headers not found");
        }
        // Steps past the blank line so the copied content starts at the first body byte.
        envStart += CRLFCRLF.length;

        // find the closing boundary (must exist)
        byte[] closingLine = concat(boundaryLine, "--".getBytes()); // CRLF + boundary + "--"
        // The closing delimiter is CRLF + boundary + "--", so the envelope runs up to the first
        // such delimiter after envStart.
        int envEnd = indexOf(data, closingLine, envStart);
        if (envEnd < envStart) {
            throw new InvalidInputException("closing boundary not found");
        }

        // write envelope to temp file
        Path envTmp = Files.createTempFile("jwenc_", ".bin");
        // The end index excludes the CRLF that belongs to the closing delimiter.
        Files.write(envTmp, Arrays.copyOfRange(data, envStart, envEnd));

        return new Parts(p.asText(), envTmp);
    }

    // utils
    private static byte[] concat(byte[] a, byte[] b) {
        // Returns a new array holding a's bytes followed by b's.
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Naive scan for the first match at or after from, returning -1 when there is none. The loop
     * bound keeps hay[i + j] inside the array and returns -1 at once when from leaves too little
     * room.
     */
    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
