package co.alvovio.secure.client.api;

import co.alvovio.secure.client.invoker.ApiClient;
import co.alvovio.secure.client.invoker.Configuration;

/**
 * Holds the ApiClient for the interoperability endpoints under /api/v3/interoperability. The
 * duplex multipart requests themselves are built by the utility streamer request builders.
 */
public class InteroperabilityApi {
    private ApiClient localVarApiClient;
    private int localHostIndex;
    private String localCustomBaseUrl;

    public InteroperabilityApi() {
        this(Configuration.getDefaultApiClient());
    }

    public InteroperabilityApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return localVarApiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public int getHostIndex() {
        return localHostIndex;
    }

    public void setHostIndex(int hostIndex) {
        this.localHostIndex = hostIndex;
    }

    public String getCustomBaseUrl() {
        return localCustomBaseUrl;
    }

    public void setCustomBaseUrl(String customBaseUrl) {
        this.localCustomBaseUrl = customBaseUrl;
    }
}
