package co.alvovio.ankasecure.sdk;

import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.ankasecure.sdk.auth.SuppliedTokenSource;
import co.alvovio.ankasecure.sdk.auth.TokenSource;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.internal.InternalServiceFactory;
import co.alvovio.ankasecure.sdk.internal.util.CryptoLimitsDiscoveryClient;
import co.alvovio.ankasecure.sdk.internal.util.PqcRoutePolicy;
import co.alvovio.ankasecure.sdk.model.AlgorithmFilter;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;
import co.alvovio.ankasecure.sdk.model.CryptoLimits;
import co.alvovio.ankasecure.sdk.model.DecryptResult;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;
import co.alvovio.ankasecure.sdk.model.DecryptVerifyResult;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.JwsSerialization;
import co.alvovio.ankasecure.sdk.model.KeyFilters;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.ankasecure.sdk.model.KeyPage;
import co.alvovio.ankasecure.sdk.model.MigrationWorkflowResult;
import co.alvovio.ankasecure.sdk.model.OverwritePolicy;
import co.alvovio.ankasecure.sdk.model.ReencryptResult;
import co.alvovio.ankasecure.sdk.model.ResignResult;
import co.alvovio.ankasecure.sdk.model.SignEncryptResult;
import co.alvovio.ankasecure.sdk.model.SignEncryptStreamOptions;
import co.alvovio.ankasecure.sdk.model.SignOptions;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.ankasecure.sdk.operations.AlgorithmCatalogOperations;
import co.alvovio.ankasecure.sdk.operations.CombinedOperations;
import co.alvovio.ankasecure.sdk.operations.EncryptionOperations;
import co.alvovio.ankasecure.sdk.operations.KeyManagementOperations;
import co.alvovio.ankasecure.sdk.operations.SignatureOperations;
import co.alvovio.ankasecure.sdk.operations.UtilityOperations;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.model.Pkcs7AnalysisRequest;
import co.alvovio.secure.client.model.Pkcs7AnalysisResponse;
import co.alvovio.secure.client.model.Pkcs7ConversionRequest;
import co.alvovio.secure.client.model.Pkcs7ConversionResponse;
import co.alvovio.secure.client.model.Pkcs7ConversionStreamRequest;

import com.nimbusds.jwt.JWT;
import com.nimbusds.jwt.JWTParser;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.BooleanSupplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade that holds one credential and delegates each call to an operations object sharing one
 * service factory and token source. Views made by withOverwritePolicy share that token source but
 * never own it, so only the instance built by a package-private constructor closes it.
 */
public final class AuthenticatedSdk implements AutoCloseable {

    /**
     * Two fixed logger names keep user-facing output apart from developer diagnostics, so each can
     * be routed or silenced on its own.
     */
    private static final Logger userLogger = LoggerFactory.getLogger("co.alvovio.cli.user");
    private static final Logger devLogger = LoggerFactory.getLogger("co.alvovio.cli.dev");

    /**
     * Conservative skew window used for local expiry checks.
     */
    private static final Duration EXPIRY_SKEW = Duration.ofSeconds(60);

    /**
     * Volatile so isClosed sees a close done on another thread. Nothing else checks it, so
     * operations still run on a closed instance.
     */
    private volatile boolean closed;

    /**
     * Kept as the fallback for reading the expiry from JWT claims, and handed unchanged to every
     * derived view.
     */
    private final String accessToken;
    private final TokenSource tokenSource;
    private final ResourceBundle messages;
    private final AnkaSecureOpenApiClient openApiClient;
    private final InternalServiceFactory svc;
    private final OverwritePolicy overwritePolicy;
    /**
     * True only for instances built by the package-private constructors. Views built by
     * withOverwritePolicy pass false, so closing a view leaves the shared token source open.
     */
    private final boolean tokenOwner;

    private final EncryptionOperations encryption;
    private final SignatureOperations signature;
    private final KeyManagementOperations keyManagement;
    private final CombinedOperations combined;
    private final UtilityOperations utility;
    private final AlgorithmCatalogOperations algorithmCatalog;
    private final CryptoLimitsDiscoveryClient cryptoLimits;
    private final PqcRoutePolicy routePolicy;

