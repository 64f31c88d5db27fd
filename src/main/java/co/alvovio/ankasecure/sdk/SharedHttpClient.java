package co.alvovio.ankasecure.sdk;

import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared HTTP client for OkHttp with optimizations for CLI and SDK use.
 * <p>
 * This class builds an OkHttpClient with large connection pooling, HTTP/2
 * multiplexing, configurable dispatcher limits, and optional rate limiting. The client is
 * designed to minimize connection overhead and maximize throughput for burst request scenarios.
 * </p>
 *
 * <h2>Performance Characteristics</h2>
 * <ul>
 *   <li>HTTP/2 multiplexing enabled by default (reduces TLS handshakes)</li>
 *   <li>Large connection pool (default 1000 idle connections)</li>
 *   <li>High concurrency limits (default 10,000 total / 5,000 per host)</li>
 *   <li>Optional client-side rate limiting (token bucket algorithm)</li>
 * </ul>
 *
 * <h2>Configuration</h2>
 * <p>
 * All settings are read from the given Properties:
 * </p>
 * <pre>
 * # Connection Pool
 * okhttp.pool.maxIdleConnections=1000
 * okhttp.pool.keepAliveDurationMinutes=5
 *
 * # Dispatcher
 * okhttp.dispatcher.maxRequests=10000
 * okhttp.dispatcher.maxRequestsPerHost=5000
 *
 * # HTTP/2 (enabled by default)
 * okhttp.http2.enabled=true
 *
 * # Timeouts
 * openapi.connectTimeoutMs=10000
 * openapi.readTimeoutMs=30000
 * openapi.writeTimeoutMs=30000
 *
 * # Client-side Rate Limiting
 * okhttp.rateLimitPerSecond=0
 * okhttp.rateLimitBurstCapacity=100
 * </pre>
 *
 * <h2>HTTP/2 Multiplexing</h2>
 * <p>
 * When enabled, HTTP/2 allows multiple requests to share a single TCP connection, significantly
 * reducing latency and improving throughput for burst requests. This is enabled by default and
 * falls back to HTTP/1.1 if the server doesn't support HTTP/2.
 * </p>
 *
 * <h2>Rate Limiting</h2>
 * <p>
 * Client-side rate limiting uses a token bucket algorithm to throttle requests. Set to 0 to
 * disable (default). When enabled, one rate limiter is shared by all requests of this client.
 * </p>
 */
public final class SharedHttpClient {

    private static final Logger devLogger = LoggerFactory.getLogger("co.alvovio.cli.dev");
    private final OkHttpClient httpClient;
    private final RateLimiter rateLimiter;

    /**
     * Creates a shared HTTP client with settings from the given Properties.
     *
     * @param props the properties containing OkHttp configuration
     */
    public SharedHttpClient(Properties props) {
        // The rate limiter must exist before the client's interceptor captures it
        this.rateLimiter = createRateLimiter(props);
        // The rate limiter is created first because the interceptor added while building the
        // client captures this field; if the order were swapped, that interceptor would hold null.
        this.httpClient = createOptimizedClient(props);
        // These values are parsed again only for logging, so any change to a key or default has to
        // be made here and in the builder method alike.
        devLogger.debug("SharedHttpClient initialized with HTTP/2={}, pool={} idle connections, dispatcher={} max requests",
                isHttp2Enabled(props),
                parseIntOrDefault(props, "okhttp.pool.maxIdleConnections", 1000),
                parseIntOrDefault(props, "okhttp.dispatcher.maxRequests", 10000));
    }

    /**
     * Gets the shared OkHttpClient instance.
     * <p>
     * The client is thread-safe and optimized for high-throughput scenarios.
     * Rate limiting is applied automatically if configured.
     * </p>
     *
     * @return shared OkHttpClient instance
     */
    public OkHttpClient getClient() {
        return httpClient;
    }

