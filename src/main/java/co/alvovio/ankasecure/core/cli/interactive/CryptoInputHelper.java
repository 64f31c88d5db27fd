package co.alvovio.ankasecure.core.cli.interactive;

import co.alvovio.ankasecure.cli.common.interactive.InputReader;
import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.interactive.util.KeyFilterUtil;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.JwsSerialization;
import co.alvovio.ankasecure.sdk.model.KeyFilters;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.ankasecure.sdk.util.InertText;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Cancellation-aware key and serialization input helpers.
 *
 * <p>These helpers treat {@code :cancel} as a first-class sentinel: they return
 * {@code null} when the user cancels, which the menu code interprets as
 * "return to the previous menu".
 */
public class CryptoInputHelper {

    /**
     * The negative lookahead rejects answers made only of dots, such as "." or "..", while still
     * allowing dots inside a KID like "a.b"; the length bound is 1 to 255 characters.
     */
    private static final Pattern KID_PATTERN =
            Pattern.compile("^(?!\\.+$)[a-zA-Z0-9._-]{1,255}$");

    static final String CANCEL_KEYWORD = ":cancel";

    static final String LIST_KEYWORD = ":list";

    /**
     * The whole string must match, so leading or trailing spaces fail here; callers trim first.
     */
    static boolean isWellFormedKid(String kid) {
        return KID_PATTERN.matcher(kid).matches();
    }

    /**
     * Outcome of classifying one answer at the KID prompt. With
     * {@code allowList = false}, {@code :list} resolves as {@link Invalid}.
     */
    sealed interface KeyAnswer {
        record Kid(String value) implements KeyAnswer {}
        record Cancel() implements KeyAnswer {}

        /** {@code :list}: browse the key catalogue, then re-prompt. */
        record ListKeys() implements KeyAnswer {}
        record Invalid() implements KeyAnswer {}
    }

    /**
     * Classify one answer from the KID prompt. {@code :cancel} is checked before
     * anything else; the {@code :list} escape hatch is only recognised when
     * {@code allowList} is set.
     */
    static KeyAnswer classify(String raw, boolean allowList) {
        // Trimming before matching means " :CANCEL " still cancels and a KID padded with spaces is
        // accepted without the padding.
        String answer = raw.trim();
        // Cancel is tested first, so the sentinel can never be taken as a KID; the colon already
        // keeps it out of the KID grammar.
        if (answer.equalsIgnoreCase(CANCEL_KEYWORD)) {
            return new KeyAnswer.Cancel();
        }
        // When listing is off, ":list" falls through to the grammar check and, because of the
        // colon, comes back as Invalid.
        if (allowList && answer.equalsIgnoreCase(LIST_KEYWORD)) {
            return new KeyAnswer.ListKeys();
        }
        return isWellFormedKid(answer)
                ? new KeyAnswer.Kid(answer) : new KeyAnswer.Invalid();
    }

