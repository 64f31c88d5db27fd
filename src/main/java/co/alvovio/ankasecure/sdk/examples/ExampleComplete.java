package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.util.InertText;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Complete runner that executes all 21 SDK example scenarios (Scenario 1 … Scenario 21)
 * and prints a comprehensive summary table with timing and results.
 *
 * <p>Each scenario will:</p>
 * <ol>
 *   <li>Run its example code</li>
 *   <li>Report success or failure</li>
 *   <li>Measure execution time</li>
 *   <li>Print summary at the end</li>
 * </ol>
 *
 * <p>The process exits with status 1 when any example fails.</p>
 */
public final class ExampleComplete {

    /**
     * Immutable result record for a single example execution.
     */
    private static class ExampleResult {
        final int number;
        final String name;
        final boolean success;
        final long durationMs;
        final String errorMessage;

        ExampleResult(int number, String name, boolean success, long durationMs, String errorMessage) {
            this.number = number;
            this.name = name;
            this.success = success;
            this.durationMs = durationMs;
            this.errorMessage = errorMessage;
        }
    }

    private static final String SEPARATOR = "═".repeat(80);
    private static final String LINE = "─".repeat(80);

    public static void main(String[] args) {
        printHeader();

        // Prepare clean working directory once
        ExampleUtil.prepareWorkingDir();
        // Every scenario also prepares this directory again itself, so this first clear mainly
        // gives the printed path.
        System.out.println("Working directory cleared -> " + ExampleUtil.TEMP_DIR.toAbsolutePath() + "\n");

        List<ExampleResult> results = new ArrayList<>();
        Instant overallStart = Instant.now();

        // Run all 21 scenarios sequentially (numbered 1-21)
        for (int i = 1; i <= 21; i++) {
            // Scenarios run one at a time in order, and a failure in one does not stop the rest,
            // since runExample catches it.
            ExampleResult result = runExample(i);
            results.add(result);
        }

        Instant overallEnd = Instant.now();
        long totalDurationMs = Duration.between(overallStart, overallEnd).toMillis();

        printSummary(results, totalDurationMs);
    }

    /**
     * Print header banner.
     */
    private static void printHeader() {
        System.out.println("\n" + SEPARATOR);
        System.out.println("  ANKASecure SDK - Complete Example Suite Runner");
        System.out.println(SEPARATOR);
        System.out.println("Running all 21 example scenarios...");
        System.out.println(LINE + "\n");
    }

    /**
     * Execute one example scenario and capture results.
     *
     * @param number Scenario number (1-21)
     * @return ExampleResult with success/failure and timing
     */
    private static ExampleResult runExample(int number) {
        String scenarioName = "ExampleScenario" + number;
        System.out.printf("[%2d/21] Running %s... ", number, scenarioName);

        Instant start = Instant.now();
        boolean success = false;
        String errorMessage = null;

        try {
            // Invoke the matching ExampleScenarioN class
            switch (number) {
                // Each scenario gets an empty argument array, so none of them can depend on
                // command-line input here.
                case 1 -> ExampleScenario1.main(new String[0]);
                case 2 -> ExampleScenario2.main(new String[0]);
                case 3 -> ExampleScenario3.main(new String[0]);
                case 4 -> ExampleScenario4.main(new String[0]);
                case 5 -> ExampleScenario5.main(new String[0]);
                case 6 -> ExampleScenario6.main(new String[0]);
                case 7 -> ExampleScenario7.main(new String[0]);
                case 8 -> ExampleScenario8.main(new String[0]);
                case 9 -> ExampleScenario9.main(new String[0]);
                case 10 -> ExampleScenario10.main(new String[0]);
                case 11 -> ExampleScenario11.main(new String[0]);
                case 12 -> ExampleScenario12.main(new String[0]);
                case 13 -> ExampleScenario13.main(new String[0]);
                case 14 -> ExampleScenario14.main(new String[0]);
                case 15 -> ExampleScenario15.main(new String[0]);
                case 16 -> ExampleScenario16.main(new String[0]);
                case 17 -> ExampleScenario17.main(new String[0]);
                case 18 -> ExampleScenario18.main(new String[0]);
                case 19 -> ExampleScenario19.main(new String[0]);
                case 20 -> ExampleScenario20.main(new String[0]);
                case 21 -> ExampleScenario21.main(new String[0]);
                // Unreachable from main, which only passes 1 to 21, but keeps the switch total if
                // the loop bound changes.
                default -> throw new IllegalArgumentException("Unknown scenario number: " + number);
            }

            // If we reach here, scenario passed
            success = true;
            System.out.println("✓ PASS");

        } catch (Exception e) {
            // The exception message is passed through InertText before it is stored, because it
            // may carry server-supplied text that is later printed in the summary.
            errorMessage = e.getClass().getSimpleName() + ": " + InertText.text(e.getMessage());
            System.out.println("✗ FAIL - " + e.getClass().getSimpleName());
        }

        Instant end = Instant.now();
        long durationMs = Duration.between(start, end).toMillis();

        return new ExampleResult(number, scenarioName, success, durationMs, errorMessage);
    }

