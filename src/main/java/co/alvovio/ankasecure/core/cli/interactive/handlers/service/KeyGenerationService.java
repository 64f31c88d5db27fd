/*
 * Runs the interactive terminal flows that collect key parameters from a user and send a
 * key-generation request through the SDK held by the SessionContext. The two guided entry points
 * hand off to separate wizard classes, and generateKeyGuided continues into generateKey when its
 * wizard asks for advanced mode. generateKey then routes to either the simple or the composite
 * advanced flow. Each advanced flow walks numbered steps, returns on a cancelled prompt, shows a
 * review summary, builds a KeyRequest, sends it through SdkErrorHandler.executeWithRetry and, for
 * an exportable key, offers to write the public key to a .json file. The composite flow keeps its
 * limits, validity and export flag in the private LifecycleSettings record, which helper methods
 * build, format and copy onto the request.
 */
package co.alvovio.ankasecure.core.cli.interactive.handlers.service;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.cli.common.interactive.WizardHelper;
import co.alvovio.ankasecure.core.cli.interactive.AdvancedModeHelper;
import co.alvovio.ankasecure.core.cli.interactive.AlgorithmHelper;
import co.alvovio.ankasecure.core.cli.interactive.GuidedCompositeKeyWizard;
import co.alvovio.ankasecure.core.cli.interactive.GuidedKeyGenerationWizard;
import co.alvovio.ankasecure.core.cli.interactive.workflows.SessionContext;
import co.alvovio.ankasecure.core.cli.knowledge.AlgorithmKnowledge;
import co.alvovio.ankasecure.core.cli.model.FilterCriteria;
import co.alvovio.ankasecure.core.cli.recommendations.KeyLifecyclePreset;
import co.alvovio.ankasecure.core.cli.util.CompositeModeHelper;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.secure.client.model.KeyRequest;

import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Key Generation Service
 * <p>
 * This service provides interactive wizards for generating cryptographic keys
 * within the AnkaSecure CLI. It supports multiple modes of operation including:
 * </p>
 * <ul>
 *   <li><b>Guided Key Generation:</b> A step-by-step wizard for simple and composite keys.</li>
 *   <li><b>Simple Key Generation:</b> Interactive creation of standard cryptographic keys (e.g., AES, RSA, EC).</li>
 *   <li><b>Composite Key Generation:</b> Creation of hybrid keys combining classical and quantum-resistant algorithms.</li>
 * </ul>
 * <p>
 * This class manages user input, algorithm selection, lifecycle configuration
 * (expiry, usage limits) and optional public key export.
 * </p>
 */
public final class KeyGenerationService {

    /** Constant for the Composite KEM Combine key type identifier. */
    private static final String COMPOSITE_KEM_COMBINE = "COMPOSITE_KEM_COMBINE";

    /** Constant for the Composite Signature key type identifier. */
    private static final String COMPOSITE_SIGNATURE = "COMPOSITE_SIGNATURE";

    /** ISO formatter for key expiration dates. */
    private static final DateTimeFormatter ISO_FORMATTER = DateTimeFormatter.ISO_OFFSET_DATE_TIME;

    /**
     * Private constructor to prevent instantiation.
     */
    private KeyGenerationService() {
        // Throwing here, rather than leaving the body empty, also stops instantiation through
        // reflection; every member is static and is called on the class.
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * Generate key using guided wizard.
     * <p>
     * Launches the guided key generation wizard and switches to advanced mode
     * if the user requests it.</p>
     *
     * @param context The current session context containing the SDK client and user input reader.
     */
    public static void generateKeyGuided(SessionContext context) {
        // Only AnkaSecureSdkException is caught, and it is reported as an algorithm-loading error;
        // any other exception thrown while the wizard runs propagates to the caller.
        try {
            // The knowledge object is built from the session's SDK client and handed to the wizard
            // along with the same client and input reader.
            AlgorithmKnowledge knowledge = new AlgorithmKnowledge(context.getSdk());
            GuidedKeyGenerationWizard wizard = new GuidedKeyGenerationWizard(
                context.getSdk(),
                context.getInputReader(),
                knowledge
            );

            // start runs the guided dialogue; of its possible results, only SWITCH_TO_ADVANCED is
            // acted on below.
            GuidedKeyGenerationWizard.WizardResult result = wizard.start();

            // If user chose to switch to advanced mode, call the advanced method
            if (result == GuidedKeyGenerationWizard.WizardResult.SWITCH_TO_ADVANCED) {
                // The advanced menu starts from scratch, and nothing entered in the guided wizard
                // is carried over. Any other result simply ends this method.
                generateKey(context);
            }

        } catch (AnkaSecureSdkException e) {
            // The blank line sets the error status apart from whatever the wizard printed last.
            TerminalUtils.println();
            TerminalUtils.printStatus("Error loading algorithm data: " +
                SdkErrorHandler.extractMessage(e), TerminalUtils.StatusIcon.ERROR);
            // Waits for Enter so the error stays on screen before control returns to the caller.
            context.getInputReader().pressEnterToContinue();
        }
    }

    /**
     * Generate composite key using guided wizard.
     * <p>
     * Launches a wizard specifically for creating hybrid keys.</p>
     *
     * @param context The current session context containing the SDK client and user input reader.
     */
    public static void generateCompositeKeyGuided(SessionContext context) {
        // Uses the same error handling as the guided simple-key entry point: SDK errors are
        // reported and followed by a pause, and other exceptions propagate.
        try {
            AlgorithmKnowledge knowledge = new AlgorithmKnowledge(context.getSdk());
            GuidedCompositeKeyWizard wizard = new GuidedCompositeKeyWizard(
                context.getSdk(),
                context.getInputReader(),
                knowledge
            );

            // The wizard's return value is not inspected, so this entry point has no hand-off to
            // the advanced composite flow.
            wizard.start();

        } catch (AnkaSecureSdkException e) {
            TerminalUtils.println();
            TerminalUtils.printStatus("Error loading algorithm data: " +
                SdkErrorHandler.extractMessage(e), TerminalUtils.StatusIcon.ERROR);
            context.getInputReader().pressEnterToContinue();
        }
    }

    /**
     * Generate a key with enhanced UX for Advanced Mode.
     * <p>
     * Presents a menu to choose between simple and composite key generation types.
     * Delegates to the appropriate specialized generation method.</p>
     *
     * @param context The current session context.
     */
    public static void generateKey(SessionContext context) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Advanced Key Generation");
        TerminalUtils.println();
        TerminalUtils.println("Advanced mode provides full control over all key parameters.");
        TerminalUtils.println("Choose key type:");
        TerminalUtils.println();
        TerminalUtils.println("  1. Simple Key");
        TerminalUtils.println("     Single algorithm (RSA, ML-KEM, AES, Ed25519, etc.)");
        TerminalUtils.println("     Use for: Encryption, signatures, key exchange");
        TerminalUtils.println();
        TerminalUtils.println("  2. Composite Key");
        TerminalUtils.println("     Hybrid classical + post-quantum");
        TerminalUtils.println("     Use for: Quantum-resistant defense-in-depth security");
        TerminalUtils.println();

        // Accepts values 0 to 2. The fourth argument is null here, whereas later prompts pass the
        // number that their prompt text names as the Enter choice.
        final Integer typeChoice = context.getInputReader().readInt(
            "Enter choice [1-2, 0=cancel]: ", 0, 2, null);
        // Both a null read and an explicit 0 leave without a pause and return straight to the
        // calling menu.
        if (typeChoice == null || typeChoice == 0) {
            return;
        }

        // After the null and 0 checks, the only other value in the accepted range is 2, which
        // selects the composite flow.
        if (typeChoice == 1) {
            generateSimpleKeyAdvanced(context);
        } else {
            generateCompositeKeyAdvanced(context);
        }
    }

