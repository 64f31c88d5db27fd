package co.alvovio.ankasecure.core.cli.interactive.util;

import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Properties;

/**
 * Turns the server URL an operator gives into the connection settings {@code openapi.scheme},
 * {@code openapi.host} and {@code openapi.port}, and words the connection failures the login
 * screens show.
 *
 * <p>The client talks to one origin with no path prefix, so a URL is accepted only as
 * {@code http(s)://host[:port]} with at most a trailing {@code /}; the scheme may be left out,
 * which means {@code https}.
 */
public final class ServerConfigUtil {

    private ServerConfigUtil() {
    }

    /**
     * Parses a server URL typed at a prompt and stores it in {@code props}.
     *
     * @param url   e.g. {@code https://ankasecure.example.com} or {@code ankasecure.example.com:443}
     * @param props the configuration to update
     * @throws IllegalArgumentException if the URL is not an http(s) origin with a host
     */
    public static void parseAndSetServerUrl(String url, Properties props) {
        parseAndSetServerUrl(url, props, null);
    }

    /**
     * Parses a server URL and stores scheme, host and port in {@code props}; the port defaults to
     * 443 for https and 80 for http. Nothing is stored when the URL is refused.
     *
     * @param url    e.g. {@code https://ankasecure.example.com} or {@code ankasecure.example.com:443}
     * @param props  the configuration to update
     * @param source where the URL came from, named in a refusal (e.g. {@code --url}); may be
     *               {@code null} when the caller names the source itself
     * @throws IllegalArgumentException if the URL is not an http(s) origin with a host
     */
    public static void parseAndSetServerUrl(String url, Properties props, String source) {
        String text = url == null ? "" : url.trim();
        if (text.isEmpty()) {
            throw refused(source, "it is empty");
        }
        // "host:443" would otherwise parse as scheme "host"; without "://" the scheme is https.
        if (!text.contains("://")) {
            text = "https://" + text;
        }
        URI uri;
        try {
            // new URI accepts hosts it cannot parse as a server name, such as ones containing
            // underscores. getHost is then null and the check below refuses them.
            uri = new URI(text);
        } catch (URISyntaxException e) {
            throw refused(source, "it is not a valid URL");
        }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        if (!scheme.equals("https") && !scheme.equals("http")) {
            throw refused(source, "the scheme must be https or http");
        }
        if (uri.getHost() == null || uri.getHost().isEmpty()) {
            throw refused(source, "it names no valid host");
        }
        if (uri.getRawUserInfo() != null) {
            throw refused(source, "user information (user@host) is not supported");
        }
        String path = uri.getRawPath();
        // && binds tighter than ||. The first three terms together allow an empty path or a lone
        // "/", and any query or fragment is refused.
        if (path != null && !path.isEmpty() && !path.equals("/")
                || uri.getRawQuery() != null || uri.getRawFragment() != null) {
            throw refused(source, "only scheme, host and port are used, so a path, query or fragment is not accepted");
        }
        int port = uri.getPort();
        if (port == -1) {
            port = scheme.equals("https") ? 443 : 80;
        } else if (port < 1 || port > 65535) {
            throw refused(source, "the port must be from 1 to 65535");
        }
        // The three settings are written only after every check has passed, so a refused URL
        // leaves props unchanged.
        props.setProperty("openapi.scheme", scheme);
        // The host is stored in lowercase. An IPv6 literal keeps the brackets that getHost
        // returns, as in "[::1]".
        props.setProperty("openapi.host", uri.getHost().toLowerCase(Locale.ROOT));
        props.setProperty("openapi.port", String.valueOf(port));
    }

    /**
     * The refusal of an {@code init} that names no server: no {@code --url}, no
     * {@code ANKASECURE_CRYPTO_SERVER_URL}, and no host in the configuration.
     *
     * @return the message
     */
    public static String missingServerUrlMessage() {
        return "No server URL is configured. Pass --url (e.g. https://ankasecure.example.com or "
                + "ankasecure.example.com:443) or set ANKASECURE_CRYPTO_SERVER_URL in the environment.";
    }

    /**
     * Words a login failure no more specific rule matched: the HTTP status when the server
     * answered, otherwise that it could not be reached, with the SDK's cleaned message.
     *
     * @param e the failure
     * @return the message to show
     */
    public static String formatConnectionError(AnkaSecureSdkException e) {
        String message = SdkErrorHandler.extractMessage(e);
        int status = e.getHttpStatus();
        // A status of 0 or below is taken to mean the server gave no response.
        if (status > 0) {
            return "The server answered with HTTP " + status + ": " + message;
        }
        return "Could not complete the request to the server: " + message;
    }

    private static IllegalArgumentException refused(String source, String reason) {
        // Without a source the reason stands alone, capitalized as "It is empty.". With one it
        // reads "--url is not a usable server URL: it is empty.".
        String text = source == null
                ? Character.toUpperCase(reason.charAt(0)) + reason.substring(1)
                : source + " is not a usable server URL: " + reason;
        return new IllegalArgumentException(text + ".");
    }
}
