package co.alvovio.ankasecure.sdk.model;

import java.util.Objects;

/**
 * Represents a component of a composite key.
 */
public final class KeyComponent {

    /**
     * All fields are final and set only in the constructor, so an instance never changes after it
     * is created.
     */
    private final String role;
    private final String algorithm;
    private final String family;
    private final String publicKey;

    /**
     * Creates a new KeyComponent.
     *
     * @param role The component role (e.g., "signature", "encryption")
     * @param algorithm The algorithm used (e.g., "Ed25519", "ML-KEM-768")
     * @param family The algorithm family ("classical" or "pqc")
     * @param publicKey The component public key (Base64url encoded)
     */
    public KeyComponent(String role, String algorithm, String family, String publicKey) {
        this.role = role;
        this.algorithm = algorithm;
        this.family = family;
        this.publicKey = publicKey;
    }

    public String getRole() {
        return role;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getFamily() {
        return family;
    }

    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Case-insensitive match against family; a null family makes both this method and isPqc return
     * false.
     */
    public boolean isClassical() {
        return "classical".equalsIgnoreCase(family);
    }

    public boolean isPqc() {
        return "pqc".equalsIgnoreCase(family);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KeyComponent that = (KeyComponent) o;
        return Objects.equals(role, that.role) &&
                Objects.equals(algorithm, that.algorithm) &&
                Objects.equals(family, that.family) &&
                Objects.equals(publicKey, that.publicKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(role, algorithm, family, publicKey);
    }

    @Override
    public String toString() {
        // Shows at most the first 20 characters of the public key followed by "...", so long keys
        // do not fill logs. The "..." is added even when the key is shorter than 20 characters.
        return "KeyComponent{" +
                "role='" + role + '\'' +
                ", algorithm='" + algorithm + '\'' +
                ", family='" + family + '\'' +
                ", publicKey='" + (publicKey != null ? publicKey.substring(0, Math.min(20, publicKey.length())) + "..." : "null") + '\'' +
                '}';
    }
}
