/*
 * Converts JWE and JWS tokens between the dot-separated compact form and the JSON form that holds
 * a recipients or signatures array. The compact-to-JSON methods split on dots, check the segment
 * count, and build insertion-ordered maps that the shared mapper writes out. The JSON-to-compact
 * methods parse into a map, reject any member the compact segments have no slot for, then join the
 * required strings with dots. Bad input raises IllegalArgumentException, and a write failure
 * raises IllegalStateException.
 */
package co.alvovio.ankasecure.sdk.jose;

import co.alvovio.ankasecure.sdk.util.InertText;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts JWE and JWS values between Compact Serialization and General JSON Serialization.
 */
public final class AnkaJoseUtil {

    /**
     * Shared by readJson and writeJson; it is never reconfigured after construction.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Makes readValue yield nested JSON arrays as List and objects as Map, which the instanceof
     * checks in the JSON-to-compact methods depend on.
     */
    private static final TypeReference<Map<String, Object>> MAP_TYPE = new TypeReference<>() {};

    /**
     * Top-level JWE members that make generalJweToCompact fail, because none of the five compact
     * segments can hold them.
     */
    private static final String[] COMPACT_UNCARRIED_JWE_MEMBERS = {
        "unprotected", "aad",
    };

    private AnkaJoseUtil() {
        // Throwing here, rather than leaving the constructor empty, also stops instantiation
        // through reflection.
        throw new AssertionError("Stateless static-utility class");
    }

    public static String compactJweToGeneral(String compactJwe) {
        if (compactJwe == null || compactJwe.isEmpty()) {
            throw new IllegalArgumentException("Compact JWE is empty");
        }
        // The -1 limit keeps trailing empty segments, so "h.k.i.c." yields 5 parts with an empty
        // tag instead of 4, and "h..i.c.t" keeps an empty encrypted key as parts[1].
        String[] parts = compactJwe.split("\\.", -1);
        if (parts.length != 5) {
            throw new IllegalArgumentException(
                    "Compact JWE MUST have exactly 5 segments; got " + parts.length);
        }

        Map<String, Object> general = new LinkedHashMap<>();
        general.put("protected", parts[0]);
        // An empty key segment produces an empty recipient object via buildRecipient, which
        // generalJweToCompact turns back into an empty segment.
        general.put("recipients", List.of(buildRecipient(parts[1])));
        general.put("iv", parts[2]);
        general.put("ciphertext", parts[3]);
        general.put("tag", parts[4]);
        return writeJson(general);
    }

    public static String generalJweToCompact(String generalJsonJwe) {
        if (generalJsonJwe == null || generalJsonJwe.isEmpty()) {
            throw new IllegalArgumentException("General JSON JWE is empty");
        }
        Map<String, Object> jwe = readJson(generalJsonJwe);

        Object recipientsObj = jwe.get("recipients");
        if (!(recipientsObj instanceof List<?> recipients)) {
            throw new IllegalArgumentException(
                    "General JSON JWE missing or malformed 'recipients' array");
        }
        // An array with two recipients fails here, as does an empty array.
        if (recipients.size() != 1) {
            throw new IllegalArgumentException(
                    "Compact JWE requires exactly one recipient; got "
                            + recipients.size()
                            + " — multi-recipient General JSON cannot be represented in Compact form per RFC 7516 §7.1");
        }
        if (!(recipients.get(0) instanceof Map<?, ?> recipient)) {
            throw new IllegalArgumentException("Recipient[0] is not a JSON object");
        }

        // Only presence is tested, so even an explicit null value for these members is rejected.
        for (String uncarried : COMPACT_UNCARRIED_JWE_MEMBERS) {
            if (jwe.containsKey(uncarried)) {
                throw new IllegalArgumentException(
                        "General JSON JWE carries '"
                                + uncarried
                                + "', which Compact Serialization cannot represent (RFC 7516 §7.1)");
            }
        }

        if (recipient.containsKey("header")) {
            throw new IllegalArgumentException(
                    "Recipient[0] carries 'header', which Compact Serialization cannot represent (RFC 7516 §7.1)");
        }

        Object encryptedKey = recipient.get("encrypted_key");
        // A key that is present but not a string fails, including an explicit JSON null; only a
        // missing key falls through to the empty segment below.
        if (recipient.containsKey("encrypted_key") && !(encryptedKey instanceof String)) {
            throw new IllegalArgumentException("Recipient[0].encrypted_key is not a string");
        }

        // Segment order is header, encrypted key, IV, ciphertext, tag. For example,
        // {"protected":"h","recipients":[{}],"iv":"i","ciphertext":"c","tag":"t"} becomes
        // "h..i.c.t".
        return joinDot(
                requireString(jwe, "protected"),
                encryptedKey == null ? "" : (String) encryptedKey,
                requireString(jwe, "iv"),
                requireString(jwe, "ciphertext"),
                requireString(jwe, "tag"));
    }

