package co.alvovio.secure.client.api;

import co.alvovio.secure.client.invoker.ApiClient;

/**
 * Holds the ApiClient for the interoperability endpoints under /api/v3/interoperability. The
 * duplex multipart requests themselves are built by the utility streamer request builders.
 */
public class InteroperabilityApi {
    /**
     * Set once at construction with no setter, so this wrapper stays bound to one client.
     */
    private final ApiClient localVarApiClient;

    /**
     * The client is stored as given, with no null check.
     */
    public InteroperabilityApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return localVarApiClient;
    }
}
