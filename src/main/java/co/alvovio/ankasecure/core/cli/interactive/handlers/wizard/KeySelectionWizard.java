/*
 * Walks a terminal user through the choices needed to rotate a key. These are the successor mode,
 * a classical and post-quantum component pair, a mode-specific setting (KDF or verification
 * policy), the key operations and the lifecycle limits. Each public step prints its options
 * through TerminalUtils, reads the answer from the session's input reader and returns a small
 * record, list or settings object. Most steps return null when the reader yields null, which the
 * code treats as cancellation. The steps share no state: the caller feeds the mode from selectMode
 * into the later steps, which treat COMPOSITE_KEM_COMBINE as the encapsulation mode and any other
 * value as the signature mode.
 */
package co.alvovio.ankasecure.core.cli.interactive.handlers.wizard;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.cli.common.interactive.WizardHelper;
import co.alvovio.ankasecure.core.cli.interactive.handlers.model.KeyMetadataAdapter;
import co.alvovio.ankasecure.core.cli.interactive.handlers.util.KeyValidationUtils;
import co.alvovio.ankasecure.core.cli.interactive.workflows.SessionContext;
import co.alvovio.ankasecure.core.cli.knowledge.AlgorithmKnowledge;
import co.alvovio.ankasecure.core.cli.util.CompositeModeHelper;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Rotation wizard helper for selecting composite modes, algorithm
 * components, KDF configurations, and other parameters for key rotation.
 *
 * <p>
 * This class handles the complex selection logic for composite key rotation,
 * including:
 * <ul>
 * <li>Rotation mode selection (within-family vs cross-mode)</li>
 * <li>Component algorithm pair selection</li>
 * <li>Component upgrade suggestions</li>
 * <li>KDF configuration for COMPOSITE_KEM_COMBINE</li>
 * <li>Verification policy configuration for COMPOSITE_SIGNATURE</li>
 * <li>Key operations modification</li>
 * <li>Lifecycle settings</li>
 * </ul>
 * </p>
 *
 */
public final class KeySelectionWizard {

    /**
     * Mode names compared against the original kty and the successor mode; helpers below test only
     * for the KEM name, so any other mode string falls into the signature branches.
     */
    private static final String COMPOSITE_KEM_COMBINE = "COMPOSITE_KEM_COMBINE";
    private static final String COMPOSITE_SIGNATURE = "COMPOSITE_SIGNATURE";

    private KeySelectionWizard() {
        // Prevent instantiation
    }

    /**
     * Result of mode selection.
     */
    public record ModeSelection(String mode, boolean changed) {
    }

    /**
     * Result of component selection.
     */
    public record ComponentSelection(
            String classicalAlgorithm,
            String pqcAlgorithm,
            boolean upgraded,
            int minSecurityLevel) {
    }

    /**
     * Result of mode-specific configuration.
     */
    public record ModeConfig(
            String kdf, // For COMPOSITE_KEM_COMBINE
            String verificationPolicy, // For COMPOSITE_SIGNATURE
            String display // Display string
    ) {
    }

    /**
     * Upgrade choice for component upgrades (internal).
     */
    private record UpgradeChoice(
            UpgradeTarget target,
            String newAlgorithm) {
    }

    /**
     * What to upgrade (internal).
     */
    private enum UpgradeTarget {
        /**
         * Tells applyUpgradeToComponent which half of the component pair to replace; the other
         * half is carried over unchanged.
         */
        CLASSICAL,
        PQC
    }

