package co.alvovio.ankasecure.cli.common.crypto;

import co.alvovio.ankasecure.sdk.security.Zeroization;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Objects;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the secrets stored in the CLI configuration ({@code clientIdEnc},
 * {@code clientSecretEnc}, {@code externalClientSecretEnc}).
 *
 * <p>The format is fixed, because the SDK example programs read the same entries:
 * <ul>
 *   <li>key: PBKDF2WithHmacSHA256 over the {@code client.uuid} value as the password and the
 *       hex-decoded {@code client.salt} value as the salt, 150,000 iterations, 256 bits;</li>
 *   <li>value: Base64 of a 12-byte IV followed by the AES-256-GCM ciphertext with its 128-bit
 *       tag.</li>
 * </ul>
 * Changing any of these parameters makes every existing configuration undecryptable.
 *
 * <p>Failures are unchecked: a value that fails the GCM tag check (wrong key or altered data) is
 * refused with an {@link IllegalStateException}, never returned.
 */
public final class CryptoUtil {

    private static final String KDF_ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final int KDF_ITERATIONS = 150_000;
    private static final int KEY_BITS = 256;
    private static final String CIPHER_ALGORITHM = "AES/GCM/NoPadding";
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    /** 16 bytes, stored by the callers as 32 hex characters. */
    private static final int SALT_BYTES = 16;

    private CryptoUtil() {
        // Utility class - prevent instantiation
    }

    /**
     * Generates a fresh random salt for {@link #deriveKey(String, String)}.
     *
     * @return 16 random bytes from {@link SecureRandomProvider}
     */
    public static byte[] generateSalt() {
        byte[] salt = new byte[SALT_BYTES];
        SecureRandomProvider.get().nextBytes(salt);
        return salt;
    }

    /**
     * Derives the 256-bit key that seals the stored secrets. The caller owns the returned array
     * and zeroizes it after use.
     *
     * @param uuid    the {@code client.uuid} value, used as the PBKDF2 password
     * @param saltHex the {@code client.salt} value, hexadecimal (either case)
     * @return the 32-byte AES key
     * @throws IllegalStateException if either value is missing, the salt is not hexadecimal, or
     *                               the derivation is unavailable
     */
    public static byte[] deriveKey(String uuid, String saltHex) {
        if (uuid == null || uuid.isBlank()) {
            throw new IllegalStateException("The stored session identifier (client.uuid) is missing.");
        }
        // The salt is checked before the uuid is copied into a char array, so a bad salt throws
        // before any password copy exists that would need zeroizing.
        byte[] salt = parseSalt(saltHex);
        char[] password = uuid.toCharArray();
        // PBEKeySpec keeps its own copy of the password, so the finally block clears both that
        // copy and the local array.
        PBEKeySpec spec = new PBEKeySpec(password, salt, KDF_ITERATIONS, KEY_BITS);
        SecretKey derived = null;
        try {
            derived = SecretKeyFactory.getInstance(KDF_ALGORITHM).generateSecret(spec);
            // The caller owns these bytes. The SecretKey object they came from is destroyed in the
            // finally block.
            return derived.getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Key derivation failed: " + e.getMessage(), e);
        } finally {
            spec.clearPassword();
            Zeroization.zeroize(password);
            // derived is still null here when getInstance or generateSecret threw.
            Zeroization.destroyIfPossible(derived);
        }
    }

