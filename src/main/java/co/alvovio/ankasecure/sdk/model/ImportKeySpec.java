/*
 * Mutable description of a key to import, covering base key fields, composite-key fields (type,
 * kdf, verificationPolicy, components) and lifecycle limits. Every setter returns this so calls
 * can be chained. Nothing is validated and every field may stay null, since all of them use
 * reference types.
 */
package co.alvovio.ankasecure.sdk.model;

import java.time.ZonedDateTime;
import java.util.List;

public class ImportKeySpec {
    private String modelVersion;
    private String kid;
    private String kty;
    private String alg;
    private String publicKey;
    private List<String> keyOps;
    /**
     * Boolean wrapper rather than boolean, so null can mean the field was not set.
     */
    private Boolean exportable;

    // Composite key fields
    private String type;
    private String kdf;
    private String verificationPolicy;
    /**
     * Entries for each part of a composite key, one KeyComponentImportSpec per component.
     */
    private List<KeyComponentImportSpec> components;

    // Lifecycle fields
    private ZonedDateTime expiresAt;
    /**
     * Pairs with expiresAt as a second, separate expiry time; both are ZonedDateTime and so carry
     * a zone.
     */
    private ZonedDateTime softLimitExpiration;
    /**
     * Integer wrappers so a limit can be left null; no range is checked, so 0 or negative values
     * are stored as given.
     */
    private Integer maxUsageLimit;
    private Integer softUsageLimit;

    public String getModelVersion() {
        return modelVersion;
    }

    /**
     * Fluent form, for example new ImportKeySpec().setKid("k1").setKty("RSA"), where each call
     * returns the same instance.
     */
    public ImportKeySpec setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
        return this;
    }

    public String getKid() {
        return kid;
    }

    public ImportKeySpec setKid(String kid) {
        this.kid = kid;
        return this;
    }

    public String getKty() {
        return kty;
    }

    public ImportKeySpec setKty(String kty) {
        this.kty = kty;
        return this;
    }

    public String getAlg() {
        return alg;
    }

    public ImportKeySpec setAlg(String alg) {
        this.alg = alg;
        return this;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public ImportKeySpec setPublicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    public List<String> getKeyOps() {
        return keyOps;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up in this
     * spec.
     */
    public ImportKeySpec setKeyOps(List<String> keyOps) {
        this.keyOps = keyOps;
        return this;
    }

    public Boolean getExportable() {
        return exportable;
    }

    public ImportKeySpec setExportable(Boolean exportable) {
        this.exportable = exportable;
        return this;
    }

    public ZonedDateTime getExpiresAt() {
        return expiresAt;
    }

    public ImportKeySpec setExpiresAt(ZonedDateTime expiresAt) {
        this.expiresAt = expiresAt;
        return this;
    }

    public ZonedDateTime getSoftLimitExpiration() {
        return softLimitExpiration;
    }

    public ImportKeySpec setSoftLimitExpiration(ZonedDateTime softLimitExpiration) {
        this.softLimitExpiration = softLimitExpiration;
        return this;
    }

    public Integer getMaxUsageLimit() {
        return maxUsageLimit;
    }

    public ImportKeySpec setMaxUsageLimit(Integer maxUsageLimit) {
        this.maxUsageLimit = maxUsageLimit;
        return this;
    }

    public Integer getSoftUsageLimit() {
        return softUsageLimit;
    }

    public ImportKeySpec setSoftUsageLimit(Integer softUsageLimit) {
        this.softUsageLimit = softUsageLimit;
        return this;
    }

    public String getType() {
        return type;
    }

    public ImportKeySpec setType(String type) {
        this.type = type;
        return this;
    }

    public String getKdf() {
        return kdf;
    }

    public ImportKeySpec setKdf(String kdf) {
        this.kdf = kdf;
        return this;
    }

    public String getVerificationPolicy() {
        return verificationPolicy;
    }

    public ImportKeySpec setVerificationPolicy(String verificationPolicy) {
        this.verificationPolicy = verificationPolicy;
        return this;
    }

    public List<KeyComponentImportSpec> getComponents() {
        return components;
    }

    /**
     * Keeps the given list reference, as setKeyOps does; null is accepted.
     */
    public ImportKeySpec setComponents(List<KeyComponentImportSpec> components) {
        this.components = components;
        return this;
    }

}