    /**
     * Advanced simple key generation with full control.
     * <p>
     * Guides the user through manual selection of Key ID, Key Type, Algorithm,
     * and specific lifecycle settings (usage limits, expiry).</p>
     *
     * @param context The current session context.
     */
    public static void generateSimpleKeyAdvanced(SessionContext context) {
        // The flow runs six numbered steps, and a null from any prompt returns at once. Because
        // these returns leave from inside the try block, they skip the closing Enter pause at the
        // end of the method.
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Advanced Simple Key Generation");
        TerminalUtils.println();

        // Every step from algorithm loading to export runs inside one try, so an exception at any
        // step reaches the single catch below and is still followed by the final pause.
        try {
            // Fetch available algorithms
            List<AlgorithmInfo> algorithms = AlgorithmHelper.getSupportedAlgorithms(context.getSdk());
            // With no algorithm there is nothing to offer at the key type and algorithm steps, so
            // the flow stops here after its own pause.
            if (algorithms.isEmpty()) {
                TerminalUtils.printStatus("No algorithms available. Cannot generate key.",
                    TerminalUtils.StatusIcon.ERROR);
                context.getInputReader().pressEnterToContinue();
                return;
            }

            // The total is shown before any filtering, so the later "Filtered: N of M" line can be
            // compared with it.
            TerminalUtils.printStyled("  Total algorithms available: " + algorithms.size(),
                TerminalUtils.Color.GREEN, TerminalUtils.Style.BOLD);
            TerminalUtils.println();

            // Apply optional filters
            context.getInputReader().printCancelHint();
            // confirm returns a Boolean with three states: true, false, or null, which this method
            // treats as cancellation.
            Boolean wantFilters = context.getInputReader().confirm("Configure filters to narrow down choices?", false);
            if (wantFilters == null) {
                return; // User cancelled
            }

            // Stays null when the user declines filtering and is only read inside the filtering
            // branch.
            FilterCriteria filters = null;

            // Entered only on an explicit yes; a no skips to the Key ID step with the full list.
            if (wantFilters != null && wantFilters) {
                // The helper receives the reader and the full algorithm list, and a null result is
                // treated as cancellation of the whole flow.
                filters = AdvancedModeHelper.configureFilters(context.getInputReader(), algorithms);
                if (filters == null) {
                    return; // User cancelled
                }

                // Keeps the pre-filter list so that its size can be shown next to the filtered
                // count.
                List<AlgorithmInfo> originalCount = algorithms;
                // From here on, the key type and algorithm steps work only with the filtered list.
                algorithms = filters.apply(algorithms);
                // An empty result ends the flow rather than reopening the filter dialog, so the
                // user must start again with other criteria.
                if (algorithms.isEmpty()) {
                    TerminalUtils.printStatus("No algorithms match your filters. Please adjust criteria.",
                        TerminalUtils.StatusIcon.ERROR);
                    context.getInputReader().pressEnterToContinue();
                    return;
                }

                TerminalUtils.clearScreen();
                TerminalUtils.println();
                TerminalUtils.printHeader("Generate New Key Wizard (Filtered)");
                TerminalUtils.println();
                // For example, 12 matches out of 40 algorithms prints "Filtered: 12 of 40
                // algorithms".
                TerminalUtils.printStatus("Filtered: " + algorithms.size() + " of " +
                    originalCount.size() +
                    " algorithms",
                    TerminalUtils.StatusIcon.INFO);
                TerminalUtils.printStatus(filters.getDescription(), TerminalUtils.StatusIcon.INFO);
                TerminalUtils.println();

                // Give user time to see the filter summary
                context.getInputReader().readLine("Press Enter to continue...");
            }

            // Step 1: Key ID
            WizardHelper.displayStepHeader(1, 6, "Key Identifier");
            TerminalUtils.println("Enter a unique identifier for this key.");
            TerminalUtils.println("Press Enter to auto-generate, or type 'cancel' to return.");
            TerminalUtils.println();

            // A null read is treated as cancellation, and the flow returns without a pause.
            String kid = context.getInputReader().readLine("Key ID: ");
            if (kid == null) {
                return; // User cancelled
            }
            // Trimming first lets " cancel " match the keyword below and turns input made only of
            // spaces into an empty ID.
            kid = kid.trim();
            // The keyword is matched without regard to case, so "Cancel" or "CANCEL" also abort
            // instead of becoming a key ID.
            if (kid.equalsIgnoreCase("cancel")) {
                return;
            }
            // Empty input asks WizardHelper for a generated ID with the prefix "key", while the
            // composite flow uses "composite".
            if (kid.isEmpty()) {
                kid = WizardHelper.generateKeyId("key");
                TerminalUtils.printStatus("Auto-generated: " + kid,
                    TerminalUtils.StatusIcon.INFO);
            }

            // Step 2: Key Type
            WizardHelper.displayStepHeader(2, 6, "Key Type");

            // Extract unique key types from algorithms
            Set<String> uniqueKtys = new LinkedHashSet<>();
            // The LinkedHashSet drops repeated key types but keeps the order of first appearance:
            // algorithms typed RSA, EC, RSA give a menu of RSA then EC.
            for (AlgorithmInfo alg : algorithms) {
                uniqueKtys.add(alg.getKty());
            }

            TerminalUtils.println("Select key type:");
            TerminalUtils.println();

            // The set is copied into a list so that a 1-based menu number can be turned back into
            // a key type by index.
            List<String> ktyList = new ArrayList<>(uniqueKtys);
            for (int i = 0; i < ktyList.size(); i++) {
                String kty = ktyList.get(i);
                // Key types that are not in the lookup still get a line, labelled "Unknown key
                // type".
                String description = getKeyTypeDescription(kty);
                TerminalUtils.println(String.format("  %d. %s - %s", i + 1, kty, description));
            }
            TerminalUtils.println();

            // The bounds follow the size of the menu, so three key types accept 1 to 3.
            Integer ktyChoice = context.getInputReader().readInt(
                "Enter choice [1-" + ktyList.size() + "]: ",
                1, ktyList.size());
            if (ktyChoice == null) {
                return;
            }
            // Menu numbers start at 1, so choice 1 reads index 0.
            String selectedKty = ktyList.get(ktyChoice - 1);

            // Step 3: Algorithm (filtered by selected key type)
            WizardHelper.displayStepHeader(3, 6, "Algorithm");

            // Filter algorithms by selected key type
            List<AlgorithmInfo> filteredAlgs = algorithms.stream()
                .filter(candidate -> selectedKty.equals(candidate.getKty()))
                .collect(Collectors.toList());

            // Stops before an empty menu is shown, which would otherwise ask for a choice in the
            // range 1 to 0.
            if (filteredAlgs.isEmpty()) {
                TerminalUtils.printStatus("No algorithms found for key type: " + selectedKty,
                    TerminalUtils.StatusIcon.ERROR);
                context.getInputReader().pressEnterToContinue();
                return;
            }

            TerminalUtils.println("Select algorithm for " + selectedKty + ":");
            TerminalUtils.println();
            TerminalUtils.printStyled("  Format: Name - Stars Level | Category | Performance | Standards",
                TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
            TerminalUtils.println();
            // Prints the algorithms in the format announced above, and the number the user types
            // indexes filteredAlgs directly.
            AdvancedModeHelper.displayEnrichedList(filteredAlgs);
            TerminalUtils.println("  💡 Tip: Higher security levels (⭐⭐⭐⭐⭐) provide stronger protection");
            TerminalUtils.println("         🛡️ = Post-Quantum (future-proof), 🔒 = Classical");
            TerminalUtils.println("         ⚡⚡⚡ = Fast, ⚡⚡ = Medium, ⚡ = Slow");
            TerminalUtils.println();

            // Follows the same pattern as the key type prompt: the range runs from 1 to the number
            // of listed algorithms.
            Integer algChoice = context.getInputReader().readInt(
                "Enter choice [1-" + filteredAlgs.size() + "]: ",
                1, filteredAlgs.size());
            if (algChoice == null) {
                return;
            }
            // The full AlgorithmInfo is kept because the next step reads its key operations, while
            // only the algorithm name goes into the request.
            AlgorithmInfo selectedAlgInfo = filteredAlgs.get(algChoice - 1);
            String selectedAlg = selectedAlgInfo.getAlg();

            // Step 4: Key Operations
            WizardHelper.displayStepHeader(4, 6, "Key Operations");

            // Get available operations from algorithm info
            List<String> availableOps = selectedAlgInfo.getKeyOps();
            // When the algorithm reports no operations, encrypt and decrypt are offered so the
            // user still has something to select.
            if (availableOps == null || availableOps.isEmpty()) {
                // Fallback to common operations
                availableOps = List.of("encrypt", "decrypt");
            }

            TerminalUtils.println("Available operations for this algorithm:");
            TerminalUtils.println("  " + String.join(", ", availableOps));
            TerminalUtils.println();

            // The third argument passes every available operation as the preselected set.
            Set<String> selectedKeyOps = context.getInputReader().readMultiSelect(
                "Select Key Operations", availableOps,
                new LinkedHashSet<>(availableOps));

            // An empty selection ends the flow just like a cancel does, after a warning, and the
            // user is not asked again.
            if (selectedKeyOps == null || selectedKeyOps.isEmpty()) {
                TerminalUtils.printStatus("At least one operation must be selected",
                    TerminalUtils.StatusIcon.WARNING);
                context.getInputReader().pressEnterToContinue();
                return;
            }

            // Step 5: Key Limits (Optional)
            WizardHelper.displayStepHeader(5, 6, "Key Limits (Optional)");

            // Initialize lifecycle parameters
            Boolean setExportable = null;
            // All four stay null until a preset or a manual answer fills them. A null limit or a
            // null expiry means nothing is set on the request.
            Integer maxUsageLimit = null;
            Integer softUsageLimit = null;
            ZonedDateTime expiryDate = null;

            // Ask if user wants preset or manual configuration
            TerminalUtils.println("  Choose configuration method:");
            TerminalUtils.println();
            TerminalUtils.println("  Load from preset:");
            TerminalUtils.println("    1. 🔒 PRODUCTION ⭐ - Non-exportable, 2yr, 100K ops, 80K soft");
            TerminalUtils.println("    2. 🔧 DEVELOPMENT - Exportable, 1yr, unlimited ops");
            TerminalUtils.println("    3. ⚗️ TESTING - Exportable, 30d, unlimited ops");
            TerminalUtils.println("    4. ⚙️ DEFAULTS - Non-exportable, no expiry, unlimited ops");
            TerminalUtils.println();
            TerminalUtils.println("  Or configure manually:");
            TerminalUtils.println("    5. Manual configuration");
            TerminalUtils.println();

            // The last argument makes 1 (PRODUCTION) the choice used for Enter, as the prompt text
            // says.
            final Integer presetChoice = context.getInputReader().readInt(
                "Your choice [1-5, 0=cancel] (⭐ press Enter for PRODUCTION): ", 0, 5, 1);
            // Cancelling here returns without the closing pause, like the other cancel returns in
            // this flow.
            if (presetChoice == null || presetChoice == 0) {
                return;
            }

            // Becomes true only when a preset is loaded and the user declines to customise it,
            // which skips every manual prompt.
            boolean skipToReview = false;

            // Load settings from preset or continue to manual config
            if (presetChoice != 5) {
                // Map choice to preset
                KeyLifecyclePreset selectedPreset = switch (presetChoice) {
                    case 1 -> KeyLifecyclePreset.PRODUCTION;
                    case 2 -> KeyLifecyclePreset.DEVELOPMENT;
                    case 3 -> KeyLifecyclePreset.TESTING;
                    case 4 -> KeyLifecyclePreset.DEFAULTS;
                    // A switch expression on an Integer needs a default arm to be exhaustive. With
                    // 5 excluded by the surrounding if, this arm maps any value other than 1 to 4
                    // to PRODUCTION.
                    default -> KeyLifecyclePreset.PRODUCTION;
                };

                // Load preset values
                setExportable = selectedPreset.isExportable();
                // Preset limits may be null, which the summary and the request both treat as
                // unlimited.
                maxUsageLimit = selectedPreset.getMaxUsageLimit();
                softUsageLimit = selectedPreset.getSoftUsageLimit();

                // A preset without a validity duration leaves expiryDate null, which is shown as
                // "Never". The expiry is computed now, when the preset is loaded, not when the
                // request is sent.
                if (selectedPreset.getValidityDuration() != null) {
                    // Calculate expiry date from preset duration
                    expiryDate = ZonedDateTime.now(ZoneOffset.UTC).plus(selectedPreset.getValidityDuration());
                }

                // Show loaded preset summary
                TerminalUtils.println();
                TerminalUtils.printStatus("Loaded " + selectedPreset.getDisplayName() + " preset",
                    TerminalUtils.StatusIcon.SUCCESS);
                TerminalUtils.println("  Public Key Exportable: " + (setExportable ? "Yes" : "No (internal)"));
                // A null hard limit is displayed as "Unlimited", and the soft limit line below is
                // printed only when the preset defines one.
                TerminalUtils.println("  Max Uses: " + (maxUsageLimit != null ? maxUsageLimit : "Unlimited"));
                if (softUsageLimit != null) {
                    TerminalUtils.println("  Soft Limit: " + softUsageLimit);
                }
                // Only the calendar date is shown here through ISO_LOCAL_DATE, while the request
                // later carries the full time with its offset.
                TerminalUtils.println("  Expiry: " + (expiryDate != null ? expiryDate.format(DateTimeFormatter.ISO_LOCAL_DATE) : "Never"));
                TerminalUtils.println();

                // Ask if user wants to customize any parameter
                Boolean customize = context.getInputReader().confirm("Customize this preset?", false);
                if (customize == null) {
                    return; // Cancelled
                }

                // Reached with a non-null answer, so false means the preset is used as it is.
                if (customize == null || !customize) {
                    // User accepts preset as-is, jump to review
                    skipToReview = true;
                }
            }

            // Manual configuration (only if needed)
            if (!skipToReview) {
                // Export control
                if (setExportable == null) {
                    // This block runs only when no preset was loaded, that is, for manual choice
                    // 5. A customised preset keeps its own export setting and skips this question.
                    TerminalUtils.println("  📤 Public Key Export");
                    TerminalUtils.println("  Controls whether the public key can be retrieved via API.");
                    TerminalUtils.println("  Note: Private keys are never exported (always secure).");
                    TerminalUtils.println();
                    Boolean exportablePrompt = context.getInputReader().confirm("Allow public key export?", false);
                    if (exportablePrompt == null) {
                        return; // Cancelled
                    }
                    setExportable = exportablePrompt;
                }

                // Usage limit with cancel support
                TerminalUtils.println();
                // Answering no leaves maxUsageLimit and softUsageLimit unchanged, so a customised
                // preset keeps its limits unless the user replaces them.
                Boolean setUsageLimit = context.getInputReader().confirm("Set usage limit?", false);
                if (setUsageLimit == null) {
                    return; // Cancelled
                }

                if (setUsageLimit) {
                    // The second argument is passed as true, and a null return is treated as
                    // cancellation of the whole flow.
                    maxUsageLimit = context.getInputReader().readIntOptionalWithCancel("  Max uses (hard limit)", true);
                    if (maxUsageLimit == null) {
                        return; // Cancelled
                    }

                    // The soft limit is asked for only after a positive hard limit. Zero or a
                    // negative value skips that prompt and is treated as unlimited in the summary
                    // and in the request.
                    if (maxUsageLimit != null && maxUsageLimit > 0) {
                        // Soft limit with cancel support
                        TerminalUtils.println();
                        TerminalUtils.println("  ⚠️  Soft Limit (Warning Threshold)");
                        TerminalUtils.println("  Get warnings before hitting the hard limit.");
                        // The cast truncates toward zero: a hard limit of 1000 recommends 800, and
                        // a hard limit of 7 recommends 5 (from 5.6).
                        int recommendedSoft = (int)(maxUsageLimit * 0.8);
                        TerminalUtils.println("  Recommended: " + recommendedSoft + " (80% of hard limit)");
                        TerminalUtils.println();

                        // A null answer cancels. 0 is accepted and means no warning threshold,
                        // since only positive soft limits reach the request.
                        softUsageLimit = context.getInputReader().readIntOptionalWithCancel(
                            "  Soft limit (0 = no warnings) [recommended: " + recommendedSoft + "]", true);
                        if (softUsageLimit == null) {
                            return; // Cancelled
                        }

                        // Validate soft <= hard limit
                        if (softUsageLimit != null && softUsageLimit > 0 && softUsageLimit > maxUsageLimit) {
                            TerminalUtils.println();
                            TerminalUtils.printStatus("Error: Soft limit (" + softUsageLimit + ") cannot exceed hard limit (" + maxUsageLimit + ")",
                                TerminalUtils.StatusIcon.ERROR);
                            TerminalUtils.println("Please try again.");
                            TerminalUtils.println();
                            context.getInputReader().pressEnterToContinue();
                            return;
                        }
                    }
                }

                // Expiry date with cancel support
                TerminalUtils.println();
                // Answering no keeps any expiry that a preset already set.
                Boolean setExpiry = context.getInputReader().confirm("Set expiry date?", false);
                if (setExpiry == null) {
                    return; // Cancelled
                }

                if (setExpiry) {
                    // The reader returns a ZonedDateTime, or null, which is treated as
                    // cancellation.
                    expiryDate = context.getInputReader().readDateWithCancel("  Expiry date");
                    if (expiryDate == null) {
                        return; // Cancelled
                    }
                    // Echoes only the calendar date of the value that was entered.
                    TerminalUtils.println("  → " + expiryDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
                }
            }

            // Step 6: Review & Confirm
            WizardHelper.displayStepHeader(6, 6, "Review & Confirm");

            // LinkedHashMap keeps insertion order, so the review screen lists the rows exactly in
            // the order they are added here.
            Map<String, String> summary = new LinkedHashMap<>();
            summary.put("Key ID", kid);
            summary.put("Key Type", selectedKty);
            summary.put("Algorithm", selectedAlg);
            summary.put("Operations", String.join(", ", selectedKeyOps));
            // On the manual path, the prompt above filled setExportable whenever it was still
            // null, and a preset sets it otherwise.
            summary.put("Public Key Exportable", setExportable ? "Yes" : "No (internal use only)");
            // A missing or non-positive hard limit is shown as "Unlimited", matching the request,
            // which receives only positive hard limits.
            if (maxUsageLimit != null && maxUsageLimit > 0) {
                summary.put("Max Uses", String.valueOf(maxUsageLimit));
                if (softUsageLimit != null && softUsageLimit > 0) {
                    // The percentage is computed in floating point and then truncated: soft 80000
                    // with hard 100000 shows "80000 (80% - warning threshold)", and soft 2 with
                    // hard 3 shows 66%.
                    int percentage = (int)((softUsageLimit * 100.0) / maxUsageLimit);
                    summary.put("Soft Limit", softUsageLimit + " (" + percentage + "% - warning threshold)");
                }
            } else {
                summary.put("Max Uses", "Unlimited");
            }
            if (expiryDate != null) {
                summary.put("Expiry", expiryDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
            } else {
                summary.put("Expiry", "Never");
            }

            // A false answer ends the flow with a message, and no request is built.
            if (!WizardHelper.confirmSummary(summary, context.getInputReader())) {
                TerminalUtils.println();
                TerminalUtils.printStatus("Key generation cancelled.",
                    TerminalUtils.StatusIcon.INFO);
                context.getInputReader().pressEnterToContinue();
                return;
            }

            // Generate key
            TerminalUtils.println();
            TerminalUtils.printStatus("Generating key...", TerminalUtils.StatusIcon.INFO);

            // Build KeyRequest
            KeyRequest keySpec = new KeyRequest();
            // The plain setters are used here, while the composite flow builds its request with
            // the fluent methods of the same class.
            keySpec.setKid(kid);
            keySpec.setKty(selectedKty);
            keySpec.setAlg(selectedAlg);
            // The selected operations are copied into a new list in the order the set returns
            // them.
            keySpec.setKeyOps(new ArrayList<>(selectedKeyOps));
            keySpec.setExportable(setExportable);

            // A non-positive hard limit is left off the request entirely.
            if (maxUsageLimit != null && maxUsageLimit > 0) {
                keySpec.setMaxUsageLimit(maxUsageLimit);
            }

            // Set soft limit if specified
            if (softUsageLimit != null && softUsageLimit > 0) {
                // A soft limit of 0 means no warnings, so it is not sent.
                keySpec.setSoftUsageLimit(softUsageLimit);
            }

            if (expiryDate != null) {
                // The expiry is sent in ISO offset form with time and offset, unlike the date-only
                // text shown to the user.
                keySpec.setExpiresAt(expiryDate.format(ISO_FORMATTER));
            }

            // Lambdas may only capture effectively final locals. keySpec is never reassigned, so
            // this copy only makes the capture explicit.
            final KeyRequest finalKeySpec = keySpec;
            // kid is reassigned in step 1, so the export lambda below cannot capture it directly;
            // this final copy can be captured.
            final String keyIdentifier = kid; // For export if needed

            // The generate call runs inside SdkErrorHandler.executeWithRetry together with the
            // reader and the session properties, and its success is read from the returned
            // RetryResult.
            SdkErrorHandler.RetryResult<KeyMetadata> retryResult = SdkErrorHandler.executeWithRetry(
                () -> context.getSdk().generateKey(finalKeySpec),
                "generate key",
                context.getInputReader(),
                context.getProperties()
            );

            // On failure nothing more is printed here, and control falls through to the closing
            // pause.
            if (retryResult.success()) {
                KeyMetadata result = retryResult.result();
                TerminalUtils.println();
                TerminalUtils.printStatus("Key generated successfully!", TerminalUtils.StatusIcon.SUCCESS);
                TerminalUtils.println();
                TerminalUtils.println("  Key ID: " + result.getKid());
                // A result without a key type is labelled "COMPOSITE".
                TerminalUtils.println("  Type: " + (result.getKty() != null ? result.getKty() : "COMPOSITE"));
                TerminalUtils.println("  Algorithm: " + result.getAlg());
                TerminalUtils.println("  Status: " + result.getStatus());
                TerminalUtils.println();

                // Public key export option
                if (setExportable) {
                    // An exportable key gets a pointer to the menu option and an offer to export
                    // at once, while a non-exportable key only gets a note.
                    TerminalUtils.printStyled("  ℹ️ Use 'Export Public Key' menu option to view or export the public key",
                        TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
                    TerminalUtils.println();

                    // Only an explicit yes exports; a no and a null answer both skip the export.
                    Boolean exportNow = context.getInputReader().confirm("Export public key now?", false);
                    if (exportNow != null && exportNow) {
                        TerminalUtils.println();
                        TerminalUtils.println("Examples: publickey.json, C:\\Keys\\key.json, ~/keys/exported.json");
                        // The ".json" argument is passed along with the prompt, and a null path
                        // skips the export without an error message.
                        Path exportPath = context.getInputReader().readOutputFilePathWithCancel(
                            "Export to: ", ".json");
                        if (exportPath != null) {
                            // Both values are copied into final locals so the export lambda can
                            // capture them.
                            final Path finalExportPath = exportPath;
                            final String finalKid = keyIdentifier;

                            // exportKey produces no value, so the lambda returns null to fit the
                            // value-returning shape that executeWithRetry takes, typed as Void.
                            SdkErrorHandler.RetryResult<Void> exportResult = SdkErrorHandler.executeWithRetry(
                                () -> {
                                    context.getSdk().exportKey(finalKid, finalExportPath);
                                    return null;
                                },
                                "export public key",
                                context.getInputReader(),
                                context.getProperties());

                            // A failed export prints nothing further at this point.
                            if (exportResult.success()) {
                                TerminalUtils.printStatus("Public key exported to: " + exportPath,
                                    TerminalUtils.StatusIcon.SUCCESS);
                            }
                        }
                    }
                } else {
                    // This note is printed when the key was created non-exportable, and no export
                    // is offered.
                    TerminalUtils.printStyled("  ℹ️ Public key is non-exportable (internal use only)",
                        TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
                }
            }

        } catch (Exception e) {
            // Catches any exception from the steps above, including SDK errors, and prints the
            // message that SdkErrorHandler extracts from it.
            TerminalUtils.println();
            TerminalUtils.printStatus("Error: " + SdkErrorHandler.extractMessage(e),
                TerminalUtils.StatusIcon.ERROR);
        }

        // Reached after success, after an SDK failure or after a caught exception. The early
        // returns inside the try skip it, and the error returns there call pressEnterToContinue
        // themselves.
        TerminalUtils.println();
        context.getInputReader().pressEnterToContinue();
    }

    /**
     * Advanced composite key generation with full control.
     * <p>
     * Guides the user through selecting Composite Mode (KEM or Signature),
     * Security Level, Hybrid Algorithm, KDF/Verification Policy, and Lifecycle settings.</p>
     *
     * @param context The current session context.
     */
    public static void generateCompositeKeyAdvanced(SessionContext context) {
        // The flow has seven numbered steps. As in the simple flow, a null from a prompt returns
        // at once without the closing pause.
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Advanced Composite Key Generation");
        TerminalUtils.println("Full manual control - no templates or recommendations");
        TerminalUtils.println();

        try {
            // A single knowledge object serves both the encryption and the signature option
            // lookups in step 4.
            AlgorithmKnowledge knowledge = new AlgorithmKnowledge(context.getSdk());
            AlgorithmHelper.getSupportedAlgorithms(context.getSdk());

            // Step 1: Key ID
            WizardHelper.displayStepHeader(1, 7, "Key Identifier");
            TerminalUtils.println("Enter a unique identifier for this composite key.");
            TerminalUtils.println("Press Enter to auto-generate.");
            TerminalUtils.println();

            // Only a null read cancels here. Unlike the simple flow, the word "cancel" would be
            // taken as the key ID.
            String kid = context.getInputReader().readLine("Key ID: ");
            if (kid == null) {
                return;
            }
            kid = kid.trim();
            if (kid.isEmpty()) {
                // Empty input gets an ID generated with the prefix "composite".
                kid = WizardHelper.generateKeyId("composite");
                TerminalUtils.printStatus("Auto-generated: " + kid,
                    TerminalUtils.StatusIcon.INFO);
            }

            // Step 2: Composite Mode
            WizardHelper.displayStepHeader(2, 7, "Composite Mode");
            TerminalUtils.println("Select composite mode:");
            TerminalUtils.println();
            TerminalUtils.println("  1. COMPOSITE_KEM_COMBINE");
            TerminalUtils.println("     Combines classical and PQC key encapsulation");
            TerminalUtils.println("     Use for: Encryption, key wrapping");
            TerminalUtils.println();
            TerminalUtils.println("  2. COMPOSITE_SIGNATURE");
            TerminalUtils.println("     Dual signatures (classical + PQC)");
            TerminalUtils.println("     Use for: Digital signatures, document signing");
            TerminalUtils.println();

            // The fourth argument is null, while the later prompts in this flow pass the choice
            // that their prompt text names for Enter.
            Integer modeChoice = context.getInputReader().readInt("Enter choice [1-2]: ", 1, 2, null);
            if (modeChoice == null) {
                return;
            }
            // Choice 1 maps to the KEM constant and any other accepted value maps to the signature
            // constant. The resulting string is later sent as the key type.
            String mode = modeChoice == 1 ? COMPOSITE_KEM_COMBINE : COMPOSITE_SIGNATURE;

            // Step 3: Security Level Selection
            WizardHelper.displayStepHeader(3, 7, "Security Level");
            TerminalUtils.println("Select minimum security level for component algorithms:");
            TerminalUtils.println("  1. Level 1 (Basic) - Legacy compatibility");
            TerminalUtils.println("  2. Level 3 (Balanced) - Production-grade ⭐ RECOMMENDED");
            TerminalUtils.println("  3. Level 5 (Maximum) - Government/military");
            TerminalUtils.println();

            Integer levelChoice = context.getInputReader().readInt(
                "Enter choice [1-3] (⭐ Enter for Level 3): ", 1, 3, 2);
            if (levelChoice == null) {
                return;
            }
            // The menu position differs from the level number: choice 1 gives level 1, choice 2
            // gives level 3 and choice 3 gives level 5. The default arm maps anything else to
            // level 3.
            int minLevel = switch (levelChoice) {
                case 1 -> 1;
                case 2 -> 3; // Recommended level
                case 3 -> 5;
                default -> 3;
            };

            // Step 4: Validated Hybrid Algorithm Selection
            WizardHelper.displayStepHeader(4, 7, "Hybrid Algorithm");

            // The mode decides which list of recommended combinations is fetched and whether step
            // 5 asks for a KDF or for a verification policy.
            boolean forEncryption = COMPOSITE_KEM_COMBINE.equals(mode);
            // The numeric level is converted into the helper's SecurityLevel type, which both
            // option lookups take as an argument.
            CompositeModeHelper.SecurityLevel secLevel = CompositeModeHelper.SecurityLevel.fromLevel(minLevel);

            // Both lookups take the same knowledge object and the same level; only the mode picks
            // between them.
            List<CompositeModeHelper.HybridAlgorithmOption> hybridOptions =
                forEncryption ?
                CompositeModeHelper.getRecommendedEncryptionAlgorithms(knowledge, secLevel) :
                CompositeModeHelper.getRecommendedSignatureAlgorithms(knowledge, secLevel);

            // An empty list ends the flow, since a menu with the range 1 to 0 could not be
            // answered.
            if (hybridOptions.isEmpty()) {
                TerminalUtils.printStatus("No hybrid algorithms available for this mode and security level",
                    TerminalUtils.StatusIcon.ERROR);
                context.getInputReader().pressEnterToContinue();
                return;
            }

            TerminalUtils.println("Available validated hybrid algorithm combinations:");
            TerminalUtils.println();

            // Each option prints a numbered name line, a line with its classical and post-quantum
            // parts, a description and, when present, its standards.
            for (int optionIndex = 0; optionIndex < hybridOptions.size(); optionIndex++) {
                CompositeModeHelper.HybridAlgorithmOption opt = hybridOptions.get(optionIndex);
                TerminalUtils.println(String.format("  %d. %s", optionIndex + 1, opt.getAlg()));
                TerminalUtils.println(String.format("     Classical: %s | PQC: %s", opt.getClassical(), opt.getPqc()));
                TerminalUtils.println("     " + opt.getDescription());
                // The standards line is skipped when the list is empty, so options without
                // standards take one line less.
                if (!opt.getStandards().isEmpty()) {
                    TerminalUtils.println("     Standards: " + String.join(", ", opt.getStandards()));
                }
                TerminalUtils.println();
            }

            // Pressing Enter picks option 1, the first combination returned by the helper.
            Integer algChoice = context.getInputReader().readInt(
                "Select hybrid algorithm [1-" + hybridOptions.size() + "] (⭐ Enter for #1): ",
                1, hybridOptions.size(), 1);
            if (algChoice == null) {
                return;
            }

            // The whole option is kept because the review shows its classical and PQC components
            // together with their security level.
            CompositeModeHelper.HybridAlgorithmOption selected = hybridOptions.get(algChoice - 1);
            String hybridAlgorithm = selected.getAlg();

            TerminalUtils.println();
            TerminalUtils.printStatus("Selected: " + hybridAlgorithm, TerminalUtils.StatusIcon.INFO);

            // Step 5: Mode-Specific Configuration
            WizardHelper.displayStepHeader(5, 7, "Mode Configuration");

            // Exactly one of these two is filled in step 5: the KDF in KEM mode, or the
            // verification policy in signature mode.
            String selectedKdf = null;
            String selectedPolicy = null;

            if (COMPOSITE_KEM_COMBINE.equals(mode)) {
                TerminalUtils.println("Select Key Derivation Function:");
                TerminalUtils.println();

                // Menu numbers index this list directly, so choice 1 reads its first element.
                List<String> availableKdfs = CompositeModeHelper.getAvailableKdfs();
                for (int i = 0; i < availableKdfs.size(); i++) {
                    String kdf = availableKdfs.get(i);
                    String desc = CompositeModeHelper.getKdfDescription(kdf);
                    // The first KDF in the list is the one marked as recommended, and it is also
                    // the Enter choice below.
                    String recommended = (i == 0) ? " ⭐ RECOMMENDED" : "";
                    TerminalUtils.println("  " + (i + 1) + ". " + kdf + recommended);
                    TerminalUtils.println("     " + desc);
                    // Blank lines separate the entries but none is printed after the last one,
                    // which is followed instead by the single blank line after the loop.
                    if (i < availableKdfs.size() - 1) {
                        TerminalUtils.println();
                    }
                }
                TerminalUtils.println();

                Integer kdfChoice = context.getInputReader().readInt(
                    "Enter choice [1-" + availableKdfs.size() + "] (⭐ Enter for HKDF-SHA256): ",
                    1, availableKdfs.size(), 1);
                if (kdfChoice == null) {
                    return;
                }
                // The KDF name is stored as the helper listed it and goes to the request
                // unchanged.
                selectedKdf = availableKdfs.get(kdfChoice - 1);
            } else {
                TerminalUtils.println("Select verification policy:");
                TerminalUtils.println("  1. ALL (both signatures must be valid) ⭐ RECOMMENDED");
                TerminalUtils.println("  2. ANY (either signature valid)");
                TerminalUtils.println("  3. CLASSICAL_REQUIRED (classical must be valid)");
                TerminalUtils.println("  4. PQC_REQUIRED (PQC must be valid)");
                TerminalUtils.println();

                // Pressing Enter selects 1, the ALL policy.
                Integer policyChoice = context.getInputReader().readInt(
                    "Enter choice [1-4] (⭐ Enter for ALL): ", 1, 4, 1);
                if (policyChoice == null) {
                    return;
                }

                // These names must match constants of KeyRequest.VerificationPolicyEnum, because
                // they are converted with valueOf when the request is built.
                selectedPolicy = switch (policyChoice) {
                    case 1 -> "ALL";
                    case 2 -> "ANY";
                    case 3 -> "CLASSICAL_REQUIRED";
                    case 4 -> "PQC_REQUIRED";
                    default -> "ALL";
                };
            }

            // Step 6: Lifecycle Settings
            WizardHelper.displayStepHeader(6, 7, "Lifecycle Settings");
            TerminalUtils.println("Choose lifecycle configuration:");
            TerminalUtils.println();
            TerminalUtils.println("  1. Production (100K ops, 2yr, non-exportable) ⭐ RECOMMENDED");
            TerminalUtils.println("  2. Development (unlimited ops, 1yr, exportable)");
            TerminalUtils.println("  3. Custom configuration");
            TerminalUtils.println();

            Integer lifecycleChoice = context.getInputReader().readInt(
                "Enter choice [1-3] (⭐ Enter for Production): ", 1, 3, 1);
            if (lifecycleChoice == null) {
                return;
            }

            // Each branch yields the settings record. Choice 3 asks further questions and may
            // yield null.
            LifecycleSettings lifecycle = switch (lifecycleChoice) {
                // Production settings: hard limit 100000, soft limit 80000 (80%), 730 days of
                // validity, not exportable.
                case 1 -> new LifecycleSettings(100000, 80000, 730, false);
                // Development settings: no usage limits, 365 days of validity, exportable.
                case 2 -> new LifecycleSettings(null, null, 365, true);
                case 3 -> customizeLifecycle(context);
                // Any value other than 1 to 3 yields null, which ends the flow below.
                default -> null;
            };

            // A null here comes either from the default arm or from a cancelled export question in
            // the custom dialogue.
            if (lifecycle == null) {
                return;
            }

            // Step 7: Review & Confirm
            WizardHelper.displayStepHeader(7, 7, "Review & Confirm");

            // Insertion order sets the order of the rows on the review screen.
            Map<String, String> summary = new LinkedHashMap<>();
            summary.put("Key ID", kid);
            summary.put("Mode", mode);
            summary.put("Hybrid Algorithm", hybridAlgorithm);
            // Both component lines show the option's single security level, because the option
            // carries one level for the pair.
            summary.put("Classical Component", selected.getClassical() + " (Level " + selected.getSecurityLevel() + ")");
            summary.put("PQC Component", selected.getPqc() + " (Level " + selected.getSecurityLevel() + ")");
            // Only one of the KDF and the verification policy is shown, matching the one set in
            // step 5.
            if (selectedKdf != null) {
                summary.put("KDF", selectedKdf);
            } else if (selectedPolicy != null) {
                summary.put("Verification Policy", selectedPolicy);
            }
            // The lifecycle is condensed into one row, and the soft limit is not part of it.
            summary.put("Lifecycle", formatLifecycle(lifecycle));

            // Declining ends the flow with a message, and no request is sent.
            boolean confirmed = WizardHelper.confirmSummary(summary, context.getInputReader());
            if (!confirmed) {
                TerminalUtils.println();
                TerminalUtils.printStatus("Key generation cancelled.",
                    TerminalUtils.StatusIcon.INFO);
                context.getInputReader().pressEnterToContinue();
                return;
            }

            // Build and execute
            KeyRequest request = new KeyRequest()
                .kid(kid)
                .kty(mode)
                .alg(hybridAlgorithm);

            // Sets the kdf in KEM mode and a verification policy in signature mode, never both.
            if (selectedKdf != null) {
                request.kdf(selectedKdf);
            } else if (selectedPolicy != null) {
                // valueOf throws IllegalArgumentException for a name the enum does not have, and
                // the general catch below would report it as an unexpected error.
                request.verificationPolicy(KeyRequest.VerificationPolicyEnum.valueOf(selectedPolicy));
            }

            // Apply lifecycle settings
            applyLifecycleToRequest(request, lifecycle);

            TerminalUtils.println();
            TerminalUtils.printStatus("Generating composite key...", TerminalUtils.StatusIcon.INFO);

            // request is never reassigned, so the lambda captures it directly without a final
            // copy.
            SdkErrorHandler.RetryResult<KeyMetadata> retryResult = SdkErrorHandler.executeWithRetry(
                () -> context.getSdk().generateKey(request),
                "generate composite key",
                context.getInputReader(),
                context.getProperties()
            );

            // On failure nothing more is printed here, and the method continues to the closing
            // pause.
            if (retryResult.success()) {
                KeyMetadata result = retryResult.result();
                TerminalUtils.println();
                TerminalUtils.printStatus("✅ Composite key generated successfully!",
                    TerminalUtils.StatusIcon.SUCCESS);
                TerminalUtils.println();
                TerminalUtils.println("  Key ID: " + result.getKid());
                TerminalUtils.println("  Algorithm: " + result.getAlg());
                // Shows the key type from the returned metadata; the request sent the composite
                // mode string as its key type.
                TerminalUtils.println("  Type: " + result.getKty());
                TerminalUtils.println("  Status: " + result.getStatus());
                TerminalUtils.println();

                // Offer to export public key immediately if exportable
                if (lifecycle.exportable) {
                    // Exportability comes from the lifecycle record, whose flag is non-null on
                    // every path that reaches this point.
                    TerminalUtils.printStyled("  ℹ️ Use 'Export Public Key' menu option to view or export the public key",
                        TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
                    TerminalUtils.println();

                    // Only an explicit yes starts the export; a no or a null answer skips it.
                    Boolean exportNow = context.getInputReader().confirm("Export public key now?", false);
                    if (exportNow != null && exportNow) {
                        TerminalUtils.println();
                        TerminalUtils.println("Examples: publickey.json, C:\\Keys\\key.json, ~/keys/exported.json");
                        Path exportPath = context.getInputReader().readOutputFilePathWithCancel(
                            "Export to: ", ".json");
                        if (exportPath != null) {
                            final Path finalExportPath = exportPath;
                            // kid was reassigned in step 1, so the export lambda captures this
                            // final copy instead.
                            final String finalKid = kid;

                            SdkErrorHandler.RetryResult<Void> exportResult = SdkErrorHandler.executeWithRetry(
                                () -> {
                                    context.getSdk().exportKey(finalKid, finalExportPath);
                                    return null;
                                },
                                "export public key",
                                context.getInputReader(),
                                context.getProperties());

                            if (exportResult.success()) {
                                TerminalUtils.printStatus("Public key exported to: " + exportPath,
                                    TerminalUtils.StatusIcon.SUCCESS);
                            }
                        }
                    }
                } else {
                    TerminalUtils.printStyled("  ℹ️ Public key is non-exportable (internal use only)",
                        TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
                }
            }

        } catch (AnkaSecureSdkException e) {
            // SDK failures are reported with the plain "Error:" prefix.
            TerminalUtils.println();
            TerminalUtils.printStatus("Error: " + SdkErrorHandler.extractMessage(e),
                TerminalUtils.StatusIcon.ERROR);
        } catch (Exception e) {
            // Any other exception, such as one from an unknown verification policy name, is
            // reported as unexpected.
            TerminalUtils.println();
            TerminalUtils.printStatus("Unexpected error: " + SdkErrorHandler.extractMessage(e),
                TerminalUtils.StatusIcon.ERROR);
        }

        // Reached after success, after an SDK failure or after a caught exception, but not after
        // the early returns inside the try.
        TerminalUtils.println();
        context.getInputReader().pressEnterToContinue();
    }

    /**
     * Get description for a specific key type.
     *
     * @param kty The key type identifier (e.g., "RSA", "ML-KEM").
     * @return A human-readable description of the key type.
     */
    private static String getKeyTypeDescription(String kty) {
        // A switch on a String compares with equals. The two composite cases can use the class
        // constants because they are compile-time constants.
        return switch (kty) {
            case "RSA" -> "RSA encryption and signatures";
            case "EC" -> "Elliptic Curve cryptography";
            case "OKP" -> "Edwards Curve Keys (Ed25519, Ed448)";
            case "oct" -> "Symmetric Key Material (AES, ChaCha20)";
            case "ML-KEM" -> "Post-Quantum Key Encapsulation (Kyber)";
            case "HQC" -> "Hamming Quasi-Cyclic - Post-Quantum KEM";
            case "FRODO" -> "FrodoKEM - Post-Quantum Key Encapsulation";
            case "CMCE" -> "Classic McEliece - Post-Quantum KEM";
            case "BIKE" -> "Bit Flipping Key Encapsulation - Post-Quantum KEM";
            case "SABER" -> "SABER - Post-Quantum Key Encapsulation";
            case "NTRU" -> "NTRU - Post-Quantum Key Encapsulation";
            case "NTRUPRIME" -> "NTRU Prime - Post-Quantum Key Encapsulation";
            case "ML-DSA" -> "Post-Quantum Digital Signatures (Dilithium)";
            case "FALCON" -> "Falcon Post-Quantum Signatures";
            case "SLH-DSA" -> "SLH-DSA (SPHINCS+) Signatures";
            case "XMSS" -> "eXtended Merkle Signature Scheme - PQ Signatures";
            case "LMS" -> "Leighton-Micali Signatures - Hash-Based PQ Signatures";
            case "SM2" -> "ShangMi 2 - Chinese National Elliptic Curve Standard";
            case "GOST-EC" -> "GOST Elliptic Curve - Russian Cryptographic Standard";
            case COMPOSITE_KEM_COMBINE -> "Hybrid Classical + Post-Quantum Key Encapsulation";
            case COMPOSITE_SIGNATURE -> "Hybrid Classical + Post-Quantum Digital Signatures";
            // Any key type that is not listed gets this generic label instead of causing a
            // failure.
            default -> "Unknown key type";
        };
    }

    /**
     * Customize lifecycle configuration interactively.
     * <p>
     * Helper method for the "Custom" option in lifecycle settings.</p>
     *
     * @param context The current session context.
     * @return A LifecycleSettings object with custom values, or null if cancelled.
     */
    private static LifecycleSettings customizeLifecycle(SessionContext context) {
        // Asks about a usage limit, then a validity period, then public key export, in that order.
        TerminalUtils.println();
        TerminalUtils.println("Custom lifecycle configuration:");
        TerminalUtils.println();

        // A null answer is treated like a no. Of the prompts in this method, only the export
        // question can cancel the whole flow.
        Boolean setUsageLimit = context.getInputReader().confirm("Set usage limit?", false);
        Integer maxUsage = null;
        Integer softUsage = null;

        if (setUsageLimit != null && setUsageLimit) {
            // A null return leaves the hard limit unset rather than cancelling the flow.
            maxUsage = context.getInputReader().readIntOptionalWithCancel("Max usage limit: ", true);
            // The soft limit is asked for only after a positive hard limit; otherwise it stays
            // null.
            if (maxUsage != null && maxUsage > 0) {
                softUsage = context.getInputReader().readIntOptionalWithCancel(
                    "Soft usage limit (80% recommended): ", true);
            }
        }

        // As with the usage question, a null answer counts as no.
        Boolean setValidity = context.getInputReader().confirm("Set validity period?", false);
        Integer validityDays = null;

        if (setValidity != null && setValidity) {
            // The value is kept in days, and the expiry date is computed from it only when the
            // request is built.
            validityDays = context.getInputReader().readIntOptionalWithCancel("Validity days: ", true);
        }

        // This is the only prompt whose null result makes the method return null, which the caller
        // treats as cancellation.
        Boolean exportable = context.getInputReader().confirm("Allow public key export?", false);
        if (exportable == null) {
            return null; // Cancelled
        }

        // exportable is non-null at this point, and formatLifecycle relies on that when it unboxes
        // the value.
        return new LifecycleSettings(maxUsage, softUsage, validityDays, exportable);
    }

    /**
     * Apply lifecycle settings to a KeyRequest object.
     * <p>
     * Maps the internal LifecycleSettings record to the SDK's expected request fields.</p>
     *
     * @param request The KeyRequest object to modify.
     * @param lifecycle The lifecycle settings to apply.
     */
    private static void applyLifecycleToRequest(KeyRequest request, LifecycleSettings lifecycle) {
        // Any non-null hard limit is sent as it is, including zero, whereas the simple flow sends
        // only positive limits.
        if (lifecycle.maxUsageLimit != null) {
            request.maxUsageLimit(lifecycle.maxUsageLimit);
        }
        // A soft limit is sent only when it is positive, so 0 or null means no warning threshold.
        if (lifecycle.softUsageLimit != null && lifecycle.softUsageLimit > 0) {
            request.softUsageLimit(lifecycle.softUsageLimit);
        }
        // A null validity means the request carries no expiry.
        if (lifecycle.validityDays != null) {
            // Calculate expiration date from current time + validity days
            ZonedDateTime expiresAt = ZonedDateTime.now(ZoneOffset.UTC)
                .plusDays(lifecycle.validityDays);
            // The expiry is the current UTC time plus the given days, formatted with its offset.
            // With the production settings it falls 730 days after the request is built, at the
            // same UTC time of day.
            request.expiresAt(expiresAt.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        }
        // The record field is a Boolean, so a null would leave the request's exportable flag
        // unset; every path in this class passes a non-null value.
        if (lifecycle.exportable != null) {
            request.exportable(lifecycle.exportable);
        }
    }

    /**
     * Format lifecycle settings for display.
     * <p>
     * Creates a human-readable string summarizing usage limits, validity, and exportability.</p>
     *
     * @param lifecycle The lifecycle settings to format.
     * @return A formatted string description.
     */
    private static String formatLifecycle(LifecycleSettings lifecycle) {
        // Builds text such as "100000 ops, 730 days, Non-exportable" for the production choice or
        // "Unlimited ops, 365 days, Exportable" for development.
        StringBuilder sb = new StringBuilder();
        // A null hard limit is shown as "Unlimited ops", while a zero from the custom dialogue is
        // shown as "0 ops".
        if (lifecycle.maxUsageLimit != null) {
            sb.append(lifecycle.maxUsageLimit).append(" ops");
        } else {
            sb.append("Unlimited ops");
        }
        // Without a validity period the days part is left out entirely.
        if (lifecycle.validityDays != null) {
            sb.append(", ").append(lifecycle.validityDays).append(" days");
        }
        // Unboxing requires a non-null exportable, and every LifecycleSettings built in this class
        // has one.
        sb.append(", ").append(lifecycle.exportable ? "Exportable" : "Non-exportable");
        return sb.toString();
    }

    /**
     * Record for storing key lifecycle settings during generation wizard.
     *
     * @param maxUsageLimit Hard usage limit (null for unlimited).
     * @param softUsageLimit Soft usage warning limit (null for none).
     * @param validityDays Number of days until expiration (null for never).
     * @param exportable Whether the public key can be exported.
     */
    private record LifecycleSettings(
        Integer maxUsageLimit,
        Integer softUsageLimit,
        Integer validityDays,
        Boolean exportable
    ) {}
}
