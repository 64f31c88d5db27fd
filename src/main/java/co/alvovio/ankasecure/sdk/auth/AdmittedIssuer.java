package co.alvovio.ankasecure.sdk.auth;

import java.net.InetAddress;
import java.util.List;
import java.util.Objects;

import okhttp3.HttpUrl;

/**
 * An issuer the caller has admitted, together with the addresses it resolved to at the moment of admission.
 * <p>
 * Constructing one is a trust decision: it declares that this issuer is reached at these addresses. At least one
 * address must be pinned.
 */
public final class AdmittedIssuer {

    private final HttpUrl url;
    private final List<InetAddress> pinnedAddresses;

    AdmittedIssuer(HttpUrl url, List<InetAddress> pinnedAddresses) {
        this.url = Objects.requireNonNull(url, "url must not be null");
        // List.copyOf takes a snapshot, so later changes to the caller's list do not reach the
        // pins; it also rejects null elements.
        this.pinnedAddresses = List.copyOf(Objects.requireNonNull(pinnedAddresses, "pinnedAddresses must not be null"));
        // Checked after the copy, so the rule holds for the stored list that pinnedAddresses()
        // hands out.
        if (this.pinnedAddresses.isEmpty()) {
            throw new IllegalArgumentException("An admitted issuer must pin at least one address, or nothing could be "
                    + "dialled.");
        }
    }

    /**
     * The issuer URL.
     *
     * @return the issuer URL.
     */
    public HttpUrl url() {
        return url;
    }

    /**
     * The issuer's host, as the URL holds it (an IPv6 address without brackets).
     *
     * @return the host.
     */
    public String host() {
        return url.host();
    }

    /**
     * The issuer origin, {@code scheme://host:port}, with an IPv6 host bracketed and the port always made explicit.
     *
     * @return the normalised issuer origin.
     */
    public String origin() {
        return url.scheme() + "://" + hostInUrl() + ":" + url.port();
    }

    private String hostInUrl() {
        String host = url.host();
        // Only an IPv6 literal contains a colon once the URL has parsed it, so a colon is enough
        // to tell when brackets are needed.
        return host.indexOf(':') < 0 ? host : "[" + host + "]";
    }

    /**
     * The issuer rendered for a log or audit line: scheme, host and path, with any userinfo, query and fragment left
     * out.
     * <p>
     * The port is kept whenever it is not the scheme's default (compared via {@link HttpUrl#defaultPort}). A bare
     * {@code "/"} path is omitted; any other path is kept, so issuers that share a host but differ by path render
     * distinctly.
     *
     * @return the redacted issuer display label.
     */
    public String describe() {
        String path = url.encodedPath();
        String authority = url.port() == HttpUrl.defaultPort(url.scheme())
                ? url.scheme() + "://" + hostInUrl()
                : origin();
        return "/".equals(path) ? authority : authority + path;
    }

    /**
     * The addresses pinned for this issuer at admission.
     *
     * @return the admitted issuer's pinned addresses (unmodifiable, never empty).
     */
    public List<InetAddress> pinnedAddresses() {
        return pinnedAddresses;
    }

    @Override
    public String toString() {
        return describe();
    }
}
