// Stand-in for the remote crypto server (not the product's server): per-key-type primitives (key generation, CEK wrapping, signatures).
package standin;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jcajce.SecretKeyWithEncapsulation;
import org.bouncycastle.jcajce.spec.KEMExtractSpec;
import org.bouncycastle.jcajce.spec.KEMGenerateSpec;
import org.bouncycastle.jcajce.spec.KTSParameterSpec;
import org.bouncycastle.jcajce.spec.MLDSAParameterSpec;
import org.bouncycastle.jcajce.spec.MLKEMParameterSpec;
import org.bouncycastle.jcajce.spec.SLHDSAParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pqc.jcajce.interfaces.XMSSPrivateKey;
import org.bouncycastle.pqc.jcajce.provider.BouncyCastlePQCProvider;
import org.bouncycastle.pqc.jcajce.spec.FalconParameterSpec;
import org.bouncycastle.pqc.jcajce.spec.HQCParameterSpec;
import org.bouncycastle.pqc.jcajce.spec.XMSSParameterSpec;

import com.google.gson.JsonObject;

/**
 * Per-key-type cryptography of the stand-in: key generation, wrapping
 * and unwrapping of the 32-byte content key, and signatures. Dispatch is on the catalog {@code alg} of a
 * {@link StandInKey} (case-insensitive); {@code kty} is not consulted.
 */
final class KeyCrypto {

