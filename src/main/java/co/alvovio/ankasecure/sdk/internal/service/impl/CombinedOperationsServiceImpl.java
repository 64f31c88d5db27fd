package co.alvovio.ankasecure.sdk.internal.service.impl;

import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.ankasecure.openapi.client.DecryptVerifyStreamMeta;
import co.alvovio.ankasecure.openapi.client.SingleKeyMeta;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.internal.io.LocalFiles;
import co.alvovio.ankasecure.sdk.internal.io.SidecarFileWriter;
import co.alvovio.ankasecure.sdk.internal.io.StreamVerdictView;
import co.alvovio.ankasecure.sdk.internal.jose.JoseWireBridge;
import co.alvovio.ankasecure.sdk.internal.service.CombinedOperationsService;
import co.alvovio.ankasecure.sdk.internal.util.ExceptionTranslator;
import co.alvovio.ankasecure.sdk.internal.util.FileValidator;
import co.alvovio.ankasecure.sdk.internal.util.JwetMultipartSplitter;
import co.alvovio.ankasecure.sdk.internal.util.KeySelection;
import co.alvovio.ankasecure.sdk.internal.util.ResponseContract;
import co.alvovio.ankasecure.sdk.internal.util.WarningParser;
import co.alvovio.ankasecure.sdk.model.DecryptVerifyResult;
import co.alvovio.ankasecure.sdk.model.JwsSerialization;
import co.alvovio.ankasecure.sdk.model.OverwritePolicy;
import co.alvovio.ankasecure.sdk.model.QualifiedTimestampInfo;
import co.alvovio.ankasecure.sdk.model.SignEncryptResult;
import co.alvovio.ankasecure.sdk.model.SignEncryptStreamOptions;
import co.alvovio.ankasecure.sdk.model.SignOptions;
import co.alvovio.ankasecure.sdk.security.Zeroization;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.model.DecryptVerifyRequest;
import co.alvovio.secure.client.model.DecryptVerifyResponse;
import co.alvovio.secure.client.model.SignEncryptRequest;
import co.alvovio.secure.client.model.SignEncryptResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of combined operations service.
 * Implements sign-then-encrypt and decrypt-then-verify operations.
 */
public final class CombinedOperationsServiceImpl implements CombinedOperationsService {

    private static final Logger log = LoggerFactory.getLogger(CombinedOperationsServiceImpl.class);

    private final AnkaSecureOpenApiClient api;
    private final OverwritePolicy overwritePolicy;

    /**
     * Creates a new combined operations service implementation with default overwrite policy.
     *
     * @param api the API client (must not be null)
     */
    public CombinedOperationsServiceImpl(AnkaSecureOpenApiClient api) {
        // The default never replaces an existing output file.
        this(api, OverwritePolicy.FAIL_IF_EXISTS);
    }

    /**
     * Creates a new combined operations service implementation with specified overwrite policy.
     *
     * @param api the API client (must not be null)
     * @param overwritePolicy the overwrite policy for file operations (must not be null)
     */
    public CombinedOperationsServiceImpl(AnkaSecureOpenApiClient api, OverwritePolicy overwritePolicy) {
        this.api = Objects.requireNonNull(api, "api cannot be null");
        this.overwritePolicy = Objects.requireNonNull(overwritePolicy, "overwritePolicy cannot be null");
    }

    @Override
    public SignEncryptResult signThenEncrypt(String signKid, String encryptKid, byte[] data)
            throws AnkaSecureSdkException {
        // A null serialization and empty options leave both settings to the server.
        return signThenEncrypt(signKid, encryptKid, data, null, SignOptions.none());
    }

