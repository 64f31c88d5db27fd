package co.alvovio.ankasecure.sdk.auth;

import java.util.Objects;

/**
 * The authentication configuration keys, with their conventional property key and environment-variable name.
 */
public enum AuthSetting {

    /**
     * The OAuth client id.
     */
    CLIENT_ID("anka.auth.clientId", "ANKASECURE_CLIENT_ID"),
    /**
     * The OAuth client secret. Sensitive.
     */
    CLIENT_SECRET("anka.auth.clientSecret", "ANKASECURE_CLIENT_SECRET"),
    /**
     * A provisioned bearer token or API key. Sensitive.
     */
    EXTERNAL_TOKEN("anka.auth.externalToken", "ANKASECURE_EXTERNAL_TOKEN"),
    /**
     * A file whose contents are the provisioned bearer token. Sensitive in content.
     */
    EXTERNAL_TOKEN_FILE("anka.auth.externalTokenFile", "ANKASECURE_EXTERNAL_TOKEN_FILE"),
    /**
     * A command whose standard output is the provisioned bearer token. Sensitive in content.
     */
    EXTERNAL_TOKEN_COMMAND("anka.auth.externalTokenCommand", "ANKASECURE_EXTERNAL_TOKEN_COMMAND"),
    /**
     * The timeout, in milliseconds, for the external-token command.
     */
    EXTERNAL_TOKEN_COMMAND_TIMEOUT_MILLIS("anka.auth.externalTokenCommandTimeoutMillis",
            "ANKASECURE_EXTERNAL_TOKEN_COMMAND_TIMEOUT_MILLIS"),
    /**
     * The external identity provider's issuer URL.
     */
    EXTERNAL_ISSUER("anka.auth.externalIssuer", "ANKASECURE_EXTERNAL_ISSUER"),
    /**
     * The client id registered at the external identity provider.
     */
    EXTERNAL_CLIENT_ID("anka.auth.externalClientId", "ANKASECURE_EXTERNAL_CLIENT_ID"),
    /**
     * The client secret registered at the external identity provider. Sensitive.
     */
    EXTERNAL_CLIENT_SECRET("anka.auth.externalClientSecret", "ANKASECURE_EXTERNAL_CLIENT_SECRET"),
    /**
     * The audience requested from the external identity provider.
     */
    EXTERNAL_AUDIENCE("anka.auth.externalAudience", "ANKASECURE_EXTERNAL_AUDIENCE"),
    /**
     * The scope requested from the external identity provider.
     */
    EXTERNAL_SCOPE("anka.auth.externalScope", "ANKASECURE_EXTERNAL_SCOPE"),
    /**
     * The path of the private-key file used for PRIVATE_KEY_JWT. Sensitive in content.
     */
    ACTOR_KEY_FILE("anka.auth.actorKeyFile", "ANKASECURE_ACTOR_KEY_FILE"),
    /**
     * The audience the token endpoint is expected to present. Optional.
     */
    EXPECTED_AUDIENCE("anka.auth.expectedAudience", "ANKASECURE_EXPECTED_AUDIENCE");

    private final String propertyKey;
    private final String environmentVariable;

    /**
     * Both names are required, so every setting can be looked up in Properties and in the
     * environment.
     */
    AuthSetting(String propertyKey, String environmentVariable) {
        this.propertyKey = Objects.requireNonNull(propertyKey);
        this.environmentVariable = Objects.requireNonNull(environmentVariable);
    }

    /**
     * Returns the conventional property key.
     *
     * @return the property key.
     */
    public String propertyKey() {
        // This key is what AuthSettings.Builder reads from the overlaid Properties.
        return propertyKey;
    }

    /**
     * Returns the conventional environment-variable name.
     *
     * @return the environment-variable name.
     */
    public String environmentVariable() {
        // This name is what the Builder's environment lookup is asked for, System.getenv unless
        // overridden.
        return environmentVariable;
    }
}
