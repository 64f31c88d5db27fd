/*
 * Runs an interactive terminal wizard that collects a key identifier, a use case, a security level
 * with a quantum-safe choice, optional standards, an algorithm from the recommendation engine's
 * ranked list, and lifecycle limits, then shows a review and asks the SDK to create the key.
 * `start` calls the step methods in a fixed order, and each step returns null to mean cancel. The
 * algorithm list is fetched once in the priority step and then carried in the criteria, which
 * later steps reuse for standards detection, conflict checks and ranking. The lifecycle answers
 * travel in an immutable holder to the review screen and into the key request.
 */
package co.alvovio.ankasecure.core.cli.interactive;

import co.alvovio.ankasecure.cli.common.interactive.InputReader;
import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.cli.common.interactive.WizardHelper;
import co.alvovio.ankasecure.core.cli.cache.RecentKeysCache;
import co.alvovio.ankasecure.core.cli.knowledge.AlgorithmKnowledge;
import co.alvovio.ankasecure.core.cli.metadata.AlgorithmMetadata;
import co.alvovio.ankasecure.core.cli.metadata.AlgorithmMetadataEnricher;
import co.alvovio.ankasecure.core.cli.recommendations.KeyLifecyclePreset;
import co.alvovio.ankasecure.core.cli.recommendations.PolicyAwareRecommender;
import co.alvovio.ankasecure.core.cli.recommendations.RecommendationCriteria;
import co.alvovio.ankasecure.core.cli.recommendations.RecommendationEngine;
import co.alvovio.ankasecure.core.cli.recommendations.TenantPolicy;
import co.alvovio.ankasecure.core.cli.recommendations.UseCase;
import co.alvovio.ankasecure.core.cli.recommendations.UseCaseRecommendation;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.secure.client.model.KeyRequest;

import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guided wizard for generating cryptographic keys with tenant-aware recommendations.
 */
public class GuidedKeyGenerationWizard {

	/**
	 * Used only when the final key generation call fails, so the full exception is recorded while
	 * the user sees a short extracted message.
	 */
	private static final Logger log = LoggerFactory
			.getLogger(GuidedKeyGenerationWizard.class);

	/**
	 * Used to fetch supported algorithms (through AlgorithmHelper), to create the key, and to
	 * export the public key when the user asks right after generation.
	 */
	private final AuthenticatedSdk sdk;
	/**
	 * Shared by every step. Its prompt methods return null when the user cancels, and each step
	 * passes that null up to start, which ends the wizard.
	 */
	private final InputReader input;
	@SuppressWarnings("unused")
	private final AlgorithmKnowledge knowledge;
	/**
	 * Created per wizard instance. showRecommendation uses it to rank candidates for the criteria
	 * and to detect a tenant policy from the same algorithm list.
	 */
	private final RecommendationEngine recommendationEngine;
	/**
	 * Receives the id, algorithm and key type of each key the SDK reports as generated, before any
	 * export prompt runs.
	 */
	private final RecentKeysCache recentKeysCache;
	/**
	 * Starts false in the constructor and is set to true only in selectUseCase. start reads it
	 * after a null use case to tell a plain cancel from a request to switch to advanced mode.
	 */
	private boolean advancedModeRequested;

	/**
	 * The recommendation engine and the recent-keys cache are built here rather than passed in, so
	 * each wizard has its own instances.
	 */
	public GuidedKeyGenerationWizard(AuthenticatedSdk sdk, InputReader input,
			AlgorithmKnowledge knowledge) {
		this.sdk = sdk;
		this.input = input;
		this.knowledge = knowledge;
		this.recommendationEngine = new RecommendationEngine();
		this.recentKeysCache = new RecentKeysCache();
		this.advancedModeRequested = false;
	}

