package co.alvovio.ankasecure.sdk.model;

import co.alvovio.ankasecure.sdk.internal.util.PerKeyEntries;
import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.model.SignatureResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Result of decrypt-and-verify operations (JWE decrypt + inline JWS verify).
 *
 * <p>Combines the decrypted data, the decrypt-side key information and warnings, and the
 * signature verification outcome in a single result.</p>
 *
 * <p><strong>Warning semantics:</strong> {@link #getDecryptWarnings()} reports only
 * <em>key-material</em> warnings. GCM auth-tag and signature outcomes are <em>not</em>
 * folded into warnings; read them via {@link #getGcmTagVerdict()} and
 * {@link #getSignatureVerdict()} as raw tokens, which the SDK does not interpret.</p>
 *
 * <p><strong>Usage:</strong></p>
 * <pre>{@code
 * DecryptVerifyResult result = ...;
 *
 * // Signature verification (status)
 * if (result.isSignatureValid()) {
 *     System.out.println("Signature verdict: " + result.getSignatureVerdict());
 * }
 *
 * // Key-material warnings only
 * if (result.hasDecryptWarnings()) {
 *     for (CryptoWarning w : result.getDecryptWarnings()) {
 *         System.out.println("Key warning: " + w);
 *     }
 * }
 *
 * // Check decryption key info
 * System.out.println("Decrypted with: " + result.getDecryptKeyRequested());
 * System.out.println("Algorithm used: " + result.getDecryptAlgorithmUsed());
 * }</pre>
 *
 * @see DecryptResultMetadata for decrypt-side metadata
 * @see CryptoWarning for key-material warning structure
 * @see #getGcmTagVerdict()
 * @see #getSignatureVerdict()
 * @see #isSignatureValid()
 */
public class DecryptVerifyResult {

    /**
     * Unlike DecryptResult, this array is stored and returned without copying. The object is
     * mutable and not synchronized.
     */
    private byte[] decryptedData;

    private String decryptKeyRequested;
    private Integer decryptMaterialVersion;
    private String decryptAlgorithmUsed;
    /**
     * Starts as an empty list, and the setter never stores null. The null checks in the getter and
     * in hasDecryptWarnings are kept as a guard.
     */
    private List<CryptoWarning> decryptWarnings = new ArrayList<>();

    private boolean signatureValid = false;
    private List<SignatureResult> signatureResults;
    private String gcmTagVerdict;
    private String signatureVerdict;
    private QualifiedTimestampInfo qualifiedTimestamp;

    /**
     * Returns the decrypted plaintext data.
     *
     * @return decrypted data, or null if not available
     */
    public byte[] getDecryptedData() {
        return decryptedData;
    }

    public DecryptVerifyResult setDecryptedData(byte[] decryptedData) {
        this.decryptedData = decryptedData;
        return this;
    }

    /**
     * Returns the identifier of the key that was used for decryption, as requested by the caller.
     *
     * @return requested decryption key identifier, or null
     */
    public String getDecryptKeyRequested() {
        return decryptKeyRequested;
    }

    public DecryptVerifyResult setDecryptKeyRequested(String decryptKeyRequested) {
        this.decryptKeyRequested = decryptKeyRequested;
        return this;
    }

    /**
     * Returns the key material version used during decryption.
     *
     * @return decryption key version, or null if unknown
     */
    public Integer getDecryptMaterialVersion() {
        return decryptMaterialVersion;
    }

    public DecryptVerifyResult setDecryptMaterialVersion(Integer decryptMaterialVersion) {
        this.decryptMaterialVersion = decryptMaterialVersion;
        return this;
    }

    /**
     * Returns the encryption algorithm used for the payload.
     *
     * @return encryption algorithm, or null if unknown
     */
    public String getDecryptAlgorithmUsed() {
        return decryptAlgorithmUsed;
    }

    public DecryptVerifyResult setDecryptAlgorithmUsed(String decryptAlgorithmUsed) {
        this.decryptAlgorithmUsed = decryptAlgorithmUsed;
        return this;
    }

    /**
     * Returns non-fatal <em>key-material</em> warnings from the decrypt side.
     *
     * <p>GCM auth-tag and signature outcomes are <em>not</em> warnings — read them via
     * {@link #getGcmTagVerdict()} / {@link #getSignatureVerdict()} and
     * {@link #isSignatureValid()} respectively.</p>
     *
     * @return an unmodifiable list of key-material warnings (possibly empty)
     */
    public List<CryptoWarning> getDecryptWarnings() {
        // This is a read-only view, not a copy, so it reflects any later call to
        // setDecryptWarnings on this object.
        return decryptWarnings != null ? Collections.unmodifiableList(decryptWarnings) : Collections.emptyList();
    }

    public DecryptVerifyResult setDecryptWarnings(List<CryptoWarning> decryptWarnings) {
        // The input is copied, so later changes to the caller's list are not seen. A null input
        // becomes an empty list.
        this.decryptWarnings = decryptWarnings != null ? new ArrayList<>(decryptWarnings) : new ArrayList<>();
        return this;
    }

    /**
     * Returns whether signature verification passed.
     *
     * @return {@code true} if signature is valid, {@code false} otherwise
     */
    public boolean isSignatureValid() {
        return signatureValid;
    }

    public DecryptVerifyResult setSignatureValid(boolean signatureValid) {
        this.signatureValid = signatureValid;
        return this;
    }

    /**
     * Per-signer verification results.
     *
     * @return a copy of the per-signer results (empty when none were set)
     */
    public List<SignatureResult> getSignatureResults() {
        // Gives out a copy made by PerKeyEntries, so the stored list is not handed to callers.
        // When nothing was set it returns an empty list rather than null.
        return signatureResults != null ? PerKeyEntries.copyOfSignatures(signatureResults) : Collections.emptyList();
    }

    public DecryptVerifyResult setSignatureResults(List<SignatureResult> signatureResults) {
        this.signatureResults = PerKeyEntries.copyOfSignatures(signatureResults);
        return this;
    }

    /**
     * Qualified-timestamp information, if any.
     *
     * @return the timestamp metadata, or {@code null}
     */
    public QualifiedTimestampInfo getQualifiedTimestamp() {
        return qualifiedTimestamp;
    }

    public DecryptVerifyResult setQualifiedTimestamp(QualifiedTimestampInfo qualifiedTimestamp) {
        this.qualifiedTimestamp = qualifiedTimestamp;
        return this;
    }

    /**
     * GCM authentication-tag verdict as the raw token; callers implement their own
     * interpretation.
     *
     * @return the verdict token, or {@code null} if not set
     */
    public String getGcmTagVerdict() {
        return gcmTagVerdict;
    }

    public DecryptVerifyResult setGcmTagVerdict(String gcmTagVerdict) {
        this.gcmTagVerdict = gcmTagVerdict;
        return this;
    }

    /**
     * Signature-verification verdict as the raw token; callers implement their own
     * interpretation.
     *
     * @return the verdict token, or {@code null} if not set
     */
    public String getSignatureVerdict() {
        return signatureVerdict;
    }

    public DecryptVerifyResult setSignatureVerdict(String signatureVerdict) {
        this.signatureVerdict = signatureVerdict;
        return this;
    }

    /**
     * Checks if the result contains any warnings.
     *
     * @return {@code true} if there are warnings in the decrypt metadata,
     *         {@code false} otherwise
     */
    public boolean hasAnyWarnings() {
        // Currently the same as hasDecryptWarnings. The GCM and signature verdict tokens never
        // count as warnings here.
        return hasDecryptWarnings();
    }

    /**
     * Checks if there are warnings related to decryption metadata.
     *
     * @return {@code true} if decrypt warnings exist
     */
    public boolean hasDecryptWarnings() {
        return decryptWarnings != null && !decryptWarnings.isEmpty();
    }

    /**
     * Checks if the operation fully succeeded (valid signature, no warnings).
     *
     * <p>This is a convenience method that returns {@code true} only when:</p>
     * <ul>
     *   <li>Signature is valid</li>
     *   <li>No crypto material warnings are present</li>
     * </ul>
     *
     * @return {@code true} if everything succeeded without warnings
     */
    public boolean isCompleteSuccess() {
        // This depends only on the signatureValid flag and on the key-material warnings. A
        // gcmTagVerdict or signatureVerdict token that would mean failure does not change the
        // result.
        return signatureValid && !hasAnyWarnings();
    }

    @Override
    public String toString() {
        // The plaintext is printed only as a byte count. String fields go through InertText; lists
        // and the timestamp use their own toString.
        return "DecryptVerifyResult{" +
                "decryptedData=" + (decryptedData != null ? decryptedData.length + " bytes" : "null") +
                ", decryptKeyRequested='" + InertText.text(decryptKeyRequested) + '\'' +
                ", decryptMaterialVersion=" + decryptMaterialVersion +
                ", decryptAlgorithmUsed='" + InertText.text(decryptAlgorithmUsed) + '\'' +
                ", decryptWarnings=" + decryptWarnings +
                ", signatureValid=" + signatureValid +
                ", signatureResults=" + signatureResults +
                ", gcmTagVerdict='" + InertText.text(gcmTagVerdict) + '\'' +
                ", signatureVerdict='" + InertText.text(signatureVerdict) + '\'' +
                ", qualifiedTimestamp=" + qualifiedTimestamp +
                '}';
    }
}
