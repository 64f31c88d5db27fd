// Stand-in for the remote crypto server (not the product's server): the duplex streaming and interoperability endpoints.
package standin;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;

/**
 * {@code POST /api/v3/crypto/stream/{encrypt, decrypt, sign, verify, sign-encrypt, decrypt-verify, reencrypt,
 * resign}} and {@code POST /api/v3/interoperability/{encrypt, verify}}. The multipart upload is read part
 * by part and the {@code file} part streamed; plain responses
 * carry a JWET or a detached JWS, verdict-framed ones the payload and then a JSON verdict. Refusals found
 * before the response starts are problems (4xx); integrity failures found while streaming are 200 with an
 * INVALID verdict. On success the request is read to its end before the response is finished.
 */
final class StreamEndpoints {
    static final String POLICY_HEADER = "Crypto-Policy-Info";
    private static final String OCTET = "application/octet-stream";
    private static final String VALID = "VALID";
    private static final String INVALID = "INVALID";
    private static final String NOT_APPLICABLE = "NOT_APPLICABLE";
    private static final int BUF = 64 * 1024;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Provisioning keys;

    StreamEndpoints(Provisioning keys) {
        this.keys = keys;
    }

    /** Adds the ten routes to the routing table. */
    void addRoutes(List<StandInServer.Route> r) {
        String s = "/api/v3/crypto/stream/";
        r.add(StandInServer.Route.stream("POST", s + "encrypt", true, this::encrypt));
        r.add(StandInServer.Route.stream("POST", s + "decrypt", true, this::decrypt));
        r.add(StandInServer.Route.stream("POST", s + "sign", true, this::sign));
        r.add(StandInServer.Route.stream("POST", s + "verify", true, this::verify));
        r.add(StandInServer.Route.stream("POST", s + "sign-encrypt", true, this::signEncrypt));
        r.add(StandInServer.Route.stream("POST", s + "decrypt-verify", true, this::decryptVerify));
        r.add(StandInServer.Route.stream("POST", s + "reencrypt", true, this::reencrypt));
        r.add(StandInServer.Route.stream("POST", s + "resign", true, this::resign));
        r.add(StandInServer.Route.stream("POST", "/api/v3/interoperability/encrypt", true, this::interopEncrypt));
        r.add(StandInServer.Route.stream("POST", "/api/v3/interoperability/verify", true, this::interopVerify));
    }

    // ---------------------------------------------------------------- crypto/stream

    /** {@code metadata {kid}}, {@code file} → plain JWET for kid. */
    void encrypt(Request rq, Response rs, Callback cb, String p) throws Exception {
        Multipart m = body(rq);
        JsonObject meta = json(m.small("metadata"));
        StandInKey k = keys.use(StandInServer.requiredString(meta, "kid"), "encrypt");
        Jose.Recipient r = Jose.newRecipient(k, null, false);
        InputStream file = m.file();
        OutputStream out = start(rs, OCTET, policy(k.kid, Jose.jweAlg(k), "", ""));
        try (OutputStream enc = Jwet.open(r, out)) {
            file.transferTo(enc);
        }
        end(m, out, cb);
    }

    /** {@code header}, {@code file} = ciphertext ‖ tag [?recipientKid] → verdict frame, payload = plaintext. */
    void decrypt(Request rq, Response rs, Callback cb, String p) throws Exception {
        String recipientKid = query(rq, "recipientKid");
        Multipart m = body(rq);
        Jwet.Opened o = Jwet.openHeader(m.small("header"), recipientKid, keys.lookup("decrypt"));
        InputStream file = m.file();
        Frame f = new Frame();
        OutputStream out = start(rs, f.contentType(), policy(o.key().kid, Jose.jweAlg(o.key()), "", ""));
        f.openPayload(out);
        boolean tagOk = Jwet.decrypt(o, file, out);
        m.finish();
        f.close(out, verdict("decrypt", tagOk ? null : "GCM_TAG_MISMATCH", tagOk ? VALID : INVALID,
                NOT_APPLICABLE, new JsonArray()));
        done(out, cb);
    }

