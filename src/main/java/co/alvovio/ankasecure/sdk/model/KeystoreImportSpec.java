package co.alvovio.ankasecure.sdk.model;

import java.util.Map;

/**
 * Specification for importing keys from a keystore.
 * 
 * <p>This class encapsulates the parameters needed to import an entire keystore.
 */
public class KeystoreImportSpec {
    
    /**
     * Mutable keystore import request; setters chain and store values without checks.
     */
    private String kid;
    /**
     * Holds the keystore file itself, encoded as Base64 text rather than as raw bytes.
     */
    private String keystoreContent;
    private String password;
    private String kidStrategy;
    /**
     * Maps keystore aliases to the KIDs they should be imported under.
     */
    private Map<String, String> kidMappings;
    private String validationMode;
    
    /**
     * Gets the base Key ID for imported keys.
     * 
     * @return The base key ID
     */
    public String getKid() {
        return kid;
    }
    
    public KeystoreImportSpec setKid(String kid) {
        this.kid = kid;
        return this;
    }
    
    /**
     * Gets the Base64-encoded keystore file content.
     * 
     * @return Base64 keystore content
     */
    public String getKeystoreContent() {
        return keystoreContent;
    }
    
    public KeystoreImportSpec setKeystoreContent(String keystoreContent) {
        this.keystoreContent = keystoreContent;
        return this;
    }
    
    /**
     * Gets the password for the keystore and/or private keys.
     * 
     * @return The keystore password
     */
    public String getPassword() {
        return password;
    }
    
    public KeystoreImportSpec setPassword(String password) {
        this.password = password;
        return this;
    }
    
    /**
     * Gets the KID generation strategy.
     * 
     * @return KID strategy value
     */
    public String getKidStrategy() {
        return kidStrategy;
    }
    
    public KeystoreImportSpec setKidStrategy(String kidStrategy) {
        this.kidStrategy = kidStrategy;
        return this;
    }
    
    /**
     * Gets the manual KID mappings.
     * 
     * @return Map of alias to KID
     */
    public Map<String, String> getKidMappings() {
        return kidMappings;
    }
    
    public KeystoreImportSpec setKidMappings(Map<String, String> kidMappings) {
        this.kidMappings = kidMappings;
        return this;
    }
    
    /**
     * Gets the validation mode.
     * 
     * @return Validation mode value
     */
    public String getValidationMode() {
        return validationMode;
    }
    
    public KeystoreImportSpec setValidationMode(String validationMode) {
        this.validationMode = validationMode;
        return this;
    }
}
