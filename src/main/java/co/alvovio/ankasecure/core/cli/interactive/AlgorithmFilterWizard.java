/*
 * Runs an interactive terminal explorer for the algorithms the service supports, using the
 * injected SDK for fetching and the input reader for every prompt. start shows a banner and a
 * numbered preset menu, and the chosen preset, or a filter assembled step by step in the custom
 * builder, becomes an AlgorithmFilter sent to the SDK. The returned list is shown in a loop that
 * redraws the screen on each pass and lets the user switch between table, detailed and JSON views,
 * open one entry, or pick a new filter that replaces the list being shown. A null or 0 from the
 * preset menu, or a cancel at the builder's numbered prompts, unwinds back to the caller without
 * fetching. Box-drawn menus size their borders and padded rows from one shared inner-width
 * constant.
 */
package co.alvovio.ankasecure.core.cli.interactive;

import co.alvovio.ankasecure.cli.common.interactive.InputReader;
import co.alvovio.ankasecure.cli.common.interactive.TableFormatter;
import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils.Color;
import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils.StatusIcon;
import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils.Style;
import co.alvovio.ankasecure.core.cli.interactive.util.JsonUtil;
import co.alvovio.ankasecure.core.cli.util.EnumVocabulary;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.AlgorithmFilter;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;
import co.alvovio.ankasecure.sdk.util.InertText;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * Algorithm Filter Wizard - Menu-driven interface for exploring supported algorithms.
 *
 * <p>Provides quick filter presets and custom filter builder for viewing algorithms
 * in table, detailed, or JSON formats.</p>
 */
public class AlgorithmFilterWizard {

    /**
     * Every border and padded row is sized from this value. Each box caption is fixed text, so
     * each top border subtracts the caption length plus 2 from it: CATEGORY is 8 characters and
     * uses BOX_WIDTH - 10, and ACTIONS is 7 characters and uses BOX_WIDTH - 9. This keeps every
     * top border at 68 columns.
     */
    private static final int BOX_WIDTH = 63; // Inner width for box characters

    /**
     * Only the custom builder's category menu uses this, printing the matching row in bold green.
     * The preset menu highlights its three hybrid presets separately, by constant.
     */
    private static final AlgorithmInfo.Category RECOMMENDED_CATEGORY = AlgorithmInfo.Category.HYBRID;

    /** One-line blurbs for the categories/statuses, sourced from the shared vocabulary. */
    private static final Map<AlgorithmInfo.Category, String> CATEGORY_BLURBS =
            EnumVocabulary.blurbs(AlgorithmInfo.Category.class);
    private static final Map<AlgorithmInfo.Status, String> STATUS_BLURBS =
            EnumVocabulary.blurbs(AlgorithmInfo.Status.class);
    static {
        // These puts replace whatever blurb the vocabulary returned for the same constant, so the
        // maps from EnumVocabulary.blurbs must accept put. Constants not listed here keep the
        // vocabulary's text.
        CATEGORY_BLURBS.put(AlgorithmInfo.Category.HYBRID,
                "Hybrid Classical+PQC (Recommended)");
        CATEGORY_BLURBS.put(AlgorithmInfo.Category.POST_QUANTUM,
                "Quantum-resistant algorithms");
        CATEGORY_BLURBS.put(AlgorithmInfo.Category.CLASSICAL,
                "Traditional algorithms");
        STATUS_BLURBS.put(AlgorithmInfo.Status.RECOMMENDED,
                "Production-ready algorithms");
        STATUS_BLURBS.put(AlgorithmInfo.Status.LEGACY,
                "Older algorithms (may have sunset date)");
        STATUS_BLURBS.put(AlgorithmInfo.Status.EXPERIMENTAL,
                "New/testing algorithms (not stable)");
    }

    /**
     * Quick filter presets for common use cases.
     */
    public enum FilterPreset {
        // Hybrid
        HYBRID_COMPOSITE("Hybrid/Composite Algorithms", "Pre-combined hybrid algorithms (Classical+PQC)"),
        /**
         * Each preset's menu number is its declaration position plus one, and selectFilterPreset
         * maps the typed number back through values(). Reordering or inserting constants therefore
         * changes which number selects which filter, and the switch there has to cover every
         * constant.
         */
        HYBRID_ENCRYPTION("Hybrid Encryption", "Hybrid algorithms for encryption/decryption"),
        HYBRID_SIGNATURES("Hybrid Signatures", "Hybrid algorithms for digital signatures"),

        // General options
        ALL_ALGORITHMS("View All Algorithms", "Show complete algorithm catalog"),

        // Post-Quantum
        PQC_ENCRYPTION("PQC Encryption", "ML-KEM, HQC, BIKE - quantum-resistant key encapsulation"),
        PQC_SIGNATURES("PQC Signatures", "ML-DSA, SLH-DSA, FALCON - quantum-resistant signatures"),

        // Classical
        CLASSICAL_ENCRYPTION("Classical Encryption", "RSA, AES, ChaCha20 - traditional encryption"),
        CLASSICAL_SIGNATURES("Classical Signatures", "ECDSA, RSA, Ed25519 - traditional signatures"),