    @Override
    public SignEncryptResult signThenEncrypt(String signKid, String encryptKid, byte[] data, JwsSerialization serialization,
            SignOptions options) throws AnkaSecureSdkException {
        Objects.requireNonNull(options, "options");
        // String.valueOf turns null kids into "null" because Map.of rejects null values. The map
        // is built before the argument checks so that it exists for the error path.
        Map<String, String> ctx = Map.of("signKid", String.valueOf(signKid), "encryptKid", String.valueOf(encryptKid),
                "dataSize", String.valueOf(data != null ? data.length : 0));
        log.debug("Sign-encrypt operation: signKid={}, encryptKid={}, dataSize={} bytes",
                signKid, encryptKid, data != null ? data.length : 0);

        if (signKid == null || signKid.isBlank()) {
            throw new IllegalArgumentException("signKid cannot be null or blank");
        }

        if (encryptKid == null || encryptKid.isBlank()) {
            throw new IllegalArgumentException("encryptKid cannot be null or blank");
        }

        if (data == null) {
            throw new IllegalArgumentException("data cannot be null");
        }

        try {
            // Encode plaintext to Base64
            String base64Data = Base64.getEncoder().encodeToString(data);

            // Create request
            SignEncryptRequest request = new SignEncryptRequest()
                    .data(base64Data)
                    .signKid(signKid)
                    .encryptKid(encryptKid);

            // Serialization is only set when given
            if (serialization != null) {
                // The SDK enum name must match a value of the request enum, or fromValue rejects
                // it. A null serialization leaves the server default.
                request.serialization(SignEncryptRequest.SerializationEnum.fromValue(serialization.name()));
            }

            // validityDays is only set when present
            options.validityDays().ifPresent(request::validityDays);

            // Execute operation
            SignEncryptResponse apiResponse = api.signThenEncrypt(request);

            // Map response
            return mapToSignEncryptResult(apiResponse);

        } catch (co.alvovio.secure.client.invoker.ApiException ex) {
            log.error("Sign-encrypt operation failed: {}", InertText.text(String.valueOf(ex)));
            throw ExceptionTranslator.translateI18n("signEncryptError", ex, ctx, signKid, encryptKid, ex.getMessage());
        }
    }

    @Override
    public DecryptVerifyResult decryptThenVerify(String recipientKid, String jweToken)
            throws AnkaSecureSdkException {

        // recipientKid is optional; validate it in the null-tolerant shape.
        KeySelection.optional("recipientKid", recipientKid);

        // Only the first 50 characters of the token go into the error context, with "..." appended
        // even when the token is shorter. A null token is recorded as the literal "null" so that
        // Map.of, which rejects null values, does not throw before validation runs.
        Map<String, String> ctx = Map.of("jweToken", jweToken != null ? jweToken.substring(0, Math.min(50, jweToken.length())) + "..." : "null");
        log.debug("Decrypt-verify operation: jweToken length={}", jweToken != null ? jweToken.length() : 0);

        if (jweToken == null || jweToken.isBlank()) {
            throw new IllegalArgumentException("jweToken cannot be null or blank");
        }

        try {
            // Create request and parse JWE token
            DecryptVerifyRequest request = new DecryptVerifyRequest()
                    .jweToken(JoseWireBridge.stringToTypedJwe(jweToken))  // Convert the persisted token to the typed JWE
                    .recipientKid(recipientKid);  // Optional hint for key selection

            // Execute operation
            DecryptVerifyResponse apiResponse = api.decryptThenVerify(request);

            // Map response
            return mapToDecryptVerifyResult(apiResponse);

        } catch (co.alvovio.secure.client.invoker.ApiException ex) {
            log.error("Decrypt-verify operation failed: {}", InertText.text(String.valueOf(ex)));
            throw ExceptionTranslator.translateI18n("decryptVerifyError", ex, ctx, ex.getMessage());
        }
    }

    @Override
    public SignEncryptResult signThenEncryptFile(String signKid, String encryptKid, Path input, Path output)
            throws AnkaSecureSdkException {
        // The file variant delegates with default serialization and no sign options, like the
        // byte[] overload.
        return signThenEncryptFile(signKid, encryptKid, input, output, null, SignOptions.none());
    }

