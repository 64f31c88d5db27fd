/*
 * Failure classes carried by SDK exceptions; UNKNOWN is the default the base constructors assign.
 */
package co.alvovio.ankasecure.sdk.exception;

/** Classification of SDK failures. */
public enum SdkErrorCode {
    TIMEOUT,
    IO,
    HTTP,
    UNKNOWN,
    REENCRYPT_DEGENERATE_SAME_KID,
    MALFORMED_JOSE_INPUT,
    STATEFUL_KEY_EXHAUSTED,
    STATEFUL_KEY_BUSY
}
