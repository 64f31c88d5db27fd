/*
 * Produces and verifies JWS signatures by forwarding to the signature service, and sends
 * detached-signature verification over files to the migration service instead. Each public method
 * null-checks its required arguments before begin, so bad arguments fail without fetching a token.
 * begin fetches the access token and starts an optional timer, which is stopped only after the
 * service call returns. File-signing methods report throughput measured on the input file, while
 * every verification method records elapsed time only.
 */
package co.alvovio.ankasecure.sdk.operations;

import co.alvovio.ankasecure.sdk.auth.TokenSource;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.internal.InternalServiceFactory;
import co.alvovio.ankasecure.sdk.internal.util.TimingMetrics;
import co.alvovio.ankasecure.sdk.model.JwsSerialization;
import co.alvovio.ankasecure.sdk.model.SignOptions;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;

import java.nio.file.Path;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.slf4j.Logger;

/**
 * Digital signature generation and verification operations.
 */
public final class SignatureOperations {

    /**
     * Supplies both svc.sig() and svc.migration(); the factory method a caller uses decides which
     * backend path handles the request.
     */
    private final InternalServiceFactory svc;
    private final TokenSource tokenSource;
    private final BooleanSupplier timingMetricsEnabled;
    private final Logger userLogger;

    public SignatureOperations(
            InternalServiceFactory svc,
            TokenSource tokenSource,
            BooleanSupplier timingMetricsEnabled,
            Logger userLogger) {
        this.svc = Objects.requireNonNull(svc, "svc");
        this.tokenSource = Objects.requireNonNull(tokenSource, "tokenSource");
        this.timingMetricsEnabled = Objects.requireNonNull(timingMetricsEnabled, "timingMetricsEnabled");
        this.userLogger = Objects.requireNonNull(userLogger, "userLogger");
    }

    /**
     * The token is fetched first, so an authentication failure throws before timing or signing
     * starts, and the token value is not kept. A null timer means timing is off.
     */
    private TimingMetrics.Timer begin(String operation) throws AnkaSecureSdkException {
        tokenSource.accessToken();
        return TimingMetrics.start(operation, userLogger, timingMetricsEnabled.getAsBoolean());
    }

