package co.alvovio.ankasecure.openapi.client;

import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;

import java.util.List;

/**
 * Key metadata of a single-key streaming response, decoded from its {@code Crypto-Policy-Info}
 * header by {@link co.alvovio.ankasecure.sdk.meta.HeaderMetaParser}.
 *
 * @param keyRequested  the key the server used (empty when the header was absent)
 * @param algorithmUsed the algorithm of that key (empty when the header was absent)
 * @param warnings      the key-material warnings, or {@code null} when none apply
 */
public record SingleKeyMeta(String keyRequested, String algorithmUsed, List<CryptoWarning> warnings) {
}