    /** {@code metadata {kid}}, {@code file} → plain detached JWS (§9). */
    void sign(Request rq, Response rs, Callback cb, String p) throws Exception {
        Multipart m = body(rq);
        JsonObject meta = json(m.small("metadata"));
        StandInKey k = keys.use(StandInServer.requiredString(meta, "kid"), "sign");
        String alg = Jose.jwsAlg(k);
        String jws = Jose.signDetached(k, m.file(), null);
        m.finish();
        OutputStream out = start(rs, OCTET, policy(k.kid, alg, "", ""));
        out.write(jws.getBytes(StandardCharsets.US_ASCII));
        done(out, cb);
    }

    /** {@code metadata {detachedJws}}, {@code file} → JSON VerifySignatureResponse; no Crypto-Policy-Info. */
    void verify(Request rq, Response rs, Callback cb, String p) throws Exception {
        Multipart m = body(rq);
        JsonObject meta = json(m.small("metadata"));
        String jws = StandInServer.requiredString(meta, "detachedJws").trim();
        Jose.SigResult r = Jose.verifyDetached(jws, m.file(), keys.lookup("verify"));
        m.finish();
        JsonArray results = new JsonArray();
        results.add(result(r.kid(), r.algorithm(), r.verified()));
        replyJson(rs, cb, CompactEndpoints.verifyResponse(r.verified(), results));
    }

