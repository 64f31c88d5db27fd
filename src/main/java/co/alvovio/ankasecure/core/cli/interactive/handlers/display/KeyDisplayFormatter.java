package co.alvovio.ankasecure.core.cli.interactive.handlers.display;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.util.KeyStatusFlag;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.model.KeySummaryResponse;

import java.util.List;

/**
 * Formatters for the key-inventory screens.
 *
 * <ul>
 *   <li>status -> icon/color via
 *       {@link KeyStatusFlag#resolveForDisplay(String)}, dispatched through
 *       exhaustive {@code switch}es over the SDK status enum (the
 *       {@code UNKNOWN_DEFAULT_OPEN_API} sentinel has its own explicit case);</li>
 *   <li>usage count / max-limit -> {@code "current/∞"} or {@code "current/max"};</li>
 *   <li>RESTRICTED flag -> {@code *} suffix in the table view,
 *       {@code "(RESTRICTED: ...)"} annotation in the detailed view.</li>
 * </ul>
 *
 * <p>Backend-supplied values from {@link KeyMetadata} are wrapped in
 * {@link InertText#text(String)} before being printed. The table header and
 * the icon characters are authored locally and pass through unwrapped.
 */
public final class KeyDisplayFormatter {

    private static final String UNKNOWN_ICON = "❓";
    private static final TerminalUtils.Color UNKNOWN_COLOR = TerminalUtils.Color.WHITE;

    private KeyDisplayFormatter() {
    }

    /**
     * Renders the table view (compact, one row per key, columns aligned to 30/12/25/12/10/*).
     */
    public static void printKeysAsTable(List<KeyMetadata> keys) {
        // Column widths 30/12/25/12/10/15 here must match the row format below, or headers drift
        // from their columns. Kid and algorithm are truncated to the width of their column, so
        // those two columns stay aligned.
        System.out.printf("%-30s %-12s %-25s %-12s %-10s %-15s%n",
                "Key ID", "Type", "Algorithm", "Origin", "Status", "Usage");
        // The rule is 110 dashes wide: the six widths plus five separating spaces add up to 104.
        // It is fixed, so it does not track later width changes.
        System.out.println("-".repeat(110));

        for (KeyMetadata metadata : keys) {
            String algorithm = getAlgorithmString(metadata);
            String usage = getUsageString(metadata);
            String origin = getOriginString(metadata);

            // Origin and usage are passed unwrapped: origin is already wrapped inside
            // getOriginString, and usage is built only from numbers and local text. Status shows
            // "N/A" when null, matching the other fallbacks in this view.
            System.out.printf("%-30s %-12s %-25s %-12s %-10s %-15s%n",
                    InertText.text(truncate(metadata.getKid(), 30)),
                    InertText.text(metadata.getKty()),
                    InertText.text(truncate(algorithm, 25)),
                    origin,
                    metadata.getStatusAsString() != null
                            ? InertText.text(metadata.getStatusAsString())
                            : "N/A",
                    usage);
        }
    }

    /**
     * Renders the detailed view (one bordered block per key, with status icon, full algorithm/
     * origin/timestamp lines, and the RESTRICTED flag highlighted in yellow when present).
     */
    public static void printKeysDetailed(List<KeyMetadata> keys) {
        int index = 1;
        for (KeyMetadata metadata : keys) {
            TerminalUtils.printSeparator();

            String statusIcon = getStatusIcon(metadata.getStatus());
            // index++ numbers keys from 1 within the list passed in. Each call starts again at 1,
            // so on a paged screen the numbering restarts on every page.
            String header = String.format("  [%d] %-40s %s %s",
                    index++,
                    InertText.text(metadata.getKid()),
                    statusIcon,
                    InertText.text(metadata.getStatusAsString()));
            TerminalUtils.printStyled(header,
                    getStatusColor(metadata.getStatus()), TerminalUtils.Style.BOLD);
            TerminalUtils.printSeparator();

            // Basic information — every backend-supplied string passes through
            // InertText.text().
            TerminalUtils.println("  Type:       " + InertText.text(metadata.getKty()));
            TerminalUtils.println("  Algorithm:  " + InertText.text(metadata.getAlg()));
            if (isCompositeKey(metadata)) {
                // Mode repeats kty for composite keys. It is printed after Algorithm, and KDF
                // appears only when the server supplied one.
                TerminalUtils.println("  Mode:       " + InertText.text(metadata.getKty()));
                if (metadata.getKdf() != null) {
                    TerminalUtils.println("  KDF:        " + InertText.text(metadata.getKdf()));
                }
            }

            // Origin and restriction status — annotation pass-through wrapped, then
            // the parenthetical label is a local constant.
            if (metadata.getOriginAsString() != null) {
                String originDisplay = "  Origin:     " + InertText.text(metadata.getOriginAsString());
                // Boolean.TRUE.equals treats a null restricted flag as unrestricted and avoids
                // unboxing a null value.
                if (Boolean.TRUE.equals(metadata.getRestricted())) {
                    TerminalUtils.printStyled(
                            originDisplay + " (RESTRICTED: decrypt/verify only)",
                            TerminalUtils.Color.YELLOW, TerminalUtils.Style.BOLD);
                } else {
                    TerminalUtils.println(originDisplay);
                }
            }

            // Timestamps are printed through their toString and are not wrapped in InertText.
            if (metadata.getCreatedAt() != null) {
                TerminalUtils.println("  Created:    " + metadata.getCreatedAt());
            }
            if (metadata.getExpiresAt() != null) {
                TerminalUtils.println("  Expires:    " + metadata.getExpiresAt());
            }

            // A null usage count shows as 0. A max limit that is null, 0 or negative reads as
            // unlimited, so "5 / unlimited" and "5 / 10" are the only two forms.
            String usage = String.valueOf(metadata.getUsageCount() != null
                    ? metadata.getUsageCount() : 0);
            if (metadata.getMaxUsageLimit() != null && metadata.getMaxUsageLimit() > 0) {
                usage += " / " + metadata.getMaxUsageLimit();
            } else {
                usage += " / unlimited";
            }
            TerminalUtils.println("  Usage:      " + usage);

            TerminalUtils.println();
        }
    }

