package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;
import co.alvovio.ankasecure.sdk.model.QualifiedTimestampInfo;
import co.alvovio.ankasecure.sdk.util.InertText;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

/**
 * Describes a JWS the CLI has just written, read back from the file, and summarises a qualified
 * timestamp for the sign and verify result screens.
 *
 * <p>The file is read as a stream, so a large JSON-serialized JWS is never held in memory.
 */
public final class JwsOutputInspector {

    private static final JsonFactory JSON = new JsonFactory();

    private JwsOutputInspector() {
    }

    /**
     * Names the serialization of the JWS in {@code file}: {@code COMPACT}, {@code JSON (general,
     * N signatures)} or {@code JSON (flattened)}, each followed by {@code , detached payload}
     * when the file carries no payload. Never throws.
     *
     * @param file the written signature file
     * @return the description, or a note that the file is unreadable or not a JWS
     */
    public static String describeFile(Path file) {
        try (InputStream raw = Files.newInputStream(file);
             BufferedInputStream in = new BufferedInputStream(raw)) {
            int first = firstSignificantByte(in);
            if (first < 0) {
                return "not a JWS (the file is empty)";
            }
            return first == '{' ? describeJson(in) : describeCompact(in, first);
        } catch (IOException e) {
            return "unknown (the file could not be read)";
        }
    }

    /**
     * One line summarising a qualified timestamp: trust status, generation time, serial number
     * and policy OID, each server value rendered inert.
     *
     * @param timestamp the result's qualified timestamp, or {@code null}
     * @return the summary, or {@code null} when there is no timestamp to report
     */
    public static String qualifiedTimestampSummary(QualifiedTimestampInfo timestamp) {
        if (timestamp == null || !timestamp.isPresent()) {
            return null;
        }
        return MessageFormat.format(AnkaSecureCLI.MSG.getString("qualifiedTimestampSummary"),
                InertText.text(timestamp.getTrustStatus()),
                reported(timestamp.getGenTime()),
                reported(timestamp.getSerialNumber()),
                reported(timestamp.getPolicyOid()));
    }

    private static String reported(String value) {
        return value == null || value.isBlank()
                ? AnkaSecureCLI.MSG.getString("cliNotReported")
                : InertText.text(value);
    }

    /** Skips a UTF-8 byte-order mark and ASCII whitespace; -1 at end of file. */
    private static int firstSignificantByte(BufferedInputStream in) throws IOException {
        in.mark(3);
        if (!(in.read() == 0xEF && in.read() == 0xBB && in.read() == 0xBF)) {
            in.reset();
        }
        int b;
        do {
            in.mark(1);
            b = in.read();
        } while (b >= 0 && Character.isWhitespace(b));
        if (b >= 0) {
            in.reset();
        }
        return b;
    }

    private static String describeJson(InputStream in) throws IOException {
        try (JsonParser parser = JSON.createParser(in)) {
            if (parser.nextToken() != JsonToken.START_OBJECT) {
                return "not a JWS (malformed JSON)";
            }
            int signatures = -1;
            boolean flattened = false;
            boolean payload = false;
            JsonToken token;
            while ((token = parser.nextToken()) == JsonToken.FIELD_NAME) {
                String name = parser.currentName();
                JsonToken value = parser.nextToken();
                switch (name) {
                    case "signatures" -> signatures = value == JsonToken.START_ARRAY ? countEntries(parser) : skip(parser);
                    case "signature" -> {
                        flattened = value == JsonToken.VALUE_STRING;
                        parser.skipChildren();
                    }
                    case "payload" -> {
                        payload = value == JsonToken.VALUE_STRING && !parser.getText().isEmpty();
                        parser.skipChildren();
                    }
                    default -> parser.skipChildren();
                }
            }
            if (token != JsonToken.END_OBJECT) {
                return "not a JWS (malformed JSON)";
            }
            String detached = payload ? "" : ", detached payload";
            if (signatures > 0) {
                return "JSON (general, " + signatures + (signatures == 1 ? " signature" : " signatures")
                        + detached + ")";
            }
            if (signatures < 0 && flattened) {
                return "JSON (flattened" + detached + ")";
            }
            return "not a JWS (no signature)";
        } catch (com.fasterxml.jackson.core.JsonProcessingException malformed) {
            return "not a JWS (malformed JSON)";
        }
    }

    private static int countEntries(JsonParser parser) throws IOException {
        int count = 0;
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            parser.skipChildren();
            count++;
        }
        return count;
    }

    private static int skip(JsonParser parser) throws IOException {
        parser.skipChildren();
        return 0;
    }

    /** A compact JWS is three base64url segments joined by two dots; trailing whitespace is allowed. */
    private static String describeCompact(InputStream in, int first) throws IOException {
        int dots = 0;
        long payloadLength = 0;
        boolean trailing = false;
        for (int b = in.read(); b >= 0; b = in.read()) {
            if (Character.isWhitespace(b)) {
                trailing = true;
            } else if (trailing || !(b == '.' || isBase64Url(b))) {
                return "not a JWS";
            } else if (b == '.') {
                dots++;
            } else if (dots == 1) {
                payloadLength++;
            }
        }
        if (dots != 2 || first == '.') {
            return "not a JWS";
        }
        return payloadLength == 0 ? "COMPACT (detached payload)" : "COMPACT";
    }

    private static boolean isBase64Url(int b) {
        return b >= 'A' && b <= 'Z' || b >= 'a' && b <= 'z' || b >= '0' && b <= '9' || b == '-' || b == '_';
    }
}