    /**
     * Select rotation mode (within-family or cross-mode).
     *
     * @param context  Session context
     * @param original Original key metadata
     * @param choice   User's rotation type choice (1=keep current mode,
     *                 2=COMPOSITE_KEM_COMBINE, otherwise COMPOSITE_SIGNATURE)
     * @return Mode selection
     */
    public static ModeSelection selectMode(
            SessionContext context,
            KeyMetadata original,
            Integer choice) {

        String successorMode;
        // Stays false only on the choice 1 path; every other choice marks the mode as changed.
        boolean modeChanged = false;

        // Choice 1 keeps the original kty, turned into its string form by String.valueOf, so the
        // successor mode equals the source mode.
        if (choice == 1) {
            // Within-family rotation: preserve mode
            successorMode = String.valueOf(original.getKty());
        } else {
            // Cross-mode rotation: choice selects the target mode
            successorMode = choice == 2 ? COMPOSITE_KEM_COMBINE : COMPOSITE_SIGNATURE;
            modeChanged = true;

            // Warning for mode changes that reduce capabilities
            if (original.getKty().equals(COMPOSITE_KEM_COMBINE)
                    && COMPOSITE_SIGNATURE.equals(successorMode)) {
                TerminalUtils.println();
                TerminalUtils.printStatus("⚠️  MODE CHANGE WARNING", TerminalUtils.StatusIcon.WARNING);
                TerminalUtils.println("Changing from COMPOSITE_KEM_COMBINE to COMPOSITE_SIGNATURE will:");
                TerminalUtils.println("  ✗ Remove encryption/decryption capabilities");
                TerminalUtils.println("  ✓ Retain digital signature capabilities");
                TerminalUtils.println();

                // The confirmation defaults to false, so a user who just accepts the default, or a
                // null answer, returns null and no ModeSelection is built.
                final Boolean proceed = context.getInputReader().confirm("Continue with mode change?", false);
                if (proceed == null || !proceed) {
                    return null; // Cancelled
                }
            }
        }

        return new ModeSelection(successorMode, modeChanged);
    }

    /**
     * Select component algorithms for rotation.
     * Handles both preserve/upgrade workflow and custom selection.
     *
     * @param context      Session context
     * @param knowledge    Algorithm knowledge
     * @param originalKey  Original key (adapter)
     * @param choice       User's preserve/upgrade choice (1=preserve,
     *                     2=upgrade, 3=custom)
     * @param successorMode Target mode
     * @return Component selection
     * @throws AnkaSecureSdkException if selection fails
     */
    public static ComponentSelection selectComponentsForRotation(
            SessionContext context,
            AlgorithmKnowledge knowledge,
            KeyMetadataAdapter originalKey,
            Integer choice,
            String successorMode) throws AnkaSecureSdkException {

        // The meaning of choice depends on the source: for a composite key 1 keeps, 2 upgrades and
        // anything else picks custom; for a simple key 1 takes the recommended pair and anything
        // else picks custom, so choice 2 on a simple key means custom.
        if (originalKey.isComposite()) {
            // Source is composite: preserve or upgrade
            if (choice == 1) {
                // Keep same components
                return inferComponentsFromOriginal(knowledge, originalKey.metadata());
            } else if (choice == 2) {
                // Suggest upgrade
                return suggestComponentUpgrades(context, knowledge, originalKey.metadata(), successorMode);
            } else {
                // Custom selection
                return selectCustomComponentPair(context, successorMode);
            }
        } else {
            // Source is simple: choices are recommended or custom
            if (choice == 1) {
                // Recommended pair
                return getRecommendedComponentPair(knowledge, successorMode);
            } else {
                // Custom
                return selectCustomComponentPair(context, successorMode);
            }
        }
    }

    /**
     * Select mode-specific configuration (KDF for KEM, verification policy for
     * Signature).
     *
     * @param context      Session context
     * @param originalKey  Original key (adapter)
     * @param successorMode Target mode
     * @return Mode configuration
     */
    public static ModeConfig selectModeConfigurationForRotation(
            SessionContext context,
            KeyMetadataAdapter originalKey,
            String successorMode) {

        // The step counter is fixed at 6 of 9, unlike the lifecycle step, which takes its numbers
        // from the caller.
        WizardHelper.displayStepHeader(6, 9, "Mode-Specific Configuration");

        // Any successor mode other than COMPOSITE_KEM_COMBINE is configured with a verification
        // policy.
        if (COMPOSITE_KEM_COMBINE.equals(successorMode)) {
            // Select KDF
            return selectKdfConfiguration(context, originalKey);
        } else {
            // Select verification policy for COMPOSITE_SIGNATURE
            return selectVerificationPolicyConfiguration(context);
        }
    }

