package co.alvovio.ankasecure.cli.common.interactive;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.jline.reader.EndOfFileException;
import org.jline.reader.LineReader;
import org.jline.reader.LineReaderBuilder;
import org.jline.reader.UserInterruptException;
import org.jline.terminal.Terminal;

/**
 * Interactive input reader with validation and formatting.
 *
 * <p>Provides type-safe input reading with built-in validation, default values,
 * and user-friendly error messages.
 */
public class InputReader {
    private final LineReader reader;

    /**
     * Creates an InputReader with the given terminal.
     *
     * @param terminal JLine terminal instance
     */
    public InputReader(Terminal terminal) {
        // Every read in this class goes through this one reader, so its options apply to passwords
        // and file paths alike.
        this.reader = LineReaderBuilder.builder()
                .terminal(terminal)
                // Disable ! expansion (history shortcuts) so input containing '!' is read literally
                .option(LineReader.Option.DISABLE_EVENT_EXPANSION, true)
                .build();
    }

    /**
     * Creates an InputReader using default terminal.
     */
    public InputReader() {
        this(TerminalUtils.getTerminal());
    }

    /**
     * Reads a line of text.
     *
     * @param prompt prompt to display
     * @return input string, or null if cancelled
     */
    public String readLine(String prompt) {
        try {
            // Ctrl+C and end-of-input are both mapped to null; every caller in this class treats
            // null as cancel.
            return reader.readLine(prompt);
        } catch (UserInterruptException | EndOfFileException e) {
            return null;
        }
    }

    /**
     * Reads a line with a default value.
     *
     * @param prompt prompt to display
     * @param defaultValue default value if user enters empty string
     * @return input string or default value
     */
    public String readLine(String prompt, String defaultValue) {
        // Whitespace-only input and cancellation both fall back to the default. A cancel is
        // therefore indistinguishable from Enter for callers of this overload; it never returns
        // null unless defaultValue is null.
        String input = readLine(prompt + " (default: " + defaultValue + "): ");
        return (input == null || input.trim().isEmpty()) ? defaultValue : input.trim();
    }

    /**
     * Reads a password (masked input).
     *
     * @param prompt prompt to display
     * @return password string, or null if cancelled
     */
    public String readPassword(String prompt) {
        try {
            // Passing mask character 0 asks the reader not to echo typed characters. The returned
            // password is not trimmed, so surrounding spaces are kept.
            return reader.readLine(prompt, (char) 0);
        } catch (UserInterruptException | EndOfFileException e) {
            return null;
        }
    }

    /**
     * Reads an integer with validation.
     *
     * @param prompt prompt to display
     * @return integer, or null if cancelled
     */
    public Integer readInt(String prompt) {
        while (true) {
            String input = readLine(prompt);
            if (input == null) {
                return null;
            }

            try {
                // Values outside the int range also throw NumberFormatException and re-prompt.
                return Integer.parseInt(input.trim());
            } catch (NumberFormatException e) {
                TerminalUtils.printStatus(
                        "Invalid number. Please try again.", TerminalUtils.StatusIcon.ERROR);
            }
        }
    }

    /**
     * Reads an integer with range validation.
     *
     * @param prompt prompt to display
     * @param min minimum value (inclusive)
     * @param max maximum value (inclusive)
     * @return integer, or null if cancelled
     */
    public Integer readInt(String prompt, int min, int max) {
        while (true) {
            Integer value = readInt(prompt);
            if (value == null) {
                return null;
            }

            // A min greater than max makes every value fail, and the loop only ends on cancel.
            if (value >= min && value <= max) {
                return value;
            }

            TerminalUtils.printStatus(
                    "Please enter a number between " + min + " and " + max + ".",
                    TerminalUtils.StatusIcon.ERROR);
        }
    }

    /**
     * Reads an integer with range validation and Enter = default support.
     * Enter accepts the default value, or shows error if no default.
     *
     * <p>Validates that defaultValue is within the [min, max] range.
     *
     * @param prompt prompt to display
     * @param min minimum value (inclusive)
     * @param max maximum value (inclusive)
     * @param defaultValue default value if user enters empty string (must be within range)
     * @return integer, or null if cancelled
     * @throws IllegalArgumentException if defaultValue is not within [min, max]
     */
    public Integer readInt(String prompt, int min, int max, Integer defaultValue) {
        // Validate default value is within range
        if (defaultValue != null && (defaultValue < min || defaultValue > max)) {
            // The default is checked once up front so a bad caller value fails fast, before any
            // prompt is shown.
            throw new IllegalArgumentException(
                    "Default value " + defaultValue + " is outside valid range [" + min + ", " + max + "]");
        }

        while (true) {
            String input = readLine(prompt);
            if (input == null) {
                return null; // Ctrl+C = cancel/back
            }

            // Enter = select default (recommended option)
            if (input.trim().isEmpty() && defaultValue != null) {
                TerminalUtils.printStatus(
                        "Using recommended option: " + defaultValue,
                        TerminalUtils.StatusIcon.INFO);
                return defaultValue;
            }

            try {
                int value = Integer.parseInt(input.trim());
                if (value >= min && value <= max) {
                    return value;
                }

                TerminalUtils.printStatus(
                        "Please enter a number between " + min + " and " + max + ".",
                        TerminalUtils.StatusIcon.ERROR);
            } catch (NumberFormatException e) {
                if (defaultValue != null) {
                    TerminalUtils.printStatus(
                            "Invalid number. Press Enter for recommended option (" + defaultValue + ").",
                            TerminalUtils.StatusIcon.ERROR);
                } else {
                    TerminalUtils.printStatus(
                            "Invalid number. Please try again.", TerminalUtils.StatusIcon.ERROR);
                }
            }
        }
    }

