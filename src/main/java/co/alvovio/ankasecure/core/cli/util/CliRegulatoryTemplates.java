package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.core.cli.knowledge.AlgorithmKnowledge;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;
import co.alvovio.secure.client.model.KeyRequest;

import java.util.List;

/**
 * Regulatory compliance templates for common framework requirements.
 * <p>
 * This utility provides pre-configured key generation templates that comply with
 * specific regulatory frameworks including:
 * <ul>
 *   <li><b>BSI TR-02102-1</b> - German government guidance</li>
 *   <li><b>ANSSI RGS v2.0</b> - French government requirements</li>
 *   <li><b>ETSI TS 103 744</b> - European Telecommunications Standards</li>
 *   <li><b>EU Unified</b> - Multi-national European requirements</li>
 *   <li><b>NIST SP 800-227</b> - U.S. federal guidelines</li>
 *   <li><b>ENISA</b> - European Union Agency for Cybersecurity</li>
 * </ul>
 *
 * @see AlgorithmKnowledge
 */
public final class CliRegulatoryTemplates {

    private CliRegulatoryTemplates() {
        // Utility class - prevent instantiation
    }

    /**
     * Generates KeyRequest compliant with BSI TR-02102-1 (German government).
     * <p>
     * <b>BSI Requirements:</b>
     * <ul>
     *   <li>Hybrid cryptography mandatory</li>
     *   <li>Security Level 3+</li>
     *   <li>KEM: P-384 + ML-KEM-1024 → HKDF-SHA384</li>
     *   <li>Signature: Ed25519 + ML-DSA-65 → Policy ALL</li>
     * </ul>
     *
     * @param kid the key identifier
     * @param kty the key type (COMPOSITE_KEM_COMBINE or COMPOSITE_SIGNATURE)
     * @return a KeyRequest configured for BSI compliance
     */
    public static KeyRequest bsiHybrid(String kid, String kty) {
        // Each of the five fixed templates follows one shape: a KEM type gets an algorithm plus a
        // KDF and no verification policy, a signature type gets an algorithm plus policy ALL and
        // no KDF.
        String alg;
        String kdf = null;
        KeyRequest.VerificationPolicyEnum policy = null;

        // The type is checked with a literal-first equals, so a null type falls through to the
        // exception below and never throws NullPointerException.
        if ("COMPOSITE_KEM_COMBINE".equals(kty)) {
            // BSI TR-02102-1: P-384 + ML-KEM-1024
            alg = "P-384+ML-KEM-1024";
            kdf = "HKDF-SHA384";
        } else if ("COMPOSITE_SIGNATURE".equals(kty)) {
            // BSI TR-02102-1: Ed25519 + ML-DSA-65
            alg = "Ed25519+ML-DSA-65";
            policy = KeyRequest.VerificationPolicyEnum.ALL;
        } else {
            // Any other type, including null or different casing, is rejected here, so the builder
            // below is never reached with an unset algorithm.
            throw new IllegalArgumentException("Invalid key type for BSI template: " + kty);
        }

        KeyRequest request = new KeyRequest()
                .kid(kid)
                .kty(kty)
                .alg(alg);

        // Only the field chosen for this type is set; the other one stays unset on the request, so
        // a KEM request never has a policy and a signature request never has a KDF.
        if (kdf != null) {
            request.kdf(kdf);
        }
        if (policy != null) {
            request.verificationPolicy(policy);
        }
        return request;
    }

    /**
     * Generates KeyRequest compliant with ANSSI RGS v2.0 (French government).
     * <p>
     * <b>ANSSI Requirements:</b>
     * <ul>
     *   <li>Hybrid cryptography mandatory</li>
     *   <li>Security Level 3+</li>
     *   <li>KEM: P-256 + ML-KEM-768 → HKDF-SHA256</li>
     *   <li>Signature: P-384 + ML-DSA-87 → Policy ALL</li>
     * </ul>
     *
     * @param kid the key identifier
     * @param kty the key type (COMPOSITE_KEM_COMBINE or COMPOSITE_SIGNATURE)
     * @return a KeyRequest configured for ANSSI compliance
     */
    public static KeyRequest anssiHybrid(String kid, String kty) {
        // Unlike BSI, the ANSSI template uses the smaller P-256 + ML-KEM-768 pair for KEM but the
        // larger P-384 + ML-DSA-87 pair for signatures.
        String alg;
        String kdf = null;
        KeyRequest.VerificationPolicyEnum policy = null;

        // A null or unknown type goes to the exception below, as in the BSI template.
        if ("COMPOSITE_KEM_COMBINE".equals(kty)) {
            // ANSSI RGS v2.0: P-256 + ML-KEM-768
            alg = "P-256+ML-KEM-768";
            kdf = "HKDF-SHA256";
        } else if ("COMPOSITE_SIGNATURE".equals(kty)) {
            // ANSSI RGS v2.0: P-384 + ML-DSA-87
            alg = "P-384+ML-DSA-87";
            policy = KeyRequest.VerificationPolicyEnum.ALL;
        } else {
            throw new IllegalArgumentException("Invalid key type for ANSSI template: " + kty);
        }

        KeyRequest request = new KeyRequest()
                .kid(kid)
                .kty(kty)
                .alg(alg);

        // Exactly one of kdf or policy is non-null at this point, depending on which branch above
        // ran.
        if (kdf != null) {
            request.kdf(kdf);
        }
        if (policy != null) {
            request.verificationPolicy(policy);
        }
        return request;
    }