    /**
     * Helper: Select KDF configuration.
     */
    private static ModeConfig selectKdfConfiguration(SessionContext context, KeyMetadataAdapter originalKey) {
        // Stays null for a simple source, which sends the flow to the second branch below.
        String currentKdf = null;

        // Read the current KDF (only for composite keys)
        if (originalKey.isComposite()) {
            // A composite key without a KDF gets the placeholder "Not set", which is printed and
            // also excludes it from the keep-current menu.
            currentKdf = originalKey.getKdf() != null ? originalKey.getKdf() : "Not set";
            TerminalUtils.println("Current KDF: " + currentKdf);
        } else {
            TerminalUtils.println("Creating new composite key (simple source has no KDF)");
        }
        TerminalUtils.println();

        TerminalUtils.println("Select Key Derivation Function:");

        // Order options to show current KDF first (if it exists and is composite)
        if (originalKey.isComposite() && currentKdf != null && !currentKdf.equals("Not set")) {
            // Option 1 keeps the existing KDF, so each helper KDF is shown one number higher than
            // its list position.
            TerminalUtils.println("  1. Keep current (" + currentKdf + ") ⭐ RECOMMENDED");

            final List<String> availableKdfs = CompositeModeHelper.getAvailableKdfs();
            for (int i = 0; i < availableKdfs.size(); i++) {
                final String kdf = availableKdfs.get(i);
                final String desc = CompositeModeHelper.getKdfDescription(kdf);
                TerminalUtils.println("  " + (i + 2) + ". " + kdf);
                TerminalUtils.println("     " + desc);
            }

            TerminalUtils.println();
            // Accepts 1 to list size plus 1, with 1 as the default the prompt offers on Enter; for
            // example with three KDFs the range is 1-4.
            final Integer kdfChoice = context.getInputReader().readInt(
                    "Enter choice [1-" + (availableKdfs.size() + 1) + "] (⭐ Enter to keep current): ",
                    1, availableKdfs.size() + 1, 1);

            if (kdfChoice == null) {
                return null; // Cancelled
            }

            final String selectedKdf;
            if (kdfChoice == 1) {
                selectedKdf = currentKdf;
            } else {
                // Subtracting 2 undoes the shift for the keep-current entry: with three KDFs,
                // choice 3 selects index 1, the second KDF.
                selectedKdf = availableKdfs.get(kdfChoice - 2);
            }

            // Only the kdf field is set; verificationPolicy stays null because this path is for
            // the KEM mode.
            return new ModeConfig(selectedKdf, null, "KDF: " + selectedKdf);

        } else {
            // Simple source or no current KDF: show recommended first
            final List<String> availableKdfs = CompositeModeHelper.getAvailableKdfs();
            for (int i = 0; i < availableKdfs.size(); i++) {
                final String kdf = availableKdfs.get(i);
                final String desc = CompositeModeHelper.getKdfDescription(kdf);
                // The first KDF in the helper's list is labelled recommended and is also what the
                // default value 1 selects.
                final String recommended = (i == 0) ? " ⭐ RECOMMENDED" : "";
                TerminalUtils.println("  " + (i + 1) + ". " + kdf + recommended);
                TerminalUtils.println("     " + desc);
            }

            TerminalUtils.println();
            final Integer kdfChoice = context.getInputReader().readInt(
                    "Enter choice [1-" + availableKdfs.size() + "] (⭐ Enter for HKDF-SHA256): ",
                    1, availableKdfs.size(), 1);

            if (kdfChoice == null) {
                return null; // Cancelled
            }

            // Converts the one-based menu number to a list index: choice 2 picks the second KDF.
            final String selectedKdf = availableKdfs.get(kdfChoice - 1);
            return new ModeConfig(selectedKdf, null, "KDF: " + selectedKdf);
        }
    }

