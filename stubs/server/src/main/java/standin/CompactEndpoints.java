// Stand-in for the remote crypto server (not the product's server): the eight compact JSON crypto endpoints.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * {@code POST /api/v3/crypto/{encrypt, decrypt, sign, verify, reencrypt, resign, sign-encrypt,
 * decrypt-verify}} over the JOSE engine {@link Jose}.
 */
final class CompactEndpoints {
    private final Provisioning keys;
    private final long maxPlaintextBytes;

    CompactEndpoints(Provisioning keys, long maxPlaintextBytes) {
        this.keys = keys;
        this.maxPlaintextBytes = maxPlaintextBytes;
    }

    /** {@code EncryptRequest{kid, data}} → {@code EncryptJweResponse}. */
    StandInServer.Reply encrypt(StandInServer.Call call) {
        JsonObject rq = call.json();
        String kid = StandInServer.requiredString(rq, "kid");
        byte[] data = plaintext(rq, "data");
        StandInKey k = keys.use(kid, "encrypt");
        JsonObject out = new JsonObject();
        out.add("jweToken", Jose.encrypt(k, data, null, false));
        out.addProperty("keyRequested", k.kid);
        out.addProperty("materialVersion", 1);
        out.addProperty("algorithmUsed", Jose.jweAlg(k));
        out.add("warnings", new JsonArray());
        return StandInServer.Reply.json(200, out);
    }

    /** {@code DecryptJweRequest{jweToken, recipientKid}} → {@code DecryptResponse}. */
    StandInServer.Reply decrypt(StandInServer.Call call) {
        JsonObject rq = call.json();
        JsonObject jwe = StandInServer.requiredObject(rq, "jweToken");
        String recipientKid = StandInServer.optionalString(rq, "recipientKid");
        Jose.Opened opened = Jose.decrypt(jwe, recipientKid, keys.lookup("decrypt"));
        JsonObject out = new JsonObject();
        out.addProperty("decryptedData", Base64.getEncoder().encodeToString(opened.plaintext()));
        out.addProperty("keyRequested", opened.key().kid);
        out.addProperty("materialVersion", 1);
        out.addProperty("algorithmUsed", Jose.jweAlg(opened.key()));
        out.add("warnings", new JsonArray());
        return StandInServer.Reply.json(200, out);
    }

    /** {@code SignRequest{kid, data, validityDays, serialization}} → {@code SignJwsResponse}. */
    StandInServer.Reply sign(StandInServer.Call call) {
        JsonObject rq = call.json();
        String kid = StandInServer.requiredString(rq, "kid");
        byte[] data = plaintext(rq, "data");
        Long days = validityDays(rq);
        boolean json = jsonSerialization(rq);
        StandInKey k = keys.use(kid, "sign");
        JsonObject out = new JsonObject();
        out.add("jwsToken", Jose.sign(k, data, days, json));
        out.addProperty("keyRequested", k.kid);
        out.addProperty("materialVersion", 1);
        out.addProperty("algorithmUsed", Jose.jwsAlg(k));
        out.add("warnings", new JsonArray());
        return StandInServer.Reply.json(200, out);
    }

    /** {@code VerifyJwsRequest{jwsToken}} → {@code VerifySignatureResponse}; a bad signature is 200 valid:false. */
    StandInServer.Reply verify(StandInServer.Call call) {
        JsonObject rq = call.json();
        JsonObject jws = StandInServer.requiredObject(rq, "jwsToken");
        List<Jose.SigResult> results = Jose.verify(jws, keys.lookup("verify"));
        return StandInServer.Reply.json(200, verifyResponse(allVerified(results), results(results)));
    }

    /** The {@code VerifySignatureResponse} of the compact and the streamed verify endpoints. */
    static JsonObject verifyResponse(boolean valid, JsonArray results) {
        JsonObject out = new JsonObject();
        out.addProperty("valid", valid);
        out.add("signatureResults", results);
        out.add("warnings", new JsonArray());
        return out;
    }