	/**
	 * Run the guided key generation wizard.
	 */
	public WizardResult start() {
		// Every step below returns null, or false for the review, when the user backs out, and
		// each one maps to CANCELLED. The only exception is a null use case after the advanced
		// option, which maps to SWITCH_TO_ADVANCED. Key generation runs only after the review is
		// confirmed.
		TerminalUtils.clearScreen();

		// Header
		TerminalUtils.println();
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled("  Guided Key Generation",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.println();
		TerminalUtils.printStyled(
				"  Answer a few questions to get smart recommendations",
				TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
		TerminalUtils.println();

		// Show cancellation hint
		input.printCancelHint();

		// Step 1: Select Key ID
		String customKeyId = selectKeyId();
		if (customKeyId == null) {
			// Cancelled - return to menu
			TerminalUtils.printStatus("Key generation cancelled.",
					TerminalUtils.StatusIcon.INFO);
			return WizardResult.CANCELLED;
		}

		// Step 2: Use Case choice (with option to switch to advanced)
		UseCase useCase = selectUseCase();
		// selectUseCase returns null both for cancel and for the advanced menu option. The
		// advancedModeRequested flag, set just before that return, is the only thing that tells
		// the two apart here.
		if (useCase == null) {
			// Cancelled or advanced mode requested
			if (advancedModeRequested) {
				return WizardResult.SWITCH_TO_ADVANCED;
			} else {
				// Regular cancellation - return to menu
				TerminalUtils.printStatus("Key generation cancelled.",
						TerminalUtils.StatusIcon.INFO);
				return WizardResult.CANCELLED;
			}
		}

		// Step 3: Security priority (includes security level and quantum-safe
		// consideration)
		RecommendationCriteria criteria = selectPriority(useCase);
		// selectPriority also returns null when fetching the algorithm list from the SDK fails. So
		// a fetch error ends the wizard as CANCELLED after the error has been shown.
		if (criteria == null) {
			// Cancelled - return to menu
			TerminalUtils.printStatus("Key generation cancelled.",
					TerminalUtils.StatusIcon.INFO);
			return WizardResult.CANCELLED;
		}

		// Step 3.5: Select standards preference (after quantum-safe is already selected)
		Set<String> preferredStandards = selectStandardsPreference(
				criteria.getAvailableAlgorithms(), criteria.isQuantumSafe());
		// Null is a cancel. An empty set means no specific standards, either because the step was
		// skipped or because only NIST and ISO were detected. In that case the criteria are left
		// as built.
		if (preferredStandards == null) {
			// Cancelled - return to menu
			TerminalUtils.printStatus("Key generation cancelled.",
					TerminalUtils.StatusIcon.INFO);
			return WizardResult.CANCELLED;
		}

		// Update criteria with standards preference if any were selected
		if (!preferredStandards.isEmpty()) {
			// The criteria are rebuilt with every field copied, because the builder is the only
			// construction path used here. Example: quantum-safe is on and the user keeps a
			// standard that no post-quantum algorithm lists. The conflict still holds, so the
			// rebuilt criteria have quantum-safe off. If the user switched to NIST plus ISO and
			// some post-quantum algorithm lists NIST, there is no conflict and quantum-safe stays
			// on.
			criteria = RecommendationCriteria.builder()
					.useCase(criteria.getUseCase())
					.securityLevel(criteria.getSecurityLevel())
					// A selection that still conflicts with quantum-safe is the user's choice to
					// continue with that standard's classical algorithms.
					.quantumSafe(criteria.isQuantumSafe() && !hasQuantumSafeConflict(
							criteria.getAvailableAlgorithms(), criteria.isQuantumSafe(), preferredStandards))
					.availableAlgorithms(criteria.getAvailableAlgorithms())
					.preferredStandards(preferredStandards)
					.build();
		}

		// Step 4: Show recommendation (includes quantum-safe and security info
		// summary)
		AlgorithmInfo selectedAlgorithm = showRecommendation(criteria);
		// Null here also covers an exception from the recommendation engine, which
		// showRecommendation reports before returning.
		if (selectedAlgorithm == null) {
			// Cancelled - return to menu
			TerminalUtils.printStatus("Key generation cancelled.",
					TerminalUtils.StatusIcon.INFO);
			return WizardResult.CANCELLED;
		}

		// Step 5: Lifecycle presets
		LifecycleSettings lifecycle = selectLifecyclePreset();
		// Null comes from cancelling the preset menu or any prompt in the custom settings screen.
		// Declining to customize a chosen preset does not produce null.
		if (lifecycle == null) {
			// Cancelled - return to menu
			TerminalUtils.printStatus("Key generation cancelled.",
					TerminalUtils.StatusIcon.INFO);
			return WizardResult.CANCELLED;
		}

		// Generate or use custom Key ID
		String finalKid = (customKeyId != null && !customKeyId.isEmpty())
				? customKeyId
				: WizardHelper.generateKeyId("key");

		// Review and confirm
		boolean confirmed = reviewAndConfirm(selectedAlgorithm, lifecycle,
				useCase, finalKid);
		// The final id, either the custom text or one made by WizardHelper.generateKeyId with the
		// "key" prefix, is fixed before the review, so the id shown there is the one sent.
		// reviewAndConfirm returns false both for a prompt cancel and for a confirmed abandonment.
		if (!confirmed) {
			// Cancelled - return to menu
			TerminalUtils.printStatus("Key generation cancelled.",
					TerminalUtils.StatusIcon.INFO);
			return WizardResult.CANCELLED;
		}

		// Generate the key
		generateKey(selectedAlgorithm, lifecycle, finalKid);

		// generateKey catches and reports its own errors, so any run that reaches this point
		// returns COMPLETED.
		return WizardResult.COMPLETED;
	}

	/**
	 * Returns null on cancel, the entered text for a custom id, or an empty string to request
	 * auto-generation. The confirm defaults to false, so pressing Enter chooses auto-generation.
	 */
	private String selectKeyId() {
		TerminalUtils.clearScreen();

		// Header
		TerminalUtils.println();
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled("  Step 1/5: Key Identifier",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.println();

		TerminalUtils.printStyled("  \ud83c\udff7\ufe0f  Choose how to identify your key",
				TerminalUtils.Color.BRIGHT_BLUE, TerminalUtils.Style.NORMAL);
		TerminalUtils.println();
		TerminalUtils.println("  Auto-generated format: key-YYYYMMDD-XXXX");
		TerminalUtils.println("  Example: key-20251222-A3F2");
		TerminalUtils.println();
		TerminalUtils.println("  Or provide a custom identifier:");
		TerminalUtils.println("  Example: myapp-prod-encryption-key");
		TerminalUtils.println();

		// Ask if user wants to use custom Key ID (default: no, use auto-generated)
		Boolean useCustomId = input.confirm("Use custom Key ID?", false);
		// confirm yields a tri-state Boolean: null when the user cancels, otherwise the yes or no
		// answer. It must be checked for null before the unboxing in the next branch.
		if (useCustomId == null) {
			return null; // Cancelled
		}

		if (useCustomId) {
			// User wants custom ID - prompt for one
			String customId = input.readNonEmptyWithCancel("  Enter custom Key ID: ");
			// readNonEmptyWithCancel returns null only on cancel. Blank input is handled by the
			// reader, so a non-null value here is used as the key id unchanged.
			if (customId == null) {
				return null; // Cancelled
			}
			TerminalUtils.println();
			TerminalUtils.printStatus("Custom Key ID: " + customId,
					TerminalUtils.StatusIcon.SUCCESS);
			// Pauses so the status line stays visible. Otherwise the next step's clearScreen would
			// wipe it immediately.
			waitForEnter();
			return customId;
		} else {
			// Auto-generate - return empty string to signal auto-generation
			TerminalUtils.println();
			TerminalUtils.printStatus("Key ID will be auto-generated",
					TerminalUtils.StatusIcon.INFO);
			waitForEnter();
			// The empty string is the auto-generation signal that start checks with isEmpty.
			// Returning null here instead would be read as a cancel.
			return ""; // Empty string signals auto-generation
		}
	}

	/**
	 * Lists every UseCase value in enum declaration order, then the advanced option last. Menu
	 * number k maps to useCases[k-1], and the advanced option gets number values().length + 1.
	 */
	private UseCase selectUseCase() {
		TerminalUtils.clearScreen();

		// Header
		TerminalUtils.println();
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled("  Step 2/5: What do you want to do?",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.println();

		TerminalUtils.printStyled("  Why does this matter?",
				TerminalUtils.Color.BRIGHT_BLUE, TerminalUtils.Style.ITALIC);
		TerminalUtils.println(
				"  Different operations require different algorithm types:");
		TerminalUtils.println("  \u2022 Encryption: Protects data confidentiality");
		TerminalUtils
				.println("  \u2022 Signatures: Proves authenticity and non-repudiation");
		TerminalUtils.println("  \u2022 Authentication: Validates identity");
		TerminalUtils.println();

		// Kept as an array so the chosen menu number can index it directly after subtracting one.
		// The options list mirrors it with one extra trailing entry.
		UseCase[] useCases = UseCase.values();
		List<String> options = new ArrayList<>();
		for (UseCase uc : useCases) {
			options.add(uc.getFullDisplay()); // Use FULL display with
												// descriptions
		}
		// Add advanced mode option
		options.add(
				"\u2699\ufe0f  Advanced: I know exactly what I need\n     \u2192 Jump to advanced mode");

		TerminalUtils.println("  Select your primary use case:");
		TerminalUtils.println();
		for (int i = 0; i < options.size(); i++) {
			TerminalUtils.println("  " + (i + 1) + ". " + options.get(i));
			TerminalUtils.println();
		}

		// Bounds are 0 to options.size(), so any non-null result is a valid menu number or 0. Both
		// null and 0 are treated as a cancel.
		Integer choice = input.readInt(
				"Enter choice [1-" + options.size() + ", 0=cancel]: ", 0,
				options.size());
		if (choice == null || choice == 0) {
			return null; // Cancelled
		}

		// Check if advanced mode was selected (last option)
		if (choice == options.size()) {
			// Because the advanced entry is appended after all use cases, it is the only choice
			// equal to options.size(). For example, with four use cases, choice 5 lands here.
			TerminalUtils.printStatus("Switching to advanced mode...",
					TerminalUtils.StatusIcon.INFO);
			waitForEnter();
			// The flag must be set before returning null. start checks it only after seeing the
			// null, and without it this path would be reported as a cancel.
			advancedModeRequested = true;
			return null; // Will trigger switch
		}

		// By this point choice is between 1 and values().length, so the lookup stays in range.
		return useCases[choice - 1];
	}

	/**
	 * Shows three security levels with use-case-specific text, maps the menu number to a level,
	 * asks about quantum safety, then fetches the supported algorithms. Returns criteria without
	 * preferred standards, or null on cancel or fetch error.
	 */
	private RecommendationCriteria selectPriority(UseCase useCase) {
		TerminalUtils.clearScreen();

		// Header
		TerminalUtils.println();
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled("  Step 3/5: Select your priority",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.println();

		TerminalUtils.printStyled(
				"  You selected: " + useCase.getDisplayName(),
				TerminalUtils.Color.GREEN, TerminalUtils.Style.BOLD);
		TerminalUtils.println();
		TerminalUtils.println();

		// Get algorithm examples for better clarity
		String[] level5Examples = getAlgorithmExamplesForUseCase(useCase, 5);
		// The menu lists levels in the order 5, 3, 1. Examples and descriptions come from fixed
		// tables keyed by use case and level, and each table returns a two-element array.
		String[] level3Examples = getAlgorithmExamplesForUseCase(useCase, 3);
		String[] level1Examples = getAlgorithmExamplesForUseCase(useCase, 1);

		// Each description array is a short summary at index 0 and a performance or size note at
		// index 1. The lines below use both indexes.
		String[] level5Desc = getSecurityLevelDescription(useCase, 5);
		String[] level3Desc = getSecurityLevelDescription(useCase, 3);
		String[] level1Desc = getSecurityLevelDescription(useCase, 1);

		// Security level selection with examples
		TerminalUtils.printStyled(
				"  \u250c\u2500 SECURITY LEVEL \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510",
				TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
		TerminalUtils.printStyled(
				"  \u2502                                                    \u2502",
				TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);

		TerminalUtils.println(
				"  \u2502  1. Maximum security (Level 5)                    \u2502");
		// Lines with the arrow prefix pad their text to 42 columns, and the note lines without it
		// pad to 46. This keeps the closing border in the same column. Longer text is cut by
		// formatPadded.
		TerminalUtils.println(
				"  \u2502     \u2192 " + formatPadded(level5Desc[0], 42) + "\u2502");
		TerminalUtils.println("  \u2502     \u2192 "
				+ formatPadded(level5Examples[0] + ", " + level5Examples[1],
						42)
				+ "\u2502");
		TerminalUtils.printStyled(
				"  \u2502     " + formatPadded(level5Desc[1], 46) + "\u2502",
				TerminalUtils.Color.YELLOW, TerminalUtils.Style.NORMAL);
		TerminalUtils.println(
				"  \u2502                                                    \u2502");

		TerminalUtils.printStyled(
				"  \u2502  2. Balanced (Level 3) \u2b50 RECOMMENDED             \u2502",
				TerminalUtils.Color.YELLOW, TerminalUtils.Style.BOLD);
		TerminalUtils.println(
				"  \u2502     \u2192 " + formatPadded(level3Desc[0], 42) + "\u2502");
		TerminalUtils.println("  \u2502     \u2192 "
				+ formatPadded(level3Examples[0] + ", " + level3Examples[1],
						42)
				+ "\u2502");
		TerminalUtils.printStyled(
				"  \u2502     " + formatPadded(level3Desc[1], 46) + "\u2502",
				TerminalUtils.Color.GREEN, TerminalUtils.Style.NORMAL);
		TerminalUtils.println(
				"  \u2502                                                    \u2502");

		TerminalUtils.println(
				"  \u2502  3. Basic (Level 1)                               \u2502");
		TerminalUtils.println(
				"  \u2502     \u2192 " + formatPadded(level1Desc[0], 42) + "\u2502");
		TerminalUtils.println("  \u2502     \u2192 "
				+ formatPadded(level1Examples[0] + ", " + level1Examples[1],
						42)
				+ "\u2502");
		TerminalUtils.printStyled(
				"  \u2502     " + formatPadded(level1Desc[1], 46) + "\u2502",
				TerminalUtils.Color.GREEN, TerminalUtils.Style.NORMAL);
		TerminalUtils.println(
				"  \u2502                                                    \u2502");

		TerminalUtils.printStyled(
				"  \u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518",
				TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
		TerminalUtils.println();

		// Valid answers are 0 to 3. The trailing 2 is the value used when the user presses Enter,
		// matching the Balanced hint in the prompt.
		Integer levelChoice = input
				.readInt(
						"Security level [1-3, 0=cancel] (\u2b50 press Enter for Balanced): ",
						0, 3, 2);
		if (levelChoice == null || levelChoice == 0) {
			return null; // Cancelled
		}

		int securityLevel;
		// Menu numbers run opposite to levels: choice 1 is level 5, 2 is level 3, and 3 is level
		// 1. The default branch falls back to Balanced, level 3.
		switch (levelChoice) {
			case 1 :
				securityLevel = 5;
				break;
			case 2 :
				securityLevel = 3;
				break;
			case 3 :
				securityLevel = 1;
				break;
			default :
				securityLevel = 3;
				break;
		}

		// Quantum-safe educational section
		TerminalUtils.println();
		TerminalUtils.printStyled(
				"  \u250c\u2500 QUANTUM RESISTANCE \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510",
				TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
		TerminalUtils.printStyled(
				"  \u2502                                                    \u2502",
				TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
		TerminalUtils.println(
				"  \u2502  \ud83d\udee1\ufe0f  Post-Quantum Cryptography (PQC)                \u2502");
		TerminalUtils.println(
				"  \u2502                                                      \u2502");
		TerminalUtils.println(
				"  \u2502  What is it?                                         \u2502");
		TerminalUtils.println(
				"  \u2502  Algorithms designed to resist attacks from         \u2502");
		TerminalUtils.println(
				"  \u2502  quantum computers (expected in next 3-7 years)     \u2502");
		TerminalUtils.println(
				"  \u2502                                                      \u2502");
		TerminalUtils.println(
				"  \u2502  Classical algorithms (RSA, ECDSA, AES):            \u2502");
		TerminalUtils.println(
				"  \u2502  \u2022 Vulnerable to quantum attacks (RSA, ECDSA)       \u2502");
		TerminalUtils.println(
				"  \u2502  \u2022 AES remains secure with larger keys (256-bit)    \u2502");
		TerminalUtils.println(
				"  \u2502                                                      \u2502");
		TerminalUtils.printStyled(
				"  \u2502  \ud83d\udca1 Recommendation: Choose 'Yes' for long-term     \u2502",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.ITALIC);
		TerminalUtils.printStyled(
				"  \u2502     data protection or compliance requirements     \u2502",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.ITALIC);
		TerminalUtils.println(
				"  \u2502                                                      \u2502");
		TerminalUtils.printStyled(
				"  \u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518",
				TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
		TerminalUtils.println();

		// Defaults to yes, so pressing Enter asks for quantum-safe algorithms. Null means cancel.
		Boolean quantumSafe = input.confirm("Quantum-safe?", true);
		if (quantumSafe == null) {
			return null; // Cancelled
		}

		// Fetch algorithms
		List<AlgorithmInfo> algorithms;
		try {
			// This is the only SDK fetch of the algorithm list in the wizard. The list is stored
			// in the criteria and reused by the standards step, the conflict check and the
			// recommendation engine.
			algorithms = AlgorithmHelper.getSupportedAlgorithms(sdk);
		} catch (Exception e) {
			// The error text comes from SdkErrorHandler, and the pause keeps it on screen. The
			// null return then makes start report a cancellation as well.
			TerminalUtils.printStatus("Error fetching algorithms: "
					+ SdkErrorHandler.extractMessage(e),
					TerminalUtils.StatusIcon.ERROR);
			waitForEnter();
			return null; // Treat error as cancellation
		}

		// Preferred standards are not set here. start adds them in a rebuilt criteria object only
		// if the standards step returns a non-empty set.
		return RecommendationCriteria.builder().useCase(useCase)
				.securityLevel(securityLevel).quantumSafe(quantumSafe)
				.availableAlgorithms(algorithms).build();
	}

	/**
	 * Selects standards preference for the algorithm.
	 * Detects available standards from the fetched algorithms and allows the user
	 * to select their preferred standards (can be multiple).
	 * If selecting non-PQC standards while quantum-safe is selected, checks for
	 * conflicts and warns the user.
	 *
	 * @param algorithms the available algorithms
	 * @param quantumSafe whether PQC is selected
	 * @return set of selected standard names, an empty set when only global
	 *         standards are available or the step is skipped, or null if cancelled
	 */
	private Set<String> selectStandardsPreference(List<AlgorithmInfo> algorithms, boolean quantumSafe) {
		// Detect available standards
		Map<String, StandardsSelectionHelper.StandardInfo> standardsMap = 
				StandardsSelectionHelper.detectAvailableStandards(algorithms);

		// When no standards can be detected there is nothing to choose: an empty set keeps the
		// global defaults, as when only global standards are available.
		if (standardsMap.isEmpty()) {
			return Collections.emptySet();
		}

		// If only global standards (NIST, ISO), skip the selection step
		if (standardsMap.size() <= 2 && standardsMap.containsKey("NIST") && standardsMap.containsKey("ISO")) {
			// Return empty set to indicate no specific standards preference (use defaults)
			return Collections.emptySet();
		}

		// Show step header
		TerminalUtils.clearScreen();
		// Reaching this screen means the detected map is not exactly NIST plus ISO. For example, a
		// map holding only NIST, or one holding NIST, ISO and a third standard, both show the
		// selection prompt. A two-entry map with both global keys is skipped above.
		TerminalUtils.println();
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled("  Step 3.5/5: Standards & Compliance (Optional)",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.println();
		TerminalUtils.println(
				"  Do you need to comply with specific country or sector standards?");
		TerminalUtils.println();
		TerminalUtils.printStyled(
				"  Note: This step is optional. Skip to use global standards (NIST + ISO).",
				TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
		TerminalUtils.println();

		Set<String> preferredStandards = StandardsSelectionHelper.selectStandards(
				input, algorithms, true); // Allow skip

		// A cancel returns null, which start() treats as a cancellation. A skip returns an empty
		// set: no specific standards, so the global defaults apply.
		if (preferredStandards == null || preferredStandards.isEmpty()) {
			return preferredStandards;
		}

		// Check for conflicts: quantum-safe selected + standards without PQC
		if (hasQuantumSafeConflict(algorithms, quantumSafe, preferredStandards)) {
			// Format standard names for display
			String selectedStandard = String.join(", ", preferredStandards);
			// A conflict means quantum-safe is on and no post-quantum algorithm in the fetched
			// list names any of the chosen standards. For example, if the user picks standard X
			// and every algorithm listing X is classical, the warning appears.
			TerminalUtils.println();
			TerminalUtils.printStyled("  \u26a0\ufe0f  WARNING: Standards Conflict Detected",
					TerminalUtils.Color.YELLOW, TerminalUtils.Style.BOLD);
			TerminalUtils.println();
			TerminalUtils.println("  You selected:");
			TerminalUtils.println("  \u2022 Quantum-safe: Yes (PQC algorithms required)");
			TerminalUtils.println("  \u2022 Standard: " + selectedStandard);
			TerminalUtils.println();
			TerminalUtils.printStatus(
					"PROBLEM: " + selectedStandard + " standards have no Post-Quantum algorithms available.",
					TerminalUtils.StatusIcon.ERROR);
			TerminalUtils.println("           Only Classical algorithms are available for this standard.");
			TerminalUtils.println();
			TerminalUtils.println("  Your options:");
			TerminalUtils.println("  1. Continue with " + selectedStandard + " Classical algorithms");
			TerminalUtils.println("  2. Switch to global standards (NIST/ISO) with PQC");
			TerminalUtils.println("  3. Cancel and restart wizard");
			TerminalUtils.println();

			// This prompt has no 0 option. Choice 3 and a null from cancelling both end the wizard
			// through a null return.
			Integer conflictChoice = input.readInt(
					"Your choice [1-3]: ", 1, 3);
			if (conflictChoice == null || conflictChoice == 3) {
				return null; // Cancelled
			}

			// Option 2 replaces the selection with NIST and ISO. start then reruns the conflict
			// check on that set, so quantum-safe stays on only if some post-quantum algorithm
			// lists NIST or ISO.
			if (conflictChoice == 2) {
				// Switch to global standards
				Set<String> globalStandards = new HashSet<>();
				globalStandards.add("NIST");
				globalStandards.add("ISO");
				return globalStandards;
			}

		}

		// Reached with no conflict, or when option 1 keeps the conflicting selection. In the
		// second case start's recheck turns quantum-safe off in the rebuilt criteria.
		return preferredStandards;
	}

	/**
	 * Asks the engine for a primary pick and alternatives, shows how the choice was made and the
	 * primary's details, then lets the user pick by number. Returns the chosen AlgorithmInfo, or
	 * null on cancel or engine error.
	 */
	private AlgorithmInfo showRecommendation(RecommendationCriteria criteria) {
		TerminalUtils.clearScreen();

		// Header
		TerminalUtils.println();
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled("  Step 4/5: Recommended algorithm",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.println();

		// Generate recommendation
		UseCaseRecommendation recommendation;
		TenantPolicy detectedPolicy;
		try {
			// Both engine calls sit in one try block, so a failure in either ranking or policy
			// detection is shown and then treated as a cancellation.
			recommendation = recommendationEngine.recommend(criteria);
			// Detect tenant policy
			detectedPolicy = recommendationEngine.detectTenantPolicy(
					criteria.getAvailableAlgorithms());
		} catch (Exception e) {
			TerminalUtils.printStatus("Error generating recommendation: "
					+ SdkErrorHandler.extractMessage(e),
					TerminalUtils.StatusIcon.ERROR);
			waitForEnter();
			return null; // Treat error as cancellation
		}

		// The primary is menu choice 1, and the alternatives keep their list order as choices 2
		// and up. The same list is used for display and for the final lookup, so the numbers stay
		// consistent.
		AlgorithmInfo primary = recommendation.getPrimary();
		List<AlgorithmInfo> alternatives = recommendation.getAlternatives();

		// Get policy-aware recommender for badges
		PolicyAwareRecommender recommender = new PolicyAwareRecommender();

		// Show tenant policy detection notice ONLY if standards were NOT explicitly selected
		boolean hasPreferredStandards = criteria.getPreferredStandards() != null 
				&& !criteria.getPreferredStandards().isEmpty();
		
		// Explicitly chosen standards take precedence over the detected tenant policy. The policy
		// notice appears only when no standards were chosen and the detected template is anything
		// other than "DEFAULT".
		if (hasPreferredStandards) {
			String standardsList = String.join(", ", criteria.getPreferredStandards());
			TerminalUtils.printStyled("  \u24d8 Selected standards: " + standardsList,
					TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
			TerminalUtils.printStyled("     Filtering algorithms to match your compliance requirements",
					TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
			TerminalUtils.println();
		} else if (!detectedPolicy.getDetectedTemplate().equals("DEFAULT")) {
			TerminalUtils.printStyled(
					"  \u24d8 Detected policy: " + detectedPolicy.getDetectedTemplate(),
					TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
			TerminalUtils.printStyled("     " + detectedPolicy.getDescription(),
					TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
			TerminalUtils.println();
		}

		// Show selection summary
		TerminalUtils.println(
				"  \u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510");
		TerminalUtils
				.printStyled(
						"  \u2502  \ud83d\udcca HOW WE SELECTED THIS ALGORITHM                      \u2502",
						TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.println(
				"  \u2502                                                            \u2502");
		// printBoxLine pads or cuts every line to a fixed width before adding the closing border.
		// Long use-case names or standard lists are therefore truncated instead of breaking the
		// box.
		printBoxLine("  \u2502  ", "Your selections:");
		printBoxLine("  \u2502  ", "\u2022 Use Case: " + criteria.getUseCase().getDisplayName());
		printBoxLine("  \u2502  ", "\u2022 Security Level: Level " + criteria.getSecurityLevel());
		printBoxLine("  \u2502  ", "\u2022 Quantum-Safe: " + (criteria.isQuantumSafe() ? "Yes" : "No"));
		TerminalUtils.println(
				"  \u2502                                                            \u2502");
		printBoxLine("  \u2502  ", "Decision process:");
		printBoxLine("  \u2502  ", "1. Filtered to algorithms for: " + criteria.getUseCase().getDisplayName());

		// Adjust logic description based on quantum-safe setting
		if (criteria.isQuantumSafe()) {
			printBoxLine("  \u2502  ", "2. Required: Quantum-resistant (PQC) only");
		} else {
			printBoxLine("  \u2502  ", "2. Allowed: Both PQC and Classical algorithms");
		}

		printBoxLine("  \u2502  ", "3. Matched security level: Level " + criteria.getSecurityLevel() + " (\u00b12)");

		// Show applied standards if any were selected
		if (hasPreferredStandards) {
			String standardsList = String.join(", ", criteria.getPreferredStandards());
			printBoxLine("  \u2502  ", "4. Applied standards: " + standardsList);
			printBoxLine("  \u2502  ", "5. Ranked by: Standards, Status, Performance");
		} else if (!detectedPolicy.getDetectedTemplate().equals("DEFAULT")) {
			printBoxLine("  \u2502  ", "4. Applied policy: " + detectedPolicy.getDetectedTemplate());
			printBoxLine("  \u2502  ", "5. Ranked by: Standards, Status, Performance");
		} else {
			printBoxLine("  \u2502  ", "4. Ranked by: Standards, Status, Performance");
		}

		TerminalUtils.println(
				"  \u2502                                                            \u2502");
		TerminalUtils.println(
				"  \u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
		TerminalUtils.println();

		// Show recommended algorithm
		AlgorithmMetadata metadata = AlgorithmMetadataEnricher.get(primary);

		TerminalUtils.println(
				"  \u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510");
		// The badge is PQC only when the category equals POST_QUANTUM. A null category shows
		// Classical here, while formatCategory two rows later prints Unknown for the same null.
		String categoryBadge = AlgorithmInfo.Category.POST_QUANTUM
				.equals(primary.getCategory()) ? "\ud83d\udee1\ufe0f PQC" : "\ud83d\udd12 Classical";
		TerminalUtils.printStyled("  \u2502  \ud83c\udfc6 RECOMMENDED: " + categoryBadge + " - "
				+ primary.getAlg(), TerminalUtils.Color.YELLOW,
				TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled("  \u2502  " + metadata.getDescription(),
				TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
		TerminalUtils.println(
				"  \u2502                                                            \u2502");
		TerminalUtils.println("  \u2502  Security:        "
				+ formatSecurityLevel(primary.getSecurityLevel()));
		TerminalUtils.println("  \u2502  Performance:     "
				+ metadata.getPerformanceIcon() + " " + metadata.getPerformance());
		TerminalUtils.println("  \u2502  Category:        "
				+ formatCategory(primary.getCategory()));

		// Show compliance badges
		String badges = recommender.getComplianceBadges(primary, 4);
		// An empty badge string from the recommender leaves out the Standards row completely. The
		// primary asks with 4 here, and the alternatives below ask with 2.
		if (!badges.isEmpty()) {
			TerminalUtils.println("  \u2502  Standards:       " + badges);
		}

		// Show signature size if available
		if (metadata.getSignatureSizeBytes() != null) {
			TerminalUtils.println(
					"  \u2502  Signature Size:  " + metadata.getFormattedSignatureSize());
		}

		TerminalUtils.println("  \u2502  Operations:      "
				+ String.join(", ", primary.getKeyOps()));
		TerminalUtils.println(
				"  \u2502                                                            \u2502");
		TerminalUtils
				.println("  \u2502  \ud83d\udca1 Why this?                                              \u2502");

		// Word wrap explanation
		String explanation = recommendation.getExplanation();
		// The wrapper measures 54 columns after the prefix and pads each line to that width before
		// adding the closing border. This keeps long explanations inside the box.
		printWrapped("  \u2502  " + explanation, 54, "  \u2502  ");

		TerminalUtils.println(
				"  \u2502                                                            \u2502");
		TerminalUtils.println(
				"  \u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
		TerminalUtils.println();

		// Show alternatives
		TerminalUtils.println(
				"  \u250c\u2500 SELECT ALGORITHM \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510");
		TerminalUtils.println(
				"  \u2502                                                          \u2502");
		TerminalUtils.printStyled(
				"  \u2502  1. Use recommended: " + primary.getAlg() + " \u2b50",
				TerminalUtils.Color.GREEN, TerminalUtils.Style.BOLD);
		TerminalUtils.println(
				"  \u2502                                                          \u2502");

		if (!alternatives.isEmpty()) {
			TerminalUtils.printStyled(
					"  \u2502  Or choose an alternative:",
					TerminalUtils.Color.BRIGHT_BLACK,
					TerminalUtils.Style.ITALIC);
			TerminalUtils.println(
					"  \u2502                                                          \u2502");

			// Numbering starts at 2 because 1 is taken by the primary. The same offset is undone
			// by choice - 2 when the user picks.
			int i = 2;
			for (AlgorithmInfo alt : alternatives) {
				AlgorithmMetadata altMeta = AlgorithmMetadataEnricher.get(alt);
				String altBadges = recommender.getComplianceBadges(alt, 2);
				StringBuilder altLine = new StringBuilder();
				// %-18s left-justifies the algorithm name in 18 columns so the star ratings line
				// up. A name longer than 18 characters pushes its own row's columns to the right.
				altLine.append("  \u2502  ").append(i).append(". ")
						.append(String.format("%-18s", alt.getAlg()))
						.append(" ")
						.append(formatSecurityLevel(alt.getSecurityLevel()))
						.append(" ").append(altMeta.getPerformanceIcon());
				if (!altBadges.isEmpty()) {
					altLine.append(" ").append(altBadges);
				}
				TerminalUtils.println(altLine.toString());
				i++;
			}
			TerminalUtils.println(
					"  \u2502                                                          \u2502");
		}

		// Show informational note about other matching algorithms
		TerminalUtils.println(
				"  \u2502                                                          \u2502");

		// totalCandidates comes from the engine and can exceed what is listed. For example, 10
		// candidates with 3 alternatives shows "Showing 4 of 10" and points to advanced mode for
		// the rest.
		int totalCandidates = recommendation.getTotalCandidates();
		int shown = 1 + alternatives.size(); // Primary + alternatives

		if (totalCandidates > shown) {
			// There are more algorithms matching the filters
			TerminalUtils.printStyled(
					"  \u2502  \ud83d\udca1 Showing " + shown + " of " + totalCandidates
							+ " matching algorithms",
					TerminalUtils.Color.CYAN, TerminalUtils.Style.NORMAL);
			TerminalUtils.printStyled(
					"  \u2502     For full catalog: Cancel (0) \u2192 Advanced Mode",
					TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
		} else {
			// All matching algorithms are shown
			TerminalUtils.printStyled(
					"  \u2502  \u2713 Showing all " + totalCandidates
							+ " matching algorithm"
							+ (totalCandidates > 1 ? "s" : ""),
					TerminalUtils.Color.GREEN, TerminalUtils.Style.NORMAL);
		}

		TerminalUtils.println(
				"  \u2502                                                          \u2502");
		TerminalUtils.println(
				"  \u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");

		// Valid answers run from 0 to 1 + the number of alternatives. The trailing 1 is the Enter
		// default, which selects the primary.
		int maxChoice = 1 + alternatives.size();
		Integer choice = input.readInt(
				"Your choice [1-" + maxChoice
						+ ", 0=cancel] (\u2b50 press Enter for Recommended): ",
				0, maxChoice, 1);
		if (choice == null || choice == 0) {
			return null; // Cancelled
		}

		if (choice == 1) {
			return primary;
		} else {
			// Choice k of 2 or more maps to alternatives.get(k - 2). For example, choice 3 returns
			// the second alternative. The readInt bounds keep the index in range.
			return alternatives.get(choice - 2);
		}
	}

	/**
	 * Lists every preset in enum order with a final customize option, then optionally lets the
	 * user edit a chosen preset. Returns the settings, or null on cancel.
	 */
	private LifecycleSettings selectLifecyclePreset() {
		TerminalUtils.clearScreen();

		// Header
		TerminalUtils.println();
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled("  Step 5: Key Lifecycle Settings",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.println();

		TerminalUtils.printStyled("  What are soft limits?",
				TerminalUtils.Color.BRIGHT_BLUE, TerminalUtils.Style.ITALIC);
		TerminalUtils.println(
				"  Soft limits trigger warnings BEFORE you hit the hard limit,");
		TerminalUtils.println("  giving you time to rotate keys proactively.");
		TerminalUtils.println();
		TerminalUtils.printStyled(
				"  Example: Max 100K ops, Soft 80K \u2192 Warning at 80K, blocked at 100K",
				TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
		TerminalUtils.println();
		TerminalUtils.println(
				"  \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
		TerminalUtils.println();
		TerminalUtils.println("  Choose a preset or customize:");
		TerminalUtils.println();

		// Menu number k selects presets[k-1], and presets.length + 1 is the customize entry.
		// Adding a preset to the enum shifts the customize number without any change here.
		KeyLifecyclePreset[] presets = KeyLifecyclePreset.values();
		for (int i = 0; i < presets.length; i++) {
			KeyLifecyclePreset preset = presets[i];
			String display = "  " + (i + 1) + ". " + preset.getFullDisplay();

			// Add soft limit info for clarity
			if (preset.getSoftUsageLimit() != null) {
				display += "\n     Soft limit: " + preset.getSoftUsageLimit()
						+ " operations";
			}

			// PRODUCTION is highlighted wherever it falls in the enum. The Enter default below is
			// choice 1, which is presets[0].
			if (preset == KeyLifecyclePreset.PRODUCTION) {
				TerminalUtils.printStyled(display + " \u2b50 RECOMMENDED",
						TerminalUtils.Color.YELLOW, TerminalUtils.Style.BOLD);
			} else {
				TerminalUtils.println(display);
			}
			TerminalUtils.println();
		}
		TerminalUtils.println("  " + (presets.length + 1)
				+ ". \u2699\ufe0f  Customize settings");
		TerminalUtils.println("     \u2192 Fine-tune limits and expiry");
		TerminalUtils.println();

		Integer choice = input.readInt(
				"Your choice [1-" + (presets.length + 1)
						+ ", 0=cancel] (\u2b50 press Enter for PRODUCTION): ",
				0, presets.length + 1, 1);
		// Null and 0 both cancel. Other values are within 1 to presets.length + 1 because of the
		// readInt bounds.
		if (choice == null || choice == 0) {
			return null; // Cancelled
		}

		// Custom settings chosen
		if (choice == presets.length + 1) {
			// Customizing from scratch passes no base settings. Export then defaults to no and no
			// limit defaults are shown.
			return customizeLifecycleSettings();
		}

		// Preset chosen
		KeyLifecyclePreset selectedPreset = presets[choice - 1];
		// The constructor reference lets the preset fill a LifecycleSettings directly. Its
		// parameters are in the order exportable, expiry, hard limit, soft limit.
		LifecycleSettings settings = selectedPreset
				.toSettings(LifecycleSettings::new);

		// Ask if they want to customize
		TerminalUtils.println();
		Boolean customize = input.confirm("Customize this preset?", false);
		// A cancel on this prompt is treated like no and keeps the preset unchanged, rather than
		// cancelling the wizard.
		if (customize != null && customize) {
			// The preset's values become the defaults in the custom screen, but a cancel inside
			// that screen now ends the wizard.
			return customizeLifecycleSettings(settings);
		}

		return settings;
	}

	private LifecycleSettings customizeLifecycleSettings() {
		return customizeLifecycleSettings(null);
	}

	/**
	 * Asks for export, expiry, hard limit and soft limit in that order. Any cancel returns null,
	 * which start treats as a cancel of the whole wizard. The base settings, when given, only
	 * supply defaults.
	 */
	private LifecycleSettings customizeLifecycleSettings(
			LifecycleSettings baseSettings) {
		TerminalUtils.clearScreen();

		// Header
		TerminalUtils.println();
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled("  Customize Lifecycle Settings",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.println();

		// Export setting
		TerminalUtils.println("  \ud83d\udce4 Public Key Export");
		TerminalUtils.println(
				"  Controls whether the public key can be retrieved later.");
		TerminalUtils.println(
				"  Note: Private keys are never exported (always secure).");
		TerminalUtils.println();
		// The export default comes from the base settings when present, otherwise false. The user
		// can still change it at the prompt.
		boolean defaultExportable = baseSettings != null
				? baseSettings.exportable
				: false;
		Boolean exportable = input.confirm("Allow public key export?",
				defaultExportable);
		if (exportable == null) {
			return null; // Cancelled
		}

		// Expiry setting
		TerminalUtils.println();
		TerminalUtils.printStyled("  \u23f0 Key Expiry",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.NORMAL);
		TerminalUtils.println(
				"  After this date, the key cannot be used.");
		TerminalUtils.println("  Examples: 2026-12-31 or 'in 365 days'");
		TerminalUtils.println();
		// Expiry defaults to yes. The base settings' expiry is not offered as a default, so the
		// result holds only a date entered here, or no expiry.
		Boolean setExpiry = input.confirm("Set expiry date?", true);
		if (setExpiry == null) {
			return null; // Cancelled
		}

		ZonedDateTime expiryDate = null;
		if (setExpiry) {
			expiryDate = input.readDateWithCancel("Expiry date");
			if (expiryDate == null) {
				return null; // Cancelled
			}
		}

		// Usage limits with soft and hard limit explanation
		TerminalUtils.println();
		TerminalUtils.printStyled("  \ud83d\udd22 Usage Limits",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.NORMAL);
		TerminalUtils.println(
				"  Maximum number of cryptographic operations allowed.");
		TerminalUtils.println("  0 = unlimited");
		TerminalUtils.println();

		// The base hard limit appears only in the prompt text. It is not passed to the reader
		// call, so the returned value is whatever the reader produces.
		Integer defaultMaxLimit = baseSettings != null
				? baseSettings.maxUsageLimit
				: null;
		String maxPrompt = "Maximum operations (hard limit)";
		if (defaultMaxLimit != null) {
			maxPrompt += " [default: " + defaultMaxLimit + "]";
		}
		maxPrompt += ": ";

		Integer maxUsageLimit = input.readIntOptionalWithCancel(maxPrompt,
				true);
		// Null from the reader is a cancel. Zero is converted to null on the next lines, so the
		// settings never store 0 as a hard limit; null means unlimited.
		if (maxUsageLimit == null) {
			return null; // Cancelled
		}
		if (maxUsageLimit == 0) {
			maxUsageLimit = null;
		}

		// Soft limit is only offered when a hard limit exists; 0 disables it.
		Integer softUsageLimit = null;

		// The soft-limit prompt appears only for a positive hard limit. With unlimited use the
		// soft limit stays null and no warning threshold is sent.
		if (maxUsageLimit != null && maxUsageLimit > 0) {
			TerminalUtils.println();
			TerminalUtils.printStyled(
					"  \u26a0\ufe0f  Soft Limit (Warning Threshold)",
					TerminalUtils.Color.YELLOW, TerminalUtils.Style.NORMAL);
			TerminalUtils.println(
					"  When to show warnings before hitting the hard limit.");
			TerminalUtils.println("  Recommended: 80% of hard limit");
			TerminalUtils.println();

			// 80 percent of the hard limit, truncated by the int cast. For example, 1000 gives
			// 800, and 7 gives 5 because 5.6 is cut.
			int recommendedSoft = (int) (maxUsageLimit * 0.8);
			Integer defaultSoftLimit = baseSettings != null
					&& baseSettings.softUsageLimit != null
							? baseSettings.softUsageLimit
							: recommendedSoft;
			String softPrompt = "Soft limit (0 = no warnings) [recommended: "
					+ recommendedSoft + "]: ";

			while (true) {
				// readInt is bounded 0 to the hard limit. Zero becomes null, meaning no warnings,
				// and null from the reader cancels the whole customization.
				softUsageLimit = input.readInt(softPrompt, 0, maxUsageLimit);
				if (softUsageLimit == null) {
					return null; // Cancelled
				}
				if (softUsageLimit == 0) {
					softUsageLimit = null;
					break;
				}

				// Validate soft <= hard
				if (softUsageLimit <= maxUsageLimit) {
					break;
				}
				// On an out-of-range soft limit the user can try again. Declining or cancelling
				// the retry prompt returns null, which ends the wizard.
				TerminalUtils.printStatus("Soft limit cannot exceed hard limit ("
						+ maxUsageLimit + ")", TerminalUtils.StatusIcon.ERROR);
				TerminalUtils.println();
				Boolean retry = input.confirm("Try again?", true);
				if (retry == null || !retry) {
					return null; // Cancelled
				}
			}
		}

		// exportable is non-null here because a null answer returned early. The limits may be
		// null, meaning unlimited or no warnings, and expiryDate is null when no expiry was set.
		return new LifecycleSettings(exportable.booleanValue(), expiryDate,
				maxUsageLimit, softUsageLimit);
	}

	/**
	 * Prints every chosen value for a final check, then delegates the yes or no decision to
	 * confirmWithCancellationWarning. Returns true only when the user proceeds.
	 */
	private boolean reviewAndConfirm(AlgorithmInfo algorithm,
			LifecycleSettings lifecycle, UseCase useCase, String kid) {
		TerminalUtils.clearScreen();

		// Header
		TerminalUtils.println();
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled("  Review & Confirm",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.printStyled(
				"\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
				TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		TerminalUtils.println();

		TerminalUtils.println("  Key ID:           " + kid);
		TerminalUtils.println("  Use Case:         " + useCase.getDisplayName());
		TerminalUtils.println("  Algorithm:        " + algorithm.getAlg());
		TerminalUtils.println("  Key Type:         " + algorithm.getKty());
		TerminalUtils.println("  Security Level:   Level "
				+ algorithm.getSecurityLevel() + " ("
				+ formatSecurityLevel(algorithm.getSecurityLevel()) + ")");
		TerminalUtils.println(
				"  Category:         " + formatCategory(algorithm.getCategory()));
		TerminalUtils.println(
				"  Operations:       " + String.join(", ", algorithm.getKeyOps()));
		TerminalUtils.println("  Public Key Exportable: "
				+ (lifecycle.exportable ? "Yes" : "No (internal use only)"));
		if (lifecycle.maxUsageLimit != null) {
			TerminalUtils.println(
					"  Max Uses:         " + lifecycle.maxUsageLimit.toString());
			if (lifecycle.softUsageLimit != null) {
				// Shows the soft limit as a truncated percentage of the hard limit. For example,
				// 800 of 1000 shows 80, and 2 of 3 shows 66 because 66.6 is cut. This runs only
				// when both limits are set.
				int percentage = (int) ((lifecycle.softUsageLimit * 100.0)
						/ lifecycle.maxUsageLimit);
				TerminalUtils.printStyled(
						"  Soft Limit:       " + lifecycle.softUsageLimit + " ("
								+ percentage + "% - warning threshold)",
						TerminalUtils.Color.YELLOW, TerminalUtils.Style.NORMAL);
			} else {
				TerminalUtils.printStyled(
						"  Soft Limit:       Not set (no warnings)",
						TerminalUtils.Color.BRIGHT_BLACK,
						TerminalUtils.Style.NORMAL);
			}
		} else {
			TerminalUtils.println("  Max Uses:         Unlimited");
			TerminalUtils.println(
					"  Soft Limit:       N/A (no hard limit)");
		}
		// ISO_LOCAL_DATE shows only the date part. The time and offset are still sent in full by
		// generateKey.
		TerminalUtils
				.println("  Expiry:           " + (lifecycle.expiryDate != null
						? lifecycle.expiryDate
								.format(DateTimeFormatter.ISO_LOCAL_DATE)
						: "Never"));

		TerminalUtils.println();
		TerminalUtils.println(
				"  \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
		TerminalUtils.println();
		// Quantum resistance here depends only on the chosen algorithm's category being
		// POST_QUANTUM, not on the quantum-safe answer given earlier.
		TerminalUtils.printStyled("  \u2713 Quantum-resistant: "
				+ (AlgorithmInfo.Category.POST_QUANTUM
						.equals(algorithm.getCategory())
								? "Yes"
								: "No"),
				TerminalUtils.Color.GREEN, TerminalUtils.Style.BOLD);
		TerminalUtils.println();

		return confirmWithCancellationWarning();
	}

	/**
	 * Builds a KeyRequest from the chosen algorithm and lifecycle settings, calls the SDK, reports
	 * the result, records it in the recent-keys cache, and optionally exports the public key. All
	 * failures are caught and shown here instead of being thrown to start.
	 */
	private void generateKey(AlgorithmInfo algorithm, LifecycleSettings lifecycle,
			String kid) {
		try {
			// Build KeyRequest
			KeyRequest keySpec = new KeyRequest();
			keySpec.setKid(kid);
			keySpec.setKty(algorithm.getKty());
			keySpec.setAlg(algorithm.getAlg());
			// The key operations are copied into a new list, so the request owns its own list
			// rather than sharing the one on AlgorithmInfo.
			keySpec.setKeyOps(new ArrayList<>(algorithm.getKeyOps()));
			keySpec.setExportable(lifecycle.exportable);

			// Limits are set only when present. Unlimited use or no warning threshold leaves these
			// request fields untouched instead of sending zero.
			if (lifecycle.maxUsageLimit != null) {
				keySpec.setMaxUsageLimit(lifecycle.maxUsageLimit);
			}

			if (lifecycle.softUsageLimit != null) {
				keySpec.setSoftUsageLimit(lifecycle.softUsageLimit);
			}

			// When present, the expiry is sent as an ISO-8601 date-time with its zone offset,
			// keeping the full time the user entered rather than only the date shown at review.
			if (lifecycle.expiryDate != null) {
				// Format as ISO 8601 with offset
				keySpec.setExpiresAt(lifecycle.expiryDate.format(
						DateTimeFormatter.ISO_OFFSET_DATE_TIME));
			}

			// Generate key via SDK
			TerminalUtils.println();
			TerminalUtils.printStatus("Generating key...",
					TerminalUtils.StatusIcon.INFO);

			// Any exception from this call, or from building the request above, goes to the outer
			// catch. No cache entry or export prompt happens in that case.
			KeyMetadata result = sdk.generateKey(keySpec);

			// Success message
			TerminalUtils.println();
			TerminalUtils.printStatus("Key generated successfully!",
					TerminalUtils.StatusIcon.SUCCESS);
			TerminalUtils.println("  Key ID: " + result.getKid());
			// A null key type from the response is shown as "COMPOSITE". This label is used only
			// for display; the cache receives the raw value.
			String keyType = result.getKty() != null ? result.getKty()
					: "COMPOSITE";
			TerminalUtils.println(
					"  Type: " + keyType + " (" + result.getAlg() + ")");
			TerminalUtils.println("  Status: " + result.getStatus());

			TerminalUtils.println();
			TerminalUtils.printStyled(
					"  \u2139\ufe0f Use the export-key command to view or export the public key",
					TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);

			// Save to recent keys cache
			recentKeysCache.addRecentKey(result.getKid(), result.getAlg(),
					result.getKty());

			// Offer to export if exportable
			Boolean isExportable = result.getExportable();
			// The export prompt depends on the exportable flag in the SDK response, not on the
			// requested value. True offers export, false prints a note, and null prints a warning.
			if (Boolean.TRUE.equals(isExportable)) {
				TerminalUtils.println();
				Boolean exportNow = input.confirm("Export public key now?",
						false);
				if (exportNow != null && exportNow) {
					// The reader is given a ".json" hint. A null path means the user backed out,
					// and export is then skipped with no message.
					Path exportPath = input.readOutputFilePathWithCancel(
							"Export to: ", ".json");
					if (exportPath != null) {
						try {
							// Export has its own try block. A failure here is reported without
							// being logged, and the key stays generated and cached.
							sdk.exportKey(result.getKid(), exportPath);
							TerminalUtils.println();
							TerminalUtils.printStatus(
									"Public key exported to: " + exportPath,
									TerminalUtils.StatusIcon.SUCCESS);
						} catch (Exception e) {
							// Show clean error message without stack trace
							TerminalUtils.println();
							// The extracted message is searched case-insensitively for either "not
							// exportable" or "keynotexportable". A match shows a fixed
							// explanation; any other error shows the raw message.
							String errorMsg = SdkErrorHandler
									.extractMessage(e);

							// Check if error is about key not exportable
							if (errorMsg != null && (errorMsg.toLowerCase()
									.contains("not exportable")
									|| errorMsg.toLowerCase()
											.contains("keynotexportable"))) {
								TerminalUtils.printStatus(
										"Export failed: Key is marked as non-exportable",
										TerminalUtils.StatusIcon.ERROR);
							} else {
								TerminalUtils.printStatus(
										"Export failed: " + errorMsg,
										TerminalUtils.StatusIcon.ERROR);
							}
						}
					}
				}
			} else if (Boolean.FALSE.equals(isExportable)) {
				TerminalUtils.println();
				TerminalUtils.printStatus(
						"Note: This key is marked as non-exportable and cannot be exported.",
						TerminalUtils.StatusIcon.INFO);
				TerminalUtils.printStyled(
						"      To create exportable keys, use --exportable true during generation.",
						TerminalUtils.Color.BRIGHT_BLACK,
						TerminalUtils.Style.NORMAL);
			} else {
				// Unknown exportable status
				TerminalUtils.println();
				TerminalUtils.printStatus(
						"Warning: Key exportable status unknown.",
						TerminalUtils.StatusIcon.WARNING);
			}

			TerminalUtils.println();
			// Pauses after success so the results stay readable before control returns to the
			// menu.
			waitForEnter();

		} catch (Exception e) {
			// Logs the full exception and shows only the extracted message. start still returns
			// COMPLETED afterwards.
			log.error("Key generation failed", e);
			TerminalUtils.printStatus("Error generating key: "
					+ SdkErrorHandler.extractMessage(e),
					TerminalUtils.StatusIcon.ERROR);
			TerminalUtils.println();
			TerminalUtils.println("Full error details logged to dev.log");
			waitForEnter();
		}
	}

	private String getAlgorithmDescription(AlgorithmInfo alg) {
		if (alg.getAlg().startsWith("ML-KEM")) {
			return "Quantum-resistant encryption (NIST)";
		} else if (alg.getAlg().startsWith("ML-DSA")) {
			return "Quantum-resistant signatures (NIST)";
		} else if (alg.getAlg().startsWith("Falcon")) {
			return "Compact quantum-safe signatures";
		} else if (alg.getAlg().startsWith("AES-GCM")) {
			return "Symmetric authenticated encryption";
		} else if (alg.getAlg().equals("ChaCha20-Poly1305")) {
			return "High-speed authenticated encryption";
		} else if (alg.getAlg().startsWith("HMAC")) {
			return "Message authentication code";
		} else if (alg.getAlg().startsWith("RSA")) {
			return "Traditional RSA cryptography";
		} else if (alg.getAlg().startsWith("EC")) {
			return "Elliptic curve cryptography";
		}
		return "Cryptographic algorithm";
	}

	/**
	 * Draws one star per level, capped at 5, followed by the numeric level. For example, 3 gives
	 * three stars and " L3", and 7 gives five stars and " L7". Null gives "Unknown".
	 */
	private String formatSecurityLevel(Integer level) {
		if (level == null)
			return "Unknown";
		return "\u2b50".repeat(Math.min(level, 5)) + " L" + level;
	}

	/**
	 * Null gives "Unknown", POST_QUANTUM gives the post-quantum label, and every other category
	 * gives Classical.
	 */
	private String formatCategory(AlgorithmInfo.Category category) {
		if (category == null)
			return "Unknown";
		if (AlgorithmInfo.Category.POST_QUANTUM.equals(category)) {
			return "\ud83d\udee1\ufe0f Post-Quantum";
		}
		return "\ud83d\udd12 Classical";
	}

	/**
	 * Generates a detailed explanation for the recommendation using the
	 * policy-aware recommender.
	 * @deprecated Use PolicyAwareRecommender.explainRecommendation() directly
	 * @param alg selected algorithm
	 * @param criteria selection criteria
	 * @return explanation text
	 */
	@Deprecated
	private String generateExplanation(AlgorithmInfo alg,
			RecommendationCriteria criteria) {
		TenantPolicy policy = recommendationEngine.detectTenantPolicy(
				criteria.getAvailableAlgorithms());
		PolicyAwareRecommender recommender = new PolicyAwareRecommender();
		return recommender.explainRecommendation(alg, criteria, policy);
	}

	/**
	 * Greedy word wrap. Words are added while currentLength plus the word plus one space fits in
	 * maxWidth. Each full line is padded to prefix length plus maxWidth and closed with the
	 * border. For example, with width 54, a line at 50 characters and a 5-letter word gives 56,
	 * which is over 54, so the line is flushed and the word starts a new line. A single word
	 * longer than maxWidth is still placed whole and overruns.
	 */
	private void printWrapped(String text, int maxWidth, String prefix) {
		// Null or empty text prints just the prefix, with no padding or border.
		if (text == null || text.isEmpty()) {
			TerminalUtils.println(prefix);
			return;
		}

		String[] words = text.split("\\s+");
		StringBuilder currentLine = new StringBuilder(prefix);
		int currentLength = 0;

		for (String word : words) {
			if (currentLength + word.length() + 1 > maxWidth) {
				// Pad current line and close with border
				while (currentLine.length() < prefix.length() + maxWidth) {
					currentLine.append(" ");
				}
				currentLine.append("\u2502");
				TerminalUtils.println(currentLine.toString());
				currentLine = new StringBuilder(prefix);
				currentLine.append(word);
				currentLength = word.length();
			} else {
				if (currentLength > 0) {
					currentLine.append(" ");
					currentLength++;
				}
				currentLine.append(word);
				currentLength += word.length();
			}
		}

		// Flushes the last partial line. It is skipped when nothing is pending, so no empty
		// bordered line is printed.
		if (currentLength > 0) {
			// Pad final line and close with border
			while (currentLine.length() < prefix.length() + maxWidth) {
				currentLine.append(" ");
			}
			currentLine.append("\u2502");
			TerminalUtils.println(currentLine.toString());
		}
	}

	/**
	 * Prints a blank line, then blocks until any input line is read. The text typed is ignored.
	 */
	private void waitForEnter() {
		TerminalUtils.println();
		input.readLine("Press Enter to continue...");
	}

	private String calculateFingerprint(String publicKeyBase64) {
		try {
			byte[] publicKeyBytes = Base64.getDecoder()
					.decode(publicKeyBase64);
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(publicKeyBytes);

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < Math.min(8, hash.length); i++) {
				sb.append(String.format("%02x", hash[i]));
			}
			return sb.toString();
		} catch (Exception e) {
			return "N/A";
		}
	}

	/**
	 * Formats text to fit exactly in a box.
	 * Pads with spaces on the right (or truncates) to the target length.
	 * @param text the text to format
	 * @param targetLength desired length for the text content
	 * @return formatted text padded to target length
	 */
	private String formatPadded(String text, int targetLength) {
		// Null becomes an empty string and is padded to the full width. Longer text is cut to
		// exactly targetLength. For example, "abc" with 5 gives "abc" plus two spaces.
		if (text == null) {
			text = "";
		}
		if (text.length() >= targetLength) {
			return text.substring(0, targetLength);
		}
		return text + " ".repeat(targetLength - text.length());
	}

	/**
	 * Prints a line in a box with proper alignment.
	 * Ensures the closing border "\u2502" is at a fixed position.
	 * @param prefix prefix text (e.g., "  \u2502  ")
	 * @param content content to display
	 */
	private void printBoxLine(String prefix, String content) {
		// The width includes the prefix. For example, the five-character prefix "  │  " plus 20
		// characters of content is 25, so 37 spaces are added before the border.
		final int BOX_WIDTH = 62; // Line length before the closing border
		
		String line = prefix + content;
		// Pad or truncate so the total length equals BOX_WIDTH
		int currentLength = line.length();
		if (currentLength < BOX_WIDTH) {
			line += " ".repeat(BOX_WIDTH - currentLength);
		} else if (currentLength > BOX_WIDTH) {
			line = line.substring(0, BOX_WIDTH);
		}
		TerminalUtils.println(line + "\u2502");
	}

	/**
	 * Gets detailed description for a specific use case and security level.
	 * @param useCase the use case
	 * @param securityLevel the security level (1-5)
	 * @return array with [short description, performance info]
	 */
	private String[] getSecurityLevelDescription(UseCase useCase, int securityLevel) {
		// Nested switch on use case, then level. Levels other than 1, 3 and 5 get the level-3
		// text, and use cases not listed get the generic table. The result always has exactly two
		// elements, which selectPriority reads by index.
		switch (useCase) {
			case ENCRYPT_DATA :
				switch (securityLevel) {
					case 1 :
						return new String[]{
							"Fast encryption for non-critical data",
							"\u26a1 Performance: Fastest (~1.5-3x)"
						};
					case 3 :
						return new String[]{
							"Production-grade encryption",
							"\u26a1 Performance: Optimal balance"
						};
					case 5 :
						return new String[]{
							"Quantum-resistant data protection",
							"\u26a1 Performance: Slower (~2-5x)"
						};
					default :
						return new String[]{
							"Production-grade encryption",
							"\u26a1 Performance: Optimal balance"
						};
				}

			case SIGN_DOCUMENTS :
				switch (securityLevel) {
					case 1 :
						return new String[]{
							"Compact signatures for high-volume",
							"\u26a1 Signature Size: ~1KB"
						};
					case 3 :
						return new String[]{
							"Production digital signatures",
							"\u26a1 Signature Size: ~3KB"
						};
					case 5 :
						return new String[]{
							"Government-grade digital signatures",
							"\u26a1 Signature Size: ~4.5KB"
						};
					default :
						return new String[]{
							"Production digital signatures",
							"\u26a1 Signature Size: ~3KB"
						};
				}

			case SECURE_NETWORK :
				switch (securityLevel) {
					case 1 :
						return new String[]{
							"Fast streaming encryption",
							"\u26a1 Handshake: Fastest connection"
						};
					case 3 :
						return new String[]{
							"Production-grade TLS encryption",
							"\u26a1 Handshake: Balanced performance"
						};
					case 5 :
						return new String[]{
							"Maximum TLS/VPN protection",
							"\u26a1 Handshake: Slower but most secure"
						};
					default :
						return new String[]{
							"Production-grade TLS encryption",
							"\u26a1 Handshake: Balanced performance"
						};
				}

			case API_AUTHENTICATION :
				switch (securityLevel) {
					case 1 :
						return new String[]{
							"Fast token signing for high-volume",
							"\u26a1 JWT Size: ~300 bytes"
						};
					case 3 :
						return new String[]{
							"Production API authentication",
							"\u26a1 JWT Size: ~400 bytes"
						};
					case 5 :
						return new String[]{
							"Enterprise-grade token signing",
							"\u26a1 JWT Size: ~600 bytes"
						};
					default :
						return new String[]{
							"Production API authentication",
							"\u26a1 JWT Size: ~400 bytes"
						};
				}

			case MESSAGE_AUTHENTICATION :
				switch (securityLevel) {
					case 1 :
						return new String[]{
							"Fast integrity checking",
							"\u26a1 HMAC: Compact tags"
						};
					case 3 :
						return new String[]{
							"Production message authentication",
							"\u26a1 HMAC: SHA-256 (32-byte tags)"
						};
					case 5 :
						return new String[]{
							"Maximum integrity protection",
							"\u26a1 HMAC: SHA-512 (64-byte tags)"
						};
					default :
						return new String[]{
							"Production message authentication",
							"\u26a1 HMAC: SHA-256 (32-byte tags)"
						};
				}

			default :
				// Generic description for other use cases
				switch (securityLevel) {
					case 1 :
						return new String[]{
							"Fast, suitable for non-critical data",
							"\u26a1 Performance: Fastest (~1.5-3x)"
						};
					case 3 :
						return new String[]{
							"Production-grade, excellent performance",
							"\u26a1 Performance: Optimal balance"
						};
					case 5 :
						return new String[]{
							"Quantum-resistant, government-grade",
							"\u26a1 Performance: Slower (~2-5x)"
						};
					default :
						return new String[]{
							"Production-grade, excellent performance",
							"\u26a1 Performance: Optimal balance"
						};
				}
		}
	}

	/**
	 * Gets algorithm examples for a use case and security level.
	 * @param useCase the use case
	 * @param securityLevel the security level (1-5)
	 * @return array with [algorithm1, algorithm2]
	 */
	private String[] getAlgorithmExamplesForUseCase(UseCase useCase, int securityLevel) {
		// Same shape as the description table. Each branch returns exactly two names, and levels
		// other than 1, 3 and 5 fall back to the level-3 pair. selectPriority joins the pair with
		// a comma for display only.
		switch (useCase) {
			case ENCRYPT_DATA :
				switch (securityLevel) {
					case 1 :
						return new String[]{"ML-KEM-512", "AES-GCM-128"};
					case 3 :
						return new String[]{"ML-KEM-768", "AES-GCM-192"};
					case 5 :
						return new String[]{"ML-KEM-1024", "AES-GCM-256"};
					default :
						return new String[]{"ML-KEM-768", "AES-GCM-192"};
				}

			case SIGN_DOCUMENTS :
				switch (securityLevel) {
					case 1 :
						return new String[]{"ML-DSA-44", "ECDSA-P256"};
					case 3 :
						return new String[]{"ML-DSA-65", "Falcon-512"};
					case 5 :
						return new String[]{"ML-DSA-87", "Falcon-1024"};
					default :
						return new String[]{"ML-DSA-65", "Falcon-512"};
				}

			case SECURE_NETWORK :
				switch (securityLevel) {
					case 1 :
						return new String[]{"AES-GCM-192", "ChaCha20-Poly1305"};
					case 3 :
						return new String[]{"ML-KEM-768", "AES-GCM-256"};
					case 5 :
						return new String[]{"ML-KEM-1024", "ChaCha20-Poly1305"};
					default :
						return new String[]{"ML-KEM-768", "AES-GCM-256"};
				}

			case API_AUTHENTICATION :
				switch (securityLevel) {
					case 1 :
						return new String[]{"ML-DSA-44", "RSA-2048"};
					case 3 :
						return new String[]{"ML-DSA-65", "ECDSA-P256"};
					case 5 :
						return new String[]{"ML-DSA-87", "ECDSA-P384"};
					default :
						return new String[]{"ML-DSA-65", "ECDSA-P256"};
				}

			case MESSAGE_AUTHENTICATION :
				switch (securityLevel) {
					case 1 :
						return new String[]{"HMAC-SHA256", "HMAC-SHA1"};
					case 3 :
						return new String[]{"HMAC-SHA256", "HMAC-SHA3-256"};
					case 5 :
						return new String[]{"HMAC-SHA512", "HMAC-SHA3-512"};
					default :
						return new String[]{"HMAC-SHA256", "HMAC-SHA3-256"};
				}

			default :
				// Generic examples
				switch (securityLevel) {
					case 1 :
						return new String[]{"ML-KEM-512", "AES-GCM-128"};
					case 3 :
						return new String[]{"ML-KEM-768", "AES-GCM-192"};
					case 5 :
						return new String[]{"ML-KEM-1024", "AES-GCM-256"};
					default :
						return new String[]{"ML-KEM-768", "AES-GCM-192"};
				}
		}
	}

	/**
	 * Checks if there's a conflict between quantum-safe selection and selected standards.
	 * Returns true if quantum-safe is selected but the selected standards only have Classical algorithms.
	 */
	private boolean hasQuantumSafeConflict(
			List<AlgorithmInfo> algorithms, boolean quantumSafe, Set<String> preferredStandards) {
		// There is no conflict when quantum-safe is off or no standards were chosen. Otherwise the
		// check fails only if no POST_QUANTUM algorithm has a standards list that shares an entry
		// with the selection. For example, choosing NIST while a post-quantum algorithm lists NIST
		// gives no conflict.
		if (!quantumSafe || preferredStandards == null || preferredStandards.isEmpty()) {
			return false;
		}

		// Check if there are any PQC algorithms with the selected standards
		boolean hasPQCWithStandards = algorithms.stream()
				.anyMatch(alg -> AlgorithmInfo.Category.POST_QUANTUM.equals(alg.getCategory())
						&& alg.getStandards() != null
						&& !Collections.disjoint(alg.getStandards(), preferredStandards));

		return !hasPQCWithStandards;
	}

	/**
	 * Returned by start. COMPLETED is returned once generateKey has run, even if it reported an
	 * error. CANCELLED covers every back-out and error path. SWITCH_TO_ADVANCED is returned only
	 * from the use-case menu's last option.
	 */
	public enum WizardResult {
		COMPLETED, CANCELLED, SWITCH_TO_ADVANCED
	}

	/**
	 * Shows a confirmation dialog with a cancellation warning.
	 * If user selects "No", asks for confirmation to cancel the entire wizard.
	 * @return true if user confirmed (proceed), false if cancelled
	 */
	private boolean confirmWithCancellationWarning() {
		// A yes returns true and a null returns false. A no leads to a second prompt that defaults
		// to not cancelling. A null or no on that second prompt loops back to the proceed question
		// instead of cancelling.
		while (true) {
			Boolean confirmed = input.confirm("Proceed with this configuration?",
					true);
			if (confirmed == null) {
				return false; // Cancelled
			}
			if (confirmed) {
				return true; // User confirmed
			}

			// User selected "No" - ask for confirmation to cancel wizard
			TerminalUtils.println();
			TerminalUtils.println(
					"\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
			TerminalUtils
					.printStyled(
							"\u2551                    \u26a0\ufe0f  CONFIRMATION REQUIRED                \u2551",
							TerminalUtils.Color.YELLOW, TerminalUtils.Style.BOLD);
			TerminalUtils.println(
					"\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
			TerminalUtils.println();
			TerminalUtils.println(
					"  If you cancel now, all configuration will be lost and you");
			TerminalUtils.println(
					"  will need to start the wizard from the beginning.");
			TerminalUtils.println();
			TerminalUtils.printStyled("  \ud83d\udca1 Consider: ", TerminalUtils.Color.CYAN,
					TerminalUtils.Style.BOLD);
			TerminalUtils.println("You've completed all configuration steps.");
			TerminalUtils.println(
					"     This is the final review before key generation.");
			TerminalUtils.println();

			Boolean confirmCancel = input.confirm(
					"Are you sure you want to cancel?", false);
			// Only an explicit yes here abandons the wizard. Cancelling this prompt keeps the user
			// in the review loop.
			if (confirmCancel != null && confirmCancel) {
				// User confirmed cancellation
				TerminalUtils.println();
				TerminalUtils.printStyled(
						"  \ud83d\udeab Configuration cancelled. Returning to menu...",
						TerminalUtils.Color.YELLOW, TerminalUtils.Style.NORMAL);
				TerminalUtils.println();
				return false;
			}

			// User decided not to cancel
			TerminalUtils.println();
			TerminalUtils.printStyled(
					"  \u21a9\ufe0f  Returning to configuration review...",
					TerminalUtils.Color.GREEN, TerminalUtils.Style.NORMAL);
			TerminalUtils.println();

			// Loop will restart with "Proceed with this configuration?" prompt
		}
	}

	/**
	 * Lifecycle settings selected by the user.
	 */
	private static class LifecycleSettings {
		/**
		 * Fields are final, so a settings object cannot change once built. A null hard limit means
		 * unlimited, a null soft limit means no warnings, and a null expiry is shown as Never and
		 * left out of the request.
		 */
		final boolean exportable;
		final ZonedDateTime expiryDate;
		final Integer maxUsageLimit;
		final Integer softUsageLimit;

		/**
		 * The parameter order must stay as it is, because the preset builds instances through
		 * LifecycleSettings::new.
		 */
		LifecycleSettings(boolean exportable, ZonedDateTime expiryDate,
				Integer maxUsageLimit, Integer softUsageLimit) {
			this.exportable = exportable;
			this.expiryDate = expiryDate;
			this.maxUsageLimit = maxUsageLimit;
			this.softUsageLimit = softUsageLimit;
		}
	}

}
