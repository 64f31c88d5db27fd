/*
 * Runs interactive terminal wizards that rotate an existing key to a newly created successor key
 * through the SDK. rotateKeySmartDetect picks a key, treats it as composite when its kty contains
 * "COMPOSITE", and opens createCompositeRotation or createRotation, each of which asks for the key
 * again. The simple path ends in executeSimpleRotation. The composite path runs
 * executeCustomCompositeRotation, which chains steps for mode, components, KDF or policy,
 * operations, lifecycle, capability check and review before executeRotation sends the request.
 * State passes between steps only as arguments, the SessionContext and small records, and a null
 * from any step ends the wizard quietly.
 */
package co.alvovio.ankasecure.core.cli.interactive.handlers.service;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.cli.common.interactive.WizardHelper;
import co.alvovio.ankasecure.core.cli.interactive.AlgorithmHelper;
import co.alvovio.ankasecure.core.cli.interactive.KeySelectionHelper;
import co.alvovio.ankasecure.core.cli.interactive.handlers.model.KeyMetadataAdapter;
import co.alvovio.ankasecure.core.cli.interactive.handlers.wizard.KeySelectionWizard;
import co.alvovio.ankasecure.core.cli.interactive.workflows.SessionContext;
import co.alvovio.ankasecure.core.cli.knowledge.AlgorithmKnowledge;
import co.alvovio.ankasecure.core.cli.util.CompositeModeHelper;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.secure.client.model.KeyRequest;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Service for key rotation operations.
 *
 * <p>Provides operations for:
 * <ul>
 *   <li>Smart-detect rotation (auto-detects simple vs composite)</li>
 *   <li>Simple key rotation wizard</li>
 *   <li>Composite key rotation wizard</li>
 *   <li>Custom rotation configuration</li>
 * </ul>
 */
public final class KeyRotationService {

    /**
     * Used both as the kty sent for a KEM-style composite successor and as the value compared
     * against the source key's kty or composite mode.
     */
    private static final String COMPOSITE_KEM_COMBINE = "COMPOSITE_KEM_COMBINE";
    /**
     * Signature counterpart of the KEM constant. Any mode that is not the KEM constant is handled
     * as this one by the configuration and operation helpers.
     */
    private static final String COMPOSITE_SIGNATURE = "COMPOSITE_SIGNATURE";

    /**
     * Every member is static and keeps its state in locals, the SessionContext and the records
     * below, so no instance is ever needed.
     */
    private KeyRotationService() {
        // Utility class
    }