    /** {@code ReencryptJweRequest{jweToken, newKid, sourceKid}}: decrypt, then encrypt afresh for newKid. */
    StandInServer.Reply reencrypt(StandInServer.Call call) {
        JsonObject rq = call.json();
        JsonObject jwe = StandInServer.requiredObject(rq, "jweToken");
        String newKid = StandInServer.requiredString(rq, "newKid");
        String sourceKid = StandInServer.optionalString(rq, "sourceKid");
        List<String> present = jweKids(jwe);
        String oldKid = sourceKid != null ? sourceKid : present.size() == 1 ? present.get(0) : null;
        if (newKid.equals(oldKid)) {
            throw sameKid();
        }
        check(newKid, "encrypt");
        Jose.Opened opened;
        try {
            opened = Jose.decrypt(jwe, sourceKid, keys.lookup("decrypt"));
        } catch (StandInError e) {
            if (sourceKid != null && "RECIPIENT_MISMATCH".equals(e.code)) {
                throw new StandInError(422, "RECIPIENT_MISMATCH", "sourceKid does not name a recipient of the JWE.");
            }
            throw e;
        }
        StandInKey source = opened.key();
        if (source.kid.equals(newKid)) {
            throw sameKid();
        }
        StandInKey target = keys.use(newKid, "encrypt");
        JsonElement cty = opened.protectedHeader() == null ? null : opened.protectedHeader().get("cty");
        String ctyValue = cty != null && cty.isJsonPrimitive() ? cty.getAsString() : null;
        JsonObject fresh = Jose.encrypt(target, opened.plaintext(), ctyValue, false);

        JsonObject recipient = new JsonObject();
        recipient.addProperty("kid", target.kid);
        recipient.addProperty("algorithm", Jose.jweAlg(target));
        recipient.addProperty("materialVersion", 1);
        JsonArray recipients = new JsonArray();
        recipients.add(recipient);
        JsonObject out = new JsonObject();
        out.add("jweToken", fresh);
        out.add("recipients", recipients);
        dualKeyMembers(out, source.kid, Jose.jweAlg(source), target.kid, Jose.jweAlg(target));
        return StandInServer.Reply.json(200, out);
    }

    /**
     * {@code ResignJwsRequest{jwsToken, newKid, sourceKid, serialization}}: the replaced signature
     * (sourceKid's, else the first) must verify; the new JWS carries only the new signature.
     */
    StandInServer.Reply resign(StandInServer.Call call) {
        JsonObject rq = call.json();
        JsonObject jws = StandInServer.requiredObject(rq, "jwsToken");
        String newKid = StandInServer.requiredString(rq, "newKid");
        String sourceKid = StandInServer.optionalString(rq, "sourceKid");
        boolean json = jsonSerialization(rq);
        String payload = StandInServer.optionalString(jws, "payload");
        JsonElement sigs = jws.get("signatures");
        if (payload == null || sigs == null || !sigs.isJsonArray() || sigs.getAsJsonArray().isEmpty()) {
            throw malformed("The JWS needs 'payload' and at least one signature.");
        }
        JsonObject chosen = null;
        String oldKid = null;
        for (JsonElement s : sigs.getAsJsonArray()) {
            if (!s.isJsonObject()) {
                throw malformed("A JWS signature is not an object.");
            }
            String kid = signatureKid(s.getAsJsonObject());
            if (sourceKid == null || sourceKid.equals(kid)) {
                chosen = s.getAsJsonObject();
                oldKid = kid;
                break;
            }
        }
        if (chosen == null) {
            throw new StandInError(422, "RECIPIENT_MISMATCH", "sourceKid does not name a signer of the JWS.");
        }
        if (newKid.equals(oldKid)) {
            throw sameKid();
        }
        check(newKid, "sign");
        JsonObject single = new JsonObject();
        single.addProperty("payload", payload);
        JsonArray one = new JsonArray();
        one.add(chosen);
        single.add("signatures", one);
        List<Jose.SigResult> old = Jose.verify(single, keys.lookup("verify"));
        if (!allVerified(old)) {
            throw new StandInError(422, "SIGNATURE_INVALID", "The existing signature does not verify.");
        }
        Jose.SigResult was = old.get(0);
        if (newKid.equals(was.kid())) {
            throw sameKid();
        }
        StandInKey target = keys.use(newKid, "sign");
        JsonObject out = new JsonObject();
        out.add("jwsToken", Jose.sign(target, b64url(payload), null, json));
        out.add("signatureResults", results(old));
        dualKeyMembers(out, was.kid(), was.algorithm(), target.kid, Jose.jwsAlg(target));
        return StandInServer.Reply.json(200, out);
    }