    // ===== helpers =====

    private static String getAlgorithmString(KeyMetadata metadata) {
        // With no alg the column shows "N/A" even when kty is known.
        if (metadata.getAlg() != null) {
            boolean isComposite = isCompositeKey(metadata);
            if (isComposite) {
                // For composite keys, alg already contains the full algorithm
                return metadata.getAlg();
            } else {
                // For other keys, show algorithm with key type
                return metadata.getAlg() + " (" + metadata.getKty() + ")";
            }
        }
        return "N/A";
    }

    /**
     * Compact form of the usage line without spaces, for example "3/10" or "3/∞". The same null
     * and non-positive limit rules apply as in the detailed view.
     */
    private static String getUsageString(KeyMetadata metadata) {
        String usage = String.valueOf(metadata.getUsageCount() != null
                ? metadata.getUsageCount() : 0);
        if (metadata.getMaxUsageLimit() != null && metadata.getMaxUsageLimit() > 0) {
            usage += "/" + metadata.getMaxUsageLimit();
        } else {
            usage += "/∞";
        }
        return usage;
    }

    /**
     * Returns origin string with RESTRICTED suffix if key is restricted.
     */
    private static String getOriginString(KeyMetadata metadata) {
        if (metadata.getOriginAsString() != null) {
            String origin = InertText.text(metadata.getOriginAsString());
            if (Boolean.TRUE.equals(metadata.getRestricted())) {
                // Added after wrapping, so the marker is local text and not part of the backend
                // value.
                origin += "*"; // Asterisk indicates restriction
            }
            return origin;
        }
        return "N/A";
    }

    /**
     * Longer strings are cut to maxLength minus 3 characters plus "...". For example, 40
     * characters with a limit of 30 give 27 characters followed by "...", exactly 30 wide. A null
     * string becomes empty, and maxLength must be at least 3.
     */
    private static String truncate(String str, int maxLength) {
        if (str == null) return "";
        return str.length() > maxLength ? str.substring(0, maxLength - 3) + "..." : str;
    }

    /**
     * Maps a raw SDK status string to a leading icon.
     *
     * <p>Routes through {@link KeyStatusFlag#resolveForDisplay(String)}; statuses
     * that cannot be resolved render as {@code UNKNOWN_ICON}.
     */
    private static String getStatusIcon(String status) {
        // Any status that KeyStatusFlag cannot resolve falls back to UNKNOWN_ICON, and
        // getStatusColor falls back to the matching UNKNOWN_COLOR.
        return KeyStatusFlag.resolveForDisplay(status)
                .map(KeyDisplayFormatter::iconFor)
                .orElse(UNKNOWN_ICON);
    }

    /**
     * Per-status leading icon. The {@code switch} is exhaustive over
     * {@link KeySummaryResponse.StatusEnum}, so adding a new status forces an
     * edit here.
     */
    private static String iconFor(KeySummaryResponse.StatusEnum status) {
        return switch (status) {
            case ACTIVE -> "🔑";
            case PENDING_ROTATION -> "⏳";
            case ROTATED -> "♻️";
            case EXPIRED -> "⏰";
            case REVOKED -> "🚫";
            case ARCHIVED -> "📦";
            case SUSPENDED -> "⏸️";
            case PENDING_DESTRUCTION -> "🧨";
            case DELETED_LOGICAL -> "🗑️";
            // Forward-compatibility sentinel — explicit to make a future-proofing
            // case visible.
            case UNKNOWN_DEFAULT_OPEN_API -> UNKNOWN_ICON;
        };
    }

    private static TerminalUtils.Color getStatusColor(String status) {
        return KeyStatusFlag.resolveForDisplay(status)
                .map(KeyDisplayFormatter::colorFor)
                .orElse(UNKNOWN_COLOR);
    }

    /**
     * Per-status color, exhaustive like iconFor, so a new enum constant fails to compile until it
     * is handled here too.
     */
    private static TerminalUtils.Color colorFor(KeySummaryResponse.StatusEnum status) {
        return switch (status) {
            case ACTIVE -> TerminalUtils.Color.GREEN;
            case PENDING_ROTATION -> TerminalUtils.Color.YELLOW;
            case ROTATED -> TerminalUtils.Color.YELLOW;
            case EXPIRED -> TerminalUtils.Color.BRIGHT_BLACK;
            case REVOKED -> TerminalUtils.Color.RED;
            case ARCHIVED -> TerminalUtils.Color.BRIGHT_BLACK;
            case SUSPENDED -> TerminalUtils.Color.YELLOW;
            case PENDING_DESTRUCTION -> TerminalUtils.Color.RED;
            case DELETED_LOGICAL -> TerminalUtils.Color.BRIGHT_BLACK;
            // Forward-compatibility sentinel — explicit to avoid silent matching.
            case UNKNOWN_DEFAULT_OPEN_API -> UNKNOWN_COLOR;
        };
    }

    private static boolean isCompositeKey(KeyMetadata metadata) {
        // Composite keys are identified by the server-computed isComposite flag
        return metadata.isComposite();
    }
}