    @Override
    public SignEncryptResult signThenEncryptFile(String signKid, String encryptKid, Path input, Path output,
            JwsSerialization serialization, SignOptions options) throws AnkaSecureSdkException {
        Objects.requireNonNull(options, "options");
        Map<String, String> ctx = Map.of("signKid", String.valueOf(signKid), "encryptKid", String.valueOf(encryptKid),
                "inputFile", input.toString(), "outputFile", output.toString());
        log.debug("Sign-encrypt file operation: signKid={}, encryptKid={}, input={}, output={}, serialization={}",
                signKid, encryptKid, input, output, serialization);

        // Validate input file is readable
        FileValidator.ensureReadable(input);

        // Declared outside the try so the finally block can zeroize whatever was read. It stays
        // null if reading fails, and the finally skips it.
        byte[] plaintext = null;
        try {
            // Read plaintext from input file
            plaintext = LocalFiles.readAllBytes(input);
            log.debug("Read {} bytes from input file", plaintext.length);

            // Perform sign-then-encrypt operation
            SignEncryptResult result = signThenEncrypt(signKid, encryptKid, plaintext, serialization, options);

            // Write JWE token to output file (raw token bytes, not JSON wrapper)
            String jweToken = result.getJweToken();
            // A missing token is an IllegalStateException. It is not caught here, so it reaches
            // the caller as it is, after plaintext zeroization.
            if (jweToken == null) {
                // Do not report success without an artifact to write.
                throw new IllegalStateException("sign-encrypt returned no JWE token; nothing to write to " + output);
            }
            // The output is written atomically under the configured overwrite policy. With the
            // default FAIL_IF_EXISTS, an existing output file makes this fail.
            SidecarFileWriter.writeAtomically(output, jweToken.getBytes(java.nio.charset.StandardCharsets.UTF_8), overwritePolicy);
            log.debug("Wrote JWE token to output file: {}", output);

            return result;

        } catch (IOException ex) {
            log.error("File I/O error during sign-encrypt: {}", ex.getMessage(), ex);
            throw ExceptionTranslator.translateI18n("signEncryptFileError", ex, ctx, input.getFileName());
        } catch (AnkaSecureSdkException ex) {
            // SDK exceptions from the nested signThenEncrypt are rethrown as they are, so they are
            // not wrapped a second time. IllegalArgumentException and IllegalStateException pass
            // through untranslated.
            throw ex;
        } finally {
            // Zeroize plaintext data ONLY after all operations complete
            if (plaintext != null) {
                // This runs after the output is written and on every exit path, including
                // translated and rethrown exceptions. Zeroizing earlier would wipe the buffer
                // while signThenEncrypt still needs it.
                Zeroization.zeroize(plaintext);
            }
        }
    }

    @Override
    public DecryptVerifyResult decryptThenVerifyFile(String recipientKid, Path input, Path output) throws AnkaSecureSdkException {

        // recipientKid is optional; validate it in the null-tolerant shape.
        KeySelection.optional("recipientKid", recipientKid);

        Map<String, String> ctx = Map.of("inputFile", input.toString(), "outputFile", output.toString());
        log.debug("Decrypt-verify file operation: input={}, output={}", input, output);

        // Validate input file is readable
        FileValidator.ensureReadable(input);

        // The whole token is read into memory. For large artifacts, decryptThenVerifyFileStream
        // avoids holding the token and plaintext in memory.
        try {
            // Read JWE token from input file
            String jweToken = LocalFiles.readUtf8(input);
            log.debug("Read JWE token ({} characters) from input file", jweToken.length());

            // Perform decrypt-verify operation
            DecryptVerifyResult result = decryptThenVerify(recipientKid, jweToken);

            // Write plaintext to output file (binary, not JSON wrapper)
            if (result.getDecryptedData() != null) {
                SidecarFileWriter.writeAtomically(output, result.getDecryptedData(), overwritePolicy);
                log.debug("Wrote {} bytes to output file: {}", result.getDecryptedData().length, output);
            } else {
                log.warn("Decrypted data is null, not writing to output file");
            }

            return result;

        } catch (IOException ex) {
            log.error("File I/O error during decrypt-verify: {}", ex.getMessage(), ex);
            throw ExceptionTranslator.translateI18n("decryptVerifyFileError", ex, ctx, input.getFileName());
        } catch (AnkaSecureSdkException ex) {
            throw ex;
        }
    }

    @Override
    public SignEncryptResult signThenEncryptFileStream(String signKid, String encryptKid, Path input, Path output)
            throws AnkaSecureSdkException {
        return signThenEncryptFileStream(signKid, encryptKid, input, output, SignEncryptStreamOptions.none());
    }

