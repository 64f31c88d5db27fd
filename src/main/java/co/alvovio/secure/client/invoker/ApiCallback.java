package co.alvovio.secure.client.invoker;

import java.util.List;
import java.util.Map;

/**
 * Callback for an asynchronous API request. A request reports its outcome through exactly one of
 * onFailure or onSuccess, and the progress methods report the bytes moved while the body is
 * transferred.
 */
public interface ApiCallback<T> {
    /**
     * Invoked when the request fails.
     *
     * @param e the exception that occurred
     * @param statusCode the HTTP status code returned
     * @param responseHeaders the response headers
     */
    void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders);

    /**
     * Invoked when the request succeeds.
     *
     * @param result the deserialized result of the request
     * @param statusCode the HTTP status code returned
     * @param responseHeaders the response headers
     */
    void onSuccess(T result, int statusCode, Map<String, List<String>> responseHeaders);

    /**
     * Invoked when the upload progresses.
     *
     * @param bytesWritten the number of bytes written
     * @param contentLength the total number of bytes to be written
     * @param done if the upload is complete
     */
    void onUploadProgress(long bytesWritten, long contentLength, boolean done);

    /**
     * Invoked when the download progresses.
     *
     * @param bytesRead the number of bytes read
     * @param contentLength the total number of bytes to be read
     * @param done if the download is complete
     */
    void onDownloadProgress(long bytesRead, long contentLength, boolean done);
}
