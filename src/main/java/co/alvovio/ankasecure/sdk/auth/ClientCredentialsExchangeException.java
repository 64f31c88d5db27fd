package co.alvovio.ankasecure.sdk.auth;

import java.util.Objects;

/**
 * Why a client-credentials exchange failed. The {@linkplain #phase() phase} names the step that failed.
 */
public final class ClientCredentialsExchangeException extends ExternalTokenException {

    private static final long serialVersionUID = 1L;

    private final Phase phase;

    /**
     * The step where the exchange failed.
     */
    public enum Phase {
        /**
         * The discovery document could not be fetched.
         */
        DISCOVERY_UNREACHABLE,
        /**
         * The discovery document was fetched but is not usable.
         */
        DISCOVERY_MALFORMED,
        /**
         * The advertised token endpoint is not on the issuer's origin.
         */
        TOKEN_ENDPOINT_OFF_ORIGIN,
        /**
         * The token request did not reach an answer.
         */
        TOKEN_ENDPOINT_UNREACHABLE,
        /**
         * The token endpoint refused the credentials.
         */
        CREDENTIALS_REFUSED,
        /**
         * The token endpoint's answer is not a usable token response.
         */
        TOKEN_RESPONSE_MALFORMED
    }

    /**
     * A phase is required, so phase() never returns null.
     */
    public ClientCredentialsExchangeException(Phase phase, String message) {
        super(message);
        this.phase = Objects.requireNonNull(phase, "phase must not be null");
    }

    public ClientCredentialsExchangeException(Phase phase, String message, Throwable cause) {
        super(message, cause);
        this.phase = Objects.requireNonNull(phase, "phase must not be null");
    }

    /**
     * Returns the step where the exchange failed. Never {@code null}.
     *
     * @return the phase.
     */
    public Phase phase() {
        return phase;
    }
}
