/*
 * Runs six key-generation requests against the authenticated SDK, each labelled with a regulatory
 * framework, and prints the requested settings beside the metadata the service returns. main loads
 * properties, authenticates once and passes the same AuthenticatedSdk to every demonstrate method
 * in a fixed order. Five methods send COMPOSITE_KEM_COMBINE requests with an explicit KDF; the
 * last sends a COMPOSITE_SIGNATURE request with a verification policy instead. The Configuration
 * lines are literal text, so they stay accurate only while they are edited together with the
 * request they describe.
 */
package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.secure.client.model.KeyRequest;

import java.util.Properties;

/**
 * Scenario 30: Regulatory Compliance Templates.
 * 
 * Demonstrates how to use different KDF options for various regulatory compliance requirements:
 * - BSI TR-02102-1 (Germany): Level 3 minimum (192-bit)
 * - ANSSI RGS v2.0 (France): Hybrid schemes for classified data
 * - ETSI TS 103 744 (EU Telecom): PQC for 5G/6G
 * - EU Unified: Flexible KDF selection
 * - NIST SP 800-227 (USA): FIPS-approved algorithms
 * - ENISA Guidelines (EU): Risk-based approach
 */
public final class ExampleScenario30 {

    private ExampleScenario30() {
        // Utility class
    }