    static final SecureRandom RANDOM = new SecureRandom();
    private static final String BC = "BC";
    private static final String BCPQC = "BCPQC";
    /** DER prefix of an X.509 SubjectPublicKeyInfo holding a raw 32-byte X25519 key. */
    private static final byte[] X25519_SPKI_PREFIX = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x6e, 0x03, 0x21, 0x00};
    private static final int ED25519_SIG_LEN = 64;
    private static final int MLKEM768_CT_LEN = 1088;

    static {
        ensureProviders();
    }

    private KeyCrypto() {
    }

    /** Registers BouncyCastle and BouncyCastle PQC once (at the end of the provider list). */
    static synchronized void ensureProviders() {
        if (Security.getProvider(BC) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        if (Security.getProvider(BCPQC) == null) {
            Security.addProvider(new BouncyCastlePQCProvider());
        }
    }

    /** The catalog algorithms (§10.2) with their JOSE names (§10.1); null JOSE name = the key cannot do it. */
    enum Alg {
        RSA_2048("RSA-2048", "RSA-OAEP-256", "RS256"),
        RSA_3072("RSA-3072", "RSA-OAEP-256", "RS256"),
        EC_256("EC-256", "ECDH-ES+A256KW", "ES256"),
        EC_384("EC-384", "ECDH-ES+A256KW", "ES384"),
        EC_521("EC-521", "ECDH-ES+A256KW", "ES512"),
        AES_128("AES-GCM-128", "A128KW", null),
        AES_192("AES-GCM-192", "A192KW", null),
        AES_256("AES-GCM-256", "A256KW", null),
        ML_KEM_512("ML-KEM-512", "ML-KEM-512", null),
        ML_KEM_768("ML-KEM-768", "ML-KEM-768", null),
        ML_KEM_1024("ML-KEM-1024", "ML-KEM-1024", null),
        HQC_128("HQC-128", "HQC-128", null),
        ML_DSA_44("ML-DSA-44", null, "ML-DSA-44"),
        ML_DSA_65("ML-DSA-65", null, "ML-DSA-65"),
        ML_DSA_87("ML-DSA-87", null, "ML-DSA-87"),
        SLH_DSA("SLH-DSA-SHA2-128S", null, "SLH-DSA-SHA2-128S"),
        FALCON_1024("Falcon-1024", null, "Falcon-1024"),
        XMSS("XMSS-SHA2_10_256", null, "XMSS-SHA2_10_256"),
        X25519_ML_KEM_768("X25519+ML-KEM-768", "X25519+ML-KEM-768", null),
        ED25519_ML_DSA_65("Ed25519+ML-DSA-65", null, "Ed25519+ML-DSA-65");

        final String catalog;
        final String jwe;
        final String jws;

        Alg(String catalog, String jwe, String jws) {
            this.catalog = catalog;
            this.jwe = jwe;
            this.jws = jws;
        }

        /** The entry for a catalog name (case-insensitive), or null. */
        static Alg of(String catalogName) {
            if (catalogName == null) {
                return null;
            }
            String n = catalogName.trim().toUpperCase(Locale.ROOT);
            for (Alg a : values()) {
                if (a.catalog.toUpperCase(Locale.ROOT).equals(n)) {
                    return a;
                }
            }
            return null;
        }
    }

    /** The catalog entry of a key; an alg outside the catalog -> 422 UNSUPPORTED_ALGORITHM. */
    static Alg alg(StandInKey k) {
        Alg a = Alg.of(k.alg);
        if (a == null) {
            throw new StandInError(422, "UNSUPPORTED_ALGORITHM", "Key algorithm is not supported: " + k.alg);
        }
        return a;
    }

    // ------------------------------------------------------------------ key generation

    /** Fresh key material for a catalog algorithm (createdAt 2026-01-01T00:00:00Z). */
    static StandInKey generate(String kid, String kty, String alg, String compositeMode, List<String> keyOps,
                               String origin) {
        Alg a = Alg.of(alg);
        if (a == null) {
            throw new StandInError(422, "UNSUPPORTED_ALGORITHM", "Unknown catalog algorithm: " + alg);
        }
        try {
            KeyPair kp = null;
            KeyPair pq = null;
            SecretKey sk = null;
            switch (a) {
                case RSA_2048 -> kp = rsa(2048);
                case RSA_3072 -> kp = rsa(3072);
                case EC_256 -> kp = pair("EC", null, new ECGenParameterSpec("secp256r1"));
                case EC_384 -> kp = pair("EC", null, new ECGenParameterSpec("secp384r1"));
                case EC_521 -> kp = pair("EC", null, new ECGenParameterSpec("secp521r1"));
                case AES_128 -> sk = aes(128);
                case AES_192 -> sk = aes(192);
                case AES_256 -> sk = aes(256);
                case ML_KEM_512 -> kp = pair("ML-KEM", BC, MLKEMParameterSpec.ml_kem_512);
                case ML_KEM_768 -> kp = pair("ML-KEM", BC, MLKEMParameterSpec.ml_kem_768);
                case ML_KEM_1024 -> kp = pair("ML-KEM", BC, MLKEMParameterSpec.ml_kem_1024);
                case HQC_128 -> kp = pair("HQC", BCPQC, HQCParameterSpec.hqc128);
                case ML_DSA_44 -> kp = pair("ML-DSA", BC, MLDSAParameterSpec.ml_dsa_44);
                case ML_DSA_65 -> kp = pair("ML-DSA", BC, MLDSAParameterSpec.ml_dsa_65);
                case ML_DSA_87 -> kp = pair("ML-DSA", BC, MLDSAParameterSpec.ml_dsa_87);
                case SLH_DSA -> kp = pair("SLH-DSA", BC, SLHDSAParameterSpec.slh_dsa_sha2_128s);
                case FALCON_1024 -> kp = pair("Falcon", BCPQC, FalconParameterSpec.falcon_1024);
                case XMSS -> kp = pair("XMSS", BCPQC, new XMSSParameterSpec(10, XMSSParameterSpec.SHA256));
                case X25519_ML_KEM_768 -> {
                    kp = pair("X25519", null, null);
                    pq = pair("ML-KEM", BC, MLKEMParameterSpec.ml_kem_768);
                }
                case ED25519_ML_DSA_65 -> {
                    kp = pair("Ed25519", null, null);
                    pq = pair("ML-DSA", BC, MLDSAParameterSpec.ml_dsa_65);
                }
                default -> throw new IllegalStateException();
            }
            return new StandInKey(kid, kty, a.catalog, compositeMode, keyOps, origin,
                    Instant.parse("2026-01-01T00:00:00Z"), kp, pq, sk);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Key generation failed for " + alg, e);
        }
    }

    private static KeyPair rsa(int bits) throws GeneralSecurityException {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(bits, RANDOM);
        return g.generateKeyPair();
    }

    private static SecretKey aes(int bits) throws GeneralSecurityException {
        KeyGenerator g = KeyGenerator.getInstance("AES");
        g.init(bits, RANDOM);
        return g.generateKey();
    }

    private static KeyPair pair(String name, String provider, AlgorithmParameterSpec spec) throws GeneralSecurityException {
        KeyPairGenerator g = provider == null ? KeyPairGenerator.getInstance(name) : KeyPairGenerator.getInstance(name, provider);
        if (spec != null) {
            g.initialize(spec, RANDOM);
        }
        return g.generateKeyPair();
    }

    // ------------------------------------------------------------------ content-key wrapping

    /** A wrapped content key; {@code epk} is the ephemeral EC JWK for ECDH-ES+A256KW (else null). */
    record Wrapped(byte[] encryptedKey, JsonObject epk) {
    }

    /** Wraps the 32-byte CEK for key {@code k} (the key must be able to encrypt). */
    static Wrapped wrap(StandInKey k, byte[] cek) {
        Alg a = alg(k);
        try {
            SecretKeySpec cekKey = new SecretKeySpec(cek, "AES");
            switch (a) {
                case RSA_2048, RSA_3072 -> {
                    Cipher c = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                    c.init(Cipher.ENCRYPT_MODE, k.keyPair.getPublic(), oaep(), RANDOM);
                    return new Wrapped(c.doFinal(cek), null);
                }
                case EC_256, EC_384, EC_521 -> {
                    ECPublicKey pub = (ECPublicKey) k.keyPair.getPublic();
                    KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
                    g.initialize(pub.getParams(), RANDOM);
                    KeyPair eph = g.generateKeyPair();
                    byte[] kek = ecdhKek(eph.getPrivate(), pub);
                    return new Wrapped(aesWrap(kek, cekKey), epkJwk((ECPublicKey) eph.getPublic()));
                }
                case AES_128, AES_192, AES_256 -> {
                    return new Wrapped(aesWrap(k.secretKey.getEncoded(), cekKey), null);
                }
                case ML_KEM_512, ML_KEM_768, ML_KEM_1024, HQC_128 -> {
                    Cipher c = a == Alg.HQC_128 ? Cipher.getInstance("HQC", BCPQC) : Cipher.getInstance("ML-KEM", BC);
                    c.init(Cipher.WRAP_MODE, k.keyPair.getPublic(), kts(), RANDOM);
                    return new Wrapped(c.wrap(cekKey), null);
                }
                case X25519_ML_KEM_768 -> {
                    KeyPair eph = pair("X25519", null, null);
                    byte[] ssX = x25519(eph.getPrivate(), k.keyPair.getPublic());
                    KeyGenerator kg = KeyGenerator.getInstance("ML-KEM", BC);
                    kg.init(new KEMGenerateSpec.Builder(k.pqKeyPair.getPublic(), "AES", 256).withNoKdf().build(), RANDOM);
                    SecretKeyWithEncapsulation enc = (SecretKeyWithEncapsulation) kg.generateKey();
                    byte[] kek = MessageDigest.getInstance("SHA-256").digest(concat(ssX, enc.getEncoded()));
                    return new Wrapped(concat(rawX25519(eph.getPublic()), enc.getEncapsulation(), aesWrap(kek, cekKey)), null);
                }
                default -> throw new StandInError(422, "UNSUPPORTED_ALGORITHM", "Key cannot encrypt: " + a.catalog);
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Key wrapping failed for " + a.catalog, e);
        }
    }

    /**
     * Unwraps the CEK with key {@code k}; {@code epk} is the "epk" header member (ECDH-ES only).
     * Integrity/unwrap failure -> 422 DECRYPTION_FAILED; an unusable epk -> 400 MALFORMED_JOSE.
     */
    static byte[] unwrap(StandInKey k, byte[] encryptedKey, JsonObject epk) {
        Alg a = alg(k);
        byte[] cek;
        try {
            switch (a) {
                case RSA_2048, RSA_3072 -> {
                    Cipher c = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                    c.init(Cipher.DECRYPT_MODE, k.keyPair.getPrivate(), oaep());
                    cek = c.doFinal(encryptedKey);
                }
                case EC_256, EC_384, EC_521 -> {
                    ECPublicKey mine = (ECPublicKey) k.keyPair.getPublic();
                    PublicKey ephPub = epkPublic(epk, mine.getParams());
                    cek = aesUnwrap(ecdhKek(k.keyPair.getPrivate(), ephPub), encryptedKey);
                }
                case AES_128, AES_192, AES_256 -> cek = aesUnwrap(k.secretKey.getEncoded(), encryptedKey);
                case ML_KEM_512, ML_KEM_768, ML_KEM_1024, HQC_128 -> {
                    Cipher c = a == Alg.HQC_128 ? Cipher.getInstance("HQC", BCPQC) : Cipher.getInstance("ML-KEM", BC);
                    c.init(Cipher.UNWRAP_MODE, k.keyPair.getPrivate(), kts());
                    cek = c.unwrap(encryptedKey, "AES", Cipher.SECRET_KEY).getEncoded();
                }
                case X25519_ML_KEM_768 -> {
                    if (encryptedKey.length <= 32 + MLKEM768_CT_LEN) {
                        throw decryptionFailed();
                    }
                    byte[] ephRaw = Arrays.copyOfRange(encryptedKey, 0, 32);
                    byte[] ct = Arrays.copyOfRange(encryptedKey, 32, 32 + MLKEM768_CT_LEN);
                    byte[] wrapped = Arrays.copyOfRange(encryptedKey, 32 + MLKEM768_CT_LEN, encryptedKey.length);
                    PublicKey ephPub = KeyFactory.getInstance("X25519").generatePublic(
                            new X509EncodedKeySpec(concat(X25519_SPKI_PREFIX, ephRaw)));
                    byte[] ssX = x25519(k.keyPair.getPrivate(), ephPub);
                    KeyGenerator kg = KeyGenerator.getInstance("ML-KEM", BC);
                    kg.init(new KEMExtractSpec.Builder(k.pqKeyPair.getPrivate(), ct, "AES", 256).withNoKdf().build());
                    byte[] ssK = kg.generateKey().getEncoded();
                    byte[] kek = MessageDigest.getInstance("SHA-256").digest(concat(ssX, ssK));
                    cek = aesUnwrap(kek, wrapped);
                }
                default -> throw new StandInError(422, "UNSUPPORTED_ALGORITHM", "Key cannot decrypt: " + a.catalog);
            }
        } catch (StandInError e) {
            throw e;
        } catch (GeneralSecurityException | RuntimeException e) {
            throw decryptionFailed();
        }
        if (cek == null || cek.length != 32) {
            throw decryptionFailed();
        }
        return cek;
    }

    static StandInError decryptionFailed() {
        return new StandInError(422, "DECRYPTION_FAILED", "The content key could not be unwrapped or the tag did not verify");
    }

    private static OAEPParameterSpec oaep() {
        return new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
    }

    private static KTSParameterSpec kts() {
        return new KTSParameterSpec.Builder("AES-KWP", 256).build();
    }

    private static byte[] aesWrap(byte[] kek, SecretKey cek) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AESWrap");
        c.init(Cipher.WRAP_MODE, new SecretKeySpec(kek, "AES"));
        return c.wrap(cek);
    }

    private static byte[] aesUnwrap(byte[] kek, byte[] wrapped) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AESWrap");
        c.init(Cipher.UNWRAP_MODE, new SecretKeySpec(kek, "AES"));
        Key key = c.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
        return key.getEncoded();
    }

    private static byte[] x25519(PrivateKey priv, PublicKey pub) throws GeneralSecurityException {
        KeyAgreement ka = KeyAgreement.getInstance("X25519");
        ka.init(priv);
        ka.doPhase(pub, true);
        return ka.generateSecret();
    }

    private static byte[] rawX25519(PublicKey pub) {
        byte[] der = pub.getEncoded();
        return Arrays.copyOfRange(der, der.length - 32, der.length);
    }

    /** ECDH then Concat KDF (RFC 7518 §4.6) for "ECDH-ES+A256KW", no apu/apv, keydatalen 256. */
    private static byte[] ecdhKek(PrivateKey priv, PublicKey pub) throws GeneralSecurityException {
        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
        ka.init(priv);
        ka.doPhase(pub, true);
        byte[] z = ka.generateSecret();
        byte[] algId = "ECDH-ES+A256KW".getBytes(StandardCharsets.US_ASCII);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(int32(1));
        sha.update(z);
        sha.update(int32(algId.length));
        sha.update(algId);
        sha.update(int32(0)); // PartyUInfo
        sha.update(int32(0)); // PartyVInfo
        sha.update(int32(256)); // SuppPubInfo = keydatalen
        return sha.digest(); // exactly 256 bits: one round
    }

    private static byte[] int32(int v) {
        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static String crvName(ECParameterSpec p) {
        return switch (p.getCurve().getField().getFieldSize()) {
            case 256 -> "P-256";
            case 384 -> "P-384";
            case 521 -> "P-521";
            default -> throw new IllegalStateException("Unsupported curve");
        };
    }

    private static JsonObject epkJwk(ECPublicKey pub) {
        int len = (pub.getParams().getCurve().getField().getFieldSize() + 7) / 8;
        JsonObject j = new JsonObject();
        j.addProperty("kty", "EC");
        j.addProperty("crv", crvName(pub.getParams()));
        j.addProperty("x", Jose.b64u(fixed(pub.getW().getAffineX(), len)));
        j.addProperty("y", Jose.b64u(fixed(pub.getW().getAffineY(), len)));
        return j;
    }

    private static PublicKey epkPublic(JsonObject epk, ECParameterSpec params) {
        try {
            if (epk == null || !"EC".equals(epk.get("kty").getAsString())
                    || !crvName(params).equals(epk.get("crv").getAsString())) {
                throw new IllegalArgumentException();
            }
            BigInteger x = new BigInteger(1, Base64.getUrlDecoder().decode(epk.get("x").getAsString()));
            BigInteger y = new BigInteger(1, Base64.getUrlDecoder().decode(epk.get("y").getAsString()));
            return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(x, y), params));
        } catch (RuntimeException | GeneralSecurityException e) {
            throw new StandInError(400, "MALFORMED_JOSE", "Missing or unusable \"epk\" for ECDH-ES+A256KW");
        }
    }

    private static byte[] fixed(BigInteger v, int len) {
        byte[] b = v.toByteArray();
        if (b.length == len) {
            return b;
        }
        byte[] out = new byte[len];
        if (b.length > len) {
            System.arraycopy(b, b.length - len, out, 0, len);
        } else {
            System.arraycopy(b, 0, out, len - b.length, b.length);
        }
        return out;
    }

    static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] out = new byte[n];
        int o = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, o, p.length);
            o += p.length;
        }
        return out;
    }

    // ------------------------------------------------------------------ signatures

    /** Receives the signing input in pieces. */
    interface Sink {
        void update(byte[] b, int off, int len) throws IOException;
    }

    /** Writes the signing input into a sink. */
    interface Feed {
        void into(Sink sink) throws IOException;
    }

    /**
     * Signs the input {@code feed} writes with the key's private key (§10.1). XMSS signing is serialised per
     * key and a used-up XMSS key -> 409 STATEFUL_KEY_EXHAUSTED.
     */
    /** Streams the input once into one signature, or into both parts of a composite one. */
    private static void feedBoth(Feed feed, Signature s1, Signature s2) throws IOException {
        feed.into((b, off, len) -> {
            try {
                s1.update(b, off, len);
                if (s2 != null) {
                    s2.update(b, off, len);
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static byte[] sign(StandInKey k, Feed feed) throws IOException {
        Alg a = alg(k);
        if (a.jws == null) {
            throw new StandInError(422, "UNSUPPORTED_ALGORITHM", "Key cannot sign: " + a.catalog);
        }
        if (a == Alg.XMSS) {
            PrivateKey priv = k.keyPair.getPrivate();
            synchronized (priv) {
                if (priv instanceof XMSSPrivateKey x && x.getUsagesRemaining() <= 0) {
                    throw exhausted();
                }
                try {
                    return signWith(a, k, feed);
                } catch (IllegalStateException e) {
                    if (priv instanceof XMSSPrivateKey x && x.getUsagesRemaining() <= 0) {
                        throw exhausted();
                    }
                    throw e;
                }
            }
        }
        return signWith(a, k, feed);
    }

    private static StandInError exhausted() {
        return new StandInError(409, "STATEFUL_KEY_EXHAUSTED", "The XMSS key has no signatures left");
    }

    private static byte[] signWith(Alg a, StandInKey k, Feed feed) throws IOException {
        try {
            Signature s1 = instance(a, false);
            if (a == Alg.XMSS) {
                s1.initSign(k.keyPair.getPrivate()); // BC's XMSS signer rejects an explicit SecureRandom
            } else {
                s1.initSign(k.keyPair.getPrivate(), RANDOM);
            }
            Signature s2 = null;
            if (a == Alg.ED25519_ML_DSA_65) {
                s2 = Signature.getInstance("ML-DSA", BC);
                s2.initSign(k.pqKeyPair.getPrivate(), RANDOM);
            }
            feedBoth(feed, s1, s2);
            byte[] sig = s1.sign();
            return s2 == null ? sig : concat(sig, s2.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Signing failed for " + a.catalog, e);
        }
    }

    /** Verifies {@code sig} over the input {@code feed} writes with the key's public key(s); false on any mismatch. */
    static boolean verify(StandInKey k, Feed feed, byte[] sig) throws IOException {
        Alg a = alg(k);
        if (a.jws == null) {
            throw new StandInError(422, "UNSUPPORTED_ALGORITHM", "Key cannot verify: " + a.catalog);
        }
        PublicKey second = a == Alg.ED25519_ML_DSA_65 ? k.pqKeyPair.getPublic() : null;
        return verifyWith(a, false, k.keyPair.getPublic(), second, feed, sig);
    }

    /**
     * Verifies a raw signature made by a caller's key (interoperability, §4.4); ES* accept r||s or DER.
     * Composite and non-signature algorithms -> 422 UNSUPPORTED_ALGORITHM.
     */
    static boolean verifyExternal(PublicKey pub, String catalogAlg, Feed feed, byte[] sig) throws IOException {
        Alg a = Alg.of(catalogAlg);
        if (a == null || a.jws == null || a == Alg.ED25519_ML_DSA_65) {
            throw new StandInError(422, "UNSUPPORTED_ALGORITHM", "Algorithm not supported for verification: " + catalogAlg);
        }
        PublicKey key;
        boolean der = false;
        try {
            key = switch (a) {
                case RSA_2048, RSA_3072 -> KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
                case EC_256, EC_384, EC_521 -> KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
                case ML_DSA_44, ML_DSA_65, ML_DSA_87 -> KeyFactory.getInstance("ML-DSA", BC).generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
                case SLH_DSA -> KeyFactory.getInstance("SLH-DSA", BC).generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
                case FALCON_1024 -> KeyFactory.getInstance("Falcon", BCPQC).generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
                case XMSS -> KeyFactory.getInstance("XMSS", BCPQC).generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
                default -> throw new IllegalStateException();
            };
            if (key instanceof ECPublicKey ec) {
                int n = (ec.getParams().getCurve().getField().getFieldSize() + 7) / 8;
                der = sig.length != 2 * n;
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new StandInError(400, "INVALID_REQUEST", "publicKey is not a usable " + catalogAlg + " public key");
        }
        return verifyWith(a, der, key, null, feed, sig);
    }

    private static boolean verifyWith(Alg a, boolean derEcdsa, PublicKey pub, PublicKey pqPub, Feed feed, byte[] sig)
            throws IOException {
        byte[] sig1 = sig;
        byte[] sig2 = null;
        if (pqPub != null) {
            if (sig.length <= ED25519_SIG_LEN) {
                return false;
            }
            sig1 = Arrays.copyOfRange(sig, 0, ED25519_SIG_LEN);
            sig2 = Arrays.copyOfRange(sig, ED25519_SIG_LEN, sig.length);
        }
        try {
            Signature s1 = instance(a, derEcdsa);
            s1.initVerify(pub);
            Signature s2 = null;
            if (pqPub != null) {
                s2 = Signature.getInstance("ML-DSA", BC);
                s2.initVerify(pqPub);
            }
            feedBoth(feed, s1, s2);
            boolean ok1 = s1.verify(sig1);
            boolean ok2 = s2 == null || s2.verify(sig2);
            return ok1 && ok2;
        } catch (GeneralSecurityException | IllegalStateException e) {
            return false;
        }
    }

    /** The JCA signature engine of an algorithm (composite: its Ed25519 half). */
    private static Signature instance(Alg a, boolean derEcdsa) throws GeneralSecurityException {
        String p1363 = derEcdsa ? "" : "inP1363Format";
        return switch (a) {
            case RSA_2048, RSA_3072 -> Signature.getInstance("SHA256withRSA");
            case EC_256 -> Signature.getInstance("SHA256withECDSA" + p1363);
            case EC_384 -> Signature.getInstance("SHA384withECDSA" + p1363);
            case EC_521 -> Signature.getInstance("SHA512withECDSA" + p1363);
            case ML_DSA_44, ML_DSA_65, ML_DSA_87 -> Signature.getInstance("ML-DSA", BC);
            case SLH_DSA -> Signature.getInstance("SLH-DSA", BC);
            case FALCON_1024 -> Signature.getInstance("Falcon", BCPQC);
            case XMSS -> Signature.getInstance("XMSS-SHA256", BCPQC);
            case ED25519_ML_DSA_65 -> Signature.getInstance("Ed25519");
            default -> throw new StandInError(422, "UNSUPPORTED_ALGORITHM", "Not a signature algorithm: " + a.catalog);
        };
    }
}