    /** {@code SignEncryptRequest}: a JWE (protected cty "JOSE") whose plaintext is a compact JWS over data. */
    StandInServer.Reply signEncrypt(StandInServer.Call call) {
        JsonObject rq = call.json();
        byte[] data = plaintext(rq, "data");
        String signKid = StandInServer.requiredString(rq, "signKid");
        String encryptKid = StandInServer.requiredString(rq, "encryptKid");
        Long days = validityDays(rq);
        boolean json = jsonSerialization(rq);
        check(encryptKid, "encrypt");
        StandInKey signer = keys.use(signKid, "sign");
        String compactJws = toCompact(Jose.sign(signer, data, days, false));
        StandInKey recipient = keys.use(encryptKid, "encrypt");
        JsonObject out = new JsonObject();
        out.add("jweToken", Jose.encrypt(recipient, compactJws.getBytes(StandardCharsets.US_ASCII), "JOSE", json));
        out.addProperty("signKeyRequested", signer.kid);
        out.addProperty("signMaterialVersion", 1);
        out.addProperty("signAlgorithmUsed", Jose.jwsAlg(signer));
        out.add("signWarnings", new JsonArray());
        out.addProperty("encryptionKeyRequested", recipient.kid);
        out.addProperty("encryptMaterialVersion", 1);
        out.addProperty("encryptionAlgorithmUsed", Jose.jweAlg(recipient));
        out.add("encryptionWarnings", new JsonArray());
        return StandInServer.Reply.json(200, out);
    }

    /** {@code DecryptVerifyRequest}: open the JWE, verify the inner JWS (422 SIGNATURE_INVALID if bad). */
    StandInServer.Reply decryptVerify(StandInServer.Call call) {
        JsonObject rq = call.json();
        JsonObject jwe = StandInServer.requiredObject(rq, "jweToken");
        String recipientKid = StandInServer.optionalString(rq, "recipientKid");
        Jose.Opened opened = Jose.decrypt(jwe, recipientKid, keys.lookup("decrypt"));
        JsonObject inner = innerJws(new String(opened.plaintext(), StandardCharsets.UTF_8).trim());
        List<Jose.SigResult> results = Jose.verify(inner, keys.lookup("verify"));
        if (!allVerified(results)) {
            throw new StandInError(422, "SIGNATURE_INVALID", "The inner signature does not verify.");
        }
        JsonObject out = new JsonObject();
        out.addProperty("data", Base64.getEncoder().encodeToString(
                b64url(StandInServer.optionalString(inner, "payload"))));
        out.addProperty("decryptKeyRequested", opened.key().kid);
        out.addProperty("decryptMaterialVersion", 1);
        out.addProperty("decryptAlgorithmUsed", Jose.jweAlg(opened.key()));
        out.add("decryptWarnings", new JsonArray());
        out.add("signatureResults", results(results));
        return StandInServer.Reply.json(200, out);
    }

    // ---------------------------------------------------------------- helpers

