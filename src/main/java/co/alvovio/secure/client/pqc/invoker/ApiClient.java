package co.alvovio.secure.client.pqc.invoker;

/**
 * The HTTP client of the PQC handshake API. It has the main client's behaviour and is a separate
 * instance, so the handshake carries no bearer token of the main client.
 */
public class ApiClient extends co.alvovio.secure.client.invoker.ApiClient {

    /**
     * Plain super(), so all configuration comes from the inherited constructor.
     */
    public ApiClient() {
        super();
    }
}
