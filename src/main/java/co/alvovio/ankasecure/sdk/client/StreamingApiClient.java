package co.alvovio.ankasecure.sdk.client;

import co.alvovio.secure.client.invoker.ApiClient;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * Streaming-enabled API client for binary encryption/decryption of large files.
 * <p>
 * Streaming mode configures longer timeouts, a dedicated connection pool and HTTP/2
 * support on top of the underlying OkHttp client.
 * </p>
 * <p>
 * To use:
 * </p>
 * <pre>
 * ApiClient defaultClient = new ApiClient();
 * StreamingApiClient streamingClient = new StreamingApiClient(defaultClient);
 * </pre>
 */
public class StreamingApiClient extends ApiClient {

    private static final int DEFAULT_CONNECT_TIMEOUT_SECONDS = 30;
    private static final int DEFAULT_READ_TIMEOUT_MINUTES = 5;
    private static final int DEFAULT_WRITE_TIMEOUT_MINUTES = 5;

    private boolean streamingMode = false;

    /**
     * Default constructor. Creates a new client with default settings.
     */
    public StreamingApiClient() {
        super();
    }

    /**
     * Constructor that copies configuration from an existing ApiClient.
     *
     * @param baseClient the base ApiClient to copy settings from
     */
    public StreamingApiClient(ApiClient baseClient) {
        super();
        this.setBasePath(baseClient.getBasePath());
        // The OkHttpClient instance itself is shared with the base client, so its pool and
        // dispatcher are shared until enableStreaming replaces it.
        this.setHttpClient(baseClient.getHttpClient());
        this.setVerifyingSsl(baseClient.isVerifyingSsl());
        this.setSslCaCert(baseClient.getSslCaCert());
        this.setKeyManagers(baseClient.getKeyManagers());
        this.setDateFormat(baseClient.getDateFormat());
        // Authentication objects are copied by reference into this client's map; entries already
        // there under the same key are overwritten.
        baseClient.getAuthentications().forEach((key, auth) ->
                this.getAuthentications().put(key, auth));
    }

    /**
     * Enables streaming-optimized settings for large file handling.
     * <p>
     * This configures longer timeouts suitable for large file transfers,
     * as encryption/decryption of large files can take significant time.
     * </p>
     */
    public StreamingApiClient enableStreaming() {
        return enableStreaming(
                DEFAULT_CONNECT_TIMEOUT_SECONDS,
                DEFAULT_READ_TIMEOUT_MINUTES,
                DEFAULT_WRITE_TIMEOUT_MINUTES
        );
    }

    /**
     * Enables streaming-optimized settings with custom timeouts.
     *
     * @param connectTimeoutSeconds connection timeout in seconds
     * @param readTimeoutMinutes    read timeout in minutes
     * @param writeTimeoutMinutes   write timeout in minutes
     * @return this client for method chaining
     */
    public StreamingApiClient enableStreaming(int connectTimeoutSeconds,
                                               int readTimeoutMinutes,
                                               int writeTimeoutMinutes) {
        // newBuilder starts from the current client, so its existing interceptors are already in
        // the builder before the lines below run.
        OkHttpClient.Builder builder = getHttpClient().newBuilder()
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(readTimeoutMinutes, TimeUnit.MINUTES)
                .writeTimeout(writeTimeoutMinutes, TimeUnit.MINUTES)
                // Dedicated connection pool for streaming
                .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES))
                // Enable HTTP/2 for better multiplexing
                .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1))
                // Do not retry on connection failure
                .retryOnConnectionFailure(false);

        // Copy existing interceptors. The builder lists are cleared first, so each interceptor is
        // added once and runs once per call.
        builder.interceptors().clear();
        builder.networkInterceptors().clear();
        getHttpClient().interceptors().forEach(builder::addInterceptor);
        getHttpClient().networkInterceptors().forEach(builder::addNetworkInterceptor);

        // Calling this method again builds on the already modified client, and that rebuild keeps
        // a single copy of each interceptor.
        setHttpClient(builder.build());
        this.streamingMode = true;
        return this;
    }

    /**
     * Checks if streaming mode is enabled.
     */
    public boolean isStreamingMode() {
        return streamingMode;
    }

    /**
     * Creates a streaming-enabled client from a standard ApiClient.
     *
     * @param standardClient the standard ApiClient
     * @return a new StreamingApiClient with streaming enabled
     */
    public static StreamingApiClient fromStandard(ApiClient standardClient) {
        StreamingApiClient streamingClient = new StreamingApiClient(standardClient);
        streamingClient.enableStreaming();
        return streamingClient;
    }

    /**
     * Creates a streaming-enabled client with custom timeout configuration.
     *
     * @param basePath              the API base path
     * @param connectTimeoutSeconds connection timeout in seconds
     * @param readTimeoutMinutes    read timeout in minutes
     * @param writeTimeoutMinutes   write timeout in minutes
     * @return a configured StreamingApiClient
     */
    public static StreamingApiClient create(String basePath,
                                             int connectTimeoutSeconds,
                                             int readTimeoutMinutes,
                                             int writeTimeoutMinutes) {
        StreamingApiClient client = new StreamingApiClient();
        client.setBasePath(basePath);
        // The basePath is set before enableStreaming, though the rebuild changes only the HTTP
        // client.
        client.enableStreaming(connectTimeoutSeconds, readTimeoutMinutes, writeTimeoutMinutes);
        return client;
    }
}
