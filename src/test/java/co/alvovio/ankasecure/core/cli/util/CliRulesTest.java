/*
 * Checks two CLI helpers. The credential cipher must give back its plaintext under the key derived
 * from a random secret and salt, and must throw `IllegalStateException` under a key from another
 * secret with the same salt. The key-status converter must trim and lowercase its token, and its
 * refusal message must not contain the rejected token.
 */
package co.alvovio.ankasecure.core.cli.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import co.alvovio.ankasecure.cli.common.parse.RefusedValueException;
import co.alvovio.ankasecure.core.cli.interactive.util.CredentialEncryptionUtil;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class CliRulesTest {

    @Test
    void theCredentialCipherReadsWhatItWroteAndRefusesAnotherKey() {
        String salt = CredentialEncryptionUtil.generateSalt();
        byte[] key = CredentialEncryptionUtil.deriveKey(UUID.randomUUID().toString(), salt);
        String stored = CredentialEncryptionUtil.encryptValue("client-secret-1", key);

        // The stored form must not show the plaintext.
        assertFalse(stored.contains("client-secret-1"));
        assertEquals("client-secret-1", CredentialEncryptionUtil.decryptValue(stored, key));

        // The salt is the same and only the secret differs, so the failure below comes from the
        // secret alone.
        byte[] otherKey = CredentialEncryptionUtil.deriveKey(UUID.randomUUID().toString(), salt);
        assertThrows(IllegalStateException.class, () -> CredentialEncryptionUtil.decryptValue(stored, otherKey));
    }

    @Test
    void keyStatusConverterNormalisesCaseAndRefusesAnUnknownTokenWithoutEchoingIt() {
        KeyStatusFlag.Converter converter = new KeyStatusFlag.Converter();
        assertEquals("active", converter.convert(" ACTIVE "));
        RefusedValueException refused = assertThrows(RefusedValueException.class, () -> converter.convert("bogus-status"));
        assertFalse(refused.getMessage().contains("bogus-status"));
    }
}