    /**
     * Generates KeyRequest compliant with ETSI TS 103 744 (European Telecom).
     * <p>
     * <b>ETSI Requirements:</b>
     * <ul>
     *   <li>CatKDF/CasKDF hybrid operations required</li>
     *   <li>KEM: X25519 + ML-KEM-768 → CatKDF</li>
     *   <li>Signature: Ed25519 + ML-DSA-65 → Policy ALL</li>
     * </ul>
     *
     * @param kid the key identifier
     * @param kty the key type (COMPOSITE_KEM_COMBINE or COMPOSITE_SIGNATURE)
     * @return a KeyRequest configured for ETSI compliance
     */
    public static KeyRequest etsiHybrid(String kid, String kty) {
        String alg;
        String kdf = null;
        KeyRequest.VerificationPolicyEnum policy = null;

        // ETSI is the only template that puts CatKDF in the KDF field; the others all use an HKDF
        // variant.
        if ("COMPOSITE_KEM_COMBINE".equals(kty)) {
            // ETSI TS 103 744: X25519 + ML-KEM-768 with CatKDF
            alg = "X25519+ML-KEM-768";
            kdf = "CatKDF";
        } else if ("COMPOSITE_SIGNATURE".equals(kty)) {
            // ETSI TS 103 744: Ed25519 + ML-DSA-65
            alg = "Ed25519+ML-DSA-65";
            policy = KeyRequest.VerificationPolicyEnum.ALL;
        } else {
            throw new IllegalArgumentException("Invalid key type for ETSI template: " + kty);
        }

        KeyRequest request = new KeyRequest()
                .kid(kid)
                .kty(kty)
                .alg(alg);

        // Only the KDF is set for KEM, and only the policy for signatures.
        if (kdf != null) {
            request.kdf(kdf);
        }
        if (policy != null) {
            request.verificationPolicy(policy);
        }
        return request;
    }

    /**
     * Generates KeyRequest compliant with EU Unified (Multi-national).
     * <p>
     * <b>EU Requirements:</b>
     * <ul>
     *   <li>Strictest EU requirements for all modes</li>
     *   <li>KEM: X25519 + ML-KEM-768 → HKDF-SHA256</li>
     *   <li>Signature: Ed25519 + ML-DSA-65 → Policy ALL</li>
     * </ul>
     *
     * @param kid the key identifier
     * @param kty the key type (COMPOSITE_KEM_COMBINE or COMPOSITE_SIGNATURE)
     * @return a KeyRequest configured for EU Unified compliance
     */
    public static KeyRequest euUnifiedHybrid(String kid, String kty) {
        // The algorithms and KDF chosen here match the ENISA template exactly; only the error text
        // differs.
        String alg;
        String kdf = null;
        KeyRequest.VerificationPolicyEnum policy = null;

        if ("COMPOSITE_KEM_COMBINE".equals(kty)) {
            // EU Unified: X25519 + ML-KEM-768
            alg = "X25519+ML-KEM-768";
            kdf = "HKDF-SHA256";
        } else if ("COMPOSITE_SIGNATURE".equals(kty)) {
            // EU Unified: Ed25519 + ML-DSA-65
            alg = "Ed25519+ML-DSA-65";
            policy = KeyRequest.VerificationPolicyEnum.ALL;
        } else {
            throw new IllegalArgumentException("Invalid key type for EU Unified template: " + kty);
        }

        KeyRequest request = new KeyRequest()
                .kid(kid)
                .kty(kty)
                .alg(alg);

        // Only the field chosen for this type is set on the request.
        if (kdf != null) {
            request.kdf(kdf);
        }
        if (policy != null) {
            request.verificationPolicy(policy);
        }
        return request;
    }

    /**
     * Generates KeyRequest compliant with ENISA recommendations (European Union).
     * <p>
     * <b>ENISA Requirements:</b>
     * <ul>
     *   <li>Risk-based hybrid approach</li>
     *   <li>KEM: X25519 + ML-KEM-768 → HKDF-SHA256</li>
     *   <li>Signature: Ed25519 + ML-DSA-65 → Policy ALL</li>
     * </ul>
     *
     * @param kid the key identifier
     * @param kty the key type (COMPOSITE_KEM_COMBINE or COMPOSITE_SIGNATURE)
     * @return a KeyRequest configured for ENISA compliance
     */
    public static KeyRequest enisaRiskBased(String kid, String kty) {
        // This uses the same algorithm choices as the EU Unified template.
        String alg;
        String kdf = null;
        KeyRequest.VerificationPolicyEnum policy = null;

        if ("COMPOSITE_KEM_COMBINE".equals(kty)) {
            // ENISA: X25519 + ML-KEM-768
            alg = "X25519+ML-KEM-768";
            kdf = "HKDF-SHA256";
        } else if ("COMPOSITE_SIGNATURE".equals(kty)) {
            // ENISA: Ed25519 + ML-DSA-65
            alg = "Ed25519+ML-DSA-65";
            policy = KeyRequest.VerificationPolicyEnum.ALL;
        } else {
            throw new IllegalArgumentException("Invalid key type for ENISA template: " + kty);
        }

        KeyRequest request = new KeyRequest()
                .kid(kid)
                .kty(kty)
                .alg(alg);

        // Only the field chosen for this type is set on the request.
        if (kdf != null) {
            request.kdf(kdf);
        }
        if (policy != null) {
            request.verificationPolicy(policy);
        }
        return request;
    }