    /** Decoded Base64 {@code data}; 413 PAYLOAD_TOO_LARGE beyond the plaintext limit. */
    private byte[] plaintext(JsonObject rq, String name) {
        byte[] data = StandInServer.base64Member(rq, name);
        if (data.length > maxPlaintextBytes) {
            throw new StandInError(413, "PAYLOAD_TOO_LARGE",
                    "The data exceeds maxPlaintextBytes=" + maxPlaintextBytes + "; use the streaming form.");
        }
        return data;
    }

    /** The key's existence and op, without counting a use (checked before any work). */
    private void check(String kid, String op) {
        StandInKey k = keys.find(kid);
        if (k == null) {
            throw Provisioning.notFound(kid);
        }
        if (!k.allows(op)) {
            throw new StandInError(403, "KEY_OP_NOT_ALLOWED",
                    "Key '" + kid + "' does not allow the operation '" + op + "'.");
        }
    }

    private static StandInError sameKid() {
        return new StandInError(422, "SAME_KID", "The new key must differ from the source key.");
    }

    private static StandInError malformed(String detail) {
        return new StandInError(400, "MALFORMED_JOSE", detail);
    }

    /** COMPACT (default) → false, JSON → true; anything else 400. */
    private static boolean jsonSerialization(JsonObject rq) {
        String s = StandInServer.optionalString(rq, "serialization");
        if (s == null || s.equalsIgnoreCase("COMPACT")) {
            return false;
        }
        if (s.equalsIgnoreCase("JSON")) {
            return true;
        }
        throw new StandInError(400, "INVALID_REQUEST", "serialization must be COMPACT or JSON.");
    }