    /**
     * {@code metadata {signKid, encryptKid, validityDays, flavor}}, {@code file} → plain JWET (cty JOSE) whose
     * plaintext is the compact JWS over the file; flavor is ignored.
     */
    void signEncrypt(Request rq, Response rs, Callback cb, String p) throws Exception {
        Multipart m = body(rq);
        JsonObject meta = json(m.small("metadata"));
        String signKid = StandInServer.requiredString(meta, "signKid");
        String encryptKid = StandInServer.requiredString(meta, "encryptKid");
        Long days = CompactEndpoints.validityDays(meta);
        StandInKey enc = keys.use(encryptKid, "encrypt");
        StandInKey signer = keys.use(signKid, "sign");
        JsonObject prot = new JsonObject();
        prot.addProperty("alg", Jose.jwsAlg(signer));
        prot.addProperty("kid", signer.kid);
        Jose.addValidity(prot, days);
        String protB64 = Jose.protectedB64(prot);
        Jose.Recipient r = Jose.newRecipient(enc, "JOSE", false);
        InputStream file = m.file();
        OutputStream out = start(rs, OCTET, policy(enc.kid, Jose.jweAlg(enc), "", ""));
        try (OutputStream jwe = Jwet.open(r, out)) {
            byte[] prefix = (protB64 + ".").getBytes(StandardCharsets.US_ASCII);
            jwe.write(prefix);
            byte[] sig = KeyCrypto.sign(signer, sink -> {
                sink.update(prefix, 0, prefix.length);
                // b64url(file) goes both into the signing input and into the encrypted JWS
                OutputStream both = new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        write(new byte[] {(byte) b}, 0, 1);
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        sink.update(b, off, len);
                        jwe.write(b, off, len);
                    }
                };
                OutputStream b64 = Base64.getUrlEncoder().withoutPadding().wrap(both);
                file.transferTo(b64);
                b64.close(); // flushes the last group; "both" has nothing to close
            });
            jwe.write(("." + Jose.b64u(sig)).getBytes(StandardCharsets.US_ASCII));
        }
        end(m, out, cb);
    }

    /**
     * {@code header}, {@code file} [?recipientKid] → verdict frame, payload = the inner JWS payload; the
     * inner compact JWS is checked once the tag has verified (its b64url payload is spooled to a temp file).
     */
    void decryptVerify(Request rq, Response rs, Callback cb, String p) throws Exception {
        String recipientKid = query(rq, "recipientKid");
        Multipart m = body(rq);
        Jwet.Opened o = Jwet.openHeader(m.small("header"), recipientKid, keys.lookup("decrypt"));
        InputStream file = m.file();
        Path spool = Files.createTempFile("standin-dv-", ".b64");
        try {
            Frame f = new Frame();
            OutputStream out = start(rs, f.contentType(), policy(o.key().kid, Jose.jweAlg(o.key()), "", ""));
            f.openPayload(out);
            boolean tagOk;
            CompactJwsSplitter jws = new CompactJwsSplitter(out, new BufferedOutputStream(Files.newOutputStream(spool), BUF));
            try (jws) {
                tagOk = Jwet.decrypt(o, file, jws);
            }
            m.finish();
            JsonObject v;
            if (!tagOk) {
                v = verdict("decrypt-verify", "GCM_TAG_MISMATCH", INVALID, NOT_APPLICABLE, new JsonArray());
            } else if (jws.malformed) {
                v = verdict("decrypt-verify", "INPUT_MALFORMED", VALID, INVALID, new JsonArray());
            } else {
                JsonObject r = checkInner(jws, spool);
                JsonArray results = new JsonArray();
                if (r != null) {
                    results.add(r);
                }
                boolean ok = r != null && r.get("verified").getAsBoolean();
                v = verdict("decrypt-verify", ok ? null : r == null ? "INPUT_MALFORMED" : "SIGNATURE_INVALID",
                        VALID, ok ? VALID : INVALID, results);
            }
            f.close(out, v);
            done(out, cb);
        } finally {
            Files.deleteIfExists(spool);
        }
    }

    /**
     * {@code header}, {@code file} ?newKid[&sourceKid] → verdict frame, payload = a new JWET for newKid (fresh
     * CEK and IV, same cty). Same source and new kid -> 422 SAME_KID before any work.
     */
    void reencrypt(Request rq, Response rs, Callback cb, String p) throws Exception {
        String newKid = query(rq, "newKid");
        String sourceKid = query(rq, "sourceKid");
        if (newKid == null || newKid.isBlank()) {
            throw new StandInError(400, "INVALID_REQUEST", "Query parameter 'newKid' is required.");
        }
        if (keys.find(newKid) == null) {
            throw Provisioning.notFound(newKid);
        }
        Multipart m = body(rq);
        byte[] header = m.small("header");
        Jwet.Opened o = Jwet.openHeader(header, sourceKid, kid -> {
            if (kid.equals(newKid)) {
                throw new StandInError(422, "SAME_KID", "The new key must differ from the source key.");
            }
            StandInKey k = keys.find(kid);
            if (k == null) {
                throw Provisioning.notFound(kid);
            }
            return k;
        });
        o.key().usageCount.incrementAndGet();
        StandInKey target = keys.use(newKid, "encrypt");
        JsonElement cty = o.protectedHeader().get("cty");
        Jose.Recipient r = Jose.newRecipient(target, cty instanceof JsonPrimitive c ? c.getAsString() : null, false);
        InputStream file = m.file();
        Frame f = new Frame();
        OutputStream out = start(rs, f.contentType(),
                policy(o.key().kid, Jose.jweAlg(o.key()), target.kid, Jose.jweAlg(target)));
        f.openPayload(out);
        boolean tagOk;
        try (OutputStream enc = Jwet.open(r, out)) {
            tagOk = Jwet.decrypt(o, file, enc);
        }
        m.finish();
        f.close(out, verdict("reencrypt", tagOk ? null : "GCM_TAG_MISMATCH", tagOk ? VALID : INVALID,
                NOT_APPLICABLE, new JsonArray()));
        done(out, cb);
    }

    /**
     * {@code metadata {oldJws, newKid, sourceKid, validityDays}}, {@code file} → verdict frame, payload = a new
     * detached JWS by newKid (empty when the old signature does not verify). The old signature is checked and
     * the new one made in the same pass over the file.
     */
    void resign(Request rq, Response rs, Callback cb, String p) throws Exception {
        Multipart m = body(rq);
        JsonObject meta = json(m.small("metadata"));
        String oldJws = StandInServer.requiredString(meta, "oldJws").trim();
        String newKid = StandInServer.requiredString(meta, "newKid");
        String sourceKid = StandInServer.optionalString(meta, "sourceKid");
        Long days = CompactEndpoints.validityDays(meta);
        String[] parts = oldJws.split("\\.", -1);
        if (parts.length != 3 || parts[0].isEmpty() || !parts[1].isEmpty() || parts[2].isEmpty()) {
            throw new StandInError(400, "MALFORMED_JOSE", "oldJws is not a detached JWS (expected protected..signature).");
        }
        JsonElement kidE = Jwet.protectedHeader(parts[0]).get("kid");
        if (!(kidE instanceof JsonPrimitive kp) || !kp.isString()) {
            throw new StandInError(400, "MALFORMED_JOSE", "oldJws lacks \"kid\".");
        }
        String oldKid = kidE.getAsString();
        if (sourceKid != null && !sourceKid.isBlank() && !sourceKid.equals(oldKid)) {
            throw new StandInError(422, "RECIPIENT_MISMATCH", "sourceKid does not name the signer of oldJws.");
        }
        if (newKid.equals(oldKid)) {
            throw new StandInError(422, "SAME_KID", "The new key must differ from the source key.");
        }
        StandInKey old = keys.find(oldKid);
        if (old == null) {
            throw Provisioning.notFound(oldKid);
        }
        String oldAlg = Jose.jwsAlg(old);
        StandInKey target = keys.use(newKid, "sign");
        JsonObject prot = new JsonObject();
        prot.addProperty("alg", Jose.jwsAlg(target));
        prot.addProperty("kid", target.kid);
        prot.addProperty("b64", false);
        JsonArray crit = new JsonArray();
        crit.add("b64");
        prot.add("crit", crit);
        Jose.addValidity(prot, days);
        String protB64 = Jose.protectedB64(prot);
        InputStream file = m.file();
        Jose.SigResult[] was = new Jose.SigResult[1];
        byte[] sig = KeyCrypto.sign(target, sink -> {
            byte[] prefix = (protB64 + ".").getBytes(StandardCharsets.US_ASCII);
            sink.update(prefix, 0, prefix.length);
            InputStream tee = new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    int n = read(one, 0, 1);
                    return n < 0 ? -1 : one[0] & 0xff;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = file.read(b, off, len);
                    if (n > 0) {
                        sink.update(b, off, n);
                    }
                    return n;
                }
            };
            was[0] = Jose.verifyDetached(oldJws, tee, keys.lookup("verify"));
        });
        m.finish();
        boolean ok = was[0].verified();
        Frame f = new Frame();
        OutputStream out = start(rs, f.contentType(), policy(oldKid, oldAlg, target.kid, Jose.jwsAlg(target)));
        f.openPayload(out);
        if (ok) {
            out.write((protB64 + ".." + Jose.b64u(sig)).getBytes(StandardCharsets.US_ASCII));
        }
        JsonArray results = new JsonArray();
        results.add(result(was[0].kid(), was[0].algorithm(), ok));
        f.close(out, verdict("resign", ok ? null : "SIGNATURE_INVALID", NOT_APPLICABLE, ok ? VALID : INVALID, results));
        done(out, cb);
    }

    // ---------------------------------------------------------------- interoperability

    /** {@code metadata {kty, alg, publicKey}}, {@code file} → plain JWET for the caller's key, protected {alg, enc} without kid. */
    void interopEncrypt(Request rq, Response rs, Callback cb, String p) throws Exception {
        Multipart m = body(rq);
        JsonObject meta = json(m.small("metadata"));
        KeyCrypto.Alg a = catalogAlg(meta);
        if (a.jwe == null || a == KeyCrypto.Alg.X25519_ML_KEM_768 || a.catalog.startsWith("AES")) {
            throw new StandInError(422, "UNSUPPORTED_ALGORITHM", "Not a public-key encryption algorithm: " + a.catalog);
        }
        PublicKey pub = encryptionKey(a, publicKeyDer(meta));
        StandInKey caller = new StandInKey("", a.name(), a.catalog, null, List.of("encrypt"), "EXTERNAL",
                Instant.now(), new KeyPair(pub, null), null, null);
        byte[] cek = new byte[32];
        KeyCrypto.RANDOM.nextBytes(cek);
        KeyCrypto.Wrapped w = KeyCrypto.wrap(caller, cek);
        JsonObject prot = new JsonObject();
        prot.addProperty("alg", a.jwe);
        prot.addProperty("enc", "A256GCM");
        if (w.epk() != null) {
            prot.add("epk", w.epk());
        }
        JsonObject recipient = new JsonObject();
        recipient.addProperty("encrypted_key", Jose.b64u(w.encryptedKey()));
        InputStream file = m.file();
        OutputStream out = start(rs, OCTET, policy("", a.jwe, "", ""));
        try (OutputStream enc = Jwet.open(new Jose.Recipient(prot, recipient, cek), out)) {
            file.transferTo(enc);
        }
        end(m, out, cb);
    }

    /** {@code metadata {kty, alg, publicKey, signatureBase64}}, {@code file} → VerifySignatureResponse of a raw signature. */
    void interopVerify(Request rq, Response rs, Callback cb, String p) throws Exception {
        Multipart m = body(rq);
        JsonObject meta = json(m.small("metadata"));
        KeyCrypto.Alg a = catalogAlg(meta);
        byte[] der = publicKeyDer(meta);
        byte[] sig = StandInServer.base64Member(meta, "signatureBase64");
        PublicKey pub = new PublicKey() {
            private static final long serialVersionUID = 1L;

            @Override
            public String getAlgorithm() {
                return a.catalog;
            }

            @Override
            public String getFormat() {
                return "X.509";
            }

            @Override
            public byte[] getEncoded() {
                return der.clone();
            }
        };
        boolean ok = Jose.rawVerify(pub, a.catalog, m.file(), sig);
        m.finish();
        JsonArray results = new JsonArray();
        results.add(result(null, a.jws, ok));
        replyJson(rs, cb, CompactEndpoints.verifyResponse(ok, results));
    }

    // ---------------------------------------------------------------- public-key file

    /**
     * Writes {@code {"kid","kty","alg","publicKey":"<Base64 X.509 SPKI DER>"}} of provisioned key {@code kid}
     * (the document the CLI's public-key commands read) into a fresh temp directory, deleted on exit.
     */
    static Path writePublicKeyFile(Provisioning keys, String kid) throws IOException {
        StandInKey k = keys.find(kid);
        if (k == null || k.keyPair == null) {
            throw new IllegalStateException("no provisioned key pair " + kid);
        }
        Path dir = Files.createTempDirectory("standin-public-keys-");
        dir.toFile().deleteOnExit();
        Path f = dir.resolve(kid + ".public.json");
        JsonObject o = new JsonObject();
        o.addProperty("kid", k.kid);
        o.addProperty("kty", k.kty);
        o.addProperty("alg", k.alg);
        o.addProperty("publicKey", Base64.getEncoder().encodeToString(k.keyPair.getPublic().getEncoded()));
        Files.writeString(f, GSON.toJson(o) + "\n", StandardCharsets.UTF_8);
        f.toFile().deleteOnExit();
        return f;
    }

    // ---------------------------------------------------------------- helpers

    /** The multipart upload of a duplex request. */
    static Multipart body(Request rq) {
        return Multipart.of(rq.getHeaders().get(HttpHeader.CONTENT_TYPE), Content.Source.asInputStream(rq));
    }

    /** A JSON part (metadata) as an object; 400 INVALID_REQUEST otherwise. */
    static JsonObject json(byte[] part) {
        try {
            JsonElement e = JsonParser.parseString(new String(part, StandardCharsets.UTF_8));
            if (e != null && e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // reported below without echoing the input
        }
        throw new StandInError(400, "INVALID_REQUEST", "The metadata part is not a JSON object.");
    }

    /** The single value of a query parameter, or null; 400 when repeated or malformed. */
    private static String query(Request rq, String name) {
        Fields f;
        try {
            f = Request.extractQueryParameters(rq, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            throw new StandInError(400, "INVALID_REQUEST", "The query string is malformed.");
        }
        List<String> v = f.getValues(name);
        if (v == null || v.isEmpty()) {
            return null;
        }
        if (v.size() > 1) {
            throw new StandInError(400, "INVALID_REQUEST", "Query parameter '" + name + "' is repeated.");
        }
        return v.get(0);
    }

    /** Sets 200, the Content-Type and Crypto-Policy-Info; the response commits on the first flush. */
    private static OutputStream start(Response rs, String contentType, String policy) {
        rs.setStatus(200);
        HttpFields.Mutable h = rs.getHeaders();
        h.put(HttpHeader.CONTENT_TYPE, contentType);
        if (policy != null) {
            h.put(POLICY_HEADER, policy);
        }
        return new BufferedOutputStream(Content.Sink.asOutputStream(rs), BUF);
    }

    /** Reads the request to its end, then finishes the response. */
    private static void end(Multipart m, OutputStream out, Callback cb) throws IOException {
        m.finish();
        done(out, cb);
    }

    private static void done(OutputStream out, Callback cb) throws IOException {
        out.close();
        cb.succeeded();
    }

    private static void replyJson(Response rs, Callback cb, JsonObject body) throws IOException {
        OutputStream out = start(rs, "application/json", null);
        out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        done(out, cb);
    }

    /** The Crypto-Policy-Info value (§13): base64url of exactly the nine members. */
    static String policy(String curKid, String curAlg, String newKid, String newAlg) {
        JsonObject o = new JsonObject();
        o.addProperty("current_key_requested", curKid);
        o.addProperty("current_key_algorithm", curAlg);
        o.addProperty("current_key_exp_warn_days", 0);
        o.addProperty("current_key_usage_warn", 0);
        o.addProperty("new_key_requested", newKid);
        o.addProperty("new_key_algorithm", newAlg);
        o.addProperty("new_key_exp_warn_days", 0);
        o.addProperty("new_key_usage_warn", 0);
        o.addProperty("migration_mode", false);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject verdict(String op, String reason, String gcm, String sig, JsonArray results) {
        JsonObject v = new JsonObject();
        v.addProperty("verdict", reason == null ? VALID : INVALID);
        v.addProperty("operation", op);
        if (reason != null) {
            v.addProperty("reason", reason);
        }
        v.addProperty("correlationId", UUID.randomUUID().toString());
        v.addProperty("gcmTagVerdict", gcm);
        v.addProperty("signatureVerdict", sig);
        v.add("signatureResults", results);
        return v;
    }

    private static JsonObject result(String kid, String alg, boolean verified) {
        JsonObject o = new JsonObject();
        if (kid != null) {
            o.addProperty("kid", kid);
        }
        o.addProperty("algorithm", alg);
        if (kid != null) {
            o.addProperty("materialVersion", 1);
        }
        o.addProperty("verified", verified);
        return o;
    }

    /** The catalog alg of interoperability metadata; kty must be the catalog's (case-insensitive). */
    private static KeyCrypto.Alg catalogAlg(JsonObject meta) {
        String kty = StandInServer.requiredString(meta, "kty");
        String alg = StandInServer.requiredString(meta, "alg");
        KeyCrypto.Alg a = KeyCrypto.Alg.of(alg);
        Catalog.Entry e = a == null ? null : Catalog.byAlg(a.catalog);
        if (a == null || e == null) {
            throw new StandInError(422, "UNSUPPORTED_ALGORITHM", "Unknown catalog algorithm.");
        }
        if (!e.kty().equalsIgnoreCase(kty.trim())) {
            throw new StandInError(400, "INVALID_REQUEST", "kty " + e.kty() + " is expected for " + a.catalog + ".");
        }
        return a;
    }

    private static byte[] publicKeyDer(JsonObject meta) {
        byte[] der = StandInServer.base64Member(meta, "publicKey");
        if (der.length == 0) {
            throw new StandInError(400, "INVALID_REQUEST", "Member 'publicKey' is required.");
        }
        return der;
    }

    /** A caller's SPKI public key for a key-transport/agreement/KEM algorithm; 400 when unusable for it. */
    private static PublicKey encryptionKey(KeyCrypto.Alg a, byte[] der) {
        try {
            PublicKey k = switch (a) {
                case RSA_2048, RSA_3072 -> KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
                case EC_256, EC_384, EC_521 -> KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(der));
                case ML_KEM_512, ML_KEM_768, ML_KEM_1024 ->
                        KeyFactory.getInstance("ML-KEM", "BC").generatePublic(new X509EncodedKeySpec(der));
                case HQC_128 -> KeyFactory.getInstance("HQC", "BCPQC").generatePublic(new X509EncodedKeySpec(der));
                default -> throw new IllegalArgumentException();
            };
            boolean fits = switch (a) {
                case EC_256 -> ((ECPublicKey) k).getParams().getCurve().getField().getFieldSize() == 256;
                case EC_384 -> ((ECPublicKey) k).getParams().getCurve().getField().getFieldSize() == 384;
                case EC_521 -> ((ECPublicKey) k).getParams().getCurve().getField().getFieldSize() == 521;
                case ML_KEM_512, ML_KEM_768, ML_KEM_1024, HQC_128 ->
                        k.getAlgorithm().toUpperCase(Locale.ROOT).equals(a.catalog.toUpperCase(Locale.ROOT));
                default -> true;
            };
            if (fits) {
                return k;
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            // reported below
        }
        throw new StandInError(400, "INVALID_REQUEST", "publicKey is not a usable " + a.catalog + " public key.");
    }

    /** Checks the inner compact JWS after a good tag: its result entry, or null when its header is unusable. */
    private JsonObject checkInner(CompactJwsSplitter jws, Path spool) throws IOException {
        String protB64 = jws.prot.toString(StandardCharsets.US_ASCII);
        JsonObject ph;
        byte[] sig;
        try {
            ph = Jwet.protectedHeader(protB64);
            sig = Base64.getUrlDecoder().decode(jws.sig.toByteArray());
        } catch (StandInError | IllegalArgumentException e) {
            return null;
        }
        String kid = ph.get("kid") instanceof JsonPrimitive k && k.isString() ? k.getAsString() : null;
        String alg = ph.get("alg") instanceof JsonPrimitive a && a.isString() ? a.getAsString() : null;
        if (kid == null || alg == null) {
            return null;
        }
        StandInKey key = keys.find(kid);
        KeyCrypto.Alg ka = key == null ? null : KeyCrypto.Alg.of(key.alg);
        if (key == null || ka == null || ka.jws == null || !key.allows("verify")) {
            return result(kid, alg, false);
        }
        key.usageCount.incrementAndGet();
        boolean ok = ka.jws.equalsIgnoreCase(alg) && !ph.has("crit") && !expired(ph);
        if (ok) {
            byte[] prefix = (protB64 + ".").getBytes(StandardCharsets.US_ASCII);
            ok = KeyCrypto.verify(key, sink -> {
                sink.update(prefix, 0, prefix.length);
                try (InputStream in = Files.newInputStream(spool)) {
                    byte[] buf = new byte[BUF];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        sink.update(buf, 0, n);
                    }
                }
            }, sig);
        }
        return result(kid, ka.jws.equalsIgnoreCase(alg) ? ka.jws : alg, ok);
    }

    private static boolean expired(JsonObject ph) {
        JsonElement exp = ph.get("exp");
        if (exp == null) {
            return false;
        }
        return !(exp instanceof JsonPrimitive p && p.isNumber()) || p.getAsLong() < Instant.now().getEpochSecond();
    }

    /** The verdict frame of §6.2: boundary {@code verdict-<32 hex>}, payload part, then the JSON verdict part. */
    private static final class Frame {
        private final String boundary;

        Frame() {
            byte[] r = new byte[16];
            KeyCrypto.RANDOM.nextBytes(r);
            boundary = "verdict-" + HexFormat.of().formatHex(r);
        }

        String contentType() {
            return "multipart/mixed; boundary=" + boundary;
        }

        void openPayload(OutputStream out) throws IOException {
            out.write(("--" + boundary + "\r\nContent-Type: " + OCTET + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        }

        void close(OutputStream out, JsonObject verdict) throws IOException {
            out.write(("\r\n--" + boundary + "\r\nContent-Type: application/json\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(GSON.toJson(verdict).getBytes(StandardCharsets.UTF_8));
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        }
    }

    /**
     * Receives the plaintext of a nested JWE, a compact JWS {@code protected.payload.signature}: keeps the
     * protected header and signature text, spools the b64url payload text and writes the decoded payload to
     * {@code payloadOut}. Anything else sets {@code malformed} (the rest is then only consumed).
     */
    private static final class CompactJwsSplitter extends OutputStream {
        private static final int MAX_PROT = 64 * 1024;
        private static final int MAX_SIG = 256 * 1024;
        final ByteArrayOutputStream prot = new ByteArrayOutputStream();
        final ByteArrayOutputStream sig = new ByteArrayOutputStream();
        private final OutputStream payloadOut;
        private final OutputStream spool;
        private final byte[] carry = new byte[4];
        private int carryLen;
        private int state; // 0 protected, 1 payload, 2 signature
        boolean malformed;

        CompactJwsSplitter(OutputStream payloadOut, OutputStream spool) {
            this.payloadOut = payloadOut;
            this.spool = spool;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            int end = off + len;
            int i = off;
            while (i < end && !malformed) {
                int dot = i;
                while (dot < end && b[dot] != '.') {
                    dot++;
                }
                int n = dot - i;
                switch (state) {
                    case 0 -> {
                        prot.write(b, i, n);
                        malformed = prot.size() > MAX_PROT;
                    }
                    case 1 -> {
                        spool.write(b, i, n);
                        decode(b, i, n, false);
                    }
                    default -> {
                        sig.write(b, i, n);
                        malformed = sig.size() > MAX_SIG || dot < end;
                    }
                }
                if (dot < end && state < 2) {
                    if (state == 1) {
                        decode(b, dot, 0, true);
                    }
                    state++;
                }
                i = dot + 1;
            }
        }

        /** Decodes whole 4-char groups (all remaining chars when {@code last}); the rest is carried over. */
        private void decode(byte[] b, int off, int len, boolean last) throws IOException {
            if (malformed) {
                return;
            }
            byte[] all = new byte[carryLen + len];
            System.arraycopy(carry, 0, all, 0, carryLen);
            System.arraycopy(b, off, all, carryLen, len);
            int whole = last ? all.length : all.length - all.length % 4;
            try {
                if (whole > 0) {
                    if (last && whole % 4 == 1) {
                        throw new IllegalArgumentException("dangling base64url character");
                    }
                    payloadOut.write(Base64.getUrlDecoder().decode(java.util.Arrays.copyOf(all, whole)));
                }
            } catch (IllegalArgumentException e) {
                malformed = true;
                return;
            }
            carryLen = all.length - whole;
            System.arraycopy(all, whole, carry, 0, carryLen);
        }

        /** Ends the plaintext: anything but a complete protected.payload.signature is malformed. */
        @Override
        public void close() throws IOException {
            spool.close();
            if (state != 2 || prot.size() == 0 || sig.size() == 0) {
                malformed = true;
            }
        }
    }
}
