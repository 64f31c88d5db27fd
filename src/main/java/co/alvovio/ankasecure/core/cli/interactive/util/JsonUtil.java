package co.alvovio.ankasecure.core.cli.interactive.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQuery;

/**
 * JSON helpers for printing models on the terminal: the Gson the listing and metadata screens
 * print with, a filter that keeps server text from acting on the terminal, and a lenient number
 * read.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * A Gson that pretty-prints, leaves {@code <}, {@code >}, {@code =} and {@code &} unescaped,
     * omits null members, and writes {@link ZonedDateTime} and {@link LocalDate} as ISO-8601
     * strings (read back the same way).
     *
     * @return a new Gson
     */
    public static Gson createGson() {
        return new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .registerTypeAdapter(ZonedDateTime.class,
                        new IsoAdapter<>(DateTimeFormatter.ISO_ZONED_DATE_TIME, ZonedDateTime::from).nullSafe())
                .registerTypeAdapter(LocalDate.class,
                        new IsoAdapter<>(DateTimeFormatter.ISO_LOCAL_DATE, LocalDate::from).nullSafe())
                .create();
    }

    /**
     * Makes text safe to print: every control character but newline and tab, every format
     * character (bidirectional overrides, zero-width characters) and the line and paragraph
     * separators are written as a {@code \}{@code uXXXX} escape, and a lone surrogate becomes
     * U+FFFD. An ESC therefore cannot start a terminal sequence. Applied to JSON text the result
     * stays valid JSON, since those characters can only occur inside string values.
     *
     * @param text the text to print; {@code null} gives the empty string
     * @return the inert text
     */
    public static String terminalSafe(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ) {
            // The loop walks by code point so a valid surrogate pair is kept together. codePointAt
            // returns a lone surrogate as its own value.
            int codePoint = text.codePointAt(i);
            int width = Character.charCount(codePoint);
            if (codePoint == '\n' || codePoint == '\t') {
                out.append((char) codePoint);
            } else if (Character.isBmpCodePoint(codePoint) && Character.isSurrogate((char) codePoint)) {
                out.append('\uFFFD');
            } else if (actsOnTerminal(codePoint)) {
                for (char unit : Character.toChars(codePoint)) {
                    out.append(String.format("\\u%04X", (int) unit));
                }
            } else {
                out.appendCodePoint(codePoint);
            }
            // This advances by 2 after a surrogate pair and by 1 otherwise.
            i += width;
        }
        return out.toString();
    }

    /**
     * Reads an integer member leniently.
     *
     * @param json         the object to read from
     * @param key          the member name
     * @param defaultValue returned when the member is absent, null, or not an integer
     * @return the member's integer value, or {@code defaultValue}
     */
    public static int getIntOrDefault(JsonObject json, String key, int defaultValue) {
        if (json == null || key == null) {
            return defaultValue;
        }
        JsonElement element = json.get(key);
        // Strings and booleans are primitives too. A numeric string such as "12" is read as 12,
        // and non-numeric text falls to the catch below.
        if (element == null || !element.isJsonPrimitive()) {
            return defaultValue;
        }
        try {
            return element.getAsInt();
        } catch (NumberFormatException notAnInteger) {
            return defaultValue;
        }
    }

    private static boolean actsOnTerminal(int codePoint) {
        int type = Character.getType(codePoint);
        // CONTROL covers both C0 and C1, including DEL and U+0080 to U+009F.
        return type == Character.CONTROL
                || type == Character.FORMAT
                || type == Character.LINE_SEPARATOR
                || type == Character.PARAGRAPH_SEPARATOR;
    }

    /** Writes and reads one java.time type as an ISO-8601 string. */
    private static final class IsoAdapter<T extends TemporalAccessor> extends TypeAdapter<T> {
        private final DateTimeFormatter formatter;
        private final TemporalQuery<T> query;

        IsoAdapter(DateTimeFormatter formatter, TemporalQuery<T> query) {
            this.formatter = formatter;
            this.query = query;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            out.value(formatter.format(value));
        }

        @Override
        public T read(JsonReader in) throws IOException {
            // nextString throws on a non-string token. A JSON null never arrives here because of
            // nullSafe.
            String text = in.nextString();
            try {
                return formatter.parse(text, query);
            } catch (DateTimeParseException e) {
                // getPreviousPath names the member that was just read.
                throw new JsonParseException("Not an ISO-8601 value at " + in.getPreviousPath(), e);
            }
        }
    }
}
