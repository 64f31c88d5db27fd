// Stand-in for the remote crypto server (not the product's server): JWE/JWS engine (General JSON, detached JWS, raw signatures).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * The stand-in's JOSE engine: JWE with A256GCM content encryption and one
 * wrapped content key per recipient, JWS over b64url payloads, detached RFC 7797 JWS over streamed files, and
 * raw signatures. Keys are dispatched on their catalog {@code alg} (case-insensitive, see {@link KeyCrypto.Alg}).
 *
 * <p>High-level operations check the key's {@code keyOps} (403 KEY_OP_NOT_ALLOWED) before its type
 * (422 UNSUPPORTED_ALGORITHM); {@code raw*} methods check neither. {@code usageCount} is left to the caller.
 */
final class Jose {

    static {
        KeyCrypto.ensureProviders();
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String ENC = "A256GCM";
    private static final int IV_LEN = 12;
    private static final int TAG_LEN = 16;
    private static final int CEK_LEN = 32;
    private static final int BUF = 64 * 1024;

    private Jose() {
    }

    /** Resolves a kid; throws StandInError(404, "KEY_NOT_FOUND", ..) for unknown kids. */
    interface KeyLookup {
        StandInKey find(String kid);
    }

    /** A decrypted JWE: the key that opened it, the plaintext and the parsed protected header. */
    record Opened(StandInKey key, byte[] plaintext, JsonObject protectedHeader) {
    }

    /** One signature's check: the kid, the JOSE alg, the verdict. */
    record SigResult(String kid, String algorithm, boolean verified) {
    }

    /** A fresh recipient: the protected header, the recipients[] entry and the 32-byte CEK it wraps. */
    record Recipient(JsonObject protectedHeader, JsonObject recipient, byte[] cek) {
    }

    /** The recipient a JWE (or JWET header) is opened for, and the key that opens it. */
    record Chosen(StandInKey key, JsonObject recipient) {
    }

    // ------------------------------------------------------------------ algorithms and keys

    /** JWE {@code alg} of a key (§10.1); a key that cannot encrypt -> 422 UNSUPPORTED_ALGORITHM. */
    static String jweAlg(StandInKey k) {
        KeyCrypto.Alg a = KeyCrypto.alg(k);
        if (a.jwe == null) {
            throw new StandInError(422, "UNSUPPORTED_ALGORITHM", "Key " + k.kid + " (" + a.catalog + ") cannot encrypt");
        }
        return a.jwe;
    }

    /** JWS {@code alg} of a key (§10.1); a key that cannot sign -> 422 UNSUPPORTED_ALGORITHM. */
    static String jwsAlg(StandInKey k) {
        KeyCrypto.Alg a = KeyCrypto.alg(k);
        if (a.jws == null) {
            throw new StandInError(422, "UNSUPPORTED_ALGORITHM", "Key " + k.kid + " (" + a.catalog + ") cannot sign");
        }
        return a.jws;
    }

    /** New key material for a catalog algorithm (§10.2 spellings, case-insensitive); createdAt 2026-01-01T00:00:00Z. */
    static StandInKey generate(String kid, String kty, String alg, String compositeMode, List<String> keyOps, String origin) {
        return KeyCrypto.generate(kid, kty, alg, compositeMode, keyOps, origin);
    }

    /** A key around an existing key pair (e.g. a fixed RSA key read from a file). */
    static StandInKey fromKeyPair(String kid, String kty, String alg, List<String> keyOps, String origin, KeyPair kp) {
        KeyCrypto.Alg a = KeyCrypto.Alg.of(alg);
        if (a == null) {
            throw new StandInError(422, "UNSUPPORTED_ALGORITHM", "Unknown catalog algorithm: " + alg);
        }
        return new StandInKey(kid, kty, a.catalog, null, keyOps, origin, Instant.parse("2026-01-01T00:00:00Z"), kp, null, null);
    }

    // ------------------------------------------------------------------ JWE

    /**
     * Encrypts for one recipient (§7.2) as a General JSON JWE: compact shape protected
     * {alg, enc, kid[, epk][, cty]} + recipient {encrypted_key}; JSON shape (and composite KEM keys) protected
     * {enc[, cty]} + recipient {header {alg, kid[, epk]}, encrypted_key}.
     */
    static JsonObject encrypt(StandInKey k, byte[] plaintext, String cty, boolean json) {
        Recipient r = newRecipient(k, cty, json);
        String prot = protectedB64(r.protectedHeader());
        byte[] iv = new byte[IV_LEN];
        KeyCrypto.RANDOM.nextBytes(iv);
        byte[] out = gcm(Cipher.ENCRYPT_MODE, r.cek(), iv, aadBytes(prot, null), plaintext);
        JsonObject jwe = new JsonObject();
        jwe.addProperty("protected", prot);
        JsonArray recipients = new JsonArray();
        recipients.add(r.recipient());
        jwe.add("recipients", recipients);
        jwe.addProperty("iv", b64u(iv));
        jwe.addProperty("ciphertext", b64u(Arrays.copyOfRange(out, 0, out.length - TAG_LEN)));
        jwe.addProperty("tag", b64u(Arrays.copyOfRange(out, out.length - TAG_LEN, out.length)));
        return jwe;
    }

    /** A fresh 32-byte CEK wrapped for {@code k}, with the protected header and recipient entry as for {@link #encrypt}. */
    static Recipient newRecipient(StandInKey k, String cty, boolean json) {
        requireOp(k, "encrypt");
        String alg = jweAlg(k);
        byte[] cek = new byte[CEK_LEN];
        KeyCrypto.RANDOM.nextBytes(cek);
        KeyCrypto.Wrapped w = KeyCrypto.wrap(k, cek);
        boolean inHeader = json || KeyCrypto.alg(k) == KeyCrypto.Alg.X25519_ML_KEM_768;
        JsonObject prot = new JsonObject();
        JsonObject recipient = new JsonObject();
        if (inHeader) {
            prot.addProperty("enc", ENC);
            if (cty != null) {
                prot.addProperty("cty", cty);
            }
            JsonObject header = new JsonObject();
            header.addProperty("alg", alg);
            header.addProperty("kid", k.kid);
            if (w.epk() != null) {
                header.add("epk", w.epk());
            }
            recipient.add("header", header);
        } else {
            prot.addProperty("alg", alg);
            prot.addProperty("enc", ENC);
            prot.addProperty("kid", k.kid);
            if (w.epk() != null) {
                prot.add("epk", w.epk());
            }
            if (cty != null) {
                prot.addProperty("cty", cty);
            }
        }
        recipient.addProperty("encrypted_key", b64u(w.encryptedKey()));
        return new Recipient(prot, recipient, cek);
    }

    /** The b64url text of a protected header: the "protected" member and the GCM AAD (as ASCII). */
    static String protectedB64(JsonObject protectedHeader) {
        return b64u(GSON.toJson(protectedHeader).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decrypts a General JSON JWE of either shape (§7.2). Recipient choice: see {@link #chooseRecipient}.
     * Tag/unwrap failure -> 422 DECRYPTION_FAILED; malformed -> 400 MALFORMED_JOSE.
     */
    static Opened decrypt(JsonObject generalJwe, String recipientKid, KeyLookup keys) {
        if (generalJwe == null) {
            throw malformed("JWE is missing");
        }
        String prot = reqStr(generalJwe, "protected");
        JsonObject ph = parseHeader(prot);
        byte[] iv = b64d(reqStr(generalJwe, "iv"), "iv");
        byte[] ct = b64d(reqStr(generalJwe, "ciphertext"), "ciphertext");
        byte[] tag = b64d(reqStr(generalJwe, "tag"), "tag");
        String aad = optStr(generalJwe, "aad");
        if (aad != null) {
            b64d(aad, "aad");
        }
        if (iv.length != IV_LEN || tag.length != TAG_LEN) {
            throw malformed("A256GCM needs a 12-byte iv and a 16-byte tag");
        }
        Chosen c = chooseRecipient(generalJwe, recipientKid, keys);
        byte[] cek = openRecipient(ph, c.recipient(), c.key());
        byte[] plaintext = gcm(Cipher.DECRYPT_MODE, cek, iv, aadBytes(prot, aad), KeyCrypto.concat(ct, tag));
        return new Opened(c.key(), plaintext, ph);
    }

    /**
     * Picks the recipient of a General JSON JWE or a JWET header ({protected, recipients, iv}); a recipient's kid
     * is the protected "kid", else its header's "kid". With {@code recipientKid}: the recipient naming it; a token
     * naming no kid at all -> its first recipient with recipientKid's key; a token naming only other kids -> 422
     * RECIPIENT_MISMATCH. Without: the first recipient whose kid is known (else the 404 of the first lookup); a
     * token naming no kid -> 422 RECIPIENT_MISMATCH.
     */
    static Chosen chooseRecipient(JsonObject jweOrHeader, String recipientKid, KeyLookup keys) {
        JsonObject ph = parseHeader(reqStr(jweOrHeader, "protected"));
        JsonElement re = jweOrHeader.get("recipients");
        if (re == null || !re.isJsonArray() || re.getAsJsonArray().isEmpty()) {
            throw malformed("JWE has no recipients");
        }
        List<JsonObject> recipients = new ArrayList<>();
        List<String> kids = new ArrayList<>();
        boolean anyKid = false;
        for (JsonElement e : re.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                throw malformed("A JWE recipient is not an object");
            }
            JsonObject r = e.getAsJsonObject();
            reqStr(r, "encrypted_key");
            String kid = firstStr("kid", ph, optObj(r, "header"));
            recipients.add(r);
            kids.add(kid);
            anyKid |= kid != null;
        }
        if (recipientKid != null && !recipientKid.isBlank()) {
            for (int i = 0; i < recipients.size(); i++) {
                if (recipientKid.equals(kids.get(i))) {
                    return new Chosen(keys.find(recipientKid), recipients.get(i));
                }
            }
            if (anyKid) {
                throw new StandInError(422, "RECIPIENT_MISMATCH", "recipientKid " + recipientKid + " is not a recipient of this JWE");
            }
            return new Chosen(keys.find(recipientKid), recipients.get(0));
        }
        if (!anyKid) {
            throw new StandInError(422, "RECIPIENT_MISMATCH", "The JWE names no recipient key; give recipientKid");
        }
        StandInError first = null;
        for (int i = 0; i < recipients.size(); i++) {
            if (kids.get(i) == null) {
                continue;
            }
            try {
                return new Chosen(keys.find(kids.get(i)), recipients.get(i));
            } catch (StandInError e) {
                if (e.status != 404) {
                    throw e;
                }
                if (first == null) {
                    first = e;
                }
            }
        }
        throw first;
    }

    /**
     * Unwraps the CEK of one recipient with {@code k}; alg (and epk) are read from the protected header, then the
     * recipient header. enc other than A256GCM -> 422 UNSUPPORTED_ALGORITHM; an alg that is not the key's or a
     * failed unwrap -> 422 DECRYPTION_FAILED.
     */
    static byte[] openRecipient(JsonObject protectedHeader, JsonObject recipient, StandInKey k) {
        requireOp(k, "decrypt");
        String expected = jweAlg(k);
        JsonObject header = optObj(recipient, "header");
        String alg = firstStr("alg", protectedHeader, header);
        String enc = firstStr("enc", protectedHeader, header);
        if (alg == null || enc == null) {
            throw malformed("JWE header lacks \"alg\" or \"enc\"");
        }
        if (!ENC.equals(enc)) {
            throw new StandInError(422, "UNSUPPORTED_ALGORITHM", "Content encryption " + enc + " is not supported");
        }
        if (!expected.equalsIgnoreCase(alg)) {
            throw new StandInError(422, "DECRYPTION_FAILED", "JWE algorithm " + alg + " does not match key " + k.kid);
        }
        JsonElement epk = protectedHeader.has("epk") ? protectedHeader.get("epk") : header == null ? null : header.get("epk");
        byte[] encryptedKey = b64d(reqStr(recipient, "encrypted_key"), "encrypted_key");
        return KeyCrypto.unwrap(k, encryptedKey, epk != null && epk.isJsonObject() ? epk.getAsJsonObject() : null);
    }

    private static byte[] aadBytes(String protectedB64, String aad) {
        return (aad == null ? protectedB64 : protectedB64 + "." + aad).getBytes(StandardCharsets.US_ASCII);
    }

    /** AES-256-GCM, 128-bit tag; decryption failure -> 422 DECRYPTION_FAILED. */
    private static byte[] gcm(int mode, byte[] cek, byte[] iv, byte[] aad, byte[] input) {
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(mode, new SecretKeySpec(cek, "AES"), new GCMParameterSpec(TAG_LEN * 8, iv));
            c.updateAAD(aad);
            return c.doFinal(input);
        } catch (AEADBadTagException e) {
            throw KeyCrypto.decryptionFailed();
        } catch (GeneralSecurityException e) {
            if (mode == Cipher.DECRYPT_MODE) {
                throw KeyCrypto.decryptionFailed();
            }
            throw new IllegalStateException("AES-GCM failed", e);
        }
    }

    // ------------------------------------------------------------------ JWS

    /**
     * Signs {@code payload} (§7.2): compact shape protected {alg, kid[, iat, exp]}; JSON shape protected
     * {alg[, iat, exp]} + header {kid}; payload = b64url(data); validityDays -> iat = now, exp = iat + days*86400.
     */
    static JsonObject sign(StandInKey k, byte[] payload, Long validityDays, boolean json) {
        requireOp(k, "sign");
        JsonObject prot = new JsonObject();
        prot.addProperty("alg", jwsAlg(k));
        if (!json) {
            prot.addProperty("kid", k.kid);
        }
        addValidity(prot, validityDays);
        String protB64 = protectedB64(prot);
        String payloadB64 = b64u(payload);
        byte[] sig = rawSign(k, (protB64 + "." + payloadB64).getBytes(StandardCharsets.US_ASCII));
        JsonObject s = new JsonObject();
        s.addProperty("protected", protB64);
        if (json) {
            JsonObject header = new JsonObject();
            header.addProperty("kid", k.kid);
            s.add("header", header);
        }
        s.addProperty("signature", b64u(sig));
        JsonArray sigs = new JsonArray();
        sigs.add(s);
        JsonObject jws = new JsonObject();
        jws.addProperty("payload", payloadB64);
        jws.add("signatures", sigs);
        return jws;
    }

    /**
     * Checks every signature of a General JSON JWS; kid from protected then header ({} = absent); an unknown
     * kid -> 404 from {@code keys}; expired (exp &lt; now), an alg other than the key's, an unknown "crit" or a bad
     * signature -> verified=false.
     */
    static List<SigResult> verify(JsonObject generalJws, KeyLookup keys) {
        if (generalJws == null) {
            throw malformed("JWS is missing");
        }
        String payload = reqStr(generalJws, "payload");
        JsonElement se = generalJws.get("signatures");
        if (se == null || !se.isJsonArray() || se.getAsJsonArray().isEmpty()) {
            throw malformed("JWS has no signatures");
        }
        List<SigResult> results = new ArrayList<>();
        for (JsonElement e : se.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                throw malformed("A JWS signature is not an object");
            }
            JsonObject s = e.getAsJsonObject();
            String protB64 = reqStr(s, "protected");
            JsonObject ph = parseHeader(protB64);
            JsonObject header = optObj(s, "header");
            byte[] sig = b64d(reqStr(s, "signature"), "signature");
            String kid = firstStr("kid", ph, header);
            String alg = firstStr("alg", ph, header);
            if (kid == null || alg == null) {
                throw malformed("JWS signature lacks \"kid\" or \"alg\"");
            }
            StandInKey key = keys.find(kid);
            requireOp(key, "verify");
            String expected = jwsAlg(key);
            boolean ok = expected.equalsIgnoreCase(alg) && critOk(ph) && !expired(ph)
                    && rawVerify(key, (protB64 + "." + payload).getBytes(StandardCharsets.US_ASCII), sig);
            results.add(new SigResult(kid, expected.equalsIgnoreCase(alg) ? expected : alg, ok));
        }
        return results;
    }

    /**
     * Detached JWS over a stream (§9, RFC 7797): b64url(protected) + ".." + b64url(signature), protected =
     * {alg, kid, b64:false, crit:["b64"][, iat, exp]}, signing input = ASCII(b64url(protected)) || "." || content.
     */
    static String signDetached(StandInKey k, InputStream content, Long validityDays) throws IOException {
        requireOp(k, "sign");
        JsonObject prot = new JsonObject();
        prot.addProperty("alg", jwsAlg(k));
        prot.addProperty("kid", k.kid);
        prot.addProperty("b64", false);
        JsonArray crit = new JsonArray();
        crit.add("b64");
        prot.add("crit", crit);
        addValidity(prot, validityDays);
        String protB64 = protectedB64(prot);
        byte[] prefix = (protB64 + ".").getBytes(StandardCharsets.US_ASCII);
        byte[] sig = KeyCrypto.sign(k, sink -> {
            sink.update(prefix, 0, prefix.length);
            pump(content, sink);
        });
        return protB64 + ".." + b64u(sig);
    }

    /**
     * Verifies a detached JWS (text trimmed) over a stream; b64 false -> raw content, b64 absent/true ->
     * b64url(content) in the signing input. Unknown kid -> 404; malformed text -> 400 MALFORMED_JOSE; a bad
     * signature, an alg other than the key's, unknown crit or exp &lt; now -> verified=false. The content is
     * always read to its end.
     */
    static SigResult verifyDetached(String detachedJws, InputStream content, KeyLookup keys) throws IOException {
        if (detachedJws == null) {
            throw malformed("Detached JWS is missing");
        }
        String[] parts = detachedJws.trim().split("\\.", -1);
        if (parts.length != 3 || !parts[1].isEmpty() || parts[0].isEmpty() || parts[2].isEmpty()) {
            throw malformed("Not a detached JWS (expected protected..signature)");
        }
        JsonObject ph = parseHeader(parts[0]);
        byte[] sig = b64d(parts[2], "signature");
        String kid = optStr(ph, "kid");
        String alg = optStr(ph, "alg");
        if (kid == null || alg == null) {
            throw malformed("Detached JWS lacks \"kid\" or \"alg\"");
        }
        JsonElement b64 = ph.get("b64");
        if (b64 != null && !(b64.isJsonPrimitive() && b64.getAsJsonPrimitive().isBoolean())) {
            throw malformed("\"b64\" is not a boolean");
        }
        boolean raw = b64 != null && !b64.getAsBoolean();
        StandInKey key = keys.find(kid);
        requireOp(key, "verify");
        String expected = jwsAlg(key);
        boolean algOk = expected.equalsIgnoreCase(alg);
        String report = algOk ? expected : alg;
        if (!algOk || !critOk(ph) || expired(ph)) {
            pump(content, (b, off, len) -> { });
            return new SigResult(kid, report, false);
        }
        byte[] prefix = (parts[0] + ".").getBytes(StandardCharsets.US_ASCII);
        boolean ok = KeyCrypto.verify(key, sink -> {
            sink.update(prefix, 0, prefix.length);
            if (raw) {
                pump(content, sink);
            } else {
                try (OutputStream enc = Base64.getUrlEncoder().withoutPadding().wrap(sinkStream(sink))) {
                    content.transferTo(enc);
                }
            }
        }, sig);
        return new SigResult(kid, report, ok);
    }

    /** A signature over {@code input} with the key's private key (§10.1); no keyOps check. */
    static byte[] rawSign(StandInKey k, byte[] input) {
        try {
            return KeyCrypto.sign(k, sink -> sink.update(input, 0, input.length));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks a signature over {@code input} with the key's public key(s) (§10.1); no keyOps check. */
    static boolean rawVerify(StandInKey k, byte[] input, byte[] sig) {
        try {
            return KeyCrypto.verify(k, sink -> sink.update(input, 0, input.length), sig);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Interoperability verify (§4.4): a raw signature over the raw content with a caller's public key, JCA per
     * §10.1 for the catalog alg (ES*: r||s, DER also accepted). Composite or non-signature algs -> 422
     * UNSUPPORTED_ALGORITHM; a key unusable for the alg -> 400 INVALID_REQUEST.
     */
    static boolean rawVerify(PublicKey publicKey, String catalogAlg, InputStream content, byte[] sig) throws IOException {
        return KeyCrypto.verifyExternal(publicKey, catalogAlg, sink -> pump(content, sink), sig);
    }

    // ------------------------------------------------------------------ helpers

    static String b64u(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static byte[] b64d(String s, String what) {
        try {
            return Base64.getUrlDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw malformed("\"" + what + "\" is not base64url");
        }
    }

    private static StandInError malformed(String detail) {
        return new StandInError(400, "MALFORMED_JOSE", detail);
    }

    private static void requireOp(StandInKey k, String op) {
        if (!k.allows(op)) {
            throw new StandInError(403, "KEY_OP_NOT_ALLOWED", "Key " + k.kid + " does not allow " + op);
        }
    }

    private static JsonObject parseHeader(String b64) {
        try {
            JsonElement e = JsonParser.parseString(new String(b64d(b64, "protected"), StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (StandInError e) {
            throw e;
        } catch (RuntimeException e) {
            // fall through
        }
        throw malformed("The protected header is not a JSON object");
    }

    private static String reqStr(JsonObject o, String name) {
        String s = optStr(o, name);
        if (s == null) {
            throw malformed("Missing member \"" + name + "\"");
        }
        return s;
    }

    private static String optStr(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) {
            throw malformed("Member \"" + name + "\" is not a string");
        }
        return e.getAsString();
    }

    private static JsonObject optObj(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonObject()) {
            throw malformed("Member \"" + name + "\" is not an object");
        }
        return e.getAsJsonObject();
    }

    /** The member from the first header that has it (null headers skipped). */
    private static String firstStr(String name, JsonObject... headers) {
        for (JsonObject h : headers) {
            String s = optStr(h, name);
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    static void addValidity(JsonObject prot, Long validityDays) {
        if (validityDays != null) {
            long iat = Instant.now().getEpochSecond();
            prot.addProperty("iat", iat);
            prot.addProperty("exp", iat + validityDays * 86400L);
        }
    }

    private static boolean expired(JsonObject ph) {
        JsonElement exp = ph.get("exp");
        if (exp == null) {
            return false;
        }
        try {
            return !(exp instanceof JsonPrimitive p && p.isNumber()) || p.getAsLong() < Instant.now().getEpochSecond();
        } catch (RuntimeException e) {
            return true;
        }
    }

    /** "crit" may only name "b64", which must then be present. */
    private static boolean critOk(JsonObject ph) {
        JsonElement crit = ph.get("crit");
        if (crit == null) {
            return true;
        }
        if (!crit.isJsonArray() || crit.getAsJsonArray().isEmpty()) {
            return false;
        }
        for (JsonElement e : crit.getAsJsonArray()) {
            if (!(e instanceof JsonPrimitive p && p.isString() && "b64".equals(p.getAsString()) && ph.has("b64"))) {
                return false;
            }
        }
        return true;
    }

    private static void pump(InputStream in, KeyCrypto.Sink sink) throws IOException {
        byte[] buf = new byte[BUF];
        int n;
        while ((n = in.read(buf)) != -1) {
            sink.update(buf, 0, n);
        }
    }

    private static OutputStream sinkStream(KeyCrypto.Sink sink) {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                sink.update(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                sink.update(b, off, len);
            }
        };
    }
}