    @Override
    public SignEncryptResult signThenEncryptFileStream(String signKid, String encryptKid, Path input, Path output,
            SignEncryptStreamOptions options) throws AnkaSecureSdkException {
        Objects.requireNonNull(options, "options");
        Map<String, String> ctx = Map.of("signKid", String.valueOf(signKid), "encryptKid", String.valueOf(encryptKid),
                "inputFile", input.toString(), "outputFile", output.toString());
        log.debug("Sign-encrypt file stream operation: signKid={}, encryptKid={}, input={}, output={}",
                signKid, encryptKid, input, output);

        if (signKid == null || signKid.isBlank()) {
            throw new IllegalArgumentException("signKid cannot be null or blank");
        }
        if (encryptKid == null || encryptKid.isBlank()) {
            throw new IllegalArgumentException("encryptKid cannot be null or blank");
        }

        FileValidator.ensureReadable(input);

        try {
            // The client both streams the input and writes the nested artifact to output under the
            // overwrite policy. No token is held in memory here.
            SingleKeyMeta encryptMeta = api.signThenEncryptFileStream(
                    signKid, encryptKid, input, output, options, overwritePolicy);
            log.debug("Wrote nested JWE(JWS) artifact to output file: {}", output);
            // The sign key is taken from the caller's argument, because the streaming metadata
            // only describes the encrypt side. Sign algorithm, version and warnings stay unset.
            return mapStreamSingleMetaToSignEncrypt(encryptMeta, signKid);
        } catch (co.alvovio.secure.client.invoker.ApiException | IOException ex) {
            log.error("Streaming sign-encrypt failed: {}", InertText.text(String.valueOf(ex)));
            throw ExceptionTranslator.translateI18n("signEncryptFileError", ex, ctx, input.getFileName());
        }
    }

    @Override
    public DecryptVerifyResult decryptThenVerifyFileStream(String recipientKid, Path input, Path output)
            throws AnkaSecureSdkException {

        // recipientKid is optional; validate it in the null-tolerant shape.
        KeySelection.optional("recipientKid", recipientKid);

        Map<String, String> ctx = Map.of("inputFile", input.toString(), "outputFile", output.toString());
        log.debug("Decrypt-verify file stream operation: input={}, output={}", input, output);

        FileValidator.ensureReadable(input);

        try {
            // Split the stored JWE artifact into its raw header and envelope parts and send them
            // as they are, without re-encoding.
            JwetMultipartSplitter.RawParts parts = JwetMultipartSplitter.splitRaw(input);
            // The nested try ensures the split parts are cleaned up whether the request succeeds
            // or throws. Errors from the split itself are handled by the outer catch.
            try {
                DecryptVerifyStreamMeta meta = api.decryptThenVerifyFileStream(
                        parts.headerJson(), recipientKid, parts.envelope(), output, overwritePolicy);
                return mapStreamToDecryptVerifyResult(meta);
            } finally {
                // Runs before the outer catch translates any failure, so the temporary parts are
                // removed before the exception propagates.
                parts.cleanup(); // temporary parts must not outlive the request
            }
        } catch (co.alvovio.secure.client.invoker.ApiException | IOException ex) {
            log.error("Streaming decrypt-verify failed: {}", InertText.text(String.valueOf(ex)));
            throw ExceptionTranslator.translateI18n("decryptVerifyFileError", ex, ctx, input.getFileName());
        }
    }

    /**
     * Maps streaming sign-then-encrypt metadata into a {@link SignEncryptResult}.
     * The artifact is written to the output path; no token is set on the result, only the metadata is mapped.
     */
    private SignEncryptResult mapStreamSingleMetaToSignEncrypt(SingleKeyMeta encryptMeta, String signKid) {
        SignEncryptResult result = new SignEncryptResult();
        result.setSignKeyRequested(signKid);
        if (encryptMeta != null) {
            // Only the encrypt key/algorithm/warnings are surfaced.
            result.setEncryptKeyRequested(encryptMeta.keyRequested());
            result.setEncryptAlgorithmUsed(encryptMeta.algorithmUsed());
            result.setEncryptWarnings(encryptMeta.warnings());
        }
        return result;
    }

