package co.alvovio.ankasecure.cli.common.interactive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Formats and displays data in a styled table with optional pagination.
 * <p>
 * This class provides table formatting with automatic column width
 * adjustment, borders, and pagination controls for long lists.
 * </p>
 * <p>
 * Example usage:
 * </p>
 * 
 * <pre>
 * TableFormatter table = new TableFormatter(List.of("ID", "ALIAS", "TYPE", "STATUS"));
 * 
 * table.addRow("key-001", "signing-2024", "SIGNING", "ACTIVE");
 * table.addRow("key-002", "encryption-prod", "HYBRID", "ACTIVE");
 * table.addRow("key-003", "old-key", "SIGNING", "DEACTIVATED");
 * 
 * table.print();
 * </pre>
 */
public class TableFormatter {

	/**
	 * Header list is kept as passed; its size fixes the cell count every row must match.
	 */
	private final List<String> columnNames;
	private final List<List<String>> rows;
	private final int pageSize;
	/**
	 * Captured once at construction, so a table built before colors are detected keeps that
	 * choice.
	 */
	private boolean useColors;

	/**
	 * Creates a new table formatter.
	 *
	 * @param columnNames column headers
	 */
	public TableFormatter(List<String> columnNames) {
		// Default page of 10 rows; a page size of 0 would make the page count and page offsets
		// meaningless, so callers of the two-argument form must pass a positive value.
		this(columnNames, 10);
	}

	/**
	 * Creates a new table formatter with custom page size.
	 *
	 * @param columnNames column headers
	 * @param pageSize    number of rows per page
	 */
	public TableFormatter(List<String> columnNames, int pageSize) {
		this.columnNames = columnNames;
		this.rows = new ArrayList<>();
		this.pageSize = pageSize;
		this.useColors = TerminalUtils.supportsColors();
	}

	/**
	 * Adds a row to the table.
	 *
	 * @param cells cell values
	 */
	public void addRow(String... cells) {
		// Rejects short or long rows so every row lines up with a computed column width; with a
		// matching count the cell loops never index past the widths array.
		if (cells.length != columnNames.size()) {
			throw new IllegalArgumentException(
					"Row must have " + columnNames.size() + " cells, got " + cells.length);
		}
		// Wraps the caller's array without copying, so later changes to that array show up in the
		// table.
		rows.add(Arrays.asList(cells));
	}

	/**
	 * Adds a row to the table.
	 *
	 * @param cells cell values as list
	 */
	public void addRow(List<String> cells) {
		// A null cells list throws NullPointerException here, before the length check.
		addRow(cells.toArray(new String[0]));
	}

	/**
	 * Prints the table to the console.
	 */
	public void print() {
		// Empty tables print a notice instead of a header-only box.
		if (rows.isEmpty()) {
			TerminalUtils.printStatus("No data to display", TerminalUtils.StatusIcon.INFO);
			return;
		}

		// Calculate column widths
		int[] columnWidths = calculateColumnWidths();

		// Print table
		printTopBorder(columnWidths);
		// Order matters: the border, header, divider, rows and closing border each print one full
		// line in sequence.
		printHeader(columnWidths);
		printMiddleBorder(columnWidths);
		printRows(rows, columnWidths);
		printBottomBorder(columnWidths);
	}

	/**
	 * Prints the table with pagination.
	 *
	 * @param pageNumber page number (0-indexed)
	 * @param input      input reader for navigation
	 * @return true if there are more pages
	 */
	public boolean printPage(int pageNumber, InputReader input) {
		if (rows.isEmpty()) {
			TerminalUtils.printStatus("No data to display", TerminalUtils.StatusIcon.INFO);
			return false;
		}

		// Rounds up so a partial last page counts, e.g. 23 rows at 10 per page gives 3 pages.
		int totalPages = (int) Math.ceil((double) rows.size() / pageSize);
		// Page 2 with size 10 covers indices 20 to 22 when there are 23 rows; endIdx is capped at
		// the row count.
		int startIdx = pageNumber * pageSize;
		int endIdx = Math.min(startIdx + pageSize, rows.size());

		// Guards pages past the end; a negative page number is not caught here and fails in
		// subList.
		if (startIdx >= rows.size()) {
			TerminalUtils.printStatus("Invalid page number", TerminalUtils.StatusIcon.ERROR);
			return false;
		}

		// Get page rows
		List<List<String>> pageRows = rows.subList(startIdx, endIdx);

		// Calculate widths based on all rows (for consistent formatting)
		int[] columnWidths = calculateColumnWidths();

		// Print table
		printTopBorder(columnWidths);
		printHeader(columnWidths);
		printMiddleBorder(columnWidths);
		printRows(pageRows, columnWidths);
		printBottomBorder(columnWidths);

		// Print pagination info
		TerminalUtils.println();
		// Shown numbers are 1-based while pageNumber and startIdx are 0-based.
		String paginationInfo = String.format("Page %d of %d (showing %d-%d of %d)",
				pageNumber + 1, totalPages, startIdx + 1, endIdx, rows.size());
		if (useColors) {
			TerminalUtils.printStyled(paginationInfo, TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.NORMAL);
		} else {
			TerminalUtils.println(paginationInfo);
		}

		// True when rows remain after this page; the caller uses it to decide whether "n" may
		// advance.
		boolean hasMorePages = endIdx < rows.size();

		// Print navigation options
		if (totalPages > 1) {
			TerminalUtils.println();
			if (pageNumber > 0 && hasMorePages) {
				TerminalUtils.println("[N]ext  [P]revious  [Q]uit");
			} else if (pageNumber > 0) {
				TerminalUtils.println("[P]revious  [Q]uit");
			} else if (hasMorePages) {
				TerminalUtils.println("[N]ext  [Q]uit");
			}
		}

		return hasMorePages;
	}