    /**
     * Generates KeyRequest compliant with NIST SP 800-227 (U.S. Federal).
     * <p>
     * <b>NIST Requirements:</b>
     * <ul>
     *   <li>Hybrid algorithms optional</li>
     *   <li>Flexible security level selection</li>
     *   <li>Finds recommended hybrid algorithm for specified level</li>
     * </ul>
     *
     * @param kid        the key identifier
     * @param kty        the key type (COMPOSITE_KEM_COMBINE or COMPOSITE_SIGNATURE)
     * @param level      the desired security level
     * @param knowledge  algorithm knowledge service for smart selection
     * @return a KeyRequest configured for NIST compliance
     */
    public static KeyRequest nistHybrid(String kid, String kty, int level, AlgorithmKnowledge knowledge) {
        // Any type other than COMPOSITE_KEM_COMBINE, including null or an unknown value, is
        // treated as a signature request here and is never rejected, unlike the fixed templates.
        boolean forEncryption = "COMPOSITE_KEM_COMBINE".equals(kty);

        // Get hybrid algorithms for this level
        List<AlgorithmKnowledge.HybridAlgorithm> hybrids =
                knowledge.getHybridAlgorithms(forEncryption, level);

        // If no hybrid algorithms exist for this level, this fails with IllegalStateException, not
        // IllegalArgumentException, so callers need to handle both exception types.
        if (hybrids.isEmpty()) {
            throw new IllegalStateException(
                    "No NIST-compliant hybrid algorithms available for level " + level);
        }

        // Select first RECOMMENDED hybrid (or first available)
        AlgorithmKnowledge.HybridAlgorithm selected = hybrids.stream()
                .filter(h -> h.status() == AlgorithmInfo.Status.RECOMMENDED)
                .findFirst()
                .orElse(hybrids.get(0));

        // The request's kty is the caller's string as given, even when it was treated as a
        // signature type above.
        KeyRequest request = new KeyRequest()
                .kid(kid)
                .kty(kty)
                .alg(selected.alg());

        // The KDF is always HKDF-SHA256 here, whichever algorithm was selected for the level.
        if (forEncryption) {
            request.kdf("HKDF-SHA256");
        } else {
            request.verificationPolicy(KeyRequest.VerificationPolicyEnum.ALL);
        }

        return request;
    }

    /**
     * Returns a human-readable description of the specified regulatory template.
     *
     * @param templateName the template name (BSI, ANSSI, ETSI, EU_UNIFIED, NIST, ENISA)
     * @return a descriptive string explaining the template's requirements
     */
    public static String getTemplateDescription(String templateName) {
        // A switch on a String throws NullPointerException when given null, and names are
        // case-sensitive, so "bsi" gives "Unknown template".
        return switch (templateName) {
            case "BSI" -> "BSI TR-02102-1 (Germany) - Hybrid mandatory, Level 3+";
            case "ANSSI" -> "ANSSI RGS v2.0 (France) - Hybrid mandatory, Level 3+";
            case "ETSI" -> "ETSI TS 103 744 (EU Telecom) - CatKDF/CasKDF required";
            case "EU_UNIFIED" -> "EU Unified - Strictest EU requirements (all modes)";
            case "NIST" -> "NIST SP 800-227 (USA) - Hybrid optional, flexible";
            case "ENISA" -> "ENISA Guidelines (EU) - Risk-based hybrid";
            default -> "Unknown template";
        };
    }

    /**
     * Returns common use cases for the specified regulatory template.
     *
     * @param templateName the template name (BSI, ANSSI, ETSI, EU_UNIFIED, NIST, ENISA)
     * @return a string describing typical use cases
     */
    public static String getTemplateUseCases(String templateName) {
        // The default is an empty string, not a message, so callers cannot tell an unknown name
        // from a template with no use cases listed. A null name throws.
        return switch (templateName) {
            case "BSI" -> "German government, critical infrastructure";
            case "ANSSI" -> "French government, defense contractors";
            case "ETSI" -> "EU 5G/6G networks, telecom operators";
            case "EU_UNIFIED" -> "Multi-national EU operations";
            case "NIST" -> "US federal agencies, commercial";
            case "ENISA" -> "EU organizations, risk-based approach";
            default -> "";
        };
    }
}
