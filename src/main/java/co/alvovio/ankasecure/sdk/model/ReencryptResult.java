/*
 * Mutable result holder for a re-encryption call. It records the JWE token, which old and new key
 * the caller asked for, and which material version and algorithm were actually used on each side.
 * It also carries per-recipient entries and warnings. Every field starts as null, or false for
 * migrationMode, and is filled only through its setter with no validation, so any getter can
 * return null until it is set. The recipients list passes through PerKeyEntries.copyOfRecipients
 * on both set and get, while the warnings list is stored and returned as the same reference.
 */
package co.alvovio.ankasecure.sdk.model;

import co.alvovio.ankasecure.sdk.internal.util.PerKeyEntries;
import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;
import co.alvovio.secure.client.model.ReencryptedRecipient;

import java.util.List;

public final class ReencryptResult {
    private String jweToken;
    private boolean migrationMode;
    private String oldKeyRequested;       // request.oldKeyId (input)
    private Integer sourceMaterialVersion; // oldKeyMaterial.materialVersion (output)
    private String oldKeyAlgorithmUsed;
    private String newKeyRequested;        // request.newKeyId (input)
    private Integer targetMaterialVersion; // newKeyMaterial.materialVersion (output)
    private String newKeyAlgorithmUsed;
    private List<ReencryptedRecipient> recipients;
    private List<CryptoWarning> warnings;

    public String getJweToken() { return jweToken; }
    public void setJweToken(String v) { this.jweToken = v; }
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
     * Runs the stored list through the same helper as the setter instead of handing out the field
     * itself.
     */
    public List<ReencryptedRecipient> getRecipients() { return PerKeyEntries.copyOfRecipients(recipients); }
    public void setRecipients(List<ReencryptedRecipient> v) {
        // Copy for symmetry with the getter so mutating the passed list never mutates this result.
        this.recipients = PerKeyEntries.copyOfRecipients(v);
    }
    /**
     * Returns the exact list passed to setWarnings, so a caller that changes it changes what this
     * result reports.
     */
    public List<CryptoWarning> getWarnings() { return warnings; }
    public void setWarnings(List<CryptoWarning> v) { this.warnings = v; }
    public boolean isMigrationMode() { return migrationMode; }
    public void setMigrationMode(boolean v) { this.migrationMode = v; }
}