	/**
	 * Prints the table with interactive pagination.
	 *
	 * @param input input reader for navigation
	 */
	public void printWithPagination(InputReader input) {
		if (rows.isEmpty()) {
			TerminalUtils.printStatus("No data to display", TerminalUtils.StatusIcon.INFO);
			return;
		}

		int currentPage = 0;
		int totalPages = (int) Math.ceil((double) rows.size() / pageSize);

		// Loops until the user quits or end of input; only q/Q or a null read leave when there is
		// more than one page.
		while (true) {
			TerminalUtils.clearScreen();
			boolean hasMorePages = printPage(currentPage, input);

			// With one page there is nothing to navigate, so one Enter ends the display.
			if (totalPages == 1) {
				input.pressEnterToContinue();
				return;
			}

			String navigation = input.readLine("\nSelect option: ");

			// "q" is compared without trimming, unlike n and p, so " q" is treated as an invalid
			// option.
			if (navigation == null || navigation.equalsIgnoreCase("q")) {
				return;
			} else if (navigation.trim().toLowerCase().equals("n") && hasMorePages) {
				currentPage++;
			} else if (navigation.trim().toLowerCase().equals("p") && currentPage > 0) {
				currentPage--;
			} else if (navigation.trim().isEmpty()) {
				// Empty input redisplays the current page
				continue;
			} else {
				TerminalUtils.printStatus("Invalid option", TerminalUtils.StatusIcon.WARNING);
				// Pauses so the warning is readable before the next loop clears the screen.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Restores the interrupt flag; the loop itself does not stop on interrupt.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Calculates optimal column widths.
	 */
	private int[] calculateColumnWidths() {
		int[] widths = new int[columnNames.size()];

		// Start with header widths
		for (int i = 0; i < columnNames.size(); i++) {
			// Header length is the minimum width, so a column is never narrower than its title.
			widths[i] = columnNames.get(i).length();
		}

		// Check data widths
		for (List<String> row : rows) {
			for (int i = 0; i < row.size(); i++) {
				String cell = row.get(i);
				// Null cells count as width 0, matching printRows, which prints them as empty.
				if (cell != null && cell.length() > widths[i]) {
					widths[i] = cell.length();
				}
			}
		}

		// Add padding
		for (int i = 0; i < widths.length; i++) {
			// Adds one space each side, e.g. a 7-character widest cell becomes width 9; the print
			// methods subtract the leading space when padding.
			widths[i] += 2; // 1 space on each side
		}

		return widths;
	}

	private void printTopBorder(int[] columnWidths) {
		StringBuilder sb = new StringBuilder();
		sb.append("┌");
		for (int i = 0; i < columnWidths.length; i++) {
			// Each segment spans the full padded width so the corners line up with the cell
			// separators below.
			sb.append("─".repeat(columnWidths[i]));
			if (i < columnWidths.length - 1) {
				sb.append("┬");
			}
		}
		sb.append("┐");

		if (useColors) {
			TerminalUtils.printColored(sb.toString(), TerminalUtils.Color.CYAN);
		} else {
			TerminalUtils.println(sb.toString());
		}
	}

	private void printMiddleBorder(int[] columnWidths) {
		StringBuilder sb = new StringBuilder();
		sb.append("├");
		for (int i = 0; i < columnWidths.length; i++) {
			sb.append("─".repeat(columnWidths[i]));
			if (i < columnWidths.length - 1) {
				sb.append("┼");
			}
		}
		sb.append("┤");

		if (useColors) {
			TerminalUtils.printColored(sb.toString(), TerminalUtils.Color.CYAN);
		} else {
			TerminalUtils.println(sb.toString());
		}
	}

	private void printBottomBorder(int[] columnWidths) {
		StringBuilder sb = new StringBuilder();
		sb.append("└");
		for (int i = 0; i < columnWidths.length; i++) {
			sb.append("─".repeat(columnWidths[i]));
			if (i < columnWidths.length - 1) {
				sb.append("┴");
			}
		}
		sb.append("┘");

		if (useColors) {
			TerminalUtils.printColored(sb.toString(), TerminalUtils.Color.CYAN);
		} else {
			TerminalUtils.println(sb.toString());
		}
	}

	private void printHeader(int[] columnWidths) {
		StringBuilder sb = new StringBuilder();
		sb.append("│");
		for (int i = 0; i < columnNames.size(); i++) {
			String header = columnNames.get(i);
			sb.append(" ").append(header);
			// Pads to the padded width minus the leading space, e.g. "ID" in a width-9 column gets
			// 6 trailing spaces.
			sb.append(" ".repeat(columnWidths[i] - header.length() - 1));
			sb.append("│");
		}

		if (useColors) {
			TerminalUtils.printStyled(sb.toString(), TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
		} else {
			TerminalUtils.println(sb.toString());
		}
	}

	private void printRows(List<List<String>> rowsToPrint, int[] columnWidths) {
		for (List<String> row : rowsToPrint) {
			StringBuilder sb = new StringBuilder();
			sb.append("│");
			for (int i = 0; i < row.size(); i++) {
				// Null cells print as empty so they match the zero width they were measured with.
				String cell = row.get(i) != null ? row.get(i) : "";
				sb.append(" ").append(cell);
				sb.append(" ".repeat(columnWidths[i] - cell.length() - 1));
				sb.append("│");
			}
			// Data rows are always printed plain, even when borders and header are colored.
			TerminalUtils.println(sb.toString());
		}
	}

	/**
	 * Gets the number of rows in the table.
	 */
	public int getRowCount() {
		return rows.size();
	}

	/**
	 * Clears all rows from the table.
	 */
	public void clear() {
		rows.clear();
	}
}
