package co.alvovio.ankasecure.core.cli.interactive;

import co.alvovio.ankasecure.cli.common.interactive.InputReader;
import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reusable component for selecting preferred standards/certification authorities.
 * Groups standards and shows PQC availability.
 */
public class StandardsSelectionHelper {
    
    /**
     * Select a preferred standard, grouped as Global PQC vs Regional vs Other.
     * Shows availability metrics for each standard.
     * 
     * @param input Input reader for user interaction
     * @param algorithms Available algorithms to detect standards from
     * @param allowSkip Whether to allow skipping standards selection
     * @return Set with one selected standard, an empty set if skipped, or null if none available or cancelled
     */
    public static Set<String> selectStandards(InputReader input, List<AlgorithmInfo> algorithms, boolean allowSkip) {
        // An algorithm listing several standards is counted under each, so counts across standards
        // can add up to more than the number of algorithms.
        Map<String, StandardInfo> standardsMap = detectAvailableStandards(algorithms);
        
        // Null is also returned here, so callers cannot tell "no standards present" from a cancel.
        if (standardsMap.isEmpty()) {
            return null; // No standards available
        }
        
        // Categorize standards
        Set<String> globalPQC = new HashSet<>(Arrays.asList("NIST", "ENISA", "BSI", "ANSSI", "NCSC", "ISO", "ETSI"));
        Set<String> regional = new HashSet<>(Arrays.asList("GMT", "GOST", "CRYPTREC", "KISA", "MYSEAL"));
        
        // Separate available standards
        List<String> globalAvail = new ArrayList<>();
        List<String> regionalAvail = new ArrayList<>();
        List<String> otherAvail = new ArrayList<>();
        
        // A standard in neither known set falls into the "Other" group; names are matched exactly,
        // so case differences also land there.
        for (String std : standardsMap.keySet()) {
            if (globalPQC.contains(std)) {
                globalAvail.add(std);
            } else if (regional.contains(std)) {
                regionalAvail.add(std);
            } else {
                otherAvail.add(std);
            }
        }
        
        // Sort each category (NIST first, then ENISA, then alphabetical)
        globalAvail.sort((a, b) -> {
            if (a.equals("NIST")) return -1;
            if (b.equals("NIST")) return 1;
            if (a.equals("ENISA")) return -1;
            if (b.equals("ENISA")) return 1;
            return a.compareTo(b);
        });
        Collections.sort(regionalAvail);
        Collections.sort(otherAvail);
        
        // Options are numbered across all three sections without gaps, and the option map ties
        // each number to its standard so the chosen number can be resolved after the sections are
        // printed.
        int optionNum = 1;
        Map<Integer, String> optionMap = new HashMap<>();
        
        // Global Standards Section (PQC)
        if (!globalAvail.isEmpty()) {
            TerminalUtils.printStyled("  Global Standards (PQC Available):", TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
            
            for (String std : globalAvail) {
                StandardInfo info = standardsMap.get(std);
                String display = String.format("  %d. %s (%d algorithms", optionNum, std, info.algorithmCount);
                if (info.hasPQC()) {
                    display += String.format(", %d PQC)", info.pqcCount);
                } else {
                    display += ", no PQC)";
                }
                TerminalUtils.println(display);
                optionMap.put(optionNum++, std);
            }
            TerminalUtils.println();
        }
        
        // Regional Standards Section
        if (!regionalAvail.isEmpty()) {
            TerminalUtils.printStyled("  Regional/National Standards:", TerminalUtils.Color.YELLOW, TerminalUtils.Style.BOLD);
            
            for (String std : regionalAvail) {
                StandardInfo info = standardsMap.get(std);
                String region = getStandardRegion(std);
                String display = String.format("  %d. %s - %s (%d algorithms", optionNum, std, region, info.algorithmCount);
                if (info.hasPQC()) {
                    display += String.format(", %d PQC)", info.pqcCount);
                } else {
                    display += ", Classical only) ⚠️";
                }
                TerminalUtils.println(display);
                optionMap.put(optionNum++, std);
            }
            TerminalUtils.println();
        }
        
        // Other Standards Section
        if (!otherAvail.isEmpty()) {
            TerminalUtils.printStyled("  Other Standards:", TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
            
            for (String std : otherAvail) {
                StandardInfo info = standardsMap.get(std);
                String display = String.format("  %d. %s (%d algorithms", optionNum, std, info.algorithmCount);
                if (info.hasPQC()) {
                    display += String.format(", %d PQC)", info.pqcCount);
                } else {
                    display += ", Classical only) ⚠️";
                }
                TerminalUtils.println(display);
                optionMap.put(optionNum++, std);
            }
            TerminalUtils.println();
        }
        
        String promptSuffix = allowSkip ? ", 0=skip]: " : "]: ";
        // With one standard and allowSkip, the prompt reads "[1-1, 0=skip]"; the minimum is 0 only
        // when skipping is allowed.
        Integer choice = input.readInt("Your choice [1-" + (optionNum - 1) + promptSuffix, allowSkip ? 0 : 1, optionNum - 1);
        
        if (choice == null) {
            return null; // Cancelled
        }
        if (allowSkip && choice == 0) {
            return Collections.emptySet(); // Skipped
        }
        
        // The reader bounds keep the choice between 1 and the last option number, each of which is
        // in the option map.
        String selectedStandard = optionMap.get(choice);
        Set<String> preferredStandards = new HashSet<>();
        preferredStandards.add(selectedStandard);
        
        return preferredStandards;
    }
    
    /**
     * Detect available standards from algorithm list.
     * 
     * @param algorithms All available algorithms
     * @return Map of standard name to statistics
     */
    public static Map<String, StandardInfo> detectAvailableStandards(List<AlgorithmInfo> algorithms) {
        // A hash map gives no order; display order comes from the sorting in the selection method.
        Map<String, StandardInfo> standardsMap = new HashMap<>();
        
        for (AlgorithmInfo alg : algorithms) {
            if (alg.getStandards() != null && !alg.getStandards().isEmpty()) {
                boolean isPQC = AlgorithmInfo.Category.POST_QUANTUM.equals(alg.getCategory());
                
                for (String standard : alg.getStandards()) {
                    // Each appearance of a standard in an algorithm's list adds one, so a
                    // duplicate entry in one algorithm counts twice.
                    StandardInfo info = standardsMap.computeIfAbsent(standard, k -> new StandardInfo());
                    info.algorithmCount++;
                    if (isPQC) {
                        info.pqcCount++;
                    }
                }
            }
        }
        
        return standardsMap;
    }
    
    /**
     * Get region for standard certification authority code.
     */
    private static String getStandardRegion(String standardCode) {
        return switch (standardCode) {
            case "GMT" -> "China";
            case "GOST" -> "Russia";
            case "CRYPTREC" -> "Japan";
            case "KISA" -> "South Korea";
            case "MYSEAL" -> "Malaysia";
            // An unlisted code is shown as its own name, e.g. "XYZ - XYZ".
            default -> standardCode;
        };
    }
    
    /**
     * Statistics for a standard from algorithm metadata.
     */
    public static class StandardInfo {
        int algorithmCount = 0;
        int pqcCount = 0;
        
        public boolean hasPQC() {
            return pqcCount > 0;
        }
        
        /**
         * A standard with no algorithms is not classical-only, though detection never creates one
         * with a count of 0.
         */
        public boolean isClassicalOnly() {
            return algorithmCount > 0 && pqcCount == 0;
        }
    }
}
