/*
 * Lists keys and looks up key metadata by forwarding to the key service from the injected factory.
 * It uses the same preamble as the other operation classes: begin fetches the access token and
 * then starts an optional timer. Each method delegates once and stops the timer only after the
 * service call returns.
 */
package co.alvovio.ankasecure.sdk.operations;

import co.alvovio.ankasecure.sdk.auth.TokenSource;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.internal.InternalServiceFactory;
import co.alvovio.ankasecure.sdk.internal.util.TimingMetrics;
import co.alvovio.ankasecure.sdk.model.KeyFilters;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.ankasecure.sdk.model.KeyPage;

import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.slf4j.Logger;

public final class KeyManagementOperations {

    /**
     * Provides svc.keys(), called per operation rather than held.
     */
    private final InternalServiceFactory svc;
    private final TokenSource tokenSource;
    private final BooleanSupplier timingMetricsEnabled;
    private final Logger userLogger;

    public KeyManagementOperations(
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
     * Fetches the access token before the optional timer starts, so a token failure throws before
     * any key request is sent. A null timer means timing is turned off.
     */
    private TimingMetrics.Timer begin(String operation) throws AnkaSecureSdkException {
        tokenSource.accessToken();
        return TimingMetrics.start(operation, userLogger, timingMetricsEnabled.getAsBoolean());
    }

    /**
     * filters, page and size are passed to the key service without any checks here, so null
     * filters and the valid ranges of page and size are left to the service's listKeys.
     */
    public KeyPage listKeys(KeyFilters filters, int page, int size) throws AnkaSecureSdkException {
        TimingMetrics.Timer t = begin("listKeys");
        try {
            KeyPage r = svc.keys().listKeys(filters, page, size);
            if (t != null) {
                t.stop();
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Returns every matching key as one list, whereas listKeys returns a single page. The timer
     * spans the whole service call, however it gathers the results.
     */
    public List<KeyMetadata> listAllKeys(KeyFilters filters) throws AnkaSecureSdkException {
        TimingMetrics.Timer t = begin("listAllKeys");
        try {
            List<KeyMetadata> r = svc.keys().listAllKeys(filters);
            if (t != null) {
                t.stop();
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Only kid is required, and a null kid fails here before any token is fetched.
     */
    public KeyMetadata getKeyMetadata(String kid) throws AnkaSecureSdkException {
        Objects.requireNonNull(kid, "kid");
        TimingMetrics.Timer t = begin("getKeyMetadata");
        try {
            KeyMetadata r = svc.keys().getKeyMetadata(kid);
            if (t != null) {
                t.stop();
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

}