        // Compliance
        HIGH_SECURITY("High Security (Level 5)", "Maximum security for classified data"),
        NIST_ATTRIBUTED("NIST-Attributed", "Algorithms attributed to NIST"),

        // Custom
        CUSTOM_FILTER("Custom Filter...", "Build your own filter criteria");

        /**
         * Both strings go into the preset box, and the description is cut with an ellipsis to
         * whatever width the name leaves on the row.
         */
        private final String displayName;
        private final String description;

        FilterPreset(String displayName, String description) {
            this.displayName = displayName;
            this.description = description;
        }

        public String getDisplayName() { return displayName; }
        public String getDescription() { return description; }
    }

    /**
     * Output format options.
     */
    public enum OutputFormat {
        /**
         * Declaration order gives the 1-3 numbering in selectOutputFormat. TABLE is also the
         * format the results loop starts with and falls back to when the format menu is cancelled.
         */
        TABLE("Table View", "Compact tabular display"),
        DETAILED("Detailed View", "Full information per algorithm"),
        JSON("JSON Export", "Machine-readable JSON format");

        private final String displayName;
        /**
         * There is no getter; selectOutputFormat reads the field directly, which Java allows
         * because the enum is nested in this class.
         */
        private final String description;

        OutputFormat(String displayName, String description) {
            this.displayName = displayName;
            this.description = description;
        }

        public String getDisplayName() { return displayName; }
    }

    /**
     * These two collaborators are the only instance state, so the wizard carries nothing from one
     * start call to the next.
     */
    private final AuthenticatedSdk sdk;
    private final InputReader input;

    public AlgorithmFilterWizard(AuthenticatedSdk sdk, InputReader input) {
        this.sdk = sdk;
        this.input = input;
    }

    /**
     * Start the algorithm filter wizard.
     */
    public void start() {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printStyled("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
            Color.CYAN, Style.BOLD);
        TerminalUtils.printStyled("  Algorithm Explorer", Color.CYAN, Style.BOLD);
        TerminalUtils.printStyled("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
            Color.CYAN, Style.BOLD);
        TerminalUtils.println();
        TerminalUtils.printStyled("  Browse and filter supported algorithms",
            Color.BRIGHT_BLACK, Style.NORMAL);
        TerminalUtils.println();
        input.printCancelHint();

        // Show filter preset menu
        AlgorithmFilter filter = selectFilterPreset();
        // A null filter comes from 0 or cancel in the preset menu, or from a cancel inside the
        // custom builder; nothing is fetched in that case.
        if (filter == null) {
            return; // Cancelled
        }

        // Display filtered algorithms
        displayFilteredAlgorithms(filter);
    }

