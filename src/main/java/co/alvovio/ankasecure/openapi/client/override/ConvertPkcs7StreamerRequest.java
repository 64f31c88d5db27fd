package co.alvovio.ankasecure.openapi.client.override;

import co.alvovio.ankasecure.sdk.internal.util.FileValidator;
import co.alvovio.secure.client.invoker.ApiClient;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.model.Pkcs7ConversionStreamRequest;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;

/** Builds POST /api/v3/migration/pkcs7/convert/stream. */
public final class ConvertPkcs7StreamerRequest {

	private final ApiClient api;
	private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

	public ConvertPkcs7StreamerRequest(ApiClient apiClient) {
		this.api = Objects.requireNonNull(apiClient, "apiClient");
	}

	/**
	 * The metadata must be present, but all of its members are optional. The file is checked for
	 * readability before the body is built; the returned Call is not executed.
	 */
	public Call build(Pkcs7ConversionStreamRequest metadata, File inputFile) throws ApiException {
		if (metadata == null) {
			throw new ApiException("Missing required parameter 'metadata'");
		}
		if (inputFile == null) {
			throw new ApiException("Missing required parameter 'inputFile'");
		}
		FileValidator.ensureReadable(inputFile.toPath());

		String path = api.getBasePath() + "/api/v3/migration/pkcs7/convert/stream";

		// The metadata part goes first, then the file part, which is streamed from disk.
		DuplexMultipartBody.Builder mpb = DuplexMultipartBody.builder().addFormDataPart("metadata", "metadata.json",
				JSON_MEDIA_TYPE, api.getJSON().serialize(metadata).getBytes(StandardCharsets.UTF_8))
				.addFormDataPart("file", inputFile.getName(), inputFile);
		DuplexMultipartBody body = mpb.build();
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
