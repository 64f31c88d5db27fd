/*
 * Creates an unsent OkHttp POST call that signs and encrypts a streamed file in one request. build
 * writes its own metadata JSON from the two key ids and the optional validity and flavor settings.
 * It uses its own Jackson mapper for this, not the client's serializer. That JSON becomes the
 * "metadata" part, the file becomes the "file" part, and bearer auth headers computed for the
 * endpoint are attached.
 */
package co.alvovio.ankasecure.openapi.client.override;

import co.alvovio.ankasecure.sdk.internal.util.FileValidator;
import co.alvovio.ankasecure.sdk.model.SignEncryptStreamOptions;
import co.alvovio.secure.client.invoker.ApiClient;
import co.alvovio.secure.client.invoker.ApiException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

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
 * Builds the sign-encrypt stream HTTP call.
 */
public final class SignEncryptStreamerRequest {

	private final ApiClient api;

	private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");

	/**
	 * Static mapper used only to build and write the metadata tree; it takes no settings from the
	 * client.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public SignEncryptStreamerRequest(ApiClient apiClient) {
		this.api = Objects.requireNonNull(apiClient, "apiClient");
	}

	public Call build(String signKid, String encryptKid, File inputFile, SignEncryptStreamOptions options)
			throws ApiException {
		// Runs before the other checks and throws NullPointerException, not ApiException, when
		// options is null.
		Objects.requireNonNull(options, "options");
		if (signKid == null || signKid.isBlank()) {
            throw new ApiException("Missing required parameter 'signKid'");
        }
		if (encryptKid == null || encryptKid.isBlank()) {
            throw new ApiException("Missing required parameter 'encryptKid'");
        }
		if (inputFile == null) {
            throw new ApiException("Missing required parameter 'inputFile'");
        }
		FileValidator.ensureReadable(inputFile.toPath());

		String path = api.getBasePath() + "/api/v3/crypto/stream/sign-encrypt";

		String metadataJson;
		try {
			ObjectNode metadata = MAPPER.createObjectNode();
			metadata.put("signKid", signKid);
			metadata.put("encryptKid", encryptKid);
			// Optional fields are written only when present. Example: signKid "s1", encryptKid
			// "e1", validityDays 30 and no flavor give
			// {"signKid":"s1","encryptKid":"e1","validityDays":30}.
			options.validityDays().ifPresent(days -> metadata.put("validityDays", days));
			// The flavor is written as the string from its name(), not as a serialized object.
			options.flavor().ifPresent(flavor -> metadata.put("flavor", flavor.name()));
			metadataJson = MAPPER.writeValueAsString(metadata);
		} catch (JsonProcessingException e) {
			// Only the Jackson message is carried into the ApiException; the original exception is
			// not attached as a cause.
			throw new ApiException("Unable to serialize sign-encrypt metadata: " + e.getMessage());
		}

		DuplexMultipartBody.Builder mpb = DuplexMultipartBody.builder()
				.addFormDataPart("metadata", "metadata.json", JSON, metadataJson.getBytes(StandardCharsets.UTF_8))
				.addFormDataPart("file", inputFile.getName(), inputFile);
		DuplexMultipartBody body = mpb.build();
		Headers.Builder hb = new Headers.Builder();
		Map<String, String> authHeaders = new HashMap<>();
		// Auth output is read only from the header map; the list and cookie map created here are
		// discarded.
		api.updateParamsForAuth(new String[] { "bearerAuth" }, new java.util.ArrayList<>(), authHeaders,
				new HashMap<>(), null, "POST", URI.create(path));
		authHeaders.forEach(hb::add);
		Request request = new Request.Builder().url(path).post(body).headers(hb.build()).build();
		return api.getHttpClient().newCall(request);
	}
}
