package co.alvovio.ankasecure.core.cli.interactive.util;

import co.alvovio.ankasecure.cli.common.crypto.CryptoUtil;
import co.alvovio.ankasecure.sdk.security.Zeroization;

import java.util.HexFormat;

/**
 * String-valued front of {@link CryptoUtil} for the interactive login wizard. It reads and writes
 * the same {@code client.uuid}, {@code client.salt}, {@code clientIdEnc} and
 * {@code clientSecretEnc} entries as {@code init}, in the same format, so a configuration written
 * by either one is read by the other and by the SDK examples.
 */
public final class CredentialEncryptionUtil {

    private CredentialEncryptionUtil() {
    }

    /**
     * A fresh salt from {@link CryptoUtil#generateSalt()}, hex-encoded for {@code client.salt}.
     *
     * @return 32 lowercase hexadecimal characters
     */
    public static String generateSalt() {
        // 16 bytes give 32 lowercase hex characters. deriveKey accepts either case.
        return HexFormat.of().formatHex(CryptoUtil.generateSalt());
    }

    /**
     * Derives the key from {@code client.uuid} and the hex {@code client.salt}; see
     * {@link CryptoUtil#deriveKey(String, String)}. The caller zeroizes the returned array.
     *
     * @throws IllegalStateException if either value is missing or the salt is not hexadecimal
     */
    public static byte[] deriveKey(String uuid, String saltHex) {
        return CryptoUtil.deriveKey(uuid, saltHex);
    }

    /**
     * Seals one value under the key; the char copy made here is zeroized.
     *
     * @return Base64 of IV || ciphertext || tag
     */
    public static String encryptValue(String plaintext, byte[] key) {
        // A null plaintext throws NullPointerException here.
        char[] chars = plaintext.toCharArray();
        try {
            return CryptoUtil.encryptValue(chars, key);
        } finally {
            Zeroization.zeroize(chars);
        }
    }

    /**
     * Opens one stored value; a null or blank value yields {@code ""}. The char copy is zeroized;
     * the returned String cannot be.
     *
     * @throws IllegalStateException if the value fails the GCM tag check (wrong key or altered
     *                               data) or is malformed
     */
    public static String decryptValue(String encrypted, byte[] key) {
        // A blank or null value comes back as an empty array, giving "".
        char[] chars = CryptoUtil.decryptValue(encrypted, key);
        try {
            // new String copies the chars, so zeroizing the array afterwards leaves the returned
            // String intact.
            return new String(chars);
        } finally {
            Zeroization.zeroize(chars);
        }
    }
}
