package co.alvovio.ankasecure.core.cli.interactive;

import co.alvovio.ankasecure.cli.common.interactive.InputReader;
import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;
import co.alvovio.ankasecure.core.cli.util.MultiKeyTokenInspector;
import co.alvovio.ankasecure.sdk.util.InertText;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Interactive pickers for token operations that involve several keys.
 *
 * <p>When the token carries several keys ({@link MultiKeyTokenInspector.TokenKeys#multiKey()}),
 * these present a numbered entry-name picker. All user-facing text is rendered through the CLI
 * message bundle.
 */
public final class MultiKeyTokenPrompt {

    /**
     * Shares the CLI's bundle, so each key used below must exist there or getString throws
     * MissingResourceException.
     */
    private static final ResourceBundle MSG = AnkaSecureCLI.MSG;

    private MultiKeyTokenPrompt() {
    }

    /**
     * The outcome of prompting for a key choice. {@code cancelled} means the user backed out (a
     * cancelled menu); {@code kid} is the chosen entry-name KID, or {@code null} when no choice
     * was offered (a single-key token, or an unreadable keyset).
     */
    public record Choice(boolean cancelled, String kid) {

        /** No choice was offered. */
        public static final Choice NOT_ASKED = new Choice(false, null);

        /** The user cancelled the menu. */
        public static final Choice CANCELLED = new Choice(true, null);
    }

    /**
     * Picks which recipient to decrypt.
     */
    public static Choice recipientToDecrypt(Path jwe, InputReader input) {
        // Decrypt and replace use the same recipient set; only the heading message differs.
        return choose(MultiKeyTokenInspector.recipients(jwe), "interactiveChooseRecipientToDecrypt", input);
    }

    /**
     * Picks which recipient to replace.
     */
    public static Choice recipientToReplace(Path jwe, InputReader input) {
        return choose(MultiKeyTokenInspector.recipients(jwe), "interactiveChooseRecipientToReplace", input);
    }

    /**
     * Picks which signature to replace.
     */
    public static Choice signerToReplace(Path jws, InputReader input) {
        return choose(MultiKeyTokenInspector.signatures(jws), "interactiveChooseSignerToReplace", input);
    }

    /** Shared picker: silent for a single-key token, a cancelable menu for several, status on an unreadable set. */
    private static Choice choose(MultiKeyTokenInspector.TokenKeys keys, String introKey, InputReader input) {
        // An unreadable set is reported as a warning but returns NOT_ASKED rather than CANCELLED,
        // so the caller carries on without a chosen KID.
        if (keys.isUnreadable()) {
            TerminalUtils.println();
            TerminalUtils.printStatus(
                    MessageFormat.format(MSG.getString("interactiveTokenKeysUnreadable"), MSG.getString(keys.unreadable().messageKey())),
                    TerminalUtils.StatusIcon.WARNING);
            return Choice.NOT_ASKED;
        }
        if (!keys.multiKey()) {
            return Choice.NOT_ASKED;
        }
        TerminalUtils.println();
        // The heading counts every entry, including keyless ones that cannot be picked.
        TerminalUtils.printStyled(MessageFormat.format(MSG.getString(introKey), String.valueOf(keys.entries().size())),
                TerminalUtils.Color.YELLOW, TerminalUtils.Style.BOLD);
        // Only named entries are selectable; keyless items are shown as context.
        List<MultiKeyTokenInspector.Entry> named = keys.named();
        // Numbers go only to named entries, so menu number n maps to named.get(n - 1); with
        // entries [named, keyless, named] the menu shows 1, -, 2.
        int i = 1;
        for (MultiKeyTokenInspector.Entry e : keys.entries()) {
            if (e.named()) {
                TerminalUtils.println("  " + i++ + ". " + InertText.text(e.kid()));
            } else {
                TerminalUtils.println("  -  " + MessageFormat.format(MSG.getString("interactiveEntryNamesNoKey"), String.valueOf(e.position())));
            }
        }
        TerminalUtils.println();
        // A multi-key token with no named entries gives nothing to select, so this is reported as
        // cancelled rather than not asked.
        if (named.isEmpty()) {
            TerminalUtils.printStatus(MSG.getString("interactiveNoEntryNamesKey"), TerminalUtils.StatusIcon.ERROR);
            return Choice.CANCELLED;
        }
        // The pick is bounded to 1..named.size(), which keeps the index below within range; null
        // means the user cancelled.
        Integer pick = input.readIntWithCancel(
                MessageFormat.format(MSG.getString("interactiveChooseKidPrompt"), String.valueOf(named.size())) + ": ",
                1, named.size());
        if (pick == null) {
            return Choice.CANCELLED;
        }
        return new Choice(false, named.get(pick - 1).kid());
    }
}
