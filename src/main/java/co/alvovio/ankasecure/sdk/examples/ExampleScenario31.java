/*
 * Creates one hybrid KEM key for each of security levels 1, 3 and 5 by querying the algorithm
 * catalog rather than naming algorithms in code. Each level method builds an AlgorithmFilter
 * pinned to one level, takes the first matching entry from getSupportedAlgorithms, copies its kty
 * and alg into a KeyRequest and calls generateKey. main runs the levels in order on one
 * authenticated SDK; an empty catalog result only skips that level, while any exception ends the
 * whole run.
 */
package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.AlgorithmFilter;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.secure.client.model.KeyRequest;

import java.util.List;
import java.util.Properties;

/**
 * Scenario 31: Security Level Matching.
 * 
 * Demonstrates how to select hybrid algorithms based on required security levels:
 * - Level 1: 128-bit security
 * - Level 3: 192-bit security
 * - Level 5: 256-bit security
 */
public final class ExampleScenario31 {

    private ExampleScenario31() {
        // Utility class
    }

    /**
     * Main entry point for the scenario.
     *
     * @param args command-line arguments (unused)
     */
    public static void main(String[] args) {
        // Exceptions from any level, whether from a catalog query or from key generation, land in
        // the single catch and stop the remaining levels; an empty filter result is not an
        // exception and is handled inside each method.
        try {
            System.out.println("=================================================================");
            System.out.println("  SCENARIO 31: Security Level Matching");
            System.out.println("=================================================================\n");

            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);

            demonstrateLevel1HybridKey(sdk);
            demonstrateLevel3HybridKey(sdk);
            demonstrateLevel5HybridKey(sdk);

            System.out.println("\n=================================================================");
            System.out.println("  ALL SECURITY LEVELS DEMONSTRATED SUCCESSFULLY");
            System.out.println("=================================================================");

        } catch (Exception e) {
            ExampleUtil.fatal("Scenario 31 failed", e);
        }
    }

    /**
     * Demonstrates Level 1 security (128-bit).
     */
    private static void demonstrateLevel1HybridKey(AuthenticatedSdk sdk) throws Exception {
        System.out.println("[1/3] LEVEL 1 (128-BIT SECURITY)");
        System.out.println("      Querying algorithm catalog for Level 1 hybrid algorithms...\n");

        // Query algorithm catalog for Level 1 hybrid algorithms
        AlgorithmFilter filter = AlgorithmFilter.builder()
                .withCategory(AlgorithmInfo.Category.HYBRID)
                .withMinSecurityLevel(1)
                .withMaxSecurityLevel(1)
                .withKeyOps("encrypt", "decrypt")
                .withStatus(AlgorithmInfo.Status.RECOMMENDED)
                .build();

        // Setting both the minimum and the maximum to 1 pins the query to level 1 exactly, so
        // higher-level entries are excluded; the encrypt and decrypt key operations and the
        // RECOMMENDED status narrow it further.
        List<AlgorithmInfo> level1Hybrids = sdk.getSupportedAlgorithms(filter);

        // An empty list prints a warning and returns before any KeyRequest is built, so no level 1
        // key is made, yet main still goes on to level 3.
        if (level1Hybrids.isEmpty()) {
            System.out.println("      ⚠ No Level 1 hybrid algorithms available");
            return;
        }

        // Select algorithm from catalog
        AlgorithmInfo selected = level1Hybrids.get(0);
        // The selected entry is simply index 0, so which algorithm wins depends on the order
        // getSupportedAlgorithms returns; the Found count reports how many entries matched in all.
        System.out.println("      Found: " + level1Hybrids.size() + " hybrid algorithm(s)");
        System.out.println("      Selected: " + selected.getAlg());
        System.out.println("      Key Type: " + selected.getKty());
        System.out.println("      Security Level: " + selected.getSecurityLevel());

        // kty and alg come straight from the catalog entry, so the request names a pair the
        // catalog advertised; only the KDF is chosen here, HKDF-SHA256 for this level.
        KeyRequest request = new KeyRequest()
                .kid("level1_hybrid_" + System.currentTimeMillis())
                .kty(selected.getKty())
                .alg(selected.getAlg())
                .kdf("HKDF-SHA256");

        KeyMetadata metadata = sdk.generateKey(request);

        System.out.println("\n      ✅ Generated: " + metadata.getKid());
        System.out.println("      Algorithm: " + metadata.getAlg());
        System.out.println("      KDF: " + metadata.getKdf() + "\n");
    }

    /**
     * Demonstrates Level 3 security (192-bit).
     */
    private static void demonstrateLevel3HybridKey(AuthenticatedSdk sdk) throws Exception {
        System.out.println("[2/3] LEVEL 3 (192-BIT SECURITY)");
        System.out.println("      Querying algorithm catalog for Level 3 hybrid algorithms...\n");

        // Query algorithm catalog for Level 3 hybrid algorithms
        AlgorithmFilter filter = AlgorithmFilter.builder()
                .withCategory(AlgorithmInfo.Category.HYBRID)
                .withMinSecurityLevel(3)
                .withMaxSecurityLevel(3)
                .withKeyOps("encrypt", "decrypt")
                .withStatus(AlgorithmInfo.Status.RECOMMENDED)
                .build();

        // Same query as for level 1 with both bounds set to 3; the handling afterwards differs
        // only in that the key type and returned KDF are not printed.
        List<AlgorithmInfo> level3Hybrids = sdk.getSupportedAlgorithms(filter);

        if (level3Hybrids.isEmpty()) {
            System.out.println("      ⚠ No Level 3 hybrid algorithms available");
            return;
        }

        AlgorithmInfo selected = level3Hybrids.get(0);
        System.out.println("      Found: " + level3Hybrids.size() + " hybrid algorithm(s)");
        System.out.println("      Selected: " + selected.getAlg());
        System.out.println("      Security Level: " + selected.getSecurityLevel());

        // Level 3 keeps HKDF-SHA256, the same KDF as level 1.
        KeyRequest request = new KeyRequest()
                .kid("level3_hybrid_" + System.currentTimeMillis())
                .kty(selected.getKty())
                .alg(selected.getAlg())
                .kdf("HKDF-SHA256");

        KeyMetadata metadata = sdk.generateKey(request);

        System.out.println("\n      ✅ Generated: " + metadata.getKid());
        System.out.println("      Algorithm: " + metadata.getAlg() + "\n");
    }

    /**
     * Demonstrates Level 5 security (256-bit).
     */
    private static void demonstrateLevel5HybridKey(AuthenticatedSdk sdk) throws Exception {
        System.out.println("[3/3] LEVEL 5 (256-BIT SECURITY)");
        System.out.println("      Querying algorithm catalog for Level 5 hybrid algorithms...\n");

        // Query algorithm catalog for Level 5 hybrid algorithms
        AlgorithmFilter filter = AlgorithmFilter.builder()
                .withCategory(AlgorithmInfo.Category.HYBRID)
                .withMinSecurityLevel(5)
                .withMaxSecurityLevel(5)
                .withKeyOps("encrypt", "decrypt")
                .withStatus(AlgorithmInfo.Status.RECOMMENDED)
                .build();

        // Both bounds are set to 5; if the catalog has no recommended level 5 hybrid, the method
        // returns after the warning and main still prints its success banner, since no exception
        // was raised.
        List<AlgorithmInfo> level5Hybrids = sdk.getSupportedAlgorithms(filter);

        if (level5Hybrids.isEmpty()) {
            System.out.println("      ⚠ No Level 5 hybrid algorithms available");
            return;
        }

        AlgorithmInfo selected = level5Hybrids.get(0);
        System.out.println("      Found: " + level5Hybrids.size() + " hybrid algorithm(s)");
        System.out.println("      Selected: " + selected.getAlg());
        System.out.println("      Security Level: " + selected.getSecurityLevel());

        // Level 5 is the only level here that requests HKDF-SHA512 instead of HKDF-SHA256.
        KeyRequest request = new KeyRequest()
                .kid("level5_hybrid_" + System.currentTimeMillis())
                .kty(selected.getKty())
                .alg(selected.getAlg())
                .kdf("HKDF-SHA512");

        KeyMetadata metadata = sdk.generateKey(request);

        System.out.println("\n      ✅ Generated: " + metadata.getKid());
        System.out.println("      Algorithm: " + metadata.getAlg() + "\n");
    }
}