    /**
     * The token is read once here, before delegation, so any exception from accessToken() is
     * thrown before any operations object is built.
     */
    AuthenticatedSdk(TokenSource tokenSource, AnkaSecureOpenApiClient openApiClient, ResourceBundle messages) throws AnkaSecureSdkException {
        this(tokenSource.accessToken(), tokenSource, openApiClient, messages, OverwritePolicy.FAIL_IF_EXISTS, true);
    }

    /**
     * Wraps a raw token string in a SuppliedTokenSource. This instance creates that source, so it
     * owns it and closes it.
     */
    AuthenticatedSdk(String accessToken, AnkaSecureOpenApiClient openApiClient, ResourceBundle messages) {
        this(accessToken,
                new SuppliedTokenSource(openApiClient, accessToken),
                openApiClient,
                messages,
                OverwritePolicy.FAIL_IF_EXISTS,
                true);
    }

    /**
     * Every public path ends here. All references must be non-null before the service factory and
     * operations are built, because they capture them.
     */
    private AuthenticatedSdk(String accessToken,
                             TokenSource tokenSource,
                             AnkaSecureOpenApiClient openApiClient,
                             ResourceBundle messages,
                             OverwritePolicy overwritePolicy,
                             boolean tokenOwner) {
        this.accessToken = Objects.requireNonNull(accessToken, "accessToken");
        this.tokenSource = Objects.requireNonNull(tokenSource, "tokenSource");
        this.openApiClient = Objects.requireNonNull(openApiClient, "openApiClient");
        this.messages = Objects.requireNonNull(messages, "messages");
        this.overwritePolicy = Objects.requireNonNull(overwritePolicy, "overwritePolicy");
        this.tokenOwner = tokenOwner;
        // The overwrite policy is fixed into the service factory here, so changing it means
        // building a new instance, not mutating this one.
        this.svc = new InternalServiceFactory(openApiClient, overwritePolicy);
        // Kept as a supplier, not a boolean, so each operation reads the client's timing flag at
        // call time and sees later changes to it.
        BooleanSupplier timings = openApiClient::isTimingMetricsEnabled;
        this.encryption = new EncryptionOperations(svc, tokenSource, timings, userLogger);
        this.signature = new SignatureOperations(svc, tokenSource, timings, userLogger);
        this.keyManagement = new KeyManagementOperations(svc, tokenSource, timings, userLogger);
        this.combined = new CombinedOperations(svc, tokenSource, timings, userLogger);
        this.utility = new UtilityOperations(svc, tokenSource, timings, userLogger);
        this.algorithmCatalog = new AlgorithmCatalogOperations(svc, tokenSource, timings, userLogger);
        // Limits come from the client by method reference, so no network call happens in the
        // constructor itself.
        this.cryptoLimits = new CryptoLimitsDiscoveryClient(openApiClient::fetchCryptoLimitMaxPlaintextBytes);
        // The route policy reads the PQC transport flag lazily through the client and uses the
        // discovered limits to pick the compact or streaming operation.
        this.routePolicy = new PqcRoutePolicy(cryptoLimits, openApiClient::isPqcTransportEnabled, userLogger);
        // getTokenExpiration never throws, because it catches parse failures and returns null, so
        // this log line cannot fail construction.
        devLogger.debug("AuthenticatedSdk created with token expiring at: {}", getTokenExpiration());
    }

    /**
     * Marks this instance closed; closes the token source only if this instance owns it.
     */
    @Override
    public void close() {
        // Checking the flag first makes repeated close calls harmless. The token source is closed
        // at most once per owning instance.
        if (!closed) {
            if (tokenOwner) {
                tokenSource.close();
            }
            // Set after the source is closed, so if tokenSource.close() throws, the flag stays
            // false and a later close will try again.
            closed = true;
        }
    }

    /** Returns this authenticated view's overwrite policy. */
    public OverwritePolicy overwritePolicy() {
        return overwritePolicy;
    }

    /** Returns a same-credential view with an explicit overwrite policy. */
    public AuthenticatedSdk withOverwritePolicy(OverwritePolicy overwritePolicy) {
        Objects.requireNonNull(overwritePolicy, "overwritePolicy");
        // Passes false for ownership, so the view reuses the caller's token source and closing it
        // leaves that source open.
        return new AuthenticatedSdk(accessToken, tokenSource, openApiClient, messages, overwritePolicy, false);
    }

    /** Returns a same-credential view that overwrites existing output files. */
    public AuthenticatedSdk withOverwrite() {
        return withOverwritePolicy(OverwritePolicy.OVERWRITE);
    }

