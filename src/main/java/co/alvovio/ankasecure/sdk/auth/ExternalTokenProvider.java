package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.sdk.security.SecretChars;

/**
 * Obtains the external access token a {@link FederatedAssertionTokenSource} presents to ANKASecure as a
 * federated assertion.
 *
 * <p>One implementation exists per {@link ExternalTokenSourceKind}. An implementation's failures are
 * {@link ExternalTokenException}s whose messages never contain the token text.
 */
public interface ExternalTokenProvider extends AutoCloseable {

    /**
     * Returns the current external token.
     *
     * @return the token, owned by the caller, who closes it once it has been presented.
     * @throws ExternalTokenException when no token can be obtained.
     * @throws IllegalStateException when this provider has been closed.
     */
    SecretChars fetchExternalToken();

    /**
     * How this provider obtains its token.
     *
     * @return the kind of source.
     */
    ExternalTokenSourceKind kind();

    /**
     * Records that the token most recently handed out was refused, so a cached one is not handed out
     * again. A provider that caches nothing does nothing.
     */
    void invalidate();

    /**
     * Names the source for a message, without any token text or secret.
     *
     * @return a short description, such as {@code "the external token file /run/token"}.
     */
    String describe();

    /**
     * Releases whatever the provider holds and zeroizes its copies of secret material. Idempotent.
     */
    @Override
    void close();
}
