package co.alvovio.ankasecure.cli.common.interactive;

import java.io.IOException;

import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;
import org.jline.utils.AttributedStringBuilder;
import org.jline.utils.AttributedStyle;
import org.jline.utils.InfoCmp;

/**
 * Terminal utilities for interactive CLI operations.
 * <p>
 * Provides ANSI color support, screen clearing, and formatted output
 * capabilities. Automatically detects terminal capabilities and gracefully
 * degrades when colors are not supported.
 * </p>
 * <p>
 * Example usage:
 * </p>
 * 
 * <pre>
 * TerminalUtils.printColored("Success!", Color.GREEN);
 * TerminalUtils.printStyled("Important", Color.YELLOW, Style.BOLD);
 * TerminalUtils.clearScreen();
 * 
 * // Check if colors are supported
 * if (TerminalUtils.supportsColors()) {
 * 	TerminalUtils.printColored("Colored output", Color.CYAN);
 * } else {
 * 	TerminalUtils.println("Plain output");
 * }
 * </pre>
 */
public class TerminalUtils {

	/**
	 * ANSI color codes
	 */
	public enum Color {
		BLACK, RED, GREEN, YELLOW, BLUE, MAGENTA, CYAN, WHITE, BRIGHT_BLACK, BRIGHT_RED, BRIGHT_GREEN, BRIGHT_YELLOW, BRIGHT_BLUE, BRIGHT_MAGENTA, BRIGHT_CYAN, BRIGHT_WHITE
	}

	/**
	 * ANSI text styles
	 */
	public enum Style {
		NORMAL, BOLD, ITALIC, UNDERLINE, BLINK
	}

	/**
	 * Status icon pairs (colored/plain)
	 */
	public enum StatusIcon {
		SUCCESS("✅", "[✓]"), ERROR("❌", "[✗]"), WARNING("⚠️", "[!]"), INFO("ℹ️", "[i]"), QUESTION("❓",
				"[?]"), LOCK("🔐", "[#]"), KEY("🔑", "[*]"), FOLDER("📁", "[ ]"), DOCUMENT("📄", "[-]"), ROCKET("🚀",
						"[>]"), CHECKMARK("✓", "[✓]"), CROSS("✗", "[✗]");

		public final String colored;
		public final String plain;

		StatusIcon(String colored, String plain) {
			this.colored = colored;
			this.plain = plain;
		}
	}

	/**
	 * Stays null if the terminal could not be built; every output method checks for this and uses
	 * System.out instead.
	 */
	private static Terminal terminal;

	/**
	 * Starts true and is only cleared by the static block, so it reflects the terminal state at
	 * class load.
	 */
	private static boolean colorsSupported = true;

	static {
		try {
			// Build terminal with JLine
			terminal = TerminalBuilder.builder().system(true).nativeSignals(true)
					.signalHandler(Terminal.SignalHandler.SIG_IGN).build();

			// Check if colors are supported
			String termType = terminal.getType();
			// A "dumb" terminal or one reporting zero width is treated as colorless, e.g. when
			// output is redirected.
			colorsSupported = !termType.equals("dumb") && terminal.getWidth() > 0;

		} catch (IOException e) {
			// Fallback - disable colors if terminal init fails
			colorsSupported = false;
		}
	}

	/**
	 * Gets the JLine terminal instance.
	 */
	public static Terminal getTerminal() {
		return terminal;
	}

	/**
	 * Checks if terminal supports colors.
	 */
	public static boolean supportsColors() {
		return colorsSupported;
	}

	/**
	 * Prints colored text.
	 *
	 * @param text  text to print
	 * @param color foreground color
	 */
	public static void printColored(String text, Color color) {
		if (colorsSupported && terminal != null) {
			// Colors also require a terminal, since escape codes are written through the
			// terminal's writer.
			terminal.writer().println(colorize(text, color));
			terminal.flush();
		} else {
			System.out.println(text);
		}
	}

	/**
	 * Prints styled colored text.
	 *
	 * @param text  text to print
	 * @param color foreground color
	 * @param style text style
	 */
	public static void printStyled(String text, Color color, Style style) {
		if (colorsSupported && terminal != null) {
			terminal.writer().println(stylize(text, color, style));
			terminal.flush();
		} else {
			System.out.println(text);
		}
	}

	/**
	 * Prints text without newline.
	 *
	 * @param text text to print
	 */
	public static void print(String text) {
		if (terminal != null) {
			terminal.writer().print(text);
			terminal.flush();
		} else {
			System.out.print(text);
		}
	}

	/**
	 * Prints text with newline.
	 *
	 * @param text text to print
	 */
	public static void println(String text) {
		if (terminal != null) {
			terminal.writer().println(text);
			terminal.flush();
		} else {
			System.out.println(text);
		}
	}

	/**
	 * Prints a blank line.
	 */
	public static void println() {
		println("");
	}

	/**
	 * Colorizes text with ANSI codes.
	 */
	public static String colorize(String text, Color color) {
		if (!colorsSupported) {
			return text;
		}

		AttributedStringBuilder builder = new AttributedStringBuilder();
		builder.styled(getAttributedStyle(color, Style.NORMAL), text);
		return builder.toAnsi();
	}

