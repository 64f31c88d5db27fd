/*
 * Runs an interactive console loop that reads a number from standard input and runs the matching
 * example scenario's main method, or the full-suite runner for 22, until 0 is entered. Each pass
 * prints the menu, parses one trimmed line as an integer, runs the choice, then waits for Enter
 * before drawing the menu again. The Scanner is closed by try-with-resources when the loop ends,
 * and closing it also closes System.in.
 */
package co.alvovio.ankasecure.sdk.examples;

import java.util.Scanner;

public final class ExampleMenu {

    public static void main(String[] args) {
        try (Scanner scanner = new Scanner(System.in)) {
            boolean exit = false;

            while (!exit) {
                printMenu();
                System.out.print("Choose an example (0 = exit): ");
                int choice;
                try {
                    // An empty or non-numeric line such as "abc" goes to the catch below, and the
                    // continue redraws the menu without the Enter pause. If input ends, nextLine
                    // throws NoSuchElementException, which this catch does not handle, so it
                    // leaves main.
                    choice = Integer.parseInt(scanner.nextLine().trim());
                } catch (NumberFormatException nfe) {
                    System.out.println("✗ Please enter a valid number.");
                    continue;
                }

                switch (choice) {
                    case 0 -> exit = true;
                    // Nothing in this loop catches exceptions from a scenario's main, so any
                    // exception it throws ends the menu instead of returning to it.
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
                   // ExampleComplete calls System.exit(1) when any example fails, which ends the
                   // whole process here rather than returning to the menu; only an all-pass run
                   // comes back to the loop.
                   case 22 -> ExampleComplete.main(new String[0]);
                    // Numbers outside 0 to 22, including negatives, land here and still get the
                    // Enter pause below.
                    default -> System.out.println("✗ Unknown selection.");
                }

                // On exit the pause is skipped so "Bye!" prints at once. Otherwise the pause reads
                // and discards one whole line, so text typed at the prompt is never taken as the
                // next choice.
                if (!exit) {
                    System.out.println("\nPress Enter to continue…");
                    scanner.nextLine(); // wait
                }
            }
        }
        // Printed only after the try-with-resources block has closed the Scanner.
        System.out.println("Bye!");
    }

    private static void printMenu() {
        System.out.println("""
                ========================================
                     ANKASecure SDK - Example Menu
                ========================================
                1   ExampleScenario1  : Asymmetric Encrypt/Decrypt (Streaming)
                2   ExampleScenario2  : Sign/Verify (Streaming)
                3   ExampleScenario3  : Symmetric Encrypt/Decrypt (Streaming)
                4   ExampleScenario4  : Asymmetric Re-encrypt (Streaming)
                5   ExampleScenario5  : ML-KEM-512 Encrypt/Decrypt (Non-Streaming)
                6   ExampleScenario6  : ML-DSA-87 Sign/Verify (Non-Streaming)
                7   ExampleScenario7  : AES-256 Encrypt/Decrypt (Non-Streaming)
                8   ExampleScenario8  : P-521 -> ML-KEM-768 Re-encrypt (Non-Streaming)
                9   ExampleScenario9  : RSA-2048 -> ML-DSA-65 Re-sign (Non-Streaming)
                10  ExampleScenario10 : Asymmetric Public-Key Utility
                11  ExampleScenario11 : ML-DSA-87 Sign and Verify (Utility)
                12  ExampleScenario12 : Re-sign Stream (RSA-2048 -> FALCON-1024)
                13  ExampleScenario13 : Supported-Algorithm Discovery
                14  ExampleScenario14 : In-memory JWE/JWS Quick-start
                15  ExampleScenario15 : Compact-token Rotation (Re-encrypt)
                16  ExampleScenario16 : Detached-JWS Stream Verification
                17  ExampleScenario17 : Sign-Then-Encrypt Nested Operations (Compact)
                18  ExampleScenario18 : Composite Hybrid Keys (COMPOSITE_KEM_COMBINE + COMPOSITE_SIGNATURE)
                19  ExampleScenario19 : PKCS#7/CMS Structural Analysis
                20  ExampleScenario20 : PKCS#7 -> JOSE Conversion / Migration
                21  ExampleScenario21 : Sign-Then-Encrypt Nested Operations (Streaming)
                22  ExampleComplete   : Run All Examples (Complete Suite with Summary)
                0   Exit
                ========================================""");
    }

    private ExampleMenu() { }
}
