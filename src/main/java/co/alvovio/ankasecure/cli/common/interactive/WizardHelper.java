package co.alvovio.ankasecure.cli.common.interactive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Helper class for common wizard operations.
 * <p>
 * Provides utility methods for wizards including step headers,
 * summary display, and confirmation prompts.
 *
 */
public class WizardHelper {

	/**
	 * Displays step header with progress.
	 *
	 * @param currentStep current step number (1-based)
	 * @param totalSteps  total number of steps
	 * @param stepTitle   step title
	 */
	public static void displayStepHeader(int currentStep, int totalSteps, String stepTitle) {
		TerminalUtils.println();
		TerminalUtils.printSeparator('─', 50);
		TerminalUtils.printStyled(
				String.format("Step %d/%d: %s", currentStep, totalSteps, stepTitle),
				TerminalUtils.Color.CYAN,
				TerminalUtils.Style.BOLD
		);
		TerminalUtils.printSeparator('─', 50);
		TerminalUtils.println();
	}

	/**
	 * Displays configuration summary and asks for confirmation.
	 *
	 * @param summary key-value pairs for summary
	 * @param input   input reader
	 * @return true if user confirms
	 */
	public static boolean confirmSummary(Map<String, String> summary, InputReader input) {
		TerminalUtils.clearScreen();
		TerminalUtils.println();
		TerminalUtils.printHeader("Review & Confirm");
		TerminalUtils.println();

		// Find max key length for alignment
		int maxKeyLength = summary.keySet().stream()
				.mapToInt(String::length)
				.max()
				.orElse(20);

		for (Map.Entry<String, String> entry : summary.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			
			String paddedKey = key + ":";
			// Width is the longest key plus 2 for the colon and a space, e.g. a 10-character
			// longest key pads every label to 12 characters after the two-space indent.
			paddedKey = String.format("  %-" + (maxKeyLength + 2) + "s", paddedKey);
			
			TerminalUtils.println(paddedKey + value);
		}

		TerminalUtils.println();
		TerminalUtils.printSeparator();
		TerminalUtils.println();

		Boolean proceed = input.confirm("Proceed with this configuration?", true);
		// A null answer counts as a decline.
		return proceed != null && proceed;
	}

	/**
	 * Displays success message with details.
	 *
	 * @param title   success title
	 * @param details optional details map
	 */
	public static void displayWizardSuccess(String title, Map<String, String> details) {
		TerminalUtils.println();
		TerminalUtils.printStatus(title + " completed successfully!", TerminalUtils.StatusIcon.SUCCESS);
		TerminalUtils.println();

		// Null or empty details print nothing after the success line.
		if (details != null && !details.isEmpty()) {
			for (Map.Entry<String, String> entry : details.entrySet()) {
				TerminalUtils.println("  " + entry.getKey() + ": " + entry.getValue());
			}
			TerminalUtils.println();
		}
	}

	/**
	 * Displays warning message and asks for confirmation.
	 *
	 * @param warningMessage warning text
	 * @param input          input reader
	 * @return true if user confirms
	 */
	public static boolean displayWizardWarning(String warningMessage, InputReader input) {
		TerminalUtils.println();
		TerminalUtils.printStatus("Important Information", TerminalUtils.StatusIcon.INFO);
		TerminalUtils.println();
		TerminalUtils.println(warningMessage);
		TerminalUtils.println();

		Boolean cont = input.confirm("Continue?", true);
		return cont != null && cont;
	}

	/**
	 * Generates a unique key ID.
	 * <p>
	 * Format: {prefix}-{YYYYMMDD}-{4-char-random-hex}
	 * </p>
	 *
	 * @param prefix key ID prefix (e.g., "signing", "encryption")
	 * @return generated key ID
	 */
	public static String generateKeyId(String prefix) {
		String timestamp = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
		
		// Generate 4-char hex using ThreadLocalRandom
		String randomSuffix = String.format("%04x", ThreadLocalRandom.current().nextInt(65536));  // 16^4 = 65536
		
		return String.format("%s-%s-%s", prefix, timestamp, randomSuffix);
	}

	/**
	 * Displays progress message (without newline).
	 *
	 * @param message progress message
	 */
	public static void displayProgress(String message) {
		TerminalUtils.print(message + "...");
		// Flushes System.out as well, since print may have gone there when no terminal exists.
		System.out.flush();
	}

	/**
	 * Completes progress message with success.
	 */
	public static void displayProgressComplete() {
		// The leading space separates the icon from the text; the status line prints right after
		// the "..." left by displayProgress.
		TerminalUtils.printStatus(" Done!", TerminalUtils.StatusIcon.SUCCESS);
	}
}
