/*
 * Walks the user through a fixed run of console prompts (category, standards, minimum security
 * level, then recommended-only) and builds a FilterCriteria from the answers. It returns null as
 * soon as a prompt yields null. The algorithm list passed in feeds the standards dialog in
 * StandardsSelectionHelper and the later check that a PQC-only filter still matches at least one
 * post-quantum algorithm under the chosen standards. Separately, groupByFamily buckets and orders
 * algorithms by kty, and displayGroupedAlgorithms prints them in AlgorithmMetadataEnricher's
 * compact form, returning a flat list whose positions match the printed numbers. All state is
 * local, so nothing carries over between calls.
 */
package co.alvovio.ankasecure.core.cli.interactive;

import co.alvovio.ankasecure.cli.common.interactive.InputReader;
import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.metadata.AlgorithmMetadataEnricher;
import co.alvovio.ankasecure.core.cli.model.FilterCriteria;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class for Advanced Mode wizard steps.
 * 
 * <p>
 * Provides methods for filter configuration, algorithm grouping, and enhanced
 * display.
 * </p>
 */
public class AdvancedModeHelper {

    /**
     * Configure algorithm filters (category, standards, security level, etc.).
     * 
     * @param input Input reader for user interaction
     * @param algorithms Available algorithms used for standards selection and conflict checks
     * @return Configured FilterCriteria, or null if user cancels
     */
    public static FilterCriteria configureFilters(InputReader input, List<AlgorithmInfo> algorithms) {
        // Clear screen and show clean header for filter configuration
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Algorithm Filters (Optional)");
        TerminalUtils.println();

        // Use typography hierarchy for guidance text
        TerminalUtils.printStyled("  Configure filters to narrow down algorithm choices",
                TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
        TerminalUtils.printStyled("  Press Enter to skip any filter", TerminalUtils.Color.BRIGHT_BLACK,
                TerminalUtils.Style.ITALIC);
        TerminalUtils.println();

        // Starts with no filters set; each step below sets a field only when the user picks
        // something other than the default, so a skipped step leaves its field unset.
        FilterCriteria filters = new FilterCriteria();

        // 1. Category Filter (PQC vs Classical vs All)
        TerminalUtils.println("  Category Filter:");
        TerminalUtils.println("    1. Show all algorithms");
        TerminalUtils.println("    2. Post-Quantum algorithms only");
        TerminalUtils.println("    3. Classical algorithms only");
        TerminalUtils.println();

        // The accepted range is 0 to 3. Choices 0 and 1 both fall through the switch without
        // setting anything, which gives the "show all" result. A null return is treated as a
        // cancel of the whole wizard.
        Integer categoryChoice = input.readInt("Category [1-3, default=1]: ", 0, 3);
        if (categoryChoice == null) {
            return null; // Cancelled
        }

        if (categoryChoice != null) {
            switch (categoryChoice) {
                case 2:
                    filters.setPqcOnly(true);
                    break;
                case 3:
                    filters.setClassicalOnly(true);
                    break;
            }
        }

        // 2. Standards Filter (reusable dialog)
        TerminalUtils.println();
        TerminalUtils.printStyled("  Standards Filter (Optional):", TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
        TerminalUtils.printStyled("    Select specific country/region standards", TerminalUtils.Color.BRIGHT_BLACK,
                TerminalUtils.Style.ITALIC);
        TerminalUtils.println();

        // A null answer ends the wizard with null, as with the other prompts, while false simply
        // moves on to the security level step.
        Boolean configureStandards = input.confirm("Configure standards filter?", false);
        if (configureStandards == null) {
            return null; // Cancelled
        }

        if (configureStandards != null && configureStandards) {
            TerminalUtils.clearScreen();
            TerminalUtils.println();
            TerminalUtils.printHeader("Standards Filter");
            TerminalUtils.println();

            // Use reusable StandardsSelectionHelper component
            Set<String> selectedStandards = StandardsSelectionHelper.selectStandards(input, algorithms, true);
            // selectStandards returns a set holding one standard, an empty set when the user
            // enters 0 to skip, or null when no algorithm carries a standard or the prompt was
            // cancelled. Each case other than a real selection leaves the standards filter unset,
            // and the wizard continues rather than returning null.
            if (selectedStandards != null && !selectedStandards.isEmpty()) {
                filters.setRequiredStandards(selectedStandards);
            }
        }

        // 3. Security Level Filter
        TerminalUtils.println();
        TerminalUtils.println("  Minimum Security Level:");
        TerminalUtils.println("    1. Level 1+ (Basic) - All algorithms");
        TerminalUtils.println("    2. Level 3+ (Balanced) - Production grade");
        TerminalUtils.println("    3. Level 5 (Maximum) - Highest security only");
        TerminalUtils.println();

        // Menu numbers map to levels: 2 stores a minimum of 3 and 3 stores 5. For example,
        // choosing 3 calls setMinSecurityLevel(5). Choices 0 and 1 fail the guard below and leave
        // the minimum unset.
        Integer levelChoice = input.readInt("Min level [1-3, default=1]: ", 0, 3);
        if (levelChoice == null) {
            return null; // Cancelled
        }

        if (levelChoice != null && levelChoice > 1) {
            int minLevel = switch (levelChoice) {
                case 2 -> 3; // Level 3+
                case 3 -> 5; // Level 5
                default -> 1; // Level 1+
            };
            filters.setMinSecurityLevel(minLevel);
        }

        // 4. Recommended Filter
        TerminalUtils.println();
        // A null answer cancels the wizard; true sets recommendedOnly, and false leaves it unset.
        Boolean recommendedOnly = input.confirm("Show only RECOMMENDED algorithms?", false);
        if (recommendedOnly == null) {
            return null; // Cancelled
        }

        if (recommendedOnly != null && recommendedOnly) {
            filters.setRecommendedOnly(true);
        }

        // Validate filter combination for conflicts
        TerminalUtils.println();
        // Runs only when PQC-only and at least one required standard are both set. The selection
        // counts as covered when some POST_QUANTUM algorithm lists any of the required standards.
        // Example: with required {GOST} and no post-quantum algorithm naming GOST,
        // hasPQCWithStandards is false and the warning is shown.
        if (filters.isPqcOnly() && filters.getRequiredStandards() != null
                && !filters.getRequiredStandards().isEmpty()) {
            // Check if any PQC algorithms exist for selected standards
            boolean hasPQCWithStandards = algorithms.stream()
                    .anyMatch(alg -> AlgorithmInfo.Category.POST_QUANTUM.equals(alg.getCategory()) &&
                            alg.getStandards() != null &&
                            !Collections.disjoint(alg.getStandards(), filters.getRequiredStandards()));

            if (!hasPQCWithStandards) {
                String selectedStandards = String.join(", ", filters.getRequiredStandards());

                TerminalUtils.println();
                TerminalUtils.printStyled("  ⚠️  WARNING: Filter Conflict Detected", TerminalUtils.Color.YELLOW,
                        TerminalUtils.Style.BOLD);
                TerminalUtils.println();
                TerminalUtils.println("  Your filter selections:");
                TerminalUtils.println("  • Category: Post-Quantum algorithms only");
                TerminalUtils.println("  • Standards: " + selectedStandards);
                TerminalUtils.println();
                TerminalUtils.println("  PROBLEM: " + selectedStandards
                        + " standards have no Post-Quantum algorithms available.");
                TerminalUtils.println("           Only Classical algorithms are available for this standard.");
                TerminalUtils.println();
                TerminalUtils.println("  Your options:");
                TerminalUtils.println("  1. Continue with Classical algorithms (remove PQC-only filter)");
                TerminalUtils.println("  2. Switch to global standards (NIST/ISO) with PQC");
                TerminalUtils.println("  3. Cancel and reconfigure filters");
                TerminalUtils.println();

                // Here the range is 1 to 3 with no skip value. A null answer or 3 discards every
                // choice made so far by returning null.
                Integer conflictChoice = input.readInt("Your choice [1-3]: ", 1, 3);
                if (conflictChoice == null || conflictChoice == 3) {
                    return null; // Cancel
                }

                if (conflictChoice == 2) {
                    // Switch to NIST/ISO standards
                    Set<String> globalStandards = new HashSet<>();
                    // The replacement set holds both NIST and ISO, so an algorithm listing either
                    // one passes the disjoint test used in the check.
                    globalStandards.add("NIST");
                    globalStandards.add("ISO");
                    filters.setRequiredStandards(globalStandards);
                    filters.setPqcOnly(true); // Keep PQC filter
                    TerminalUtils.println();
                    TerminalUtils.printStatus("Switched to NIST+ISO standards with PQC-only filter",
                            TerminalUtils.StatusIcon.INFO);
                } else {
                    // Remove PQC-only filter, show Classical
                    filters.setPqcOnly(false);
                    TerminalUtils.println();
                    TerminalUtils.printStatus(
                            "Removed PQC-only filter. Showing Classical algorithms from " + selectedStandards,
                            TerminalUtils.StatusIcon.INFO);
                }
            }
        }

        // Re-validate after a possible switch to NIST/ISO standards
        TerminalUtils.println();
        // Repeats the same test against whatever standards are now set, so a switch to NIST and
        // ISO is checked against the algorithm list. If those also lack post-quantum algorithms,
        // the same three options are offered once more, and the result of that second prompt is
        // returned without another check.
        if (filters.isPqcOnly() && filters.getRequiredStandards() != null
                && !filters.getRequiredStandards().isEmpty()) {
            boolean hasPQCWithStandards = algorithms.stream()
                    .anyMatch(alg -> AlgorithmInfo.Category.POST_QUANTUM.equals(alg.getCategory()) &&
                            alg.getStandards() != null &&
                            !Collections.disjoint(alg.getStandards(), filters.getRequiredStandards()));

            if (!hasPQCWithStandards) {
                String selectedStandards = String.join(", ", filters.getRequiredStandards());

                TerminalUtils.println();
                TerminalUtils.printStyled("  ⚠️  WARNING: Filter Conflict Detected", TerminalUtils.Color.YELLOW,
                        TerminalUtils.Style.BOLD);
                TerminalUtils.println();
                TerminalUtils.println("  Your filter selections:");
                TerminalUtils.println("  • Category: Post-Quantum algorithms only");
                TerminalUtils.println("  • Standards: " + selectedStandards);
                TerminalUtils.println();
                TerminalUtils.println("  PROBLEM: " + selectedStandards
                        + " standards have no Post-Quantum algorithms available.");
                TerminalUtils.println("           Only Classical algorithms are available for this standard.");
                TerminalUtils.println();
                TerminalUtils.println("  Your options:");
                TerminalUtils.println("  1. Continue with Classical algorithms (remove PQC-only filter)");
                TerminalUtils.println("  2. Switch to global standards (NIST/ISO) with PQC");
                TerminalUtils.println("  3. Cancel and reconfigure filters");
                TerminalUtils.println();

                Integer conflictChoice = input.readInt("Your choice [1-3]: ", 1, 3);
                if (conflictChoice == null || conflictChoice == 3) {
                    return null; // Cancel
                }

                if (conflictChoice == 2) {
                    Set<String> globalStandards = new HashSet<>();
                    globalStandards.add("NIST");
                    globalStandards.add("ISO");
                    filters.setRequiredStandards(globalStandards);
                    filters.setPqcOnly(true);
                    TerminalUtils.println();
                    TerminalUtils.printStatus("Switched to NIST+ISO standards with PQC-only filter",
                            TerminalUtils.StatusIcon.INFO);
                } else {
                    filters.setPqcOnly(false);
                    TerminalUtils.println();
                    TerminalUtils.printStatus(
                            "Removed PQC-only filter. Showing Classical algorithms from " + selectedStandards,
                            TerminalUtils.StatusIcon.INFO);
                }
            }
        }

        // Show summary with status icon
        TerminalUtils.println();
        // The summary reads the final state of filters, so it reflects any change made while
        // resolving a conflict.
        if (filters.hasActiveFilters()) {
            TerminalUtils.printStatus("Active filters: " + filters.getDescription(), TerminalUtils.StatusIcon.INFO);
            TerminalUtils.println();
        } else {
            TerminalUtils.printStatus("No filters applied (showing all algorithms)", TerminalUtils.StatusIcon.INFO);
            TerminalUtils.println();
        }

        // Pauses so the summary stays on screen. The text read is ignored, and the filters are
        // returned whatever is typed.
        input.readLine("Press Enter to continue...");

        return filters;
    }

    /**
     * Group algorithms by family (KTY) for improved scanning.
     * 
     * @param algorithms List of algorithms
     * @return Map of family name to algorithms in that family
     */
    public static Map<String, List<AlgorithmInfo>> groupByFamily(List<AlgorithmInfo> algorithms) {
        // A LinkedHashMap keeps families in the order their first algorithm appears in the input,
        // so the printed family order follows the input list.
        Map<String, List<AlgorithmInfo>> groups = new LinkedHashMap<>();

        for (AlgorithmInfo alg : algorithms) {
            groups.computeIfAbsent(alg.getKty(), k -> new ArrayList<>()).add(alg);
        }

        // Sort each group by security level (descending)
        for (List<AlgorithmInfo> group : groups.values()) {
            // Orders each family by security level, highest first, treating a null level as 0 so
            // it sorts last. List.sort is stable, so equal levels keep their input order. Example:
            // levels 3, null, 5 become 5, 3, null.
            group.sort((a1, a2) -> {
                Integer l1 = a1.getSecurityLevel() != null ? a1.getSecurityLevel() : 0;
                Integer l2 = a2.getSecurityLevel() != null ? a2.getSecurityLevel() : 0;
                return l2.compareTo(l1);
            });
        }

        return groups;
    }

    /**
     * Display algorithms grouped by family.
     * 
     * @param groups Grouped algorithms
     * @return Flat list of algorithms for selection
     */
    public static List<AlgorithmInfo> displayGroupedAlgorithms(Map<String, List<AlgorithmInfo>> groups) {
        List<AlgorithmInfo> flatList = new ArrayList<>();
        // The counter runs across all families rather than restarting for each one, so every
        // printed number is unique.
        int index = 1;

        for (Map.Entry<String, List<AlgorithmInfo>> entry : groups.entrySet()) {
            String kty = entry.getKey();
            List<AlgorithmInfo> algorithms = entry.getValue();

            // Family header with styled text
            TerminalUtils.printStyled("  ▼ " + kty + " Family (" + algorithms.size() + " algorithms)",
                    TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
            TerminalUtils.println();

            // Algorithms in family (indented)
            for (AlgorithmInfo alg : algorithms) {
                String compact = AlgorithmMetadataEnricher.formatCompact(alg);

                TerminalUtils.println(String.format("    %d. %s", index, compact));
                // Adding each algorithm as it is printed keeps flatList.get(n - 1) equal to the
                // item printed as n. For example, families of 3 and 2 algorithms give numbers 1 to
                // 5, and 4 is the first algorithm of the second family.
                flatList.add(alg);
                index++;
            }
            TerminalUtils.println();
        }

        return flatList;
    }

    /**
     * Display algorithms as a numbered list in compact enriched format.
     * 
     * @param algorithms List of algorithms to display
     */
    public static void displayEnrichedList(List<AlgorithmInfo> algorithms) {
        // Numbers start at 1, so the printed number n corresponds to algorithms.get(n - 1). An
        // empty list prints only the trailing blank line.
        for (int i = 0; i < algorithms.size(); i++) {
            AlgorithmInfo alg = algorithms.get(i);
            String display = AlgorithmMetadataEnricher.formatCompact(alg);
            TerminalUtils.println(String.format("  %d. %s", i + 1, display));
        }
        TerminalUtils.println();
    }
}
