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

/** Builds the decrypt-verify-stream HTTP call (POST /api/v3/crypto/stream/decrypt-verify). */
public final class DecryptVerifyStreamerRequest {

	private final ApiClient api;
	private static final MediaType JSON = MediaType.get("application/jose+json; charset=UTF-8");

	public DecryptVerifyStreamerRequest(ApiClient api) {
		this.api = Objects.requireNonNull(api);
	}

	/**
	 * recipientKid is optional and may be null; the header JSON and the envelope file are required.
	 * The envelope file is not checked for readability here.
	 */
	public Call build(String jwetHeaderJson, String recipientKid, File envelopeFile) throws ApiException {
		if (jwetHeaderJson == null || jwetHeaderJson.isBlank()) {
			throw new ApiException("Missing JWET header JSON");
		}
		if (envelopeFile == null) {
			throw new ApiException("Missing envelope file");
		}

		// The kid is escaped before being put in the query string, so reserved characters cannot
		// split or add parameters.
		StringBuilder path = new StringBuilder(api.getBasePath()).append("/api/v3/crypto/stream/decrypt-verify");
		if (recipientKid != null) {
			path.append("?recipientKid=").append(api.escapeString(recipientKid));
		}

		// The header part carries the raw JWET header text as application/jose+json; the file part
		// is the whole envelope, streamed from disk.
		DuplexMultipartBody.Builder mpb = DuplexMultipartBody.builder()
				.addFormDataPart("header", "header.json", JSON, jwetHeaderJson.getBytes(StandardCharsets.UTF_8))
				.addFormDataPart("file", envelopeFile.getName(), envelopeFile);
		DuplexMultipartBody body = mpb.build();
		Headers.Builder hb = new Headers.Builder();
		Map<String, String> authHeaders = new HashMap<>();
		// The URI passed for auth includes the query string, so any signing based on the URI
		// covers recipientKid.
		api.updateParamsForAuth(new String[] { "bearerAuth" }, new java.util.ArrayList<>(), authHeaders, new HashMap<>(),
				null, "POST", URI.create(path.toString()));
		authHeaders.forEach(hb::add);
		Request request = new Request.Builder().url(path.toString()).post(body).headers(hb.build()).build();
		return api.getHttpClient().newCall(request);
	}
}
