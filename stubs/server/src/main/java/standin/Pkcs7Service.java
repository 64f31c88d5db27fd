// Stand-in for the remote crypto server (not the product's server): PKCS#7/CMS analysis and EnvelopedData-to-JWE conversion.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EncryptedData;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KEKRecipientInfo;
import org.bouncycastle.asn1.cms.KeyAgreeRecipientIdentifier;
import org.bouncycastle.asn1.cms.KeyAgreeRecipientInfo;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.PasswordRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientEncryptedKey;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAESOAEPparams;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.tsp.TimeStampToken;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * PKCS#7/CMS work of the stand-in: {@link #analyze} describes any CMS
 * ContentInfo without a key; {@link #convert} opens an EnvelopedData whose KeyTransRecipientInfo (RSA) a held key
 * opens, and re-encrypts its content as a one-recipient JWE (A256GCM) for that key. Pure functions: HTTP, Base64
 * and {@code usageCount} belong to the caller (a {@link Jose.KeyLookup} may count uses).
 */
final class Pkcs7Service {

    static {
        KeyCrypto.ensureProviders();
    }

    static final String RECIPIENT_KID = "pkcs7-recipient";
    static final int MAX_ACTORS = 16;

    private static final String OID_DATA = "1.2.840.113549.1.7.1";
    private static final String OID_SIGNED = "1.2.840.113549.1.7.2";
    private static final String OID_ENVELOPED = "1.2.840.113549.1.7.3";
    private static final String OID_SIGNED_ENVELOPED = "1.2.840.113549.1.7.4";
    private static final String OID_DIGESTED = "1.2.840.113549.1.7.5";
    private static final String OID_ENCRYPTED = "1.2.840.113549.1.7.6";
    private static final String OID_RSA = "1.2.840.113549.1.1.1";
    private static final String OID_RSA_OAEP = "1.2.840.113549.1.1.7";
    private static final String OID_TIMESTAMP_TOKEN = "1.2.840.113549.1.9.16.2.14";

    private static final Map<String, String> STRUCTURES = Map.of(
            OID_DATA, "Data", OID_SIGNED, "SignedData", OID_ENVELOPED, "EnvelopedData",
            OID_SIGNED_ENVELOPED, "SignedAndEnvelopedData", OID_DIGESTED, "DigestedData", OID_ENCRYPTED, "EncryptedData");

    /** Content-encryption algorithms the converter can open: OID -> {name, JCA transformation, key bytes}. */
    private record ContentAlg(String name, String transformation, int keyLength) {
    }

    private static final Map<String, ContentAlg> CONTENT_ALGS = Map.of(
            "2.16.840.1.101.3.4.1.2", new ContentAlg("AES-128-CBC", "AES/CBC/PKCS5Padding", 16),
            "2.16.840.1.101.3.4.1.22", new ContentAlg("AES-192-CBC", "AES/CBC/PKCS5Padding", 24),
            "2.16.840.1.101.3.4.1.42", new ContentAlg("AES-256-CBC", "AES/CBC/PKCS5Padding", 32),
            "1.2.840.113549.3.7", new ContentAlg("DES-EDE3-CBC", "DESede/CBC/PKCS5Padding", 24));

    /** Display names the BC name finder lacks or spells differently. */
    private static final Map<String, String> NAMES = Map.ofEntries(
            Map.entry(OID_RSA, "RSAES-PKCS1-v1_5"),
            Map.entry(OID_RSA_OAEP, "RSAES-OAEP"),
            Map.entry("2.16.840.1.101.3.4.1.6", "AES-128-GCM"),
            Map.entry("2.16.840.1.101.3.4.1.26", "AES-192-GCM"),
            Map.entry("2.16.840.1.101.3.4.1.46", "AES-256-GCM"),
            Map.entry("2.16.840.1.101.3.4.1.5", "AES-128-KW"),
            Map.entry("2.16.840.1.101.3.4.1.25", "AES-192-KW"),
            Map.entry("2.16.840.1.101.3.4.1.45", "AES-256-KW"),
            Map.entry("1.3.14.3.2.7", "DES-CBC"),
            Map.entry("1.2.840.113549.3.2", "RC2-CBC"),
            Map.entry("1.2.840.113549.1.9.16.3.9", "PWRI-KEK"),
            Map.entry("1.2.840.113549.2.5", "MD5"),
            Map.entry("1.3.14.3.2.26", "SHA-1"),
            Map.entry("2.16.840.1.101.3.4.2.4", "SHA-224"),
            Map.entry("2.16.840.1.101.3.4.2.1", "SHA-256"),
            Map.entry("2.16.840.1.101.3.4.2.2", "SHA-384"),
            Map.entry("2.16.840.1.101.3.4.2.3", "SHA-512"),
            Map.entry("2.16.840.1.101.3.4.2.8", "SHA3-256"),
            Map.entry("2.16.840.1.101.3.4.2.9", "SHA3-384"),
            Map.entry("2.16.840.1.101.3.4.2.10", "SHA3-512"));

    private static final String[] KEY_USAGES = {"digitalSignature", "nonRepudiation", "keyEncipherment",
        "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};
    private static final int[] KEY_USAGE_BITS = {KeyUsage.digitalSignature, KeyUsage.nonRepudiation,
        KeyUsage.keyEncipherment, KeyUsage.dataEncipherment, KeyUsage.keyAgreement, KeyUsage.keyCertSign,
        KeyUsage.cRLSign, KeyUsage.encipherOnly, KeyUsage.decipherOnly};

    private Pkcs7Service() {
    }

    /** A conversion: the content, the key it was re-encrypted for, and the Pkcs7ConversionResponse JSON. */
    record Converted(byte[] plaintext, StandInKey key, JsonObject response) {
    }

    // ------------------------------------------------------------------ key

    /**
     * Reads the fixed RSA-2048 private key (PKCS#8 PEM; text outside the BEGIN/END lines is ignored) as kid
     * {@code pkcs7-recipient}, kty RSA, alg RSA-2048, keyOps [encrypt, decrypt], origin IMPORTED.
     */
    static StandInKey loadRecipientKey(Path pem) {
        String text;
        try {
            text = Files.readString(pem, StandardCharsets.US_ASCII);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the PKCS#7 recipient key file " + pem, e);
        }
        String begin = "-----BEGIN PRIVATE KEY-----";
        String end = "-----END PRIVATE KEY-----";
        int b = text.indexOf(begin);
        int e = b < 0 ? -1 : text.indexOf(end, b);
        if (e < 0) {
            throw new IllegalStateException("No PKCS#8 PEM private key in " + pem);
        }
        try {
            byte[] der = Base64.getMimeDecoder().decode(text.substring(b + begin.length(), e));
            RSAPrivateCrtKey priv = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            if (priv.getModulus().bitLength() != 2048) {
                throw new IllegalStateException("The PKCS#7 recipient key is not RSA-2048");
            }
            KeyPair kp = new KeyPair(KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(priv.getModulus(), priv.getPublicExponent())), priv);
            return Jose.fromKeyPair(RECIPIENT_KID, "RSA", "RSA-2048", List.of("encrypt", "decrypt"), "IMPORTED", kp);
        } catch (GeneralSecurityException | RuntimeException ex) {
            if (ex instanceof IllegalStateException ise) {
                throw ise;
            }
            throw new IllegalStateException("Unusable PKCS#7 recipient key in " + pem + " (expected an RSA PKCS#8 key)");
        }
    }

    // ------------------------------------------------------------------ analysis

    /**
     * Pkcs7AnalysisResponse JSON for any ContentInfo (DER or BER): detectedFormat, signers, recipients, encryption,
     * supportStatus, recommendations, limits. Not a ContentInfo (or a malformed content) -> 400 INVALID_REQUEST;
     * a content type outside PKCS#7 -> 422 UNSUPPORTED_STRUCTURE.
     */
    static JsonObject analyze(byte[] cms) {
        Parsed p = parse(cms);
        JsonObject out = new JsonObject();
        JsonObject format = new JsonObject();
        format.addProperty("standard", "PKCS#7");
        format.addProperty("structure", p.structure);
        format.addProperty("contentTypeOID", p.contentType);
        format.addProperty("encoding", p.der ? "DER" : "BER");
        out.add("detectedFormat", format);

        List<String[]> reasons = new ArrayList<>(); // {severity, code, message}
        JsonArray signers = new JsonArray();
        JsonArray recipients = new JsonArray();
        JsonArray requiredKeys = new JsonArray();
        boolean convertible = false;
        try {
            ASN1Encodable content = p.info.getContent();
            switch (p.structure) {
                case "SignedData" -> {
                    SignedData sd = SignedData.getInstance(content);
                    addSigners(sd.getSignerInfos(), sd.getCertificates(), signers, requiredKeys);
                }
                case "EnvelopedData" -> {
                    EnvelopedData ed = EnvelopedData.getInstance(content);
                    ASN1Set certs = ed.getOriginatorInfo() == null ? null : ed.getOriginatorInfo().getCertificates();
                    List<Recipient> rs = recipients(ed.getRecipientInfos());
                    addRecipients(rs, certs, recipients, requiredKeys);
                    out.add("encryption", encryption(ed.getEncryptedContentInfo()));
                    convertible = envelopedReasons(rs, ed.getEncryptedContentInfo(), reasons);
                }
                case "SignedAndEnvelopedData" -> {
                    ASN1Sequence seq = ASN1Sequence.getInstance(content);
                    ASN1Set certs = null;
                    ASN1Set signerInfos = null;
                    for (int i = 4; i < seq.size(); i++) {
                        ASN1Encodable el = seq.getObjectAt(i);
                        if (el instanceof ASN1TaggedObject t && t.getTagNo() == 0) {
                            certs = ASN1Set.getInstance(t, false);
                        } else if (el instanceof ASN1Set s) {
                            signerInfos = s;
                        }
                    }
                    if (signerInfos == null) {
                        throw new IllegalArgumentException("no signerInfos");
                    }
                    addSigners(signerInfos, certs, signers, requiredKeys);
                    addRecipients(recipients(ASN1Set.getInstance(seq.getObjectAt(1))), certs, recipients, requiredKeys);
                    out.add("encryption", encryption(EncryptedContentInfo.getInstance(seq.getObjectAt(3))));
                }
                case "EncryptedData" -> out.add("encryption",
                        encryption(EncryptedData.getInstance(content).getEncryptedContentInfo()));
                case "DigestedData" -> ASN1Sequence.getInstance(content);
                default -> ASN1OctetString.getInstance(content); // Data
            }
        } catch (StandInError e) {
            throw e;
        } catch (RuntimeException e) {
            throw new StandInError(400, "INVALID_REQUEST", "The " + p.structure + " content is malformed");
        }
        int actors = signers.size() + recipients.size();
        if (actors > MAX_ACTORS) {
            convertible = false;
            reasons.add(new String[] {"ERROR", "TOO_MANY_ACTORS",
                actors + " signers and recipients exceed the per-conversion limit of " + MAX_ACTORS});
        }
        if (!"EnvelopedData".equals(p.structure)) {
            reasons.add(new String[] {"ERROR", "UNSUPPORTED_STRUCTURE",
                p.structure + " is analyzed but not converted; only EnvelopedData converts (to JWE)"});
        }
        if (signers.size() > 0) {
            out.add("signers", signers);
        }
        if (recipients.size() > 0) {
            out.add("recipients", recipients);
        }

        JsonObject support = new JsonObject();
        support.addProperty("supported", convertible);
        JsonArray rs = new JsonArray();
        for (String[] r : reasons) {
            JsonObject o = new JsonObject();
            o.addProperty("severity", r[0]);
            o.addProperty("code", r[1]);
            o.addProperty("message", r[2]);
            rs.add(o);
        }
        support.add("reasons", rs);
        out.add("supportStatus", support);

        JsonObject rec = new JsonObject();
        String path = migrationPath(p.structure, signers.size(), recipients.size());
        if (path != null) {
            rec.addProperty("migrationPath", path);
        }
        rec.add("requiredKeys", requiredKeys);
        if (recipients.size() > 0) {
            rec.addProperty("decryptionRequirement", "ONE_RECIPIENT_PRIVATE_KEY");
        }
        rec.addProperty("estimatedComplexity", !convertible ? "HIGH" : actors <= 1 ? "LOW" : "MEDIUM");
        out.add("recommendations", rec);

        JsonObject limits = new JsonObject();
        limits.addProperty("maxActors", MAX_ACTORS);
        out.add("limits", limits);
        return out;
    }

    private static String migrationPath(String structure, int signers, int recipients) {
        String suffix = signers > 1 || recipients > 1 ? "_JSON" : "_COMPACT";
        return switch (structure) {
            case "SignedData" -> "CONVERT_TO_JWS" + suffix;
            case "EnvelopedData" -> "CONVERT_TO_JWE" + suffix;
            case "SignedAndEnvelopedData" -> "CONVERT_TO_JWE_JWS" + suffix;
            default -> null;
        };
    }

    /** Support reasons of an EnvelopedData; true when {@link #convert} can open it with a held RSA key. */
    private static boolean envelopedReasons(List<Recipient> rs, EncryptedContentInfo eci, List<String[]> reasons) {
        boolean rsa = false;
        for (Recipient r : rs) {
            if (r.ktri != null && isRsa(r.keyAlg)) {
                rsa = true;
                if (OID_RSA.equals(r.keyAlg.getAlgorithm().getId())) {
                    reasons.add(new String[] {"WARNING", "LEGACY_KEY_TRANSPORT", "Recipient " + r.index
                        + " uses RSAES-PKCS1-v1_5 key transport; the JWE wraps the content key with RSA-OAEP-256"});
                }
            } else {
                reasons.add(new String[] {"WARNING", "RECIPIENT_NOT_CONVERTIBLE", "Recipient " + r.index + " ("
                    + name(r.keyAlg.getAlgorithm()) + ") is not an RSA key-transport recipient and is not converted"});
            }
        }
        if (!rsa) {
            reasons.add(new String[] {"ERROR", "MISSING_RSA_RECIPIENT", "No RSA key-transport recipient to decrypt with"});
        }
        String ceOid = eci.getContentEncryptionAlgorithm().getAlgorithm().getId();
        ContentAlg ca = CONTENT_ALGS.get(ceOid);
        if (ca == null) {
            reasons.add(new String[] {"ERROR", "UNSUPPORTED_CONTENT_ENCRYPTION",
                "Content encryption " + name(eci.getContentEncryptionAlgorithm().getAlgorithm()) + " is not supported"});
        } else {
            reasons.add(new String[] {"INFO", "CONTENT_REENCRYPTED",
                "Content encrypted with " + ca.name + " is re-encrypted with A256GCM"});
        }
        if (eci.getEncryptedContent() == null) {
            reasons.add(new String[] {"ERROR", "DETACHED_CONTENT", "The encrypted content is detached"});
        }
        return rsa && ca != null && eci.getEncryptedContent() != null;
    }

    private static JsonObject encryption(EncryptedContentInfo eci) {
        AlgorithmIdentifier alg = eci.getContentEncryptionAlgorithm();
        JsonObject o = new JsonObject();
        ContentAlg ca = CONTENT_ALGS.get(alg.getAlgorithm().getId());
        o.addProperty("contentEncryptionAlgorithm", ca != null ? ca.name : name(alg.getAlgorithm()));
        o.addProperty("contentEncryptionAlgorithmOID", alg.getAlgorithm().getId());
        byte[] iv = iv(alg);
        if (iv != null) {
            o.addProperty("ivLength", iv.length);
        }
        return o;
    }

    /** The IV of a CBC (OCTET STRING) or GCM/RC2-style (SEQUENCE holding an OCTET STRING) parameter, or null. */
    private static byte[] iv(AlgorithmIdentifier alg) {
        ASN1Encodable params = alg.getParameters();
        if (params instanceof ASN1OctetString os) {
            return os.getOctets();
        }
        if (params instanceof ASN1Sequence s) {
            for (ASN1Encodable e : s) {
                if (e instanceof ASN1OctetString os) {
                    return os.getOctets();
                }
            }
        }
        return null;
    }

    private static void addSigners(ASN1Set signerInfos, ASN1Set certs, JsonArray out, JsonArray requiredKeys) {
        for (ASN1Encodable e : signerInfos) {
            SignerInfo si = SignerInfo.getInstance(e);
            int index = out.size();
            JsonObject o = new JsonObject();
            o.addProperty("index", index);
            SignerIdentifier sid = si.getSID();
            IssuerAndSerialNumber ias = sid.getId() instanceof ASN1OctetString ? null : IssuerAndSerialNumber.getInstance(sid.getId());
            byte[] ski = sid.getId() instanceof ASN1OctetString os ? os.getOctets() : null;
            if (ias != null) {
                o.addProperty("issuerDN", ias.getName().toString());
                o.addProperty("serialNumber", serial(ias.getSerialNumber().getValue()));
            }
            ASN1ObjectIdentifier sigOid = si.getDigestEncryptionAlgorithm().getAlgorithm();
            ASN1ObjectIdentifier digOid = si.getDigestAlgorithm().getAlgorithm();
            String digest = name(digOid);
            String sigName = OID_RSA.equals(sigOid.getId()) ? digest.replace("-", "") + "WITHRSA" : name(sigOid);
            o.addProperty("signatureAlgorithmOID", sigOid.getId());
            o.addProperty("signatureAlgorithm", sigName);
            o.addProperty("digestAlgorithmOID", digOid.getId());
            o.addProperty("digestAlgorithm", digest);
            Certificate cert = findCert(certs, ias, ski);
            o.addProperty("certificatePresent", cert != null);
            JsonArray usage = new JsonArray();
            if (cert != null) {
                o.addProperty("certificatePEM", pem(cert));
                o.addProperty("certificateChainLength", chainLength(cert, certs));
                KeyUsage ku = cert.getTBSCertificate().getExtensions() == null ? null
                        : KeyUsage.fromExtensions(cert.getTBSCertificate().getExtensions());
                for (int i = 0; ku != null && i < KEY_USAGES.length; i++) {
                    if (ku.hasUsages(KEY_USAGE_BITS[i])) {
                        usage.add(KEY_USAGES[i]);
                    }
                }
            } else {
                o.addProperty("certificateChainLength", 0);
            }
            o.add("keyUsage", usage);
            Attribute ts = si.getUnauthenticatedAttributes() == null ? null
                    : new AttributeTable(si.getUnauthenticatedAttributes()).get(new ASN1ObjectIdentifier(OID_TIMESTAMP_TOKEN));
            o.addProperty("timestampPresent", ts != null);
            if (ts != null) {
                try {
                    TimeStampToken tst = new TimeStampToken(ContentInfo.getInstance(ts.getAttrValues().getObjectAt(0)));
                    o.addProperty("timestampGenTime", tst.getTimeStampInfo().getGenTime().toInstant().toString());
                    if (tst.getTimeStampInfo().getTsa() != null) {
                        o.addProperty("timestampTSA", tst.getTimeStampInfo().getTsa().toString());
                    }
                } catch (Exception ignored) {
                    // an unreadable token is still reported as present
                }
            }
            out.add(o);
            requiredKeys.add(requiredKey("SIGNER", index, cert != null ? keyAlg(cert) : sigName));
        }
    }

    /** One CMS recipient (a KeyAgreeRecipientInfo yields one per encrypted key). */
    private record Recipient(int index, IssuerAndSerialNumber ias, AlgorithmIdentifier keyAlg, KeyTransRecipientInfo ktri,
                             byte[] ski) {
    }

    private static List<Recipient> recipients(ASN1Set infos) {
        List<Recipient> out = new ArrayList<>();
        for (ASN1Encodable e : infos) {
            ASN1Encodable info = RecipientInfo.getInstance(e).getInfo();
            if (info instanceof KeyTransRecipientInfo ktri) {
                ASN1Encodable id = ktri.getRecipientIdentifier().getId();
                boolean byKeyId = id instanceof ASN1OctetString;
                out.add(new Recipient(out.size(), byKeyId ? null : IssuerAndSerialNumber.getInstance(id),
                        ktri.getKeyEncryptionAlgorithm(), ktri, byKeyId ? ((ASN1OctetString) id).getOctets() : null));
            } else if (info instanceof KeyAgreeRecipientInfo kari) {
                for (ASN1Encodable k : kari.getRecipientEncryptedKeys()) {
                    KeyAgreeRecipientIdentifier id = RecipientEncryptedKey.getInstance(k).getIdentifier();
                    out.add(new Recipient(out.size(), id.getIssuerAndSerialNumber(), kari.getKeyEncryptionAlgorithm(), null,
                            id.getRKeyID() == null ? null : id.getRKeyID().getSubjectKeyIdentifier().getOctets()));
                }
            } else if (info instanceof KEKRecipientInfo kek) {
                out.add(new Recipient(out.size(), null, kek.getKeyEncryptionAlgorithm(), null, null));
            } else if (info instanceof PasswordRecipientInfo pwri) {
                out.add(new Recipient(out.size(), null, pwri.getKeyEncryptionAlgorithm(), null, null));
            } else {
                out.add(new Recipient(out.size(), null, new AlgorithmIdentifier(new ASN1ObjectIdentifier("0.0")), null, null));
            }
        }
        return out;
    }

    private static void addRecipients(List<Recipient> rs, ASN1Set certs, JsonArray out, JsonArray requiredKeys) {
        for (Recipient r : rs) {
            JsonObject o = new JsonObject();
            o.addProperty("index", r.index);
            if (r.ias != null) {
                o.addProperty("issuerDN", r.ias.getName().toString());
                o.addProperty("serialNumber", serial(r.ias.getSerialNumber().getValue()));
            }
            o.addProperty("keyEncryptionAlgorithmOID", r.keyAlg.getAlgorithm().getId());
            o.addProperty("keyEncryptionAlgorithm", name(r.keyAlg.getAlgorithm()));
            Certificate cert = r.ias == null && r.ski == null ? null : findCert(certs, r.ias, r.ski);
            o.addProperty("certificatePresent", cert != null);
            if (cert != null) {
                o.addProperty("certificatePEM", pem(cert));
            }
            out.add(o);
            String needed = cert != null ? keyAlg(cert)
                    : r.ktri != null && isRsa(r.keyAlg) ? "RSA-" + r.ktri.getEncryptedKey().getOctets().length * 8
                    : name(r.keyAlg.getAlgorithm());
            requiredKeys.add(requiredKey("RECIPIENT", r.index, needed));
        }
    }

    private static JsonObject requiredKey(String role, int index, String algorithm) {
        JsonObject o = new JsonObject();
        o.addProperty("role", role);
        o.addProperty("index", index);
        o.addProperty("algorithm", algorithm);
        return o;
    }

    // ------------------------------------------------------------------ conversion

    /**
     * Converts an EnvelopedData to a one-recipient JWE (Pkcs7ConversionResponse JSON, joseToken = compact text, or
     * one-line General JSON text when {@code serialization} is JSON). The key: {@code decryptionKid} through
     * {@code keys} (404 when unknown), else the first of {@code heldRsaKeys} (with encrypt and decrypt) that opens a
     * recipient, recipients in encoded order. Refusals: 400 INVALID_REQUEST (not CMS, unknown enum value), 422
     * INCOMPATIBLE_TARGET_FORMAT, UNSUPPORTED_STRUCTURE, MISSING_RECIPIENT_PRIVATE_KEY, DECRYPTION_FAILED (a
     * recipient opened but the content did not decrypt), 403 KEY_OP_NOT_ALLOWED.
     */
    static Converted convert(byte[] cms, String decryptionKid, String serialization, String targetFormat,
                             Jose.KeyLookup keys, Supplier<List<StandInKey>> heldRsaKeys) {
        boolean json = switch (upper(serialization)) {
            case "", "AUTO", "COMPACT" -> false;
            case "JSON" -> true;
            default -> throw new StandInError(400, "INVALID_REQUEST", "serialization must be AUTO, COMPACT or JSON");
        };
        String target = upper(targetFormat);
        if (!List.of("", "AUTO", "JWS", "JWE", "JWE_JWS_NESTED").contains(target)) {
            throw new StandInError(400, "INVALID_REQUEST", "targetFormat must be AUTO, JWS, JWE or JWE_JWS_NESTED");
        }
        Parsed p = parse(cms);
        String natural = switch (p.structure) {
            case "SignedData" -> "JWS";
            case "EnvelopedData" -> "JWE";
            case "SignedAndEnvelopedData" -> "JWE_JWS_NESTED";
            default -> null;
        };
        if (natural == null) {
            throw new StandInError(422, "UNSUPPORTED_STRUCTURE", p.structure + " has no JOSE counterpart");
        }
        if (!target.isEmpty() && !"AUTO".equals(target) && !target.equals(natural)) {
            throw new StandInError(422, "INCOMPATIBLE_TARGET_FORMAT",
                    p.structure + " converts to " + natural + ", not to " + target);
        }
        if (!"EnvelopedData".equals(p.structure)) {
            throw new StandInError(422, "UNSUPPORTED_STRUCTURE",
                    "The stand-in converts only EnvelopedData (to JWE), not " + p.structure);
        }
        EnvelopedData ed;
        List<Recipient> rs;
        try {
            ed = EnvelopedData.getInstance(p.info.getContent());
            rs = recipients(ed.getRecipientInfos());
        } catch (RuntimeException e) {
            throw new StandInError(400, "INVALID_REQUEST", "The EnvelopedData content is malformed");
        }
        if (rs.size() > MAX_ACTORS) {
            throw new StandInError(422, "UNSUPPORTED_STRUCTURE",
                    rs.size() + " recipients exceed the per-conversion limit of " + MAX_ACTORS);
        }
        EncryptedContentInfo eci = ed.getEncryptedContentInfo();
        ContentAlg ca = CONTENT_ALGS.get(eci.getContentEncryptionAlgorithm().getAlgorithm().getId());
        if (ca == null) {
            throw new StandInError(422, "UNSUPPORTED_STRUCTURE", "Content encryption "
                    + name(eci.getContentEncryptionAlgorithm().getAlgorithm()) + " is not supported");
        }
        if (eci.getEncryptedContent() == null) {
            throw new StandInError(422, "UNSUPPORTED_STRUCTURE", "The encrypted content is detached");
        }
        List<Recipient> rsa = rs.stream().filter(r -> r.ktri != null && isRsa(r.keyAlg)).toList();
        if (rsa.isEmpty()) {
            throw new StandInError(422, "UNSUPPORTED_STRUCTURE", "The EnvelopedData has no RSA key-transport recipient");
        }

        StandInKey key = null;
        Recipient opened = null;
        byte[] cek = null;
        if (decryptionKid != null && !decryptionKid.isBlank()) {
            StandInKey k = keys.find(decryptionKid);
            if (!k.allows("decrypt") || !k.allows("encrypt")) {
                throw new StandInError(403, "KEY_OP_NOT_ALLOWED",
                        "Key " + k.kid + " must allow decrypt and encrypt to convert");
            }
            for (Recipient r : rsa) {
                cek = unwrapCek(r, k, ca);
                if (cek != null) {
                    key = k;
                    opened = r;
                    break;
                }
            }
            if (key == null) {
                throw new StandInError(422, "MISSING_RECIPIENT_PRIVATE_KEY",
                        "Key " + k.kid + " does not open any recipient of this EnvelopedData");
            }
        } else {
            List<StandInKey> held = heldRsaKeys.get();
            search:
            for (Recipient r : rsa) {
                for (StandInKey k : held) {
                    if (k.allows("decrypt") && k.allows("encrypt")) {
                        cek = unwrapCek(r, k, ca);
                        if (cek != null) {
                            key = k;
                            opened = r;
                            break search;
                        }
                    }
                }
            }
            if (key == null) {
                throw new StandInError(422, "MISSING_RECIPIENT_PRIVATE_KEY",
                        "No key held by the server opens a recipient of this EnvelopedData");
            }
        }
        byte[] plaintext = decryptContent(eci, ca, cek);

        JsonObject jwe = Jose.encrypt(key, plaintext, null, json);
        String token = json ? new GsonBuilder().disableHtmlEscaping().create().toJson(jwe) : compact(jwe);
        String jweAlg = Jose.jweAlg(key);
        String ser = json ? "JSON" : "COMPACT";

        JsonObject out = new JsonObject();
        out.addProperty("joseToken", token);
        out.addProperty("serialization", ser);
        out.addProperty("structure", "JWE");
        JsonObject decision = new JsonObject();
        decision.addProperty("signerCount", 0);
        decision.addProperty("recipientCount", rs.size());
        decision.addProperty("chosenFormat", "JWE");
        decision.addProperty("chosenSerialization", ser);
        decision.addProperty("reason", "EnvelopedData maps to JWE; recipient " + opened.index + " opened with key " + key.kid);
        out.add("decision", decision);
        out.add("signers", new JsonArray());
        JsonArray recipients = new JsonArray();
        JsonObject rc = new JsonObject();
        if (opened.ias != null) {
            rc.addProperty("originalIssuerDN", opened.ias.getName().toString());
            rc.addProperty("originalSerialNumber", serial(opened.ias.getSerialNumber().getValue()));
        }
        rc.addProperty("assignedKid", key.kid);
        rc.addProperty("algorithm", jweAlg);
        recipients.add(rc);
        out.add("recipients", recipients);
        JsonArray transformations = new JsonArray();
        transformations.add(transformation("RECIPIENT", opened.index, name(opened.keyAlg.getAlgorithm()), jweAlg));
        transformations.add(transformation("CONTENT", 0, ca.name, "A256GCM"));
        out.add("algorithmTransformations", transformations);
        JsonArray warnings = new JsonArray();
        if (rs.size() > 1) {
            warnings.add((rs.size() - 1) + " other recipient(s) of the EnvelopedData are not in the JWE");
        }
        if (ed.getUnprotectedAttrs() != null) {
            warnings.add("The unprotected attributes of the EnvelopedData are not carried over");
        }
        out.add("warnings", warnings);
        return new Converted(plaintext, key, out);
    }

    private static JsonObject transformation(String role, int index, String from, String to) {
        JsonObject o = new JsonObject();
        o.addProperty("role", role);
        o.addProperty("index", index);
        o.addProperty("from", from);
        o.addProperty("to", to);
        return o;
    }

    /** protected.encrypted_key.iv.ciphertext.tag of a one-recipient General JSON JWE from {@link Jose#encrypt}. */
    private static String compact(JsonObject jwe) {
        JsonObject r = jwe.getAsJsonArray("recipients").get(0).getAsJsonObject();
        return String.join(".", jwe.get("protected").getAsString(), r.get("encrypted_key").getAsString(),
                jwe.get("iv").getAsString(), jwe.get("ciphertext").getAsString(), jwe.get("tag").getAsString());
    }

    /** The content key of an RSA KeyTransRecipientInfo opened with {@code k}, or null when {@code k} cannot open it. */
    private static byte[] unwrapCek(Recipient r, StandInKey k, ContentAlg ca) {
        if (k.keyPair == null || !(k.keyPair.getPrivate() instanceof RSAKey rk)) {
            return null;
        }
        PrivateKey priv = k.keyPair.getPrivate();
        byte[] encryptedKey = r.ktri.getEncryptedKey().getOctets();
        if ((rk.getModulus().bitLength() + 7) / 8 != encryptedKey.length) {
            return null;
        }
        try {
            Cipher c;
            if (OID_RSA.equals(r.keyAlg.getAlgorithm().getId())) {
                c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.DECRYPT_MODE, priv);
            } else {
                c = Cipher.getInstance("RSA/ECB/OAEPPadding");
                c.init(Cipher.DECRYPT_MODE, priv, oaep(r.keyAlg));
            }
            byte[] cek = c.doFinal(encryptedKey);
            return cek.length == ca.keyLength ? cek : null;
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /** JCA OAEP parameters from RSAES-OAEP-params (defaults SHA-1 / MGF1-SHA-1 / empty label). */
    private static OAEPParameterSpec oaep(AlgorithmIdentifier alg) {
        RSAESOAEPparams p = alg.getParameters() == null || alg.getParameters() instanceof DERNull
                ? new RSAESOAEPparams() : RSAESOAEPparams.getInstance(alg.getParameters());
        String hash = name(p.getHashAlgorithm().getAlgorithm());
        String mgfHash = name(AlgorithmIdentifier.getInstance(p.getMaskGenAlgorithm().getParameters()).getAlgorithm());
        byte[] label = ASN1OctetString.getInstance(p.getPSourceAlgorithm().getParameters()).getOctets();
        return new OAEPParameterSpec(hash, "MGF1", new MGF1ParameterSpec(mgfHash), new PSource.PSpecified(label));
    }

    private static byte[] decryptContent(EncryptedContentInfo eci, ContentAlg ca, byte[] cek) {
        byte[] iv = iv(eci.getContentEncryptionAlgorithm());
        try {
            Cipher c = Cipher.getInstance(ca.transformation);
            String keyAlg = ca.transformation.substring(0, ca.transformation.indexOf('/'));
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cek, keyAlg), new IvParameterSpec(iv));
            return c.doFinal(eci.getEncryptedContent().getOctets());
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new StandInError(422, "DECRYPTION_FAILED", "The EnvelopedData content did not decrypt");
        } finally {
            Arrays.fill(cek, (byte) 0);
        }
    }

    // ------------------------------------------------------------------ parsing and helpers

    /** A parsed ContentInfo: the object, its content type OID and structure name, and whether the input is DER. */
    private record Parsed(ContentInfo info, String contentType, String structure, boolean der) {
    }

    private static Parsed parse(byte[] cms) {
        if (cms == null || cms.length == 0) {
            throw new StandInError(400, "INVALID_REQUEST", "pkcs7Data is empty");
        }
        ContentInfo info;
        ASN1Primitive obj;
        try (ASN1InputStream in = new ASN1InputStream(new ByteArrayInputStream(cms), cms.length)) {
            obj = in.readObject();
            if (obj == null || in.readObject() != null) {
                throw new IllegalArgumentException("not exactly one ASN.1 object");
            }
            info = ContentInfo.getInstance(obj);
            if (info.getContentType() == null || info.getContent() == null) {
                throw new IllegalArgumentException("no content");
            }
        } catch (IOException | RuntimeException e) {
            throw new StandInError(400, "INVALID_REQUEST", "pkcs7Data is not a DER/BER-encoded PKCS#7/CMS ContentInfo");
        }
        String oid = info.getContentType().getId();
        String structure = STRUCTURES.get(oid);
        if (structure == null) {
            throw new StandInError(422, "UNSUPPORTED_STRUCTURE", "Content type " + oid + " is not a PKCS#7 structure");
        }
        boolean der;
        try {
            der = Arrays.equals(obj.getEncoded(ASN1Encoding.DER), cms);
        } catch (IOException e) {
            der = false;
        }
        return new Parsed(info, oid, structure, der);
    }

    private static boolean isRsa(AlgorithmIdentifier alg) {
        String oid = alg.getAlgorithm().getId();
        return OID_RSA.equals(oid) || OID_RSA_OAEP.equals(oid);
    }

    private static String name(ASN1ObjectIdentifier oid) {
        String n = NAMES.get(oid.getId());
        if (n != null) {
            return n;
        }
        ContentAlg ca = CONTENT_ALGS.get(oid.getId());
        return ca != null ? ca.name : new DefaultAlgorithmNameFinder().getAlgorithmName(oid);
    }

    private static String upper(String s) {
        return s == null ? "" : s.trim().toUpperCase(Locale.ROOT);
    }

    /** A serial number as upper-case hexadecimal. */
    private static String serial(BigInteger v) {
        return v.toString(16).toUpperCase(Locale.ROOT);
    }

    private static Certificate findCert(ASN1Set certs, IssuerAndSerialNumber ias, byte[] ski) {
        if (certs == null) {
            return null;
        }
        for (ASN1Encodable e : certs) {
            if (!(e.toASN1Primitive() instanceof ASN1Sequence)) {
                continue; // attribute or other certificate formats
            }
            try {
                Certificate c = Certificate.getInstance(e);
                if (ias != null) {
                    if (c.getIssuer().equals(ias.getName()) && c.getSerialNumber().equals(ias.getSerialNumber())) {
                        return c;
                    }
                } else if (ski != null && c.getTBSCertificate().getExtensions() != null) {
                    SubjectKeyIdentifier id = SubjectKeyIdentifier.fromExtensions(c.getTBSCertificate().getExtensions());
                    if (id != null && Arrays.equals(id.getKeyIdentifier(), ski)) {
                        return c;
                    }
                }
            } catch (RuntimeException ignored) {
                // not a certificate
            }
        }
        return null;
    }

    /** Certificates from {@code cert} up its issuers within {@code certs} (itself included). */
    private static int chainLength(Certificate cert, ASN1Set certs) {
        int n = 1;
        Certificate cur = cert;
        while (n <= certs.size() && !cur.getIssuer().equals(cur.getSubject())) {
            Certificate next = null;
            for (ASN1Encodable e : certs) {
                if (e.toASN1Primitive() instanceof ASN1Sequence) {
                    try {
                        Certificate c = Certificate.getInstance(e);
                        if (c.getSubject().equals(cur.getIssuer())) {
                            next = c;
                            break;
                        }
                    } catch (RuntimeException ignored) {
                        // not a certificate
                    }
                }
            }
            if (next == null) {
                break;
            }
            n++;
            cur = next;
        }
        return n;
    }

    private static String pem(Certificate c) {
        try {
            return "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(c.getEncoded(ASN1Encoding.DER))
                    + "\n-----END CERTIFICATE-----\n";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The catalog-style key algorithm of a certificate's public key (RSA-2048, EC-256, ...), else its OID name. */
    private static String keyAlg(Certificate c) {
        AlgorithmIdentifier a = c.getSubjectPublicKeyInfo().getAlgorithm();
        try {
            if (PKCSObjectIdentifiers.rsaEncryption.equals(a.getAlgorithm())) {
                org.bouncycastle.asn1.pkcs.RSAPublicKey k =
                        org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(c.getSubjectPublicKeyInfo().parsePublicKey());
                return "RSA-" + k.getModulus().bitLength();
            }
            if ("1.2.840.10045.2.1".equals(a.getAlgorithm().getId()) && a.getParameters() instanceof ASN1ObjectIdentifier curve) {
                return switch (curve.getId()) {
                    case "1.2.840.10045.3.1.7" -> "EC-256";
                    case "1.3.132.0.34" -> "EC-384";
                    case "1.3.132.0.35" -> "EC-521";
                    default -> "EC";
                };
            }
        } catch (IOException | RuntimeException ignored) {
            // fall back to the OID name
        }
        return name(a.getAlgorithm());
    }
}
