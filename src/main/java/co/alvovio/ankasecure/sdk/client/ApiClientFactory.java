package co.alvovio.ankasecure.sdk.client;

import co.alvovio.ankasecure.sdk.internal.util.ResponseContract;
import co.alvovio.secure.client.invoker.ApiClient;
import co.alvovio.secure.client.invoker.ApiException;

import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;

/**
 * Factory helpers that build an auto-generated OpenAPI {@link ApiClient} pre-configured for the
 * different usage profiles of the ANKASecure REST API.
 * <ul>
 *     <li><b>standard</b> – the client's default settings.</li>
 *     <li><b>streaming</b> – long read/write timeouts and no automatic retries,
 *         suitable for chunked file encryption/decryption endpoints.</li>
 *     <li><b>high throughput</b> – optimised for many small, concurrent requests.</li>
 * </ul>
 *
 * The factory never alters SSL behaviour; callers must still supply their own
 * {@code SSLSocketFactory/HostnameVerifier} when targeting HTTPS endpoints.
 */
public class ApiClientFactory {

    /** Supported configuration profiles. */
    public enum ClientMode { STANDARD, STREAMING, HIGH_THROUGHPUT }

    private ApiClientFactory() {}

    /**
     * An {@link ApiClient} whose response deserialiser turns a response body that the
     * JSON/Gson layer rejects ({@link JsonParseException} or {@link IllegalArgumentException})
     * into a single canonical {@link ApiException} built by {@link ResponseContract}.
     */
    private static final class ContractCheckedApiClient extends ApiClient {
        /**
         * Only body-parsing failures from the JSON layer are converted; an ApiException raised by
         * the superclass passes through unchanged, so callers see one exception type either way.
         */
        @Override
        public <T> T deserialize(Response response, Type returnType) throws ApiException {
            try {
                return super.deserialize(response, returnType);
            } catch (JsonParseException | IllegalArgumentException refused) {
                // The original parse failure goes to ResponseContract with the target type, so the
                // raised ApiException can name what the body failed to match.
                throw ResponseContract.schemaViolation(returnType, refused);
            }
        }
    }

    /** Creates a client with the default settings. */
    public static ApiClient createStandardClient() {
        return new ContractCheckedApiClient();
    }

    /**
     * Builds a preconfigured {@link ApiClient} based on the supplied mode.
     *
     * @param mode desired profile
     * @return configured client instance.
     */
    public static ApiClient createClient(ClientMode mode) {
        // Every profile starts from the contract-checked subclass, so schema violations surface
        // the same way whatever mode is chosen.
        ApiClient client = new ContractCheckedApiClient();
        // A null mode makes this switch throw NullPointerException before any client is returned.
        switch (mode) {
            case STREAMING -> configureForStreaming(client);
            case HIGH_THROUGHPUT -> configureForHighThroughput(client);
            case STANDARD -> { /* no-op */ }
        }
        return client;
    }

    /** Increases timeouts & disables automatic retries for large payload streaming. */
    public static ApiClient configureForStreaming(ApiClient client) {
        final var builder = client.getHttpClient()
                .newBuilder()
                // Core timeouts
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                // Connection pooling for large streaming calls
                .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES))
                // Prefer HTTP/2 with fallback to HTTP/1.1.
                .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1))
                // Disable automatic retries for streaming to avoid resending big bodies.
                .retryOnConnectionFailure(false);
        // Carry over all interceptors so they aren't dropped when the
        // underlying OkHttpClient instance is replaced. newBuilder already holds them, so the
        // builder lists are cleared first and each interceptor runs once per call.
        builder.interceptors().clear();
        builder.networkInterceptors().clear();
        client.getHttpClient().interceptors().forEach(builder::addInterceptor);
        // Network interceptors are copied separately from application interceptors; copying only
        // one list would silently drop the other on replacement.
        client.getHttpClient().networkInterceptors().forEach(builder::addNetworkInterceptor);
        // setHttpClient swaps the whole OkHttpClient, so any settings applied to the old instance
        // after this point would be lost.
        client.setHttpClient(builder.build());
        return client;
    }

    /** Fine-tunes connection pool & retry behaviour for many short-lived calls. */
    public static ApiClient configureForHighThroughput(ApiClient client) {
        // Unlike the streaming profile, this one keeps retries enabled.
        final var builder = client.getHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(50, 2, TimeUnit.MINUTES))
                .retryOnConnectionFailure(true);

        // Interceptors are not re-added here as they are in the streaming profile; the rebuilt
        // client keeps only what newBuilder carried over.
        client.setHttpClient(builder.build());
        return client;
    }

    /**
     * Creates a client with completely custom settings – suitable when callers need finer control.
     * The arguments map 1-to-1 onto the respective timeout/pool methods of {@link OkHttpClient.Builder}.
     */
    public static ApiClient createCustomClient(int connectTimeoutSeconds,
                                               int readTimeoutSeconds,
                                               int writeTimeoutSeconds,
                                               int maxIdleConnections,
                                               int keepAliveDurationMinutes) {
        ApiClient client = new ContractCheckedApiClient();
        OkHttpClient.Builder builder = client.getHttpClient()
                .newBuilder()
                // Timeouts
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
                // Pool settings
                .connectionPool(new ConnectionPool(maxIdleConnections, keepAliveDurationMinutes, TimeUnit.MINUTES));
        // Values are passed through unchecked, so OkHttp's own validation applies, e.g. a negative
        // timeout or keep-alive is rejected by the builder or pool.
        client.setHttpClient(builder.build());
        return client;
    }

}
