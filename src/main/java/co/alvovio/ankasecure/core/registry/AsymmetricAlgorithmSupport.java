package co.alvovio.ankasecure.core.registry;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.bouncycastle.jcajce.spec.KTSParameterSpec;

/**
 * KEM key wrapping (KEM-KTS): the wrapped key is the KEM ciphertext followed by the AES key
 * wrapped with AES-KWP (RFC 5649) under a 256-bit KEK derived from the shared secret with
 * BouncyCastle's default KDF (X9.44 KDF3/SHA-256, empty otherInfo).
 */
public final class AsymmetricAlgorithmSupport {

    private static final String KEY_WRAP_ALGORITHM = "AES-KWP";
    private static final int KEK_SIZE_BITS = 256;

    private AsymmetricAlgorithmSupport() {
    }

    /**
     * Decapsulates and unwraps an AES key wrapped for the given private key.
     *
     * @param spec the KEM algorithm of the private key
     * @param privateKey the KEM private key
     * @param wrappedKey KEM ciphertext followed by the AES-KWP wrapped key
     * @return the AES key ({@code getAlgorithm()} is {@code "AES"})
     * @throws GeneralSecurityException if the provider or algorithm is unavailable, the key does
     *     not fit the algorithm ({@link java.security.InvalidKeyException}) or the wrapped key
     *     does not unwrap
     */
    public static SecretKey unwrapSecretKey(AsymmetricAlgorithmRegistry.AsymmetricAlgorithmSpec spec,
                                            PrivateKey privateKey, byte[] wrappedKey)
            throws GeneralSecurityException {
        KTSParameterSpec kts = new KTSParameterSpec.Builder(KEY_WRAP_ALGORITHM, KEK_SIZE_BITS).build();
        Cipher cipher = Cipher.getInstance(spec.keyGenAlgorithm(), spec.provider());
        cipher.init(Cipher.UNWRAP_MODE, privateKey, kts);
        return (SecretKey) cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
    }
}
