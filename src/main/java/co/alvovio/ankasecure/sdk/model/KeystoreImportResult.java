package co.alvovio.ankasecure.sdk.model;

import co.alvovio.secure.client.model.FailedEntry;
import co.alvovio.secure.client.model.ImportSummary;
import co.alvovio.secure.client.model.ImportedCertificate;
import co.alvovio.secure.client.model.ImportedKey;
import co.alvovio.secure.client.model.KeystoreImportResponse;
import co.alvovio.secure.client.model.SkippedEntry;

import java.util.List;

/**
 * Simplified result wrapper for keystore import operations.
 * 
 * <p>Provides a clean interface to access keystore import results without
 * exposing the internal structure of {@link KeystoreImportResponse}.
 */
public class KeystoreImportResult {
    
    private final ImportSummary summary;
    private final String detectedFormat;
    private final List<ImportedKey> keys;
    private final List<ImportedCertificate> certificates;
    private final List<SkippedEntry> skipped;
    private final List<FailedEntry> failures;
    
    /**
     * Creates a KeystoreImportResult from the API response.
     * 
     * @param apiResponse The raw API response
     */
    public KeystoreImportResult(KeystoreImportResponse apiResponse) {
        this.summary = apiResponse.getSummary();
        // Throws NullPointerException if the response has no detection section or no detected
        // format.
        this.detectedFormat = apiResponse.getDetection().getDetectedFormat().getValue();
        this.keys = apiResponse.getKeys();
        this.certificates = apiResponse.getCertificates();
        this.skipped = apiResponse.getSkipped();
        this.failures = apiResponse.getFailures();
    }
    
    /**
     * Gets the import summary with statistics and result type.
     * 
     * @return Summary of the import
     */
    public ImportSummary getSummary() {
        return summary;
    }
    
    /**
     * Gets the detected keystore format.
     * 
     * @return Format name
     */
    public String getDetectedFormat() {
        return detectedFormat;
    }
    
    /**
     * Gets the successfully imported keys.
     * 
     * @return List of imported keys
     */
    public List<ImportedKey> getKeys() {
        return keys;
    }
    
    /**
     * Gets the successfully imported certificates.
     * 
     * @return List of imported certificates
     */
    public List<ImportedCertificate> getCertificates() {
        return certificates;
    }
    
    /**
     * Gets the skipped entries.
     * 
     * @return List of skipped entries
     */
    public List<SkippedEntry> getSkipped() {
        return skipped;
    }
    
    /**
     * Gets the failed entries.
     * 
     * @return List of failed entries
     */
    public List<FailedEntry> getFailures() {
        return failures;
    }
    
    /**
     * Checks if there are any failures.
     * 
     * @return true if any elements failed to import
     */
    public boolean hasFailures() {
        // A null list is treated the same as an empty one.
        return failures != null && !failures.isEmpty();
    }
    
    /**
     * Checks if the import was completely successful.
     * 
     * @return true if result type is FULL_SUCCESS
     */
    public boolean isFullSuccess() {
        // The three result checks compare the result type against fixed strings and return false
        // when the summary is null.
        return summary != null && "FULL_SUCCESS".equals(summary.getResultType());
    }
    
    /**
     * Checks if the import was partially successful.
     * 
     * @return true if result type is PARTIAL_SUCCESS
     */
    public boolean isPartialSuccess() {
        return summary != null && "PARTIAL_SUCCESS".equals(summary.getResultType());
    }
    
    /**
     * Checks if all elements were skipped.
     * 
     * @return true if result type is ALL_SKIPPED
     */
    public boolean allSkipped() {
        return summary != null && "ALL_SKIPPED".equals(summary.getResultType());
    }
}
