/*
 * Exposes byte and file encryption and decryption by forwarding each call to the crypto service
 * obtained from the injected factory. Every public method null-checks its required arguments
 * before calling begin, so a bad argument fails without fetching a token. begin then fetches the
 * access token and returns an optional timer, the service call runs, and the timer is stopped only
 * after that call returns. File methods report throughput measured on the plaintext-side file: the
 * input when encrypting and the output when decrypting.
 */
package co.alvovio.ankasecure.sdk.operations;

import co.alvovio.ankasecure.sdk.auth.TokenSource;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.internal.InternalServiceFactory;
import co.alvovio.ankasecure.sdk.internal.service.CryptoService;
import co.alvovio.ankasecure.sdk.internal.util.TimingMetrics;
import co.alvovio.ankasecure.sdk.model.DecryptResult;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;
import co.alvovio.ankasecure.sdk.model.EncryptResult;

import java.nio.file.Path;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.slf4j.Logger;

/**
 * Encryption/decryption operations. Calls are timed when timing metrics are enabled.
 */
public final class EncryptionOperations {

    /**
     * Source of the crypto service; svc.crypto() is called afresh in each operation rather than
     * cached here.
     */
    private final InternalServiceFactory svc;
    private final TokenSource tokenSource;
    /**
     * Read on every begin call, so turning timing on or off takes effect from the next operation
     * without rebuilding this object.
     */
    private final BooleanSupplier timingMetricsEnabled;
    private final Logger userLogger;

    public EncryptionOperations(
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
     * Runs before each service call. Because the access token is fetched first, a token failure
     * throws before any timer starts or request is made, and the token value itself is discarded.
     * The returned timer may be null, which is why every caller checks it before stopping.
     */
    private TimingMetrics.Timer begin(String operation) throws AnkaSecureSdkException {
        tokenSource.accessToken();
        return TimingMetrics.start(operation, userLogger, timingMetricsEnabled.getAsBoolean());
    }

    public EncryptResult encrypt(String kid, byte[] plaintext) throws AnkaSecureSdkException {
        Objects.requireNonNull(kid, "kid");
        Objects.requireNonNull(plaintext, "plaintext");
        TimingMetrics.Timer t = begin("encrypt");
        try {
            // The timer is stopped only if this call returns; an exception reaches the caller
            // unchanged and the stop is never reached.
            EncryptResult r = svc.crypto().encryptBytes(kid, plaintext);
            if (t != null) {
                t.stop();
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    public EncryptResult encryptFileCompact(String kid, Path input, Path output) throws AnkaSecureSdkException {
        Objects.requireNonNull(kid, "kid");
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        TimingMetrics.Timer t = begin("encryptFile");
        try {
            EncryptResult r = svc.crypto().encryptFile(kid, input, output);
            if (t != null) {
                // Throughput is taken from the input path, which for encryption is the plaintext
                // being processed.
                t.stopWithThroughput(input);
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    public EncryptResult encryptFileStream(String kid, Path input, Path output) throws AnkaSecureSdkException {
        Objects.requireNonNull(kid, "kid");
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        TimingMetrics.Timer t = begin("encryptFileStream");
        try {
            // Same contract as encryptFileCompact, but routed to the streaming variant of the
            // crypto service, with identical timing and throughput handling under its own timer
            // name.
            EncryptResult r = svc.crypto().encryptFileStream(kid, input, output);
            if (t != null) {
                t.stopWithThroughput(input);
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Only ciphertextJwe is required. recipientKid has no null check here and is handed to
     * decryptBytes as given, so how a null recipient is treated depends on the crypto service.
     */
    public DecryptResult decrypt(String recipientKid, String ciphertextJwe) throws AnkaSecureSdkException {
        Objects.requireNonNull(ciphertextJwe, "ciphertextJwe");
        TimingMetrics.Timer t = begin("decrypt");
        try {
            CryptoService.DecryptBytesHolder h = svc.crypto().decryptBytes(recipientKid, ciphertextJwe);
            // Copies the holder's decrypted data and metadata into the public DecryptResult, so
            // the internal holder type is not returned to callers.
            DecryptResult r = DecryptResult.builder().decryptedData(h.decryptedData()).meta(h.meta()).build();
            if (t != null) {
                t.stop();
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    public DecryptResultMetadata decryptFileCompact(String recipientKid, Path input, Path output) throws AnkaSecureSdkException {
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        TimingMetrics.Timer t = begin("decryptFile");
        try {
            DecryptResultMetadata r = svc.crypto().decryptFile(recipientKid, input, output);
            if (t != null) {
                // Throughput uses the output path because for decryption that file holds the
                // plaintext, and it is written only once decryptFile has returned.
                t.stopWithThroughput(output);
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    public DecryptResultMetadata decryptFileStream(String recipientKid, Path input, Path output) throws AnkaSecureSdkException {
        Objects.requireNonNull(input, "input");
        Objects.requireNonNull(output, "output");
        TimingMetrics.Timer t = begin("decryptFileStream");
        try {
            // Streaming counterpart of decryptFileCompact with the same null rules: input and
            // output are required, while recipientKid is passed through unchecked.
            DecryptResultMetadata r = svc.crypto().decryptFileStream(recipientKid, input, output);
            if (t != null) {
                t.stopWithThroughput(output);
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

}
