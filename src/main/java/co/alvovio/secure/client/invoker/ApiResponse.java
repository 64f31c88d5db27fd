package co.alvovio.secure.client.invoker;

/**
 * API response returned by API call.
 */
public class ApiResponse<T> {
    /**
     * Set once in the constructor; null is accepted and returned as is.
     */
    private final T data;

    public ApiResponse(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
