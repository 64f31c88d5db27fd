package co.alvovio.ankasecure.sdk.operations;

import co.alvovio.ankasecure.sdk.auth.TokenSource;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.internal.InternalServiceFactory;
import co.alvovio.ankasecure.sdk.internal.util.TimingMetrics;
import co.alvovio.ankasecure.sdk.model.DecryptVerifyResult;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.JwsSerialization;
import co.alvovio.ankasecure.sdk.model.ReencryptResult;
import co.alvovio.ankasecure.sdk.model.ResignResult;
import co.alvovio.ankasecure.sdk.model.SignEncryptResult;
import co.alvovio.ankasecure.sdk.model.SignEncryptStreamOptions;
import co.alvovio.ankasecure.sdk.model.SignOptions;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;

import java.nio.file.Path;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.slf4j.Logger;

/**
 * Combined sign+encrypt and re-encrypt operations for the AnkaSecure SDK.
 *
 * <p>Groups the composite cryptographic operations that pair two existing primitives
 * (e.g. sign then encrypt, or decrypt then verify), together with re-encryption,
 * re-signing and migration operations.</p>
 */
public final class CombinedOperations {

    private final InternalServiceFactory svc;
    private final TokenSource tokenSource;
    private final BooleanSupplier timingMetricsEnabled;
    private final Logger userLogger;

    /**
     * Create a combined-operations facade over the shared internal service wiring.
     *
     * @param svc internal service factory exposing crypto, signature, and combined operations
     * @param tokenSource supplier of the OAuth2 access token
     * @param timingMetricsEnabled supplier for the current timing-metrics setting
     * @param userLogger logger used for timing-event emission
     */
    public CombinedOperations(InternalServiceFactory svc,
                              TokenSource tokenSource,
                              BooleanSupplier timingMetricsEnabled,
                              Logger userLogger) {
        // Every collaborator is required up front, so each operation below relies on them being
        // present. The metrics flag stays a supplier so it is evaluated per call.
        this.svc = Objects.requireNonNull(svc, "svc");
        this.tokenSource = Objects.requireNonNull(tokenSource, "tokenSource");
        this.timingMetricsEnabled = Objects.requireNonNull(timingMetricsEnabled, "timingMetricsEnabled");
        this.userLogger = Objects.requireNonNull(userLogger, "userLogger");
    }

    // Start an operation-scoped timing measurement after obtaining the access token.
    private TimingMetrics.Timer begin(String operation) throws AnkaSecureSdkException {
        // The access token is obtained first, so authentication failures abort before timing
        // starts and before any input is read. Token time is not counted in the measurement.
        tokenSource.accessToken();
        return TimingMetrics.start(operation, userLogger, timingMetricsEnabled.getAsBoolean());
    }

    // --- Re-encryption operations (key rotation) ---

    /**
     * Re-encrypt a JWE to use a different encryption key or algorithm.
     *
     * <p>Use this method during cryptographic key rotation to migrate JWE tokens from one key
     * to another without exposing the plaintext. The service decrypts the existing JWE using
     * the source key and re-encrypts it to the target key.</p>
     *
     * <p><strong>Key Rotation Use Case:</strong></p>
     * <pre>{@code
     * // Rotate encryption keys without exposing plaintext
     * byte[] oldJwe = oldDatabase.get("secret-data");
     * var result = client.reencrypt(
     *     "new-encryption-key",      // target key (where to re-encrypt to)
     *     "old-encryption-key",      // source key (where to decrypt from)
     *     new String(oldJwe)         // existing JWE token
     * );
     * newDatabase.put("secret-data", result.jweToken().getBytes());
     * }</pre>
     *
     * @param newKid target key ID to re-encrypt to
     * @param sourceKid source key ID if JWE header lacks kid, or {@code null} to infer from header
     * @param jweToken existing JWE token to re-encrypt
     * @return re-encrypt result with new JWE token and both algorithms
     * @throws AnkaSecureSdkException if re-encryption fails (invalid keys, bad JWE, etc.)
     */
    public ReencryptResult reencrypt(String newKid, String sourceKid, String jweToken) throws AnkaSecureSdkException {
        // sourceKid is deliberately not checked; null means the source key is taken from the JWE
        // header.
        Objects.requireNonNull(newKid, "newKid");
        Objects.requireNonNull(jweToken, "jweToken");
        var timer = begin("reencrypt");
        try {
            var result = svc.crypto().reencryptBytes(newKid, sourceKid, jweToken);
            // Stop runs only after a successful result, so failed attempts are never timed.
            if (timer != null) timer.stop();
            return result;
        } catch (AnkaSecureSdkException e) {
            // The rethrow leaves the exception unchanged; the catch adds no handling of its own.
            throw e;
        }
    }