    /**
     * @return {@code true} if {@link #close()} has been invoked on this instance
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Treats the token as expired {@code EXPIRY_SKEW} early, or when its expiration is unknown.
     */
    public boolean isTokenExpiredLocally() {
        // Fails closed: a parse error, a thrown exception or a missing expiry all count as
        // expired, so callers refresh rather than send a doubtful token.
        try {
            Instant expiration = getTokenExpiration();
            if (expiration == null) return true;
            // Example: an expiry at 12:00:30 counts as expired from 11:59:30 on, because now plus
            // 60 seconds is after it.
            return Instant.now().plus(EXPIRY_SKEW).isAfter(expiration);
        } catch (Exception e) {
            devLogger.warn("Failed to parse token expiration, treating as expired: {}", InertText.text(String.valueOf(e)));
            return true;
        }
    }

    /**
     * Gets the token expiration time from the token source, falling back to the JWT claims.
     */
    public Instant getTokenExpiration() {
        // The token source's expiry wins when it is non-null. Only otherwise is the stored token
        // parsed, and that stored token may be older than the one the source hands out now.
        Instant fromSource = tokenSource.currentTokenExpiry();
        if (fromSource != null) return fromSource;
        try {
            // An opaque, non-JWT token fails to parse, and the method then returns null instead of
            // throwing.
            JWT jwt = JWTParser.parse(accessToken);
            Date expirationTime = jwt.getJWTClaimsSet().getExpirationTime();
            // A JWT without an exp claim also gives null, which isTokenExpiredLocally treats as
            // expired.
            return expirationTime != null ? expirationTime.toInstant() : null;
        } catch (Exception e) {
            devLogger.debug("Failed to extract token expiration: {}", InertText.text(String.valueOf(e)));
            return null;
        }
    }

    /**
     * Encrypts arbitrary bytes.
     */
    public EncryptResult encrypt(String kid, byte[] plaintext) throws AnkaSecureSdkException {
        return encryption.encrypt(kid, plaintext);
    }

    /**
     * Performs the compact encrypt operation for a file.
     */
    public EncryptResult encryptFileCompact(String kid, Path input, Path output) throws AnkaSecureSdkException {
        return encryption.encryptFileCompact(kid, input, output);
    }

    /**
     * Encrypts a file, routing by input size between the compact and streaming operations.
     *
     * Use {@link #encryptFileCompact(String, Path, Path)} or {@link #encryptFileStream(String, Path, Path)}
     * when direct operation control is required.
     */
    public EncryptResult encryptFile(String kid, Path input, Path output) throws AnkaSecureSdkException {
        // The label names the streaming method, so the policy can point callers to it when size
        // routing makes that choice.
        return routePolicy.bySize(
                input,
                () -> encryptFileCompact(kid, input, output),
                () -> encryptFileStream(kid, input, output),
                "encryptFileStream(String, Path, Path)"
        );
    }

    /**
     * Performs the streaming encrypt operation for a file.
     */
    public EncryptResult encryptFileStream(String kid, Path input, Path output) throws AnkaSecureSdkException {
        return encryption.encryptFileStream(kid, input, output);
    }

    /**
     * Decrypts a compact JWE.
     */
    public DecryptResult decrypt(String ciphertextJwe) throws AnkaSecureSdkException {
        // A null recipient key identifier leaves key selection to the encryption operation.
        return decrypt(null, ciphertextJwe);
    }

    /**
     * Decrypts a compact JWE.
     */
    public DecryptResult decrypt(String recipientKid, String ciphertextJwe) throws AnkaSecureSdkException {
        return encryption.decrypt(recipientKid, ciphertextJwe);
    }

    /**
     * Performs the compact decrypt operation for a local ciphertext file.
     */
    public DecryptResultMetadata decryptFileCompact(Path input, Path output) throws AnkaSecureSdkException {
        return decryptFileCompact(null, input, output);
    }

    /**
     * Performs the compact decrypt operation with an explicit recipient key identifier.
     */
    public DecryptResultMetadata decryptFileCompact(String recipientKid, Path input, Path output) throws AnkaSecureSdkException {
        return encryption.decryptFileCompact(recipientKid, input, output);
    }

    /**
     * Decrypts a local ciphertext file, routing by its format.
     *
     * Compact and streaming results use the same {@link DecryptResultMetadata} shape. Call the explicit
     * methods directly when a specific server operation is required.
     */
    public DecryptResultMetadata decryptFile(Path input, Path output) throws AnkaSecureSdkException {
        return decryptFile(null, input, output);
    }

