package co.alvovio.ankasecure.sdk.internal.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.UncheckedIOException;

/**
 * Renders SDK result objects as indented JSON for display (used by the example programs).
 */
public final class JsonUtils {

    /**
     * Reads public getters and record components; java.time values are written as ISO-8601
     * text, null members are left out and objects without properties print as {@code {}}.
     */
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .addModule(new JavaTimeModule())
            .enable(SerializationFeature.INDENT_OUTPUT)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .defaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL))
            .build();

    /**
     * Static helpers only; the class is never instantiated.
     */
    private JsonUtils() {
    }

    /**
     * Serialises an object to pretty-printed (indented, multi-line) JSON.
     *
     * @param value the object to render; {@code null} gives {@code "null"}
     * @return the indented JSON text
     * @throws UncheckedIOException if the object cannot be serialised
     */
    public static String toJson(Object value) {
        try {
            // The one configured mapper is shared by every call; Jackson mappers can be shared
            // across threads once they are configured.
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            // The message names only the simple class name, so the value's contents never appear
            // in it. Null is named directly because getClass() would throw on it.
            throw new UncheckedIOException("Cannot render " + (value == null ? "null"
                    : value.getClass().getSimpleName()) + " as JSON", e);
        }
    }
}
