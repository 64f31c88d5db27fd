package co.alvovio.ankasecure.sdk.internal.jose;

import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.SdkErrorCode;
import co.alvovio.ankasecure.sdk.internal.util.ResponseContract;
import co.alvovio.ankasecure.sdk.jose.AnkaJoseUtil;
import co.alvovio.secure.client.model.GeneralJsonJwe;
import co.alvovio.secure.client.model.GeneralJsonJws;
import co.alvovio.secure.client.model.JweRecipient;
import co.alvovio.secure.client.model.JwsSignature;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.StreamReadFeature;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between the persisted JOSE text the SDK reads from and writes to files (Compact
 * Serialization, or one-line General JSON when Compact cannot carry the value) and the typed
 * General JSON objects of the wire contract.
 *
 * <p>Inbound text that is not a JOSE value raises {@link SdkErrorCode#MALFORMED_JOSE_INPUT} with
 * status 0 before any request is sent; the message never quotes the input. A typed value from the
 * server that cannot be persisted is a server contract violation.</p>
 */
public final class JoseWireBridge {

    private static final char BOM = '\uFEFF';

    /** Strict parser for the JSON forms: no trailing content, no duplicate members. */
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS)
            .enable(StreamReadFeature.STRICT_DUPLICATE_DETECTION)
            .build();

    /** First backtick-quoted member name in a generated model's validation message. */
    private static final Pattern NAMED_MEMBER = Pattern.compile("`([A-Za-z0-9_]+)`");

    private static final String JWE = "JWE";
    private static final String JWS = "JWS";

    private JoseWireBridge() {
    }

    /**
     * Parses a persisted JWE (Compact, flattened JSON or General JSON) into the typed wire form.
     *
     * @param jwe the JWE text, as read from a file or given by the caller
     * @return the JWE in General JSON form
     * @throws AnkaSecureSdkException with {@link SdkErrorCode#MALFORMED_JOSE_INPUT} if the text is
     *     not a JWE
     */
    public static GeneralJsonJwe stringToTypedJwe(String jwe) {
        String text = normalise(jwe, JWE);
        String general;
        if (isJsonText(text)) {
            ObjectNode node = parseObject(text, JWE);
            if (!node.has("recipients")) {
                // Flattened JSON: the per-recipient members move into a one-element array.
                ObjectNode recipient = node.objectNode();
                moveMember(node, recipient, "header");
                moveMember(node, recipient, "encrypted_key");
                node.putArray("recipients").add(recipient);
            }
            general = node.toString();
        } else {
            general = compactToGeneral(text, 5, JWE);
        }
        GeneralJsonJwe typed;
        try {
            typed = GeneralJsonJwe.fromJson(general);
        } catch (IOException | RuntimeException refused) {
            throw malformed(JWE, memberProblem(refused));
        }
        if (typed == null) {
            throw malformed(JWE, "the input is not a JSON object");
        }
        if (typed.getRecipients() == null || typed.getRecipients().isEmpty()) {
            throw malformed(JWE, "the member `recipients` is empty");
        }
        return typed;
    }

    /**
     * Parses a persisted JWS (Compact, flattened JSON or General JSON) into the typed wire form.
     *
     * @param jws the JWS text, as read from a file or given by the caller
     * @return the JWS in General JSON form
     * @throws AnkaSecureSdkException with {@link SdkErrorCode#MALFORMED_JOSE_INPUT} if the text is
     *     not a JWS
     */
    public static GeneralJsonJws stringToTypedJws(String jws) {
        String text = normalise(jws, JWS);
        String general;
        if (isJsonText(text)) {
            ObjectNode node = parseObject(text, JWS);
            if (!node.has("signatures")) {
                // Flattened JSON: the per-signature members move into a one-element array.
                ObjectNode signature = node.objectNode();
                moveMember(node, signature, "protected");
                moveMember(node, signature, "header");
                moveMember(node, signature, "signature");
                node.putArray("signatures").add(signature);
            }
            general = node.toString();
        } else {
            general = compactToGeneral(text, 3, JWS);
        }
        GeneralJsonJws typed;
        try {
            typed = GeneralJsonJws.fromJson(general);
        } catch (IOException | RuntimeException refused) {
            throw malformed(JWS, memberProblem(refused));
        }
        if (typed == null) {
            throw malformed(JWS, "the input is not a JSON object");
        }
        if (typed.getSignatures() == null || typed.getSignatures().isEmpty()) {
            throw malformed(JWS, "the member `signatures` is empty");
        }
        return typed;
    }

    /**
     * Turns a JWE returned by the server into its persisted text: Compact Serialization when it
     * has exactly one recipient, no (or an empty) shared unprotected header and recipient header,
     * and no {@code aad}; otherwise one-line General JSON.
     *
     * @param jwe the typed JWE from a response
     * @return the persisted JWE text
     * @throws AnkaSecureSdkException "Server contract violation" if the JWE is missing or cannot
     *     be written
     */
    public static String typedToPersistedJwe(GeneralJsonJwe jwe) {
        if (jwe == null) {
            throw ResponseContract.schemaViolation(GeneralJsonJwe.class,
                    new IllegalArgumentException("no JWE in the response"));
        }
        List<JweRecipient> recipients = jwe.getRecipients();
        if (recipients == null || recipients.isEmpty() || recipients.get(0) == null) {
            throw ResponseContract.schemaViolation(GeneralJsonJwe.class,
                    new IllegalArgumentException("no entry in `recipients`"));
        }
        JweRecipient only = recipients.get(0);
        if (recipients.size() == 1 && isEmpty(jwe.getUnprotected()) && isEmpty(only.getHeader())
                && jwe.getAad() == null) {
            // Only the members Compact carries are copied, so empty headers are not serialised.
            GeneralJsonJwe bare = new GeneralJsonJwe()
                    ._protected(jwe.getProtected())
                    .recipients(List.of(new JweRecipient().encryptedKey(only.getEncryptedKey())))
                    .iv(jwe.getIv())
                    .ciphertext(jwe.getCiphertext())
                    .tag(jwe.getTag());
            try {
                return AnkaJoseUtil.generalJweToCompact(bare.toJson());
            } catch (IllegalArgumentException refused) {
                throw ResponseContract.schemaViolation(GeneralJsonJwe.class, refused);
            }
        }
        return jwe.toJson();
    }

    /**
     * Turns a JWS returned by the server into its persisted text: Compact Serialization when it
     * has exactly one signature without (or with an empty) unprotected header; otherwise one-line
     * General JSON.
     *
     * @param jws the typed JWS from a response
     * @return the persisted JWS text
     * @throws AnkaSecureSdkException "Server contract violation" if the JWS is missing or cannot
     *     be written
     */
    public static String typedToPersistedJws(GeneralJsonJws jws) {
        if (jws == null) {
            throw ResponseContract.schemaViolation(GeneralJsonJws.class,
                    new IllegalArgumentException("no JWS in the response"));
        }
        List<JwsSignature> signatures = jws.getSignatures();
        if (signatures == null || signatures.isEmpty() || signatures.get(0) == null) {
            throw ResponseContract.schemaViolation(GeneralJsonJws.class,
                    new IllegalArgumentException("no entry in `signatures`"));
        }
        JwsSignature only = signatures.get(0);
        if (signatures.size() == 1 && isEmpty(only.getHeader())) {
            GeneralJsonJws bare = new GeneralJsonJws()
                    .payload(jws.getPayload())
                    .signatures(List.of(new JwsSignature()
                            ._protected(only.getProtected())
                            .signature(only.getSignature())));
            try {
                return AnkaJoseUtil.generalJwsToCompact(bare.toJson());
            } catch (IllegalArgumentException refused) {
                throw ResponseContract.schemaViolation(GeneralJsonJws.class, refused);
            }
        }
        return jws.toJson();
    }

    /**
     * Strips a leading byte-order mark and surrounding whitespace, and refuses blank input and
     * multipart text (a JWET streaming file starts with its {@code --} boundary line).
     */
    private static String normalise(String input, String kind) {
        String text = input == null ? "" : input;
        if (!text.isEmpty() && text.charAt(0) == BOM) {
            text = text.substring(1);
        }
        text = text.trim();
        if (text.isEmpty()) {
            throw malformed(kind, "the input is blank");
        }
        if (text.startsWith("--")) {
            throw malformed(kind, "the input is multipart text (it starts with \"--\"), such as a"
                    + " JWET streaming file; such files are read by the streaming operations");
        }
        return text;
    }

    /** JSON text starts with an object, array or string; anything else is taken as Compact. */
    private static boolean isJsonText(String text) {
        char first = text.charAt(0);
        return first == '{' || first == '[' || first == '"';
    }

    private static ObjectNode parseObject(String text, String kind) {
        JsonNode node;
        try {
            node = MAPPER.readTree(text);
        } catch (JsonProcessingException e) {
            // The parser's message can quote the input, so neither it nor the cause is kept.
            throw malformed(kind, "the input is not valid JSON");
        }
        if (!(node instanceof ObjectNode object)) {
            throw malformed(kind, "the JSON input is not an object");
        }
        return object;
    }

    private static String compactToGeneral(String text, int segments, String kind) {
        int found = text.split("\\.", -1).length;
        if (found != segments) {
            throw malformed(kind, "Compact Serialization has " + segments
                    + " dot-separated segments, the input has " + found);
        }
        try {
            return JWE.equals(kind)
                    ? AnkaJoseUtil.compactJweToGeneral(text)
                    : AnkaJoseUtil.compactJwsToGeneral(text);
        } catch (IllegalArgumentException refused) {
            throw malformed(kind, "the Compact Serialization cannot be read");
        }
    }

    private static void moveMember(ObjectNode from, ObjectNode to, String name) {
        JsonNode value = from.remove(name);
        if (value != null) {
            to.set(name, value);
        }
    }

    /** Names the offending member from a generated model's validation message, if it names one. */
    private static String memberProblem(Exception refused) {
        String message = refused.getMessage();
        Matcher member = NAMED_MEMBER.matcher(message == null ? "" : message);
        return member.find()
                ? "the member `" + member.group(1) + "` is missing or malformed"
                : "a required member is missing or malformed";
    }

    private static boolean isEmpty(Map<String, Object> header) {
        return header == null || header.isEmpty();
    }

    private static AnkaSecureSdkException malformed(String kind, String reason) {
        return new AnkaSecureSdkException(
                "Malformed " + kind + " input: " + reason + ". Expected Compact Serialization or"
                        + " JSON Serialization (general or flattened).",
                0, null, null, Collections.<String, String>emptyMap(),
                SdkErrorCode.MALFORMED_JOSE_INPUT, null);
    }
}