    /**
     * Reads an integer with range validation, cancellation support, and default value.
     * Accepts empty input (Enter keeps default), "cancel", "back", or Ctrl+C to return null.
     *
     * @param prompt prompt to display
     * @param min minimum value (inclusive)
     * @param max maximum value (inclusive)
     * @param defaultValue default value to return if user presses Enter (null = no default)
     * @return integer, defaultValue, or null if cancelled
     * @throws IllegalArgumentException if defaultValue is not within [min, max]
     */
    public Integer readIntWithCancel(String prompt, int min, int max, Integer defaultValue) {
        // Validate default value is within range
        if (defaultValue != null && (defaultValue < min || defaultValue > max)) {
            // Same up-front default check as readInt with a default.
            throw new IllegalArgumentException(
                    "Default value " + defaultValue + " is outside valid range [" + min + ", " + max + "]");
        }

        while (true) {
            String input = readLine(prompt);

            // Ctrl+C pressed or EOF
            if (input == null) {
                return null;
            }

            input = input.trim();

            // Cancel keywords (only explicit words, NOT Enter)
            if (input.equalsIgnoreCase("cancel") || input.equalsIgnoreCase("back")) {
                return null;
            }

            // Enter = select default (recommended option)
            if (input.isEmpty() && defaultValue != null) {
                TerminalUtils.printStatus(
                        "Using recommended option: " + defaultValue,
                        TerminalUtils.StatusIcon.INFO);
                return defaultValue;
            }

            try {
                int value = Integer.parseInt(input);
                if (value >= min && value <= max) {
                    return value;
                }
                TerminalUtils.printStatus(
                        "Please enter a number between " + min + " and " + max + ", or 'cancel' to go back.",
                        TerminalUtils.StatusIcon.ERROR);
            } catch (NumberFormatException e) {
                TerminalUtils.printStatus(
                        "Invalid input. Enter a number" +
                        (defaultValue != null ? " (Enter for " + defaultValue + ")" : "") +
                        " or 'cancel' to go back.",
                        TerminalUtils.StatusIcon.ERROR);
            }
        }
    }

    /**
     * Overload without default value.
     */
    public Integer readIntWithCancel(String prompt, int min, int max) {
        return readIntWithCancel(prompt, min, max, null);
    }

    /**
     * Reads a line with custom validation.
     *
     * @param prompt prompt to display
     * @param validator validation predicate
     * @param errorMessage error message for invalid input
     * @return valid input string, or null if cancelled
     */
    public String readWithValidation(String prompt, Predicate<String> validator,
                                     String errorMessage) {
        while (true) {
            String input = readLine(prompt);
            if (input == null) {
                return null;
            }

            // The validator sees the trimmed text, and the trimmed text is what is returned.
            input = input.trim();
            if (validator.test(input)) {
                return input;
            }

            TerminalUtils.printStatus(errorMessage, TerminalUtils.StatusIcon.ERROR);
        }
    }

    /**
     * Reads UUID with format validation.
     *
     * <p>This method does not accept the 'cancel' keyword. For other inputs, see:
     * <ul>
     *   <li>{@link #readUserIdOrEmailWithCancel(String)} for User IDs (accepts UUID or email)</li>
     *   <li>{@link #readApplicationId(String)} for Application IDs (UUID only)</li>
     * </ul>
     *
     * @param prompt prompt to display
     * @return valid UUID string, or null if cancelled
     */
    public String readUuid(String prompt) {
        return readWithValidation(
                prompt,
                this::isValidUuid,
                "Invalid UUID format. Expected format: " + "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx");
    }

    /**
     * Reads UUID with format validation and cancellation support.
     * Accepts 'cancel' keyword or Ctrl+C to return null.
     *
     * @param prompt prompt to display
     * @return valid UUID string, null if cancelled/Ctrl+C
     */
    public String readUuidWithCancel(String prompt) {
        while (true) {
            String input = readLine(prompt);

            // Ctrl+C pressed or EOF
            if (input == null) {
                return null;
            }

            input = input.trim();

            // Cancel keyword
            if (input.equalsIgnoreCase("cancel")) {
                return null;
            }

            // Validate UUID
            if (input.isEmpty()) {
                TerminalUtils.printStatus(
                        "UUID cannot be empty. Type 'cancel' to return.",
                        TerminalUtils.StatusIcon.ERROR);
                continue;
            }

            // UUID.fromString accepts some shortened forms with fewer hex digits per group, so
            // accepted input may not match the displayed xxxxxxxx-... pattern exactly.
            if (isValidUuid(input)) {
                return input;
            }

            TerminalUtils.printStatus(
                    "Invalid UUID format. Expected: xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx or 'cancel'",
                    TerminalUtils.StatusIcon.ERROR);
        }
    }

    /**
     * Reads email with format validation.
     *
     * <p>This method does not accept UUIDs or the 'cancel' keyword. For other inputs, see:
     * <ul>
     *   <li>{@link #readUserIdOrEmailWithCancel(String)} for User IDs (accepts UUID or email)</li>
     *   <li>{@link #readApplicationId(String)} for Application IDs (UUID only)</li>
     * </ul>
     *
     * @param prompt prompt to display
     * @return valid email string, or null if cancelled
     */
    public String readEmail(String prompt) {
        return readWithValidation(
                prompt,
                this::isValidEmail,
                "Invalid email format. Expected format: user@domain.com");
    }

    /**
     * Reads email with format validation and cancellation support.
     * Accepts 'cancel' keyword or Ctrl+C to return null.
     *
     * @param prompt prompt to display
     * @return valid email string, null if cancelled/Ctrl+C
     */
    public String readEmailWithCancel(String prompt) {
        while (true) {
            String input = readLine(prompt);

            // Ctrl+C pressed or EOF
            if (input == null) {
                return null;
            }

            input = input.trim();

            // Cancel keyword
            if (input.equalsIgnoreCase("cancel")) {
                return null;
            }

            // Validate email
            if (input.isEmpty()) {
                TerminalUtils.printStatus(
                        "Email cannot be empty. Type 'cancel' to return.",
                        TerminalUtils.StatusIcon.ERROR);
                continue;
            }

            if (isValidEmail(input)) {
                return input;
            }

            TerminalUtils.printStatus(
                    "Invalid email format. Expected: user@domain.com or 'cancel'",
                    TerminalUtils.StatusIcon.ERROR);
        }
    }

