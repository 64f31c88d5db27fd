package co.alvovio.ankasecure.sdk.model;

import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;
import co.alvovio.ankasecure.sdk.util.InertText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Result of combined digital signature and encryption operations.
 *
 * <p>Contains the encrypted JWE token and metadata from both the signing and encryption
 * operations, so callers can inspect which keys were used.</p>
 *
 * <h2>Result Structure</h2>
 * <ul>
 *   <li><b>JWE Token:</b> The encrypted payload containing the signature</li>
 *   <li><b>Signing Metadata:</b> Key information used for the signature operation</li>
 *   <li><b>Encryption Metadata:</b> Key information used for the encryption operation</li>
 * </ul>
 *
 * <h2>Policy Warnings</h2>
 * <p>Warnings are kept separately for the signing and the encryption operation.</p>
 */
public class SignEncryptResult {

    private String jweToken;

    private String signKeyRequested;

    private Integer signMaterialVersion;

    private String signAlgorithmUsed;

    private List<CryptoWarning> signWarnings;

    private String encryptKeyRequested;

    private Integer encryptMaterialVersion;

    private String encryptAlgorithmUsed;

    private List<CryptoWarning> encryptWarnings;

    /**
     * Initializes an empty result with empty warning lists.
     */
    public SignEncryptResult() {
        // Both lists start empty, so the has*Warnings checks are false for a new result.
        this.signWarnings = new ArrayList<>();
        this.encryptWarnings = new ArrayList<>();
    }

    /**
     * Returns the JWE compact token with the nested JWS inside.
     *
     * @return JWE-formatted token in compact serialization
     */
    public String getJweToken() {
        return jweToken;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public SignEncryptResult setJweToken(String jweToken) {
        this.jweToken = jweToken;
        return this;
    }

    /**
     * Returns the {@code keyId} the caller requested for signing.
     *
     * @return signing {@code keyId}
     */
    public String getSignKeyRequested() {
        return signKeyRequested;
    }

    public SignEncryptResult setSignKeyRequested(String signKeyRequested) {
        this.signKeyRequested = signKeyRequested;
        return this;
    }

    /**
     * Returns the version of the signing key material actually used.
     *
     * @return material version number used for signing
     */
    public Integer getSignMaterialVersion() {
        return signMaterialVersion;
    }

    public SignEncryptResult setSignMaterialVersion(Integer signMaterialVersion) {
        this.signMaterialVersion = signMaterialVersion;
        return this;
    }

    /**
     * Returns the signature algorithm used (e.g., "RS256", "ES256").
     *
     * @return signature algorithm identifier
     */
    public String getSignAlgorithmUsed() {
        return signAlgorithmUsed;
    }

    public SignEncryptResult setSignAlgorithmUsed(String signAlgorithmUsed) {
        this.signAlgorithmUsed = signAlgorithmUsed;
        return this;
    }

    /**
     * Returns the warnings for the signing operation.
     *
     * @return unmodifiable signing warnings list
     */
    public List<CryptoWarning> getSignWarnings() {
        // Callers get a read-only view, not a copy; later setter calls replace the list instead of
        // changing it.
        return signWarnings != null ? Collections.unmodifiableList(signWarnings) : Collections.emptyList();
    }

    public SignEncryptResult setSignWarnings(List<CryptoWarning> signWarnings) {
        // Defensive copy; null becomes an empty list, so the lists are never null after this.
        this.signWarnings = signWarnings != null ? new ArrayList<>(signWarnings) : new ArrayList<>();
        return this;
    }

    /**
     * Returns the {@code keyId} the caller requested for encryption.
     *
     * @return encryption {@code keyId}
     */
    public String getEncryptKeyRequested() {
        return encryptKeyRequested;
    }

    public SignEncryptResult setEncryptKeyRequested(String encryptKeyRequested) {
        this.encryptKeyRequested = encryptKeyRequested;
        return this;
    }

    /**
     * Returns the version of the encryption key material actually used.
     *
     * @return material version number used for encryption
     */
    public Integer getEncryptMaterialVersion() {
        return encryptMaterialVersion;
    }

    public SignEncryptResult setEncryptMaterialVersion(Integer encryptMaterialVersion) {
        this.encryptMaterialVersion = encryptMaterialVersion;
        return this;
    }

    /**
     * Returns the JWE key encryption algorithm used (e.g., "RSA-OAEP-256").
     *
     * @return key encryption algorithm identifier
     */
    public String getEncryptAlgorithmUsed() {
        return encryptAlgorithmUsed;
    }

    public SignEncryptResult setEncryptAlgorithmUsed(String encryptAlgorithmUsed) {
        this.encryptAlgorithmUsed = encryptAlgorithmUsed;
        return this;
    }

    /**
     * Returns the warnings for the encryption operation.
     *
     * @return unmodifiable encryption warnings list
     */
    public List<CryptoWarning> getEncryptWarnings() {
        return encryptWarnings != null ? Collections.unmodifiableList(encryptWarnings) : Collections.emptyList();
    }

    public SignEncryptResult setEncryptWarnings(List<CryptoWarning> encryptWarnings) {
        // Same rule as signing warnings: a copy is stored and null becomes empty.
        this.encryptWarnings = encryptWarnings != null ? new ArrayList<>(encryptWarnings) : new ArrayList<>();
        return this;
    }

    /**
     * Checks if any warnings exist for either the signing or encryption operation.
     *
     * @return {@code true} if any warnings are present, {@code false} otherwise
     */
    public boolean hasAnyWarnings() {
        // True if either side has warnings; each list is checked separately and never merged.
        return hasSignWarnings() || hasEncryptWarnings();
    }

    /**
     * Checks if signing-related warnings exist.
     *
     * @return {@code true} if signing warnings are present, {@code false} otherwise
     */
    public boolean hasSignWarnings() {
        return signWarnings != null && !signWarnings.isEmpty();
    }

    /**
     * Checks if encryption-related warnings exist.
     *
     * @return {@code true} if encryption warnings are present, {@code false} otherwise
     */
    public boolean hasEncryptWarnings() {
        return encryptWarnings != null && !encryptWarnings.isEmpty();
    }

    @Override
    public String toString() {
        // The token is cut to its first 50 characters plus "..." so the full JWE never reaches
        // logs; shorter tokens still get the suffix.
        return "SignEncryptResult{" +
                "jweToken='" + (jweToken != null ? InertText.text(jweToken.substring(0, Math.min(50, jweToken.length()))) + "..." : "null") + '\'' +
                ", signKeyRequested='" + InertText.text(signKeyRequested) + '\'' +
                ", signMaterialVersion=" + signMaterialVersion +
                ", signAlgorithmUsed='" + InertText.text(signAlgorithmUsed) + '\'' +
                ", signWarnings=" + signWarnings +
                ", encryptKeyRequested='" + InertText.text(encryptKeyRequested) + '\'' +
                ", encryptMaterialVersion=" + encryptMaterialVersion +
                ", encryptAlgorithmUsed='" + InertText.text(encryptAlgorithmUsed) + '\'' +
                ", encryptWarnings=" + encryptWarnings +
                '}';
    }
}