    /**
     * Decrypts a file, routing by its format between the compact and streaming operations.
     */
    public DecryptResultMetadata decryptFile(String recipientKid, Path input, Path output) throws AnkaSecureSdkException {
        // Routing looks at the input's format, not its size, because a ciphertext must go back
        // through the operation that matches how it was produced.
        return routePolicy.byFormat(
                input,
                () -> decryptFileCompact(recipientKid, input, output),
                () -> decryptFileStream(recipientKid, input, output),
                "decryptFileStream(String, Path, Path)"
        );
    }

    /**
     * Performs the streaming decrypt operation for a local ciphertext file.
     */
    public DecryptResultMetadata decryptFileStream(Path input, Path output) throws AnkaSecureSdkException {
        return decryptFileStream(null, input, output);
    }

    /**
     * Performs the streaming decrypt operation with an explicit recipient key identifier.
     */
    public DecryptResultMetadata decryptFileStream(String recipientKid, Path input, Path output) throws AnkaSecureSdkException {
        return encryption.decryptFileStream(recipientKid, input, output);
    }

    /**
     * Creates a JWS over the provided bytes.
     */
    public SignResult sign(String kid, byte[] data) throws AnkaSecureSdkException {
        return signature.sign(kid, data);
    }

    /**
     * Same as the two-argument sign but with an explicit serialization, using SignOptions.none().
     */
    public SignResult sign(String kid, byte[] data, JwsSerialization serialization) throws AnkaSecureSdkException {
        return signature.sign(kid, data, serialization, SignOptions.none());
    }

    /** Creates a JWS with the given serialization and sign options. */
    public SignResult sign(String kid, byte[] data, JwsSerialization serialization, SignOptions options) throws AnkaSecureSdkException {
        return signature.sign(kid, data, serialization, options);
    }

    /**
     * Performs the compact sign operation for a file.
     */
    public SignResult signFileCompact(String kid, Path input, Path output) throws AnkaSecureSdkException {
        return signature.signFileCompact(kid, input, output);
    }

    /**
     * Uses SignOptions.none() with the given serialization.
     */
    public SignResult signFileCompact(String kid, Path input, Path output, JwsSerialization serialization) throws AnkaSecureSdkException {
        return signature.signFileCompact(kid, input, output, serialization, SignOptions.none());
    }

    /** Performs the compact file sign operation with the given sign options. */
    public SignResult signFileCompact(String kid, Path input, Path output, JwsSerialization serialization, SignOptions options) throws AnkaSecureSdkException {
        return signature.signFileCompact(kid, input, output, serialization, options);
    }

    /**
     * Signs a file, routing by input size between the compact and streaming operations.
     */
    public SignResult signFile(String kid, Path input, Path output) throws AnkaSecureSdkException {
        // Sign options and serialization are not passed along here. For those, call
        // signFileCompact or signFileStream directly.
        return routePolicy.bySize(
                input,
                () -> signFileCompact(kid, input, output),
                () -> signFileStream(kid, input, output),
                "signFileStream(String, Path, Path)"
        );
    }

    /**
     * Performs the streaming sign operation for a file.
     */
    public SignResult signFileStream(String kid, Path input, Path output) throws AnkaSecureSdkException {
        return signature.signFileStream(kid, input, output);
    }

    /**
     * Verifies a JWS signature file.
     */
    public VerifySignatureResult verifySignature(Path jwsFile) throws AnkaSecureSdkException {
        return signature.verifySignatureFile(jwsFile);
    }

    /**
     * Verifies a JWS string.
     */
    public VerifySignatureResult verifySignature(String jws) throws AnkaSecureSdkException {
        return signature.verifySignature(jws);
    }

    /**
     * Performs the streaming verify operation for a local signature input and data file.
     */
    public VerifySignatureResult verifySignatureStream(Path dataFile, Path signatureFile) throws AnkaSecureSdkException {
        return signature.verifySignatureStream(dataFile, signatureFile);
    }

    /**
     * Returns a single page of keys (metadata DTOs).
     */
    public KeyPage listKeys(KeyFilters filters, int page, int size) throws AnkaSecureSdkException {
        return keyManagement.listKeys(filters, page, size);
    }