    /**
     * Reads non-empty string.
     *
     * @param prompt prompt to display
     * @return non-empty string, or null if cancelled
     */
    public String readNonEmpty(String prompt) {
        return readWithValidation(
                prompt, input -> !input.isEmpty(), "This field cannot be empty.");
    }

    /**
     * Reads a non-empty file path with cancellation support.
     * Accepts 'cancel' keyword or Ctrl+C to return null.
     *
     * @param prompt prompt to display
     * @return non-empty string, null if cancelled/Ctrl+C
     */
    public String readFilePathWithCancel(String prompt) {
        while (true) {
            String input = readLine(prompt);

            // Ctrl+C pressed or EOF
            if (input == null) {
                return null;
            }

            input = input.trim();

            // Cancel keyword
            if (input.equalsIgnoreCase("cancel")) {
                return null;
            }

            // Validate non-empty
            if (input.isEmpty()) {
                TerminalUtils.printStatus(
                        "File path cannot be empty. Type 'cancel' to return.",
                        TerminalUtils.StatusIcon.ERROR);
                continue;
            }

            // Only non-emptiness is checked; the path is neither expanded nor checked for
            // existence.
            return input;
        }
    }

    /**
     * Prints a cancel hint to the user.
     */
    public void printCancelHint() {
        TerminalUtils.printStyled(
                "Tip: Press Ctrl+C at any prompt to cancel and return to the previous menu",
                TerminalUtils.Color.BRIGHT_BLACK,
                TerminalUtils.Style.ITALIC);
        System.out.println();
    }

    /**
     * Shows a simple menu and returns selected option (1-based index).
     *
     * @param title menu title
     * @param options menu options
     * @return selected option index (1-based), or null if cancelled
     */
    public Integer showMenu(String title, String... options) {
        return showMenu(title, Arrays.asList(options));
    }

