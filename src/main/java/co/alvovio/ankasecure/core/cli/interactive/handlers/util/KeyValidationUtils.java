package co.alvovio.ankasecure.core.cli.interactive.handlers.util;

import co.alvovio.secure.client.model.KeyRequest;

import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * Utility class for common validation and key analysis operations.
 * 
 * <p>
 * Provides helper methods for:
 * <ul>
 * <li>JSON parsing with defaults</li>
 * <li>Key type descriptions</li>
 * <li>Fingerprint calculation</li>
 * <li>Lifecycle parameter application</li>
 * </ul>
 * </p>
 * 
 */
public final class KeyValidationUtils {

    /**
     * Shared formatter for expiry timestamps; ISO_OFFSET_DATE_TIME includes the zone offset so the
     * server can parse an absolute instant.
     */
    private static final DateTimeFormatter ISO_FORMATTER = DateTimeFormatter.ISO_OFFSET_DATE_TIME;

    private KeyValidationUtils() {
        // Prevent instantiation
    }

    /**
     * Get human-readable description for key type.
     * 
     * @param kty Key type
     * @return Description
     */
    public static String getKeyTypeDescription(String kty) {
        // A null kty throws NullPointerException from the switch rather than reaching the default;
        // any unlisted string, including a case variant such as "rsa", returns "Unknown key type".
        return switch (kty) {
            // Classical Algorithms
            case "RSA" -> "RSA encryption and signatures";
            case "EC" -> "Elliptic Curve cryptography";
            case "OKP" -> "Edwards Curve Keys (Ed25519, Ed448)";
            case "oct" -> "Symmetric Key Material (AES, ChaCha20)";

            // PQC Encapsulation Algorithms
            case "ML-KEM" -> "Post-Quantum Key Encapsulation (Kyber)";
            case "HQC" -> "Hamming Quasi-Cyclic - Post-Quantum KEM";
            case "FRODO" -> "FrodoKEM - Post-Quantum Key Encapsulation";
            case "CMCE" -> "Classic McEliece - Post-Quantum KEM";
            case "BIKE" -> "Bit Flipping Key Encapsulation - Post-Quantum KEM";
            case "SABER" -> "SABER - Post-Quantum Key Encapsulation";
            case "NTRU" -> "NTRU - Post-Quantum Key Encapsulation";
            case "NTRUPRIME" -> "NTRU Prime - Post-Quantum Key Encapsulation";

            // PQC Digital Signature Algorithms
            case "ML-DSA" -> "Post-Quantum Digital Signatures (Dilithium)";
            case "FALCON" -> "Falcon Post-Quantum Signatures";
            case "SLH-DSA" -> "SLH-DSA (SPHINCS+) Signatures";
            case "XMSS" -> "eXtended Merkle Signature Scheme - PQ Signatures";
            case "LMS" -> "Leighton-Micali Signatures - Hash-Based PQ Signatures";

            // Regional Cryptography Standards
            case "SM2" -> "ShangMi 2 - Chinese National Elliptic Curve Standard";
            case "GOST-EC" -> "GOST Elliptic Curve - Russian Cryptographic Standard";

            // Composite Modes (Hybrid Classical + PQC)
            case "COMPOSITE_KEM_COMBINE" -> "Hybrid Classical + Post-Quantum Key Encapsulation";
            case "COMPOSITE_SIGNATURE" -> "Hybrid Classical + Post-Quantum Digital Signatures";

            default -> "Unknown key type";
        };
    }

    /**
     * Safely extract string from JSON object with default value.
     * 
     * <p>
     * Returns the default value if the key doesn't exist or is null.
     * </p>
     * 
     * @param obj          JSON object
     * @param key          Property key
     * @param defaultValue Default value
     * @return String value or default
     */
    public static String getJsonStringOrDefault(JsonObject obj, String key, String defaultValue) {
        // Checks presence and JSON null before reading; a present value of the wrong shape, such
        // as an object or array, still throws from getAsString.
        return obj.has(key) && !obj.get(key).isJsonNull()
                ? obj.get(key).getAsString()
                : defaultValue;
    }

    /**
     * Safely extract boolean from JSON object with default value.
     * 
     * <p>
     * Returns the default value if the key doesn't exist or is null.
     * </p>
     * 
     * @param obj          JSON object
     * @param key          Property key
     * @param defaultValue Default value
     * @return Boolean value or default
     */
    public static boolean getJsonBooleanOrDefault(JsonObject obj, String key, boolean defaultValue) {
        // Same guard as the string variant; only missing or JSON null keys fall back, so a
        // non-boolean value still throws from getAsBoolean.
        return obj.has(key) && !obj.get(key).isJsonNull()
                ? obj.get(key).getAsBoolean()
                : defaultValue;
    }

    /**
     * Calculate a fingerprint for display purposes.
     * 
     * <p>
     * Computes a SHA-256 digest of the decoded public key material.
     * </p>
     * 
     * <p>
     * <b>Note:</b> This implementation is for display/identification purposes only.
     * </p>
     * 
     * @param publicKeyPem Public key PEM
     * @return Fingerprint string (SHA-256, Base64 without padding)
     */
    public static String calculateFingerprint(String publicKeyPem) {
        try {
            // Strips the PEM armour lines and whitespace, decodes the Base64 body and hashes the
            // resulting key bytes with SHA-256.
            String body = publicKeyPem.replaceAll("-----[^-]+-----", "").replaceAll("\\s", "");
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(Base64.getDecoder().decode(body));
            return "SHA256:" + Base64.getEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            // Catches the NullPointerException from a null PEM, so callers get a display string
            // instead of an exception.
            return "Error calculating fingerprint";
        }
    }

    /**
     * Apply lifecycle parameters to key request.
     * 
     * <p>
     * Sets usage limits, expiration, and exportability on the request if
     * specified.
     * </p>
     * 
     * @param request   Key request
     * @param lifecycle Lifecycle settings
     */
    public static void applyLifecycleToRequest(KeyRequest request, LifecycleSettings lifecycle) {
        // Each setting is applied only when non-null, so unset fields leave whatever the request
        // already holds.
        if (lifecycle.maxUsageLimit() != null) {
            request.maxUsageLimit(lifecycle.maxUsageLimit());
        }

        if (lifecycle.validityDays() != null) {
            // Expiry counts from the current UTC time; for example validityDays 730 gives an
            // instant two years of days later, written with a "Z" offset by the ISO offset
            // formatter.
            ZonedDateTime expiresAt = ZonedDateTime.now(ZoneOffset.UTC)
                    .plusDays(lifecycle.validityDays());
            request.expiresAt(expiresAt.format(ISO_FORMATTER));
        }

        if (lifecycle.exportable() != null) {
            request.exportable(lifecycle.exportable());
        }
    }

    /**
     * Lifecycle settings for key generation/rotation.
     * 
     */
    public record LifecycleSettings(
            Integer maxUsageLimit,
            Integer softUsageLimit,
            Integer validityDays,
            Boolean exportable) {
    }
}