    /**
     * Select filter preset from menu.
     */
    private AlgorithmFilter selectFilterPreset() {
        TerminalUtils.println();
        // The caption prefix is 19 columns wide, so at BOX_WIDTH 63 the top border is 19 + 48
        // dashes + corner = 68 columns. This matches the bottom border (3 + 64 + 1) and the empty
        // line (3 + 63 + 2).
        String topBorder = "  ┌─ QUICK PRESETS " + "─".repeat(BOX_WIDTH - 15) + "┐";
        String bottomBorder = "  └" + "─".repeat(BOX_WIDTH + 1) + "┘";
        String emptyLine = "  │" + " ".repeat(BOX_WIDTH) + " │";

        TerminalUtils.printStyled(topBorder, Color.BRIGHT_BLACK, Style.NORMAL);
        TerminalUtils.println(emptyLine);

        FilterPreset[] presets = FilterPreset.values();
        for (int i = 0; i < presets.length; i++) {
            FilterPreset preset = presets[i];
            // Truncate description to fit in box
            // Format: "1. Name Description" -> need to account for number, space, name, space, description
            int numberWidth = 2; // "1." or "10."
            int displayNameLength = preset.getDisplayName().length();
            // Calculate available space: BOX_WIDTH - 2 (margins) - numberWidth - 2 (". ") - displayNameLength - 1 (space)
            int availableForDesc = BOX_WIDTH - 2 - numberWidth - 2 - displayNameLength - 1;
            // For example, "Hybrid/Composite Algorithms" is 27 characters, which leaves 56 - 27 =
            // 29 columns. Its 46-character description is therefore cut to its first 26 characters
            // plus "...".
            String truncatedDesc = truncateWithEllipsis(preset.getDescription(), availableForDesc);
            // %2d right-aligns one-digit numbers so " 1." and "10." take the same width. With the
            // 29-character description above, the content is 2 + 2 + 27 + 1 + 29 = 61 columns,
            // exactly the padding width used on the next line.
            String content = String.format("%2d. %s %s", i + 1, preset.getDisplayName(), truncatedDesc);
            // Pads the content to BOX_WIDTH - 2 = 61 columns so the closing bar lands at column
            // 68, like the borders. The width budget above is what keeps content from exceeding 61
            // columns and pushing the bar out.
            String line = String.format("  │  %-" + (BOX_WIDTH - 2) + "s │", content);
            // Highlight Hybrid as recommended
            if (preset == FilterPreset.HYBRID_COMPOSITE ||
                preset == FilterPreset.HYBRID_ENCRYPTION ||
                preset == FilterPreset.HYBRID_SIGNATURES) {
                TerminalUtils.printStyled(line, Color.GREEN, Style.BOLD);
            } else if (preset == FilterPreset.CUSTOM_FILTER) {
                TerminalUtils.printStyled(line, Color.YELLOW, Style.NORMAL);
            } else {
                TerminalUtils.println(line);
            }
        }

        TerminalUtils.println(emptyLine);
        TerminalUtils.printStyled(bottomBorder, Color.BRIGHT_BLACK, Style.NORMAL);
        TerminalUtils.println();

        // 0 is inside the accepted range so that it can mean cancel; a null return is handled the
        // same way just below.
        Integer choice = input.readIntWithCancel(
            "Select preset [1-" + (presets.length) + ", 0=cancel]: ", 0, presets.length);

        if (choice == null || choice == 0) {
            TerminalUtils.printStatus("Algorithm explorer cancelled.", StatusIcon.INFO);
            return null;
        }

        // The number shown on screen is 1-based and the array is 0-based. This line relies on the
        // read keeping the value within 1..presets.length once 0 has been handled.
        FilterPreset selected = presets[choice - 1];

        // Build filter based on selection
        return switch (selected) {
            // The three hybrid presets print an explanation and wait for Enter before returning
            // their filter; whatever is typed at that pause is ignored.
            case HYBRID_COMPOSITE -> {
                TerminalUtils.println();
                TerminalUtils.printStyled("  \u2139\ufe0f  HYBRID ALGORITHMS:", Color.GREEN, Style.BOLD);
                TerminalUtils.println("  • Pre-combined Classical + PQC algorithms");
                TerminalUtils.println("  • Server-validated combinations ready to use");
                TerminalUtils.println("  • Quantum-resistant security with classical compatibility");
                TerminalUtils.println("  • Use kty and alg directly in KeyRequest");
                TerminalUtils.println();
                input.readLine("Press Enter to continue...");

                yield AlgorithmFilter.builder()
                    .withCategory(AlgorithmInfo.Category.HYBRID)
                    .build();
            }
            case HYBRID_ENCRYPTION -> {
                TerminalUtils.println();
                TerminalUtils.printStyled("  \u2139\ufe0f  HYBRID ENCRYPTION:", Color.GREEN, Style.BOLD);
                TerminalUtils.println("  • Hybrid algorithms for encryption/decryption operations");
                TerminalUtils.println("  • Combines classical and post-quantum key encapsulation");
                TerminalUtils.println("  • Example: RSA+ML-KEM, ECDH+ML-KEM");
                TerminalUtils.println();
                input.readLine("Press Enter to continue...");

                yield AlgorithmFilter.builder()
                    .withCategory(AlgorithmInfo.Category.HYBRID)
                    .withKeyOps("encrypt", "decrypt")
                    .build();
            }
            case HYBRID_SIGNATURES -> {
                TerminalUtils.println();
                TerminalUtils.printStyled("  \u2139\ufe0f  HYBRID SIGNATURES:", Color.GREEN, Style.BOLD);
                TerminalUtils.println("  • Hybrid algorithms for digital signature operations");
                TerminalUtils.println("  • Combines classical and post-quantum signature schemes");
                TerminalUtils.println("  • Example: ECDSA+ML-DSA, RSA+SLH-DSA");
                TerminalUtils.println();
                input.readLine("Press Enter to continue...");

                yield AlgorithmFilter.builder()
                    .withCategory(AlgorithmInfo.Category.HYBRID)
                    .withKeyOps("sign", "verify")
                    .build();
            }
            // A builder with nothing set gives the unfiltered catalog. displayFilteredAlgorithms
            // later prints active filters only when hasFilters reports some.
            case ALL_ALGORITHMS -> AlgorithmFilter.builder().build();
            case PQC_ENCRYPTION -> AlgorithmFilter.builder()
                .withCategory(AlgorithmInfo.Category.POST_QUANTUM)
                .withKeyOps("encrypt", "decrypt")
                .build();
            case PQC_SIGNATURES -> AlgorithmFilter.builder()
                .withCategory(AlgorithmInfo.Category.POST_QUANTUM)
                .withKeyOps("sign", "verify")
                .build();
            case CLASSICAL_ENCRYPTION -> AlgorithmFilter.builder()
                .withCategory(AlgorithmInfo.Category.CLASSICAL)
                .withKeyOps("encrypt", "decrypt")
                .build();
            case CLASSICAL_SIGNATURES -> AlgorithmFilter.builder()
                .withCategory(AlgorithmInfo.Category.CLASSICAL)
                .withKeyOps("sign", "verify")
                .build();
            // Filters on exact level 5 only, the same call the custom builder makes in its
            // exact-match mode.
            case HIGH_SECURITY -> AlgorithmFilter.builder()
                .withSecurityLevel(5)
                .build();
            case NIST_ATTRIBUTED -> AlgorithmFilter.builder()
                .withStandards("NIST")
                .build();
            // This is the only case that can yield null, when the user cancels inside the builder.
            // The cancel message above is not printed on that path.
            case CUSTOM_FILTER -> buildCustomFilter();
        };
    }

