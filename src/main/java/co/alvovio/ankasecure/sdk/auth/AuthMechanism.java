package co.alvovio.ankasecure.sdk.auth;

/**
 * The ways the SDK obtains the access token it authenticates with.
 */
public enum AuthMechanism {

    /**
     * Client credentials authenticated with a client secret.
     */
    NATIVE_CLIENT_SECRET,
    /**
     * Client credentials authenticated with a signed JWT client assertion instead of a client secret.
     */
    PRIVATE_KEY_JWT,
    /**
     * An assertion from an external identity provider, exchanged for an access token.
     */
    FEDERATED_ASSERTION,
    /**
     * A caller-supplied token, used as given.
     */
    SUPPLIED_TOKEN
}