    private OkHttpClient createOptimizedClient(Properties props) {
        // Connection pool: aggressive settings for high concurrency
        int maxIdle = parseIntOrDefault(props, "okhttp.pool.maxIdleConnections", 1000);
        int keepAliveMinutes = parseIntOrDefault(props, "okhttp.pool.keepAliveDurationMinutes", 5);
        // Both values are passed through without any range check; a negative value reaches OkHttp
        // unchanged.
        ConnectionPool pool = new ConnectionPool(maxIdle, keepAliveMinutes, TimeUnit.MINUTES);

        // Dispatcher: high limits for concurrent requests
        Dispatcher dispatcher = new Dispatcher();
        // The dispatcher is private to this client, so these limits cap only calls made through
        // this instance, not other OkHttpClients in the process.
        dispatcher.setMaxRequests(parseIntOrDefault(props, "okhttp.dispatcher.maxRequests", 10000));
        dispatcher.setMaxRequestsPerHost(parseIntOrDefault(props, "okhttp.dispatcher.maxRequestsPerHost", 5000));

        // Protocol configuration
        boolean http2Enabled = parseBooleanOrDefault(props, "okhttp.http2.enabled", true);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionPool(pool)
                .dispatcher(dispatcher)
                .connectTimeout(parseIntOrDefault(props, "openapi.connectTimeoutMs", 10000), TimeUnit.MILLISECONDS)
                .readTimeout(parseIntOrDefault(props, "openapi.readTimeoutMs", 30000), TimeUnit.MILLISECONDS)
                .writeTimeout(parseIntOrDefault(props, "openapi.writeTimeoutMs", 30000), TimeUnit.MILLISECONDS);

        // Enable HTTP/2 with multiplexing (single connection for multiple requests)
        if (http2Enabled) {
            // HTTP_1_1 stays in the list for fallback; OkHttp rejects a protocol list that has
            // HTTP_2 but no HTTP_1_1.
            builder.protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1));
        } else {
            builder.protocols(Arrays.asList(Protocol.HTTP_1_1));
        }

        // Add client-side rate limiting if configured
        double rateLimit = parseDoubleOrDefault(props, "okhttp.rateLimitPerSecond", 0.0);
        // The same key and default are read in createRateLimiter, so the interceptor is added
        // exactly when the token bucket exists; a zero, negative or unparsable rate adds no
        // interceptor.
        if (rateLimit > 0) {
            // As an application interceptor, this takes one permit per call, so redirects and
            // retries inside that call do not use extra permits.
            builder.addInterceptor(new RateLimitingInterceptor(rateLimiter));
            devLogger.debug("Rate limiting enabled: {} requests/second", rateLimit);
        }

        return builder.build();
    }

    private RateLimiter createRateLimiter(Properties props) {
        double rateLimit = parseDoubleOrDefault(props, "okhttp.rateLimitPerSecond", 0.0);
        int burstCapacity = parseIntOrDefault(props, "okhttp.rateLimitBurstCapacity", 100);

        if (rateLimit > 0) {
            // The bucket starts full, so up to burstCapacity requests pass at once before the
            // sustained rate applies; for example, 100 requests pass immediately, then about 10
            // per second at a rate of 10.
            return new TokenBucketRateLimiter(rateLimit, burstCapacity);
        }

        // Return no-op rate limiter when disabled
        return new NoOpRateLimiter();
    }

    private boolean isHttp2Enabled(Properties props) {
        return parseBooleanOrDefault(props, "okhttp.http2.enabled", true);
    }

    private int parseIntOrDefault(Properties props, String key, int defaultValue) {
        String value = props.getProperty(key);
        // A missing, empty or whitespace-only value falls back to the default without a warning;
        // only unparsable text is logged.
        if (value != null && !value.trim().isEmpty()) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                devLogger.warn("Invalid integer value for '{}': '{}', using default: {}", key, value, defaultValue);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    private double parseDoubleOrDefault(Properties props, String key, double defaultValue) {
        String value = props.getProperty(key);
        if (value != null && !value.trim().isEmpty()) {
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                devLogger.warn("Invalid double value for '{}': '{}', using default: {}", key, value, defaultValue);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    private boolean parseBooleanOrDefault(Properties props, String key, boolean defaultValue) {
        String value = props.getProperty(key);
        if (value != null && !value.trim().isEmpty()) {
            // Any text other than a case-insensitive "true" gives false, so a mistyped value turns
            // HTTP/2 off instead of keeping the default.
            return Boolean.parseBoolean(value.trim());
        }
        return defaultValue;
    }

    /**
     * Simple rate limiter interface for client-side throttling.
     */
    private interface RateLimiter {
        void acquire() throws InterruptedException;
    }

    /**
     * Token bucket rate limiter implementation.
     * <p>
     * Uses a simple token bucket algorithm to limit request rates.
     * Thread-safe and supports both sustained rates and burst capacity.
     * </p>
     */
    private static class TokenBucketRateLimiter implements RateLimiter {
        private final double permitsPerSecond;
        private final int maxBurst;
        private double availablePermits;
        private long lastRefillTime;

        TokenBucketRateLimiter(double permitsPerSecond, int maxBurst) {
            this.permitsPerSecond = permitsPerSecond;
            this.maxBurst = maxBurst;
            this.availablePermits = maxBurst;
            this.lastRefillTime = System.nanoTime();
        }

        @Override
        public synchronized void acquire() throws InterruptedException {
            refill();

            while (availablePermits < 1.0) {
                // Calculate wait time for next permit
                long waitTimeNanos = (long) ((1.0 - availablePermits) / permitsPerSecond * 1_000_000_000);
                // The wait is split into milliseconds and the leftover nanoseconds, which stay
                // within 0 to 999,999, the range Thread.sleep accepts.
                Thread.sleep(waitTimeNanos / 1_000_000, (int) (waitTimeNanos % 1_000_000));
                refill();
            }

            availablePermits -= 1.0;
        }

        private void refill() {
            long now = System.nanoTime();
            long elapsed = now - lastRefillTime;
            // With elapsed = 250 ms and 4 permits per second, this adds 1.0 permit.
            double permitsToAdd = (elapsed / 1_000_000_000.0) * permitsPerSecond;

            // The refill time moves forward only when something is added, so elapsed time is not
            // lost between calls that are very close together.
            if (permitsToAdd > 0) {
                // Unused permits are capped at maxBurst, so a long idle period allows at most one
                // burst, not an unbounded backlog.
                availablePermits = Math.min(maxBurst, availablePermits + permitsToAdd);
                lastRefillTime = now;
            }
        }
    }

    /**
     * No-op rate limiter used when rate limiting is disabled.
     */
    private static class NoOpRateLimiter implements RateLimiter {
        @Override
        public void acquire() {
            // No-op
        }
    }

    /**
     * OkHttp interceptor that applies client-side rate limiting.
     * <p>
     * Each request acquires a permit from the shared rate limiter before proceeding.
     * </p>
     */
    private static class RateLimitingInterceptor implements Interceptor {
        private final RateLimiter rateLimiter;

        RateLimitingInterceptor(RateLimiter rateLimiter) {
            this.rateLimiter = rateLimiter;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            try {
                rateLimiter.acquire();
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the checked exception is rethrown, so
                // callers further up can still see the interrupt; the request is never sent.
                Thread.currentThread().interrupt();
                throw new IOException("Rate limiting interrupted", e);
            }

            return chain.proceed(chain.request());
        }
    }
}