    public static String compactJwsToGeneral(String compactJws) {
        if (compactJws == null || compactJws.isEmpty()) {
            throw new IllegalArgumentException("Compact JWS is empty");
        }
        // With the -1 limit, "h..s" splits into 3 parts with an empty payload, which is then
        // written as "payload":"".
        String[] parts = compactJws.split("\\.", -1);
        if (parts.length != 3) {
            throw new IllegalArgumentException(
                    "Compact JWS MUST have exactly 3 segments; got " + parts.length);
        }

        Map<String, Object> sig = new LinkedHashMap<>();
        sig.put("protected", parts[0]);
        sig.put("signature", parts[2]);

        Map<String, Object> general = new LinkedHashMap<>();
        general.put("payload", parts[1]);
        general.put("signatures", List.of(sig));
        return writeJson(general);
    }

    public static String generalJwsToCompact(String generalJsonJws) {
        if (generalJsonJws == null || generalJsonJws.isEmpty()) {
            throw new IllegalArgumentException("General JSON JWS is empty");
        }
        Map<String, Object> jws = readJson(generalJsonJws);

        Object sigsObj = jws.get("signatures");
        if (!(sigsObj instanceof List<?> sigs)) {
            throw new IllegalArgumentException(
                    "General JSON JWS missing or malformed 'signatures' array");
        }
        if (sigs.size() != 1) {
            throw new IllegalArgumentException(
                    "Compact JWS requires exactly one signature; got "
                            + sigs.size()
                            + " — multi-signature General JSON cannot be represented in Compact form per RFC 7515 §7.1");
        }
        if (!(sigs.get(0) instanceof Map<?, ?> sig)) {
            throw new IllegalArgumentException("signatures[0] is not a JSON object");
        }

        Object protectedHeader = sig.get("protected");
        Object signature = sig.get("signature");
        // Both members must be strings; a missing member, a null or a number all give the same
        // message.
        if (!(protectedHeader instanceof String ph) || !(signature instanceof String sg)) {
            throw new IllegalArgumentException("signatures[0] missing 'protected' or 'signature'");
        }
        Object payload = jws.get("payload");
        // An empty-string payload passes this check and yields "h..s".
        if (!(payload instanceof String p)) {
            throw new IllegalArgumentException("General JSON JWS missing 'payload'");
        }
        return joinDot(ph, p, sg);
    }

    private static Map<String, Object> buildRecipient(String encryptedKey) {
        Map<String, Object> recipient = new LinkedHashMap<>();
        // Leaving the member out for an empty key lets the JSON-to-compact direction map its
        // absence back to an empty segment, so round trips preserve the token.
        if (!encryptedKey.isEmpty()) {
            recipient.put("encrypted_key", encryptedKey);
        }
        return recipient;
    }

    /**
     * A missing key, a null and a non-string value all produce the same missing-field error.
     */
    private static String requireString(Map<String, Object> map, String key) {
        Object v = map.get(key);
        if (v instanceof String s) return s;
        throw new IllegalArgumentException("General JSON JOSE missing '" + key + "' field");
    }

    private static String joinDot(String... segments) {
        return String.join(".", segments);
    }

    private static String writeJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (Exception e) {
            throw new IllegalStateException("Jackson serialization failure", e);
        }
    }

    private static Map<String, Object> readJson(String json) {
        try {
            return MAPPER.readValue(json, MAP_TYPE);
        } catch (Exception e) {
            // The parser's message goes through InertText before it is embedded, and the cause is
            // not attached.
            throw new IllegalArgumentException(
                    "Input is not valid JSON: " + InertText.text(e.getMessage()));
        }
    }
}