    /** Optional positive {@code validityDays}. */
    static Long validityDays(JsonObject rq) {
        JsonElement e = rq.get("validityDays");
        if (e == null || e.isJsonNull()) {
            return null;
        }
        try {
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
                long d = e.getAsJsonPrimitive().getAsBigDecimal().longValueExact();
                if (d > 0 && d <= 36_500) {
                    return d;
                }
            }
        } catch (ArithmeticException ignored) {
            // reported below
        }
        throw new StandInError(400, "INVALID_REQUEST", "validityDays must be a positive whole number of days.");
    }

    private static boolean allVerified(List<Jose.SigResult> results) {
        if (results == null || results.isEmpty()) {
            return false;
        }
        for (Jose.SigResult r : results) {
            if (!r.verified()) {
                return false;
            }
        }
        return true;
    }

    private static JsonArray results(List<Jose.SigResult> results) {
        JsonArray a = new JsonArray();
        for (Jose.SigResult r : results) {
            JsonObject o = new JsonObject();
            if (r.kid() != null) {
                o.addProperty("kid", r.kid());
            }
            o.addProperty("algorithm", r.algorithm());
            o.addProperty("materialVersion", 1);
            o.addProperty("verified", r.verified());
            a.add(o);
        }
        return a;
    }

    /** The six old/new members plus warnings and migrationMode of reencrypt/resign responses. */
    private static void dualKeyMembers(JsonObject out, String oldKid, String oldAlg, String newKid, String newAlg) {
        if (oldKid != null) {
            out.addProperty("oldKeyRequested", oldKid);
        }
        out.addProperty("sourceMaterialVersion", 1);
        if (oldAlg != null) {
            out.addProperty("oldKeyAlgorithmUsed", oldAlg);
        }
        out.addProperty("newKeyRequested", newKid);
        out.addProperty("targetMaterialVersion", 1);
        out.addProperty("newKeyAlgorithmUsed", newAlg);
        out.add("warnings", new JsonArray());
        out.addProperty("migrationMode", false);
    }

    /** Kids a General JSON JWE names (protected, then each recipient header); lenient, for SAME_KID only. */
    private static List<String> jweKids(JsonObject jwe) {
        List<String> kids = new ArrayList<>();
        try {
            String p = kidOf(header(StandInServer.optionalString(jwe, "protected")));
            JsonElement recips = jwe.get("recipients");
            if (recips != null && recips.isJsonArray()) {
                for (JsonElement r : recips.getAsJsonArray()) {
                    JsonElement h = r.isJsonObject() ? r.getAsJsonObject().get("header") : null;
                    String k = h != null && h.isJsonObject() ? kidOf(h.getAsJsonObject()) : null;
                    if (k != null) {
                        kids.add(k);
                    } else if (p != null && !kids.contains(p)) {
                        kids.add(p);
                    }
                }
            }
            if (kids.isEmpty() && p != null) {
                kids.add(p);
            }
        } catch (RuntimeException e) {
            kids.clear(); // left to the JOSE engine to refuse
        }
        return kids;
    }

    /** A signature's kid: from its protected header, then its unprotected header. */
    private static String signatureKid(JsonObject sig) {
        String kid;
        try {
            kid = kidOf(header(StandInServer.optionalString(sig, "protected")));
        } catch (RuntimeException e) {
            throw malformed("A JWS protected header is not valid.");
        }
        if (kid == null) {
            JsonElement h = sig.get("header");
            kid = h != null && h.isJsonObject() ? kidOf(h.getAsJsonObject()) : null;
        }
        return kid;
    }

    /** A base64url protected header as JSON (null when absent). */
    private static JsonObject header(String b64) {
        if (b64 == null || b64.isEmpty()) {
            return null;
        }
        return JsonParser.parseString(new String(b64url(b64), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String kidOf(JsonObject h) {
        JsonElement k = h == null ? null : h.get("kid");
        return k != null && k.isJsonPrimitive() ? k.getAsString() : null;
    }

    /** Unpadded (or padded) base64url; 400 MALFORMED_JOSE otherwise. */
    private static byte[] b64url(String s) {
        if (s == null) {
            throw malformed("A JOSE member is missing.");
        }
        try {
            return Base64.getUrlDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw malformed("A JOSE member is not valid base64url.");
        }
    }

    /** A one-signature General JSON JWS as compact {@code protected.payload.signature}. */
    static String toCompact(JsonObject generalJws) {
        JsonObject sig = generalJws.getAsJsonArray("signatures").get(0).getAsJsonObject();
        return sig.get("protected").getAsString() + "." + generalJws.get("payload").getAsString() + "."
                + sig.get("signature").getAsString();
    }

    /** The inner JWS of a nested JWE: compact, or General/flattened JSON. */
    private static JsonObject innerJws(String text) {
        if (text.startsWith("{")) {
            try {
                JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                if (!o.has("signatures") && o.has("signature")) {
                    JsonObject sig = new JsonObject();
                    for (String m : new String[] {"protected", "header", "signature"}) {
                        if (o.has(m)) {
                            sig.add(m, o.get(m));
                        }
                    }
                    JsonArray a = new JsonArray();
                    a.add(sig);
                    JsonObject g = new JsonObject();
                    g.add("payload", o.get("payload"));
                    g.add("signatures", a);
                    return g;
                }
                return o;
            } catch (RuntimeException e) {
                throw new StandInError(422, "UNSUPPORTED_STRUCTURE", "The decrypted content is not a JWS.");
            }
        }
        String[] parts = text.split("\\.", -1);
        if (parts.length != 3 || parts[0].isEmpty() || parts[2].isEmpty()) {
            throw new StandInError(422, "UNSUPPORTED_STRUCTURE", "The decrypted content is not a JWS.");
        }
        JsonObject sig = new JsonObject();
        sig.addProperty("protected", parts[0]);
        sig.addProperty("signature", parts[2]);
        JsonArray a = new JsonArray();
        a.add(sig);
        JsonObject g = new JsonObject();
        g.addProperty("payload", parts[1]);
        g.add("signatures", a);
        return g;
    }
}
