/*
 * Generates two composite KEM keys that share kty COMPOSITE_KEM_COMBINE and alg X25519+ML-KEM-768
 * and differ only in the requested KDF, HKDF-SHA256 versus HKDF-SHA512. main creates both keys on
 * one authenticated SDK and then hands the two returned KeyMetadata objects to compareKdfs, which
 * makes no service call and only prints. The performance and output-size figures it shows are
 * literal text, not measurements taken from these calls.
 */
package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.secure.client.model.KeyRequest;

import java.util.Properties;

/**
 * Scenario 32: KDF Selection Comparison.
 * 
 * Compares two KDF options for composite hybrid keys:
 * - HKDF-SHA256: Faster, suitable for standard deployments (Level 1-3)
 * - HKDF-SHA512: Recommended for high-security deployments (Level 5)
 */
public final class ExampleScenario32 {

    private ExampleScenario32() {
        // Utility class
    }

    /**
     * Main entry point for the scenario.
     *
     * @param args command-line arguments (unused)
     */
    public static void main(String[] args) {
        // If the second generation fails, the exception skips compareKdfs, so the comparison is
        // printed only once both keys exist.
        try {
            System.out.println("=================================================================");
            System.out.println("  SCENARIO 32: KDF Comparison (HKDF-SHA256 vs HKDF-SHA512)");
            System.out.println("=================================================================\n");

            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);

            // Each generator builds its own kid, and the distinct prefixes keep the two ids apart
            // even when both fall within one millisecond.
            KeyMetadata sha256Key = generateWithHkdfSha256(sdk);
            KeyMetadata sha512Key = generateWithHkdfSha512(sdk);

            compareKdfs(sha256Key, sha512Key);

            System.out.println("\n=================================================================");
            System.out.println("  KDF COMPARISON COMPLETE");
            System.out.println("=================================================================");

        } catch (Exception e) {
            ExampleUtil.fatal("Scenario 32 failed", e);
        }
    }

    /**
     * Generates a composite key using HKDF-SHA256.
     * - 256-bit output
     * - Faster performance
     * - Suitable for Level 1-3 security
     */
    private static KeyMetadata generateWithHkdfSha256(AuthenticatedSdk sdk) throws Exception {
        System.out.println("[1/2] Generating composite key with HKDF-SHA256...\n");

        // Keeping kty and alg equal to the SHA-512 request leaves the KDF as the single variable
        // being compared.
        KeyRequest request = new KeyRequest()
                .kid("kdf_sha256_" + System.currentTimeMillis())
                .kty("COMPOSITE_KEM_COMBINE")
                .alg("X25519+ML-KEM-768")
                .kdf("HKDF-SHA256");

        KeyMetadata metadata = sdk.generateKey(request);

        System.out.println("      ✅ Generated: " + metadata.getKid());
        System.out.println("      Algorithm: " + metadata.getAlg());
        System.out.println("      KDF: " + metadata.getKdf());
        System.out.println("      Performance: Faster (SHA-256 is optimized on most platforms)");
        System.out.println("      Use case: Standard deployments, Level 1-3 keys\n");

        // Returned so that compareKdfs can print this key's kid without another lookup.
        return metadata;
    }

    /**
     * Generates a composite key using HKDF-SHA512.
     * - 512-bit output
     * - Slightly slower
     * - Recommended for Level 5 keys
     * - Suited for BSI compliance
     */
    private static KeyMetadata generateWithHkdfSha512(AuthenticatedSdk sdk) throws Exception {
        System.out.println("[2/2] Generating composite key with HKDF-SHA512...\n");

        // Identical to the SHA-256 request except for the kid prefix and the kdf value.
        KeyRequest request = new KeyRequest()
                .kid("kdf_sha512_" + System.currentTimeMillis())
                .kty("COMPOSITE_KEM_COMBINE")
                .alg("X25519+ML-KEM-768")
                .kdf("HKDF-SHA512");

        KeyMetadata metadata = sdk.generateKey(request);

        System.out.println("      ✅ Generated: " + metadata.getKid());
        System.out.println("      Algorithm: " + metadata.getAlg());
        System.out.println("      KDF: " + metadata.getKdf());
        System.out.println("      Performance: Slightly slower (larger hash output)");
        System.out.println("      Use case: High-security deployments, Level 5 keys, BSI compliance\n");

        return metadata;
    }

    /**
     * Compares the two KDF options and provides recommendations.
     */
    private static void compareKdfs(KeyMetadata sha256Key, KeyMetadata sha512Key) {
        // Only getKid and getAlg are read from the metadata here; the KDF each key actually
        // received is printed earlier by the generators through getKdf.
        System.out.println("=================================================================");
        System.out.println("  KDF COMPARISON");
        System.out.println("=================================================================");
        System.out.println();
        System.out.println("  HKDF-SHA256:");
        System.out.println("  - KID: " + sha256Key.getKid());
        System.out.println("  - Output: 256-bit derived key");
        System.out.println("  - Speed: ~15% faster");
        System.out.println("  - Recommended for: Level 1-3 keys");
        System.out.println();
        System.out.println("  HKDF-SHA512:");
        System.out.println("  - KID: " + sha512Key.getKid());
        System.out.println("  - Output: 512-bit derived key");
        System.out.println("  - Speed: Baseline");
        System.out.println("  - Recommended for: Level 5 keys, regulatory compliance");
        System.out.println();
        // Only the first key's algorithm is printed, for both keys; the line stays accurate only
        // while the two generators keep requesting the same alg.
        System.out.println("  Both keys use: " + sha256Key.getAlg());
        System.out.println("  Difference: Only KDF selection impacts secret combination");
    }
}