    /**
     * Build custom filter interactively.
     */
    private AlgorithmFilter buildCustomFilter() {
        // Walks six sections in a fixed order (category, status, security level, key operations,
        // standards, key type) and adds to one builder only what the user picks. A cancel at any
        // numbered menu prompt returns null and drops everything collected so far, while Enter or
        // a "no" answer just skips that section.
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printStyled("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
            Color.CYAN, Style.BOLD);
        TerminalUtils.printStyled("  Custom Filter Builder", Color.CYAN, Style.BOLD);
        TerminalUtils.printStyled("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
            Color.CYAN, Style.BOLD);
        TerminalUtils.println();
        TerminalUtils.printStyled("  Configure filter criteria (press Enter to skip any option)",
            Color.BRIGHT_BLACK, Style.NORMAL);
        TerminalUtils.println();

        AlgorithmFilter.Builder builder = AlgorithmFilter.builder();

        // 1. Category filter
        String categoryTop = "  ┌─ CATEGORY " + "─".repeat(BOX_WIDTH - 10) + "┐";
        String categoryBottom = "  └" + "─".repeat(BOX_WIDTH) + "┘";

        // constants and menuEntries are read as parallel lists: entry i is labelled i + 1 and
        // selects constant i, so both must list the constants in the same order.
        List<AlgorithmInfo.Category> categories = EnumVocabulary.ALGORITHM_CATEGORY.constants();
        List<String> categoryEntries = EnumVocabulary.ALGORITHM_CATEGORY.menuEntries(CATEGORY_BLURBS);
        // The skip choice is numbered one past the last constant, for example 4 when there are
        // three categories. It is also passed as the value for a bare Enter, matching the prompt.
        int categorySkip = categories.size() + 1;

        TerminalUtils.println(categoryTop);
        for (int i = 0; i < categoryEntries.size(); i++) {
            String line = formatBoxLine((i + 1) + ". " + categoryEntries.get(i));
            if (categories.get(i) == RECOMMENDED_CATEGORY) {
                TerminalUtils.printStyled(line, Color.GREEN, Style.BOLD);
            } else {
                TerminalUtils.println(line);
            }
        }
        TerminalUtils.println(formatBoxLine(categorySkip + ". (Skip) - Show all categories"));
        TerminalUtils.println(categoryBottom);
        TerminalUtils.println();

        Integer categoryChoice = input.readIntWithCancel(
            "Category [1-" + categorySkip + ", Enter=skip, 'cancel'=back]: ", 1, categorySkip, categorySkip);
        // Null here means the user backed out. Returning null makes selectFilterPreset return null
        // as well, so no fetch happens.
        if (categoryChoice == null) {
            return null;
        }
        // The Integer is unboxed for this comparison, so values are compared, not references.
        if (categoryChoice != categorySkip) {
            builder.withCategory(categories.get(categoryChoice - 1));
        }

        // 2. Status filter
        TerminalUtils.println();
        String statusTop = "  ┌─ STATUS " + "─".repeat(BOX_WIDTH - 8) + "┐";
        String statusBottom = "  └" + "─".repeat(BOX_WIDTH) + "┘";

        List<AlgorithmInfo.Status> statuses = EnumVocabulary.ALGORITHM_STATUS.constants();
        List<String> statusEntries = EnumVocabulary.ALGORITHM_STATUS.menuEntries(STATUS_BLURBS);
        int statusSkip = statuses.size() + 1;

        TerminalUtils.println(statusTop);
        for (int i = 0; i < statusEntries.size(); i++) {
            TerminalUtils.println(formatBoxLine((i + 1) + ". " + statusEntries.get(i)));
        }
        TerminalUtils.println(formatBoxLine(statusSkip + ". (Skip) - Show all statuses"));
        TerminalUtils.println(statusBottom);
        TerminalUtils.println();

        Integer statusChoice = input.readIntWithCancel(
            "Status [1-" + statusSkip + ", Enter=skip, 'cancel'=back]: ", 1, statusSkip, statusSkip);
        if (statusChoice == null) {
            return null;
        }
        // Same scheme as category: the skip number leaves status unset, and any other number maps
        // back to index choice - 1.
        if (statusChoice != statusSkip) {
            builder.withStatus(statuses.get(statusChoice - 1));
        }

        // 3. Security Level filter
        TerminalUtils.println();
        String securityTop = "  ┌─ SECURITY LEVEL " + "─".repeat(BOX_WIDTH - 16) + "┐";
        String securityBottom = "  └" + "─".repeat(BOX_WIDTH) + "┘";

        TerminalUtils.println(securityTop);
        TerminalUtils.println(formatBoxLine("NIST security levels: 1, 3, or 5"));
        TerminalUtils.println(formatBoxLine("• Level 1: 128-bit security (basic)"));
        TerminalUtils.println(formatBoxLine("• Level 3: 192-bit security (recommended)"));
        TerminalUtils.println(formatBoxLine("• Level 5: 256-bit security (maximum)"));
        TerminalUtils.println(securityBottom);
        TerminalUtils.println();

        // A null from confirm is treated like "no", so the section is skipped rather than the
        // builder being cancelled. The same holds for the three confirms below.
        Boolean useSecurityFilter = input.confirm("Filter by security level?", false);
        if (useSecurityFilter != null && useSecurityFilter) {
            TerminalUtils.println();
            TerminalUtils.println("  1. Exact level match");
            TerminalUtils.println("  2. Range (min/max)");
            TerminalUtils.println();

            // Mode 1 sets one exact level. Mode 2 asks for separate optional lower and upper
            // bounds.
            Integer secMode = input.readIntWithCancel("Security filter mode [1-2, 'cancel'=back]: ", 1, 2);
            if (secMode == null) {
                return null;
            }

            if (secMode == 1) {
                Integer level = input.readIntWithCancel("Security level [1, 3, or 5, 'cancel'=back]: ", 1, 5);
                if (level == null) {
                    return null;
                }
                builder.withSecurityLevel(level);
            } else {
                // Each bound is optional, with null passed as the Enter value. A null result only
                // leaves that bound unset and does not leave the method, so either bound, both or
                // neither may end up set.
                Integer minLevel = input.readIntWithCancel("Minimum level [1, 3, 5, Enter=none, 'cancel'=back]: ", 1, 5, null);
                if (minLevel != null) {
                    builder.withMinSecurityLevel(minLevel);
                }
                Integer maxLevel = input.readIntWithCancel("Maximum level [1, 3, 5, Enter=none, 'cancel'=back]: ", 1, 5, null);
                if (maxLevel != null) {
                    builder.withMaxSecurityLevel(maxLevel);
                }
            }
        }

        // 4. Key Operations filter
        TerminalUtils.println();
        String keyOpsTop = "  ┌─ KEY OPERATIONS " + "─".repeat(BOX_WIDTH - 16) + "┐";
        String keyOpsBottom = "  └" + "─".repeat(BOX_WIDTH) + "┘";

        TerminalUtils.println(keyOpsTop);
        TerminalUtils.println(formatBoxLine("Filter by required operations:"));
        TerminalUtils.println(formatBoxLine("encrypt, decrypt, sign, verify"));
        TerminalUtils.println(keyOpsBottom);
        TerminalUtils.println();

        Boolean useOpsFilter = input.confirm("Filter by key operations?", false);
        if (useOpsFilter != null && useOpsFilter) {
            TerminalUtils.println();
            TerminalUtils.println("  Select required operations:");
            TerminalUtils.println("  1. Encryption (encrypt, decrypt)");
            TerminalUtils.println("  2. Signatures (sign, verify)");
            TerminalUtils.println("  3. Custom (enter manually)");
            TerminalUtils.println();

            Integer opsChoice = input.readIntWithCancel("Operations [1-3, 'cancel'=back]: ", 1, 3);
            if (opsChoice == null) {
                return null;
            }

            // Choices 1 and 2 set the same operation pairs that the preset menu uses; choice 3
            // reads free text instead.
            switch (opsChoice) {
                case 1 -> builder.withKeyOps("encrypt", "decrypt");
                case 2 -> builder.withKeyOps("sign", "verify");
                case 3 -> {
                    // Splits on commas and trims each piece, so "sign, verify " becomes [sign,
                    // verify] with its case kept. A null or blank line leaves key operations
                    // unset.
                    String ops = input.readLine("Enter operations (comma-separated): ");
                    if (ops != null && !ops.isBlank()) {
                        String[] opsArray = ops.split(",");
                        for (int i = 0; i < opsArray.length; i++) {
                            opsArray[i] = opsArray[i].trim();
                        }
                        builder.withKeyOps(opsArray);
                    }
                }
            }
        }

        // 5. Standards filter
        TerminalUtils.println();
        String standardsTop = "  ┌─ STANDARDS COMPLIANCE " + "─".repeat(BOX_WIDTH - 22) + "┐";
        String standardsBottom = "  └" + "─".repeat(BOX_WIDTH) + "┘";

        TerminalUtils.println(standardsTop);
        TerminalUtils.println(formatBoxLine("Filter by regulatory standards:"));
        TerminalUtils.println(formatBoxLine("NIST, BSI, ANSSI, ENISA, ISO, ETSI, CNSA"));
        TerminalUtils.println(standardsBottom);
        TerminalUtils.println();

        Boolean useStandardsFilter = input.confirm("Filter by standards?", false);
        if (useStandardsFilter != null && useStandardsFilter) {
            // Standards are also upper-cased, so "nist, bsi" becomes [NIST, BSI], the same form
            // the NIST preset passes.
            String standards = input.readLine("Enter standards (comma-separated, e.g., NIST,BSI): ");
            if (standards != null && !standards.isBlank()) {
                String[] stdArray = standards.split(",");
                for (int i = 0; i < stdArray.length; i++) {
                    stdArray[i] = stdArray[i].trim().toUpperCase();
                }
                builder.withStandards(stdArray);
            }
        }

        // 6. Key Type filter
        TerminalUtils.println();
        String keyTypeTop = "  ┌─ KEY TYPE " + "─".repeat(BOX_WIDTH - 10) + "┐";
        String keyTypeBottom = "  └" + "─".repeat(BOX_WIDTH) + "┘";

        TerminalUtils.println(keyTypeTop);
        TerminalUtils.println(formatBoxLine("Filter by specific key types:"));
        TerminalUtils.println(formatBoxLine("ML-KEM, ML-DSA, RSA, EC, oct, FALCON, SLH-DSA, etc."));
        TerminalUtils.println(keyTypeBottom);
        TerminalUtils.println();

        Boolean useKtyFilter = input.confirm("Filter by key type?", false);
        if (useKtyFilter != null && useKtyFilter) {
            // Key types are trimmed but keep their case, unlike standards, so " ML-KEM,RSA"
            // becomes [ML-KEM, RSA].
            String kty = input.readLine("Enter key types (comma-separated, e.g., ML-KEM,RSA): ");
            if (kty != null && !kty.isBlank()) {
                String[] ktyArray = kty.split(",");
                for (int i = 0; i < ktyArray.length; i++) {
                    ktyArray[i] = ktyArray[i].trim();
                }
                builder.withKty(ktyArray);
            }
        }

        TerminalUtils.println();
        // The filter is built even if every section was skipped, which gives the same empty filter
        // as the View All preset.
        return builder.build();
    }