    /**
     * Print comprehensive summary table.
     *
     * @param results All execution results
     * @param totalDurationMs Total suite execution time
     */
    private static void printSummary(List<ExampleResult> results, long totalDurationMs) {
        System.out.println("\n" + SEPARATOR);
        System.out.println("  EXECUTION SUMMARY");
        System.out.println(SEPARATOR);

        // Count statistics
        long passed = results.stream().filter(r -> r.success).count();
        long failed = results.size() - passed;
        // results is never empty here because main always adds 21 entries; an empty list would
        // give NaN for the pass rate.
        double passRate = (passed * 100.0) / results.size();

        // Summary statistics
        System.out.printf("Total Examples:  %2d%n", results.size());
        System.out.printf("Passed:          %2d (%.1f%%)%n", passed, passRate);
        System.out.printf("Failed:          %2d%n", failed);
        System.out.printf("Total Duration:  %.2f seconds%n", totalDurationMs / 1000.0);
        // Average of the overall wall-clock time, which includes the runner's own printing, e.g.
        // 42000 ms over 21 scenarios prints 2.00 seconds.
        System.out.printf("Average Time:    %.2f seconds%n", totalDurationMs / 1000.0 / results.size());

        // Show failed scenarios if any
        if (failed > 0) {
            System.out.println("\n" + LINE);
            System.out.println("Failed Examples:");
            System.out.println(LINE);
            for (ExampleResult result : results) {
                if (!result.success) {
                    System.out.printf("  [%2d] %s%n", result.number, result.name);
                    System.out.printf("       Error: %s%n", result.errorMessage);
                    System.out.printf("       Duration: %.2f seconds%n", result.durationMs / 1000.0);
                }
            }
        }

        // Detailed timing breakdown (top 5 slowest)
        System.out.println("\n" + LINE);
        System.out.println("Top 5 Slowest Examples:");
        System.out.println(LINE);
        // Sorted by duration descending, so with fewer than five results every result is listed.
        results.stream()
            .sorted((a, b) -> Long.compare(b.durationMs, a.durationMs))
            .limit(5)
            .forEach(r -> System.out.printf("  [%2d] %s - %.2f seconds %s%n",
                r.number, r.name, r.durationMs / 1000.0, r.success ? "✓" : "✗"));

        System.out.println("\n" + SEPARATOR);

        // Final verdict
        if (failed == 0) {
            System.out.println("  ✓ ALL EXAMPLES PASSED SUCCESSFULLY!");
        } else {
            System.out.printf("  ⚠ %d EXAMPLE(S) FAILED - Review details above%n", failed);
        }

        System.out.println(SEPARATOR + "\n");

        // Exit with appropriate code
        if (failed > 0) {
            // The exit code is set only on failure; with all passing, main returns normally,
            // giving status 0.
            System.exit(1);
        }
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private ExampleComplete() {
        // Utility class - prevent instantiation
    }
}
