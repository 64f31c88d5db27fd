package co.alvovio.ankasecure.sdk.model;

/**
 * JWS serialization format (RFC 7515).
 *
 * <p>The JWS serialization format determines how the signature and metadata are encoded.
 * Choose based on transport requirements and signer count.</p>
 */
public enum JwsSerialization {

    /**
     * Compact serialization (RFC 7515 Section 7.1).
     *
     * <p>Format: {@code BASE64URL(header).BASE64URL(payload).BASE64URL(signature)}</p>
     *
     * <p>Characteristics:</p>
     * <ul>
     *   <li>URL-safe (no encoding needed)</li>
     *   <li>Compact (minimal overhead)</li>
     *   <li>Single-signer only</li>
     * </ul>
     *
     * <p>Example:</p>
     * <pre>
     * eyJhbGciOiJFZERTQSIsImtpZCI6ImtleS0xMjMifQ.cGF5bG9hZA.U2lnbmF0dXJl
     *        ↑ URL-safe                                    ↑    ↑
     *        Header                                   Payload Signature
     * </pre>
     *
     * <p>Use when:</p>
     * <ul>
     *   <li>Single signature required</li>
     *   <li>Compact size is priority</li>
     *   <li>Passing via URL parameters</li>
     * </ul>
     */
    COMPACT,

    /**
     * JSON serialization (RFC 7515 Section 7.2.1).
     *
     * <p>Format:</p>
     * <pre>{@code
     * {
     *   "payload": "BASE64URL(payload)",
     *   "signatures": [
     *     {
     *       "protected": "BASE64URL(header)",
     *       "signature": "BASE64URL(signature)"
     *     }
     *   ]
     * }
     * }</pre>
     *
     * <p>Characteristics:</p>
     * <ul>
     *   <li>Multi-signer support</li>
     *   <li>Requires Base64URL decoding on client</li>
     *   <li>Larger size (JSON overhead)</li>
     *   <li>Allows per-signer unprotected headers</li>
     * </ul>
     *
     * <p>Use when:</p>
     * <ul>
     *   <li>Multiple signatures required</li>
     *   <li>Per-signer metadata needed</li>
     * </ul>
     */
    JSON
}
