package co.alvovio.ankasecure.sdk.internal.service;

import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.MigrationWorkflowResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.secure.client.model.Pkcs7AnalysisRequest;
import co.alvovio.secure.client.model.Pkcs7AnalysisResponse;
import co.alvovio.secure.client.model.Pkcs7ConversionRequest;
import co.alvovio.secure.client.model.Pkcs7ConversionResponse;
import co.alvovio.secure.client.model.Pkcs7ConversionStreamRequest;

import java.io.File;
import java.nio.file.Path;

/**
 * Import, migration and PKCS#7/CMS conversion operations. The argument order is not the same
 * across methods, and because the swapped arguments are all Strings, a wrong order still compiles.
 * verifyWithExternalPublicKey takes (algorithm, publicPem, keyId, ...), while
 * verifySignatureUtilityStream and encryptFileUtilityStream take (keyId, algorithm, publicPem,
 * ...), and encryptWithExternalPublicKey starts with fileId. fileSignatureFile is declared as a
 * String, not a Path, even though dataFile beside it is a Path. The PKCS#7 methods use
 * java.io.File, while the earlier methods use java.nio.file.Path, so callers may need to convert
 * between the two. convertPkcs7ToJoseStream and performMigrationWorkflow write their JSON result
 * to the File they are given. performMigrationWorkflow reports a failure in any of its steps as a
 * single AnkaSecureSdkException.
 */
public interface MigrationService {

    /**
     * Encrypts a file using an external public key.
     *
     * @param fileId    Tracking ID for the file.
     * @param algorithm The cryptographic algorithm of the external key (e.g., "RSA").
     * @param publicPem The external public key in PEM format.
     * @param inputPath Path to the input file.
     * @param outputPath Path to save the resulting JWE.
     * @return EncryptResult containing status and output location.
     * @throws AnkaSecureSdkException if encryption fails.
     */
    EncryptResult encryptWithExternalPublicKey(String fileId,
                                               String algorithm,
                                               String publicPem,
                                               Path inputPath,
                                               Path outputPath) throws AnkaSecureSdkException;

    /**
     * Verifies a file against an external signature using external public key material.
     *
     * @param algorithm         The cryptographic algorithm of the external key.
     * @param publicPem         The external public key in PEM format.
     * @param keyId             Tracking ID for the file.
     * @param fileSignatureFile The raw file signature.
     * @param dataFile          Path to the original data file.
     * @return VerifySignatureResult containing the validity check outcome.
     * @throws AnkaSecureSdkException if verification fails.
     */
    VerifySignatureResult verifyWithExternalPublicKey(String algorithm,
                                                      String publicPem,
                                                      String keyId,
                                                      String fileSignatureFile,
                                                      Path dataFile) throws AnkaSecureSdkException;

    /**
     * Verifies a file against a signature file using a stream-based approach.
     *
     * @param signatureFile     Path to the signature file.
     * @param dataFile          Path to the original data file.
     * @return VerifySignatureResult containing the validity check outcome.
     * @throws AnkaSecureSdkException if verification fails.
     */
    VerifySignatureResult verifySignatureStream(Path signatureFile, Path dataFile) throws AnkaSecureSdkException;

    /**
     * Verifies a file against an external signature using external public key material using a stream-based approach.
     *
     * @param keyId             Tracking ID for the file.
     * @param algorithm         The cryptographic algorithm of the external key.
     * @param publicPem         The external public key in PEM format.
     * @param fileSignatureFile The raw file signature.
     * @param dataFile          Path to the original data file.
     * @return VerifySignatureResult containing the validity check outcome.
     * @throws AnkaSecureSdkException if verification fails.
     */
    VerifySignatureResult verifySignatureUtilityStream(String keyId,
                                                       String algorithm,
                                                       String publicPem,
                                                       String fileSignatureFile,
                                                       Path dataFile) throws AnkaSecureSdkException;

    /**
     * Encrypts a file using external public key material using a stream-based approach.
     *
     * @param keyId           Tracking ID for the file.
     * @param algorithm       The cryptographic algorithm of the external key.
     * @param publicPem       The external public key in PEM format.
     * @param inputPath       Path to the input file.
     * @param outputJweFile   Path to save the resulting JWE.
     * @return EncryptResult containing the output metadata.
     * @throws AnkaSecureSdkException if encryption fails.
     */
    EncryptResult encryptFileUtilityStream(String keyId,
                                           String algorithm,
                                           String publicPem,
                                           Path inputPath,
                                           Path outputJweFile) throws AnkaSecureSdkException;

    // --- PKCS#7/CMS Operations ---

    /**
     * Analyzes a PKCS#7 (CMS) file and returns structural details.
     *
     * @param request The PKCS#7 analysis request.
     * @return The analysis response containing detected content types and metadata.
     * @throws AnkaSecureSdkException if analysis fails.
     */
    Pkcs7AnalysisResponse analyzePkcs7(Pkcs7AnalysisRequest request) throws AnkaSecureSdkException;

    /**
     * Analyzes a PKCS#7 (CMS) file using a stream-based approach.
     *
     * @param p7sFile The .p7s (PKCS#7) file.
     * @return The analysis response containing detected content types and metadata.
     * @throws AnkaSecureSdkException if analysis fails.
     */
    Pkcs7AnalysisResponse analyzePkcs7Stream(File p7sFile) throws AnkaSecureSdkException;

    /**
     * Converts a PKCS#7 (CMS) file to JOSE (JWS/JWE) format.
     *
     * @param request The PKCS#7 conversion request.
     * @return The conversion response containing JOSE outputs.
     * @throws AnkaSecureSdkException if conversion fails.
     */
    Pkcs7ConversionResponse convertPkcs7ToJose(Pkcs7ConversionRequest request) throws AnkaSecureSdkException;

    /**
     * Converts a PKCS#7 file to JOSE using a stream-based approach.
     *
     * @param request    The streaming conversion request configuration.
     * @param archive    The .p7s archive file.
     * @param outputFile File where the resulting JSON response will be saved.
     * @return The JSON file containing the conversion results.
     * @throws AnkaSecureSdkException if conversion fails.
     */
    File convertPkcs7ToJoseStream(Pkcs7ConversionStreamRequest request, File archive, File outputFile)
            throws AnkaSecureSdkException;

    /**
     * High-level workflow: Analyzes a PKCS#7 file and converts it to JOSE in one call.
     *
     * @param p7sFile       The .p7s input file.
     * @param conversionRequest The conversion parameters.
     * @param resultFile    File where the final JSON result will be saved.
     * @return A combined result of the workflow.
     * @throws AnkaSecureSdkException if any step fails.
     */
    MigrationWorkflowResult performMigrationWorkflow(File p7sFile, Pkcs7ConversionStreamRequest conversionRequest, File resultFile)
            throws AnkaSecureSdkException;
}
