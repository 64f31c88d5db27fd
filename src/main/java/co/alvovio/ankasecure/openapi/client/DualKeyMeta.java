package co.alvovio.ankasecure.openapi.client;

/**
 * Key metadata of a two-key streaming response (re-encrypt, re-sign): the source key and the
 * target key, decoded from one {@code Crypto-Policy-Info} header by
 * {@link co.alvovio.ankasecure.sdk.meta.HeaderMetaParser}.
 *
 * @param oldKey        the current (source) key block
 * @param newKey        the successor (target) key block
 * @param migrationMode the header's migration flag
 */
public record DualKeyMeta(SingleKeyMeta oldKey, SingleKeyMeta newKey, boolean migrationMode) {
}
