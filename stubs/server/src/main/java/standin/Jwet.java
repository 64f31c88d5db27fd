// Stand-in for the remote crypto server (not the product's server): JWET streaming files (write and open).
package standin;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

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

/**
 * The JWET file: a two-part multipart document (boundary {@code jwet-<32 hex>})
 * holding the one-line JWE header {@code {protected, recipients, iv}} and then ciphertext ‖ 16-byte tag
 * (A256GCM, 32-byte CEK, 12-byte IV, AAD = ASCII(protected)). Content is streamed through BouncyCastle's
 * AES-GCM, which releases plaintext before the tag.
 */
final class Jwet {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int IV_LEN = 12;
    private static final int TAG_BITS = 128;
    private static final int BUF = 64 * 1024;

    static {
        KeyCrypto.ensureProviders();
    }

    private Jwet() {
    }

    /** An opened JWET header: the key that opens it, its CEK, IV, protected header and GCM AAD. */
    record Opened(StandInKey key, byte[] cek, byte[] iv, JsonObject protectedHeader, byte[] aad) {
    }

    /**
     * Encrypts {@code plaintext} (read to its end) for key {@code k} into a JWET document written to
     * {@code out} (not closed); {@code cty} (e.g. "JOSE") goes into the protected header when non-null.
     * Keys that cannot encrypt: 403 KEY_OP_NOT_ALLOWED / 422 UNSUPPORTED_ALGORITHM. Usage is not counted.
     */
    static void write(StandInKey k, InputStream plaintext, OutputStream out, String cty) throws IOException {
        try (OutputStream enc = open(Jose.newRecipient(k, cty, false), out)) {
            plaintext.transferTo(enc);
        }
    }

    /**
     * Writes the JWET header part for recipient {@code r} to {@code out} and returns a stream that encrypts
     * what is written to it; its {@code close()} writes the tag and the closing delimiter but leaves
     * {@code out} open.
     */
    static OutputStream open(Jose.Recipient r, OutputStream out) throws IOException {
        String prot = Jose.protectedB64(r.protectedHeader());
        byte[] iv = new byte[IV_LEN];
        KeyCrypto.RANDOM.nextBytes(iv);
        JsonObject header = new JsonObject();
        header.addProperty("protected", prot);
        JsonArray recipients = new JsonArray();
        recipients.add(r.recipient());
        header.add("recipients", recipients);
        header.addProperty("iv", Jose.b64u(iv));
        Cipher c = gcm(Cipher.ENCRYPT_MODE, r.cek(), iv, prot.getBytes(StandardCharsets.US_ASCII));

        byte[] rnd = new byte[16];
        KeyCrypto.RANDOM.nextBytes(rnd);
        String b = "jwet-" + HexFormat.of().formatHex(rnd);
        out.write(ascii("--" + b + "\r\nContent-Type: application/jwe+json; charset=binary\r\n\r\n"
                + GSON.toJson(header) + "\r\n--" + b + "\r\nContent-Type: application/jwe+octet-stream\r\n\r\n"));
        return new FilterOutputStream(out) {
            private boolean closed;

            @Override
            public void write(int v) throws IOException {
                write(new byte[] {(byte) v}, 0, 1);
            }

            @Override
            public void write(byte[] data, int off, int len) throws IOException {
                byte[] o = c.update(data, off, len);
                if (o != null && o.length > 0) {
                    out.write(o);
                }
            }

            @Override
            public void close() throws IOException {
                if (closed) {
                    return;
                }
                closed = true;
                try {
                    out.write(c.doFinal());
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException("AES-GCM failed", e);
                }
                out.write(ascii("\r\n--" + b + "--\r\n"));
                out.flush();
            }
        };
    }

    /**
     * Opens a JWET header {@code {protected, recipients, iv}} (the {@code header} part): picks the recipient
     * per {@link Jose#chooseRecipient} and unwraps the CEK. Malformed -> 400 MALFORMED_JOSE; unknown kid ->
     * 404; unwrap failure -> 422 DECRYPTION_FAILED; RECIPIENT_MISMATCH as for compact decrypt.
     */
    static Opened openHeader(byte[] headerJson, String recipientKid, Jose.KeyLookup keys) {
        JsonObject h = parseObject(new String(headerJson, StandardCharsets.UTF_8).trim(), "The JWET header is not a JSON object");
        String prot = str(h, "protected");
        JsonObject ph = protectedHeader(prot);
        byte[] iv = b64u(str(h, "iv"), "iv");
        if (iv.length != IV_LEN) {
            throw malformed("A256GCM needs a 12-byte iv");
        }
        JsonElement aad = h.get("aad");
        String aadText = aad != null && aad.isJsonPrimitive() ? aad.getAsString() : null;
        Jose.Chosen chosen = Jose.chooseRecipient(h, recipientKid, keys);
        byte[] cek = Jose.openRecipient(ph, chosen.recipient(), chosen.key());
        byte[] aadBytes = ascii(aadText == null ? prot : prot + "." + aadText);
        return new Opened(chosen.key(), cek, iv, ph, aadBytes);
    }

    /**
     * Decrypts ciphertext ‖ tag read from {@code in} (to its end) into {@code out}; returns whether the GCM
     * tag verified (on false, {@code out} has received unauthenticated plaintext).
     */
    static boolean decrypt(Opened o, InputStream in, OutputStream out) throws IOException {
        Cipher c = gcm(Cipher.DECRYPT_MODE, o.cek(), o.iv(), o.aad());
        byte[] buf = new byte[BUF];
        int n;
        while ((n = in.read(buf)) != -1) {
            byte[] p = c.update(buf, 0, n);
            if (p != null && p.length > 0) {
                out.write(p);
            }
        }
        try {
            out.write(c.doFinal());
            return true;
        } catch (AEADBadTagException e) {
            return false;
        } catch (GeneralSecurityException e) {
            return false; // e.g. fewer bytes than a tag
        }
    }

    /** A base64url protected header as JSON; 400 MALFORMED_JOSE otherwise. */
    static JsonObject protectedHeader(String b64) {
        return parseObject(new String(b64u(b64, "protected"), StandardCharsets.UTF_8), "The protected header is not a JSON object");
    }

    private static Cipher gcm(int mode, byte[] cek, byte[] iv, byte[] aad) {
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding", "BC");
            c.init(mode, new SecretKeySpec(cek, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            c.updateAAD(aad);
            return c;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES-GCM unavailable", e);
        }
    }

    private static JsonObject parseObject(String text, String detail) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e != null && e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // reported below without echoing the input
        }
        throw malformed(detail);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) {
            throw malformed("Missing member \"" + name + "\"");
        }
        return e.getAsString();
    }

    private static byte[] b64u(String s, String what) {
        try {
            return java.util.Base64.getUrlDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw malformed("\"" + what + "\" is not base64url");
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static StandInError malformed(String detail) {
        return new StandInError(400, "MALFORMED_JOSE", detail);
    }
}