    /**
     * Smart-detect key rotation - auto-detects key type and routes to appropriate wizard.
     *
     * <p>This method provides a friendlier UX by:
     * <ol>
     *   <li>Selecting the key to rotate</li>
     *   <li>Auto-detecting if it's a simple or composite key</li>
     *   <li>Routing directly to the appropriate rotation wizard</li>
     * </ol>
     *
     * @param ctx the session context containing SDK client, input reader, and properties
     */
    public static void rotateKeySmartDetect(SessionContext ctx) {
        // Clears the terminal so that the detection wizard starts on an empty screen.
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Key Rotation");
        TerminalUtils.println();
        TerminalUtils.println("This wizard will automatically detect your key type and guide you through rotation.");
        TerminalUtils.println();

        // Only AnkaSecureSdkException is caught here; its message is shown and the user must press
        // Enter before control returns to the caller.
        try {
            // Step 1: Select key to rotate
            String kid = KeySelectionHelper.selectKey(
                    "Key to rotate: ",
                    ctx.getInputReader(),
                    ctx.getSdk(),
                    true);
            // A null key ID means the user left the selection, so the wizard returns without
            // further output.
            if (kid == null) {
                return;
            }

            // Step 2: Get metadata and detect type
            TerminalUtils.printStatus("Detecting key type...", TerminalUtils.StatusIcon.INFO);

            // The metadata lookup goes through the retry helper, which may ask the user whether to
            // try again, and the lambda is re-run on each attempt.
            SdkErrorHandler.RetryResult<KeyMetadata> metadataResult = SdkErrorHandler.executeWithRetry(
                    () -> ctx.getSdk().getKeyMetadata(kid),
                    "get key metadata",
                    ctx.getInputReader(),
                    ctx.getProperties());

            // A failed retry result ends the wizard here without an extra message from this
            // method.
            if (metadataResult.failed()) {
                return;
            }

            KeyMetadata metadata = metadataResult.result();
            // Detection is a substring test, so both COMPOSITE_KEM_COMBINE and COMPOSITE_SIGNATURE
            // count as composite. A null kty counts as a single-algorithm key.
            boolean isComposite = metadata.getKty() != null && metadata.getKty().contains("COMPOSITE");

            // Step 3: Display detection result and confirm
            TerminalUtils.println();
            if (isComposite) {
                TerminalUtils.printStyled("  ✓ Detected: Composite/Hybrid Key", TerminalUtils.Color.GREEN, TerminalUtils.Style.BOLD);
                TerminalUtils.println("    Type: " + metadata.getKty());
                // For a composite key, alg holds the joined component names, such as
                // "X25519+ML-KEM-768", so it is shown as the components.
                TerminalUtils.println("    Components: " + metadata.getAlg());
                TerminalUtils.println();
                TerminalUtils.println("  Launching Composite Key Rotation Wizard...");
            } else {
                TerminalUtils.printStyled("  ✓ Detected: Single Algorithm Key", TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
                TerminalUtils.println("    Type: " + metadata.getKty());
                TerminalUtils.println("    Algorithm: " + metadata.getAlg());
                TerminalUtils.println();
                TerminalUtils.println("  Launching Single Algorithm Key Rotation Wizard...");
            }

            TerminalUtils.println();
            // The default answer is yes. A null answer is treated the same as no.
            Boolean proceed = ctx.getInputReader().confirm("Continue with rotation?", true);
            if (proceed == null || !proceed) {
                TerminalUtils.println();
                TerminalUtils.printStatus("Rotation cancelled.", TerminalUtils.StatusIcon.INFO);
                ctx.getInputReader().pressEnterToContinue();
                return;
            }

            // Step 4: Route to appropriate rotation wizard
            if (isComposite) {
                executeCompositeRotationWithPreselectedKey(ctx, kid);
            } else {
                executeSingleRotationWithPreselectedKey(ctx, kid);
            }

        } catch (AnkaSecureSdkException e) {
            TerminalUtils.println();
            TerminalUtils.printStatus("Error: " + SdkErrorHandler.extractMessage(e), TerminalUtils.StatusIcon.ERROR);
            ctx.getInputReader().pressEnterToContinue();
        }
    }

    /**
     * Execute composite key rotation for a pre-selected key.
     *
     * @param ctx the session context containing SDK client and input reader
     * @param currentKid the pre-selected key ID to rotate
     */
    public static void executeCompositeRotationWithPreselectedKey(SessionContext ctx, String currentKid) {
        // The pre-selected key is not passed on; the wizard asks for the key again
        createCompositeRotation(ctx);
    }

    /**
     * Execute single algorithm key rotation for a pre-selected key.
     *
     * @param ctx the session context containing SDK client and input reader
     * @param currentKid the pre-selected key ID to rotate
     */
    public static void executeSingleRotationWithPreselectedKey(SessionContext ctx, String currentKid) {
        // The pre-selected key is not passed on; the wizard asks for the key again
        createRotation(ctx);
    }

    /**
     * Wizard steps for creating a rotation.
     *
     * @param ctx the session context containing SDK client, input reader, and properties
     */
    public static void createRotation(SessionContext ctx) {
        // Entry for the single-algorithm wizard, which can still hand over to the composite flow
        // at its third step.
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Key Rotation Wizard");
        TerminalUtils.println();

        try {
            // The supported algorithm list is loaded first because executeSimpleRotation builds
            // its kty and algorithm menus from it. An empty list stops before any key is chosen.
            List<AlgorithmInfo> algorithms = AlgorithmHelper.getSupportedAlgorithms(ctx.getSdk());
            if (algorithms.isEmpty()) {
                TerminalUtils.printStatus("No algorithms available. Cannot schedule rotation.", TerminalUtils.StatusIcon.ERROR);
                ctx.getInputReader().pressEnterToContinue();
                return;
            }

            // Step 1: Select current key
            WizardHelper.displayStepHeader(1, 8, "Select Current Key");
            TerminalUtils.println("Select the key you want to rotate.");
            TerminalUtils.println();

            String currentKid = KeySelectionHelper.selectKey(
                    "Current key ID: ",
                    ctx.getInputReader(),
                    ctx.getSdk(),
                    true);
            // A null key ID means the selection was abandoned, so nothing more is asked.
            if (currentKid == null) {
                return;
            }

            // The lambda passed to the retry helper captures this final copy of the key ID.
            final String selectedCurrentKid = currentKid;

            // Get current key metadata
            SdkErrorHandler.RetryResult<KeyMetadata> metadataResult = SdkErrorHandler.executeWithRetry(
                    () -> ctx.getSdk().getKeyMetadata(selectedCurrentKid),
                    "get current key metadata",
                    ctx.getInputReader(),
                    ctx.getProperties());

            if (metadataResult.failed()) {
                return;
            }
            // The current metadata supplies the operations that a simple successor copies, and the
            // mode and operations the composite path compares against.
            KeyMetadata currentKeyMetadata = metadataResult.result();

            // Step 2: Enter successor key ID
            WizardHelper.displayStepHeader(2, 8, "Successor Key Identifier");
            TerminalUtils.println("Enter a unique identifier for the successor key.");
            TerminalUtils.println("Press Enter to auto-generate.");
            TerminalUtils.println();

            // Only this prompt prints the cancel hint. The composite wizard reads its successor ID
            // without it.
            ctx.getInputReader().printCancelHint();
            String successorKid = ctx.getInputReader().readLine("Successor Key ID (or 'cancel' to return): ");
            if (successorKid == null) {
                return; // User typed 'cancel'
            }

            // Auto-generate if empty
            if (successorKid.trim().isEmpty()) {
                // A blank or whitespace-only entry derives the successor ID from the current one,
                // so "orders-v3" becomes "orders-v4".
                successorKid = generateSuccessorKid(selectedCurrentKid);
                TerminalUtils.printStatus("Auto-generated successor ID: " + successorKid, TerminalUtils.StatusIcon.INFO);
            }

            // Step 3: Select successor type (Simple vs Composite)
            TerminalUtils.println();
            WizardHelper.displayStepHeader(3, 8, "Successor Type");
            TerminalUtils.println("Choose successor key type:");
            TerminalUtils.println();
            TerminalUtils.println("  1. Simple Key (same as current)");
            TerminalUtils.println("  2. Composite/Hybrid Key (quantum-resistant)");
            TerminalUtils.println();

            // The fourth argument is the default, so pressing Enter selects the simple successor.
            Integer successorTypeChoice = ctx.getInputReader().readInt("Enter choice [1-2]: ", 1, 2, 1);
            if (successorTypeChoice == null) {
                return; // User cancelled
            }

            // Step 4: Route to appropriate rotation path based on successor type
            if (successorTypeChoice == 2) {
                // Choice 2 reuses the metadata already fetched, so the composite flow does not
                // look up the current key again.
                routeToCompositeRotation(ctx, selectedCurrentKid, currentKeyMetadata, successorKid);
            } else {
                executeSimpleRotation(ctx, algorithms, selectedCurrentKid, currentKeyMetadata, successorKid);
            }

        } catch (AnkaSecureSdkException e) {
            TerminalUtils.println();
            TerminalUtils.printStatus("Error: " + SdkErrorHandler.extractMessage(e), TerminalUtils.StatusIcon.ERROR);
            ctx.getInputReader().pressEnterToContinue();
        }
    }

    /**
     * Route to composite rotation wizard, checking if current key is composite for algorithm inference.
     *
     * @param ctx the session context
     * @param currentKid the current key ID
     * @param currentKeyMetadata the current key metadata
     * @param successorKid the successor key ID
     * @throws AnkaSecureSdkException if SDK operation fails
     */
    public static void routeToCompositeRotation(SessionContext ctx, String currentKid, KeyMetadata currentKeyMetadata, String successorKid) throws AnkaSecureSdkException {
        // The adapter and the knowledge base are built before the strategy prompt, because the
        // custom flow needs both.
        KeyMetadataAdapter adapter = KeyMetadataAdapter.from(currentKeyMetadata);
        AlgorithmKnowledge knowledge = new AlgorithmKnowledge(ctx.getSdk());

        // Step 4: Select configuration strategy (Template vs Custom)
        WizardHelper.displayStepHeader(4, 10, "Configuration Strategy");
        TerminalUtils.println("Choose how to configure the composite successor:");
        TerminalUtils.println();
        TerminalUtils.println("  1. Use Template (recommended for standard compliance)");
        TerminalUtils.println("     → Pre-configured BSI/ANSSI/ETSI/NIST standards");
        TerminalUtils.println("     → Faster setup (7 total steps)");
        TerminalUtils.println();
        TerminalUtils.println("  2. Custom Configuration");
        TerminalUtils.println("     → Full control over algorithms and settings");
        TerminalUtils.println("     → More steps (10 total steps)");
        TerminalUtils.println();

        // The default here is 2, so pressing Enter picks the custom configuration. Only that
        // option leads on to executeCustomCompositeRotation.
        Integer strategyChoice = ctx.getInputReader().readInt("Enter choice [1-2]: ", 1, 2, 2);
        if (strategyChoice == null) {
            return;
        }

        // The template option shows a warning and returns to the caller without rotating.
        if (strategyChoice == 1) {
            // Template-based rotation is not available yet
            TerminalUtils.println();
            TerminalUtils.printStatus("Template-based composite rotation not yet fully implemented", TerminalUtils.StatusIcon.WARNING);
            TerminalUtils.println("Please use Custom Configuration (option 2)");
            ctx.getInputReader().pressEnterToContinue();
            return;
        }

        // Custom composite rotation
        executeCustomCompositeRotation(ctx, knowledge, adapter, currentKid, successorKid);
    }

    /**
     * Execute simple key rotation with inferred algorithm and key type.
     *
     * @param ctx the session context
     * @param algorithms list of available algorithms
     * @param currentKid the current key ID
     * @param currentKeyMetadata the current key metadata
     * @param successorKid the successor key ID
     * @throws AnkaSecureSdkException if SDK operation fails
     */
    public static void executeSimpleRotation(SessionContext ctx, List<AlgorithmInfo> algorithms,
                                      String currentKid, KeyMetadata currentKeyMetadata,
                                      String successorKid) throws AnkaSecureSdkException {
        // Step 3: Select key type
        WizardHelper.displayStepHeader(3, 8, "Successor Key Type");

        // Extract unique key types from available algorithms
        Set<String> uniqueKtys = new LinkedHashSet<>();
        // A LinkedHashSet keeps each kty once in the order it first appears in the algorithm list.
        // If the list holds two algorithms of one kty and then one of another, the menu shows two
        // entries, in that order.
        for (AlgorithmInfo alg : algorithms) {
            uniqueKtys.add(alg.getKty());
        }

        TerminalUtils.println("Select key type for the successor key:");
        TerminalUtils.println();

        // The menu number minus one indexes this list, which is why the set is copied into a List.
        List<String> ktyList = new ArrayList<>(uniqueKtys);
        for (int i = 0; i < ktyList.size(); i++) {
            String kty = ktyList.get(i);
            // The description beside each kty comes from KeySelectionWizard.
            String description = KeySelectionWizard.getKeyTypeDescription(kty);
            TerminalUtils.println(String.format("  %d. %s - %s", i + 1, kty, description));
        }
        TerminalUtils.println();

        // No default is given, so the user must type a number between 1 and the number of kty
        // entries.
        Integer ktyChoice = ctx.getInputReader().readInt("Enter choice [1-" + ktyList.size() + "]: ", 1, ktyList.size());
        if (ktyChoice == null) {
            return;
        }
        String selectedKty = ktyList.get(ktyChoice - 1);

        // Step 4: Select algorithm (filtered by key type)
        WizardHelper.displayStepHeader(4, 8, "Successor Algorithm");

        // Only algorithms whose kty equals the chosen one are offered, so the successor's kty and
        // alg always come from the same AlgorithmInfo list.
        List<AlgorithmInfo> filteredAlgs = algorithms.stream()
                .filter(alg -> selectedKty.equals(alg.getKty()))
                .collect(Collectors.toList());

        // Guards the menu range, because a range of 1 to 0 cannot be answered.
        if (filteredAlgs.isEmpty()) {
            TerminalUtils.printStatus("No algorithms found for key type: " + selectedKty, TerminalUtils.StatusIcon.ERROR);
            ctx.getInputReader().pressEnterToContinue();
            return;
        }

        TerminalUtils.println("Select algorithm for " + selectedKty + ":");
        TerminalUtils.println();
        for (int i = 0; i < filteredAlgs.size(); i++) {
            AlgorithmInfo alg = filteredAlgs.get(i);
            String display = String.format("  %d. %s", i + 1, alg.getAlg());
            // The security level is optional metadata and is shown only when the SDK returns one.
            if (alg.getSecurityLevel() != null) {
                display += " (Level " + alg.getSecurityLevel() + ")";
            }
            TerminalUtils.println(display);
        }
        TerminalUtils.println();

        Integer algChoice = ctx.getInputReader().readInt("Enter choice [1-" + filteredAlgs.size() + "]: ", 1, filteredAlgs.size());
        if (algChoice == null) {
            return;
        }
        // Maps the 1-based choice back to the filtered list. For example, choice 2 reads index 1.
        String selectedAlg = filteredAlgs.get(algChoice - 1).getAlg();

        // Execute rotation
        KeyRequest successorRequest = new KeyRequest()
                .kid(successorKid)
                .kty(selectedKty)
                .alg(selectedAlg)
                .keyOps(new ArrayList<>(currentKeyMetadata.getKeyOps()));

        TerminalUtils.println();
        TerminalUtils.printStatus("Executing key rotation...", TerminalUtils.StatusIcon.INFO);

        // The third rotateKey argument carries acknowledgement of a capability reduction. This
        // path always passes false because it never checks for a reduction.
        SdkErrorHandler.RetryResult<KeyMetadata> retryResult = SdkErrorHandler.executeWithRetry(
                () -> ctx.getSdk().rotateKey(currentKid, successorRequest, false),
                "rotate key",
                ctx.getInputReader(),
                ctx.getProperties());

        // The summary is printed only on success. A failed result returns without waiting for
        // Enter here.
        if (retryResult.success()) {
            KeyMetadata result = retryResult.result();
            TerminalUtils.println();
            TerminalUtils.printStatus("✓ Rotation completed successfully!", TerminalUtils.StatusIcon.SUCCESS);
            TerminalUtils.println();
            TerminalUtils.println("Successor key created:");
            TerminalUtils.println("  Key ID:    " + result.getKid());
            TerminalUtils.println("  Algorithm: " + result.getAlg());
            TerminalUtils.println("  Status:    " + result.getStatus());
            TerminalUtils.println();
            ctx.getInputReader().pressEnterToContinue();
        }
    }

    /**
     * Wizard steps for creating a composite successor rotation.
     *
     * @param ctx the session context containing SDK client, input reader, and properties
     */
    public static void createCompositeRotation(SessionContext ctx) {
        // Entry for the composite wizard. It accepts either simple or composite source keys and
        // always ends in the custom configuration steps.
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Composite Successor Rotation Wizard");
        TerminalUtils.println();

        try {
            // A single knowledge base is created here and handed to every later step that needs
            // security levels or component pairs.
            AlgorithmKnowledge knowledge = new AlgorithmKnowledge(ctx.getSdk());

            // Step 1: Select current key
            WizardHelper.displayStepHeader(1, 9, "Select Current Key");
            TerminalUtils.println("Select the key you want to rotate to a composite successor.");
            TerminalUtils.println("Accepts both simple and composite keys.");
            TerminalUtils.println();

            String currentKid = KeySelectionHelper.selectKey(
                    "Current key ID: ",
                    ctx.getInputReader(),
                    ctx.getSdk(),
                    true);
            if (currentKid == null) {
                return;
            }

            final String selectedCurrentKid = currentKid;

            // Get current key metadata
            SdkErrorHandler.RetryResult<KeyMetadata> metadataResult2 = SdkErrorHandler.executeWithRetry(
                    () -> ctx.getSdk().getKeyMetadata(selectedCurrentKid),
                    "get current key metadata",
                    ctx.getInputReader(),
                    ctx.getProperties());

            if (metadataResult2.failed()) {
                return;
            }
            KeyMetadata currentKeyMetadata = metadataResult2.result();

            // The adapter wraps the metadata so that later steps can ask whether the source is
            // composite and what its mode, KDF and operations are.
            KeyMetadataAdapter originalKey = KeyMetadataAdapter.from(currentKeyMetadata);

            // Step 2: Enter successor key ID
            WizardHelper.displayStepHeader(2, 9, "Successor Key Identifier");
            TerminalUtils.println("Enter identifier for the successor key, or press Enter to auto-generate.");
            TerminalUtils.println();

            // A null line means the user cancelled, so the wizard returns.
            String successorKid = ctx.getInputReader().readLine("Successor Key ID: ");
            if (successorKid == null) return;

            if (successorKid.trim().isEmpty()) {
                // Same derivation as the simple wizard: "vault" becomes "vault-v2" and "vault-v7"
                // becomes "vault-v8".
                successorKid = generateSuccessorKid(selectedCurrentKid);
                TerminalUtils.printStatus("Auto-generated: " + successorKid, TerminalUtils.StatusIcon.INFO);
            }

            // Step 3: Configuration strategy (Template vs Custom)
            WizardHelper.displayStepHeader(3, 9, "Configuration Strategy");
            TerminalUtils.println("Choose configuration approach:");
            TerminalUtils.println();
            TerminalUtils.println("  1. Regulatory Template (BSI, ANSSI, ETSI, NIST, ENISA)");
            TerminalUtils.println("  2. Custom Configuration (full control)");
            TerminalUtils.println();

            // Default 2 makes Enter pick the custom path. Choice 1 only prints a warning and
            // returns.
            Integer strategyChoice = ctx.getInputReader().readInt("Enter choice [1-2]: ", 1, 2, 2);
            if (strategyChoice == null) return;

            if (strategyChoice == 1) {
                // Template-based rotation is not available yet
                TerminalUtils.println();
                TerminalUtils.printStatus("Template-based rotation not yet fully implemented", TerminalUtils.StatusIcon.WARNING);
                TerminalUtils.println("Please use Custom Configuration (option 2)");
                ctx.getInputReader().pressEnterToContinue();
                return;
            }

            // Custom configuration path
            executeCustomCompositeRotation(ctx, knowledge, originalKey, selectedCurrentKid, successorKid);

        } catch (AnkaSecureSdkException e) {
            TerminalUtils.println();
            TerminalUtils.printStatus("Error: " + SdkErrorHandler.extractMessage(e), TerminalUtils.StatusIcon.ERROR);
            ctx.getInputReader().pressEnterToContinue();
        }
    }

    /**
     * Execute custom composite key rotation workflow.
     *
     * @param ctx the session context
     * @param knowledge algorithm knowledge base
     * @param originalKey the original key metadata adapter
     * @param currentKid the current key ID
     * @param successorKid the successor key ID
     * @throws AnkaSecureSdkException if SDK operation fails
     */
    public static void executeCustomCompositeRotation(SessionContext ctx, AlgorithmKnowledge knowledge,
                                                KeyMetadataAdapter originalKey, String currentKid,
                                                String successorKid) throws AnkaSecureSdkException {
        // Step 4: Select successor mode
        WizardHelper.displayStepHeader(4, 9, "Composite Mode");

        // Composite sources get three mode options (keep, KEM or signature), while simple sources
        // get two, because there is no current mode to keep.
        if (originalKey.isComposite()) {
            TerminalUtils.println("Current mode: " + originalKey.getCompositeMode());
            TerminalUtils.println();
            TerminalUtils.println("Options:");
            TerminalUtils.println("  1. Keep same mode (RECOMMENDED)");
            TerminalUtils.println("  2. Change to " + COMPOSITE_KEM_COMBINE + " (encryption + key exchange)");
            TerminalUtils.println("  3. Change to " + COMPOSITE_SIGNATURE + " (digital signatures)");
        } else {
            // Source is simple - allow user to pick mode
            TerminalUtils.println("Select composite mode for successor:");
            TerminalUtils.println();
            TerminalUtils.println("Options:");
            TerminalUtils.println("  1. " + COMPOSITE_KEM_COMBINE + " (encryption + key exchange) - For data protection");
            TerminalUtils.println("  2. " + COMPOSITE_SIGNATURE + " (digital signatures) - For authentication and integrity");
        }
        TerminalUtils.println();

        // For both kinds of source, modeChoice ends up on the same scale: 1 keeps the mode, 2
        // means KEM and 3 means signature.
        Integer modeChoice;
        if (originalKey.isComposite()) {
            modeChoice = ctx.getInputReader().readInt("Enter choice [1-3]: ", 1, 3, 1);
        } else {
            // Simple source: only 2 choices for creating composite
            modeChoice = ctx.getInputReader().readInt("Enter choice [1-2]: ", 1, 2, 1);
            // The null check has to come before the increment below, because adding 1 to a null
            // Integer would throw during unboxing.
            if (modeChoice == null) return;
            // Map 1→2 (KEM), 2→3 (SIG) to match the composite source options
            modeChoice = modeChoice + 1;
        }

        // Catches a cancelled prompt from the composite branch. The simple branch has already
        // checked for null above.
        if (modeChoice == null) return;

        String successorMode;
        boolean modeChanged = false;
        if (originalKey.isComposite()) {
            // Handle source composite mode selection
            ModeSelection modeSelection = selectMode(ctx, originalKey.metadata(), modeChoice);
            // A null selection means the user refused the KEM-to-signature warning in selectMode.
            if (modeSelection == null) return;
            successorMode = modeSelection.mode;
            modeChanged = modeSelection.changed;
        } else {
            // Map shifted simple source choices: 2→KEM, 3→SIG
            successorMode = (modeChoice == 2) ? COMPOSITE_KEM_COMBINE : COMPOSITE_SIGNATURE;
        }

        // The record is rebuilt for both branches. A simple source therefore always has changed
        // set to false, so a mode change alone never counts as a reduction for it.
        final ModeSelection modeSelection = new ModeSelection(successorMode, modeChanged);

        // Step 5: Select component algorithms
        WizardHelper.displayStepHeader(5, 9, "Component Algorithms");

        if (originalKey.isComposite()) {
            // Shows the source's alg with spaces around the plus sign, for example "X25519 +
            // ML-KEM-768".
            TerminalUtils.println("Current components: " + formatComponentsFromAlgorithm(originalKey.metadata().getAlg()));
            TerminalUtils.println();
            TerminalUtils.println("Options:");
            TerminalUtils.println("  1. Keep same algorithms (RECOMMENDED)");
            TerminalUtils.println("  2. Upgrade algorithms");
            TerminalUtils.println("  3. Custom selection");
            TerminalUtils.println();
        } else {
            TerminalUtils.println("Select component algorithms:");
            TerminalUtils.println();
            TerminalUtils.println("  1. Use recommended pair (RECOMMENDED)");
            TerminalUtils.println("  2. Custom selection");
            TerminalUtils.println();
        }

        // Composite sources can keep, upgrade or pick components by hand, while simple sources can
        // take the recommended pair or pick by hand. Option 1 is the default for both.
        Integer componentChoice;
        if (originalKey.isComposite()) {
            componentChoice = ctx.getInputReader().readInt("Enter choice [1-3]: ", 1, 3, 1);
        } else {
            componentChoice = ctx.getInputReader().readInt("Enter choice [1-2]: ", 1, 2, 1);
        }
        if (componentChoice == null) return;

        // Handle component selection based on source type
        ComponentSelection components = selectComponentsForRotation(ctx, knowledge, originalKey, componentChoice, successorMode);
        // A null result, which the hand-picked component path returns, ends the wizard here.
        if (components == null) return;

        // Step 6: Mode-specific configuration
        ModeConfig modeConfig = selectModeConfigurationForRotation(ctx, originalKey, successorMode);
        if (modeConfig == null) return;

        // Step 7: Key operations
        List<String> keyOps = selectKeyOperationsForRotation(ctx, originalKey, successorMode);
        if (keyOps == null) return;

        // Step 8: Lifecycle settings
        LifecycleSettings lifecycle = selectLifecycleForRotation(ctx, 8, 9);
        if (lifecycle == null) return;

        // Step 9: Capability reduction check and review
        boolean cancelled = detectCapabilityReduction(ctx, knowledge, originalKey.metadata(),
            modeSelection, components, keyOps);
        // Here true means the user declined the reduction, not that a reduction exists.
        if (cancelled) return; // User cancelled
        // Reaching this point with a reduction means the user acknowledged it.
        boolean capabilityReduction = hasCapabilityReduction(originalKey, modeSelection, keyOps);

        // The review can loop on itself until the user confirms or confirms a cancellation; false
        // means the rotation was abandoned.
        boolean confirmed = reviewRotation(ctx, currentKid, successorKid, originalKey.metadata(),
            modeSelection, components, modeConfig, keyOps, lifecycle, capabilityReduction);
        if (!confirmed) return;

        // Execute rotation
        executeRotation(ctx, currentKid, successorKid, successorMode, components, modeConfig,
            keyOps, lifecycle, capabilityReduction);
    }

    /**
     * Execute custom simple key rotation workflow.
     *
     * @param ctx the session context
     * @param knowledge algorithm knowledge base
     * @param original the original key metadata
     * @param currentKid the current key ID
     * @param successorKid the successor key ID
     * @throws AnkaSecureSdkException if SDK operation fails
     */
    public static void executeCustomRotation(SessionContext ctx, AlgorithmKnowledge knowledge,
                                              KeyMetadata original, String currentKid,
                                              String successorKid) throws AnkaSecureSdkException {
        // Delegate to composite rotation with adapter
        KeyMetadataAdapter adapter = KeyMetadataAdapter.from(original);
        // The plain metadata is wrapped in an adapter so that this path shares the composite
        // custom workflow in full.
        executeCustomCompositeRotation(ctx, knowledge, adapter, currentKid, successorKid);
    }

    // ==================== Helper Methods ====================

    private static boolean hasCapabilityReduction(KeyMetadataAdapter originalKey, ModeSelection modeSelection,
                                                  List<String> keyOps) {
        // A mode change counts as a loss only when it goes from KEM to signature. A
        // signature-to-KEM change is not counted here.
        boolean modeLoss = modeSelection.changed
            && COMPOSITE_KEM_COMBINE.equals(originalKey.getCompositeMode())
            && COMPOSITE_SIGNATURE.equals(modeSelection.mode);
        // Any original operation missing from the chosen list counts as a loss. For example,
        // original [encrypt, decrypt] against chosen [encrypt] is a reduction, while extra new
        // operations are not.
        return modeLoss || !new HashSet<>(keyOps).containsAll(originalKey.metadata().getKeyOps());
    }

    private static ModeSelection selectMode(SessionContext ctx, KeyMetadata original, Integer choice) {
        String successorMode;
        boolean modeChanged = false;
        // Choice 1 keeps the source kty as the mode. String.valueOf turns a null kty into the text
        // "null" instead of passing null on.
        if (choice == 1) {
            successorMode = String.valueOf(original.getKty()); // Keep same
        } else {
            successorMode = (choice == 2) ? COMPOSITE_KEM_COMBINE : COMPOSITE_SIGNATURE;
            // Any choice other than 1 marks the mode as changed, even when it names the mode the
            // key already has.
            modeChanged = true;

            // Warning for KEM→SIG
            if (original.getKty().equals(COMPOSITE_KEM_COMBINE) &&
                COMPOSITE_SIGNATURE.equals(successorMode)) {
                TerminalUtils.println();
                TerminalUtils.printStatus("⚠️  MODE CHANGE WARNING", TerminalUtils.StatusIcon.WARNING);
                TerminalUtils.println("Changing from " + COMPOSITE_KEM_COMBINE + " to " + COMPOSITE_SIGNATURE + " will:");
                TerminalUtils.println("  ✗ Remove encryption/decryption capabilities");
                TerminalUtils.println("  ✓ Retain digital signature capabilities");
                TerminalUtils.println();
                // The default here is no, so pressing Enter refuses the change. The null returned
                // below ends the whole wizard.
                Boolean proceed = ctx.getInputReader().confirm("Continue with mode change?", false);
                if (proceed == null || !proceed) {
                    return null;
                }
            }
        }
        return new ModeSelection(successorMode, modeChanged);
    }

    private static ComponentSelection selectComponentsForRotation(
            SessionContext ctx,
            AlgorithmKnowledge knowledge,
            KeyMetadataAdapter originalKey,
            Integer choice,
            String mode) throws AnkaSecureSdkException {

        if (originalKey.isComposite()) {
            // Source is composite
            if (choice == 1) {
                // "Keep same algorithms" is only possible when the mode is unchanged. If the mode
                // has changed, the recommended pair for the new mode is used instead.
                if (!mode.equals(originalKey.metadata().getKty())) {
                    return getRecommendedComponentPair(knowledge, mode);
                }
                // The components are parsed from the source alg, which must have the form
                // "Classical+PQC"; otherwise inferComponentsFromOriginal throws.
                return inferComponentsFromOriginal(knowledge, originalKey.metadata());
            } else if (choice == 2) {
                return suggestComponentUpgrades(ctx, knowledge, originalKey.metadata(), mode);
            } else {
                // Choice 3 and, for simple sources, choice 2 lead to the hand-picked path, which
                // returns null and so ends the wizard.
                return selectCustomComponentPair(ctx, mode);
            }
        } else {
            // Source is simple - just use recommended or custom
            if (choice == 1) {
                return getRecommendedComponentPair(knowledge, mode);
            } else {
                return selectCustomComponentPair(ctx, mode);
            }
        }
    }

    private static ModeConfig selectModeConfigurationForRotation(
            SessionContext ctx,
            KeyMetadataAdapter originalKey,
            String mode) {

        WizardHelper.displayStepHeader(6, 9, "Mode-Specific Configuration");

        // Only the KEM mode uses a KDF. Every other mode is handled as a signature key in the
        // branch below.
        if (COMPOSITE_KEM_COMBINE.equals(mode)) {
            String currentKdf = null;
            if (originalKey.isComposite()) {
                // "Not set" is a display marker. The check below uses it to route a composite key
                // without a KDF to the plain KDF list.
                currentKdf = originalKey.getKdf() != null ? originalKey.getKdf() : "Not set";
                TerminalUtils.println("Current KDF: " + currentKdf);
            } else {
                TerminalUtils.println("Creating new composite key (simple source has no KDF)");
            }
            TerminalUtils.println();
            TerminalUtils.println("Select Key Derivation Function:");

            // Option 1 is the current KDF and the available KDFs follow from option 2. With three
            // available KDFs the range is 1-4, and choice 3 reads index 1.
            if (originalKey.isComposite() && currentKdf != null && !currentKdf.equals("Not set")) {
                TerminalUtils.println("  1. Keep current (" + currentKdf + ") ⭐ RECOMMENDED");
                var availableKdfs = CompositeModeHelper.getAvailableKdfs();
                for (int i = 0; i < availableKdfs.size(); i++) {
                    String kdf = availableKdfs.get(i);
                    String desc = CompositeModeHelper.getKdfDescription(kdf);
                    TerminalUtils.println("  " + (i + 2) + ". " + kdf);
                    TerminalUtils.println("     " + desc);
                }
                TerminalUtils.println();

                Integer kdfChoice = ctx.getInputReader().readInt("Enter choice [1-" + (availableKdfs.size() + 1) + "] (⭐ Enter to keep current): ", 1, availableKdfs.size() + 1, 1);
                if (kdfChoice == null) return null;
                // Choice 1 returns the current KDF text unchanged. Any other choice subtracts 2 to
                // index the available list.
                String selectedKdf = (kdfChoice == 1) ? currentKdf : availableKdfs.get(kdfChoice - 2);
                return new ModeConfig(selectedKdf, null, "KDF: " + selectedKdf);
            } else {
                // Simple source or KDF not set - allow selection with the first KDF as default
                var availableKdfs = CompositeModeHelper.getAvailableKdfs();
                for (int i = 0; i < availableKdfs.size(); i++) {
                    String kdf = availableKdfs.get(i);
                    String desc = CompositeModeHelper.getKdfDescription(kdf);
                    // The first listed KDF is marked as recommended and is also the default taken
                    // when Enter is pressed.
                    String recommended = (i == 0) ? " ⭐ RECOMMENDED" : "";
                    TerminalUtils.println("  " + (i + 1) + ". " + kdf + recommended);
                    TerminalUtils.println("     " + desc);
                }
                TerminalUtils.println();
                Integer kdfChoice = ctx.getInputReader().readInt("Enter choice [1-" + availableKdfs.size() + "] (⭐ Enter for HKDF-SHA256): ", 1, availableKdfs.size(), 1);
                if (kdfChoice == null) return null;
                // In this branch the menu numbers start at 1 for the first KDF, so only 1 is
                // subtracted.
                String selectedKdf = availableKdfs.get(kdfChoice - 1);
                return new ModeConfig(selectedKdf, null, "KDF: " + selectedKdf);
            }
        } else {
            // COMPOSITE_SIGNATURE
            TerminalUtils.println("Verification policy determines how strict signature validation is:");
            TerminalUtils.println("  1. ALL (both signatures must be valid) - RECOMMENDED");
            TerminalUtils.println("  2. ANY (either signature valid)");
            TerminalUtils.println("  3. CLASSICAL_REQUIRED (classical must be valid, PQC optional)");
            TerminalUtils.println("  4. PQC_REQUIRED (PQC must be valid, classical optional)");
            TerminalUtils.println();

            Integer policyChoice = ctx.getInputReader().readInt("Enter choice [1-4]: ", 1, 4, 1);
            if (policyChoice == null) return null;

            // The policy strings are later passed to VerificationPolicyEnum.valueOf, so each one
            // must match an enum constant name exactly. The default arm cannot be reached, because
            // readInt limits the choice to 1-4.
            String policy = switch (policyChoice) {
                case 1 -> "ALL";
                case 2 -> "ANY";
                case 3 -> "CLASSICAL_REQUIRED";
                case 4 -> "PQC_REQUIRED";
                default -> "ALL";
            };
            // Exactly one of kdf and verificationPolicy is set. The display text is used only by
            // the review screen.
            return new ModeConfig(null, policy, "Policy: " + policy);
        }
    }

    private static List<String> selectKeyOperationsForRotation(
            SessionContext ctx,
            KeyMetadataAdapter originalKey,
            String mode) {

        WizardHelper.displayStepHeader(7, 9, "Key Operations");
        TerminalUtils.println("Current operations: " + originalKey.keyOps());
        TerminalUtils.println();

        if (originalKey.isComposite()) {
            TerminalUtils.println("Options:");
            TerminalUtils.println("  1. Keep same operations (RECOMMENDED)");
            TerminalUtils.println("  2. Modify operations (may trigger capability reduction)");
            TerminalUtils.println();

            Integer opsChoice = ctx.getInputReader().readInt("Enter choice [1-2]: ", 1, 2, 1);
            if (opsChoice == null) return null;

            // Keeping the operations is allowed only when the mode is unchanged. After a mode
            // change, choosing 1 still opens the multi-select, because the old operations may not
            // belong to the new mode.
            if (opsChoice == 1 && mode.equals(originalKey.metadata().getKty())) {
                return new ArrayList<>(originalKey.keyOps());
            } else {
                Set<String> availableOps = getAvailableOpsForMode(mode);
                // A null operations list on the source becomes an empty set, so the multi-select
                // always receives a non-null set.
                Set<String> originalOps = originalKey.keyOps() != null ? new LinkedHashSet<>(originalKey.keyOps()) : new LinkedHashSet<>();
                Set<String> selected = ctx.getInputReader().readMultiSelect("Select operations:", new ArrayList<>(availableOps), originalOps);
                // A null from the multi-select means the user cancelled and is passed upward to
                // end the wizard.
                return selected != null ? new ArrayList<>(selected) : null;
            }
        } else {
            // Simple source
            Set<String> availableOps = getAvailableOpsForMode(mode);
            TerminalUtils.println("Select operations for composite key:");
            TerminalUtils.println("Available operations: " + availableOps);
            TerminalUtils.println();
            Set<String> selected = ctx.getInputReader().readMultiSelect("Select operations:", new ArrayList<>(availableOps), availableOps);
            return selected != null ? new ArrayList<>(selected) : null;
        }
    }

    private static LifecycleSettings selectLifecycleForRotation(SessionContext ctx, int currentStep, int totalSteps) {
        WizardHelper.displayStepHeader(currentStep, totalSteps, "Key Lifecycle Settings");

        TerminalUtils.println("Configure usage limits and expiration:");
        TerminalUtils.println();
        TerminalUtils.println("  1. Production (100K ops, 2yr, non-exportable) - RECOMMENDED");
        TerminalUtils.println("  2. Development (unlimited ops, 1yr, exportable)");
        TerminalUtils.println("  3. Custom configuration");
        TerminalUtils.println();

        // Default 1 selects the production preset.
        Integer lifecycleChoice = ctx.getInputReader().readInt("Enter choice [1-3]: ", 1, 3, 1);
        if (lifecycleChoice == null) return null;

        return switch (lifecycleChoice) {
            // The production soft limit of 80000 is 80 percent of the 100000 maximum, and 730 days
            // is two years of validity.
            case 1 -> new LifecycleSettings(100000, 80000, 730, false);
            // Null usage limits mean no limit is sent, and formatLifecycle shows them as
            // "Unlimited ops".
            case 2 -> new LifecycleSettings(null, null, 365, true);
            case 3 -> customizeLifecycleForRotation(ctx);
            default -> null;
        };
    }

    private static LifecycleSettings customizeLifecycleForRotation(SessionContext ctx) {
        TerminalUtils.println();
        TerminalUtils.println("Custom lifecycle configuration:");
        TerminalUtils.println();

        // Usage limits
        Boolean setUsageLimit = ctx.getInputReader().confirm("Set usage limit?", false);
        Integer maxUsage = null;
        Integer softUsage = null;

        // A null or false answer skips both usage prompts, and both limits stay null.
        if (setUsageLimit != null && setUsageLimit) {
            maxUsage = ctx.getInputReader().readIntOptionalWithCancel("Max usage limit: ", true);
            // The soft limit is asked only when a positive maximum was entered. A zero, negative
            // or skipped maximum leaves the soft limit null.
            if (maxUsage != null && maxUsage > 0) {
                softUsage = ctx.getInputReader().readIntOptionalWithCancel("Soft usage limit (80% recommended): ", true);
            }
        }

        // Validity
        Boolean setValidity = ctx.getInputReader().confirm("Set validity period?", false);
        Integer validityDays = null;

        // A null or false answer leaves validityDays null, and no expiry is then sent with the
        // request.
        if (setValidity != null && setValidity) {
            validityDays = ctx.getInputReader().readIntOptionalWithCancel("Validity days: ", true);
        }

        // Exportable
        Boolean exportable = ctx.getInputReader().confirm("Allow public key export?", false);

        // If the export prompt returns null, exportable stays null. The request then omits the
        // field, and the review shows "Non-exportable".
        return new LifecycleSettings(maxUsage, softUsage, validityDays, exportable);
    }

    private static ComponentSelection getRecommendedComponentPair(AlgorithmKnowledge knowledge, String mode) {
        String classicalAlg, pqcAlg;
        // The recommended pairs are fixed names for each mode: X25519 with ML-KEM-768 for KEM, and
        // Ed25519 with ML-DSA-65 for any other mode.
        if (COMPOSITE_KEM_COMBINE.equals(mode)) {
            classicalAlg = "X25519";
            pqcAlg = "ML-KEM-768";
        } else {
            classicalAlg = "Ed25519";
            pqcAlg = "ML-DSA-65";
        }
        // The pair's level is the weaker component's level. For example, levels 3 and 5 give 3.
        int minLevel = Math.min(knowledge.getSecurityLevel(classicalAlg), knowledge.getSecurityLevel(pqcAlg));
        return new ComponentSelection(classicalAlg, pqcAlg, false, minLevel);
    }

    private static ComponentSelection inferComponentsFromOriginal(AlgorithmKnowledge knowledge, KeyMetadata original) {
        String classicalAlg = null;
        String pqcAlg = null;
        // This default is replaced whenever the alg splits into two parts. Otherwise the method
        // throws below, so 3 is never returned.
        int minLevel = 3; // Default minimum security level

        // Use alg field ("Classical+PQC") to infer components
        String hybridAlg = original.getAlg();
        // An alg with no plus sign, or with more than two parts such as "A+B+C", leaves both names
        // null and leads to the exception below.
        if (hybridAlg != null && hybridAlg.contains("+")) {
            String[] parts = hybridAlg.split("\\+");
            if (parts.length == 2) {
                classicalAlg = parts[0].trim();
                pqcAlg = parts[1].trim();

                int classicalLevel = knowledge.getSecurityLevel(classicalAlg);
                int pqcLevel = knowledge.getSecurityLevel(pqcAlg);
                minLevel = Math.min(classicalLevel, pqcLevel);
            }
        }

        if (classicalAlg == null || pqcAlg == null) {
            // IllegalStateException is not an AnkaSecureSdkException, so the wizards' catch blocks
            // do not handle it, and it propagates to their caller.
            throw new IllegalStateException(
                "Cannot parse component algorithms from: " + hybridAlg +
                ". Expected format: Classical+PQC");
        }

        return new ComponentSelection(classicalAlg, pqcAlg, false, minLevel);
    }

    private static ComponentSelection suggestComponentUpgrades(SessionContext ctx, AlgorithmKnowledge knowledge,
                                                                KeyMetadata original, String mode) {
        // Get current components
        ComponentSelection current = inferComponentsFromOriginal(knowledge, original);

        TerminalUtils.println();
        TerminalUtils.println("Current configuration:");
        TerminalUtils.println("  Classical: " + current.classicalAlgorithm + " (Level " +
                knowledge.getSecurityLevel(current.classicalAlgorithm) + ")");
        TerminalUtils.println("  PQC:       " + current.pqcAlgorithm + " (Level " +
                knowledge.getSecurityLevel(current.pqcAlgorithm) + ")");
        TerminalUtils.println();

        // Build available upgrade options based on current algorithms
        List<UpgradeChoice> choices = new ArrayList<>();
        // Upgrade options are numbered in the order they are added, and the final number is always
        // "No upgrade".
        int optionNum = 1;

        // Check if PQC can be upgraded (ML-KEM-768 → ML-KEM-1024)
        if ("ML-KEM-768".equals(current.pqcAlgorithm)) {
            TerminalUtils.println("  " + optionNum + ". ML-KEM-768 → ML-KEM-1024 (Level 3 → Level 5)");
            choices.add(new UpgradeChoice(UpgradeTarget.PQC, "ML-KEM-1024"));
            optionNum++;
        }

        // Check if classical can be upgraded (X25519 → P-384)
        if ("X25519".equals(current.classicalAlgorithm)) {
            TerminalUtils.println("  " + optionNum + ". X25519 → P-384 (Level 3 → Level 5)");
            choices.add(new UpgradeChoice(UpgradeTarget.CLASSICAL, "P-384"));
            optionNum++;
        }

        // With neither known upgrade available, the current pair is returned after the user
        // presses Enter.
        if (choices.isEmpty()) {
            TerminalUtils.println("No upgrades available - algorithms are at maximum levels.");
            ctx.getInputReader().pressEnterToContinue();
            return current;
        }

        TerminalUtils.println("Upgrade options:");
        TerminalUtils.println("  " + optionNum + ". No upgrade (keep current)");
        TerminalUtils.println();

        // The default is the "No upgrade" number. For X25519+ML-KEM-768 the menu has 1 for the PQC
        // upgrade, 2 for the classical upgrade and 3 to keep; choosing 2 reads choices.get(1).
        Integer choice = ctx.getInputReader().readInt("Select upgrade [1-" + optionNum + "]: ", 1, optionNum, optionNum);
        if (choice == null || choice == optionNum) {
            // No upgrade selected, return current
            return current;
        }

        // Apply selected upgrade
        UpgradeChoice selected = choices.get(choice - 1);
        return applyUpgradeToComponent(knowledge, current, selected);
    }

    private static ComponentSelection applyUpgradeToComponent(
            AlgorithmKnowledge knowledge,
            ComponentSelection current,
            UpgradeChoice upgrade) {

        // Determine new algorithms after upgrade
        String newClassicalAlg = current.classicalAlgorithm;
        String newPqcAlg = current.pqcAlgorithm;

        // Only the targeted component is replaced. The other one is carried over from the current
        // pair.
        if (upgrade.target == UpgradeTarget.CLASSICAL) {
            newClassicalAlg = upgrade.newAlgorithm;
        } else {
            newPqcAlg = upgrade.newAlgorithm;
        }

        // Calculate new minimum security level
        int newMinLevel = Math.min(
                knowledge.getSecurityLevel(newClassicalAlg),
                knowledge.getSecurityLevel(newPqcAlg)
        );

        // Only this method sets the upgraded flag to true. Keeping, inferring and recommending all
        // leave it false.
        return new ComponentSelection(newClassicalAlg, newPqcAlg, true, newMinLevel);
    }

    private static ComponentSelection selectCustomComponentPair(SessionContext ctx, String mode) throws AnkaSecureSdkException {
        TerminalUtils.println();
        TerminalUtils.println("Custom algorithm selection...");
        TerminalUtils.println("(Feature not yet implemented - using recommended pair)");
        return null; // Placeholder: ends the wizard
    }

    /**
     * Detects if rotation will cause capability reduction and asks the user to acknowledge it.
     *
     * @param ctx the session context
     * @param knowledge the algorithm knowledge base
     * @param original the original key metadata
     * @param modeSelection the selected successor mode
     * @param components the selected component algorithms
     * @param keyOps the selected key operations
     * @return true if capability reduction was detected and user chose to cancel
     */
    public static boolean detectCapabilityReduction(SessionContext ctx, AlgorithmKnowledge knowledge,
                                              KeyMetadata original, ModeSelection modeSelection,
                                              ComponentSelection components, List<String> keyOps) {
        // Both checks below append their reason to the list, so the warning can show the mode loss
        // and the lost operations together.
        boolean capabilityReduction = false;
        List<String> reductionReasons = new ArrayList<>();

        // Check if mode change causes capability loss
        KeyMetadataAdapter originalAdapter = KeyMetadataAdapter.from(original);
        if (modeSelection.changed) {
            if (COMPOSITE_KEM_COMBINE.equals(originalAdapter.getCompositeMode()) &&
                COMPOSITE_SIGNATURE.equals(modeSelection.mode)) {
                capabilityReduction = true;
                reductionReasons.add("Mode change: Loses encryption/decryption operations");
            }
        }

        // Check if operation removal causes capability loss
        Set<String> originalOps = new HashSet<>(original.getKeyOps());
        // Sets ignore duplicates and order, so [decrypt, encrypt] and [encrypt, decrypt, encrypt]
        // count as the same operations.
        Set<String> successorOps = new HashSet<>(keyOps);
        if (!successorOps.containsAll(originalOps)) {
            // The lost operations are the original set minus the successor set. For example,
            // {encrypt, decrypt, wrapKey} minus {encrypt} prints "decrypt, wrapKey" in HashSet
            // order.
            Set<String> lostOps = new HashSet<>(originalOps);
            lostOps.removeAll(successorOps);
            capabilityReduction = true;
            reductionReasons.add("Operations lost: " + String.join(", ", lostOps));
        }

        if (capabilityReduction) {
            TerminalUtils.println();
            TerminalUtils.printStatus("⚠️  CAPABILITY REDUCTION DETECTED", TerminalUtils.StatusIcon.WARNING);
            TerminalUtils.println();
            TerminalUtils.println("The following operations will be lost:");
            for (String reason : reductionReasons) {
                TerminalUtils.println("  ✗ " + reason);
            }
            TerminalUtils.println();
            TerminalUtils.println("Impact: Applications relying on lost capabilities will fail after rotation.");
            TerminalUtils.println();

            // A plain confirm is not enough here. Only the word "yes", in any case and with
            // surrounding spaces trimmed, continues; "y" or a blank line cancels.
            String answer = ctx.getInputReader().readLine("Acknowledge capability reduction to proceed? (yes/no): ");
            if (answer == null || !answer.trim().equalsIgnoreCase("yes")) {
                TerminalUtils.println();
                TerminalUtils.printStatus("Rotation cancelled.", TerminalUtils.StatusIcon.INFO);
                ctx.getInputReader().pressEnterToContinue();
                return true; // Cancelled
            }
        }

        return false; // Not cancelled
    }

    /**
     * Shows a summary of the current and successor key and asks for confirmation.
     *
     * @return true if the user confirmed the rotation, false if it was cancelled
     */
    public static boolean reviewRotation(SessionContext ctx, String currentKid, String successorKid,
                                   KeyMetadata original, ModeSelection modeSelection,
                                   ComponentSelection components, ModeConfig modeConfig,
                                   List<String> keyOps, LifecycleSettings lifecycle,
                                   boolean capabilityReduction) {
        // The review is always shown as step 9 of 9, whichever wizard led here.
        WizardHelper.displayStepHeader(9, 9, "Review & Confirm");
        TerminalUtils.println();

        TerminalUtils.println("CURRENT KEY:");
        TerminalUtils.println("  Key ID:                " + currentKid);
        KeyMetadataAdapter originalAdapter = KeyMetadataAdapter.from(original);
        // For a simple source the adapter's composite mode is printed as given, and the components
        // line shows the single alg unchanged.
        TerminalUtils.println("  Mode:                  " + originalAdapter.getCompositeMode());
        TerminalUtils.println("  Components:            " + formatComponentsFromAlgorithm(original.getAlg()));
        TerminalUtils.println();

        TerminalUtils.println("SUCCESSOR KEY:");
        TerminalUtils.println("  Key ID:                " + successorKid);
        TerminalUtils.println("  Mode:                  " + modeSelection.mode);
        TerminalUtils.println("  Components:            " + formatComponentsFromSelection(components));
        TerminalUtils.println();
        TerminalUtils.println("  Configuration:");
        TerminalUtils.println("  ├─ " + modeConfig.display);
        TerminalUtils.println("  ├─ Operations:         " + String.join(", ", keyOps));
        // Lifecycle is shown in short form, for example "100000 ops, 730 days, Non-exportable" for
        // the production preset.
        TerminalUtils.println("  └─ Lifecycle:          " + formatLifecycle(lifecycle));

        if (capabilityReduction) {
            TerminalUtils.println();
            TerminalUtils.printStatus("⚠️ Capability Reduction: ACKNOWLEDGED", TerminalUtils.StatusIcon.WARNING);
        }

        TerminalUtils.println();
        TerminalUtils.printSeparator();
        TerminalUtils.println();

        // The default is yes, so Enter confirms. A null or false answer leads to the second
        // cancellation prompt below.
        Boolean confirmed = ctx.getInputReader().confirm("Proceed with rotation?", true);
        if (confirmed != null && confirmed) {
            return true;
        }

        // Declining asks for confirmation before discarding the wizard input
        TerminalUtils.println();
        TerminalUtils.printStatus("⚠️  Cancellation Warning", TerminalUtils.StatusIcon.WARNING);
        TerminalUtils.println("  Cancelling will discard all wizard progress.");
        TerminalUtils.println("  You will need to start over to create this rotation.");
        TerminalUtils.println();

        // The default here is no, so pressing Enter at this prompt shows the full review again.
        Boolean confirmCancel = ctx.getInputReader().confirm("Confirm cancellation?", false);
        if (confirmCancel != null && confirmCancel) {
            TerminalUtils.println();
            TerminalUtils.printStatus("Rotation cancelled.", TerminalUtils.StatusIcon.INFO);
            ctx.getInputReader().pressEnterToContinue();
            return false;
        }

        // Show the review again
        return reviewRotation(ctx, currentKid, successorKid, original, modeSelection, components, modeConfig,
                keyOps, lifecycle, capabilityReduction);
    }

    /**
     * Builds the successor key request and rotates the current key to it.
     *
     * @throws AnkaSecureSdkException if SDK operation fails
     */
    public static void executeRotation(SessionContext ctx, String currentKid, String successorKid,
                                 String mode, ComponentSelection components,
                                 ModeConfig modeConfig, List<String> keyOps,
                                 LifecycleSettings lifecycle, boolean capabilityReduction) throws AnkaSecureSdkException {
        // The successor alg is built in the same "Classical+PQC" form that
        // inferComponentsFromOriginal and formatComponentsFromAlgorithm parse.
        String hybridAlgorithm = components.classicalAlgorithm + "+" + components.pqcAlgorithm;

        KeyRequest successorRequest = new KeyRequest()
                .kid(successorKid)
                .kty(mode)
                .alg(hybridAlgorithm)
                .keyOps(keyOps);

        // The KDF is sent only for KEM and the policy only for signature mode, even if the other
        // field happens to be set.
        if (COMPOSITE_KEM_COMBINE.equals(mode) && modeConfig.kdf != null) {
            successorRequest.kdf(modeConfig.kdf);
        } else if (COMPOSITE_SIGNATURE.equals(mode) && modeConfig.verificationPolicy != null) {
            // valueOf expects one of the four policy names produced in
            // selectModeConfigurationForRotation.
            successorRequest.verificationPolicy(KeyRequest.VerificationPolicyEnum.valueOf(modeConfig.verificationPolicy));
        }

        // Lifecycle fields are added last, and only those that are not null are set on the
        // request.
        applyLifecycleToRequest(successorRequest, lifecycle);

        TerminalUtils.println();
        TerminalUtils.printStatus("Executing composite key rotation...", TerminalUtils.StatusIcon.INFO);

        // The acknowledged flag goes with the rotation call, so a reduction is sent only after the
        // user typed "yes" for it.
        SdkErrorHandler.RetryResult<KeyMetadata> retryResult = SdkErrorHandler.executeWithRetry(
                () -> ctx.getSdk().rotateKey(currentKid, successorRequest, capabilityReduction),
                "rotate composite key",
                ctx.getInputReader(),
                ctx.getProperties());

        // Success shows the service's returned metadata, not the values that were asked for.
        if (retryResult.success()) {
            KeyMetadata result = retryResult.result();
            TerminalUtils.println();
            TerminalUtils.printStatus("✓ Rotation completed successfully!", TerminalUtils.StatusIcon.SUCCESS);
            TerminalUtils.println();
            TerminalUtils.println("Successor key created:");
            TerminalUtils.println("  Key ID:      " + result.getKid());
            TerminalUtils.println("  Type:        " + result.getKty());
            TerminalUtils.println("  Components:  " + formatComponentsFromAlgorithm(result.getAlg()));
            TerminalUtils.println("  Status:      " + result.getStatus());
            TerminalUtils.println();
            ctx.getInputReader().pressEnterToContinue();
        }
    }

    private static String generateSuccessorKid(String currentKid) {
        // Only IDs ending in "-v" followed by digits are bumped. lastIndexOf finds that final
        // "-v", because digits cannot contain it.
        if (currentKid.matches(".*-v\\d+$")) {
            int lastDash = currentKid.lastIndexOf("-v");
            String base = currentKid.substring(0, lastDash);
            String versionStr = currentKid.substring(lastDash + 2);
            try {
                // A version too large for int, such as "k-v99999999999", throws
                // NumberFormatException and falls through to appending "-v2".
                int version = Integer.parseInt(versionStr);
                return base + "-v" + (version + 1);
            } catch (NumberFormatException e) {
                // Fall through to default
            }
        }
        // IDs without a version suffix get "-v2", so "billing" becomes "billing-v2".
        return currentKid + "-v2";
    }

    /**
     * Extracts and returns the minimum security level from a composite algorithm string.
     * The string is expected to be in the format "Classical+PQC".
     *
     * @param knowledge the algorithm knowledge base
     * @param hybridAlgorithm the hybrid algorithm string (e.g., "X25519+ML-KEM-768")
     * @return the minimum security level of the two algorithms, or 3 if invalid format
     */
    public static int getMinSecurityLevel(AlgorithmKnowledge knowledge, String hybridAlgorithm) {
        // Null, a name without a plus, or more than two parts all give 3. Two parts give the
        // smaller of the two levels from the knowledge base.
        if (hybridAlgorithm == null || !hybridAlgorithm.contains("+")) {
            return 3; // Default
        }

        String[] parts = hybridAlgorithm.split("\\+");
        if (parts.length != 2) {
            return 3; // Default for invalid format
        }

        int level1 = knowledge.getSecurityLevel(parts[0].trim());
        int level2 = knowledge.getSecurityLevel(parts[1].trim());
        return Math.min(level1, level2);
    }

    public static String formatComponentsFromAlgorithm(String hybridAlgorithm) {
        // A single algorithm or a null value is returned unchanged, so simple keys display as
        // their plain alg.
        if (hybridAlgorithm == null || !hybridAlgorithm.contains("+")) {
            return hybridAlgorithm;
        }
        // Convert "X25519+ML-KEM-768" to "X25519 + ML-KEM-768" for readability
        String[] parts = hybridAlgorithm.split("\\+");
        // Every part is joined with " + ", so an alg with three parts would also be shown with
        // spaces between its parts.
        return String.join(" + ", parts);
    }

    /**
     * Uses the same " + " separator as formatComponentsFromAlgorithm, so the current and successor
     * lines in the review match.
     */
    public static String formatComponentsFromSelection(ComponentSelection components) {
        return components.classicalAlgorithm + " + " + components.pqcAlgorithm;
    }

    public static String formatLifecycle(LifecycleSettings lifecycle) {
        StringBuilder sb = new StringBuilder();
        if (lifecycle.maxUsageLimit != null) {
            sb.append(lifecycle.maxUsageLimit).append(" ops");
        } else {
            sb.append("Unlimited ops");
        }
        if (lifecycle.validityDays != null) {
            sb.append(", ").append(lifecycle.validityDays).append(" days");
        }
        // Boolean.TRUE.equals treats both null and false as non-exportable.
        sb.append(", ").append(Boolean.TRUE.equals(lifecycle.exportable) ? "Exportable" : "Non-exportable");
        return sb.toString();
    }

    /**
     * Set.of has no defined iteration order, so the order in which these operations are listed in
     * the multi-select is not fixed.
     */
    private static Set<String> getAvailableOpsForMode(String mode) {
        if (COMPOSITE_KEM_COMBINE.equals(mode)) {
            // Any mode other than KEM gets the signature operations, matching how the rest of the
            // class treats non-KEM modes.
            return Set.of("encrypt", "decrypt", "wrapKey", "unwrapKey");
        } else {
            return Set.of("sign", "verify");
        }
    }

    private static void applyLifecycleToRequest(KeyRequest request, LifecycleSettings lifecycle) {
        if (lifecycle.maxUsageLimit != null) {
            request.maxUsageLimit(lifecycle.maxUsageLimit);
        }
        if (lifecycle.validityDays != null) {
            // The expiry is counted from the moment the request is built, in UTC. It is not
            // counted from when the lifecycle was chosen in the wizard.
            ZonedDateTime expiresAt = ZonedDateTime.now(ZoneOffset.UTC).plusDays(lifecycle.validityDays);
            // ISO_OFFSET_DATE_TIME includes the offset, which UTC prints as "Z".
            request.expiresAt(expiresAt.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        }
        // A null exportable leaves the field unset on the request.
        if (lifecycle.exportable != null) {
            request.exportable(lifecycle.exportable);
        }
    }

    // ==================== Inner Classes ====================

    /**
     * Mode selection for rotation wizard.
     *
     * @param mode the selected mode
     * @param changed whether mode was changed from original
     */
    public record ModeSelection(String mode, boolean changed) {}

    /**
     * Component selection for rotation wizard.
     *
     * @param classicalAlgorithm the classical algorithm
     * @param pqcAlgorithm the PQC algorithm
     * @param upgraded whether components were upgraded
     * @param minSecurityLevel minimum security level
     */
    public record ComponentSelection(String classicalAlgorithm, String pqcAlgorithm,
                                     boolean upgraded, int minSecurityLevel) {}

    /**
     * Mode configuration for rotation wizard.
     *
     * @param kdf the KDF algorithm (for KEM mode)
     * @param verificationPolicy the verification policy (for SIG mode)
     * @param display display string
     */
    public record ModeConfig(String kdf, String verificationPolicy, String display) {}

    /**
     * Lifecycle settings for rotation wizard.
     *
     * @param maxUsageLimit the maximum number of operations
     * @param softUsageLimit the soft limit for warnings
     * @param validityDays the number of validity days
     * @param exportable whether the key is exportable
     */
    public record LifecycleSettings(Integer maxUsageLimit, Integer softUsageLimit,
                                     Integer validityDays, Boolean exportable) {}

    /**
     * Upgrade target enumeration.
     */
    private enum UpgradeTarget {
        /**
         * applyUpgradeToComponent replaces the first component for CLASSICAL and treats any other
         * target as PQC, replacing the second component.
         */
        CLASSICAL, PQC
    }

    /**
     * Upgrade choice for component selection.
     *
     * @param target the upgrade target
     * @param newAlgorithm the new algorithm
     */
    private record UpgradeChoice(UpgradeTarget target, String newAlgorithm) {}
}
