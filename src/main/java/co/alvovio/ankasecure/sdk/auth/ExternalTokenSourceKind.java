package co.alvovio.ankasecure.sdk.auth;

/**
 * How an {@link ExternalTokenProvider} obtains the external access token it hands over.
 *
 * <p>Each kind corresponds to one external link of {@link TokenSourceChain.Link}.
 */
public enum ExternalTokenSourceKind {

    /**
     * A token given as a value ({@link AuthSetting#EXTERNAL_TOKEN}).
     */
    EXPLICIT_VALUE,
    /**
     * A token read from a file on every fetch ({@link AuthSetting#EXTERNAL_TOKEN_FILE}).
     */
    FILE,
    /**
     * A token printed by a caller-owned program ({@link AuthSetting#EXTERNAL_TOKEN_COMMAND}).
     */
    COMMAND,
    /**
     * A token the SDK obtains with the OAuth 2.0 client-credentials grant from an external issuer
     * ({@link AuthSetting#EXTERNAL_ISSUER}).
     */
    CLIENT_CREDENTIALS
}
