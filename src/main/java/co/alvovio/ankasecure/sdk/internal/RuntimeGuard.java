package co.alvovio.ankasecure.sdk.internal;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.Security;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pqc.jcajce.provider.BouncyCastlePQCProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One-time, local check that the runtime provides what the SDK's own cryptography needs: the
 * BouncyCastle providers (registered here if absent) and the JCA algorithms used on the client
 * (AES-GCM for PQC transport bodies, ML-KEM for the handshake key pair and key unwrapping).
 * Nothing here touches the network.
 */
public final class RuntimeGuard {

    private static final Logger log = LoggerFactory.getLogger(RuntimeGuard.class);

    /**
     * The flag is read and written only inside the synchronized ensure(), which is why it needs no
     * volatile.
     */
    private static boolean checked;

    private RuntimeGuard() {
    }

    /**
     * Registers the BouncyCastle providers if missing and checks the required algorithms. Only
     * the first call does the work; later calls return at once.
     *
     * @throws IllegalStateException if a required algorithm is not available
     */
    public static synchronized void ensure() {
        if (checked) {
            return;
        }
        // Registration is JVM-wide and appends at the lowest priority, so providers already
        // installed keep precedence. The check by name avoids a second instance.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        if (Security.getProvider(BouncyCastlePQCProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastlePQCProvider());
        }
        try {
            // AES-GCM may come from any provider, while ML-KEM is pinned to BouncyCastle.
            Cipher.getInstance("AES/GCM/NoPadding");
            KeyPairGenerator.getInstance("ML-KEM", BouncyCastleProvider.PROVIDER_NAME);
            Cipher.getInstance("ML-KEM", BouncyCastleProvider.PROVIDER_NAME);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("The Java runtime lacks an algorithm the SDK needs ("
                    + e.getMessage() + "); check the JDK and the BouncyCastle (bcprov) version.", e);
        }
        // The flag is set only after every check passes, so a failed check is repeated on the next
        // call.
        checked = true;
        log.debug("Runtime check passed: BouncyCastle providers registered, AES-GCM and ML-KEM available");
    }
}
