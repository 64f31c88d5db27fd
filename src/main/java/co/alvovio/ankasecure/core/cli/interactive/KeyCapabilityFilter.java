package co.alvovio.ankasecure.core.cli.interactive;

/**
 * Required key operation capability for filtering list views.
 *
 * <p>Used to indicate which operation capability a key must support
 * when listing available keys in interactive flows.</p>
 */
public enum KeyCapabilityFilter {
    
    /**
     * Requires a signing key (operation: "sign").
     */
    SIGNING("sign"),
    
    /**
     * Requires an encryption key (operation: "encrypt").
     */
    ENCRYPTION("encrypt"),
    
    /**
     * Requires a decryption key (operation: "decrypt").
     */
    DECRYPTION("decrypt"),
    
    /**
     * Requires a verification key (operation: "verify").
     */
    VERIFICATION("verify"),
    
    /**
     * No filtering; show all keys.
     */
    ANY(null);
    
    /**
     * Null only for ANY; callers test for ANY before printing the operation name.
     */
    private final String requiredOperation;
    
    KeyCapabilityFilter(String requiredOperation) {
        this.requiredOperation = requiredOperation;
    }
    
    /**
     * Returns the operation string associated with this filter.
     *
     * @return the operation name (e.g., "sign", "encrypt"), or null for ANY
     */
    public String getRequiredOperation() {
        return requiredOperation;
    }
}