    /**
     * Collects all pages for the provided filters.
     */
    public List<KeyMetadata> listAllKeys(KeyFilters filters) throws AnkaSecureSdkException {
        return keyManagement.listAllKeys(filters);
    }

    /**
     * Fetches metadata for a key.
     */
    public KeyMetadata getKeyMetadata(String kid) throws AnkaSecureSdkException {
        return keyManagement.getKeyMetadata(kid);
    }

    /**
     * Re-encrypts a compact JWE under a new key without an explicit source key.
     */
    public ReencryptResult reencrypt(String newKid, String jweToken) throws AnkaSecureSdkException {
        // A null source key identifier leaves source key selection to the combined operation.
        return reencrypt(newKid, null, jweToken);
    }

    /**
     * Re-encrypts a compact JWE under a new key with an explicit source key.
     */
    public ReencryptResult reencrypt(String newKid, String sourceKid, String jweToken) throws AnkaSecureSdkException {
        return combined.reencrypt(newKid, sourceKid, jweToken);
    }

    /**
     * Re-encrypts a file under a new key without an explicit source key.
     */
    public ReencryptResult reencryptFileCompact(String newKid, Path input, Path output) throws AnkaSecureSdkException {
        return reencryptFileCompact(newKid, null, input, output);
    }

    /**
     * Re-encrypts a file under a new key with an explicit source key.
     */
    public ReencryptResult reencryptFileCompact(String newKid, String sourceKid, Path input, Path output) throws AnkaSecureSdkException {
        return combined.reencryptFileCompact(newKid, sourceKid, input, output);
    }

    /**
     * Re-encrypts a file into the caller-selected key, routing by ciphertext format.
     */
    public ReencryptResult reencryptFile(String newKid, Path input, Path output) throws AnkaSecureSdkException {
        return reencryptFile(newKid, null, input, output);
    }

    /**
     * Re-encrypts a file, routing by its format between the compact and streaming operations.
     */
    public ReencryptResult reencryptFile(String newKid, String sourceKid, Path input, Path output)
            throws AnkaSecureSdkException {
        // Format routing, as in decryptFile, because the input is existing ciphertext.
        return routePolicy.byFormat(
                input,
                () -> reencryptFileCompact(newKid, sourceKid, input, output),
                () -> reencryptFileStream(newKid, sourceKid, input, output),
                "reencryptFileStream(String, String, Path, Path)"
        );
    }

    /**
     * Streaming re-encryption with no size or format check. The caller picks this path explicitly.
     */
    public ReencryptResult reencryptFileStream(String newKid, String sourceKid, Path input, Path output)
            throws AnkaSecureSdkException {
        return combined.reencryptFileStream(newKid, sourceKid, input, output);
    }

    /** Re-signs a JWS with a new key without an explicit source key. */
    public ResignResult resign(String newKid, String jws) throws AnkaSecureSdkException {
        return resign(newKid, null, jws);
    }

    /** Re-signs a JWS with explicit source and new keys. */
    public ResignResult resign(String newKid, String sourceKid, String jws) throws AnkaSecureSdkException {
        return combined.resign(newKid, sourceKid, jws);
    }

    /**
     * Passes a null source key identifier together with the requested serialization.
     */
    public ResignResult resign(String newKid, String jws, JwsSerialization serialization) throws AnkaSecureSdkException {
        return resign(newKid, null, jws, serialization);
    }

    public ResignResult resign(String newKid, String sourceKid, String jws, JwsSerialization serialization) throws AnkaSecureSdkException {
        return combined.resign(newKid, sourceKid, jws, serialization);
    }

    /**
     * Re-signs a JWS file with a new key without an explicit source key.
     */
    public ResignResult resignFileCompact(String newKid, Path input, Path output) throws AnkaSecureSdkException {
        return resignFileCompact(newKid, null, input, output);
    }

    /**
     * Re-signs a JWS file with an explicit source key and target key.
     */
    public ResignResult resignFileCompact(String newKid, String sourceKid, Path input, Path output) throws AnkaSecureSdkException {
        return combined.resignFileCompact(newKid, sourceKid, input, output);
    }

    /**
     * Passes a null source key identifier together with the requested serialization.
     */
    public ResignResult resignFileCompact(String newKid, Path input, Path output, JwsSerialization serialization) throws AnkaSecureSdkException {
        return resignFileCompact(newKid, null, input, output, serialization);
    }

