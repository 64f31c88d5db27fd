/*
 * Mutable description of one component of a composite key, with role, algorithm, family and public
 * key. Each setter returns this for chaining, and these objects fill the components list of
 * ImportKeySpec. No field is validated.
 */
package co.alvovio.ankasecure.sdk.model;

public class KeyComponentImportSpec {
    private String role;
    private String algorithm;
    private String family;
    private String publicKey;
    
    public String getRole() {
        return role;
    }
    
    /**
     * Returns this, so a component can be built in one chained expression.
     */
    public KeyComponentImportSpec setRole(String role) {
        this.role = role;
        return this;
    }
    
    public String getAlgorithm() {
        return algorithm;
    }
    
    public KeyComponentImportSpec setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
        return this;
    }
    
    public String getFamily() {
        return family;
    }
    
    public KeyComponentImportSpec setFamily(String family) {
        this.family = family;
        return this;
    }
    
    public String getPublicKey() {
        return publicKey;
    }
    
    public KeyComponentImportSpec setPublicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }
}
