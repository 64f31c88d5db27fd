package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.cli.common.parse.RefusedValueException;
import co.alvovio.ankasecure.sdk.model.JwsSerialization;

import java.util.Locale;

import picocli.CommandLine;

/**
 * Maps the serialization argument value onto a typed wire selection.
 *
 * <p>Values are trimmed and compared case-insensitively; blank input yields {@code null}, and
 * unrecognized input is refused rather than silently defaulted.
 */
public final class SerializationOptionConverter implements CommandLine.ITypeConverter<JwsSerialization> {

    @Override
    public JwsSerialization convert(String value) {
        // Blank input is returned as null, so the option counts as unset and no serialization is
        // chosen.
        if (value == null || value.isBlank()) {
            return null;
        }
        // Locale.ROOT keeps case folding independent of the user's default locale.
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "compact" -> JwsSerialization.COMPACT;
            case "json" -> JwsSerialization.JSON;
            // Unknown values are refused rather than mapped to a default.
            default -> throw new RefusedValueException(
                    "Invalid serialization value. Expected 'compact' or 'json'.");
        };
    }
}
