/*
 * Picks between a compact and a streaming variant of a file operation. bySize sends the file
 * straight to streaming when its size reaches the limit the server advertises, read through a
 * StreamingThresholdHelper built on the same limits client. Below that limit it tries compact
 * first and switches to streaming only when the compact call is refused with HTTP 413. byFormat
 * chooses by whether the input already is a streaming artifact. While the PQC transport supplier
 * returns true, a size-driven switch to streaming is refused with PqcTransportException, except
 * after a 413 whose context carries the authenticated marker.
 */
package co.alvovio.ankasecure.sdk.internal.util;

import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.PqcTransportException;

import java.nio.file.Path;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.slf4j.Logger;

/**
 * Exceptions whose context maps pqcTransport to authenticated mark a 413 the session key vouched
 * for; isAuthenticated reads this pair.
 */
public final class PqcRoutePolicy {

    public static final String PQC_TRANSPORT_CONTEXT_KEY = "pqcTransport";

    public static final String AUTHENTICATED_CONTEXT_VALUE = "authenticated";

    private static final int HTTP_PAYLOAD_TOO_LARGE = 413;

    /**
     * Shared with the threshold helper, so the invalidate call after a fallback affects the limit
     * that later size checks read.
     */
    private final CryptoLimitsDiscoveryClient limits;
    private final StreamingThresholdHelper threshold;
    /**
     * Read again at each decision rather than once, so a change in the supplier's answer takes
     * effect on the next call.
     */
    private final BooleanSupplier pqcTransportEnabled;
    private final Logger userLogger;

    public PqcRoutePolicy(
            CryptoLimitsDiscoveryClient limits,
            BooleanSupplier pqcTransportEnabled,
            Logger userLogger) {
        this.limits = Objects.requireNonNull(limits, "limits");
        this.threshold = new StreamingThresholdHelper(limits);
        this.pqcTransportEnabled = Objects.requireNonNull(pqcTransportEnabled, "pqcTransportEnabled");
        this.userLogger = Objects.requireNonNull(userLogger, "userLogger");
    }

    public <T> T bySize(Path input, FileOperation<T> compact, FileOperation<T> streaming,
                        String streamingOperation) throws AnkaSecureSdkException {
        // A file exactly at the limit already counts as too large. With PQC transport on, the SDK
        // will not choose streaming by itself and throws with status 0 and no cause.
        if (threshold.shouldUseStreaming(input)) {
            if (pqcTransportEnabled.getAsBoolean()) {
                throw PqcTransportException.streamingNotChosen(streamingOperation,
                        "The payload is at or above the compact limit the server advertised.", 0, null);
            }
            return streaming.execute();
        }
        return compactWithFallback(compact, streaming, streamingOperation);
    }

    public <T> T byFormat(Path input, FileOperation<T> compact, FileOperation<T> streaming,
                          String streamingOperation) throws AnkaSecureSdkException {
        // Only the file's format decides here; neither the size limit nor the PQC setting is
        // consulted.
        if (EnvelopeFormatDetector.isStreamingArtifact(input)) {
            return streaming.execute();
        }
        return compact.execute();
    }

    public static boolean isAuthenticated(AnkaSecureSdkException failure) {
        // True only when the failure's context holds the exact value authenticated under
        // pqcTransport; a missing key gives false.
        return AUTHENTICATED_CONTEXT_VALUE.equals(failure.getContext().get(PQC_TRANSPORT_CONTEXT_KEY));
    }

    private <T> T compactWithFallback(FileOperation<T> compact, FileOperation<T> streaming,
                                      String streamingOperation) throws AnkaSecureSdkException {
        try {
            return compact.execute();
        } catch (AnkaSecureSdkException e) {
            // Every other status, including 0 for failures without an HTTP response, is rethrown
            // unchanged, so only a size refusal can lead to streaming.
            if (e.getHttpStatus() != HTTP_PAYLOAD_TOO_LARGE) {
                throw e;
            }
            // With PQC transport on, an unauthenticated 413 is not grounds to change route; the
            // original exception is kept as the cause.
            if (pqcTransportEnabled.getAsBoolean() && !isAuthenticated(e)) {
                throw PqcTransportException.streamingNotChosen(streamingOperation,
                        "The compact request was refused as too large in a response the session key did not authenticate.",
                        HTTP_PAYLOAD_TOO_LARGE, e);
            }
            userLogger.warn("payload exceeded server limit; retried via streaming");
            // The limits client is told to invalidate before the retry, because the limit it
            // reported let a payload through that the server then refused.
            limits.invalidate();
            return streaming.execute();
        }
    }

    @FunctionalInterface
    public interface FileOperation<T> {
        T execute() throws AnkaSecureSdkException;
    }
}
