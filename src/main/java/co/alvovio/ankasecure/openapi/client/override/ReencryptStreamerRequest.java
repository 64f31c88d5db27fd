/*
 * Builds an OkHttp POST call that re-encrypts an envelope file under a new key id, without sending
 * it. newKid and an optional sourceKid go into the query string. The caller's JWET header JSON is
 * sent unchanged as a "header" part, followed by the envelope as a "file" part. Bearer auth
 * headers are computed for the full URL, query included.
 */
package co.alvovio.ankasecure.openapi.client.override;

import co.alvovio.secure.client.invoker.ApiClient;
import co.alvovio.secure.client.invoker.ApiException;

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

/** Builds the re-encrypt-stream HTTP call. */
public final class ReencryptStreamerRequest {

	private final ApiClient api;
	/**
	 * Media type for the header part; it is jose+json rather than the plain JSON used by the other
	 * builders.
	 */
	private static final MediaType JSON = MediaType.get("application/jose+json; charset=UTF-8");

	public ReencryptStreamerRequest(ApiClient api) {
		this.api = Objects.requireNonNull(api);
	}

	public Call build(String newKid, String sourceKid, String jwetHeaderJson, File envelopeFile) throws ApiException {
		if (newKid == null || newKid.isBlank()) {
			throw new ApiException("Missing newKid parameter");
		}
		if (jwetHeaderJson == null || jwetHeaderJson.isBlank()) {
			throw new ApiException("Missing JWET header JSON");
		}
		if (envelopeFile == null) {
			throw new ApiException("Missing envelope file");
		}

		// Example: newKid "k2" with no sourceKid gives basePath +
		// "/api/v3/crypto/stream/reencrypt?newKid=k2", and sourceKid "k1" appends "&sourceKid=k1".
		StringBuilder path = new StringBuilder(api.getBasePath()).append("/api/v3/crypto/stream/reencrypt")
				.append("?newKid=").append(api.escapeString(newKid));
		// sourceKid is optional, and only a null value leaves it out of the query.
		if (sourceKid != null) {
			path.append("&sourceKid=").append(api.escapeString(sourceKid));
		}

		DuplexMultipartBody.Builder mpb = DuplexMultipartBody.builder()
				.addFormDataPart("header", "header.json", JSON, jwetHeaderJson.getBytes(StandardCharsets.UTF_8))
				.addFormDataPart("file", envelopeFile.getName(), envelopeFile);
		DuplexMultipartBody body = mpb.build();
		Headers.Builder hb = new Headers.Builder();
		Map<String, String> authHeaders = new HashMap<>();
		// The URI passed here includes the query string, so auth is computed for the exact URL
		// that is requested.
		api.updateParamsForAuth(new String[] { "bearerAuth" }, new java.util.ArrayList<>(), authHeaders, new HashMap<>(),
				null, "POST", URI.create(path.toString()));
		authHeaders.forEach(hb::add);
		Request request = new Request.Builder().url(path.toString()).post(body).headers(hb.build()).build();
		return api.getHttpClient().newCall(request);
	}
}