    /**
     * Helper: Select verification policy configuration.
     */
    private static ModeConfig selectVerificationPolicyConfiguration(SessionContext context) {
        TerminalUtils.println("Verification policy determines how strict signature validation is:");
        TerminalUtils.println("  1. ALL (both signatures must be valid) - RECOMMENDED");
        TerminalUtils.println("  2. ANY (either signature valid)");
        TerminalUtils.println("  3. CLASSICAL_REQUIRED (classical must be valid, PQC optional)");
        TerminalUtils.println("  4. PQC_REQUIRED (PQC must be valid, classical optional)");
        TerminalUtils.println();

        // Default 1 means pressing Enter yields the ALL policy.
        final Integer policyChoice = context.getInputReader().readInt("Enter choice [1-4]: ", 1, 4, 1);
        if (policyChoice == null) {
            return null; // Cancelled
        }

        // Maps the menu number to the policy name; the default arm gives ALL, the same as option
        // 1.
        final String policy = switch (policyChoice) {
            case 1 -> "ALL";
            case 2 -> "ANY";
            case 3 -> "CLASSICAL_REQUIRED";
            case 4 -> "PQC_REQUIRED";
            default -> "ALL";
        };

        // Only verificationPolicy is set; kdf stays null for the signature mode.
        return new ModeConfig(null, policy, "Policy: " + policy);
    }

    /**
     * Select key operations for rotation.
     * Default: preserve original operations unless explicitly modified.
     *
     * @param context      Session context
     * @param originalKey  Original key (adapter)
     * @param successorMode Target mode
     * @return Key operations list
     */
    public static List<String> selectKeyOperationsForRotation(
            SessionContext context,
            KeyMetadataAdapter originalKey,
            String successorMode) {

        // Fixed as step 7 of 9, following the mode configuration step.
        WizardHelper.displayStepHeader(7, 9, "Key Operations");

        TerminalUtils.println("Current operations: " + originalKey.keyOps());
        TerminalUtils.println();

        // A composite source already has operations and may keep them; a simple source is always
        // sent to the selection prompt for the composite successor.
        if (originalKey.isComposite()) {
            TerminalUtils.println("Options:");
            TerminalUtils.println("  1. Keep same operations (RECOMMENDED)");
            TerminalUtils.println("  2. Modify operations (may trigger capability reduction)");
            TerminalUtils.println();

            final Integer opsChoice = context.getInputReader().readInt("Enter choice [1-2]: ", 1, 2, 1);
            if (opsChoice == null) {
                return null; // Cancelled
            }

            if (opsChoice == 1) {
                // Returns a fresh ArrayList of the original operations, so the caller can modify
                // the result without touching the adapter's list.
                return new ArrayList<>(originalKey.keyOps());
            } else {
                // Allow modification
                final Set<String> availableOps = getAvailableOpsForMode(successorMode);
                // Original operations become the preselection; a null list becomes an empty set,
                // and LinkedHashSet keeps their order.
                final Set<String> originalOps = originalKey.keyOps() != null ? new LinkedHashSet<>(originalKey.keyOps()) : new LinkedHashSet<>();
                // Set.of has no defined iteration order, so the order of the listed options is not
                // fixed from run to run.
                final Set<String> selected = context.getInputReader().readMultiSelect(
                        "Select operations:",
                        new ArrayList<>(availableOps),
                        originalOps);
                // A null multi-select result is passed on as null, meaning cancelled.
                return selected != null ? new ArrayList<>(selected) : null;
            }
        } else {
            // Simple key doesn't have composite operations yet, must select
            final Set<String> availableOps = getAvailableOpsForMode(successorMode);
            TerminalUtils.println("Select operations for composite key:");
            TerminalUtils.println("Available operations: " + availableOps);
            TerminalUtils.println();
            
            // Every available operation starts preselected, so accepting the default gives the
            // full set for the mode.
            final Set<String> selected = context.getInputReader().readMultiSelect(
                    "Select operations:",
                    new ArrayList<>(availableOps),
                    availableOps);
            return selected != null ? new ArrayList<>(selected) : null;
        }
    }

