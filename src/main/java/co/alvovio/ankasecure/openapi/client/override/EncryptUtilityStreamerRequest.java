/*
 * Turns encryption metadata and an input file into an OkHttp call for the interoperability encrypt
 * endpoint, but does not send it. build checks the metadata and the file first. It then serializes
 * the metadata with the client's JSON serializer into a "metadata" part and adds the file as a
 * "file" part. Bearer auth headers computed for the same URL are attached, and the caller must
 * execute or enqueue the returned Call.
 */
package co.alvovio.ankasecure.openapi.client.override;

import co.alvovio.ankasecure.sdk.internal.util.FileValidator;
import co.alvovio.secure.client.invoker.ApiClient;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.model.CryptoUtilityApi;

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

/**
 * Builder for POST /api/v3/interoperability/encrypt.
 */
public final class EncryptUtilityStreamerRequest {

	/**
	 * Supplies the base path, JSON serializer, auth settings and HTTP client used by build.
	 */
	private final ApiClient api;
	private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

	public EncryptUtilityStreamerRequest(ApiClient api) {
		// A null client fails here with a NullPointerException naming "apiClient", so build never
		// runs without one.
		this.api = Objects.requireNonNull(api, "apiClient");
	}

	public Call build(CryptoUtilityApi metadata, File inputFile) throws ApiException {
		if (metadata == null) {
            throw new ApiException("Missing required parameter 'metadata'");
        }
		// isBlank also rejects whitespace-only values, so a kty of " " fails the same way as null.
		if (metadata.getKty() == null || metadata.getKty().isBlank()) {
            throw new ApiException("Missing required parameter 'kty' in metadata");
        }
		if (metadata.getAlg() == null || metadata.getAlg().isBlank()) {
            throw new ApiException("Missing required parameter 'alg' in metadata");
        }
		if (inputFile == null) {
            throw new ApiException("Missing required parameter 'inputFile'");
        }
        // Runs only after every argument check, so a missing parameter is reported before any file
        // access.
        FileValidator.ensureReadable(inputFile.toPath());

		String path = api.getBasePath() + "/api/v3/interoperability/encrypt";
		
		// The metadata JSON is encoded as UTF-8 bytes, which matches the charset declared in
		// JSON_MEDIA_TYPE.
		DuplexMultipartBody.Builder mpb = DuplexMultipartBody.builder().addFormDataPart("metadata", "metadata.json",
				JSON_MEDIA_TYPE, api.getJSON().serialize(metadata).getBytes(StandardCharsets.UTF_8))
				.addFormDataPart("file", inputFile.getName(), inputFile);
		DuplexMultipartBody body = mpb.build();
		Headers.Builder hb = new Headers.Builder();
		Map<String, String> authHeaders = new HashMap<>();
		// Only authHeaders feeds the request; the new query list and cookie map passed here are
		// discarded afterwards.
		api.updateParamsForAuth(new String[] { "bearerAuth" }, new java.util.ArrayList<>(), authHeaders, new HashMap<>(), null,
				"POST", URI.create(path));
		authHeaders.forEach(hb::add);
		Request request = new Request.Builder().url(path).post(body).headers(hb.build()).build();
		return api.getHttpClient().newCall(request);
	}
}
