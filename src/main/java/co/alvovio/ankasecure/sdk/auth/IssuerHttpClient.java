package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.sdk.transport.ConfiguredOriginInterceptor;

import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The single HTTP client behind every call an external token acquisition makes.
 *
 * <p>It is built once, from an {@link AdmittedIssuer}. The {@link ConfiguredOriginInterceptor} is installed
 * on both of OkHttp's interceptor layers. {@code followRedirects} and {@code followSslRedirects} are off, so
 * a redirect from the issuer is returned to the caller and not followed to another origin.
 *
 * <p>DNS is pinned: {@link PinnedAddressDns} returns the addresses the screen inspected, so OkHttp does not
 * resolve the host a second time and cannot dial an address that was never screened.
 *
 * <p><b>A configured proxy is refused, not followed.</b> When {@link ProxySelector#getDefault()} returns a
 * real proxy for the issuer, building this client fails, because a proxy resolves the host itself and the
 * pinned addresses would never be dialled. The only bypass is {@link #ALLOW_PROXY_ENV_VARIABLE} set to
 * {@link #ALLOW_PROXY_ENV_VALUE} in the process environment, and using it logs a warning to the user log.
 */
public final class IssuerHttpClient implements AutoCloseable {

    /** The bound on establishing a connection to an external issuer. */
    public static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);

    /** The bound on a single read or write. */
    public static final Duration READ_TIMEOUT = Duration.ofSeconds(10);

    /** The bound on a whole call. */
    public static final Duration CALL_TIMEOUT = Duration.ofSeconds(20);

    /**
     * The one environment variable the proxy guard reads.
     *
     * <p>It comes from the process environment rather than from a configuration file, so a file cannot widen
     * where a credential is sent.
     */
    public static final String ALLOW_PROXY_ENV_VARIABLE = "ANKASECURE_ALLOW_PROXIED_EXTERNAL_ISSUER";

    /** The only value of {@link #ALLOW_PROXY_ENV_VARIABLE} that enables a proxy. */
    public static final String ALLOW_PROXY_ENV_VALUE = "1";

    /*
     * The user log, named for its destination rather than for this class, so a warning aimed at an operator
     * lands where the CLI writes for an operator.
     */
    private static final Logger userLogger = LoggerFactory.getLogger("co.alvovio.cli.user");

    private final AdmittedIssuer issuer;
    private final OkHttpClient okHttpClient;

    private IssuerHttpClient(AdmittedIssuer issuer, OkHttpClient okHttpClient) {
        this.issuer = issuer;
        this.okHttpClient = okHttpClient;
    }

    /**
     * Builds a client for one admitted issuer, dialling the address set the screen inspected and the origin it
     * admitted.
     */
    public static IssuerHttpClient forIssuer(AdmittedIssuer issuer) {
        Objects.requireNonNull(issuer, "issuer must not be null");
        return new IssuerHttpClient(issuer, baseBuilder(issuer).build());
    }

    /**
     * Builds a client that additionally trusts {@code trustManager}.
     *
     * <p>Package-private so that widening the trusted certificate authorities stays internal to this package.
     *
     * @param factory      the socket factory the corresponding {@link javax.net.ssl.SSLContext} produced
     * @param trustManager the trust manager that factory is bound to
     */
    static IssuerHttpClient forIssuerTrusting(
            AdmittedIssuer issuer, SSLSocketFactory factory, X509TrustManager trustManager) {
        Objects.requireNonNull(issuer, "issuer must not be null");
        Objects.requireNonNull(factory, "factory must not be null");
        Objects.requireNonNull(trustManager, "trustManager must not be null");
        return new IssuerHttpClient(issuer, baseBuilder(issuer)
                .sslSocketFactory(factory, trustManager)
                .build());
    }

    private static OkHttpClient.Builder baseBuilder(AdmittedIssuer issuer) {
        // One instance serves both layers: the application interceptor sees each call once, and
        // the network interceptor sees each connection-level request.
        ConfiguredOriginInterceptor pin = new ConfiguredOriginInterceptor(issuer.origin());
        // Redirects are off because a followed redirect could take the form body, with its
        // credential, to an origin the interceptor was not built for.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .dns(new PinnedAddressDns(issuer.host(), issuer.pinnedAddresses()))
                .addInterceptor(pin)
                .addNetworkInterceptor(pin)
                .followRedirects(false)
                .followSslRedirects(false)
                .connectTimeout(CONNECT_TIMEOUT)
                .readTimeout(READ_TIMEOUT)
                .writeTimeout(READ_TIMEOUT)
                .callTimeout(CALL_TIMEOUT);
        // The proxy check runs while the client is being built, so a refused proxy fails creation
        // rather than a later call.
        if (proxiedIssuerAllowed()) {
            /*
             * The operator allowed a proxy in this process's environment, so the builder keeps its default
             * selector. The warning names what was given up; when no proxy is configured it says nothing.
             */
            Proxy reported = configuredProxy(issuer);
            // The warning is given only when the selector actually reports a proxy for this
            // issuer's URI; the allowance alone logs nothing.
            if (reported != null) {
                userLogger.warn("Reaching the external issuer {} through the proxy this JVM is configured with,"
                        + " because {}={} is set in this process environment. The proxy resolves the issuer"
                        + " name itself, so the addresses this SDK screened are not the ones dialled.",
                        issuer.describe(), ALLOW_PROXY_ENV_VARIABLE, ALLOW_PROXY_ENV_VALUE);
            }
            return builder;
        }
        // Throws when a proxy is reported; otherwise building continues with the proxy pinned off.
        refuseIfProxied(issuer);
        /*
         * An explicit {@link Proxy#NO_PROXY}, so the default selector is not consulted again at connect time.
         */
        return builder.proxy(Proxy.NO_PROXY);
    }

    /**
     * Whether {@link #ALLOW_PROXY_ENV_VARIABLE} is set to {@link #ALLOW_PROXY_ENV_VALUE} in this process.
     *
     * <p>Compared exactly, never trimmed or lower-cased.
     */
    public static boolean proxiedIssuerAllowed() {
        // An unset variable gives null from getenv, which equals nothing, so the default is to
        // refuse a proxy.
        return ALLOW_PROXY_ENV_VALUE.equals(System.getenv(ALLOW_PROXY_ENV_VARIABLE));
    }

    private static void refuseIfProxied(AdmittedIssuer issuer) {
        Proxy reported = configuredProxy(issuer);
        if (reported == null) {
            return;
        }
        throw new ExternalTokenException("The external issuer " + issuer.describe()
                + " would be reached through a proxy this JVM is configured with, and this SDK will not do"
                + " that silently: a proxied request hands the issuer NAME to the proxy, which resolves it,"
                + " so the addresses this SDK screened and pinned are never dialled and the egress screening"
                + " that admitted this issuer is void. Either remove the proxy for this host (the"
                + " https.proxyHost / http.proxyHost system properties, http.nonProxyHosts, or an installed"
                + " java.net.ProxySelector), or set " + ALLOW_PROXY_ENV_VARIABLE + "=" + ALLOW_PROXY_ENV_VALUE
                + " in this process environment to accept the loss of that screening. It is deliberately not"
                + " settable from a configuration file, because a configuration file must never widen where"
                + " this process posts a credential.");
    }

    /**
     * What {@link ProxySelector#getDefault()} reports for this issuer, or {@code null} for a direct connection.
     *
     * @return the first non-direct proxy, or {@code null}
     */
    private static Proxy configuredProxy(AdmittedIssuer issuer) {
        ProxySelector selector = ProxySelector.getDefault();
        if (selector == null) {
            return null;
        }
        // The selector is asked with the issuer's own URI, so a per-host exclusion such as
        // http.nonProxyHosts is respected.
        List<Proxy> proxies = selector.select(issuer.url().uri());
        if (proxies == null) {
            return null;
        }
        // Any entry whose type is not DIRECT is a proxy, and one suffices.
        for (Proxy proxy : proxies) {
            // Null entries are skipped, and a list holding only DIRECT entries counts as no proxy.
            if (proxy != null && proxy.type() != Proxy.Type.DIRECT) {
                return proxy;
            }
        }
        return null;
    }

    /** Returns the underlying OkHttp client. */
    public OkHttpClient okHttpClient() {
        return okHttpClient;
    }

    /** Returns the admitted issuer this client talks to. */
    public AdmittedIssuer issuer() {
        return issuer;
    }

    /** Returns the origin every request from this client must carry. */
    public String origin() {
        return issuer.origin();
    }

    /**
     * Releases the client's threads and pooled connections.
     */
    @Override
    public void close() {
        // Shutdown lets queued and running calls finish but accepts no new ones; pooled idle
        // connections are then closed.
        okHttpClient.dispatcher().executorService().shutdown();
        okHttpClient.connectionPool().evictAll();
    }

    @Override
    public String toString() {
        return "IssuerHttpClient[" + issuer.origin() + "]";
    }

    /**
     * Resolves the admitted host to the addresses the screen inspected, and to nothing else.
     *
     * <p>A second resolution inside OkHttp would have no screen in front of it, and a short-lived answer could
     * point at a private address. A host other than the admitted one is refused.
     */
    private static final class PinnedAddressDns implements Dns {
        private final String host;
        private final List<InetAddress> pinned;

        private PinnedAddressDns(String host, List<InetAddress> pinned) {
            this.host = host;
            this.pinned = pinned;
        }

        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            // The host is compared without regard to case, as DNS names are case-insensitive; any
            // other name fails as an unknown host instead of resolving.
            if (!host.equalsIgnoreCase(hostname)) {
                throw new UnknownHostException("This client resolves only " + host
                        + ", the host admitted for this issuer"
                        + "; it was asked for " + hostname + ".");
            }
            // The same pinned list is returned on every lookup; nothing here re-resolves the name.
            return pinned;
        }

        @Override
        public String toString() {
            return "PinnedAddressDns[" + host + " -> " + pinned + "]";
        }
    }
}