    /**
     * Select lifecycle settings for rotation.
     *
     * @param context     Session context
     * @param currentStep Current wizard step number
     * @param totalSteps  Total wizard steps
     * @return Lifecycle settings
     */
    public static KeyValidationUtils.LifecycleSettings selectLifecycleForRotation(
            SessionContext context,
            int currentStep,
            int totalSteps) {

        // Step numbers come from the caller because this step's position differs between wizard
        // flows.
        WizardHelper.displayStepHeader(currentStep, totalSteps, "Key Lifecycle Settings");

        TerminalUtils.println("Configure usage limits and expiration:");
        TerminalUtils.println();
        TerminalUtils.println("  1. Production (100K ops, 2yr, non-exportable) - RECOMMENDED");
        TerminalUtils.println("  2. Development (unlimited ops, 1yr, exportable)");
        TerminalUtils.println("  3. Custom configuration");
        TerminalUtils.println();

        final Integer lifecycleChoice = context.getInputReader().readInt("Enter choice [1-3]: ", 1, 3, 1);
        if (lifecycleChoice == null) {
            return null; // Cancelled
        }

        return switch (lifecycleChoice) {
            // Production preset: hard limit 100000 uses, soft limit 80000 (80 percent of the hard
            // limit), 730 days validity (about two years), not exportable.
            case 1 -> new KeyValidationUtils.LifecycleSettings(100000, 80000, 730, false); // Production defaults
            // Development preset leaves both usage limits null, meaning no limit, with 365 days
            // validity and export allowed.
            case 2 -> new KeyValidationUtils.LifecycleSettings(null, null, 365, true); // Development defaults
            // Custom delegates every field to follow-up prompts.
            case 3 -> customizeLifecycle(context);
            // Reached only for numbers outside 1-3 and returns null like a cancellation.
            default -> null;
        };
    }

    /**
     * Customize lifecycle settings.
     */
    private static KeyValidationUtils.LifecycleSettings customizeLifecycle(SessionContext context) {
        TerminalUtils.println();
        TerminalUtils.println("Custom lifecycle configuration:");
        TerminalUtils.println();

        // Defaults to no, so pressing Enter leaves both usage limits null.
        final Boolean setUsageLimit = context.getInputReader().confirm("Set usage limit?", false);
        Integer maxUsage = null;
        Integer softUsage = null;

        if (setUsageLimit != null && setUsageLimit) {
            maxUsage = context.getInputReader().readIntOptionalWithCancel("Max usage limit: ", true);

            // The soft limit is asked only for a positive maximum; a maximum of 0 or null leaves
            // the soft limit null.
            if (maxUsage != null && maxUsage > 0) {
                softUsage = context.getInputReader()
                        .readIntOptionalWithCancel("Soft usage limit (80% recommended): ", true);
            }
        }

        final Boolean setValidity = context.getInputReader().confirm("Set validity period?", false);
        Integer validityDays = null;

        // With no validity period, validityDays stays null and applyLifecycleToRequest sets no
        // expiry.
        if (setValidity != null && setValidity) {
            validityDays = context.getInputReader().readIntOptionalWithCancel("Validity days: ", true);
        }

        // The answer may be null; applyLifecycleToRequest then leaves exportability unset on the
        // request.
        final Boolean exportable = context.getInputReader().confirm("Allow public key export?", false);

        // Null answers are kept as unset fields rather than cancelling, so a custom configuration
        // always returns a settings object.
        return new KeyValidationUtils.LifecycleSettings(maxUsage, softUsage, validityDays, exportable);
    }

    // ========== Helper Methods ==========

    private static Set<String> getAvailableOpsForMode(String mode) {
        // Returns an immutable set: four encryption and wrapping operations for the KEM mode,
        // otherwise only sign and verify.
        return COMPOSITE_KEM_COMBINE.equals(mode)
                ? Set.of("encrypt", "decrypt", "wrapKey", "unwrapKey")
                : Set.of("sign", "verify");
    }

    private static ComponentSelection getRecommendedComponentPair(AlgorithmKnowledge knowledge, String mode) {
        final String classicalAlg;
        final String pqcAlg;

        // Fixed recommended pairs: the KEM mode gets X25519 with ML-KEM-768, and every other mode
        // gets Ed25519 with ML-DSA-65.
        if (COMPOSITE_KEM_COMBINE.equals(mode)) {
            classicalAlg = "X25519";
            pqcAlg = "ML-KEM-768";
        } else {
            classicalAlg = "Ed25519";
            pqcAlg = "ML-DSA-65";
        }

        // The pair's level is the weaker component's level, since the composite is only as strong
        // as its weaker half.
        final int minLevel = Math.min(
                knowledge.getSecurityLevel(classicalAlg),
                knowledge.getSecurityLevel(pqcAlg));

        // upgraded is false because nothing was changed from a preset.
        return new ComponentSelection(classicalAlg, pqcAlg, false, minLevel);
    }