    /**
     * Prompts for a KID, supporting free-form entry, optional key browsing
     * ({@code :list}), and cancellation ({@code :cancel}).
     *
     * <p>The KID is validated against the grammar
     * {@code ^(?!\.+$)[a-zA-Z0-9._-]{1,255}$} before it is accepted; a malformed
     * KID is rejected with an inline hint and the prompt re-displays.
     *
     * @param prompt     prompt text shown to the user
     * @param input      input reader
     * @param sdk        SDK, required only to resolve {@code :list} (may be null)
     * @param allowList  whether the {@code :list} escape hatch is offered at this prompt
     * @param filter     which capability {@code :list} filters the catalogue by
     * @return the selected KID, or {@code null} if the user cancelled
     */
    public static String selectKeyWithCancel(
            String prompt,
            InputReader input,
            AuthenticatedSdk sdk,
            boolean allowList,
            KeyCapabilityFilter filter) {

        // The loop ends only on a KID, a cancel or end of input; listing, errors and malformed
        // answers all re-prompt.
        while (true) {
            TerminalUtils.println();
            if (allowList) {
                TerminalUtils.printStyled("  ℹ️ Tip: Type :list to browse keys, or :cancel to return",
                        TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
            } else {
                TerminalUtils.printStyled("  ℹ️ Tip: Type :cancel to return to the previous menu",
                        TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
            }
            TerminalUtils.println();

            String kid = input.readLine(prompt);
            // A null line (end of input) is treated like a cancel, so a closed stream cannot spin
            // this loop forever.
            if (kid == null) {
                return null;
            }

            KeyAnswer answer = classify(kid, allowList);
            if (answer instanceof KeyAnswer.Cancel) {
                return null;
            }
            if (answer instanceof KeyAnswer.ListKeys) {
                // A null SDK only disables listing; the user can still type a KID or cancel.
                if (sdk == null) {
                    TerminalUtils.printStatus("List unavailable (SDK not initialized).", 
                            TerminalUtils.StatusIcon.ERROR);
                    continue;
                }
                try {
                    TerminalUtils.println();
                    TerminalUtils.printStatus("Fetching keys...", TerminalUtils.StatusIcon.INFO);
                    // The full catalogue is fetched and filtered on the client by capability, so
                    // every list request costs one full listing call.
                    List<KeyMetadata> allKeys = sdk.listAllKeys(KeyFilters.none());
                    List<KeyMetadata> filteredKeys = KeyFilterUtil
                            .filterByCapability(allKeys, filter);
                    
                    TerminalUtils.println();
                    if (filteredKeys.isEmpty()) {
                        if (filter == KeyCapabilityFilter.ANY) {
                            TerminalUtils.println("No keys found.");
                        } else {
                            TerminalUtils.println("No keys found with required capability: "
                                    + filter.getRequiredOperation());
                            TerminalUtils.println("Hint: Use a different key that has the required "
                                    + "capability. Key creation is an administrative operation "
                                    + "(Admin Console).");
                        }
                    } else {
                        TerminalUtils.println("Total Keys: " + filteredKeys.size());
                        if (filter != KeyCapabilityFilter.ANY) {
                            TerminalUtils.println("(Filtered for capability: " 
                                    + filter.getRequiredOperation() + ")");
                        }
                        TerminalUtils.println();
                        for (KeyMetadata key : filteredKeys) {
                            String restrictedTag = "";
                            String originTag = "";
                            // Both branches test for the same type, so the second one can never be
                            // reached; any KeyMetadata takes the first branch.
                            if (key instanceof KeyMetadata simple) {
                                if (Boolean.TRUE.equals(simple.getRestricted())) {
                                    restrictedTag = " [RESTRICTED]";
                                }
                                if (simple.getOriginAsString() != null) {
                                    // Server-supplied text goes through InertText before printing,
                                    // as do the KID, key type and status below.
                                    originTag = " <" + InertText.text(simple.getOriginAsString()) + ">";
                                }
                            } else if (key instanceof KeyMetadata composite) {
                                if (Boolean.TRUE.equals(composite.getRestricted())) {
                                    restrictedTag = " [RESTRICTED]";
                                }
                                if (composite.getOriginAsString() != null) {
                                    originTag = " <" + InertText.text(composite.getOriginAsString()) + ">";
                                }
                            }
                            TerminalUtils.println("- " + InertText.text(key.getKid())
                                    + originTag 
                                    + " (" + InertText.text(key.getKty())
                                    + ", " + InertText.text(key.getStatusAsString())
                                    + ")"
                                    + restrictedTag);
                        }
                    }
                    TerminalUtils.println();
                    TerminalUtils.printSeparator();
                    // Re-prompt so the user can type a KID.
                    continue;
                } catch (AnkaSecureSdkException e) {
                    TerminalUtils.printStatus("Error: " + SdkErrorHandler.extractMessage(e), 
                            TerminalUtils.StatusIcon.ERROR);
                    // Re-prompt
                    continue;
                }
            }
            if (answer instanceof KeyAnswer.Kid selected) {
                return selected.value();
            }

            // Reached only for Invalid, including ":list" when listing is not offered at this
            // prompt.
            TerminalUtils.printStatus(
                    "Invalid KID format. Use 1-255 chars: letters, numbers, dots, hyphens, "
                            + "underscores, not dots alone.", TerminalUtils.StatusIcon.ERROR);
            TerminalUtils.printStatus("Type :cancel to return.", TerminalUtils.StatusIcon.INFO);
        }
    }

    /**
     * Prompts for a KID, supporting free-form entry, optional key browsing
     * ({@code :list}), and cancellation ({@code :cancel}).
     *
     * @param prompt     prompt text shown to the user
     * @param input      input reader
     * @param sdk        SDK, required only to resolve {@code :list} (may be null)
     * @param allowList  whether the {@code :list} escape hatch is offered at this prompt
     * @return the selected KID, or {@code null} if the user cancelled
     */
    public static String selectKeyWithCancel(
            String prompt,
            InputReader input,
            AuthenticatedSdk sdk,
            boolean allowList) {
        return selectKeyWithCancel(prompt, input, sdk, allowList, KeyCapabilityFilter.ANY);
    }

    /**
     * Prompts for a KID without key browsing.
     */
    public static String selectKeyWithCancel(
            String prompt,
            InputReader input) {
        // With a null SDK and listing off, this form never contacts the server.
        return selectKeyWithCancel(prompt, input, null, false, KeyCapabilityFilter.ANY);
    }

    /**
     * Prompts for the desired wire serialization.
     *
     * <p>{@code null} means "no preference", leaving the choice to the server.
     *
     * @return the selected serialization, or {@code null} for the server default
     */
    public static JwsSerialization selectSerialization(InputReader input) {
        TerminalUtils.println();
        TerminalUtils.printStyled("  Output format (advanced — optional):",
                TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
        TerminalUtils.println("    1. Automatic (recommended) — the server chooses the standards-correct form");
        TerminalUtils.println("    2. Compact JWS");
        TerminalUtils.println("    3. JWS-JSON (JAdES-capable)");
        TerminalUtils.println();
        return mapSerializationChoice(input.readLine("Select output format [1 = Automatic]: "));
    }

    /**
     * Maps a raw menu choice to a {@link JwsSerialization}, or {@code null} for
     * "Automatic". Blank, null, {@code 1} and {@code auto} all select Automatic.
     */
    public static JwsSerialization mapSerializationChoice(String choice) {
        if (choice == null) {
            return null;
        }
        // Choices are matched case-insensitively with the root locale, so "JSON" and " Compact "
        // work whatever the system locale.
        return switch (choice.trim().toLowerCase(Locale.ROOT)) {
            case "2", "compact" -> JwsSerialization.COMPACT;
            case "3", "json" -> JwsSerialization.JSON;
            // Since any unknown answer means Automatic, a typo silently selects the server default
            // rather than asking again.
            default -> null; // blank, 1, auto, or anything unrecognised → server default
        };
    }
}