    /**
     * Re-encrypt a file from compact JWE to a different key on the server side.
     *
     * @param newKid target key ID to re-encrypt to
     * @param sourceKid optional source key ID for explicit verification, or {@code null} for auto-detection
     * @param input input file path (compact JWE format)
     * @param output output file path (re-encrypted compact JWE format)
     * @return re-encrypt result with algorithm details
     * @throws AnkaSecureSdkException if file I/O or re-encryption fails
     */
    public ReencryptResult reencryptFileCompact(String newKid, String sourceKid, Path input, Path output)
            throws AnkaSecureSdkException {
        // sourceKid may be null for auto-detection and is passed through unchecked.
        Objects.requireNonNull(newKid, "newKid");
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        // Named "reencryptFile" rather than the method name, so timing events for this method
        // appear under that label.
        var timer = begin("reencryptFile");
        try {
            var result = svc.crypto().reencryptFile(newKid, sourceKid, input, output);
            // Throughput is computed from the input file, which exists before the call, rather
            // than from the output.
            if (timer != null) timer.stopWithThroughput(input);
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Re-encrypt a compact JWE file to a different encryption key using streaming format conversion.
     *
     * @param newKid target key ID to re-encrypt to
     * @param sourceKid source key ID associated with the input file
     * @param input input file path (compact JWE format)
     * @param output output file path (streaming .jwe format)
     * @return re-encrypt result with algorithm details
     * @throws AnkaSecureSdkException if file I/O or re-encryption fails
     */
    public ReencryptResult reencryptFileStream(String newKid, String sourceKid, Path input, Path output)
            throws AnkaSecureSdkException {
        // sourceKid is passed through unchecked, so null is forwarded to the service.
        Objects.requireNonNull(newKid, "newKid");
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        var timer = begin("reencryptFileStream");
        try {
            var result = svc.crypto().reencryptFileStream(newKid, sourceKid, input, output);
            // Throughput is measured against the compact input file, not the streaming output.
            if (timer != null) timer.stopWithThroughput(input);
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    // --- Migration operations ---

    /**
     * Utility-compatible direct JWE encryption with existing keys.
     *
     * @param kty target key type
     * @param alg encryption algorithm
     * @param publicKeyB64 Base64-encoded public key
     * @param input input file path (plaintext)
     * @param output output file path (Utility-compatible compact JWE format)
     * @return encrypt result with compact JWE token
     * @throws AnkaSecureSdkException if encryption fails
     */
    public EncryptResult encryptFileUtilityStream(String kty, String alg, String publicKeyB64, Path input, Path output)
            throws AnkaSecureSdkException {
        // Every argument is mandatory here, unlike the re-encrypt methods, because no key ID is
        // available to resolve a missing key or algorithm.
        Objects.requireNonNull(kty, "kty");
        Objects.requireNonNull(alg, "alg");
        Objects.requireNonNull(publicKeyB64, "publicKeyB64");
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        var timer = begin("encryptFileUtilityStream");
        try {
            // This call goes through the migration service with a caller-supplied public key
            // rather than a stored key ID.
            var result = svc.migration().encryptFileUtilityStream(kty, alg, publicKeyB64, input, output);
            // Throughput is based on the plaintext input size.
            if (timer != null) timer.stopWithThroughput(input);
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Verify a detached signature over a file using a caller-supplied public key.
     *
     * @param kty target key type
     * @param alg signature algorithm
     * @param publicKeyB64 Base64-encoded public key
     * @param signatureB64 Base64-encoded signature parsed per target algorithm
     * @param dataFile data file path to verify
     * @return verification result
     * @throws AnkaSecureSdkException if verification fails
     */
    public VerifySignatureResult verifySignatureUtilityStream(String kty, String alg, String publicKeyB64,
                                                               String signatureB64, Path dataFile) throws AnkaSecureSdkException {
        // All inputs, including the signature, must be non-null before the token is fetched.
        Objects.requireNonNull(kty, "kty");
        Objects.requireNonNull(alg, "alg");
        Objects.requireNonNull(publicKeyB64, "publicKeyB64");
        Objects.requireNonNull(signatureB64, "signatureB64");
        Objects.requireNonNull(dataFile, "dataFile");
        var timer = begin("verifySignatureUtilityStream");
        try {
            var result = svc.migration().verifySignatureUtilityStream(kty, alg, publicKeyB64, signatureB64, dataFile);
            // Plain stop is used rather than throughput, even though a data file is read.
            if (timer != null) timer.stop();
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    // --- Re-signing operations (key rotation) ---

    /**
     * Re-sign a JWS with signing key and optional explicit verification key.
     *
     * <p>Use this method during cryptographic key rotation to migrate JWS tokens from one key
     * to another without exposing the original signed data. The service verifies the signature
     * with the old key and re-signs it with the specified new key.</p>
     *
     * <p><strong>Key Rotation Use Case:</strong></p>
     * <pre>{@code
     * // Rotate signing keys without exposing signed data
     * byte[] oldJws = oldTokenStore.get("user-123");
     * var result = client.resign(
     *     "new-signing-key",         // target key (where to re-sign with)
     *     "old-signing-key",         // source key (where to verify from)
     *     new String(oldJws)         // existing JWS token
     * );
     * newTokenStore.put("user-123", result.data());
     * }</pre>
     *
     * @param newKid target key ID to re-sign with (must have signing permissions)
     * @param sourceKid source key ID for verification (required when JWS header lacks kid)
     * @param jws compact JWS to re-sign
     * @return re-sign result with new JWS token and both algorithms
     * @throws AnkaSecureSdkException if re-signing or verification fails
     */
    public ResignResult resign(String newKid, String sourceKid, String jws) throws AnkaSecureSdkException {
        // sourceKid may be null, in which case the verification key comes from the JWS header.
        Objects.requireNonNull(newKid, "newKid");
        Objects.requireNonNull(jws, "jws");
        var timer = begin("resign");
        try {
            var result = svc.sig().resignBytes(newKid, sourceKid, jws);
            // Timing is recorded only when re-signing succeeds.
            if (timer != null) timer.stop();
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Re-sign a JWS with a caller-selected serialization.
     *
     * @param newKid target key ID to re-sign with
     * @param sourceKid source key ID used to verify the existing token, or {@code null}
     * @param jws JWS format input
     * @param serialization requested output serialization
     * @return re-sign result in the requested serialization
     * @throws AnkaSecureSdkException if re-sign fails
     */
    public ResignResult resign(String newKid, String sourceKid, String jws, JwsSerialization serialization) throws AnkaSecureSdkException {
        // serialization is not null-checked here and is passed through as given.
        Objects.requireNonNull(newKid, "newKid");
        Objects.requireNonNull(jws, "jws");
        // Shares the "resign" timing label with the other overload.
        var timer = begin("resign");
        try {
            var result = svc.sig().resignBytes(newKid, sourceKid, jws, serialization);
            if (timer != null) timer.stop();
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Re-sign a file from compact JWS to a different key on the server side.
     *
     * @param newKid target key ID to re-sign with (must have signing permissions)
     * @param sourceKid optional source key ID for explicit verification, or {@code null} for auto-detection
     * @param input input file path (compact JWS format)
     * @param output output file path (re-signed compact JWS format)
     * @return re-sign result with algorithm details
     * @throws AnkaSecureSdkException if file I/O, verification, or re-sign fails
     */
    public ResignResult resignFileCompact(String newKid, String sourceKid, Path input, Path output)
            throws AnkaSecureSdkException {
        // sourceKid is optional and forwarded as is for auto-detection.
        Objects.requireNonNull(newKid, "newKid");
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        // Timed as "resignFile"; both compact overloads report under this label.
        var timer = begin("resignFile");
        try {
            var result = svc.sig().resignFile(newKid, sourceKid, input, output);
            // Throughput uses the input JWS file size.
            if (timer != null) timer.stopWithThroughput(input);
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Re-sign a file from compact JWS to a different key with a caller-selected serialization.
     *
     * @param newKid target key ID to re-sign with
     * @param sourceKid source key ID used to verify the input file
     * @param input input file path (compact JWS format)
     * @param output output file path
     * @param serialization requested output serialization
     * @return re-sign result with algorithm details
     * @throws AnkaSecureSdkException if file I/O or re-sign fails
     */
    public ResignResult resignFileCompact(String newKid, String sourceKid, Path input, Path output,
                                          JwsSerialization serialization) throws AnkaSecureSdkException {
        // serialization is not null-checked and is forwarded to the service unchanged.
        Objects.requireNonNull(newKid, "newKid");
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        var timer = begin("resignFile");
        try {
            var result = svc.sig().resignFile(newKid, sourceKid, input, output, serialization);
            // Throughput is reported against the input file.
            if (timer != null) timer.stopWithThroughput(input);
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Re-sign a file using an existing streaming-format signature header.
     *
     * @param oldJwsHeader streaming-format .jws signature header file
     * @param newKid target key ID to re-sign with
     * @param sourceKid optional source key ID for verification, or {@code null}
     * @param input input file path (plaintext)
     * @param output output file path (re-signed streaming .jws format)
     * @param options stream signing options
     * @return re-sign result with algorithm details
     * @throws AnkaSecureSdkException if file I/O, verification, or re-sign fails
     */
    public ResignResult resignFileStream(Path oldJwsHeader, String newKid, String sourceKid, Path input, Path output,
                                           SignOptions options) throws AnkaSecureSdkException {
        // Options are checked before the other arguments, so a null options argument is reported
        // first. sourceKid may be null.
        Objects.requireNonNull(options, "options");
        Objects.requireNonNull(oldJwsHeader, "oldJwsHeader");
        Objects.requireNonNull(newKid, "newKid");
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        var timer = begin("resignFileStream");
        try {
            var result = svc.sig().resignFileStream(oldJwsHeader, newKid, sourceKid, input, output, options);
            // Throughput is based on the plaintext input, not on the header file or the output.
            if (timer != null) timer.stopWithThroughput(input);
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    // --- Combined operations (sign+encrypt) ---

    /**
     * Sign and then encrypt data (nested JWT pattern with JWS inside JWE).
     *
     * <p><strong>Use Case:</strong> When you need both authentication (signature) and confidentiality (encryption).</p>
     * <ul>
     *   <li>Send signed financial records to payment networks</li>
     *   <li>Distribute signed software updates securely</li>
     *   <li>Create tamper-proof encrypted messages</li>
     * </ul>
     *
     * <p><strong>Nested JWT Pattern:</strong></p>
     * <pre>
     * JWE (outer envelope)
     *   └── JWS (signed payload)
     *         └── Your original data
     * </pre>
     *
     * <p><strong>Example:</strong></p>
     * <pre>{@code
     * byte[] financialData = "Payment transaction data".getBytes();
     *
     * // Sign with ECDSA key, encrypt with RSA recipient key
     * var result = client.signThenEncrypt(
     *     "ec-signing-key",        // sign with this key
     *     "rsa-recipient-key",     // encrypt for recipient
     *     financialData
     * );
     *
     * String nestedToken = result.jweToken();  // JWE(JWS(data))
     * }</pre>
     *
     * @param signKid signing key ID (must have signing permissions)
     * @param encryptKid encryption key ID (must have encryption permissions)
     * @param data plaintext data to sign and encrypt
     * @return result with JWE token (nested JWS inside)
     * @throws AnkaSecureSdkException if signing or encryption fails
     */
    public SignEncryptResult signThenEncrypt(String signKid, String encryptKid, byte[] data) throws AnkaSecureSdkException {
        // All three inputs are required. An empty data array passes this check and is left to the
        // service.
        Objects.requireNonNull(signKid, "signKid");
        Objects.requireNonNull(encryptKid, "encryptKid");
        Objects.requireNonNull(data, "data");
        var timer = begin("signThenEncrypt");
        try {
            // Signing and encryption happen in a single combined call; no partial result is
            // returned if either step fails.
            var result = svc.combinedOperations().signThenEncrypt(signKid, encryptKid, data);
            if (timer != null) timer.stop();
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Sign and then encrypt data with a caller-selected JWS serialization and signing options.
     *
     * @param signKid signing key ID
     * @param encryptKid encryption key ID
     * @param data plaintext data to sign and encrypt
     * @param serialization requested JWS serialization
     * @param options bounded JWS header options
     * @return sign+encrypt result
     * @throws AnkaSecureSdkException if the combined operation fails
     */
    public SignEncryptResult signThenEncrypt(String signKid, String encryptKid, byte[] data,
                                             JwsSerialization serialization, SignOptions options) throws AnkaSecureSdkException {
        // Options are checked first. serialization is not checked and is forwarded as given.
        Objects.requireNonNull(options, "options");
        Objects.requireNonNull(signKid, "signKid");
        Objects.requireNonNull(encryptKid, "encryptKid");
        Objects.requireNonNull(data, "data");
        var timer = begin("signThenEncrypt");
        try {
            // Shares the "signThenEncrypt" timing label with the simpler overload.
            var result = svc.combinedOperations().signThenEncrypt(signKid, encryptKid, data, serialization, options);
            if (timer != null) timer.stop();
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Decrypt and then verify data (reverse of signThenEncrypt).
     *
     * <p><strong>Example:</strong></p>
     * <pre>{@code
     * var result = client.decryptThenVerify("recipient-key", nestedJweToken);
     * }</pre>
     *
     * @param recipientKid optional decryption key ID. When {@code null}, the service resolves
     *     the recipient key ID from the JWE header kid.
     * @param jweToken nested JWT (JWE containing JWS)
     * @return result with decrypted data
     * @throws AnkaSecureSdkException if decryption fails
     */
    public DecryptVerifyResult decryptThenVerify(String recipientKid, String jweToken) throws AnkaSecureSdkException {
        // recipientKid may be null, in which case the recipient key is resolved from the JWE
        // header kid.
        Objects.requireNonNull(jweToken, "jweToken");
        var timer = begin("decryptThenVerify");
        try {
            var result = svc.combinedOperations().decryptThenVerify(recipientKid, jweToken);
            // Timing stops only after both decryption and verification succeed.
            if (timer != null) timer.stop();
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Sign and then encrypt a file (nested JWT pattern).
     *
     * <p><strong>Use Case:</strong> When you need both authentication and confidentiality for files.</p>
     *
     * <p><strong>Example:</strong></p>
     * <pre>{@code
     * // Sign sensitive document and encrypt for archive
     * Path sensitive = Path.of("confidential-report.pdf");
     * Path encrypted = Path.of("report.jwe.enc");
     *
     * var result = client.signThenEncryptFileCompact(
     *     "archive-signing-key",  // sign with archive key
     *     "auditor-key",          // encrypt for auditor
     *     sensitive,
     *     encrypted
     * );
     *
     * // File is now: JWE(JWS(report))
     * }</pre>
     *
     * @param signKid signing key ID
     * @param encryptKid encryption key ID
     * @param input input file path (plaintext)
     * @param output output file path (nested JWT)
     * @return result with operation metadata
     * @throws AnkaSecureSdkException if file I/O, signing, or encryption fails
     */
    public SignEncryptResult signThenEncryptFileCompact(String signKid, String encryptKid, Path input, Path output)
            throws AnkaSecureSdkException {
        Objects.requireNonNull(signKid, "signKid");
        Objects.requireNonNull(encryptKid, "encryptKid");
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        var timer = begin("signThenEncryptFile");
        try {
            var result = svc.combinedOperations().signThenEncryptFile(signKid, encryptKid, input, output);
            if (timer != null) timer.stopWithThroughput(input);
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Sign and then encrypt a compact file with caller-selected serialization and signing options.
     *
     * @param signKid signing key ID
     * @param encryptKid encryption key ID
     * @param input input file path
     * @param output output file path
     * @param serialization requested JWS serialization
     * @param options bounded JWS header options
     * @return sign+encrypt result
     * @throws AnkaSecureSdkException if file I/O or combined operation fails
     */
    public SignEncryptResult signThenEncryptFileCompact(String signKid, String encryptKid, Path input, Path output,
                                                        JwsSerialization serialization, SignOptions options)
            throws AnkaSecureSdkException {
        Objects.requireNonNull(options, "options");
        Objects.requireNonNull(signKid, "signKid");
        Objects.requireNonNull(encryptKid, "encryptKid");
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        var timer = begin("signThenEncryptFile");
        try {
            var result = svc.combinedOperations().signThenEncryptFile(signKid, encryptKid, input, output, serialization, options);
            if (timer != null) timer.stopWithThroughput(input);
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Decrypt and then verify a file (reverse of signThenEncryptFile).
     *
     * <p><strong>Example:</strong></p>
     * <pre>{@code
     * Path encrypted = Path.of("report.jwe.enc");
     * Path decrypted = Path.of("report-verified.pdf");
     *
     * var result = client.decryptThenVerifyFileCompact(
     *     "auditor-key",
     *     encrypted,
     *     decrypted
     * );
     * }</pre>
     *
     * @param recipientKid optional decryption key ID. When {@code null}, the service resolves
     *     the recipient key ID from the JWE header kid.
     * @param input input file path (nested JWT)
     * @param output output file path (verified plaintext)
     * @return result with operation metadata
     * @throws AnkaSecureSdkException if decryption, verification, or file I/O fails
     */
    public DecryptVerifyResult decryptThenVerifyFileCompact(String recipientKid, Path input, Path output)
            throws AnkaSecureSdkException {
        // recipientKid may be null and is resolved from the JWE header.
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        var timer = begin("decryptThenVerifyFile");
        try {
            var result = svc.combinedOperations().decryptThenVerifyFile(recipientKid, input, output);
            // Unlike the other file methods, throughput here uses the output file, so the rate
            // reflects the recovered plaintext size.
            if (timer != null) timer.stopWithThroughput(output);
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Sign and then encrypt a large file using stream format.
     *
     * <p><strong>Use Case:</strong> When sign+encrypt both authenticates and protects large files.</p>
     *
     * @param signKid signing key ID
     * @param encryptKid encryption key ID
     * @param input input file path
     * @param output output file path
     * @param options stream signing options
     * @return result with operation metadata
     * @throws AnkaSecureSdkException if file I/O, signing, or encryption fails
     */
    public SignEncryptResult signThenEncryptFileStream(String signKid, String encryptKid, Path input, Path output,
                                                         SignEncryptStreamOptions options) throws AnkaSecureSdkException {
        // Options are checked before the key IDs and paths.
        Objects.requireNonNull(options, "options");
        Objects.requireNonNull(signKid, "signKid");
        Objects.requireNonNull(encryptKid, "encryptKid");
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        var timer = begin("signThenEncryptFileStream");
        try {
            var result = svc.combinedOperations().signThenEncryptFileStream(signKid, encryptKid, input, output, options);
            // Throughput is based on the plaintext input file.
            if (timer != null) timer.stopWithThroughput(input);
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Decrypt and then verify a file (reverse of signThenEncryptFileStream).
     *
     * <p><strong>Example:</strong></p>
     * <pre>{@code
     * Path encrypted = Path.of("database-backup.jwe");
     * Path decrypted = Path.of("database-backup-verified.zip");
     *
     * var result = client.decryptThenVerifyFileStream(
     *     "backup-encryption-key",
     *     encrypted,
     *     decrypted
     * );
     *
     * }</pre>
     *
     * @param recipientKid optional decryption key ID. When {@code null}, the service resolves
     *     the recipient key ID from the JWE header kid.
     * @param input input file path
     * @param output output file path
     * @return result with operation metadata
     * @throws AnkaSecureSdkException if decryption, verification, or file I/O fails
     */
    public DecryptVerifyResult decryptThenVerifyFileStream(String recipientKid, Path input, Path output)
            throws AnkaSecureSdkException {
        // recipientKid is optional here too; only the paths are required.
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        var timer = begin("decryptThenVerifyFileStream");
        try {
            var result = svc.combinedOperations().decryptThenVerifyFileStream(recipientKid, input, output);
            // Throughput uses the encrypted input file, unlike the compact variant, which measures
            // the output.
            if (timer != null) timer.stopWithThroughput(input);
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

}