    private static ComponentSelection inferComponentsFromOriginal(
            AlgorithmKnowledge knowledge,
            KeyMetadata original) {

        // Denormalized: parse from composite algorithm string directly
        String classicalAlg = null;
        String pqcAlg = null;
        // Replaced whenever parsing succeeds; if parsing fails the method throws, so this starting
        // value is not returned.
        int minLevel = 3;

        final String hybridAlg = original.getAlg();
        // Expects exactly one plus sign: "X25519+ML-KEM-768" splits into X25519 and ML-KEM-768,
        // spaces around the sign are trimmed, while "A+B+C" yields three parts and reaches the
        // exception below.
        if (hybridAlg != null && hybridAlg.contains("+")) {
            String[] parts = hybridAlg.split("\\+");
            if (parts.length == 2) {
                classicalAlg = parts[0].trim();
                pqcAlg = parts[1].trim();

                final int classicalLevel = knowledge.getSecurityLevel(classicalAlg);
                final int pqcLevel = knowledge.getSecurityLevel(pqcAlg);
                minLevel = Math.min(classicalLevel, pqcLevel);
            }
        }

        // Throws an unchecked IllegalStateException, not AnkaSecureSdkException, when the alg is
        // null, has no plus sign or has more than two parts.
        if (classicalAlg == null || pqcAlg == null) {
            throw new IllegalStateException(
                    "Cannot parse component algorithms from: " + hybridAlg + ". Expected format: Classical+PQC");
        }

        return new ComponentSelection(classicalAlg, pqcAlg, false, minLevel);
    }

    private static ComponentSelection suggestComponentUpgrades(
            SessionContext context,
            AlgorithmKnowledge knowledge,
            KeyMetadata original,
            String mode) {

        // Parses the current pair first and propagates its exception if the alg string cannot be
        // split.
        final ComponentSelection current = inferComponentsFromOriginal(knowledge, original);

        TerminalUtils.println();
        TerminalUtils.println("Current configuration:");
        TerminalUtils.println(
                "  Classical: " + current.classicalAlgorithm() + " (Level "
                        + knowledge.getSecurityLevel(current.classicalAlgorithm()) + ")");
        TerminalUtils.println(
                "  PQC:       " + current.pqcAlgorithm() + " (Level "
                        + knowledge.getSecurityLevel(current.pqcAlgorithm()) + ")");
        TerminalUtils.println();

        // Build upgrade options
        final List<UpgradeChoice> choices = new ArrayList<>();
        // Numbers menu entries as they are added; after both checks it holds the number of the
        // final "No upgrade" entry.
        int optionNum = 1;

        // Check if we can upgrade PQC
        if ("ML-KEM-768".equals(current.pqcAlgorithm())) {
            TerminalUtils.println("  " + optionNum + ". ML-KEM-768 → ML-KEM-1024 (Level 3 → Level 5)");
            choices.add(new UpgradeChoice(UpgradeTarget.PQC, "ML-KEM-1024"));
            optionNum++;
        }

        // Check if we can upgrade classical
        if ("X25519".equals(current.classicalAlgorithm())) {
            TerminalUtils.println("  " + optionNum + ". X25519 → P-384 (Level 3 → Level 5)");
            choices.add(new UpgradeChoice(UpgradeTarget.CLASSICAL, "P-384"));
            optionNum++;
        }

        // For example Ed25519+ML-DSA-65 matches neither check, so the current pair is returned
        // unchanged with upgraded false after the user presses Enter.
        if (choices.isEmpty()) {
            TerminalUtils.println("No upgrades available - algorithms are at maximum levels.");
            context.getInputReader().pressEnterToContinue();
            return current;
        }

        TerminalUtils.println("Upgrade options:");
        TerminalUtils.println("  " + optionNum + ". No upgrade (keep current)");
        TerminalUtils.println();

        // The default is the last number, which means no upgrade; with both upgrades offered the
        // menu is 1 for PQC, 2 for classical and 3 to keep.
        final Integer choice = context.getInputReader().readInt(
                "Select upgrade [1-" + optionNum + "]: ", 1, optionNum, optionNum);
        if (choice == null || choice == optionNum) {
            return current; // No upgrade or cancelled
        }

        // Menu numbers were assigned in the same order as choices.add, so choice minus one indexes
        // the matching upgrade.
        final UpgradeChoice selected = choices.get(choice - 1);
        return applyUpgradeToComponent(knowledge, current, selected);
    }

