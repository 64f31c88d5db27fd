// Stand-in for the remote crypto server (not the product's server): one provisioned key.
package standin;

import java.security.KeyPair;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.SecretKey;

/**
 * A key the stand-in provisions at start under a fixed kid, with real key material.
 *
 * <p>{@code kty}/{@code alg} are the catalog spellings (e.g. "ML-KEM",
 * "ML-KEM-768"; "RSA", "RSA-3072"; "oct", "AES-GCM-256"; "COMPOSITE", "X25519+ML-KEM-768").
 * {@code keyPair} is the asymmetric key (for COMPOSITE: the classical X25519 / Ed25519 part),
 * {@code pqKeyPair} the ML-KEM-768 / ML-DSA-65 part of a COMPOSITE key (null otherwise),
 * {@code secretKey} the AES key of an oct key (null otherwise).
 */
final class StandInKey {
    final String kid;
    final String kty;
    final String alg;
    final String compositeMode;
    final List<String> keyOps;
    final String origin;
    final Instant createdAt;
    final KeyPair keyPair;
    final KeyPair pqKeyPair;
    final SecretKey secretKey;
    final AtomicLong usageCount = new AtomicLong();

    StandInKey(String kid, String kty, String alg, String compositeMode, List<String> keyOps, String origin,
               Instant createdAt, KeyPair keyPair, KeyPair pqKeyPair, SecretKey secretKey) {
        this.kid = kid;
        this.kty = kty;
        this.alg = alg;
        this.compositeMode = compositeMode;
        this.keyOps = List.copyOf(keyOps);
        this.origin = origin;
        this.createdAt = createdAt;
        this.keyPair = keyPair;
        this.pqKeyPair = pqKeyPair;
        this.secretKey = secretKey;
    }

    boolean allows(String op) {
        return keyOps.contains(op);
    }
}
