package co.alvovio.ankasecure.openapi.client.override;

import co.alvovio.ankasecure.sdk.internal.util.FileValidator;
import co.alvovio.secure.client.invoker.ApiClient;
import co.alvovio.secure.client.invoker.ApiException;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Request;

/** Builds POST /api/v3/migration/pkcs7/analyze/stream. */
public final class AnalyzePkcs7StreamerRequest {

	private final ApiClient api;

	public AnalyzePkcs7StreamerRequest(ApiClient apiClient) {
		this.api = Objects.requireNonNull(apiClient, "apiClient");
	}

	/**
	 * The body has a single part, the PKCS#7 file, which is checked for readability before the body
	 * is built; the returned Call is not executed.
	 */
	public Call build(File inputFile) throws ApiException {
		if (inputFile == null) {
			throw new ApiException("Missing required parameter 'inputFile'");
		}
		FileValidator.ensureReadable(inputFile.toPath());

		String path = api.getBasePath() + "/api/v3/migration/pkcs7/analyze/stream";

		// No metadata part: the file part alone is sent, streamed from disk.
		DuplexMultipartBody body = DuplexMultipartBody.builder()
				.addFormDataPart("file", inputFile.getName(), inputFile)
				.build();
		Headers.Builder hb = new Headers.Builder();
		Map<String, String> authHeaders = new HashMap<>();
		// Only bearerAuth is applied, and only its headers are copied onto the request.
		api.updateParamsForAuth(new String[] { "bearerAuth" }, new java.util.ArrayList<>(), authHeaders,
				new HashMap<>(), null, "POST", URI.create(path));
		authHeaders.forEach(hb::add);
		Request request = new Request.Builder().url(path).post(body).headers(hb.build()).build();
		return api.getHttpClient().newCall(request);
	}
}