    /**
     * Seals one secret under the given key with a fresh random IV. The caller's array is left
     * untouched; the UTF-8 copy made here is zeroized.
     *
     * @param plaintext the secret
     * @param key       the 32-byte key from {@link #deriveKey(String, String)}
     * @return Base64 of IV || ciphertext || tag
     * @throws IllegalStateException if the cipher is unavailable
     */
    public static String encryptValue(char[] plaintext, byte[] key) {
        Objects.requireNonNull(plaintext, "plaintext");
        // The key is checked before the plaintext is encoded, so a wrong-length key fails before
        // any UTF-8 copy of the secret exists.
        SecretKeySpec keySpec = aesKey(key);
        byte[] plain = utf8(plaintext);
        try {
            // A fresh random IV for every value, because GCM must never use the same IV twice
            // under one key.
            byte[] iv = new byte[IV_BYTES];
            SecureRandomProvider.get().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(TAG_BITS, iv));
            // doFinal appends the 16-byte tag. For example, a 10-byte secret seals to 26 bytes,
            // giving a 38-byte blob and 52 Base64 characters.
            byte[] sealed = cipher.doFinal(plain);
            byte[] blob = new byte[IV_BYTES + sealed.length];
            System.arraycopy(iv, 0, blob, 0, IV_BYTES);
            System.arraycopy(sealed, 0, blob, IV_BYTES, sealed.length);
            return Base64.getEncoder().encodeToString(blob);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encrypting a stored credential failed: " + e.getMessage(), e);
        } finally {
            Zeroization.zeroize(plain);
        }
    }

    /**
     * Opens one stored value. A null or blank value yields an empty array, as the SDK examples
     * read it. The caller owns the returned array and zeroizes it after use.
     *
     * @param encrypted Base64 of IV || ciphertext || tag
     * @param key       the 32-byte key from {@link #deriveKey(String, String)}
     * @return the secret
     * @throws IllegalStateException if the value is not Base64, too short, or fails the GCM tag
     *                               check (wrong key or altered data)
     */
    public static char[] decryptValue(String encrypted, byte[] key) {
        // The key is validated even for a blank value, so a wrong-length key always throws.
        SecretKeySpec keySpec = aesKey(key);
        if (encrypted == null || encrypted.isBlank()) {
            return new char[0];
        }
        byte[] blob;
        try {
            blob = Base64.getDecoder().decode(encrypted);
        } catch (IllegalArgumentException e) {
            throw refused(e);
        }
        // Anything shorter cannot hold the IV and the tag.
        if (blob.length < IV_BYTES + TAG_BITS / 8) {
            // The minimum is 28 bytes (12 IV plus 16 tag), which is exactly what an empty secret
            // seals to. Shorter input gets the same refusal as a failed tag.
            throw refused(null);
        }
        byte[] plain = null;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // The IV is read in place from the first 12 bytes of the blob.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new GCMParameterSpec(TAG_BITS, blob, 0, IV_BYTES));
            // The rest of the blob is ciphertext plus tag. GCM returns no plaintext unless the tag
            // verifies.
            plain = cipher.doFinal(blob, IV_BYTES, blob.length - IV_BYTES);
            return chars(plain);
        } catch (AEADBadTagException e) {
            throw refused(e);
        } catch (GeneralSecurityException e) {
            // Other failures (cipher unavailable, bad parameters) are reported as such, not as a
            // wrong key.
            throw new IllegalStateException("Decrypting a stored credential failed: " + e.getMessage(), e);
        } finally {
            // plain stays null when doFinal threw.
            Zeroization.zeroize(plain);
        }
    }

    private static byte[] parseSalt(String saltHex) {
        if (saltHex == null || saltHex.isBlank()) {
            throw new IllegalStateException("The stored salt (client.salt) is missing.");
        }
        try {
            // Either case is accepted, and the salt is parsed at whatever even length it has. Odd
            // length or non-hex text throws IllegalArgumentException.
            return HexFormat.of().parseHex(saltHex);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("The stored salt (client.salt) is not an even number of "
                    + "hexadecimal digits.", e);
        }
    }

    private static SecretKeySpec aesKey(byte[] key) {
        Objects.requireNonNull(key, "key");
        if (key.length != KEY_BITS / 8) {
            throw new IllegalArgumentException("The key must be " + KEY_BITS / 8 + " bytes, got " + key.length);
        }
        return new SecretKeySpec(key, "AES");
    }

    private static IllegalStateException refused(Exception cause) {
        return new IllegalStateException("A stored credential could not be decrypted: it was altered, or "
                + "it was not sealed under this configuration's client.uuid and client.salt. Run 'init' "
                + "again to store the credentials anew.", cause);
    }

    /** UTF-8 bytes of the chars; the encoder's intermediate buffer is zeroized. */
    private static byte[] utf8(char[] chars) {
        ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        try {
            // The encoder's backing array can be larger than its content, so only position..limit
            // is copied.
            return Arrays.copyOfRange(encoded.array(), encoded.arrayOffset() + encoded.position(),
                    encoded.arrayOffset() + encoded.limit());
        } finally {
            // The whole backing array is cleared, including any spare capacity past the limit.
            Zeroization.zeroize(encoded.array());
        }
    }

    /** Chars of the UTF-8 bytes (malformed input replaced); the decoder's buffer is zeroized. */
    private static char[] chars(byte[] bytes) {
        CharBuffer decoded = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
        try {
            return Arrays.copyOfRange(decoded.array(), decoded.arrayOffset() + decoded.position(),
                    decoded.arrayOffset() + decoded.limit());
        } finally {
            Zeroization.zeroize(decoded.array());
        }
    }
}