    /**
     * Display filtered algorithms in selected format.
     */
    private void displayFilteredAlgorithms(AlgorithmFilter filter) {
        // Only AnkaSecureSdkException is caught. It covers both the first fetch and the refetch
        // after a new filter, and in either case the view ends after a message and an Enter pause.
        try {
            TerminalUtils.printStatus("Fetching algorithms...", StatusIcon.INFO);

            List<AlgorithmInfo> algorithms = sdk.getSupportedAlgorithms(filter);

            // A null or empty list leaves before the results loop starts, listing any active
            // criteria so the user can see what excluded everything.
            if (algorithms == null || algorithms.isEmpty()) {
                TerminalUtils.println();
                TerminalUtils.printStatus("No algorithms match the specified filters.", StatusIcon.WARNING);

                if (filter != null && filter.hasFilters()) {
                    printActiveFilters(filter);
                }

                waitForEnter();
                return;
            }

            // Display loop with format selection
            OutputFormat currentFormat = OutputFormat.TABLE;
            // currentFormat persists across passes, so after a format change every later redraw
            // uses the new format, including the redraw after viewing details.
            boolean continueViewing = true;

            while (continueViewing) {
                // Each pass clears the screen and redraws the header, the list and the action box,
                // wiping any output from the previous action.
                TerminalUtils.clearScreen();
                TerminalUtils.println();
                TerminalUtils.printStyled("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
                    Color.CYAN, Style.BOLD);
                TerminalUtils.printStyled("  Found " + algorithms.size() + " algorithm(s)", Color.CYAN, Style.BOLD);
                TerminalUtils.printStyled("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
                    Color.CYAN, Style.BOLD);
                TerminalUtils.println();

                // Display in current format
                switch (currentFormat) {
                    case TABLE -> displayTable(algorithms);
                    case DETAILED -> displayDetailed(algorithms);
                    case JSON -> displayJson(algorithms);
                }

                // Action menu
                TerminalUtils.println();
                String actionsTop = "  ┌─ ACTIONS " + "─".repeat(BOX_WIDTH - 9) + "┐";
                String actionsBottom = "  └" + "─".repeat(BOX_WIDTH) + "┘";

                TerminalUtils.printStyled(actionsTop, Color.BRIGHT_BLACK, Style.NORMAL);
                TerminalUtils.println(formatBoxLine("1. Change format (Table/Detailed/JSON)"));
                TerminalUtils.println(formatBoxLine("2. View algorithm details"));
                TerminalUtils.println(formatBoxLine("3. New filter"));
                TerminalUtils.println(formatBoxLine("0. Back to menu"));
                TerminalUtils.printStyled(actionsBottom, Color.BRIGHT_BLACK, Style.NORMAL);
                TerminalUtils.println();

                // Null and 0 both end the loop and return to the caller.
                Integer action = input.readIntWithCancel("Action [0-3]: ", 0, 3);
                if (action == null || action == 0) {
                    continueViewing = false;
                } else if (action == 1) {
                    // Cancelling the format menu resets the view to TABLE rather than keeping the
                    // previous format.
                    currentFormat = selectOutputFormat();
                    if (currentFormat == null) {
                        currentFormat = OutputFormat.TABLE;
                    }
                } else if (action == 2) {
                    // View algorithm details
                    viewAlgorithmDetails(algorithms);
                } else if (action == 3) {
                    // New filter - go back to preset selection
                    AlgorithmFilter newFilter = selectFilterPreset();
                    // A cancelled new filter keeps the current filter and list, and the loop
                    // simply redraws them.
                    if (newFilter != null) {
                        filter = newFilter;
                        // The new list replaces the old one for the rest of the loop. If it is
                        // empty, the whole view ends instead of returning to the old results, and
                        // active filters are not printed on this path.
                        algorithms = sdk.getSupportedAlgorithms(filter);
                        if (algorithms == null || algorithms.isEmpty()) {
                            TerminalUtils.printStatus("No algorithms match the new filters.", StatusIcon.WARNING);
                            waitForEnter();
                            continueViewing = false;
                        }
                    }
                }
            }

        } catch (AnkaSecureSdkException e) {
            // The printed text is whatever SdkErrorHandler.extractMessage returns for the
            // exception.
            TerminalUtils.printStatus("Error fetching algorithms: " + SdkErrorHandler.extractMessage(e),
                StatusIcon.ERROR);
            waitForEnter();
        }
    }