	/**
	 * Stylizes text with color and style.
	 */
	public static String stylize(String text, Color color, Style style) {
		if (!colorsSupported) {
			return text;
		}

		AttributedStringBuilder builder = new AttributedStringBuilder();
		builder.styled(getAttributedStyle(color, style), text);
		return builder.toAnsi();
	}

	/**
	 * Clears the terminal screen.
	 */
	public static void clearScreen() {
		if (terminal != null) {
			terminal.puts(InfoCmp.Capability.clear_screen);
			terminal.flush();
		} else {
			// Fallback - print newlines
			for (int i = 0; i < 50; i++) {
				System.out.println();
			}
		}
	}

	/**
	 * Prints a horizontal separator line.
	 */
	public static void printSeparator() {
		printSeparator('─', 60);
	}

	/**
	 * Prints a custom separator line.
	 *
	 * @param c     character to repeat
	 * @param width line width
	 */
	public static void printSeparator(char c, int width) {
		if (colorsSupported) {
			printColored(String.valueOf(c).repeat(width), Color.CYAN);
		} else {
			println(String.valueOf(c).repeat(width));
		}
	}

	/**
	 * Prints a boxed header.
	 *
	 * @param title header title
	 */
	public static void printHeader(String title) {
		int width = 60;
		// Centers the title inside 60 columns, e.g. a 16-character title gets 21 leading spaces;
		// titles over 58 characters make the repeat count negative and throw
		// IllegalArgumentException.
		int padding = (width - title.length() - 2) / 2;
		String line = "═".repeat(width);
		// The two trailing spaces make the title line two columns wider than the border lines,
		// whereas the plain branch below matches its borders.
		String titleLine = "║" + " ".repeat(padding) + title + " ".repeat(width - padding - title.length() - 2) + "  ║";

		if (colorsSupported) {
			printColored("╔" + line + "╗", Color.CYAN);
			printStyled(titleLine, Color.CYAN, Style.BOLD);
			printColored("╚" + line + "╝", Color.CYAN);
		} else {
			println("+" + "-".repeat(width) + "+");
			println("|" + " ".repeat(padding) + title + " ".repeat(width - padding - title.length() - 2) + "|");
			println("+" + "-".repeat(width) + "+");
		}
	}

	/**
	 * Prints status message with icon.
	 *
	 * @param message status message
	 * @param icon    status icon
	 */
	public static void printStatus(String message, StatusIcon icon) {
		// Emoji icons are used only with color support; plain terminals get ASCII-style markers.
		String prefix = colorsSupported ? icon.colored : icon.plain;
		println(prefix + " " + message);
	}

	private static AttributedStyle getAttributedStyle(Color color, Style style) {
		AttributedStyle baseStyle = AttributedStyle.DEFAULT;

		baseStyle = switch (color) {
		case BLACK -> baseStyle.foreground(AttributedStyle.BLACK);
		case RED -> baseStyle.foreground(AttributedStyle.RED);
		case GREEN -> baseStyle.foreground(AttributedStyle.GREEN);
		case YELLOW -> baseStyle.foreground(AttributedStyle.YELLOW);
		case BLUE -> baseStyle.foreground(AttributedStyle.BLUE);
		case MAGENTA -> baseStyle.foreground(AttributedStyle.MAGENTA);
		case CYAN -> baseStyle.foreground(AttributedStyle.CYAN);
		case WHITE -> baseStyle.foreground(AttributedStyle.WHITE);
		// BRIGHT_BLACK uses the BRIGHT value alone, which is how the gray pagination text is
		// produced.
		case BRIGHT_BLACK -> baseStyle.foreground(AttributedStyle.BRIGHT);
		case BRIGHT_RED -> baseStyle.foreground(AttributedStyle.RED + AttributedStyle.BRIGHT);
		case BRIGHT_GREEN -> baseStyle.foreground(AttributedStyle.GREEN + AttributedStyle.BRIGHT);
		case BRIGHT_YELLOW -> baseStyle.foreground(AttributedStyle.YELLOW + AttributedStyle.BRIGHT);
		case BRIGHT_BLUE -> baseStyle.foreground(AttributedStyle.BLUE + AttributedStyle.BRIGHT);
		case BRIGHT_MAGENTA -> baseStyle.foreground(AttributedStyle.MAGENTA + AttributedStyle.BRIGHT);
		case BRIGHT_CYAN -> baseStyle.foreground(AttributedStyle.CYAN + AttributedStyle.BRIGHT);
		case BRIGHT_WHITE -> baseStyle.foreground(AttributedStyle.WHITE + AttributedStyle.BRIGHT);
		// Every constant is covered; the default only guards enum values added later.
		default -> baseStyle;
		};

		baseStyle = switch (style) {
		case BOLD -> baseStyle.bold();
		case ITALIC -> baseStyle.italic();
		case UNDERLINE -> baseStyle.underline();
		case BLINK -> baseStyle.blink();
		default -> baseStyle;
		};

		return baseStyle;
	}

	/**
	 * Closes the terminal.
	 */
	public static void close() {
		if (terminal != null) {
			try {
				// Close failures are ignored; terminal is not cleared, so later calls still try to
				// use the closed instance.
				terminal.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}
}
