/*
 * Forwards PKCS#7 analysis, PKCS#7-to-JOSE conversion and the combined migration workflow to the
 * migration service from the injected factory. Each method null-checks its arguments before begin,
 * which fetches the access token and then starts an optional timer. The timer is stopped only
 * after the service call returns. Only the streaming conversion reports throughput, measured on
 * its input file.
 */
package co.alvovio.ankasecure.sdk.operations;

import co.alvovio.ankasecure.sdk.auth.TokenSource;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.internal.InternalServiceFactory;
import co.alvovio.ankasecure.sdk.internal.util.TimingMetrics;
import co.alvovio.ankasecure.sdk.model.MigrationWorkflowResult;
import co.alvovio.secure.client.model.Pkcs7AnalysisRequest;
import co.alvovio.secure.client.model.Pkcs7AnalysisResponse;
import co.alvovio.secure.client.model.Pkcs7ConversionRequest;
import co.alvovio.secure.client.model.Pkcs7ConversionResponse;
import co.alvovio.secure.client.model.Pkcs7ConversionStreamRequest;

import java.io.File;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.slf4j.Logger;

/**
 * Utility operations for PKCS#7 parsing and migration workflows.
 */
public final class UtilityOperations {

    /**
     * Provides svc.migration(), the only service this class calls.
     */
    private final InternalServiceFactory svc;
    private final TokenSource tokenSource;
    private final BooleanSupplier timingMetricsEnabled;
    private final Logger userLogger;

    public UtilityOperations(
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
     * The token is fetched first, so an authentication failure throws before any timer starts or
     * request is sent. A null timer means timing is disabled.
     */
    private TimingMetrics.Timer begin(String operation) throws AnkaSecureSdkException {
        tokenSource.accessToken();
        return TimingMetrics.start(operation, userLogger, timingMetricsEnabled.getAsBoolean());
    }

    public Pkcs7AnalysisResponse analyzePkcs7(Pkcs7AnalysisRequest request) throws AnkaSecureSdkException {
        Objects.requireNonNull(request, "request");
        TimingMetrics.Timer t = begin("analyzePkcs7");
        try {
            // Request-based analysis records elapsed time only.
            Pkcs7AnalysisResponse r = svc.migration().analyzePkcs7(request);
            if (t != null) {
                t.stop();
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /** Analyzes a PKCS#7 file by streaming it. */
    public Pkcs7AnalysisResponse analyzePkcs7Stream(java.io.File file) throws AnkaSecureSdkException {
        Objects.requireNonNull(file, "file");
        TimingMetrics.Timer t = begin("analyzePkcs7Stream");
        try {
            // Streams the given file to the service; timed without throughput, unlike
            // convertPkcs7ToJoseStream.
            Pkcs7AnalysisResponse r = svc.migration().analyzePkcs7Stream(file);
            if (t != null) {
                t.stop();
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /** Converts a PKCS#7 structure to JOSE. */
    public Pkcs7ConversionResponse convertPkcs7ToJose(Pkcs7ConversionRequest request) throws AnkaSecureSdkException {
        Objects.requireNonNull(request, "request");
        TimingMetrics.Timer t = begin("convertPkcs7ToJose");
        try {
            Pkcs7ConversionResponse r = svc.migration().convertPkcs7ToJose(request);
            if (t != null) {
                t.stop();
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /** Converts a PKCS#7 file to JOSE by streaming, writing the result to {@code outputFile}. */
    public java.io.File convertPkcs7ToJoseStream(
            Pkcs7ConversionStreamRequest metadata,
            java.io.File inputFile,
            java.io.File outputFile) throws AnkaSecureSdkException {
        Objects.requireNonNull(metadata, "metadata");
        Objects.requireNonNull(inputFile, "inputFile");
        Objects.requireNonNull(outputFile, "outputFile");
        TimingMetrics.Timer t = begin("convertPkcs7ToJoseStream");
        try {
            // The returned File comes from the service call rather than being outputFile echoed
            // back by this method.
            java.io.File r = svc.migration().convertPkcs7ToJoseStream(metadata, inputFile, outputFile);
            if (t != null) {
                // The java.io.File input is converted to a Path because that is what the timer's
                // throughput method takes. Throughput is measured on the PKCS#7 input, not on the
                // JOSE output.
                t.stopWithThroughput(inputFile.toPath());
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

    /**
     * Runs the PKCS#7 migration workflow.
     */
    public MigrationWorkflowResult performMigrationWorkflow(
            java.io.File pkcs7File,
            Pkcs7ConversionStreamRequest conversionRequest,
            java.io.File outputFile) throws AnkaSecureSdkException {
        // All three arguments are required and checked before any token is fetched.
        Objects.requireNonNull(pkcs7File, "pkcs7File");
        Objects.requireNonNull(conversionRequest, "conversionRequest");
        Objects.requireNonNull(outputFile, "outputFile");
        TimingMetrics.Timer t = begin("performMigrationWorkflow");
        try {
            // The whole workflow is delegated in a single call and timed as one operation, with no
            // throughput.
            MigrationWorkflowResult r = svc.migration().performMigrationWorkflow(
                    pkcs7File, conversionRequest, outputFile);
            if (t != null) {
                t.stop();
            }
            return r;
        } catch (AnkaSecureSdkException e) {
            throw e;
        }
    }

}
