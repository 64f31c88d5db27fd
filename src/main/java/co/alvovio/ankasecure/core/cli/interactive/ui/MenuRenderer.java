package co.alvovio.ankasecure.core.cli.interactive.ui;

import co.alvovio.ankasecure.cli.common.interactive.InputReader;
import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Handles menu display and navigation rendering.
 * Separates menu UI concerns from business logic.
 * Includes breadcrumb display.
 */
public class MenuRenderer {
    private final String title;
    private final List<String> options;
    private final int maxOptionNumber;

    /**
     * Creates a new menu renderer.
     *
     * @param title   menu title
     * @param options menu options (1-indexed)
     */
    public MenuRenderer(String title, List<String> options) {
            this.title = title;
            this.options = options;
            // The list is held by reference, so options added to it later are listed but fall
            // outside the accepted range; maxOptionNumber is fixed at build time.
            this.maxOptionNumber = options.size();
        }

        /**
         * Displays the menu and gets user choice with breadcrumb support.
         *
         * @param input          the input reader
         * @param navigationStack the breadcrumb navigation stack (can be null)
         * @return selected option number or null if cancelled
         */
    public Integer displayAndGetChoice(InputReader input, Stack<String> navigationStack) {
        TerminalUtils.clearScreen();

        // Display breadcrumb if provided
        displayBreadcrumb(navigationStack);

        TerminalUtils.println();
        TerminalUtils.printHeader(title);
        TerminalUtils.println();

        // Display options (1-indexed)
        for (int i = 0; i < options.size(); i++) {
            // Shown numbers are list index plus one, matching getOption(n) which reads index n -
            // 1.
            TerminalUtils.println("  " + (i + 1) + ". " + options.get(i));
        }
        TerminalUtils.println();
        // Back is printed after the options but is number 0, so it never clashes with an option
        // number.
        TerminalUtils.println("  0. Back");
        TerminalUtils.println();
        TerminalUtils.printSeparator();

        // Get choice (0 = Back, 1-N = options)
        return input.readIntWithCancel("Select option [0-" + maxOptionNumber + "]: ", 0, maxOptionNumber);
    }

    /**
     * Displays the menu and gets user choice, without a breadcrumb.
     *
     * @param input the input reader
     * @return selected option number or null if cancelled
     */
    public Integer displayAndGetChoice(InputReader input) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader(title);
        TerminalUtils.println();

        // Display options (1-indexed)
        for (int i = 0; i < options.size(); i++) {
            TerminalUtils.println("  " + (i + 1) + ". " + options.get(i));
        }
        TerminalUtils.println();
        TerminalUtils.println("  0. Back");
        TerminalUtils.println();
        TerminalUtils.printSeparator();

        // Get choice (0 = Back, 1-N = options)
        return input.readIntWithCancel("Select option [0-" + maxOptionNumber + "]: ", 0, maxOptionNumber);
    }

    /**
     * Gets the number of options in this menu.
     *
     * @return option count
     */
    public int getOptionCount() {
        return options.size();
    }

    /**
     * Gets an option text by number (1-indexed).
     *
     * @param optionNumber the option number (1-based)
     * @return option text or null if invalid
     */
    public String getOption(int optionNumber) {
        // Both 0 (Back) and out-of-range numbers give null rather than throwing.
        if (optionNumber < 1 || optionNumber > options.size()) {
            return null;
        }
        return options.get(optionNumber - 1);
    }

    /**
     * Displays breadcrumb navigation trail at top of menu.
     *
     * @param navigationStack the breadcrumb stack
     */
    private static void displayBreadcrumb(Stack<String> navigationStack) {
        // A null or empty stack prints nothing, not even the blank line, so menus without
        // breadcrumbs keep their layout.
        if (navigationStack == null || navigationStack.isEmpty()) {
            return;
        }

        TerminalUtils.print("📍 ");
        for (int i = 0; i < navigationStack.size(); i++) {
            // Stack.get(i) walks from the bottom, so the trail reads root first, current menu
            // last, e.g. "Main > Encrypt".
            TerminalUtils.print(navigationStack.get(i));
            if (i < navigationStack.size() - 1) {
                TerminalUtils.print(" > ");
            }
        }
        TerminalUtils.println();
    }

    /**
         * Builder for fluent menu creation (1-indexed).
         */
        public static class Builder {
            private final String title;
            private final List<String> options = new ArrayList<>();

            public Builder(String title) {
                this.title = title;
            }

            public Builder addOption(String option) {
                options.add(option);
                return this;
            }

            public Builder addOptions(String... options) {
                for (String option : options) {
                    this.options.add(option);
                }
                return this;
            }

            public MenuRenderer build() {
                // Only the builder rejects an empty option list; the constructor accepts one and
                // then offers "[0-0]", leaving Back as the only choice.
                if (options.isEmpty()) {
                    throw new IllegalArgumentException("Menu must have at least one option");
                }
                // The builder's own list is passed in, so options added to the builder after
                // build() alter the built menu's listing.
                return new MenuRenderer(title, options);
            }
        }
    }