    public ResignResult resignFileCompact(String newKid, String sourceKid, Path input, Path output, JwsSerialization serialization) throws AnkaSecureSdkException {
        return combined.resignFileCompact(newKid, sourceKid, input, output, serialization);
    }

    /**
     * Re-signs a file through the streaming operation without an explicit source key.
     */
    public ResignResult resignFileStream(Path oldJwsHeader, String newKid, Path input, Path output) throws AnkaSecureSdkException {
        return resignFileStream(oldJwsHeader, newKid, null, input, output);
    }

    /**
     * Uses SignOptions.none(). The separate old JWS header path goes with the streamed input.
     */
    public ResignResult resignFileStream(Path oldJwsHeader, String newKid, String sourceKid, Path input, Path output) throws AnkaSecureSdkException {
        return combined.resignFileStream(oldJwsHeader, newKid, sourceKid, input, output, SignOptions.none());
    }

    public ResignResult resignFileStream(Path oldJwsHeader, String newKid, String sourceKid, Path input, Path output, SignOptions options) throws AnkaSecureSdkException {
        return combined.resignFileStream(oldJwsHeader, newKid, sourceKid, input, output, options);
    }

    /**
     * Uses the combined operation's default serialization and options.
     */
    public SignEncryptResult signThenEncrypt(String signKid, String encryptKid, byte[] data) throws AnkaSecureSdkException {
        return combined.signThenEncrypt(signKid, encryptKid, data);
    }

    /** Signs with the requested form and encrypts the submitted JWS string/body. */
    public SignEncryptResult signThenEncrypt(String signKid, String encryptKid, byte[] data, JwsSerialization serialization) throws AnkaSecureSdkException {
        return combined.signThenEncrypt(signKid, encryptKid, data, serialization, SignOptions.none());
    }

    /** Signs the submitted data with the given sign options before JWE encryption. */
    public SignEncryptResult signThenEncrypt(String signKid, String encryptKid, byte[] data, JwsSerialization serialization, SignOptions options) throws AnkaSecureSdkException {
        return combined.signThenEncrypt(signKid, encryptKid, data, serialization, options);
    }

    /**
     * Passes a null recipient key identifier.
     */
    public DecryptVerifyResult decryptThenVerify(String jweToken) throws AnkaSecureSdkException {
        return decryptThenVerify(null, jweToken);
    }

    public DecryptVerifyResult decryptThenVerify(String recipientKid, String jweToken) throws AnkaSecureSdkException {
        return combined.decryptThenVerify(recipientKid, jweToken);
    }

    /**
     * Performs the compact sign-then-encrypt operation for a file.
     */
    public SignEncryptResult signThenEncryptFileCompact(String signKid, String encryptKid, Path input, Path output)
            throws AnkaSecureSdkException {
        return combined.signThenEncryptFileCompact(signKid, encryptKid, input, output);
    }

    /**
     * Uses SignOptions.none() with the given serialization.
     */
    public SignEncryptResult signThenEncryptFileCompact(String signKid, String encryptKid, Path input, Path output,
                                                        JwsSerialization serialization) throws AnkaSecureSdkException {
        return combined.signThenEncryptFileCompact(signKid, encryptKid, input, output, serialization, SignOptions.none());
    }

    /**
     * Performs the compact sign-then-encrypt operation with the given sign options.
     */
    public SignEncryptResult signThenEncryptFileCompact(String signKid, String encryptKid, Path input, Path output,
                                                        JwsSerialization serialization, SignOptions options)
            throws AnkaSecureSdkException {
        return combined.signThenEncryptFileCompact(signKid, encryptKid, input, output, serialization, options);
    }

    /**
     * Performs the compact decrypt-then-verify operation for a local JWE file.
     */
    public DecryptVerifyResult decryptThenVerifyFileCompact(Path input, Path output)
            throws AnkaSecureSdkException {
        return decryptThenVerifyFileCompact(null, input, output);
    }

    /**
     * Performs the compact decrypt-then-verify operation with an explicit recipient key identifier.
     */
    public DecryptVerifyResult decryptThenVerifyFileCompact(String recipientKid, Path input, Path output)
            throws AnkaSecureSdkException {
        return combined.decryptThenVerifyFileCompact(recipientKid, input, output);
    }

    /**
     * Performs the streaming sign-then-encrypt operation for a file.
     */
    public SignEncryptResult signThenEncryptFileStream(String signKid, String encryptKid, Path input, Path output)
            throws AnkaSecureSdkException {
        return combined.signThenEncryptFileStream(signKid, encryptKid, input, output, SignEncryptStreamOptions.none());
    }

