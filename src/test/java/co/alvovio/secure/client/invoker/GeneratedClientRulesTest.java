/*
 * Checks the generated API client without a running server. JSON reading must require declared
 * members and accept unknown ones, and `toString` and `StringUtil.describeJson` must keep secret
 * values and member names out. The test also checks that `ApiClient` puts the bearer token and the
 * query parameters into the built request, and that an I/O failure surfaces as `ApiException` with
 * code 0.
 */
package co.alvovio.secure.client.invoker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.alvovio.secure.client.api.AlgorithmCatalogApi;
import co.alvovio.secure.client.api.KeyQueryApi;
import co.alvovio.secure.client.invoker.auth.HttpBearerAuth;
import co.alvovio.secure.client.model.EncryptRequest;
import co.alvovio.secure.client.model.TokenResponse;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.LinkedHashSet;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import org.junit.jupiter.api.Test;

class GeneratedClientRulesTest {

    @Test
    void aResponseWithoutARequiredMemberIsRefusedByTheRegisteredFactory() {
        // `access_token` is missing, and the refusal names it in backticks.
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> JSON.deserialize("{\"token_type\":\"Bearer\",\"expires_in\":60}", TokenResponse.class));
        assertTrue(refused.getMessage().contains("`access_token`"), refused.getMessage());

        // The unknown "extra" member is accepted and ignored.
        TokenResponse ok = JSON.deserialize("{\"access_token\":\"t\",\"expires_in\":60,\"extra\":1}", TokenResponse.class);
        assertEquals(60, ok.getExpiresIn());
    }

    @Test
    void secretMembersAreMaskedAndDescriptionsCarryNoContent() {
        String printed = new EncryptRequest().kid("key-1").data("c2VjcmV0LXBsYWludGV4dA==").toString();
        assertTrue(printed.contains("key-1"));
        // `toString` must show the kid but not the Base64 data.
        assertFalse(printed.contains("c2VjcmV0LXBsYWludGV4dA=="), printed);

        String described = StringUtil.describeJson(JsonParser.parseString("{\"access_token\":\"abc123\"}"));
        // The description must contain neither the value nor the member name, nor any backtick.
        assertFalse(described.contains("abc123") || described.contains("access_token") || described.contains("`"), described);
    }

    @Test
    void buildCallPutsTheBearerTokenAndTheQueryWhereTheServerReadsThem() throws ApiException {
        ApiClient client = new ApiClient().setBasePath("https://localhost:8443");
        ((HttpBearerAuth) client.getAuthentication("bearerAuth")).setBearerToken("tok-1");
        LinkedHashSet<String> keyOps = new LinkedHashSet<>(List.of("sign", "verify"));

        // Only builds the call; `request()` reads its request without sending it, so nothing
        // connects to the base path.
        Request request = new AlgorithmCatalogApi(client)
                .getSupportedAlgorithmsCall("POST_QUANTUM", null, 3, null, keyOps, null, null, null, null, null)
                .request();

        HttpUrl url = request.url();
        assertEquals("/api/v3/key-management/supported-algorithms", url.encodedPath());
        assertEquals("POST_QUANTUM", url.queryParameter("category"));
        assertEquals("3", url.queryParameter("minSecurityLevel"));
        // The set becomes repeated keyOps parameters in the LinkedHashSet's insertion order.
        assertEquals(List.of("sign", "verify"), url.queryParameterValues("keyOps"));
        assertEquals("Bearer tok-1", request.header("Authorization"));

        ((HttpBearerAuth) client.getAuthentication("bearerAuth")).clearBearerToken();
        // After the token is cleared, a built request carries no Authorization header at all.
        assertEquals(null, new KeyQueryApi(client).getKeyMetadataCall("k 1", null).request().header("Authorization"));
    }

    @Test
    void anIoFailureSurfacesAsCodeZeroWithTheIoErrorAsCause() throws IOException {
        int closedPort;
        // Binds an ephemeral port and then closes it, so connecting to that port normally fails at
        // once.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ApiClient client = new ApiClient().setBasePath("http://127.0.0.1:" + closedPort);

        ApiException failure = assertThrows(ApiException.class, () -> new KeyQueryApi(client).getKeyMetadata("k1"));
        // Code 0 stands for "no HTTP response"; the `IOException` is kept as the cause.
        assertEquals(0, failure.getCode());
        assertInstanceOf(IOException.class, failure.getCause());
    }
}
