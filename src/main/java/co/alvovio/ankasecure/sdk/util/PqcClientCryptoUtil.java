package co.alvovio.ankasecure.sdk.util;

import co.alvovio.ankasecure.core.registry.AsymmetricAlgorithmRegistry;
import co.alvovio.ankasecure.core.registry.AsymmetricAlgorithmSupport;
import co.alvovio.ankasecure.sdk.exception.CryptoOperationException;
import co.alvovio.ankasecure.sdk.exception.InvalidInputException;
import co.alvovio.ankasecure.sdk.security.SecretBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.ResourceBundle;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pqc.jcajce.provider.BouncyCastlePQCProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cryptographic utility for client-side operations.
 * <p>
 * Its encrypt/decrypt methods use a fresh random IV for each encryption
 * and never log keys or plaintext. Temporary key material is kept in
 * SecretBuffer.
 */
public final class PqcClientCryptoUtil {

    public static final int CIPHER_INPUT_STREAM_BUFFER_SIZE = 16 * 1024;
    private static final int GCM_IV_LENGTH_BYTES = 12;
    private static final int GCM_TAG_LENGTH_BITS = 128;

    // Register the BouncyCastle providers before anything else uses them
    static {
        // Providers are added only if missing, so loading this class does not duplicate a
        // registration made elsewhere.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        if (Security.getProvider("BCPQC") == null) {
            Security.addProvider(new BouncyCastlePQCProvider());
        }
    }

    private static final Logger devLogger =
            LoggerFactory.getLogger("co.alvovio.cli.dev");
    private static final Logger userLogger =
            LoggerFactory.getLogger("co.alvovio.cli.user");
    private static final ResourceBundle messages =
            ResourceBundle.getBundle("messages-sdk");

    /**
     * Holds metadata extracted from the encrypted payload:
     * wrappedKey bytes and corresponding AES/GCM IV bytes.
     */
    private record DecryptionMetadata(
            byte[] wrappedKey,
            byte[] iv
    ) {
    }

    private PqcClientCryptoUtil() {}

    /**
     * Generates a post-quantum key pair using the given algorithm (e.g., ML-KEM, ML-DSA).
     *
     * @param algorithm the PQC algorithm to use
     * @return a GeneratedKeyPair record with {@code publicKey}, {@code privateKey}, and the Base64-encoded public key
     * @throws CryptoOperationException on failure to generate the key pair
     */
    public static GeneratedKeyPair generateKeyPair(String algorithm)
            throws CryptoOperationException {
        devLogger.debug("generateKeyPair(...) => algorithm='{}'", algorithm);

        // The spec supplies algorithm, provider and parameters, so generator choice stays in the
        // registry rather than here.
        AsymmetricAlgorithmRegistry.AsymmetricAlgorithmSpec spec = AsymmetricAlgorithmRegistry.findSpec(algorithm);
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(spec.keyGenAlgorithm(), spec.provider());
            kpg.initialize(spec.keyGenParameters(), CryptoRandomProvider.get());
            KeyPair kp = kpg.generateKeyPair();
            PublicKey pub = kp.getPublic();
            PrivateKey priv = kp.getPrivate();

            byte[] pubEncoded = pub.getEncoded();
            // The encoded public key is held in a SecretBuffer only while it is converted to
            // Base64.
            try (SecretBuffer pubBuf = new SecretBuffer(pubEncoded)) {
                String pubB64 = Base64.getEncoder().encodeToString(pubBuf.bytes());
                devLogger.info("Key pair generated for algorithm='{}'", algorithm);
                return new GeneratedKeyPair(pub, priv, pubB64);
            }
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            devLogger.error("Failed to generate key pair => algo='{}'", algorithm, e);
            String errMsg = MessageFormat.format(messages.getString("pqcUtilGenKeyError"), e.getMessage());
            throw new CryptoOperationException(errMsg, e);
        } catch (Exception e) {
            devLogger.error("Unexpected error generating key pair => algo='{}'", algorithm, e);
            String errMsg = MessageFormat.format(messages.getString("pqcUtilGenKeyError"), e.getMessage());
            throw new CryptoOperationException(errMsg, e);
        }
    }

    /**
     * Encrypts data with AES-GCM. Takes a SecretBuffer for the key and returns
     * only raw bytes: [IV(12)] + [ciphertext + tag]. Caller zeroizes input/output.
     *
     * @param aesKeyBuf A 128/192/256-bit AES key wrapped in SecretBuffer
     * @param plaintext The data to encrypt
     * @return The resulting ciphertext (IV + ciphertext + tag)
     * @throws CryptoOperationException on any encryption error, or if aesKeyBuf is null
     */
    public static byte[] encryptDataRaw(SecretBuffer aesKeyBuf, byte[] plaintext) throws CryptoOperationException {
        // A null buffer is rejected here since dereferencing it would throw before the byte-array
        // overload could report a bad key.
        if (aesKeyBuf == null) {
            String msg = messages.getString("pqcUtilBadAesKey");
            throw new CryptoOperationException(msg);
        }
        return encryptDataRaw(aesKeyBuf.bytes(), plaintext);
    }

    /**
     * Encrypts an array of bytes with AES/GCM. Returns only raw bytes:
     * [IV(12)] + [ciphertext + tag]. Does not handle or produce envelope.
     *
     * @param aesKeyBytes The raw AES key bytes (caller handles clearing)
     * @param plaintext   The data to encrypt
     * @return IV + ciphertext + tag
     * @throws CryptoOperationException on error, or if {@code aesKeyBytes} is null or empty
     */
    public static byte[] encryptDataRaw(byte[] aesKeyBytes, byte[] plaintext)
            throws CryptoOperationException {
        devLogger.debug("encryptDataRaw(...) => AES key size={} bytes, plaintext={} bytes",
                (aesKeyBytes != null ? aesKeyBytes.length : 0),
                (plaintext != null ? plaintext.length : 0));

        if (aesKeyBytes == null || aesKeyBytes.length == 0) {
            devLogger.error("encryptDataRaw => invalid AES key (null/empty).");
            String msg = messages.getString("pqcUtilBadAesKey");
            throw new CryptoOperationException(msg);
        }
        // A null plaintext is encrypted as empty, giving a 28-byte result: the IV and the tag.
        if (plaintext == null) {
            plaintext = new byte[0];
        }

        try (ByteArrayInputStream in = new ByteArrayInputStream(plaintext);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // A fresh random 12-byte IV is drawn on every call; GCM must never reuse an IV under
            // the same key.
            byte[] iv = new byte[GCM_IV_LENGTH_BYTES];
            CryptoRandomProvider.get().nextBytes(iv);

            SecretKeySpec keySpec = new SecretKeySpec(aesKeyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, gcmSpec);

            // The IV is written in clear before the ciphertext so that decryptDataRaw can read it
            // back from the first 12 bytes.
            out.write(iv);
            // Closing the cipher stream runs doFinal and appends the 16-byte tag, so the output is
            // only complete after this block ends.
            try (CipherOutputStream cos = new CipherOutputStream(out, cipher)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    cos.write(buffer, 0, bytesRead);
                }
            }
            devLogger.info("AES-GCM encryption completed (raw).");
            return out.toByteArray();
        } catch (Exception e) {
            devLogger.error("Error during AES-GCM encryption. cause={}", e.getMessage(), e);
            String err = MessageFormat.format(messages.getString("pqcUtilAesEncError"), e.getMessage());
            throw new CryptoOperationException(err, e);
        }
    }

    /**
     * Decrypts an AES/GCM-encrypted array of bytes, expecting only: [IV(12)] + [ciphertext + tag].
     * The key is held in a SecretBuffer. Returns plaintext bytes. Caller zeroizes input/output.
     *
     * @param aesKeyBuf  The raw AES key bytes in SecretBuffer
     * @param ciphertext The IV + ciphertext + tag
     * @return Plaintext bytes
     * @throws CryptoOperationException on error, or if aesKeyBuf is null
     */
    public static byte[] decryptDataRaw(SecretBuffer aesKeyBuf, byte[] ciphertext) throws CryptoOperationException {
        // Mirrors the encrypt overload: a null buffer is reported as a bad AES key instead of a
        // NullPointerException.
        if (aesKeyBuf == null) {
            String msg = messages.getString("pqcUtilBadAesKey");
            throw new CryptoOperationException(msg);
        }
        return decryptDataRaw(aesKeyBuf.bytes(), ciphertext);
    }

    /**
     * Decrypts an AES/GCM-encrypted array of bytes, expecting only: [IV(12)] + [ciphertext + tag].
     * Does not handle or parse any envelope metadata. Returns plaintext bytes.
     *
     * @param aesKeyBytes The raw AES key bytes
     * @param ciphertext  The IV + ciphertext + tag
     * @return Plaintext bytes
     * @throws CryptoOperationException on error, or if {@code aesKeyBytes} is null or empty
     */
    public static byte[] decryptDataRaw(byte[] aesKeyBytes, byte[] ciphertext)
            throws CryptoOperationException {
        devLogger.debug("decryptDataRaw(...) => AES key size={} bytes, ciphertext={} bytes",
                (aesKeyBytes != null ? aesKeyBytes.length : 0),
                (ciphertext != null ? ciphertext.length : 0));

        if (aesKeyBytes == null || aesKeyBytes.length == 0) {
            devLogger.error("decryptDataRaw => invalid AES key (null/empty).");
            String msg = messages.getString("pqcUtilBadAesKey");
            throw new CryptoOperationException(msg);
        }
        // Null or empty input returns empty plaintext without any authentication, unlike the 1 to
        // 27 byte range, which is rejected just below.
        if (ciphertext == null || ciphertext.length == 0) {
            devLogger.info("decryptDataRaw => ciphertext is null or empty, returning empty plaintext.");
            return new byte[0];
        }
        // The shortest valid input is the 12-byte IV plus the 16-byte tag, 28 bytes in all, which
        // is what empty plaintext encrypts to.
        if (ciphertext.length < GCM_IV_LENGTH_BYTES + (GCM_TAG_LENGTH_BITS / 8)) {
            devLogger.error("decryptDataRaw => ciphertext too short (length={}, minimum={})",
                    ciphertext.length, GCM_IV_LENGTH_BYTES + (GCM_TAG_LENGTH_BITS / 8));
            String msg = messages.getString("pqcUtilIvLengthError");
            throw new CryptoOperationException(msg);
        }

        try (ByteArrayInputStream in = new ByteArrayInputStream(ciphertext);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] iv = new byte[GCM_IV_LENGTH_BYTES];
            // After the length check above, a ByteArrayInputStream always has at least 12 bytes,
            // so this read fills the IV completely.
            int actuallyRead = in.read(iv);
            if (actuallyRead != iv.length) {
                devLogger.error("decryptDataRaw => could not read full IV (expected={}, got={})",
                        iv.length, actuallyRead);
                String msg = messages.getString("pqcUtilIvLengthError");
                throw new CryptoOperationException(msg);
            }

            SecretKeySpec keySpec = new SecretKeySpec(aesKeyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, gcmSpec);

            // The tag is checked when the stream reaches its end; a mismatch surfaces from read or
            // close and is wrapped by the catch below.
            try (CipherInputStream cis = new CipherInputStream(in, cipher)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = cis.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
            }
            devLogger.info("AES-GCM decryption completed (raw).");
            return out.toByteArray();
        } catch (Exception e) {
            devLogger.error("Error during AES-GCM decryption. cause={}", e.getMessage(), e);
            String err = MessageFormat.format(messages.getString("pqcUtilAesDecError"), e.getMessage());
            throw new CryptoOperationException(err, e);
        }
    }

    /**
     * Decrypts a KEM-encapsulated envelope and recovers the original plaintext.
     * <p>
     * This method processes the input data as a packaged format that includes:
     * <ul>
     *   <li>A 2-byte wrapped-key length followed by the KEM-wrapped AES key.</li>
     *   <li>A 1-byte IV length followed by the AES/GCM IV.</li>
     *   <li>AES/GCM ciphertext and authentication tag.</li>
     * </ul>
     *
     * @param privateKey      the KEM private key
     * @param kemAlgorithm    the KEM algorithm used for unwrapping the AES key
     * @param ciphertext      the full encapsulated ciphertext
     * @return the decrypted plaintext
     * @throws CryptoOperationException on decryption or algorithm errors, or if the privateKey or ciphertext is null/empty
     */
    public static byte[] decapsulateKem(PrivateKey privateKey, String kemAlgorithm,
                                        byte[] ciphertext)
            throws CryptoOperationException {
        devLogger.debug("decapsulateKem(...) => KEM algorithm='{}', ciphertext={} bytes",
                kemAlgorithm,
                (ciphertext != null ? ciphertext.length : 0));

        if (privateKey == null || ciphertext == null || ciphertext.length == 0) {
            devLogger.error("decapsulateKem => invalid arguments. privateKey or ciphertext is null/empty.");
            String msg = MessageFormat.format(messages.getString("pqcUtilKemDecapInvalidArgs"),
                    (privateKey == null ? "privateKey" : "ciphertext"));
            throw new CryptoOperationException(msg);
        }

        // A long counter is used for logging only; the returned array is what callers rely on.
        long totalDecryptedBytes = 0;
        try (ByteArrayInputStream dataIn = new ByteArrayInputStream(ciphertext);
             ByteArrayOutputStream dataOut = new ByteArrayOutputStream()) {

            DecryptionMetadata meta = readMetadata(dataIn);
            byte[] wrappedKey = meta.wrappedKey();
            byte[] iv = meta.iv();

            SecretKey aesKey = unwrapSecretKey(kemAlgorithm, privateKey, wrappedKey);
            // The key name is passed only to label log lines; it is the private key's algorithm
            // name, not a key identifier.
            validateAesKey(aesKey, privateKey.getAlgorithm());

            // The envelope may declare any IV length up to 255, but only 12 bytes is accepted for
            // GCM here; this check runs after the key is unwrapped and validated.
            if (iv.length != GCM_IV_LENGTH_BYTES) {
                devLogger.error("Invalid IV length for AES/GCM. privateKeyAlg={}, ivLength={}",
                        privateKey.getAlgorithm(), iv.length);
                throw new InvalidInputException(
                        MessageFormat.format(messages.getString("invalidIvLength"), iv.length)
                );
            }

            Cipher symmetricCipher = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv);
            symmetricCipher.init(Cipher.DECRYPT_MODE, aesKey, gcmSpec);

            // Decryption reads from the same stream that readMetadata advanced, so everything
            // after the IV is taken as ciphertext plus tag, with no length prefix.
            try (CipherInputStream cis = new CipherInputStream(dataIn, symmetricCipher)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = cis.read(buffer)) != -1) {
                    dataOut.write(buffer, 0, bytesRead);
                    totalDecryptedBytes += bytesRead;
                }
            }

            devLogger.info("Successfully decrypted data with privateKeyAlg={}, totalDecryptedBytes={}",
                    privateKey.getAlgorithm(), totalDecryptedBytes);
            return dataOut.toByteArray();

        } catch (AEADBadTagException e) {
            devLogger.error("GCM tag mismatch or corrupted data => privateKeyAlg={}",
                    privateKey.getAlgorithm(), e);
            throw new InvalidInputException(
                    messages.getString("failedDecryptDataWrongKey"), e
            );
        } catch (InvalidKeyException e) {
            devLogger.error("Invalid private key or mismatch => privateKeyAlg={}",
                    privateKey.getAlgorithm(), e);
            throw new CryptoOperationException(
                    MessageFormat.format(messages.getString("invalidPrivateKeyForDecrypt"),
                            reasonOf(e)), e
            );
        } catch (IOException e) {
            devLogger.error("I/O error => privateKeyAlg={}", privateKey.getAlgorithm(), e);
            throw new CryptoOperationException(
                    MessageFormat.format(messages.getString("failedDecryptData"), reasonOf(e)), e
            );
        } catch (Exception e) {
            devLogger.error("Failed to decrypt => privateKeyAlg={}", privateKey.getAlgorithm(), e);
            throw new CryptoOperationException(
                    MessageFormat.format(messages.getString("failedDecryptData"), reasonOf(e)), e
            );
        }
    }

    private static DecryptionMetadata readMetadata(InputStream in) throws IOException, InvalidInputException {
        // Read 2 bytes for wrappedKey length
        int high = in.read();
        int low = in.read();
        if (high < 0 || low < 0) {
            throw new InvalidInputException(messages.getString("encryptedDataNotValidBase64"));
        }
        // The length is a big-endian unsigned 16-bit value, so a wrapped key can be at most 65535
        // bytes; for example bytes 0x04 0x40 give 1088.
        int wrappedKeyLength = ((high & 0xFF) << 8) | (low & 0xFF);

        // Read wrapped key
        byte[] wrappedKey = in.readNBytes(wrappedKeyLength);
        // readNBytes returns fewer bytes only at end of stream, so a short array means the
        // envelope was cut off before the wrapped key ended.
        if (wrappedKey.length < wrappedKeyLength) {
            throw new InvalidInputException(messages.getString("encryptedDataIncomplete"));
        }

        // Read 1 byte for IV length
        int ivLength = in.read();
        // A single unsigned byte gives the IV length, 0 to 255; end of stream returns -1 and is
        // rejected here, while a wrong but present length is only caught after unwrapping.
        if (ivLength < 0) {
            throw new InvalidInputException(messages.getString("encryptedDataNotValidBase64"));
        }

        // Read IV
        byte[] iv = in.readNBytes(ivLength);
        if (iv.length < ivLength) {
            throw new InvalidInputException(messages.getString("encryptedDataIncomplete"));
        }

        return new DecryptionMetadata(wrappedKey, iv);
    }

    private static SecretKey unwrapSecretKey(String kemAlgorithm, PrivateKey privateKey, byte[] wrappedKey)
            throws Exception {
        AsymmetricAlgorithmRegistry.AsymmetricAlgorithmSpec spec = AsymmetricAlgorithmRegistry.findSpec(kemAlgorithm);
        return AsymmetricAlgorithmSupport.unwrapSecretKey(spec, privateKey, wrappedKey);
    }

    private static String reasonOf(Exception e) {
        // Falls back to the exception class name so a message is never built from a null reason.
        return (e.getMessage() != null) ? e.getMessage() : e.getClass().getSimpleName();
    }

    /**
     * Checks that the unwrapped key is AES and contains a standard key bit-size.
     */
    private static void validateAesKey(SecretKey aesKey, String kid) throws InvalidInputException {
        // An unwrapped key with another algorithm name is refused before its bytes are used for
        // GCM.
        if (!"AES".equalsIgnoreCase(aesKey.getAlgorithm())) {
            devLogger.error("Unwrapped key algorithm is not AES. kid={}, actualAlgo={}",
                    kid, aesKey.getAlgorithm());
            throw new InvalidInputException(MessageFormat.format(
                    messages.getString("wrongKeyAlgorithm"), aesKey.getAlgorithm()));
        }
        // The encoded key copy is kept in a SecretBuffer so it is released when the size check
        // finishes.
        try (SecretBuffer keyBuf = new SecretBuffer(aesKey.getEncoded())) {
            int aesKeySizeBits = (keyBuf.length() * 8);
            // Only 16, 24 or 32 byte keys pass; for example a 32-byte key gives 256 bits.
            if (aesKeySizeBits != 128 && aesKeySizeBits != 192 && aesKeySizeBits != 256) {
                devLogger.error("Unwrapped AES key size is invalid. kid={}, sizeBits={}",
                        kid, aesKeySizeBits);
                // The message reports the size in bytes, while the log line above reports bits.
                throw new InvalidInputException(MessageFormat.format(
                        messages.getString("invalidAesKeySize"), keyBuf.length()));
            }
        }
    }

    /**
     * Holds a newly generated PQC key pair plus the Base64-encoded public key for convenience.
     */
    public record GeneratedKeyPair(
            PublicKey publicKey,
            PrivateKey privateKey,
            String publicKeyBase64
    ) {
    }
}
