package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.cli.common.crypto.CryptoUtil;
import co.alvovio.ankasecure.sdk.auth.AuthSetting;
import co.alvovio.ankasecure.sdk.auth.AuthSettings;
import co.alvovio.ankasecure.sdk.security.SecretChars;
import co.alvovio.ankasecure.sdk.security.Zeroization;

import java.util.Properties;

/**
 * The CLI's credential → {@link AuthSettings} bridge. Stored credentials are
 * decrypted with a KEK derived from the {@code client.uuid}/{@code client.salt}
 * entries.
 *
 * <p>Stored secrets are materialised lazily: a secret is only decrypted when
 * it is requested.
 */
public final class CliCredentials {

    private CliCredentials() { }

    /**
     * Exposes the file's entries verbatim and decrypts the stored values lazily,
     * against the KEK, only when they are requested.
     */
    public static AuthSettings from(Properties props) {
        // The raw entries go in first; the lazy secrets below are added after, over the same
        // settings.
        AuthSettings.Builder builder = AuthSettings.builder().overlay(props);
        // Stored ciphertext is only usable with the complete KEK material.
        if (holdsKekMaterial(props)) {
            // The native pair is registered only when both ciphertexts exist, so a client id is
            // never resolved without its secret.
            if (present(props, CliConfigFile.CLIENT_ID_CIPHERTEXT_KEY)
                    && present(props, CliConfigFile.CLIENT_SECRET_CIPHERTEXT_KEY)) {
                // Decryption is deferred to the suppliers, so a missing or corrupt ciphertext
                // fails only when that setting is requested.
                builder.putLazySecret(AuthSetting.CLIENT_ID,
                        () -> decrypt(props, CliConfigFile.CLIENT_ID_CIPHERTEXT_KEY));
                builder.putLazySecret(AuthSetting.CLIENT_SECRET,
                        () -> decrypt(props, CliConfigFile.CLIENT_SECRET_CIPHERTEXT_KEY));
            }
            if (present(props, CliConfigFile.EXTERNAL_CLIENT_SECRET_CIPHERTEXT_KEY)) {
                builder.putLazySecret(AuthSetting.EXTERNAL_CLIENT_SECRET,
                        () -> decrypt(props, CliConfigFile.EXTERNAL_CLIENT_SECRET_CIPHERTEXT_KEY));
            }
        }
        return builder.build();
    }

    /**
     * {@code true} while the file holds the complete KEK material plus at
     * least one stored ciphertext.
     */
    public static boolean hasStoredCredentials(Properties props) {
        // Delegates so this check and the file's removal rules share one definition of a held
        // secret.
        return CliConfigFile.holdsStoredSecret(props);
    }

    /**
     * @return {@code true} when every KEK material key is set.
     */
    private static boolean holdsKekMaterial(Properties props) {
        for (String key : CliConfigFile.KEK_MATERIAL_KEYS) {
            if (!present(props, key)) {
                return false;
            }
        }
        return true;
    }

    /** Decrypts one stored value; the derived KEK is zeroized afterwards. */
    private static SecretChars decrypt(Properties props, String encryptedKey) {
        // The KEK is derived anew for each decryption, from the entries present when the secret is
        // requested, not when the settings were built.
        byte[] kek = CryptoUtil.deriveKey(props.getProperty("client.uuid"),
                props.getProperty("client.salt"));
        try {
            return new SecretChars(CryptoUtil.decryptValue(props.getProperty(encryptedKey), kek));
        } finally {
            // Zeroized in finally so the derived key is wiped even when decryption throws.
            Zeroization.zeroize(kek);
        }
    }

    private static boolean present(Properties props, String key) {
        String value = props.getProperty(key);
        return value != null && !value.isBlank();
    }
}