    /**
     * Main entry point for the scenario.
     *
     * @param args command-line arguments (unused)
     */
    public static void main(String[] args) {
        // One try covers loading, authentication and all six requests, so the first exception ends
        // the run: later frameworks are not attempted, the success banner is not printed, and the
        // exception goes to ExampleUtil.fatal with the scenario label.
        try {
            System.out.println("=================================================================");
            System.out.println("  SCENARIO 30: Regulatory Compliance Templates");
            System.out.println("=================================================================\n");

            Properties props = ExampleUtil.loadProperties();
            // Authentication happens once here; every demonstrate call below receives this same
            // AuthenticatedSdk instance.
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);

            demonstrateBsiCompliance(sdk);
            demonstrateAnssiCompliance(sdk);
            demonstrateEtsiCompliance(sdk);
            demonstrateEuUnifiedCompliance(sdk);
            demonstrateNistCompliance(sdk);
            demonstrateEnisaCompliance(sdk);

            System.out.println("\n=================================================================");
            System.out.println("  ALL REGULATORY TEMPLATES DEMONSTRATED SUCCESSFULLY");
            System.out.println("=================================================================");

        } catch (Exception e) {
            ExampleUtil.fatal("Scenario 30 failed", e);
        }
    }

    /**
     * Demonstrates BSI TR-02102-1 (Germany) compliance.
     * - P-384 + ML-KEM-1024 hybrid key
     * - HKDF-SHA384 as KDF
     * - Hybrid keys mandatory for PQC algorithms
     */
    private static void demonstrateBsiCompliance(AuthenticatedSdk sdk) throws Exception {
        System.out.println("[1/6] BSI TR-02102-1 (GERMANY)");
        System.out.println("      Framework: Bundesamt für Sicherheit in der Informationstechnik");
        System.out.println("      Requirement: Hybrid keys MANDATORY for PQC algorithms\n");

        // The kid is a fixed framework prefix plus the current epoch milliseconds, so ids from
        // runs started at different milliseconds differ, and the six distinct prefixes keep ids
        // within one run apart even if two requests fall in the same millisecond. The alg string
        // joins a classical curve and a PQC KEM with a plus sign; the Classical and PQC lines
        // below echo those two halves by hand.
        KeyRequest request = new KeyRequest()
                .kid("bsi_germany_" + System.currentTimeMillis())
                .kty("COMPOSITE_KEM_COMBINE")
                .alg("P-384+ML-KEM-1024")
                .kdf("HKDF-SHA384");  // BSI-approved KDF

        System.out.println("      Configuration:");
        System.out.println("      - Type: COMPOSITE_KEM_COMBINE");
        System.out.println("      - Classical: P-384 (Level 3)");
        System.out.println("      - PQC: ML-KEM-1024 (Level 5)");
        System.out.println("      - KDF: HKDF-SHA384 (BSI-approved)");
        System.out.println("      - Min Level: 3 (192-bit)");

        // The lines after this call print values read back from the returned KeyMetadata, so they
        // show what was actually generated, whereas the Configuration lines above only restate the
        // request.
        KeyMetadata result = sdk.generateKey(request);

        System.out.println("\n      ✅ Generated: " + result.getKid());
        System.out.println("      Algorithm: " + result.getAlg());
        System.out.println("      KDF: " + result.getKdf());
        // The Compliance label is fixed text and is printed whatever getAlg or getKdf returned.
        System.out.println("      Compliance: BSI TR-02102-1 Level 3+\n");
    }

    /**
     * Demonstrates ANSSI RGS v2.0 (France) compliance.
     * - Hybrid schemes for classified data
     */
    private static void demonstrateAnssiCompliance(AuthenticatedSdk sdk) throws Exception {
        System.out.println("[2/6] ANSSI RGS v2.0 (FRANCE)");
        System.out.println("      Framework: Agence Nationale de la Sécurité des Systèmes d'Information");
        System.out.println("      Requirement: Hybrid schemes for classified data\n");

        // Same kty, alg and kdf as the NIST request further down; only the kid prefix differs, so
        // both calls ask the service for the same kind of key.
        KeyRequest request = new KeyRequest()
                .kid("anssi_france_" + System.currentTimeMillis())
                .kty("COMPOSITE_KEM_COMBINE")
                .alg("P-256+ML-KEM-768")
                .kdf("HKDF-SHA256");

        System.out.println("      Configuration:");
        System.out.println("      - Type: COMPOSITE_KEM_COMBINE");
        System.out.println("      - Classical: P-256 (Level 1)");
        System.out.println("      - PQC: ML-KEM-768 (Level 3)");
        System.out.println("      - KDF: HKDF-SHA256");

        KeyMetadata result = sdk.generateKey(request);

        // Unlike the BSI section, only the kid is read back from the result here, so the returned
        // algorithm and KDF are not shown.
        System.out.println("\n      ✅ Generated: " + result.getKid());
        System.out.println("      Compliance: ANSSI RGS v2.0\n");
    }

    /**
     * Demonstrates ETSI TS 103 744 (EU Telecom) compliance.
     * - PQC algorithms for 5G/6G network security
     */
    private static void demonstrateEtsiCompliance(AuthenticatedSdk sdk) throws Exception {
        System.out.println("[3/6] ETSI TS 103 744 (EU TELECOM)");
        System.out.println("      Framework: European Telecommunications Standards Institute");
        System.out.println("      Requirement: PQC algorithms for 5G/6G network security\n");

        // X25519 is the classical half here; the EU Unified request below repeats this exact kty,
        // alg and kdf under a different kid prefix.
        KeyRequest request = new KeyRequest()
                .kid("etsi_telecom_" + System.currentTimeMillis())
                .kty("COMPOSITE_KEM_COMBINE")
                .alg("X25519+ML-KEM-768")
                .kdf("HKDF-SHA256");

        System.out.println("      Configuration:");
        System.out.println("      - Type: COMPOSITE_KEM_COMBINE");
        System.out.println("      - Classical: X25519 (Curve25519)");
        System.out.println("      - PQC: ML-KEM-768 (Level 3)");
        System.out.println("      - KDF: HKDF-SHA256");

        KeyMetadata result = sdk.generateKey(request);

        System.out.println("\n      ✅ Generated: " + result.getKid());
        System.out.println("      Compliance: ETSI TS 103 744\n");
    }

    /**
     * Demonstrates EU Unified approach.
     * - Flexible KDF selection
     * - Multi-national compatibility
     */
    private static void demonstrateEuUnifiedCompliance(AuthenticatedSdk sdk) throws Exception {
        System.out.println("[4/6] EU UNIFIED (MULTI-NATIONAL)");
        System.out.println("      Framework: European Union Quantum-Safe Cryptography Guidelines");
        System.out.println("      Requirement: Flexible KDF support\n");

        KeyRequest request = new KeyRequest()
                .kid("eu_unified_" + System.currentTimeMillis())
                .kty("COMPOSITE_KEM_COMBINE")
                .alg("X25519+ML-KEM-768")
                .kdf("HKDF-SHA256");

        System.out.println("      Configuration:");
        System.out.println("      - Type: COMPOSITE_KEM_COMBINE");
        System.out.println("      - Algorithm: X25519+ML-KEM-768");
        // The "(flexible)" tag is printout text only; the request itself fixes HKDF-SHA256 like
        // the other KEM sections.
        System.out.println("      - KDF: HKDF-SHA256 (flexible)");

        KeyMetadata result = sdk.generateKey(request);

        System.out.println("\n      ✅ Generated: " + result.getKid());
        System.out.println("      Compliance: EU Unified Guidelines\n");
    }

    /**
     * Demonstrates NIST SP 800-227 (USA) compliance.
     * - FIPS-approved algorithms
     * - NIST-standardized PQC algorithms
     */
    private static void demonstrateNistCompliance(AuthenticatedSdk sdk) throws Exception {
        System.out.println("[5/6] NIST SP 800-227 (USA)");
        System.out.println("      Framework: National Institute of Standards and Technology");
        System.out.println("      Requirement: FIPS-approved algorithms\n");

        // P-256 plus ML-KEM-768 with HKDF-SHA256, matching the ANSSI request; the FIPS references
        // live only in the printed lines and the trailing comment, not in any request field.
        KeyRequest request = new KeyRequest()
                .kid("nist_usa_" + System.currentTimeMillis())
                .kty("COMPOSITE_KEM_COMBINE")
                .alg("P-256+ML-KEM-768")
                .kdf("HKDF-SHA256");  // FIPS 140-3 approved

        System.out.println("      Configuration:");
        System.out.println("      - Type: COMPOSITE_KEM_COMBINE");
        System.out.println("      - Classical: P-256 (FIPS 186-4)");
        System.out.println("      - PQC: ML-KEM-768 (FIPS 203)");
        System.out.println("      - KDF: HKDF-SHA256 (FIPS 140-3)");

        KeyMetadata result = sdk.generateKey(request);

        System.out.println("\n      ✅ Generated: " + result.getKid());
        System.out.println("      Compliance: NIST SP 800-227 (FIPS)\n");
    }

    /**
     * Demonstrates ENISA Guidelines (EU) compliance.
     * - Risk-based approach for critical infrastructure
     */
    private static void demonstrateEnisaCompliance(AuthenticatedSdk sdk) throws Exception {
        System.out.println("[6/6] ENISA GUIDELINES (EU)");
        System.out.println("      Framework: European Union Agency for Cybersecurity");
        System.out.println("      Requirement: Risk-based approach for critical infrastructure\n");

        // The only signature key in this scenario: no kdf is set, and verificationPolicy ALL is
        // sent instead; the printed line below describes ALL as requiring both the Ed25519 and the
        // ML-DSA-44 signature.
        KeyRequest request = new KeyRequest()
                .kid("enisa_eu_" + System.currentTimeMillis())
                .kty("COMPOSITE_SIGNATURE")
                .alg("Ed25519+ML-DSA-44")
                .verificationPolicy(KeyRequest.VerificationPolicyEnum.ALL);

        System.out.println("      Configuration:");
        System.out.println("      - Type: COMPOSITE_SIGNATURE");
        System.out.println("      - Classical: Ed25519");
        System.out.println("      - PQC: ML-DSA-44 (Level 1)");
        System.out.println("      - Verification: ALL (both signatures required)");

        // A failure here propagates to main; as this is the last step, only the closing banner is
        // then left unprinted.
        KeyMetadata result = sdk.generateKey(request);

        System.out.println("\n      ✅ Generated: " + result.getKid());
        System.out.println("      Compliance: ENISA PQC Guidelines\n");
    }
}
