package co.alvovio.ankasecure.sdk.model;

import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;

import java.util.List;

/**
 * Metadata of a decrypt operation, compact or streaming: the key that decrypted, its material
 * version, the algorithm used and any policy advisories. The plaintext itself is written to the
 * output file (or carried by {@link DecryptResult}).
 *
 * <p>Mutable result filled through setters; the warnings list is stored and returned by
 * reference. Streaming responses carry no material version, so it stays {@code null} there.</p>
 */
public final class DecryptResultMetadata {
    /**
     * Each field stays null until its setter runs; there are no defaults and no validation.
     */
    private String keyRequested;
    /**
     * Integer rather than int, so "not reported" (null) stays distinct from a real version 0.
     */
    private Integer materialVersion;
    private String algorithmUsed;
    /**
     * The list is neither copied nor wrapped, so later changes to the caller's list show through
     * getWarnings. A null list stays null rather than becoming empty.
     */
    private List<CryptoWarning> warnings;

    /**
     * Returns the {@code keyId} of the key that decrypted.
     *
     * @return requested key {@code keyId}, or null if the server did not report it
     */
    public String getKeyRequested() { return keyRequested; }

    /**
     * Sets the {@code keyId} of the key that decrypted.
     *
     * @param keyRequested the key {@code keyId}
     */
    public void setKeyRequested(String keyRequested) { this.keyRequested = keyRequested; }

    /**
     * Material version of the key used for decryption.
     *
     * @return material version number, or null if not reported
     */
    public Integer getMaterialVersion() { return materialVersion; }

    /**
     * Sets the material version.
     *
     * @param materialVersion the material version number
     */
    public void setMaterialVersion(Integer materialVersion) { this.materialVersion = materialVersion; }

    /**
     * Algorithm used for decryption.
     *
     * @return algorithm identifier, or null if not reported
     */
    public String getAlgorithmUsed() { return algorithmUsed; }

    /**
     * Sets the algorithm used.
     *
     * @param algorithmUsed the algorithm identifier
     */
    public void setAlgorithmUsed(String algorithmUsed) { this.algorithmUsed = algorithmUsed; }

    /**
     * Non-fatal advisories captured during execution.
     *
     * @return warnings list, possibly empty or null
     */
    public List<CryptoWarning> getWarnings() { return warnings; }

    /**
     * Sets the warnings list.
     *
     * @param warnings the advisory list
     */
    public void setWarnings(List<CryptoWarning> warnings) { this.warnings = warnings; }
}
