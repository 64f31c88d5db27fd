package co.alvovio.ankasecure.sdk.transport;

import java.io.IOException;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Refuses any request that does not go to the configured origin.
 *
 * <p>Only scheme, host and port are compared; the path and query are not
 * checked. This keeps handles a server returns from steering the client to
 * another host.
 *
 * <p>It carries no keys, no body, no state: it reads the URL, it does not
 * cache it, and on a refusal it names only the destination scheme, host and
 * port.
 */
public final class ConfiguredOriginInterceptor implements Interceptor {

    private final String scheme;
    private final String host;
    private final int port;

    /**
     * @param configuredBaseUrl the base URL the builder validated; its scheme,
     *         host and port are the only origin this interceptor will allow.
     */
    public ConfiguredOriginInterceptor(String configuredBaseUrl) {
        Objects.requireNonNull(configuredBaseUrl, "configuredBaseUrl must not be null");
        HttpUrl parsed = HttpUrl.parse(configuredBaseUrl);
        if (parsed == null) {
            throw new IllegalArgumentException(
                    "The configured base URL is not a usable HTTP URL: " + configuredBaseUrl);
        }
        this.scheme = parsed.scheme();
        this.host = parsed.host();
        this.port = parsed.port();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        if (!permits(url)) {
            throw new IOException(
                    "Refusing to send a request to " + url.scheme() + "://" + inUrl(url.host())
                            + ":" + url.port() + ". This SDK talks to exactly one origin, "
                            + origin() + ", the one it was configured with. Nothing a server"
                            + " returns can change that.");
        }
        return chain.proceed(request);
    }

    /** Whether {@code url} is on the configured origin. */
    public boolean permits(HttpUrl url) {
        // HttpUrl already lowercases hosts. The equalsIgnoreCase calls only guard comparisons
        // against values from elsewhere.
        return url != null
                && scheme.equalsIgnoreCase(url.scheme())
                && host.equalsIgnoreCase(url.host())
                && port == url.port();
    }

    /** The single origin this interceptor will reach, for error messages. */
    public String origin() {
        return scheme + "://" + inUrl(host) + ":" + port;
    }

    /** Wraps an IPv6 literal in brackets so it reads as a URL host. */
    private static String inUrl(String candidate) {
        // Only an IPv6 literal can contain ':' in HttpUrl.host(), so any colon means the host
        // needs brackets.
        return candidate.indexOf(':') < 0 ? candidate : "[" + candidate + "]";
    }

    /** Shows the configured origin only. */
    @Override
    public String toString() {
        return "ConfiguredOriginInterceptor[" + origin() + "]";
    }
}
