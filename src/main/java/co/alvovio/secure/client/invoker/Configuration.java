package co.alvovio.secure.client.invoker;

/**
 * Holds the default {@link ApiClient} used by API classes built without one.
 */
public class Configuration {
    private static volatile ApiClient defaultApiClient;

    private Configuration() {}

    /**
     * Gets the default API client, creating it on first use.
     *
     * @return Default API client
     */
    public static ApiClient getDefaultApiClient() {
        ApiClient client = defaultApiClient;
        if (client == null) {
            synchronized (Configuration.class) {
                // Checked again under the lock, so two threads that both saw null still create
                // only one client.
                client = defaultApiClient;
                if (client == null) {
                    defaultApiClient = client = new ApiClient();
                }
            }
        }
        return client;
    }
}
