package co.alvovio.ankasecure.sdk.model;

import co.alvovio.ankasecure.sdk.internal.util.PerKeyEntries;
import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;
import co.alvovio.secure.client.model.SignatureResult;

import java.util.List;

/**
 * Result of signature verification operations.
 *
 * <p>Contains the verification outcome and structured per-signature-entry metadata. The
 * {@link #isValid()} flag reflects the result of cryptographic verification.</p>
 *
 * <h2>Verification Warnings</h2>
 * <p>Warnings reported during verification are available from {@link #getWarnings()}.</p>
 *
 * <h2>Qualified Timestamp</h2>
 * <p>{@link #getQualifiedTimestamp()} carries the qualified timestamp info reported by
 * verification, or {@code null} when none was set.</p>
 *
 * @see QualifiedTimestampInfo
 */
public final class VerifySignatureResult {
    /**
     * Mutable result with no constructor; valid starts false until setValid is called.
     */
    private boolean valid;
    private List<CryptoWarning> warnings;
    private List<SignatureResult> signatureResults;
    private QualifiedTimestampInfo qualifiedTimestamp;

    /**
     * Returns whether the signature verified successfully.
     *
     * @return {@code true} if the signature is valid, {@code false} otherwise
     */
    public boolean isValid() { return valid; }

    /**
     * Returns the warnings captured during verification.
     *
     * @return the warnings list, or {@code null} when none were set
     */
    public List<CryptoWarning> getWarnings() { return warnings; }

    /**
     * Returns a copy of the signature entries reported by verification.
     *
     * @return the signature-results list
     */
    public List<SignatureResult> getSignatureResults() {
        // Each call returns a new copy, so callers cannot change the stored entries.
        return PerKeyEntries.copyOfSignatures(signatureResults);
    }

    /**
     * Returns the qualified timestamp info reported by verification,
     * or {@code null} when none was set.
     *
     * @return the SDK-owned qualified timestamp info, or {@code null}
     */
    public QualifiedTimestampInfo getQualifiedTimestamp() { return qualifiedTimestamp; }

    public void setValid(boolean valid) { this.valid = valid; }
    /**
     * Stored by reference; null is kept as null and means no warnings were set.
     */
    public void setWarnings(List<CryptoWarning> warnings) { this.warnings = warnings; }

    /**
     * Stores a copy of the signature entries returned by verification.
     *
     * @param signatureResults the per-entry signature metadata
     */
    public void setSignatureResults(List<SignatureResult> signatureResults) {
        // Copy for symmetry with the getter so mutating the passed list never mutates this result.
        this.signatureResults = PerKeyEntries.copyOfSignatures(signatureResults);
    }

    /**
     * Sets the SDK-owned qualified-timestamp info.
     *
     * @param qualifiedTimestamp the timestamp info, or {@code null}
     */
    public void setQualifiedTimestamp(QualifiedTimestampInfo qualifiedTimestamp) {
        this.qualifiedTimestamp = qualifiedTimestamp;
    }

    @Override
    public String toString() {
        return "VerifySignatureResult{"
                + "valid=" + valid
                + ", warnings=" + warnings
                + ", signatureResults=" + signatureResults
                + ", qualifiedTimestamp=" + qualifiedTimestamp
                + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VerifySignatureResult that)) return false;

        if (valid != that.valid) return false;
        // Null-aware comparison: two null lists are equal, but null and an empty list are not.
        if (warnings != null ? !warnings.equals(that.warnings) : that.warnings != null) return false;
        if (signatureResults != null ? !signatureResults.equals(that.signatureResults) : that.signatureResults != null) return false;
        return qualifiedTimestamp != null ? qualifiedTimestamp.equals(that.qualifiedTimestamp)
                : that.qualifiedTimestamp == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-based combination over the same four fields equals uses, so equal results
        // hash alike.
        int result = (valid ? 1 : 0);
        result = 31 * result + (warnings != null ? warnings.hashCode() : 0);
        result = 31 * result + (signatureResults != null ? signatureResults.hashCode() : 0);
        result = 31 * result + (qualifiedTimestamp != null ? qualifiedTimestamp.hashCode() : 0);
        return result;
    }
}