    /**
     * Passes the caller's stream options through unchanged.
     */
    public SignEncryptResult signThenEncryptFileStream(String signKid, String encryptKid, Path input, Path output,
                                                       SignEncryptStreamOptions options) throws AnkaSecureSdkException {
        return combined.signThenEncryptFileStream(signKid, encryptKid, input, output, options);
    }

    /**
     * Performs the streaming decrypt-then-verify operation for a local JWE file.
     */
    public DecryptVerifyResult decryptThenVerifyFileStream(Path input, Path output)
            throws AnkaSecureSdkException {
        return decryptThenVerifyFileStream(null, input, output);
    }

    /**
     * Performs the streaming decrypt-then-verify operation with an explicit recipient key identifier.
     */
    public DecryptVerifyResult decryptThenVerifyFileStream(String recipientKid, Path input, Path output)
            throws AnkaSecureSdkException {
        return combined.decryptThenVerifyFileStream(recipientKid, input, output);
    }

    /**
     * Analyzes PKCS#7 content provided inline.
     */
    public Pkcs7AnalysisResponse analyzePkcs7(Pkcs7AnalysisRequest request) throws AnkaSecureSdkException {
        return utility.analyzePkcs7(request);
    }

    /**
     * Analyzes PKCS#7 content via streaming file upload.
     */
    public Pkcs7AnalysisResponse analyzePkcs7Stream(File file) throws AnkaSecureSdkException {
        return utility.analyzePkcs7Stream(file);
    }

    /**
     * Converts PKCS#7 content to JOSE format (inline).
     */
    public Pkcs7ConversionResponse convertPkcs7ToJose(Pkcs7ConversionRequest request) throws AnkaSecureSdkException {
        return utility.convertPkcs7ToJose(request);
    }

    /**
     * Converts PKCS#7 content to JOSE format (streaming).
     */
    public File convertPkcs7ToJoseStream(Pkcs7ConversionStreamRequest metadata, File inputFile, File outputFile)
            throws AnkaSecureSdkException {
        return utility.convertPkcs7ToJoseStream(metadata, inputFile, outputFile);
    }

    /**
     * Composite workflow: analyze PKCS#7 -> convert to JOSE.
     */
    public MigrationWorkflowResult performMigrationWorkflow(File pkcs7File, Pkcs7ConversionStreamRequest conversionRequest, File outputFile)
            throws AnkaSecureSdkException {
        return utility.performMigrationWorkflow(pkcs7File, conversionRequest, outputFile);
    }

    /**
     * Encrypt via utility streaming endpoint using caller-provided public key material.
     */
    public EncryptResult encryptFileUtilityStream(String kty, String alg, String publicKeyB64, Path input, Path output)
            throws AnkaSecureSdkException {
        return combined.encryptFileUtilityStream(kty, alg, publicKeyB64, input, output);
    }

    /**
     * Verify a signature over a local payload file using caller-provided public key material.
     */
    public VerifySignatureResult verifySignatureUtilityStream(String kty, String alg, String publicKeyB64, String signatureB64, Path dataFile)
            throws AnkaSecureSdkException {
        return combined.verifySignatureUtilityStream(kty, alg, publicKeyB64, signatureB64, dataFile);
    }

    /**
     * Lists all supported cryptographic algorithms from the server.
     *
     * @return list of supported algorithms with metadata
     * @throws AnkaSecureSdkException if the API call fails
     */
    public List<AlgorithmInfo> getSupportedAlgorithms() throws AnkaSecureSdkException {
        return algorithmCatalog.getSupportedAlgorithms();
    }

    /**
     * Returns the crypto limits discovered from the server.
     */
    public CryptoLimits getCryptoLimits() {
        // No exception is declared here, so this returns whatever limits the discovery client
        // holds, without surfacing an SDK exception.
        return cryptoLimits.getLimits();
    }

    /**
     * Lists supported algorithms matching the given filter.
     *
     * @param filter filter criteria
     * @return filtered list of algorithm information
     * @throws AnkaSecureSdkException if the API call fails
     */
    public List<AlgorithmInfo> getSupportedAlgorithms(AlgorithmFilter filter) throws AnkaSecureSdkException {
        return algorithmCatalog.getSupportedAlgorithms(filter);
    }
}