    /**
     * Select output format.
     */
    private OutputFormat selectOutputFormat() {
        TerminalUtils.println();
        TerminalUtils.println("  Select output format:");
        OutputFormat[] formats = OutputFormat.values();
        for (int i = 0; i < formats.length; i++) {
            // Lists each format's name and description, numbered from 1 in declaration order.
            TerminalUtils.println("  " + (i + 1) + ". " + formats[i].getDisplayName() +
                " - " + formats[i].description);
        }
        TerminalUtils.println();

        Integer choice = input.readIntWithCancel("Format [1-" + formats.length + ", 'cancel'=back]: ", 1, formats.length);
        if (choice == null) {
            return null;
        }
        // choice - 1 maps the 1-based number shown on screen to the array index. Null is returned
        // on cancel, and the caller turns it into TABLE.
        return formats[choice - 1];
    }

    /**
     * Display algorithms in table format.
     */
    private void displayTable(List<AlgorithmInfo> algorithms) {
        // The columns are fixed in this order, so each addRow below must supply six values in the
        // same order.
        TableFormatter table = new TableFormatter(
            List.of("#", "Algorithm", "Type", "Category", "Level", "Status"),
            15
        );

        int rowNum = 1;
        for (AlgorithmInfo alg : algorithms) {
            // Server-provided strings pass through InertText.text before display. A missing
            // category or level shows N/A, and a missing status shows UNKNOWN.
            table.addRow(
                String.valueOf(rowNum++),
                InertText.text(alg.getAlg()),
                InertText.text(alg.getKty()),
                (alg.getCategoryAsString() != null ? InertText.text(alg.getCategoryAsString()) : "N/A"),
                (alg.getSecurityLevel() != null ? String.valueOf(alg.getSecurityLevel()) : "N/A"),
                (alg.getStatusAsString() != null ? InertText.text(alg.getStatusAsString()) : "UNKNOWN")
            );
        }

        // Printing is handed to TableFormatter, which gets the wizard's input reader for paging.
        table.printWithPagination(input);
    }

