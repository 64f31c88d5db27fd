/*
 * Runs four catalog queries through getSupportedAlgorithms, each built with AlgorithmFilter using
 * category HYBRID and status RECOMMENDED plus a different extra criterion: none, an exact security
 * level with encrypt and decrypt, a NIST standard, or sign and verify operations. The first and
 * third queries only list their matches; the second and fourth generate a key from the first
 * match, copying its kty and alg. main runs them in order on one authenticated SDK, and any
 * exception ends the run before the remaining steps.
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
 * Scenario 33: Algorithm Discovery and Selection.
 * 
 * Demonstrates different strategies for discovering and selecting algorithms:
 * - Query by category (HYBRID)
 * - Query by security level
 * - Query by compliance standard
 * - Query by operational capabilities
 */
public final class ExampleScenario33 {

    private ExampleScenario33() {
        // Utility class
    }

    /**
     * Main entry point for the scenario.
     *
     * @param args command-line arguments (unused)
     */
    public static void main(String[] args) {
        // Empty query results are not errors here, so the success banner appears even when every
        // list came back empty; only thrown exceptions reach the catch.
        try {
            System.out.println("=================================================================");
            System.out.println("  SCENARIO 33: Algorithm Discovery and Selection");
            System.out.println("=================================================================\n");

            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);

            discoverAllHybridAlgorithms(sdk);
            discoverBySecurityLevel(sdk);
            discoverByComplianceStandard(sdk);
            discoverCompositeSignatures(sdk);

            System.out.println("\n=================================================================");
            System.out.println("  ALGORITHM DISCOVERY PATTERNS DEMONSTRATED");
            System.out.println("=================================================================");

        } catch (Exception e) {
            ExampleUtil.fatal("Scenario 33 failed", e);
        }
    }

    /**
     * Discovers all available hybrid algorithms.
     */
    private static void discoverAllHybridAlgorithms(AuthenticatedSdk sdk) throws Exception {
        System.out.println("[1/4] DISCOVER ALL HYBRID ALGORITHMS");
        System.out.println();

        // With no level, key-operation or standard criterion this is the broadest of the four
        // queries; the later steps narrow the same category and status.
        AlgorithmFilter filter = AlgorithmFilter.builder()
                .withCategory(AlgorithmInfo.Category.HYBRID)
                .withStatus(AlgorithmInfo.Status.RECOMMENDED)
                .build();

        List<AlgorithmInfo> hybrids = sdk.getSupportedAlgorithms(filter);

        // An empty list prints a count of 0 and no entries.
        System.out.println("      Found " + hybrids.size() + " hybrid algorithms:");
        hybrids.forEach(alg -> System.out.println("      - " + alg.getKty() + ": " + alg.getAlg() + 
                " (Level " + alg.getSecurityLevel() + ")"));
        System.out.println();
    }

    /**
     * Discovers hybrid algorithms for a specific security level.
     */
    private static void discoverBySecurityLevel(AuthenticatedSdk sdk) throws Exception {
        System.out.println("[2/4] DISCOVER BY SECURITY LEVEL");
        System.out.println();

        // Query for Level 3 KEM algorithms
        AlgorithmFilter filter = AlgorithmFilter.builder()
                .withCategory(AlgorithmInfo.Category.HYBRID)
                .withMinSecurityLevel(3)
                .withMaxSecurityLevel(3)
                .withKeyOps("encrypt", "decrypt")
                .withStatus(AlgorithmInfo.Status.RECOMMENDED)
                .build();

        // Minimum and maximum both set to 3 pin the query to level 3 exactly.
        List<AlgorithmInfo> level3Hybrids = sdk.getSupportedAlgorithms(filter);

        // When no entry matches, the block is skipped without a warning, so only the trailing
        // blank line is printed and no key is made.
        if (!level3Hybrids.isEmpty()) {
            // The first entry is taken, so the catalog's ordering decides which algorithm becomes
            // the key.
            AlgorithmInfo selected = level3Hybrids.get(0);
            System.out.println("      Selected algorithm: " + selected.getAlg());
            System.out.println("      Security level: " + selected.getSecurityLevel());
            System.out.println("      Key operations: " + selected.getKeyOps());

            // Nothing in this request names an algorithm directly: kty and alg come from the
            // catalog entry, and only HKDF-SHA256 is fixed by hand.
            KeyRequest request = new KeyRequest()
                    .kid("auto_selected_level3_" + System.currentTimeMillis())
                    .kty(selected.getKty())
                    .alg(selected.getAlg())
                    .kdf("HKDF-SHA256");

            KeyMetadata metadata = sdk.generateKey(request);

            System.out.println("\n      ✅ Key created: " + metadata.getKid());
            System.out.println("      Algorithm: " + metadata.getAlg());
        }
        System.out.println();
    }

    /**
     * Discovers algorithms for a specific compliance standard.
     */
    private static void discoverByComplianceStandard(AuthenticatedSdk sdk) throws Exception {
        System.out.println("[3/4] DISCOVER BY COMPLIANCE STANDARD");
        System.out.println();

        // Query for NIST-standardized hybrid algorithms
        AlgorithmFilter filter = AlgorithmFilter.builder()
                .withCategory(AlgorithmInfo.Category.HYBRID)
                .withStandards("NIST")
                .withStatus(AlgorithmInfo.Status.RECOMMENDED)
                .build();

        // The string NIST is passed as the standards criterion; each entry then prints its whole
        // getStandards value rather than just the matched name.
        List<AlgorithmInfo> nistHybrids = sdk.getSupportedAlgorithms(filter);

        System.out.println("      NIST-standardized hybrids: " + nistHybrids.size());
        nistHybrids.forEach(alg -> System.out.println("      - " + alg.getAlg() + 
                " (Standards: " + alg.getStandards() + ")"));
        System.out.println();
    }

    /**
     * Discovers composite signature algorithms.
     */
    private static void discoverCompositeSignatures(AuthenticatedSdk sdk) throws Exception {
        System.out.println("[4/4] DISCOVER COMPOSITE SIGNATURE ALGORITHMS");
        System.out.println();

        AlgorithmFilter filter = AlgorithmFilter.builder()
                .withCategory(AlgorithmInfo.Category.HYBRID)
                .withKeyOps("sign", "verify")
                .withStatus(AlgorithmInfo.Status.RECOMMENDED)
                .build();

        // This filter asks for the sign and verify key operations instead of encrypt and decrypt;
        // no level bound is set, so an entry of any recommended level can come first.
        List<AlgorithmInfo> signatureHybrids = sdk.getSupportedAlgorithms(filter);

        if (!signatureHybrids.isEmpty()) {
            AlgorithmInfo selected = signatureHybrids.get(0);
            System.out.println("      Selected: " + selected.getAlg());
            System.out.println("      Key type: " + selected.getKty());
            System.out.println("      Operations: " + selected.getKeyOps());

            // This request takes verificationPolicy ALL and no kdf, the same shape as the ENISA
            // request in Scenario 30; kty is whatever the catalog entry reports.
            KeyRequest request = new KeyRequest()
                    .kid("auto_dual_sig_" + System.currentTimeMillis())
                    .kty(selected.getKty())
                    .alg(selected.getAlg())
                    .verificationPolicy(KeyRequest.VerificationPolicyEnum.ALL);

            KeyMetadata metadata = sdk.generateKey(request);

            System.out.println("\n      ✅ Created: " + metadata.getKid());
            System.out.println("      Algorithm: " + metadata.getAlg());
            // The returned kty is printed beside the catalog entry's kty shown above, so any
            // difference between request and result is visible.
            System.out.println("      Type: " + metadata.getKty());
        }
        System.out.println();
    }
}
