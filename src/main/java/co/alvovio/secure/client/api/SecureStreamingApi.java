package co.alvovio.secure.client.api;

import co.alvovio.secure.client.invoker.ApiClient;

/**
 * Holds the ApiClient for the streaming crypto endpoints under /api/v3/crypto/stream. The duplex
 * multipart requests themselves are built by the streamer request builders.
 */
public class SecureStreamingApi {
    private final ApiClient localVarApiClient;

    public SecureStreamingApi(ApiClient apiClient) {
        // The client is kept as given, with no null check; getApiClient returns that same
        // instance.
        this.localVarApiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return localVarApiClient;
    }
}
