package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.sdk.security.BearerToken;

import java.time.Duration;
import java.util.Objects;

/**
 * A bearer token together with the lifetime the issuer stated for it.
 *
 * <p>A non-positive lifetime is refused: an issuer that stated none gives no basis to believe a token lives on.
 *
 * @param token    the access token
 * @param lifetime the stated lifetime, strictly positive
 */
public record MintedToken(BearerToken token, Duration lifetime) {

    /**
     * A zero lifetime is refused just as a negative one is, so every MintedToken has a lifetime
     * strictly greater than zero.
     */
    public MintedToken(BearerToken token, Duration lifetime) {
        Objects.requireNonNull(token, "token must not be null");
        Objects.requireNonNull(lifetime, "lifetime must not be null");
        if (lifetime.isZero() || lifetime.isNegative()) {
            throw new IllegalArgumentException(
                    "A token lifetime must be positive; the issuer stated " + lifetime + ".");
        }
        this.token = token;
        this.lifetime = lifetime;
    }

    /**
     * Returns the token's characters as a new {@link String}, which cannot be overwritten afterwards.
     *
     * @return the credential exactly as it was issued
     */
    public String value() {
        // Each call makes a new String, which stays in memory until collected because a String
        // cannot be cleared.
        return new String(token.chars());
    }

    @Override
    public String toString() {
        // The token is shown through its own toString, which this record does not control.
        return "MintedToken[token=" + token + ", lifetime=" + lifetime + "]";
    }
}
