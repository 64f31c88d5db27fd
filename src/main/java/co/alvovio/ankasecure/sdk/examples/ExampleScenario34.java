/*
 * Runs three key-rotation demonstrations in order against one authenticated SDK session. Each
 * demonstration creates a starting key with generateKey, builds a KeyRequest for a successor,
 * calls rotateKey with the old kid, and prints fields of the returned metadata. main creates the
 * temp directory, loads properties and authenticates before any demonstration runs. The three
 * methods share no state and each builds its own key IDs from the clock, but an exception in any
 * of them skips the ones after it.
 */
package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.secure.client.model.KeyRequest;

import java.nio.file.Path;
import java.util.Properties;

/**
 * Scenario 34: Composite Key Rotation
 * 
 * Demonstrates rotating composite keys including migration from
 * simple keys to composite keys.
 */
public final class ExampleScenario34 {

    /**
     * Relative to the working directory; in this class it is only passed to ensureTempDir at the
     * start of main.
     */
    private static final java.nio.file.Path TEMP_DIR = Path.of("temp_files");

    /**
     * Private so the class cannot be instantiated; it is used only through its static main.
     */
    private ExampleScenario34() {
    }

    public static void main(String[] args) {
        try {
            System.out.println("=================================================================");
            System.out.println("  SCENARIO 34: Composite Key Rotation");
            System.out.println("=================================================================\n");

            // Setup order matters: authenticate consumes the properties loaded on the line before
            // it.
            ExampleUtil.ensureTempDir(TEMP_DIR);
            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);

            // Fixed order [1/3], [2/3], [3/3] to match the printed headings; the keys one
            // demonstration creates are not used by the next.
            demonstrateSimpleToCompositeRotation(sdk);
            demonstrateCompositeToCompositeRotation(sdk);
            demonstrateKdfUpgrade(sdk);

            System.out.println("\n=================================================================");
            System.out.println("  ALL ROTATION PATTERNS DEMONSTRATED");
            System.out.println("=================================================================");

        } catch (Exception e) {
            // Every checked or runtime exception from setup or any demonstration ends up here, so
            // one failure stops the whole run and goes to ExampleUtil.fatal.
            ExampleUtil.fatal("Scenario 34 failed", e);
        }
    }

    private static void demonstrateSimpleToCompositeRotation(AuthenticatedSdk sdk)
            throws Exception {
        System.out.println("[1/3] ROTATE SIMPLE → COMPOSITE (Classical → Hybrid)\n");

        // Create simple key
        String simpleKid = "simple_rsa_" + System.currentTimeMillis();
        // The kid above appends System.currentTimeMillis(), giving IDs such as simple_rsa_<millis>
        // that differ between runs; this starting key sets no kdf.
        KeyRequest simpleRequest = new KeyRequest()
                .kid(simpleKid)
                .kty("RSA")
                .alg("RSA-4096");

        KeyMetadata simpleKey = sdk.generateKey(simpleRequest);
        System.out.println("      Original key created: " + simpleKey.getKid());
        System.out.println("      Type: " + simpleKey.getKty());
        System.out.println("      Algorithm: " + simpleKey.getAlg());
        System.out.println();

        // Rotate to composite
        String compositeKid = "hybrid_successor_" + System.currentTimeMillis();
        // The successor changes kty and alg and adds a kdf. Its kid takes a second clock reading,
        // which may equal the first, but the distinct prefix keeps the two IDs apart.
        KeyRequest compositeRequest = new KeyRequest()
                .kid(compositeKid)
                .kty("COMPOSITE_KEM_COMBINE")
                .alg("X25519+ML-KEM-768")
                .kdf("HKDF-SHA256");

        // The rotateKey call below passes simpleKid as the key being replaced and compositeRequest
        // for its successor; the returned metadata describes the new key, and getPreviousKid shows
        // the link back.
        System.out.println("      Rotating to hybrid key (X25519+ML-KEM-768)...");
        System.out.println("      Note: RSA supports sign/verify, COMPOSITE_KEM_COMBINE does not");
        System.out.println("            Acknowledging capability reduction...");

        // true acknowledges the capability reduction
        KeyMetadata rotated = sdk.rotateKey(simpleKid, compositeRequest, true);

        System.out.println("\n      ✅ Rotation complete");
        System.out.println("      New KID: " + rotated.getKid());
        System.out.println("      New Type: " + rotated.getKty());
        System.out.println("      New Algorithm: " + rotated.getAlg());
        System.out.println("      KDF: " + rotated.getKdf());
        System.out.println("      Previous KID: " + rotated.getPreviousKid());
        // This line and the next are fixed text, not values read from the rotation result.
        System.out.println("      Capability reduction: Lost sign/verify operations");
        System.out.println("      Migration: Classical RSA → Quantum-resistant hybrid\n");
    }

    /**
     * Same shape as the first demonstration, but both keys are COMPOSITE_KEM_COMBINE and neither
     * request sets a kdf.
     */
    private static void demonstrateCompositeToCompositeRotation(AuthenticatedSdk sdk)
            throws Exception {
        System.out.println("[2/3] ROTATE COMPOSITE → COMPOSITE (Security Level Upgrade)\n");

        // Create a Level 3 composite key
        String level3Kid = "hybrid_level3_" + System.currentTimeMillis();
        KeyRequest level3Request = new KeyRequest()
                .kid(level3Kid)
                .kty("COMPOSITE_KEM_COMBINE")
                .alg("X25519+ML-KEM-768");

        KeyMetadata level3Key = sdk.generateKey(level3Request);
        System.out.println("      Original key: " + level3Key.getKid());
        System.out.println("      Algorithm: " + level3Key.getAlg() + " (X25519 + ML-KEM Level 3)");
        System.out.println();

        // Rotate to Level 5 composite
        String level5Kid = "hybrid_level5_" + System.currentTimeMillis();
        KeyRequest level5Request = new KeyRequest()
                .kid(level5Kid)
                .kty("COMPOSITE_KEM_COMBINE")
                .alg("X448+ML-KEM-1024");

        System.out.println("      Upgrading to Level 5...");
        // Passes false for the acknowledgment flag, unlike the first demonstration; here the kty
        // stays the same and only the algorithm pair changes.
        KeyMetadata upgraded = sdk.rotateKey(level3Kid, level5Request, false);

        System.out.println("\n      ✅ Security upgrade complete");
        // The "(Level 5)" suffix is appended as fixed text whatever algorithm the result reports.
        System.out.println("      New Algorithm: " + upgraded.getAlg() + " (Level 5)");
        System.out.println("      Previous KID: " + upgraded.getPreviousKid());
        System.out.println("      Upgrade: X25519+ML-KEM-768 → X448+ML-KEM-1024\n");
    }

    /**
     * Keeps kty and alg the same in both requests, so the kdf value is the only field that differs
     * between the old and new key.
     */
    private static void demonstrateKdfUpgrade(AuthenticatedSdk sdk)
            throws Exception {
        System.out.println("[3/3] ROTATE WITH KDF UPGRADE (SHA256 → SHA512)\n");

        // Create key with SHA256
        String sha256Kid = "hybrid_sha256_" + System.currentTimeMillis();
        KeyRequest sha256Request = new KeyRequest()
                .kid(sha256Kid)
                .kty("COMPOSITE_KEM_COMBINE")
                .alg("X25519+ML-KEM-768")
                .kdf("HKDF-SHA256");

        KeyMetadata sha256Key = sdk.generateKey(sha256Request);
        System.out.println("      Original key: " + sha256Key.getKid());
        System.out.println("      KDF: " + sha256Key.getKdf());
        System.out.println();

        // Upgrade to SHA512
        String sha512Kid = "hybrid_sha512_" + System.currentTimeMillis();
        KeyRequest sha512Request = new KeyRequest()
                .kid(sha512Kid)
                .kty("COMPOSITE_KEM_COMBINE")
                .alg("X25519+ML-KEM-768")
                .kdf("HKDF-SHA512");

        System.out.println("      Upgrading KDF...");
        // Rotation with false for the acknowledgment flag, as in the second demonstration.
        KeyMetadata upgraded = sdk.rotateKey(sha256Kid, sha512Request, false);

        System.out.println("\n      ✅ KDF upgrade complete");
        // Read from the returned metadata, so this shows the kdf the new key actually reports,
        // unlike the fixed upgrade text two lines below.
        System.out.println("      New KDF: " + upgraded.getKdf());
        System.out.println("      Previous KID: " + upgraded.getPreviousKid());
        System.out.println("      Upgrade: HKDF-SHA256 → HKDF-SHA512\n");
    }
}