    /**
     * Shows a simple menu and returns selected option (1-based index).
     *
     * @param title menu title
     * @param options menu options
     * @return selected option index (1-based), or null if cancelled
     */
    public Integer showMenu(String title, List<String> options) {
        TerminalUtils.println();
        TerminalUtils.printStyled(title, TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
        TerminalUtils.println();

        for (int i = 0; i < options.size(); i++) {
            TerminalUtils.println("  " + (i + 1) + ". " + options.get(i));
        }

        TerminalUtils.println();
        // An empty options list asks for a number in [1, 0], which no value satisfies, so only
        // cancel ends the prompt.
        return readInt("Select option [1-" + options.size() + "]: ", 1, options.size());
    }

    /**
     * Shows a menu and returns selected option string.
     *
     * @param title menu title
     * @param options menu options
     * @return selected option string, or null if cancelled
     */
    public String selectOption(String title, String... options) {
        Integer choice = showMenu(title, options);
        if (choice == null) {
            return null;
        }
        // choice is at least 1 and at most options.length because of the range check in showMenu,
        // so the index is in bounds.
        return options[choice - 1];
    }

    /**
     * Shows a multi-select menu with navigation.
     * Pattern: Clear screen → Navigation → Menu → Selection → Action
     *
     * @param title menu title
     * @param options menu options
     * @param defaultSelected pre-selected options
     * @return selected options as LinkedHashSet, or null if cancelled
     */
    public java.util.Set<String> readMultiSelect(String title, java.util.List<String> options,
                                                   java.util.Set<String> defaultSelected) {
        if (options == null || options.isEmpty()) {
            throw new IllegalArgumentException("Options cannot be empty");
        }

        // Copies the defaults so toggling never mutates the caller's set; a null defaultSelected
        // throws here. The LinkedHashSet keeps insertion order, so toggled-on items are returned
        // in the order they were picked, not menu order.
        java.util.Set<String> selected = new java.util.LinkedHashSet<>(defaultSelected);

        while (true) {
            // 1. Clear screen
            TerminalUtils.clearScreen();

            // 2. Navigation always at top
            TerminalUtils.println();
            TerminalUtils.printStyled(title, TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
            TerminalUtils.println();
            TerminalUtils.printStyled(
                "  Use number to toggle, Enter to confirm, 0 to cancel",
                TerminalUtils.Color.BRIGHT_BLACK,
                TerminalUtils.Style.NORMAL);
            TerminalUtils.println();

            // 3. Menu options
            for (int i = 0; i < options.size(); i++) {
                String option = options.get(i);
                String checkbox = selected.contains(option) ? "[\u2713]" : "[ ]";
                TerminalUtils.println(String.format("  %d. %s %s", i + 1, checkbox, option));
            }

            // 4. Selected count
            TerminalUtils.println();
            TerminalUtils.printStyled(
                "Selected: " + selected.size() + " items",
                TerminalUtils.Color.BRIGHT_BLACK,
                TerminalUtils.Style.NORMAL);

            // 5. Prompt
            TerminalUtils.println();
            String input = readLine("Toggle option [1-" + options.size() + "] or Enter to confirm: ");

            if (input == null) {
                return null; // User cancelled with Ctrl+C
            }

            // Enter = confirm and return
            if (input.trim().isEmpty()) {
                return selected;
            }

            // 0 = cancel
            if (input.equals("0")) {
                return null;
            }

            // Toggle option
            try {
                int choice = Integer.parseInt(input.trim());
                // Out-of-range numbers are ignored without an error, and the screen is cleared and
                // redrawn on the next pass.
                if (choice >= 1 && choice <= options.size()) {
                    String option = options.get(choice - 1);
                    // Options are tracked by string value, so two identical option strings toggle
                    // together.
                    if (selected.contains(option)) {
                        selected.remove(option);
                    } else {
                        selected.add(option);
                    }
                }
                // Invalid numbers are silently ignored (refresh menu)
            } catch (NumberFormatException e) {
                // Invalid input, refresh menu
            }
        }
    }

    /**
     * Shows a multi-select menu with no default selection.
     *
     * @param title menu title
     * @param options menu options
     * @return selected options as LinkedHashSet, or null if cancelled
     */
    public java.util.Set<String> readMultiSelect(String title, java.util.List<String> options) {
        return readMultiSelect(title, options, new java.util.LinkedHashSet<>());
    }

    /**
     * Confirms a yes/no question.
     *
     * @param question question to ask
     * @param defaultYes default to yes if user enters empty
     * @return true if yes, false if no, null if cancelled
     */
    public Boolean confirm(String question, boolean defaultYes) {
        String suffix = defaultYes ? " [Y/n]: " : " [y/N]: ";
        String input = readLine(question + suffix);

        if (input == null) {
            return null;
        }

        // Any answer other than "y" or "yes", including typos, counts as no.
        input = input.trim().toLowerCase();
        if (input.isEmpty()) {
            return defaultYes;
        }

        return input.equals("y") || input.equals("yes");
    }

    /**
     * Confirms a yes/no question with default yes.
     *
     * @param question question to ask
     * @return true if yes, false if no, null if cancelled
     */
    public Boolean confirm(String question) {
        return confirm(question, true);
    }

    /**
     * Press Enter to continue.
     */
    public void pressEnterToContinue() {
        TerminalUtils.println();
        readLine("Press Enter to continue...");
    }

    /**
     * Prompts for confirmation of a destructive action by requiring user to type specific text.
     *
     * <p>User must type the exact confirmation text (case-sensitive) to proceed.
     *
     * @param warningMessage The warning message to display
     * @param confirmationText The exact text user must type to confirm
     * @return true if user typed confirmation text exactly, false otherwise
     */
    public boolean confirmDestructive(String warningMessage, String confirmationText) {
        TerminalUtils.println();
        TerminalUtils.printStatus("WARNING: Destructive Operation", TerminalUtils.StatusIcon.WARNING);
        TerminalUtils.println();
        TerminalUtils.printStyled(warningMessage, TerminalUtils.Color.YELLOW, TerminalUtils.Style.BOLD);
        TerminalUtils.println();
        TerminalUtils.printStyled("Type '" + confirmationText + "' to confirm:", TerminalUtils.Color.RED, TerminalUtils.Style.BOLD);

        String input = readLine("> ");
        // Case-sensitive exact match with no trimming. A cancelled read yields null, which never
        // equals the text, so cancel counts as not confirmed.
        return confirmationText.equals(input);
    }

    // ========== VALIDATION HELPERS ==========

    private boolean isValidUuid(String input) {
        try {
            UUID.fromString(input);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private boolean isValidEmail(String input) {
        return input.matches("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    }

    /**
     * Validates if input is either a valid UUID or a valid email.
     * Used for User IDs which support both UUID and email formats.
     *
     * @param input The string to validate
     * @return true if input is a valid UUID or valid email
     */
    private boolean isValidUuidOrEmail(String input) {
        return isValidUuid(input) || isValidEmail(input);
    }

    /**
     * Validates if input is a valid Application ID.
     * Application IDs are UUIDs (unlike User IDs which can be email or UUID).
     *
     * @param input The string to validate
     * @return true if input is a valid UUID
     */
    private boolean isValidApplicationId(String input) {
        return isValidUuid(input);
    }

    // ========== CANCELLABLE INPUT SUPPORT ==========

    /**
     * Reads a User ID (accepts UUID or Email format).
     *
     * @param prompt prompt to display
     * @return user ID, or null if cancelled
     */
    public String readUserIdOrEmail(String prompt) {
        return readWithValidation(
                prompt,
                this::isValidUuidOrEmail,
                "Invalid format. Enter a valid UUID or email address.");
    }

    /**
     * Reads a User ID with cancellation support.
     * Accepts UUID or Email format. Enter 'cancel' or Ctrl+C to abort.
     *
     * @param prompt prompt to display
     * @return user ID, or null if cancelled
     */
    public String readUserIdOrEmailWithCancel(String prompt) {
        while (true) {
            String input = readLine(prompt);

            if (input == null) {
                return null;
            }

            input = input.trim();

            if (input.equalsIgnoreCase("cancel")) {
                return null;
            }

            if (input.isEmpty()) {
                TerminalUtils.printStatus(
                        "User ID cannot be empty. Type 'cancel' to return.",
                        TerminalUtils.StatusIcon.ERROR);
                continue;
            }

            if (isValidUuidOrEmail(input)) {
                return input;
            }

            TerminalUtils.printStatus(
                    "Invalid format. Expected: valid UUID or email address, or 'cancel'",
                    TerminalUtils.StatusIcon.ERROR);
        }
    }

    /**
     * Reads an Application ID (UUID format ONLY).
     *
     * <p>Expected format: xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx
     *
     * @param prompt prompt to display
     * @return application ID (UUID), or null if cancelled
     */
    public String readApplicationId(String prompt) {
        return readWithValidation(
                prompt,
                this::isValidApplicationId,
                "Invalid application ID. Expected UUID format: xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx");
    }

    // ========== SECURE PASSWORD SUPPORT ==========

    /**
     * Result of password validation against security requirements.
     *
     * @param valid true if password meets all requirements
     * @param errors list of validation errors (empty if valid)
     */
    public record PasswordValidationResult(boolean valid, List<String> errors) {
        public static PasswordValidationResult success() {
            // List.of() gives an immutable empty error list for the success case.
            return new PasswordValidationResult(true, List.of());
        }

        public static PasswordValidationResult failure(List<String> errors) {
            return new PasswordValidationResult(false, errors);
        }
    }

    /**
     * Validates password against security requirements.
     *
     * <p>Requirements checked:
     * <ul>
     *   <li>Minimum length</li>
     *   <li>At least one lowercase letter</li>
     *   <li>At least one uppercase letter</li>
     *   <li>At least one digit</li>
     *   <li>At least one special character from @$!%*?&#</li>
     * </ul>
     *
     * @param password Password to validate (not logged)
     * @param minLength Minimum required length
     * @return PasswordValidationResult with validation errors
     */
    public PasswordValidationResult validatePassword(String password, int minLength) {
        // Null and empty are reported as a single error and skip the other checks.
        if (password == null || password.isEmpty()) {
            return PasswordValidationResult.failure(List.of("Password cannot be empty"));
        }

        List<String> errors = new ArrayList<>();

        // 1. Check minimum length
        if (password.length() < minLength) {
            errors.add("At least " + minLength + " characters required (current: " + password.length() + ")");
        }

        // 2. Check lowercase letter
        if (!password.matches(".*[a-z].*")) {
            errors.add("At least one lowercase letter required");
        }

        // 3. Check uppercase letter
        if (!password.matches(".*[A-Z].*")) {
            errors.add("At least one uppercase letter required");
        }

        // 4. Check digit
        if (!password.matches(".*\\d.*")) {
            errors.add("At least one digit required");
        }

        // 5. Check special character
        if (!password.matches(".*[@$!%*?&#].*")) {
            errors.add("At least one special character required (@$!%*?&#)");
        }

        return errors.isEmpty()
                ? PasswordValidationResult.success()
                : PasswordValidationResult.failure(errors);
    }

    /**
     * Reads password with security requirements and validation feedback.
     * Loops until password meets requirements or user cancels.
     *
     * <p>Requirements:
     * <ul>
     *   <li>Minimum length</li>
     *   <li>At least one lowercase letter</li>
     *   <li>At least one uppercase letter</li>
     *   <li>At least one digit</li>
     *   <li>At least one special character from @$!%*?&#</li>
     * </ul>
     *
     * <p>Security: Password is never logged.
     *
     * @param prompt Prompt message
     * @param minLength Minimum required length
     * @return Validated password, or null if cancelled
     */
    public String readSecurePassword(String prompt, int minLength) {
        while (true) {
            String password = readPassword(prompt);
            if (password == null) {
                return null; // Ctrl+C pressed
            }

            PasswordValidationResult validation = validatePassword(password, minLength);

            if (validation.valid()) {
                return password;
            }

            // Display validation errors
            TerminalUtils.println();
            TerminalUtils.printStatus(
                    "Password does not meet requirements:",
                    TerminalUtils.StatusIcon.ERROR);
            for (String error : validation.errors()) {
                TerminalUtils.printColored("  \u2022 " + error, TerminalUtils.Color.YELLOW);
            }
            TerminalUtils.println();

            // Default yes, so Enter retries; Ctrl+C at this prompt returns null and cancels the
            // whole read.
            Boolean retry = confirm("Try again?", true);
            if (retry == null || !retry) {
                return null;
            }
        }
    }

    /**
     * Reads password with confirmation and security requirements.
     * User must enter same password twice. Loops until valid match.
     *
     * <p>Security: Passwords are never logged.
     *
     * @param prompt Prompt message
     * @param minLength Minimum required length
     * @return Validated password, or null if cancelled
     */
    public String readSecurePasswordWithConfirmation(String prompt, int minLength) {
        while (true) {
            String password = readSecurePassword(prompt, minLength);
            if (password == null) {
                return null; // Ctrl+C pressed
            }

            // The confirmation is compared as typed and is not run through the strength checks;
            // only the first entry must be valid.
            String confirmation = readPassword("Confirm password: ");
            if (confirmation == null) {
                return null; // Ctrl+C pressed
            }

            if (password.equals(confirmation)) {
                return password;
            }

            TerminalUtils.println();
            TerminalUtils.printStatus(
                    "Passwords do not match!",
                    TerminalUtils.StatusIcon.ERROR);
            TerminalUtils.println();

            // If the confirmation does not match, a retry starts over from the first password, not
            // just the confirmation.
            Boolean retry = confirm("Try again?", true);
            if (retry == null || !retry) {
                return null;
            }
        }
    }

    /**
     * Displays password requirements to user.
     *
     * @param minLength Minimum password length
     */
    public void showPasswordRequirements(int minLength) {
        TerminalUtils.printStyled(
                "Password requirements:",
                TerminalUtils.Color.CYAN,
                TerminalUtils.Style.NORMAL);
        TerminalUtils.println("  \u2022 At least " + minLength + " characters");
        TerminalUtils.println("  \u2022 At least one lowercase letter (a-z)");
        TerminalUtils.println("  \u2022 At least one uppercase letter (A-Z)");
        TerminalUtils.println("  \u2022 At least one digit (0-9)");
        TerminalUtils.println("  \u2022 At least one special character (@$!%*?&#)");
        TerminalUtils.println();
    }

    // ========== FILE INPUT SUPPORT ==========

    /**
     * Reads an existing file path with validation.
     * Loops until valid file is selected or user cancels.
     *
     * @param prompt Prompt message
     * @return Path to existing file, or null if cancelled
     */
    public Path readExistingFilePath(String prompt) {
        while (true) {
            String input = readLine(prompt);

            if (input == null) {
                return null; // Ctrl+C pressed
            }

            try {
                // The input is trimmed before expansion; any exception from expanding, validating
                // or displaying goes to the retry prompt below.
                Path path = FileOperationsHelper.expandPath(input.trim());
                FileOperationsHelper.validateInputFile(path);

                // Show file info for confirmation
                FileOperationsHelper.displayFileInfo(path);

                return path;

            } catch (Exception e) {
                TerminalUtils.printStatus("Error: " + e.getMessage(),
                        TerminalUtils.StatusIcon.ERROR);
                Boolean retry = confirm("Try again?", true);
                if (retry == null || !retry) {
                    return null;
                }
            }
        }
    }

    /**
     * Reads an output file path with validation and confirmation.
     * Loops until valid path is entered or user cancels.
     *
     * @param prompt Prompt message
     * @param defaultExtension Extension to add if not provided (can be null)
     * @return Validated output Path, or null if cancelled
     */
    public Path readOutputFilePath(String prompt, String defaultExtension) {
        while (true) {
            String input = readLine(prompt);

            if (input == null) {
                return null; // Ctrl+C pressed
            }

            try {
                Path path = FileOperationsHelper.expandPath(input.trim());

                // Add extension if missing
                if (defaultExtension != null && !input.contains(".")) {
                    path = Paths.get(path.toString() + defaultExtension);
                    TerminalUtils.println("Using: " + path);
                }

                // Validate (will ask for confirmation if file exists)
                path = FileOperationsHelper.validateOutputFile(path, true, this);

                // A null path from validateOutputFile means the overwrite was declined; the loop
                // re-prompts for a path rather than cancelling the whole read.
                if (path == null) {
                    // User cancelled overwrite
                    continue; // Loop back to path input
                }

                return path;

            } catch (Exception e) {
                TerminalUtils.printStatus("Error: " + e.getMessage(),
                        TerminalUtils.StatusIcon.ERROR);
                Boolean retry = confirm("Try again?", true);
                if (retry == null || !retry) {
                    return null;
                }
            }
        }
    }

    /**
     * Reads a date with validation.
     * Accepts formats: YYYY-MM-DD, "in X days"
     * Loops until valid date is entered or user cancels.
     *
     * @param prompt Prompt message
     * @return ZonedDateTime or null if cancelled
     */
    public java.time.ZonedDateTime readDate(String prompt) {
        while (true) {
            String input = readLine(prompt + " (YYYY-MM-DD or 'in X days'): ");

            if (input == null) {
                return null;
            }

            // Trimmed before parsing so surrounding spaces do not break LocalDate.parse.
            input = input.trim();

            try {
                // Try parsing as YYYY-MM-DD
                java.time.LocalDate date = java.time.LocalDate.parse(input);
                // The date is anchored to midnight in the JVM default zone, so the same input
                // yields different instants on machines in different zones.
                return date.atStartOfDay(java.time.ZoneId.systemDefault());

            } catch (java.time.format.DateTimeParseException e) {
                // Try parsing as "in X days"
                if (input.toLowerCase().startsWith("in ") && input.toLowerCase().endsWith(" days")) {
                    try {
                        // Cuts the 3-character "in " prefix and 5-character " days" suffix: "in 30
                        // days" leaves "30". Only positive counts are accepted; "in 0 days" falls
                        // through to the error message.
                        String numberStr = input.substring(3, input.length() - 5).trim();
                        int days = Integer.parseInt(numberStr);
                        if (days > 0) {
                            // Relative dates keep the current time of day rather than snapping to
                            // midnight, unlike the YYYY-MM-DD branch.
                            return java.time.ZonedDateTime.now().plusDays(days);
                        }
                    } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                        // Fall through to error message
                    }
                }

                TerminalUtils.printStatus("Invalid date format. Use YYYY-MM-DD or 'in X days'.",
                        TerminalUtils.StatusIcon.ERROR);
            }
        }
    }

    /**
     * Reads a JSON file and deserializes it.
     * Loops until valid JSON file is selected or user cancels.
     *
     * @param <T> Type to deserialize to
     * @param prompt Prompt message
     * @param clazz Class to deserialize to
     * @return Deserialized object, or null if cancelled
     */
    public <T> T readJsonFile(String prompt, Class<T> clazz) {
        while (true) {
            Path path = readExistingFilePath(prompt);

            if (path == null) {
                return null;
            }

            try {
                // The file is read whole into memory as a string before parsing.
                String content = java.nio.file.Files.readString(path);

                com.fasterxml.jackson.databind.ObjectMapper mapper =
                        new com.fasterxml.jackson.databind.ObjectMapper()
                                .registerModule(new com.fasterxml.jackson.datatype.jsr310.JavaTimeModule())
                                .configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                return mapper.readValue(content, clazz);

            } catch (Exception e) {
                TerminalUtils.printStatus("Invalid JSON file: " + e.getMessage(),
                        TerminalUtils.StatusIcon.ERROR);
                Boolean retry = confirm("Try again?", true);
                if (retry == null || !retry) {
                    return null;
                }
            }
        }
    }

    /**
     * Reads keystore file with validation and password.
     * Returns array: [keystorePath, password]
     * Loops until valid keystore is selected or user cancels.
     *
     * @param prompt Prompt message
     * @return String array [keystorePath, password] or null if cancelled
     */
    public String[] readKeystoreFile(String prompt) {
        Path path;

        // Get keystore file path (loop until valid extension or cancel)
        do {
            TerminalUtils.println();
            TerminalUtils.println("Examples: keystore.p12, C:\\Keys\\cert.pfx, ~/keys/legacy.jks");
            path = readExistingFilePath(prompt + " (.p12/.pfx/.jks): ");

            if (path == null) {
                return null;
            }

            // Validate extension
            String filename = path.getFileName().toString().toLowerCase();
            if (filename.endsWith(".p12") || filename.endsWith(".pfx") || filename.endsWith(".jks")) {
                break; // Valid extension
            }

            TerminalUtils.printStatus(
                    "Warning: File extension should be .p12, .pfx, or .jks",
                    TerminalUtils.StatusIcon.WARNING);

            // Default no, so Enter or Ctrl+C here re-prompts for the path rather than accepting
            // the odd extension.
            Boolean cont = confirm("Continue anyway?", false);
            if (cont != null && cont) {
                break; // User confirmed despite warning
            }

        } while (true);

        // Get password
        String password = readPassword("Keystore password (press Enter if none): ");

        if (password == null) {
            return null; // User pressed Ctrl+C
        }

        return new String[]{path.toString(), password};
    }

    /**
     * Reads an integer with support for default value.
     *
     * @param prompt Prompt message
     * @param allowZero Allow 0 as a valid value
     * @return Parsed integer, or null if cancelled
     */
    public Integer readIntOptional(String prompt, boolean allowZero) {
        while (true) {
            // The "0 = invalid" hint is shown when zero is not allowed, yet empty input still
            // returns 0 below regardless of allowZero.
            String input = readLine(prompt + " (0 = " + (allowZero ? "unlimited" : "invalid") + "): ");
            if (input == null) {
                return null; // Ctrl+C pressed
            }

            if (input.trim().isEmpty()) {
                // Enter always yields 0, even when allowZero is false and a typed 0 would be
                // rejected.
                return 0; // Default to 0 (unlimited)
            }

            try {
                int value = Integer.parseInt(input.trim());

                if (value < 0) {
                    TerminalUtils.printStatus("Value cannot be negative.",
                            TerminalUtils.StatusIcon.ERROR);
                    continue;
                }

                if (value == 0 && !allowZero) {
                    TerminalUtils.printStatus("Value cannot be zero.",
                            TerminalUtils.StatusIcon.ERROR);
                    continue;
                }

                return value;

            } catch (NumberFormatException e) {
                TerminalUtils.printStatus("Invalid number. Please try again.",
                        TerminalUtils.StatusIcon.ERROR);
            }
        }
    }

    // ========== CANCELLABLE INPUT VARIANTS ==========
    // These methods return null when user types 'cancel' or presses Ctrl+C,
    // allowing the caller to return to the menu without error

    /**
     * Reads a non-empty string with cancellation support.
     * Returns null if user types 'cancel' or presses Ctrl+C; empty input is rejected.
     *
     * @param prompt Prompt message
     * @return Non-empty string, or null if cancelled
     */
    public String readNonEmptyWithCancel(String prompt) {
        while (true) {
            String input = readLine(prompt);
            if (input == null) {
                return null; // Ctrl+C pressed
            }

            input = input.trim();

            if (input.equalsIgnoreCase("cancel")) {
                return null; // User wants to cancel
            }

            if (!input.isEmpty()) {
                return input;
            }

            TerminalUtils.printStatus(
                    "This field cannot be empty. Type 'cancel' to return.",
                    TerminalUtils.StatusIcon.ERROR);
        }
    }

    /**
     * Reads a password with cancellation support.
     * Returns null if user types 'cancel' instead of password.
     *
     * <p>NOTE: This method does NOT validate password strength.
     * Use {@link #readSecurePassword(String, int)} for password creation with validation,
     * or use this method for verification/authentication purposes where any password is valid.
     *
     * @param prompt Prompt message
     * @return Password, or null if cancelled
     */
    public String readPasswordWithCancel(String prompt) {
        String input = readPassword(prompt);
        if (input == null) {
            return null; // Ctrl+C pressed
        }

        // Check if user typed 'cancel' instead of password
        // Note: This means password can't be literally "cancel"
        if (input.trim().equalsIgnoreCase("cancel")) {
            return null;
        }

        return input;
    }

    /**
     * Reads a date with cancellation support.
     * Returns null if user types 'cancel' or presses Ctrl+C; empty input is rejected.
     *
     * @param prompt Prompt message
     * @return ZonedDateTime, or null if cancelled
     */
    public java.time.ZonedDateTime readDateWithCancel(String prompt) {
        while (true) {
            String input = readLine(prompt + " (YYYY-MM-DD or 'in X days', 'cancel' to return): ");
            if (input == null) {
                return null; // Ctrl+C pressed
            }

            input = input.trim();

            if (input.equalsIgnoreCase("cancel")) {
                return null;
            }

            if (input.isEmpty()) {
                TerminalUtils.printStatus(
                        "Date cannot be empty. Type 'cancel' to return.",
                        TerminalUtils.StatusIcon.ERROR);
                continue;
            }

            try {
                // Try YYYY-MM-DD format first
                if (input.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    java.time.LocalDate date = java.time.LocalDate.parse(input);
                    return date.atStartOfDay(java.time.ZoneId.systemDefault());
                }

                // Try "in X days" format
                if (input.toLowerCase().startsWith("in ") && input.toLowerCase().endsWith("days")) {
                    // Only the last 4 characters are cut, so "in 5 days" yields "5" after trim;
                    // "in 5 day" is rejected by the endsWith check. Unlike readDate, zero and
                    // negative counts are accepted here, so "in -2 days" returns a past instant.
                    String daysStr = input.substring(3, input.length() - 4).trim();
                    int days = Integer.parseInt(daysStr);
                    return java.time.ZonedDateTime.now(java.time.ZoneId.systemDefault()).plusDays(days);
                }

                TerminalUtils.printStatus(
                        "Invalid format. Use YYYY-MM-DD or 'in X days'. Type 'cancel' to return.",
                        TerminalUtils.StatusIcon.ERROR);
            } catch (Exception e) {
                TerminalUtils.printStatus(
                        "Invalid date: " + e.getMessage() + ". Type 'cancel' to return.",
                        TerminalUtils.StatusIcon.ERROR);
            }
        }
    }

    /**
     * Reads an optional integer with cancellation support.
     * Returns 0 if user presses Enter with empty input.
     * Returns null if user types 'cancel'.
     *
     * @param prompt Prompt message
     * @param allowZero Allow 0 as a valid value
     * @return Parsed integer, 0 for default, or null if cancelled
     */
    public Integer readIntOptionalWithCancel(String prompt, boolean allowZero) {
        while (true) {
            String suffix = allowZero ?
                    " (0 = unlimited, 'cancel' to return): " :
                    " ('cancel' to return): ";
            String input = readLine(prompt + suffix);
            if (input == null) {
                return null; // Ctrl+C pressed
            }

            input = input.trim();

            if (input.equalsIgnoreCase("cancel")) {
                return null;
            }

            if (input.isEmpty()) {
                // Empty input returns 0 even when allowZero is false, bypassing the zero check
                // below.
                return 0; // Default
            }

            try {
                int value = Integer.parseInt(input);

                if (value < 0) {
                    TerminalUtils.printStatus(
                            "Value cannot be negative. Type 'cancel' to return.",
                            TerminalUtils.StatusIcon.ERROR);
                    continue;
                }

                if (value == 0 && !allowZero) {
                    TerminalUtils.printStatus(
                            "Value cannot be zero. Type 'cancel' to return.",
                            TerminalUtils.StatusIcon.ERROR);
                    continue;
                }

                return value;
            } catch (NumberFormatException e) {
                TerminalUtils.printStatus(
                        "Invalid number. Type 'cancel' to return.",
                        TerminalUtils.StatusIcon.ERROR);
            }
        }
    }

    /**
     * Reads an existing file path with cancellation support.
     * Returns null if user types 'cancel' or presses Ctrl+C.
     *
     * @param prompt Prompt message
     * @return Path to existing file, or null if cancelled
     */
    public Path readExistingFilePathWithCancel(String prompt) {
        while (true) {
            String input = readLine(prompt);

            if (input == null) {
                return null; // Ctrl+C pressed
            }

            input = input.trim();

            if (input.equalsIgnoreCase("cancel")) {
                return null;
            }

            if (input.isEmpty()) {
                TerminalUtils.printStatus(
                        "File path cannot be empty. Type 'cancel' to return.",
                        TerminalUtils.StatusIcon.ERROR);
                continue;
            }

            try {
                Path path = FileOperationsHelper.expandPath(input);

                // Only existence is checked, so a directory path is also accepted here, unlike
                // readExistingFilePath, which uses FileOperationsHelper validation.
                if (Files.exists(path)) {
                    return path;
                }

                TerminalUtils.printStatus(
                        "File not found: " + path + ". Type 'cancel' to return.",
                        TerminalUtils.StatusIcon.ERROR);

                // Declining the retry, or pressing Ctrl+C, cancels the read; typing "cancel" at
                // the retry prompt counts as no.
                Boolean retry = confirm("Try again?", true);
                if (retry == null || !retry) {
                    return null;
                }
            } catch (Exception e) {
                TerminalUtils.printStatus(
                        "Error: " + e.getMessage() + ". Type 'cancel' to return.",
                        TerminalUtils.StatusIcon.ERROR);

                Boolean retry = confirm("Try again?", true);
                if (retry == null || !retry) {
                    return null;
                }
            }
        }
    }

    /**
     * Reads an output file path with cancellation support.
     * Returns null if user types 'cancel' or presses Ctrl+C.
     *
     * @param prompt Prompt message
     * @param defaultExtension Extension to add if not provided (can be null)
     * @return Validated output Path, or null if cancelled
     */
    public Path readOutputFilePathWithCancel(String prompt, String defaultExtension) {
        while (true) {
            String input = readLine(prompt);

            if (input == null) {
                return null; // Ctrl+C pressed
            }

            input = input.trim();

            if (input.equalsIgnoreCase("cancel")) {
                return null;
            }

            if (input.isEmpty()) {
                TerminalUtils.printStatus(
                        "File path cannot be empty. Type 'cancel' to return.",
                        TerminalUtils.StatusIcon.ERROR);
                continue;
            }

            try {
                Path path = FileOperationsHelper.expandPath(input);

                // Add extension if missing
                if (defaultExtension != null && !input.contains(".")) {
                    path = Paths.get(path.toString() + defaultExtension);
                    TerminalUtils.println("  \u2192 Using: " + path);
                }

                // Validate (will ask for confirmation if file exists)
                path = FileOperationsHelper.validateOutputFile(path, true, this);

                // A null path means the overwrite was declined; the loop re-prompts rather than
                // returning null to the caller.
                if (path == null) {
                    // User cancelled overwrite, loop back to path input
                    continue;
                }

                return path;

            } catch (Exception e) {
                TerminalUtils.printStatus(
                        "Error: " + e.getMessage() + ". Type 'cancel' to return.",
                        TerminalUtils.StatusIcon.ERROR);

                Boolean retry = confirm("Try again?", true);
                if (retry == null || !retry) {
                    return null;
                }
            }
        }
    }

    /**
     * Reads a JSON file with cancellation support.
     * Returns null if user types 'cancel' or presses Ctrl+C.
     *
     * @param <T> Type to deserialize to
     * @param prompt Prompt message
     * @param clazz Class to deserialize to
     * @return Deserialized object, or null if cancelled
     */
    public <T> T readJsonFileWithCancel(String prompt, Class<T> clazz) {
        while (true) {
            Path path = readExistingFilePathWithCancel(prompt);

            if (path == null) {
                return null;
            }

            try {
                String content = java.nio.file.Files.readString(path);

                com.fasterxml.jackson.databind.ObjectMapper mapper =
                        new com.fasterxml.jackson.databind.ObjectMapper()
                                .registerModule(new com.fasterxml.jackson.datatype.jsr310.JavaTimeModule())
                                .configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                return mapper.readValue(content, clazz);

            } catch (Exception e) {
                TerminalUtils.printStatus(
                        "Invalid JSON: " + e.getMessage(),
                        TerminalUtils.StatusIcon.ERROR);

                Boolean retry = confirm("Try again?", true);
                if (retry == null || !retry) {
                    return null;
                }
            }
        }
    }

    /**
     * Reads keystore file with validation, extension check, and password.
     * Returns array: [keystorePath, password]
     * Returns null if user types 'cancel' or presses Ctrl+C.
     *
     * @param prompt Prompt message
     * @return String array [keystorePath, password] or null if cancelled
     */
    public String[] readKeystoreFileWithCancel(String prompt) {
        Path path;

        // Get keystore file path
        do {
            TerminalUtils.println();
            TerminalUtils.println("Examples: keystore.p12, C:\\Keys\\cert.pfx, ~/keys/legacy.jks");
            path = readExistingFilePathWithCancel(prompt + " (.p12/.pfx/.jks): ");

            if (path == null) {
                return null;
            }

            // Validate extension
            String filename = path.getFileName().toString().toLowerCase();
            if (filename.endsWith(".p12") || filename.endsWith(".pfx") || filename.endsWith(".jks")) {
                break; // Valid extension
            }

            TerminalUtils.printStatus(
                    "Warning: File extension should be .p12, .pfx, or .jks",
                    TerminalUtils.StatusIcon.WARNING);

            // Default no, so Enter loops back to the path prompt.
            Boolean cont = confirm("Continue anyway?", false);
            if (cont != null && cont) {
                break; // User confirmed despite warning
            }

        } while (true);

        // Get password (returns null on Ctrl+C or 'cancel')
        String password = readPasswordWithCancel("Keystore password (press Enter if none): ");

        if (password == null) {
            return null; // User cancelled
        }

        return new String[]{path.toString(), password};
    }
}
