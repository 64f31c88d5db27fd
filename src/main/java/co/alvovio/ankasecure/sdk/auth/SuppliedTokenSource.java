package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.security.BearerToken;

import java.util.Map;
import java.util.Objects;

/**
 * Uses an access token minted by something else.
 *
 * <p>There is nothing to refresh here: once the token is discarded, this source cannot obtain another.
 *
 * <p>The token is held in a {@link BearerToken} that {@link #close()} and {@link #invalidate()} overwrite,
 * and the value leaves it only inside {@link #accessToken()}, to be written into the outgoing request.
 */
public final class SuppliedTokenSource implements TokenSource {

    private final AnkaSecureOpenApiClient client;
    private final BearerToken held;
    private volatile boolean discarded;

    /**
     * The String is copied into the BearerToken, but the caller's String itself cannot be cleared
     * here.
     */
    public SuppliedTokenSource(AnkaSecureOpenApiClient client, String token) {
        this.client = Objects.requireNonNull(client, "client must not be null");
        Objects.requireNonNull(token, "token must not be null");
        if (token.isBlank()) {
            throw new IllegalArgumentException("The supplied access token must not be blank.");
        }
        this.held = new BearerToken(token.toCharArray());
    }

    @Override
    public String accessToken() throws AnkaSecureSdkException {
        // Once discarded, every call fails, since this source has nothing to refresh with.
        if (discarded) {
            throw new AnkaSecureSdkException(
                    "The supplied access token was discarded and this source holds no credential to obtain"
                            + " another. Whatever produced the original token must produce a new one and a"
                            + " new session built from it.",
                    0,
                    null,
                    null,
                    Map.of("mechanism", AuthMechanism.SUPPLIED_TOKEN.name()));
        }
        // The value is materialised per use and handed to the HTTP client.
        String value = new String(held.chars());
        client.applyBearerToken(value);
        return value;
    }

    @Override
    public void invalidate() {
        /*
         * This source cannot obtain a replacement, so it discards its token and also clears the client, which
         * must not keep speaking a credential that has been refused.
         */
        if (!discarded) {
            // The flag is set before the token is cleared, so a concurrent caller that reads it as
            // true never materialises the cleared chars.
            discarded = true;
            held.clear();
        }
        // The client is cleared on every call, even a repeat, so a token set elsewhere after the
        // first discard is also removed.
        client.clearBearerToken();
    }

    @Override
    public void close() {
        // Closing and invalidating are the same here: both discard the token and clear the
        // client's bearer token.
        invalidate();
    }

    @Override
    public AuthMechanism mechanism() {
        return AuthMechanism.SUPPLIED_TOKEN;
    }

    @Override
    public String toString() {
        return "SuppliedTokenSource[token=" + held + "]";
    }
}
