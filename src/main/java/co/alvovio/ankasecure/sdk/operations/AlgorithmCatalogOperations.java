package co.alvovio.ankasecure.sdk.operations;

import co.alvovio.ankasecure.sdk.auth.TokenSource;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.internal.InternalServiceFactory;
import co.alvovio.ankasecure.sdk.internal.util.TimingMetrics;
import co.alvovio.ankasecure.sdk.model.AlgorithmFilter;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;

import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.slf4j.Logger;

/**
 * Algorithm catalog operations for the AnkaSecure SDK.
 *
 * <p>Methods here return the set of algorithms the AnkaSecure service currently supports,
 * with optional filtering.</p>
 */
public final class AlgorithmCatalogOperations {

    private final InternalServiceFactory svc;
    private final TokenSource tokenSource;
    private final BooleanSupplier timingMetricsEnabled;
    private final Logger userLogger;

    /**
     * Create an algorithm-catalog facade over the shared internal service wiring.
     *
     * @param svc internal service factory exposing key operations
     * @param tokenSource supplier of the OAuth2 access token
     * @param timingMetricsEnabled supplier for the current timing-metrics setting
     * @param userLogger logger used for timing-event emission
     */
    public AlgorithmCatalogOperations(InternalServiceFactory svc,
                                      TokenSource tokenSource,
                                      BooleanSupplier timingMetricsEnabled,
                                      Logger userLogger) {
        // All collaborators are checked at construction, so the operation methods can use them
        // without null checks. The timing flag is kept as a supplier and read on each call, so a
        // later settings change takes effect without rebuilding this facade.
        this.svc = Objects.requireNonNull(svc, "svc");
        this.tokenSource = Objects.requireNonNull(tokenSource, "tokenSource");
        this.timingMetricsEnabled = Objects.requireNonNull(timingMetricsEnabled, "timingMetricsEnabled");
        this.userLogger = Objects.requireNonNull(userLogger, "userLogger");
    }

    // Start an operation-scoped timing measurement after obtaining the access token.
    private TimingMetrics.Timer begin(String operation) throws AnkaSecureSdkException {
        // The token is fetched before timing starts, so token retrieval is excluded from the
        // measured duration. A token failure surfaces here before any service call is made. The
        // returned value is not used here.
        tokenSource.accessToken();
        return TimingMetrics.start(operation, userLogger, timingMetricsEnabled.getAsBoolean());
    }

    /**
     * Get the list of algorithms supported by the AnkaSecure service.
     *
     * <pre>{@code
     * List<AlgorithmInfo> algorithms = client.getSupportedAlgorithms();
     * }</pre>
     *
     * @return list of supported algorithms
     * @throws AnkaSecureSdkException if the service is unavailable or the request fails
     */
    public List<AlgorithmInfo> getSupportedAlgorithms() throws AnkaSecureSdkException {
        // The timer is stopped only on success. On failure it is left unstopped, so failed calls
        // emit no timing event.
        var timer = begin("getSupportedAlgorithms");
        try {
            var result = svc.keys().getSupportedAlgorithms();
            // A null timer is handled, which covers the case where start yields no timer when
            // metrics are off.
            if (timer != null) timer.stop();
            return result;
        } catch (AnkaSecureSdkException e) {
            // The exception is rethrown unchanged, so callers see the service error as is.
            throw e;
        }
    }

    /**
     * Get the list of supported algorithms matching the given filter.
     *
     * @param filter filter criteria for the catalog request
     * @return filtered list of algorithms
     * @throws AnkaSecureSdkException if the service is unavailable or the request fails
     */
    public List<AlgorithmInfo> getSupportedAlgorithms(AlgorithmFilter filter) throws AnkaSecureSdkException {
        // Reject missing filter criteria before calling the catalog endpoint.
        Objects.requireNonNull(filter, "filter");
        // Uses the same operation name as the unfiltered call, so timing events from both
        // overloads are grouped together.
        var timer = begin("getSupportedAlgorithms");
        try {
            var result = svc.keys().getSupportedAlgorithms(filter);
            if (timer != null) timer.stop();
            return result;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

}