    private static ComponentSelection applyUpgradeToComponent(
            AlgorithmKnowledge knowledge,
            ComponentSelection current,
            UpgradeChoice upgrade) {

        String newClassicalAlg = current.classicalAlgorithm();
        String newPqcAlg = current.pqcAlgorithm();

        // Exactly one component is replaced and the other is carried over from the current pair.
        if (upgrade.target() == UpgradeTarget.CLASSICAL) {
            newClassicalAlg = upgrade.newAlgorithm();
        } else {
            newPqcAlg = upgrade.newAlgorithm();
        }

        // Recomputes the weakest level for the new pair, for example min of the levels of X25519
        // and ML-KEM-1024 after a PQC upgrade.
        final int newMinLevel = Math.min(
                knowledge.getSecurityLevel(newClassicalAlg),
                knowledge.getSecurityLevel(newPqcAlg));

        // Marked as upgraded so callers can tell the pair differs from the original.
        return new ComponentSelection(newClassicalAlg, newPqcAlg, true, newMinLevel);
    }

    private static ComponentSelection selectCustomComponentPair(SessionContext context, String mode) {
        TerminalUtils.println();
        TerminalUtils.println("Custom algorithm selection...");
        TerminalUtils.println("(Feature not yet implemented - using recommended pair)");
        // TODO: Implement custom component selection
        return null;
    }

    /**
     * Get human-readable description for key type.
     * 
     * @param kty Key type
     * @return Description
     */
    public static String getKeyTypeDescription(String kty) {
        // A switch on a String throws NullPointerException for a null kty; matching is
        // case-sensitive, so "oct" must be lowercase, and unlisted values give "Unknown key type".
        return switch (kty) {
            // Classical Algorithms
            case "RSA" -> "RSA encryption and signatures";
            case "EC" -> "Elliptic Curve cryptography";
            case "OKP" -> "Edwards Curve Keys (Ed25519, Ed448)";
            case "oct" -> "Symmetric Key Material (AES, ChaCha20)";

            // PQC Encapsulation Algorithms
            case "ML-KEM" -> "Post-Quantum Key Encapsulation (Kyber)";
            case "HQC" -> "Hamming Quasi-Cyclic - Post-Quantum KEM";
            case "FRODO" -> "FrodoKEM - Post-Quantum Key Encapsulation";
            case "CMCE" -> "Classic McEliece - Post-Quantum KEM";
            case "BIKE" -> "Bit Flipping Key Encapsulation - Post-Quantum KEM";
            case "SABER" -> "SABER - Post-Quantum Key Encapsulation";
            case "NTRU" -> "NTRU - Post-Quantum Key Encapsulation";
            case "NTRUPRIME" -> "NTRU Prime - Post-Quantum Key Encapsulation";

            // PQC Digital Signature Algorithms
            case "ML-DSA" -> "Post-Quantum Digital Signatures (Dilithium)";
            case "FALCON" -> "Falcon Post-Quantum Signatures";
            case "SLH-DSA" -> "SLH-DSA (SPHINCS+) Signatures";
            case "XMSS" -> "eXtended Merkle Signature Scheme - PQ Signatures";
            case "LMS" -> "Leighton-Micali Signatures - Hash-Based PQ Signatures";

            // Regional Cryptography Standards
            case "SM2" -> "ShangMi 2 - Chinese National Elliptic Curve Standard";
            case "GOST-EC" -> "GOST Elliptic Curve - Russian Cryptographic Standard";

            // Composite Modes (Hybrid Classical + PQC)
            case "COMPOSITE_KEM_COMBINE" -> "Hybrid Classical + Post-Quantum Key Encapsulation";
            case "COMPOSITE_SIGNATURE" -> "Hybrid Classical + Post-Quantum Digital Signatures";

            default -> "Unknown key type";
        };
    }
}
