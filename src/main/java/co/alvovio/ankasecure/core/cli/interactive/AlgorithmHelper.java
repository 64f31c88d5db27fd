/*
 * Supports the interactive algorithm screens. It fetches the server's list of supported algorithms
 * once and caches it in a static field, lets the user pick one from a numbered, grouped menu, and
 * prints one algorithm's details or a paginated table of all of them. Both methods here that need
 * the list go through getSupportedAlgorithms, so the cache is shared by every caller in the
 * process until clearCache resets it. Most server-supplied strings pass through InertText.text
 * before printing. The menu and table methods report SDK failures as an error status instead of
 * throwing them.
 */
package co.alvovio.ankasecure.core.cli.interactive;

import co.alvovio.ankasecure.cli.common.interactive.InputReader;
import co.alvovio.ankasecure.cli.common.interactive.TableFormatter;
import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;
import co.alvovio.ankasecure.sdk.util.InertText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Helper for algorithm discovery and selection in interactive mode.
 */
public class AlgorithmHelper {
    
    /**
     * Null means not fetched yet. Only a successful fetch sets it, so a failed call leaves it null
     * and the next request tries again. The same list object is returned to every caller.
     */
    private static List<AlgorithmInfo> cachedAlgorithms = null;
    
    /**
     * Fetches all supported algorithms from the API and returns them.
     * Results are cached.
     * 
     * @param sdk Authenticated SDK instance
     * @return List of supported algorithms
     * @throws AnkaSecureSdkException if API call fails
     */
    public static List<AlgorithmInfo> getSupportedAlgorithms(AuthenticatedSdk sdk) throws AnkaSecureSdkException {
        if (cachedAlgorithms == null) {
            cachedAlgorithms = sdk.getSupportedAlgorithms();
        }
        return cachedAlgorithms;
    }
    
    /**
     * Clears the algorithm cache, forcing a fresh fetch on next request.
     */
    public static void clearCache() {
        cachedAlgorithms = null;
    }
    
