package co.alvovio.ankasecure.openapi.client;

import co.alvovio.ankasecure.sdk.internal.io.StreamVerdictView;

/**
 * Result of a streaming decrypt-and-verify: the decrypt-side key metadata and the parsed
 * end-of-stream verdict.
 *
 * @param meta    the decrypt-side key metadata from the response header
 * @param verdict the end-of-stream verdict of the committed output
 */
public record DecryptVerifyStreamMeta(SingleKeyMeta meta, StreamVerdictView verdict) {
}