    /**
     * Display algorithms in detailed format.
     */
    private void displayDetailed(List<AlgorithmInfo> algorithms) {
        // Prints one ruled block per algorithm, numbered from 1 like the table, so the numbers
        // match what option 2 of the action menu accepts.
        int rowNum = 1;
        for (AlgorithmInfo alg : algorithms) {
            TerminalUtils.println("  \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
            TerminalUtils.printStyled("  #" + rowNum++ + " - " + InertText.text(alg.getAlg()),
                Color.CYAN, Style.BOLD);
            TerminalUtils.println("  Key Type       : " + InertText.text(alg.getKty()));
            TerminalUtils.println("  Algorithm      : " + InertText.text(alg.getAlg()));
            // Unlike the table, a missing category prints UNKNOWN here.
            TerminalUtils.println("  Category       : " +
                (alg.getCategoryAsString() != null ? InertText.text(alg.getCategoryAsString()) : "UNKNOWN"));
            TerminalUtils.println("  Key Operations : " + InertText.text(String.join(", ", alg.getKeyOps())));
            TerminalUtils.println("  Status         : " +
                (alg.getStatusAsString() != null ? InertText.text(alg.getStatusAsString()) : "UNKNOWN"));
            // The sunset date is printed in its own string form rather than through InertText.
            TerminalUtils.println("  Sunset Date    : " + (alg.getSunsetDate() != null ? alg.getSunsetDate() : "N/A"));
            TerminalUtils.println("  Advisory       : " +
                (alg.getAdvisory() != null ? InertText.text(alg.getAdvisory()) : "None"));
            TerminalUtils.println("  Security Level : " + (alg.getSecurityLevel() != null ? alg.getSecurityLevel() : "N/A"));
            TerminalUtils.println("  Standards      : " +
                (alg.getStandards() != null && !alg.getStandards().isEmpty() ?
                    InertText.text(String.join(", ", alg.getStandards())) : "None"));

            // The composite lines appear only when a composite mode is present, and the Components
            // line repeats the algorithm name.
            if (alg.getCompositeModeAsString() != null) {
                TerminalUtils.println("  Composite Mode : " + InertText.text(alg.getCompositeModeAsString()));
                TerminalUtils.println("  Components     : " + InertText.text(alg.getAlg()));
            }
        }
        TerminalUtils.println("  \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
    }

    /**
     * Display algorithms in JSON format.
     */
    private void displayJson(List<AlgorithmInfo> algorithms) {
        Gson gson = JsonUtil.createGson();
        // The whole list is serialised with the Gson from JsonUtil, and the resulting text is
        // passed through terminalSafe before printing.
        TerminalUtils.println(JsonUtil.terminalSafe(gson.toJson(algorithms)));
    }

    /**
     * View details of specific algorithm.
     */
    private void viewAlgorithmDetails(List<AlgorithmInfo> algorithms) {
        TerminalUtils.println();
        TerminalUtils.println("  Enter algorithm name or number (1-" + algorithms.size() + "):");
        // Accepts either a 1-based row number or part of a name. Null or blank input returns at
        // once, without a pause.
        String selection = input.readLine("  Selection: ");

        if (selection == null || selection.isBlank()) {
            return;
        }

        AlgorithmInfo selected = null;
        try {
            // Try as number
            int index = Integer.parseInt(selection.trim());
            // A number outside 1..size selects nothing and is not retried as a name, so with three
            // algorithms the entry "5" ends in the no-match warning.
            if (index >= 1 && index <= algorithms.size()) {
                selected = algorithms.get(index - 1);
            }
        } catch (NumberFormatException e) {
            // Try as algorithm name
            String searchName = selection.trim().toUpperCase();
            // The name search is a case-insensitive substring match, and the first hit in list
            // order wins, so "kem" picks the first algorithm whose name contains KEM.
            for (AlgorithmInfo alg : algorithms) {
                if (alg.getAlg().toUpperCase().contains(searchName)) {
                    selected = alg;
                    break;
                }
            }
        }

        // A match is shown through AlgorithmHelper. Both outcomes pause for Enter, because the
        // results loop clears the screen as soon as this returns.
        if (selected != null) {
            AlgorithmHelper.displayAlgorithmDetails(selected);
            waitForEnter();
        } else {
            // Do not echo the rejected input back: it could be a secret typed into the wrong prompt.
            TerminalUtils.printStatus("No algorithm matches that entry (it is not repeated, " +
                    "since it could be a secret typed into the wrong prompt)", StatusIcon.WARNING);
            waitForEnter();
        }
    }

    /**
     * Print active filters.
     */
    private void printActiveFilters(AlgorithmFilter filter) {
        // Prints only the criteria that are set, in a fixed order. List criteria are comma-joined,
        // so key operations [encrypt, decrypt] print as "encrypt, decrypt".
        TerminalUtils.println();
        TerminalUtils.printStyled("  Active filters:", Color.BRIGHT_BLACK, Style.NORMAL);
        if (filter.getCategory() != null) {
            TerminalUtils.println("    Category: " + filter.getCategory());
        }
        if (filter.getStatus() != null) {
            TerminalUtils.println("    Status: " + filter.getStatus());
        }
        if (filter.getMinSecurityLevel() != null) {
            TerminalUtils.println("    Min Security Level: " + filter.getMinSecurityLevel());
        }
        if (filter.getMaxSecurityLevel() != null) {
            TerminalUtils.println("    Max Security Level: " + filter.getMaxSecurityLevel());
        }
        if (filter.getKeyOps() != null) {
            TerminalUtils.println("    Key Operations: " + String.join(", ", filter.getKeyOps()));
        }
        if (filter.getStandards() != null) {
            TerminalUtils.println("    Standards: " + String.join(", ", filter.getStandards()));
        }
        if (filter.getKty() != null) {
            TerminalUtils.println("    Key Types: " + String.join(", ", filter.getKty()));
        }
        if (filter.getAlg() != null) {
            TerminalUtils.println("    Algorithms: " + String.join(", ", filter.getAlg()));
        }
    }

    /**
     * Truncate text with ellipsis if it exceeds max length.
     */
    private String truncateWithEllipsis(String text, int maxLength) {
        // Null text yields an empty string, and text at or under maxLength is returned unchanged.
        if (text == null) {
            return "";
        }
        if (text.length() <= maxLength) {
            return text;
        }
        // Longer text keeps its first maxLength - 3 characters plus three dots, so the result is
        // exactly maxLength long; for example, 46 characters cut to 29 keep 26.
        return text.substring(0, maxLength - 3) + "...";
    }

    /**
     * Format a line inside a box with proper padding.
     */
    private String formatBoxLine(String content) {
        // Box structure: "  ┌─ ... ┐" or "  │  content  │"
        // Total inner width should be BOX_WIDTH characters between the │ characters
        String formatted = String.format("  │  %-" + (BOX_WIDTH - 2) + "s│", content);
        // The result is 5 + 61 + 1 = 67 columns, one fewer than the preset rows, which add a space
        // before the bar. Content over 61 characters is not cut and pushes the bar to the right.
        return formatted;
    }

    /**
     * Prints a blank line, then blocks on a read whose text is discarded. It is called after
     * messages that the next screen clear or return would otherwise hide.
     */
    private void waitForEnter() {
        TerminalUtils.println();
        input.readLine("Press Enter to continue...");
    }
}