    /**
     * Signs data using the default serialization.
     */
    public SignResult sign(String kid, byte[] data) throws AnkaSecureSdkException {
        Objects.requireNonNull(kid, "kid");
        Objects.requireNonNull(data, "data");
        TimingMetrics.Timer t = begin("sign");
        try {
            // Both sign overloads use the same timer name, "sign", so timing output does not tell
            // them apart.
            SignResult r = svc.sig().signBytes(kid, data);
            if (t != null) {
                t.stop();
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Signs data with the specified serialization format and options.
     */
    public SignResult sign(String kid, byte[] data, JwsSerialization serialization, SignOptions options) 
            throws AnkaSecureSdkException {
        Objects.requireNonNull(kid, "kid");
        Objects.requireNonNull(data, "data");
        // options is required, but serialization has no check, so a null serialization reaches
        // signBytes as given.
        Objects.requireNonNull(options, "options");
        TimingMetrics.Timer t = begin("sign");
        try {
            SignResult r = svc.sig().signBytes(kid, data, serialization, options);
            if (t != null) {
                t.stop();
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Signs a file using the default serialization.
     *
     * @param kid    identifier of the signing key
     * @param input  source file
     * @param output destination for the JWS
     */
    public SignResult signFileCompact(String kid, Path input, Path output) throws AnkaSecureSdkException {
        Objects.requireNonNull(kid, "kid");
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        // Both signFileCompact overloads share the "signFile" timer name.
        TimingMetrics.Timer t = begin("signFile");
        try {
            SignResult r = svc.sig().signFile(kid, input, output);
            if (t != null) {
                // Throughput is measured on the source file that was signed, not on the JWS
                // written to output.
                t.stopWithThroughput(input);
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Signs a file with the specified serialization format and options.
     *
     * @param kid              identifier of the signing key
     * @param input            source file
     * @param output           destination for the serialized JWS
     * @param serialization    JWS serialization format
     * @param options          signing options
     */
    public SignResult signFileCompact(String kid, Path input, Path output, 
                                      JwsSerialization serialization, SignOptions options) 
                                      throws AnkaSecureSdkException {
        Objects.requireNonNull(kid, "kid");
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        Objects.requireNonNull(options, "options");
        TimingMetrics.Timer t = begin("signFile");
        try {
            // Same null rules as the four-argument sign: options is required and serialization is
            // passed through unchecked.
            SignResult r = svc.sig().signFile(kid, input, output, serialization, options);
            if (t != null) {
                t.stopWithThroughput(input);
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Signs a file using streaming.
     *
     * @param kid    identifier of the signing key
     * @param input  source file
     * @param output destination for the JWS
     */
    public SignResult signFileStream(String kid, Path input, Path output) throws AnkaSecureSdkException {
        Objects.requireNonNull(kid, "kid");
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        TimingMetrics.Timer t = begin("signFileStream");
        try {
            // Streaming variant with the same argument checks and the same input-based throughput
            // as signFileCompact, logged under its own timer name.
            SignResult r = svc.sig().signFileStream(kid, input, output);
            if (t != null) {
                t.stopWithThroughput(input);
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Verifies a JWS from a file.
     */
    public VerifySignatureResult verifySignatureFile(Path jwsFile) throws AnkaSecureSdkException {
        Objects.requireNonNull(jwsFile, "jwsFile");
        // Uses the same "verifySignature" timer name as the string overload, so verification from
        // a file and from a string are logged alike.
        TimingMetrics.Timer t = begin("verifySignature");
        try {
            // Only elapsed time is recorded; no throughput is reported, even though the JWS
            // arrives as a file path.
            VerifySignatureResult r = svc.sig().verifySignature(jwsFile);
            if (t != null) {
                t.stop();
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Verifies a JWS from a string.
     */
    public VerifySignatureResult verifySignature(String jws) throws AnkaSecureSdkException {
        Objects.requireNonNull(jws, "jws");
        TimingMetrics.Timer t = begin("verifySignature");
        try {
            VerifySignatureResult r = svc.sig().verifySignatureBytes(jws);
            if (t != null) {
                t.stop();
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Verifies a detached signature over a data file using streaming.
     */
    public VerifySignatureResult verifySignatureStream(Path dataFile, Path signatureFile) throws AnkaSecureSdkException {
        Objects.requireNonNull(dataFile, "dataFile");
        Objects.requireNonNull(signatureFile, "signatureFile");
        TimingMetrics.Timer t = begin("verifySignatureStream");
        try {
            // Detached verification over files goes through svc.migration() rather than svc.sig(),
            // and the size of the data file plays no part in the timing.
            VerifySignatureResult r = svc.migration().verifySignatureStream(dataFile, signatureFile);
            if (t != null) {
                t.stop();
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Verifies a detached signature over a data file using the given public key.
     */
    public VerifySignatureResult verifySignatureUtilityStream(String kty, String alg, String publicKeyB64, String signatureB64, Path dataFile)
            throws AnkaSecureSdkException {
        // All five inputs are required. Apart from these null checks, this method does no decoding
        // or validation of the key type, algorithm, Base64 public key or signature.
        Objects.requireNonNull(kty, "kty");
        Objects.requireNonNull(alg, "alg");
        Objects.requireNonNull(publicKeyB64, "publicKeyB64");
        Objects.requireNonNull(signatureB64, "signatureB64");
        Objects.requireNonNull(dataFile, "dataFile");
        TimingMetrics.Timer t = begin("verifySignatureUtilityStream");
        try {
            // No key identifier is passed; the caller supplies the public key directly, unlike
            // verifySignatureStream, which takes only the two files.
            VerifySignatureResult r = svc.migration().verifySignatureUtilityStream(kty, alg, publicKeyB64, signatureB64, dataFile);
            if (t != null) {
                t.stop();
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

}