    /**
     * Maps a streaming decrypt-verify response into a {@link DecryptVerifyResult}.
     */
    private DecryptVerifyResult mapStreamToDecryptVerifyResult(DecryptVerifyStreamMeta meta) {
        DecryptVerifyResult result = new DecryptVerifyResult();

        // meta itself is dereferenced without a null check, so the client must return a non-null
        // DecryptVerifyStreamMeta.
        SingleKeyMeta decryptMeta = meta.meta();
        if (decryptMeta != null) {
            result.setDecryptKeyRequested(decryptMeta.keyRequested());
            result.setDecryptAlgorithmUsed(decryptMeta.algorithmUsed());
            result.setDecryptWarnings(decryptMeta.warnings());
        }

        // Per-signature outcomes are taken from the verdict below.
        result.setSignatureValid(true);

        StreamVerdictView verdict = meta.verdict();
        if (verdict != null) {
            result.setGcmTagVerdict(verdict.gcmTagVerdict());
            result.setSignatureVerdict(verdict.signatureVerdict());
            result.setSignatureResults(verdict.signatureResults());
            result.setQualifiedTimestamp(verdict.qualifiedTimestamp());
        }

        return result;
    }

    /**
     * Maps API response to SignEncryptResult model.
     *
     * @param apiResponse the API response
     * @return the SDK result model
     */
    private SignEncryptResult mapToSignEncryptResult(SignEncryptResponse apiResponse) {
        SignEncryptResult result = new SignEncryptResult();

        // JWE token: API returns a typed JWE, the SDK result holds the persisted token string
        String persistedJwe = JoseWireBridge.typedToPersistedJwe(apiResponse.getJweToken());  // Convert typed JWE object to persisted token string
        result.setJweToken(persistedJwe);

        // Metadata map with identical names
        result.setSignKeyRequested(apiResponse.getSignKeyRequested());
        result.setSignMaterialVersion(apiResponse.getSignMaterialVersion());
        result.setSignAlgorithmUsed(apiResponse.getSignAlgorithmUsed());
        result.setSignWarnings(WarningParser.parseAll(apiResponse.getSignWarnings()));
        result.setEncryptKeyRequested(apiResponse.getEncryptionKeyRequested());
        result.setEncryptMaterialVersion(apiResponse.getEncryptMaterialVersion());
        result.setEncryptAlgorithmUsed(apiResponse.getEncryptionAlgorithmUsed());
        result.setEncryptWarnings(WarningParser.parseAll(apiResponse.getEncryptionWarnings()));

        log.debug("Mapped SignEncryptResponse: token length={}, signKey={}, encryptKey={}",
                persistedJwe != null ? persistedJwe.length() : 0,
                InertText.text(apiResponse.getSignKeyRequested()), InertText.text(apiResponse.getEncryptionKeyRequested()));

        return result;
    }

    /**
     * Maps API response to DecryptVerifyResult model.
     *
     * @param apiResponse the API response
     * @return the SDK result model
     */
    private DecryptVerifyResult mapToDecryptVerifyResult(DecryptVerifyResponse apiResponse) {
        DecryptVerifyResult result = new DecryptVerifyResult();

        // Decoded plaintext
        if (apiResponse.getData() != null) {
            // The server's data field is Base64; decoding throws IllegalArgumentException on
            // malformed input, which is not translated here. When data is null, the result carries
            // no plaintext.
            byte[] plaintext = Base64.getDecoder().decode(apiResponse.getData());
            result.setDecryptedData(plaintext);
        }

        // Metadata fields
        result.setDecryptKeyRequested(apiResponse.getDecryptKeyRequested());
        result.setDecryptMaterialVersion(apiResponse.getDecryptMaterialVersion());
        result.setDecryptAlgorithmUsed(apiResponse.getDecryptAlgorithmUsed());
        result.setDecryptWarnings(WarningParser.parseAll(apiResponse.getDecryptWarnings()));

        // Signature results are mapped to the structured model
        result.setSignatureValid(true); // Operation succeeded if we got here
        // Missing signature outcomes are rejected by the response contract check.
        result.setSignatureResults(ResponseContract.requireOutcomes(
                apiResponse.getSignatureResults(), "decrypt-verify response"));

        result.setQualifiedTimestamp(QualifiedTimestampInfo.from(apiResponse.getQualifiedTimestamp()));

        log.debug("Mapped DecryptVerifyResponse: plaintext={} bytes, signatures={}",
                result.getDecryptedData() != null ? result.getDecryptedData().length : 0,
                result.getSignatureResults().size());

        return result;
    }
}