    /**
     * Displays a selection list for choosing an algorithm interactively.
     * 
     * @param sdk Authenticated SDK instance
     * @param category Optional category filter
     * @param input Input reader for user interaction
     * @return Selected algorithm name, or null if cancelled
     */
    public static String selectAlgorithmInteractive(AuthenticatedSdk sdk, String category, InputReader input) {
        try {
            // The returned list may be the cached one, so the category filter below builds a new
            // list rather than changing it.
            List<AlgorithmInfo> algorithms = getSupportedAlgorithms(sdk);
            
            // A null or empty category means no filtering. Otherwise the match ignores case and
            // drops algorithms that have no category.
            if (category != null && !category.isEmpty()) {
                algorithms = algorithms.stream()
                        .filter(alg -> alg.getCategory() != null && 
                                category.equalsIgnoreCase(alg.getCategory().toString()))
                        .collect(Collectors.toList());
            }
            
            if (algorithms.isEmpty()) {
                TerminalUtils.printStatus("No algorithms found for category: " + category,
                        TerminalUtils.StatusIcon.WARNING);
                return null;
            }
            
            // Group by display category
            Map<String, List<AlgorithmInfo>> grouped = groupAlgorithmsByType(algorithms);
            
            TerminalUtils.clearScreen();
            TerminalUtils.println();
            TerminalUtils.printHeader("Select Algorithm");
            TerminalUtils.println();
            
            // Display grouped lists
            int index = 1;
            // Numbers are assigned in the same loop that prints them, so menu number n maps to the
            // algorithm printed beside it, even though the group order comes from a HashMap and is
            // not fixed.
            Map<Integer, String> indexToAlg = new HashMap<>();
            
            for (Map.Entry<String, List<AlgorithmInfo>> entry : grouped.entrySet()) {
                String groupName = entry.getKey();
                List<AlgorithmInfo> groupAlgs = entry.getValue();
                
                TerminalUtils.println();
                TerminalUtils.printStyled("─── " + InertText.text(groupName) + " ───",
                        TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
                TerminalUtils.println();
                
                for (AlgorithmInfo alg : groupAlgs) {
                    String display = String.format("  %d. %s (%s)", 
                            index, InertText.text(alg.getAlg()), InertText.text(alg.getKty()));
                    if (alg.getSecurityLevel() != null) {
                        display += " - " + alg.getSecurityLevel();
                    }
                    TerminalUtils.println(display);
                    
                    indexToAlg.put(index, alg.getAlg());
                    index++;
                }
            }
            
            TerminalUtils.println();
            TerminalUtils.println("  0. Cancel");
            TerminalUtils.println();
            TerminalUtils.printSeparator();
            TerminalUtils.println();
            
            // After the loop, index is one past the last number used. With five algorithms it is
            // 6, so the accepted range is 0 to 5, and 0 is the Cancel entry.
            Integer choice = input.readIntWithCancel("Select algorithm ('cancel'=back): ", 0, index - 1);
            // A null choice and a choice of 0 both end the menu with no selection.
            if (choice == null || choice == 0) {
                return null;
            }
            
            // Every number in the accepted range from 1 up was put in the map, so this lookup
            // finds a name.
            return indexToAlg.get(choice);
            
        } catch (AnkaSecureSdkException e) {
            // An SDK error ends the menu with a printed message and a null result, the same result
            // as a cancel, so callers cannot tell the two apart.
            TerminalUtils.printStatus("Error fetching algorithms: " + SdkErrorHandler.extractMessage(e), 
                    TerminalUtils.StatusIcon.ERROR);
            return null;
        }
    }
    
    /**
     * Filters algorithms by key type.
     * 
     * @param algorithms List of algorithms
     * @param kty Key type to filter (e.g., "RSA", "EC", "oct")
     * @return Filtered list
     */
    public static List<AlgorithmInfo> filterByKeyType(List<AlgorithmInfo> algorithms, String kty) {
        // The comparison uses equalsIgnoreCase, so "rsa" matches "RSA". Entries whose key type is
        // null never match, and the kty argument itself must not be null.
        return algorithms.stream()
                .filter(alg -> kty.equalsIgnoreCase(alg.getKty()))
                .collect(Collectors.toList());
    }
    
    /**
     * Displays detailed information about a specific algorithm.
     * 
     * @param alg Algorithm info object
     */
    public static void displayAlgorithmDetails(AlgorithmInfo alg) {
        // A null argument prints an error status instead of throwing, so callers can pass a lookup
        // result directly.
        if (alg == null) {
            TerminalUtils.printStatus("Algorithm not found", TerminalUtils.StatusIcon.ERROR);
            return;
        }
        
        TerminalUtils.println();
        TerminalUtils.printHeader("Algorithm Details");
        TerminalUtils.println();
        
        TerminalUtils.println("  Algorithm: " + InertText.text(alg.getAlg()));
        TerminalUtils.println("  Key Type: " + InertText.text(alg.getKty()));
        TerminalUtils.println("  Category: " + (alg.getCategoryAsString() != null ? InertText.text(alg.getCategoryAsString()) : "N/A"));
        TerminalUtils.println("  Security Level: " + (alg.getSecurityLevel() != null ? alg.getSecurityLevel() : "N/A"));
        TerminalUtils.println("  Status: " + (alg.getStatusAsString() != null ? InertText.text(alg.getStatusAsString()) : "UNKNOWN"));
        
        if (alg.getKeyOps() != null && !alg.getKeyOps().isEmpty()) {
            TerminalUtils.println("  Key Operations: " + InertText.text(String.join(", ", alg.getKeyOps())));
        }
        
        if (alg.getStandards() != null && !alg.getStandards().isEmpty()) {
            TerminalUtils.println("  Standards: " + InertText.text(String.join(", ", alg.getStandards())));
        }
        
        if (alg.getSunsetDate() != null) {
            TerminalUtils.println("  Sunset Date: " + alg.getSunsetDate());
        }
        
        if (alg.getAdvisory() != null && !alg.getAdvisory().isEmpty()) {
            TerminalUtils.println();
            TerminalUtils.printStatus("Advisory: " + InertText.text(alg.getAdvisory()),
                    TerminalUtils.StatusIcon.WARNING);
        }
        
        // Display composite information
        if (alg.getCompositeModeAsString() != null) {
            // A non-null composite mode marks a pre-combined hybrid; every other algorithm gets
            // the "No" line instead.
            TerminalUtils.println();
            TerminalUtils.println("  Composite Mode: " + InertText.text(alg.getCompositeModeAsString()));
            TerminalUtils.println("  Note: Pre-combined hybrid algorithm (server-validated)");
        } else {
            TerminalUtils.println();
            TerminalUtils.println("  Composite: No (simple algorithm)");
        }
        
        TerminalUtils.println();
        TerminalUtils.printSeparator();
        TerminalUtils.println();
    }
    
    /**
     * Displays all algorithms with interactive filtering.
     * 
     * @param sdk Authenticated SDK instance
     * @param input Input reader for user interaction
     */
    public static void displayAllAlgorithms(AuthenticatedSdk sdk, InputReader input) {
        // Delegates the whole screen to AlgorithmFilterWizard; this method prints nothing itself.
        AlgorithmFilterWizard wizard = new AlgorithmFilterWizard(sdk, input);
        wizard.start();
    }
    
    /**
     * Displays all algorithms without the interactive wizard (simple list).
     */
    public static void displayAllAlgorithmsSimple(AuthenticatedSdk sdk, InputReader input) {
        try {
            List<AlgorithmInfo> algorithms = getSupportedAlgorithms(sdk);
            
            // An empty list is reported as information rather than as an error.
            if (algorithms.isEmpty()) {
                TerminalUtils.printStatus("No algorithms found", TerminalUtils.StatusIcon.INFO);
                return;
            }
            
            // Use TableFormatter for consistent display
            TableFormatter table = new TableFormatter(
                java.util.List.of("Algorithm", "Type", "Category", "Security", "Status"), 15);
            
            for (AlgorithmInfo alg : algorithms) {
                // A null category, security level or status is shown as N/A, N/A or UNKNOWN
                // respectively, matching displayAlgorithmDetails.
                table.addRow(
                    InertText.text(alg.getAlg()),
                    InertText.text(alg.getKty()),
                    alg.getCategoryAsString() != null ? InertText.text(alg.getCategoryAsString()) : "N/A",
                    alg.getSecurityLevel() != null ? String.valueOf(alg.getSecurityLevel()) : "N/A",
                    alg.getStatusAsString() != null ? InertText.text(alg.getStatusAsString()) : "UNKNOWN"
                );
            }
            
            // Display with pagination
            table.printWithPagination(input);
            
        } catch (AnkaSecureSdkException e) {
            TerminalUtils.printStatus("Error fetching algorithms: " + SdkErrorHandler.extractMessage(e), 
                    TerminalUtils.StatusIcon.ERROR);
        }
    }
    
    /**
     * Groups algorithms by their display category, for example:
     * - Post-Quantum Encryption (ML-KEM)
     * - Post-Quantum Signatures (ML-DSA, SLH-DSA, FALCON)
     * - Classical (RSA), Classical (Elliptic Curve), Classical (Symmetric)
     * - Unknown/Other
     */
    private static Map<String, List<AlgorithmInfo>> groupAlgorithmsByType(List<AlgorithmInfo> algorithms) {
        // Each list keeps the order in which the algorithms arrive, but the order of the headings
        // is whatever the HashMap yields.
        Map<String, List<AlgorithmInfo>> grouped = new HashMap<>();
        
        for (AlgorithmInfo alg : algorithms) {
            String group = getCategoryDisplay(alg);
            grouped.computeIfAbsent(group, k -> new ArrayList<>()).add(alg);
        }
        
        return grouped;
    }
    
    /**
     * Determines the display category for an algorithm.
     */
    private static String getCategoryDisplay(AlgorithmInfo alg) {
        // A missing category gives "Unknown" while the UNKNOWN enum value gives "unknown". Map
        // keys are case-sensitive, so these become separate groups.
        if (alg.getCategory() == null) {
            return "Unknown";
        }
        
        AlgorithmInfo.Category category = alg.getCategory();
        // For POST_QUANTUM and CLASSICAL the key type is searched with contains, so it must be
        // non-null in those cases.
        String kty = alg.getKty();
        
        if (category == AlgorithmInfo.Category.UNKNOWN) {
            return "unknown";
        } else if (category == AlgorithmInfo.Category.POST_QUANTUM) {
            // Checks run in order and the first match wins. A kty such as "ML-KEM-768" lands in
            // the encryption group, and one that matches none, say "HQC", becomes "Post-Quantum
            // (HQC)".
            if (kty.contains("ML-KEM") || kty.contains("KYBER")) {
                return "Post-Quantum Encryption (ML-KEM)";
            } else if (kty.contains("ML-DSA") || kty.contains("DILITHIUM")) {
                return "Post-Quantum Signatures (ML-DSA)";
            } else if (kty.contains("SLH-DSA") || kty.contains("SPHINCS")) {
                return "Post-Quantum Signatures (SLH-DSA)";
            } else if (kty.contains("FALCON")) {
                return "Post-Quantum Signatures (FALCON)";
            }
            return "Post-Quantum (" + kty + ")";
        } else if (category == AlgorithmInfo.Category.CLASSICAL) {
            // RSA is tested before EC, and the EC test is a substring test, so any classical kty
            // containing "EC", "EC" itself included, lands in the Elliptic Curve group. "oct" must
            // match exactly.
            if (kty.contains("RSA")) {
                return "Classical (RSA)";
            } else if (kty.contains("EC") || kty.contains("ECDSA")) {
                return "Classical (Elliptic Curve)";
            } else if (kty.equals("oct") || kty.contains("AES") || kty.contains("ChaCha")) {
                return "Classical (Symmetric)";
            }
            return "Classical (" + kty + ")";
        }
        
        // Any other category uses its own toString as the heading.
        return category.toString();
    }
}
