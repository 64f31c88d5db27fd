package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.cli.common.parse.RefusedValueException;
import co.alvovio.secure.client.model.KeySummaryResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import picocli.CommandLine;

/**
 * The key lifecycle status as a caller names it ({@code list-keys --status}, the interactive
 * status filter) and as the key screens display it.
 *
 * <p>The published tokens are the wire values of {@link KeySummaryResponse.StatusEnum}, in its
 * defining order, without the generated {@code UNKNOWN_DEFAULT_OPEN_API} sentinel. A typed status
 * is matched ignoring case and surrounding whitespace and is normalised to the wire token.
 */
public final class KeyStatusFlag {

    private static final KeySummaryResponse.StatusEnum SENTINEL =
            KeySummaryResponse.StatusEnum.UNKNOWN_DEFAULT_OPEN_API;

    private static final List<String> PUBLISHED_TOKENS = publishedTokens();

    private KeyStatusFlag() {
    }

    /**
     * Whether a status names the active lifecycle state.
     *
     * @param status a status token, e.g. {@code KeyMetadata.getStatus()}; may be {@code null}
     * @return {@code true} only for {@code active}, in any case
     */
    public static boolean isActive(String status) {
        return resolve(status).filter(s -> s == KeySummaryResponse.StatusEnum.ACTIVE).isPresent();
    }

    /**
     * Resolves a status string to its constant for display.
     *
     * @param status a raw or normalised status; may be {@code null}
     * @return the constant, or empty when the status is absent or not one this release models
     */
    public static Optional<KeySummaryResponse.StatusEnum> resolveForDisplay(String status) {
        return resolve(status);
    }

    /**
     * The status tokens a caller may filter by, in the wire enum's defining order.
     *
     * @return an immutable list of lower-case wire tokens
     */
    public static List<String> publishedTokenList() {
        return PUBLISHED_TOKENS;
    }

    private static Optional<KeySummaryResponse.StatusEnum> resolve(String status) {
        if (status == null || status.isBlank()) {
            return Optional.empty();
        }
        // fromValue matches the lower-case wire value exactly, so the input is lowered first.
        KeySummaryResponse.StatusEnum resolved =
                KeySummaryResponse.StatusEnum.fromValue(status.trim().toLowerCase(Locale.ROOT));
        return resolved == SENTINEL ? Optional.empty() : Optional.of(resolved);
    }

    private static List<String> publishedTokens() {
        List<String> tokens = new ArrayList<>();
        for (KeySummaryResponse.StatusEnum status : KeySummaryResponse.StatusEnum.values()) {
            if (status != SENTINEL) {
                tokens.add(status.getValue());
            }
        }
        return List.copyOf(tokens);
    }

    /**
     * picocli converter for a status flag: a blank value converts to {@code null} (no filter), a
     * known status in any case to its wire token, and anything else is refused without repeating
     * the typed value.
     */
    public static final class Converter implements CommandLine.ITypeConverter<String> {

        @Override
        public String convert(String value) {
            if (value == null || value.isBlank()) {
                return null;
            }
            return resolve(value)
                    .map(KeySummaryResponse.StatusEnum::getValue)
                    .orElseThrow(() -> new RefusedValueException(
                            "Invalid key status. Accepted values: " + String.join(", ", PUBLISHED_TOKENS)));
        }
    }

    /** Completion candidates for a status flag: the published tokens. */
    public static final class Candidates implements Iterable<String> {

        @Override
        public Iterator<String> iterator() {
            return PUBLISHED_TOKENS.iterator();
        }
    }
}
