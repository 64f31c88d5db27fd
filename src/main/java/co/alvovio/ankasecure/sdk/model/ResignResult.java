/*
 * Mutable result holder for a re-signing call. It records the JWS token, which old and new key the
 * caller asked for, and which material version and algorithm were actually used on each side. It
 * also carries per-signature entries and warnings. Fields start as null and are filled only
 * through setters with no checks, so each getter may return null. Signature entries pass through
 * PerKeyEntries.copyOfSignatures on both set and get, but the warnings list is kept and returned
 * as the very reference the caller supplied.
 */
package co.alvovio.ankasecure.sdk.model;

import co.alvovio.ankasecure.sdk.internal.util.PerKeyEntries;
import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;
import co.alvovio.secure.client.model.SignatureResult;

import java.util.List;

public final class ResignResult {
    private String jwsToken;
    private String oldKeyRequested;   // request.oldKeyId (input)
    private Integer sourceMaterialVersion; // oldKeyMaterial.materialVersion (output)
    private String oldKeyAlgorithmUsed;
    private String newKeyRequested;    // request.newKeyId (input)
    private Integer targetMaterialVersion; // newKeyMaterial.materialVersion (output)
    private String newKeyAlgorithmUsed;
    private List<SignatureResult> signatureResults;
    private List<CryptoWarning> warnings;

    public String getJwsToken() { return jwsToken; }
    public void setJwsToken(String v) { this.jwsToken = v; }
    public String getOldKeyRequested() { return oldKeyRequested; }
    public void setOldKeyRequested(String v) { this.oldKeyRequested = v; }
    public Integer getSourceMaterialVersion() { return sourceMaterialVersion; }
    public void setSourceMaterialVersion(Integer v) { this.sourceMaterialVersion = v; }
    public String getOldKeyAlgorithmUsed() { return oldKeyAlgorithmUsed; }
    public void setOldKeyAlgorithmUsed(String v) { this.oldKeyAlgorithmUsed = v; }
    public String getNewKeyRequested() { return newKeyRequested; }
    public void setNewKeyRequested(String v) { this.newKeyRequested = v; }
    public Integer getTargetMaterialVersion() { return targetMaterialVersion; }
    public void setTargetMaterialVersion(Integer v) { this.targetMaterialVersion = v; }
    public String getNewKeyAlgorithmUsed() { return newKeyAlgorithmUsed; }
    public void setNewKeyAlgorithmUsed(String v) { this.newKeyAlgorithmUsed = v; }
    /**
     * Uses the same helper as the setter rather than exposing the stored list directly.
     */
    public List<SignatureResult> getSignatureResults() { return PerKeyEntries.copyOfSignatures(signatureResults); }
    public void setSignatureResults(List<SignatureResult> v) {
        // Copy for symmetry with the getter so mutating the passed list never mutates this result.
        this.signatureResults = PerKeyEntries.copyOfSignatures(v);
    }
    /**
     * No copy is made here or in the setter, so the caller's list and this one are shared.
     */
    public List<CryptoWarning> getWarnings() { return warnings; }
    public void setWarnings(List<CryptoWarning> v) { this.warnings = v; }
}
