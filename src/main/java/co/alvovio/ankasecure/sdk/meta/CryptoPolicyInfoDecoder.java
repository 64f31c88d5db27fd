package co.alvovio.ankasecure.sdk.meta;

import co.alvovio.ankasecure.sdk.model.CryptoPolicyInfo;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import java.io.IOException;
import java.util.Base64;

/**
 * Decodes the {@code Crypto-Policy-Info} response header into a {@link CryptoPolicyInfo}.
 *
 * <ol>
 *   <li>The header value is base64url-encoded JSON.
 *   <li>Decode using the URL-safe alphabet (accepts both padded and unpadded inputs).
 *   <li>Parse the JSON into a {@link CryptoPolicyInfo}.
 * </ol>
 *
 * <p>Field names in the JSON are snake_case; the inner Jackson mapper applies a snake_case naming
 * strategy.
 */
public final class CryptoPolicyInfoDecoder {

    /**
     * Snake_case naming maps JSON fields such as current_key_exp_warn_days onto camelCase
     * properties.
     */
    private static final ObjectMapper MAPPER =
            new ObjectMapper()
                    .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
                    .setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);

    private CryptoPolicyInfoDecoder() {}

    /**
     * Decodes a {@code Crypto-Policy-Info} header value.
     *
     * @param headerValue the raw header value (base64url JSON)
     * @return the parsed metadata
     * @throws IOException if the JSON cannot be parsed
     * @throws IllegalArgumentException if {@code headerValue} is null or blank, or not valid
     *     base64url
     */
    public static CryptoPolicyInfo decode(String headerValue)
            throws IOException, IllegalArgumentException {
        if (headerValue == null || headerValue.isBlank()) {
            throw new IllegalArgumentException("Crypto-Policy-Info header is empty");
        }
        // The URL decoder throws IllegalArgumentException on characters outside the URL-safe
        // alphabet, which HeaderMetaParser catches as an empty policy.
        byte[] json = Base64.getUrlDecoder().decode(headerValue);
        return MAPPER.readValue(json, CryptoPolicyInfo.class);
    }
}
