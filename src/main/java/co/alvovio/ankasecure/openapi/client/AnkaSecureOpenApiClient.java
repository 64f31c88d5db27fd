package co.alvovio.ankasecure.openapi.client;

import co.alvovio.ankasecure.openapi.client.override.AnalyzePkcs7StreamerRequest;
import co.alvovio.ankasecure.openapi.client.override.ConvertPkcs7StreamerRequest;
import co.alvovio.ankasecure.openapi.client.override.DecryptStreamerRequest;
import co.alvovio.ankasecure.openapi.client.override.DecryptVerifyStreamerRequest;
import co.alvovio.ankasecure.openapi.client.override.DuplexMultipartBody;
import co.alvovio.ankasecure.openapi.client.override.EncryptStreamerRequest;
import co.alvovio.ankasecure.openapi.client.override.EncryptUtilityStreamerRequest;
import co.alvovio.ankasecure.openapi.client.override.ReencryptStreamerRequest;
import co.alvovio.ankasecure.openapi.client.override.ResignStreamerRequest;
import co.alvovio.ankasecure.openapi.client.override.SignEncryptStreamerRequest;
import co.alvovio.ankasecure.openapi.client.override.SignStreamerRequest;
import co.alvovio.ankasecure.openapi.client.override.VerifySignatureUtilityStreamerRequest;
import co.alvovio.ankasecure.openapi.client.override.VerifyStreamerRequest;
import co.alvovio.ankasecure.sdk.auth.MintedToken;
import co.alvovio.ankasecure.sdk.client.ApiClientFactory;
import co.alvovio.ankasecure.sdk.exception.Http2RequiredException;
import co.alvovio.ankasecure.sdk.exception.LocalFileException;
import co.alvovio.ankasecure.sdk.exception.SdkErrorCode;
import co.alvovio.ankasecure.sdk.exception.StreamIntegrityException;
import co.alvovio.ankasecure.sdk.exception.StreamWriteFailedException;
import co.alvovio.ankasecure.sdk.internal.io.SidecarFileWriter;
import co.alvovio.ankasecure.sdk.internal.io.StreamVerdictView;
import co.alvovio.ankasecure.sdk.internal.util.ExceptionTranslator;
import co.alvovio.ankasecure.sdk.internal.util.ResponseContract;
import co.alvovio.ankasecure.sdk.internal.util.VerifySignatureResultMapper;
import co.alvovio.ankasecure.sdk.internal.util.VersionInfo;
import co.alvovio.ankasecure.sdk.meta.HeaderMetaParser;
import co.alvovio.ankasecure.sdk.model.OverwritePolicy;
import co.alvovio.ankasecure.sdk.model.SignEncryptStreamOptions;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.ankasecure.sdk.security.BearerToken;
import co.alvovio.ankasecure.sdk.security.SecretChars;
import co.alvovio.ankasecure.sdk.transport.ConfiguredOriginInterceptor;
import co.alvovio.ankasecure.sdk.transport.PqcSessionManager;
import co.alvovio.ankasecure.sdk.transport.PqcTransportConfig;
import co.alvovio.ankasecure.sdk.transport.PqcTransportInterceptor;
import co.alvovio.ankasecure.sdk.util.CryptoRandomProvider;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.api.AlgorithmCatalogApi;
import co.alvovio.secure.client.api.InteroperabilityApi;
import co.alvovio.secure.client.api.KeyQueryApi;
import co.alvovio.secure.client.api.MigrationApi;
import co.alvovio.secure.client.api.SecureApi;
import co.alvovio.secure.client.api.SecureStreamingApi;
import co.alvovio.secure.client.api.TokenManagementApi;
import co.alvovio.secure.client.invoker.ApiCallback;
import co.alvovio.secure.client.invoker.ApiClient;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.invoker.JSON;
import co.alvovio.secure.client.invoker.StringUtil;
import co.alvovio.secure.client.invoker.auth.HttpBearerAuth;
import co.alvovio.secure.client.model.CryptoUtilityApi;
import co.alvovio.secure.client.model.DecryptJweRequest;
import co.alvovio.secure.client.model.DecryptResponse;
import co.alvovio.secure.client.model.DecryptVerifyRequest;
import co.alvovio.secure.client.model.DecryptVerifyResponse;
import co.alvovio.secure.client.model.EncryptJweResponse;
import co.alvovio.secure.client.model.EncryptRequest;
import co.alvovio.secure.client.model.EncryptStreamRequest;
import co.alvovio.secure.client.model.KeyPageResponse;
import co.alvovio.secure.client.model.KeySummaryResponse;
import co.alvovio.secure.client.model.Pkcs7AnalysisRequest;
import co.alvovio.secure.client.model.Pkcs7AnalysisResponse;
import co.alvovio.secure.client.model.Pkcs7ConversionRequest;
import co.alvovio.secure.client.model.Pkcs7ConversionResponse;
import co.alvovio.secure.client.model.Pkcs7ConversionStreamRequest;
import co.alvovio.secure.client.model.ReencryptJweRequest;
import co.alvovio.secure.client.model.ReencryptJweResponse;
import co.alvovio.secure.client.model.ResignDetachedJwsStreamRequest;
import co.alvovio.secure.client.model.ResignJwsRequest;
import co.alvovio.secure.client.model.ResignJwsResponse;
import co.alvovio.secure.client.model.SignEncryptRequest;
import co.alvovio.secure.client.model.SignEncryptResponse;
import co.alvovio.secure.client.model.SignJwsResponse;
import co.alvovio.secure.client.model.SignRequest;
import co.alvovio.secure.client.model.SignStreamRequest;
import co.alvovio.secure.client.model.SignatureUtilityApi;
import co.alvovio.secure.client.model.SupportedAlgorithm;
import co.alvovio.secure.client.model.TokenResponse;
import co.alvovio.secure.client.model.VerifyDetachedJwsStreamRequest;
import co.alvovio.secure.client.model.VerifyJwsRequest;
import co.alvovio.secure.client.model.VerifySignatureResponse;
import co.alvovio.secure.client.pqc.api.PqcHandshakeApi;
import co.alvovio.secure.client.pqc.model.PqcHandshakeRequest;
import co.alvovio.secure.client.pqc.model.PqcHandshakeResponse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Credentials;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OpenAPI client wrapper
 *
 * Includes:
 *   - Basic & advanced OkHttpClient configs
 *   - PQC (Post-Quantum Crypto) config and session logic
 *   - Insecure TLS, proxy, wire logging, progress monitoring
 *   - Streaming-based encryption/decryption endpoints
 *       (encryptFileStream, decryptFileStream, etc.)
 */
public final class AnkaSecureOpenApiClient {

    /** The user-agent string sent in all HTTP requests. */
    private static final String USER_AGENT = "ANKASecure CLI " + VersionInfo.getVersion();

    // ───────── logging channels ─────────
    private static final Logger userLogger = LoggerFactory.getLogger("co.alvovio.cli.user");
    private static final Logger devLogger  = LoggerFactory.getLogger("co.alvovio.cli.dev");

    /**
     * Compared against String.length(), so the limit counts UTF-16 chars, not bytes.
     */
    private static final int MAX_CLIENT_ID_LENGTH = 256;
    private static final int MAX_CLIENT_SECRET_LENGTH = 512;

    /** Assertion type used by {@code authenticateApplicationWithFederatedAssertion}. */
    private static final String CLIENT_ASSERTION_TYPE_FEDERATED_JWT = "urn:alvovio:params:oauth:client-assertion-type:federated-jwt";

    /**
     * Pattern to extract multipart boundary from Content-Type header.
     * Captures boundary between 'boundary=' and ';', accounting for optional quotes.
     * Case-insensitive to handle 'Boundary', 'BOUNDARY', etc.
     */
    private static final Pattern BOUNDARY_PATTERN =
        Pattern.compile("boundary=(\"?[^\";]+\"?)", Pattern.CASE_INSENSITIVE);

    private final ResourceBundle messages;
    private final Properties cliProperties;

    // ───────── core API objects ─────────
    private final ApiClient apiClient;

    // ───────── PQC ─────────
    private final co.alvovio.secure.client.pqc.invoker.ApiClient pqcApiClient;
    /** When true, the "insecure TLS" warning is not logged. */
    private final boolean suppressInsecureWarning;

    // ───────── generated API wrappers ─────────
    private final TokenManagementApi tokenManagementApi;
    private final AlgorithmCatalogApi algorithmCatalogApi;
    private final KeyQueryApi keyQueryApi;
    private final SecureApi secureApi;
    private final SecureStreamingApi streamingApi;
    private final MigrationApi migrationApi;
    private final InteroperabilityApi interoperabilityApi;
    private final PqcHandshakeApi pqcHandshakeApi;

    // ───────── PQC session manager ─────────
    private PqcSessionManager pqcSessionManager;

    // ───────── progress / timing ─────────
    private boolean progressBarEnabled;
    private boolean timingMetricsEnabled;

    /**
     * Optional factory for HTTP-client event listeners. When non-{@code null}, every
     * per-request streaming client built by {@link #createTemporaryStreamingClient()}
     * is given {@link okhttp3.OkHttpClient.Builder#eventListenerFactory(EventListener.Factory)}
     * with this factory.
     *
     * <p>Null means "use no listener". The factory is installed via
     * {@link #withStreamingEventListenerFactory} and read each time
     * {@code createTemporaryStreamingClient()} runs. {@code volatile}
     * gives safe cross-thread visibility.
     */
    private volatile EventListener.Factory streamingEventListenerFactory;

    /**
     * Returns the Properties instance containing user-supplied CLI config.
     */
    public Properties getCliProperties() {
        return cliProperties;
    }

    /**
     * Constructor #1 (basic): configures advanced features if flags are set.
     */
    public AnkaSecureOpenApiClient(ResourceBundle messages, Properties cliProperties) {
        this(messages, cliProperties, false);
    }

    /**
     * Constructor #1a: basic constructor with an explicit {@code suppressInsecureWarning} flag.
     * The standard constructor delegates here with the flag set to {@code false}.
     */
    public AnkaSecureOpenApiClient(ResourceBundle messages,
                                   Properties cliProperties,
                                   boolean suppressInsecureWarning) {
        // Assigned first because applyServerVariables and configureHttpClient both read
        // cliProperties; the API wrappers are created only after the HTTP client is in place.
        this.messages       = messages;
        this.cliProperties  = cliProperties;
        this.suppressInsecureWarning = suppressInsecureWarning;

        // 1) Create default JSON/HTTP API client
        this.apiClient = ApiClientFactory.createStandardClient();
        this.apiClient.setUserAgent(USER_AGENT);

        // 2) Create a separate PQC-based API client for handshake
        this.pqcApiClient = new co.alvovio.secure.client.pqc.invoker.ApiClient();
        this.pqcApiClient.setUserAgent(USER_AGENT);

        // 3) Possibly override base path from cliProperties scheme/host/port
        applyServerVariables();

        // 4) Build or replace the default OkHttpClient (with observability, PQC interceptor)
        configureHttpClient();

        // 5) Generated APIs
        this.tokenManagementApi = new TokenManagementApi(this.apiClient);
        this.algorithmCatalogApi = new AlgorithmCatalogApi(this.apiClient);
        this.keyQueryApi     = new KeyQueryApi(this.apiClient);
        this.secureApi       = new SecureApi(this.apiClient);
        this.streamingApi    = new SecureStreamingApi(this.apiClient);
        this.migrationApi    = new MigrationApi(this.apiClient);
        this.interoperabilityApi = new InteroperabilityApi(this.apiClient);

        // 6) PQC handshake endpoints (use pqcApiClient)
        this.pqcHandshakeApi = new PqcHandshakeApi(this.pqcApiClient);
    }

    /**
     * Constructor #2: manual token injection.
     */
    public AnkaSecureOpenApiClient(ResourceBundle messages,
                                   Properties cliProperties,
                                   String manualAccessToken) {
        this(messages, cliProperties, manualAccessToken, false);
    }

    /**
     * Constructor #2 with explicit security-warning suppression flag; when {@code true}
     * the "insecure TLS" warning is not logged.
     */
    public AnkaSecureOpenApiClient(ResourceBundle messages,
                                   Properties cliProperties,
                                   String manualAccessToken,
                                   boolean suppressInsecureWarning) {
        this.messages       = messages;
        this.cliProperties  = cliProperties;
        this.suppressInsecureWarning = suppressInsecureWarning;

        // 1) default JSON/HTTP client
        this.apiClient = ApiClientFactory.createStandardClient();
        this.apiClient.setUserAgent(USER_AGENT);

        // 2) PQC-based client for handshake
        this.pqcApiClient = new co.alvovio.secure.client.pqc.invoker.ApiClient();
        this.pqcApiClient.setUserAgent(USER_AGENT);

        // 3) scheme/host/port override
        applyServerVariables();

        // 4) http config (incl. advanced PQC, logging, etc.)
        configureHttpClient();

        // 5) Insert the provided Bearer token
        applyBearerToken(manualAccessToken);

        // 6) create typed endpoints
        this.tokenManagementApi = new TokenManagementApi(this.apiClient);
        this.algorithmCatalogApi = new AlgorithmCatalogApi(this.apiClient);
        this.keyQueryApi     = new KeyQueryApi(this.apiClient);
        this.secureApi       = new SecureApi(this.apiClient);
        this.streamingApi    = new SecureStreamingApi(this.apiClient);
        this.migrationApi    = new MigrationApi(this.apiClient);
        this.interoperabilityApi = new InteroperabilityApi(this.apiClient);

        // 7) PQC-based handshake
        this.pqcHandshakeApi = new PqcHandshakeApi(this.pqcApiClient);

        // 8) Log
        devLogger.info("AnkaSecureOpenApiClient initialized with manually injected token.");
    }

    private void applyServerVariables() {
        String scheme = cliProperties.getProperty("openapi.scheme");
        String host   = cliProperties.getProperty("openapi.host");
        String port   = cliProperties.getProperty("openapi.port");

        // All three properties are required. If any is missing the generated defaults stay here,
        // though configureHttpClient later sets a base path from whatever is present.
        if (!isNullOrBlank(scheme) && !isNullOrBlank(host) && !isNullOrBlank(port)) {
            // Force the ApiClient to use our chosen host/scheme/port instead of the default ${host}
            apiClient.setServerIndex(0);
            Map<String, String> serverVars = new HashMap<>();
            serverVars.put("scheme", scheme);
            serverVars.put("host",   host);
            serverVars.put("port",   port);
            apiClient.setServerVariables(serverVars);

            // Immediately reflect them in the base path
            apiClient.setBasePath(host);

            // Also apply to pqcApiClient
            pqcApiClient.setServerIndex(0);
            // Copied so the two clients never share one mutable map.
            pqcApiClient.setServerVariables(new HashMap<>(serverVars));
            pqcApiClient.setBasePath(host);

            userLogger.debug("Server variables => scheme={}, host={}, port={}", scheme, host, port);
            devLogger.info("Server variables => scheme={}, host={}, port={}", scheme, host, port);
        } else {
            devLogger.info("No valid scheme/host/port found or incomplete. Using defaults from codegen.");
        }
    }

    private void configureHttpClient() {
        // 1) Timeouts
        int connectTimeoutMs = parseIntOrDefault(cliProperties.getProperty("openapi.connectTimeoutMs"), 10000);
        // Defaults are 10000 ms connect and 30000 ms read and write. Blank or non-numeric values
        // fall back; 0 means no timeout to OkHttp, and a negative value makes the builder throw.
        int readTimeoutMs    = parseIntOrDefault(cliProperties.getProperty("openapi.readTimeoutMs"), 30000);
        int writeTimeoutMs   = parseIntOrDefault(cliProperties.getProperty("openapi.writeTimeoutMs"), 30000);

        // 2) Debugging
        boolean debugging = Boolean.parseBoolean(cliProperties.getProperty("openapi.debugging", "false"));

        // 3) Insecure TLS
        boolean insecureSkipTlsVerify = Boolean.parseBoolean(
            cliProperties.getProperty("openapi.insecureSkipTlsVerify", "false"));

        // 4) Progress/timing
        this.progressBarEnabled    = Boolean.parseBoolean(cliProperties.getProperty("openapi.enableProgressBar","false"));
        this.timingMetricsEnabled  = Boolean.parseBoolean(cliProperties.getProperty("openapi.enableTimingMetrics","false"));

        // 5) Proxy
        String proxyHost     = cliProperties.getProperty("openapi.proxyHost");
        String proxyPort     = cliProperties.getProperty("openapi.proxyPort");
        String proxyUser     = cliProperties.getProperty("openapi.proxyUser");
        String proxyPass     = cliProperties.getProperty("openapi.proxyPassword");

        // 6) HTTP/2 enablement flag (default: true)
        boolean http2Enabled = parseBooleanOrDefault(cliProperties.getProperty("okhttp.http2.enabled"), true);
        // OkHttp requires HTTP_1_1 in the list unless only H2_PRIOR_KNOWLEDGE is used, so HTTP/2
        // is offered alongside it and the server chooses.
        List<Protocol> protocols = http2Enabled
                ? List.of(Protocol.HTTP_2, Protocol.HTTP_1_1)
                : List.of(Protocol.HTTP_1_1);

        // 7) Build the OkHttpClient step-by-step
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
            // Redirects are never followed.
            .followRedirects(false)
            .followSslRedirects(false)
            .protocols(protocols);

        // 8) Proxy config
        if (!isNullOrBlank(proxyHost) && !isNullOrBlank(proxyPort)) {
            try {
                // A non-numeric port skips the proxy with a warning, and connections go direct.
                int p = Integer.parseInt(proxyPort);
                builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, p)));
                if (!isNullOrBlank(proxyUser) && !isNullOrBlank(proxyPass)) {
                    // OkHttp calls this on a 407 challenge. It is installed only when both user
                    // and password are set.
                    builder.proxyAuthenticator((route, resp) -> {
                        String cred = Credentials.basic(proxyUser, proxyPass);
                        return resp.request().newBuilder()
                                .header("Proxy-Authorization", cred)
                                .build();
                    });
                }
                userLogger.debug("Configured proxy ⇒ host={}, port={}, user={}", proxyHost, proxyPort, proxyUser);
            } catch (NumberFormatException ex) {
                userLogger.warn("Invalid proxy port: '{}'", proxyPort);
                devLogger.trace("Invalid proxy port: '{}'", proxyPort, ex);
            }
        }

        // 9) Insecure TLS
        if (insecureSkipTlsVerify) {
            try {
                final TrustManager[] trustAll = new TrustManager[]{ new TrustAllX509() };
                final SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustAll, CryptoRandomProvider.get());
                builder.sslSocketFactory(sc.getSocketFactory(), (X509TrustManager) trustAll[0])
                       .hostnameVerifier((hostname, session) -> true);
                // Only the warning depends on suppressInsecureWarning; the trust-all setup is
                // installed either way.
                if (!suppressInsecureWarning) {
                    userLogger.warn("********************************************************");
                    userLogger.warn("* insecureSkipTlsVerify=true  ->  Trusting ALL certificates!");
                    userLogger.warn("********************************************************");
                }
            } catch (Exception e) {
                // If setup fails, the builder keeps its default certificate and hostname checks,
                // and only a trace log records it.
                devLogger.trace("Error enabling insecure TLS: {}", e.getMessage(), e);
            }
        }

        // 10) Progress bar: only ADD a network interceptor; do NOT remove non-network ones.
        if (progressBarEnabled) {
            // Network interceptors run in the order added: progress wrapper, multipart
            // Content-Type rewrite, HTTP/2 guard, origin pin. The guard therefore sees the
            // progress wrapper, not the original body.
            builder.addNetworkInterceptor(new ProgressInterceptor());
            devLogger.debug("Enabled progress bar for streaming uploads.");
        }

        // 10a) Content-Type boundary-separator fix for multipart requests (e.g., "multipart/mixed;boundary=X")
        builder.addNetworkInterceptor(new ContentTypeFixInterceptor());

        // 10b) Reject a duplex (streaming) upload when HTTP/2 is disabled or was not negotiated.
        builder.addNetworkInterceptor(new Http2RequiredForDuplexInterceptor(http2Enabled));

        // 10c) Drop explicit Content-Type on multipart requests so the body's own type is used.
        builder.addInterceptor(new MultipartContentTypeInterceptor());

        // 11) PQC transport interceptor
        PqcTransportConfig pqcConfig = new PqcTransportConfig(cliProperties);
        // Application interceptors run in the order added: multipart Content-Type removal, PQC
        // transport, header logger, origin pin. The logger therefore shows the request after PQC
        // changed it. This also hands this to PqcSessionManager while the API wrapper fields are
        // still null.
        if (pqcConfig.isEnabled()) {
            // Initialize session manager
            this.pqcSessionManager = new PqcSessionManager(this, pqcConfig);
            // Add interceptor
            builder.addInterceptor(new PqcTransportInterceptor(pqcConfig, this.pqcSessionManager));
            devLogger.info("PQC transport interceptor enabled with KEM='{}'", pqcConfig.getKemAlgorithm());
        }

        // 12) HTTP logging (headers only)
        if (debugging) {
            // SECURITY: NEVER use BODY level - it logs OAuth credentials and file content
            // Use HEADERS level with sensitive headers redacted
            builder.addInterceptor(newHeaderLogger("[HTTP]"));
            devLogger.warn("HTTP debugging enabled - logging HEADERS only (not BODY to protect credentials)");
        }

        // 12a) Origin pin: bind requests to the configured origin.
        ConfiguredOriginInterceptor originPin = new ConfiguredOriginInterceptor(
                cliProperties.getProperty("openapi.scheme", "https") + "://"
                        + cliProperties.getProperty("openapi.host", "gateway.example") + ":"
                        + cliProperties.getProperty("openapi.port", "443"));
        builder.addInterceptor(originPin);
        // Added as both kinds. The application copy sees the request as the caller built it; the
        // network copy sees every request actually sent, including retries.
        builder.addNetworkInterceptor(originPin);

        // 13) Build & replace in both ApiClients
        OkHttpClient newClient = builder.build();
        // Both clients share one OkHttpClient, so handshake calls pass through the same
        // interceptors, PQC included, and the same connection pool.
        this.apiClient.setHttpClient(newClient);
        this.pqcApiClient.setHttpClient(newClient);

        // 14) Reapply base path from cliProperties
        String scheme = cliProperties.getProperty("openapi.scheme", "https");
        String host   = cliProperties.getProperty("openapi.host", "gateway.example");
        String port   = cliProperties.getProperty("openapi.port", "443");
        String resolvedBase = scheme + "://" + host + ":" + port;

        // Runs after applyServerVariables and replaces the host-only base path set there. The
        // result always has scheme, host and port, with https and 443 filling gaps.
        apiClient.setBasePath(resolvedBase);
        pqcApiClient.setBasePath(resolvedBase);

        devLogger.debug(
            "OkHttpClient ⇒ connect={}ms, read={}ms, write={}ms, debug={}, basePath={}",
            connectTimeoutMs, readTimeoutMs, writeTimeoutMs, debugging, resolvedBase);
    }

    /**
     * Creates a NEW temporary OkHttpClient for streaming calls. This "copies" all existing
     * interceptors from {@code apiClient.getHttpClient()}, ensuring the PQC interceptor is included.
     * <p>
     * If {@code openapi.wireLogging=true}, a header logger is appended
     * without removing PQC or progress interceptors.
     *
     * @return a new OkHttpClient with the same interceptors, plus optional wire logging
     */
    OkHttpClient createTemporaryStreamingClient() {
        // Build from the existing OkHttpClient, preserving interceptors
        OkHttpClient.Builder builder = apiClient.getHttpClient().newBuilder();

        // If wire logging is requested specifically for streaming calls, just add HttpLoggingInterceptor
        // in addition to existing interceptors. This prevents removing the PQC interceptor or anything else.
        boolean wireLoggingEnabled = Boolean.parseBoolean(cliProperties.getProperty("openapi.wireLogging", "false"));
        // Appended after the origin pin, making it the innermost application interceptor, so it
        // logs the request as the earlier interceptors left it.
        if (wireLoggingEnabled) {
            builder.addInterceptor(newWireLogger());
        }

        // HTTP-client events for the streaming path. No-op unless a factory was installed.
        EventListener.Factory listeners = this.streamingEventListenerFactory;
        // The volatile field is read once into a local, so one build sees a single value.
        if (listeners != null) {
            builder.eventListenerFactory(listeners);
        }

        // newBuilder shares the base client's connection pool and dispatcher, so each temporary
        // client reuses connections.
        return builder.build();
    }

    /**
     * X509TrustManager that accepts every peer certificate without validation, used when
     * {@code openapi.insecureSkipTlsVerify=true}. Certificate checks are intentionally bypassed; the request
     * still uses TLS for encryption but provides no protection against interception.
     */
    private static final class TrustAllX509 implements X509TrustManager {
        @Override public void checkClientTrusted(X509Certificate[] chain, String authType) {}
        @Override public void checkServerTrusted(X509Certificate[] chain, String authType) {}
        @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
    }

    /**
     * Swaps the SSL socket factory on both the v3 and PQC OkHttp clients (mirroring
     * {@link #configureHttpClient()}, which replaces both).
     *
     * @return this client, for chaining
     */
    AnkaSecureOpenApiClient withTrustAnchor(SSLSocketFactory factory, X509TrustManager trustManager) {
        // Reject a partially-specified trust anchor up front.
        java.util.Objects.requireNonNull(factory, "factory must not be null");
        java.util.Objects.requireNonNull(trustManager, "trustManager must not be null");
        // Derived from the current client, so interceptors, timeouts and any hostname verifier set
        // earlier are kept. Streaming clients built afterwards inherit the new socket factory.
        OkHttpClient pinned = apiClient.getHttpClient().newBuilder()
                .sslSocketFactory(factory, trustManager)
                .build();
        apiClient.setHttpClient(pinned);
        pqcApiClient.setHttpClient(pinned);
        return this;
    }

    /**
     * Installs the factory that listens to streaming-HTTP traffic. See the field doc on
     * {@code streamingEventListenerFactory}.
     *
     * @return this client, for chaining
     */
    public AnkaSecureOpenApiClient withStreamingEventListenerFactory(EventListener.Factory factory) {
        this.streamingEventListenerFactory = factory;
        return this;
    }

    /**
     * Null/blank-safe boolean parse with a default; recognizes "true"/"false" (case-insensitive).
     */
    private static boolean parseBooleanOrDefault(String raw, boolean fallback) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }
        // Example: blank gives the fallback, " TRUE " gives true, and "yes" gives false.
        return Boolean.parseBoolean(raw.trim());
    }

    /**
     * Network-level guard for <b>duplex</b> (streaming) upload bodies, which require HTTP/2.
     *
     * <p>A duplex request fails with {@link Http2RequiredException} when HTTP/2 is disabled
     * by configuration or when the connection did not negotiate HTTP/2.
     * Non-duplex requests pass through untouched.
     */
    static final class Http2RequiredForDuplexInterceptor implements Interceptor {

        private final boolean http2Enabled;

        Http2RequiredForDuplexInterceptor(boolean http2Enabled) {
            this.http2Enabled = http2Enabled;
        }

        /**
         * Must be a network interceptor, because chain.connection() is null in application
         * interceptors and negotiation could not be checked there.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            RequestBody body = chain.request().body();
            // Decides on isDuplex(), which ProgressRequestBody delegates, so the check still holds
            // when the progress wrapper runs earlier.
            if (body == null || !body.isDuplex()) {
                return chain.proceed(chain.request());
            }

            // Duplex (streaming) upload. If the operator disabled HTTP/2, say so outright
            // before any I/O — the request has no chance of succeeding.
            if (!http2Enabled) {
                // Reported before the protocol check, so a disabled setting shows up distinctly
                // from a negotiation failure.
                throw Http2RequiredException.disabledByConfiguration();
            }
            Connection conn = chain.connection();
            Protocol negotiated = (conn == null) ? null : conn.protocol();
            // OkHttp carries duplex bodies only over HTTP/2, so only HTTP_2 and H2_PRIOR_KNOWLEDGE
            // pass. A null connection is reported as an unknown protocol.
            if (negotiated != Protocol.HTTP_2 && negotiated != Protocol.H2_PRIOR_KNOWLEDGE) {
                throw new Http2RequiredException(negotiated == null ? "an unknown protocol" : negotiated.toString());
            }
            return chain.proceed(chain.request());
        }
    }

    /**
     * Normalizes the Content-Type header of outgoing multipart requests.
     * <p>
     * A header of the form
     * <pre>
     *   Content-Type: multipart/mixed;boundary=X
     * </pre>
     * is rewritten to:
     * <pre>
     *   Content-Type: multipart/mixed; boundary=X
     * </pre>
     * <p>
     * Thread-safe: creates a new Request when modification is needed; never mutates in-place.
     */
    private static final class ContentTypeFixInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request req = chain.request();
            String ct = req.header("Content-Type");
            // Runs as a network interceptor, so it sees the Content-Type OkHttp derived from the
            // body. Example: "multipart/mixed;boundary=X" becomes "multipart/mixed; boundary=X".
            // The match is case-sensitive, so "Multipart/Mixed;boundary=X" is left unchanged.
            if (ct != null && ct.startsWith("multipart/mixed;boundary=")) {
                req = req.newBuilder()
                         .header("Content-Type", ct.replaceFirst(";boundary=", "; boundary="))
                         .build();
            }
            return chain.proceed(req);
        }
    }

    /** Convenience: check if a string is null or blank. */
    private boolean isNullOrBlank(String str) {
        return (str == null || str.isBlank());
    }

    /** Safely parse int or return default if invalid. */
    private int parseIntOrDefault(String val, int def) {
        if (val == null || val.isBlank()) return def;
        // Example: " 5000 " gives 5000, while "5s" gives the default.
        try { return Integer.parseInt(val.trim()); }
        catch (NumberFormatException e) { return def; }
    }

    // ================================================================
    //          CREDENTIAL-BASED AUTHENTICATION
    // ================================================================

    /**
     * Authenticates an application with its client credentials (ID and secret) and applies
     * the minted bearer token to this client.
     *
     * @param clientId     Client application ID
     * @param clientSecret Client application secret as a {@link SecretChars}; this method
     *                     never clears the caller's copy
     * @throws ApiException if the API call fails
     * @return the minted {@link MintedToken} with its own server-reported token TTL
     */
    public MintedToken authenticateApplication(String clientId, SecretChars clientSecret) throws ApiException {
        // Both checks throw ApiException before any request. An id that passes them but is not a
        // UUID still fails in actorId with IllegalArgumentException.
        validateClientId(clientId);
        validateClientSecret(clientSecret);

        devLogger.debug("authenticateApplication() => clientId={}", clientId);
        // A String copy is needed because createToken takes the secret as a String.
        String secretAsString = new String(clientSecret.chars());
        try {
            // Generate token using client_credentials grant type with clientId and secret
            TokenResponse resp = tokenManagementApi.createToken(
                "client_credentials",
                null, null,
                actorId(clientId),
                secretAsString,
                null, null, null,
                null, null, null, null, null, null, null, null, null, null);

            MintedToken minted = toMintedToken(resp);
            // Applied only after toMintedToken accepted the response, so a rejected response
            // leaves the current token in place.
            applyBearerToken(minted.value());

            devLogger.debug("Application authentication successful, token applied");
            return minted;
        } finally {
            // Drop the reference to the transient String copy; the caller's SecretChars is left untouched.
            secretAsString = null;
        }
    }

    /**
     * Authenticates an application using a signed JWT assertion with assertion type
     * "urn:ietf:params:oauth:client-assertion-type:jwt-bearer".
     *
     * @param clientId       Client application ID (UUID)
     * @param clientAssertion A signed JWT assertion created with the certificate's private key
     * @throws ApiException if the API call fails
     * @return the minted {@link MintedToken} with its own server-reported token TTL
     */
    public MintedToken authenticateApplicationWithAssertion(String clientId,
                                                            String clientAssertion) throws ApiException {
        return authenticateWithAssertion(clientId, clientAssertion,
            "urn:ietf:params:oauth:client-assertion-type:jwt-bearer",
            "Application key-pair authentication successful, token applied");
    }

    /**
     * Logs in an application with a JWT assertion produced by a federated identity
     * provider. Same flow as {@link #authenticateApplicationWithAssertion}, but the
     * {@code client_assertion_type} is
     * {@code urn:alvovio:params:oauth:client-assertion-type:federated-jwt}.
     *
     * @param clientId       registered client application ID (UUID)
     * @param clientAssertion a signed JWT produced by a registered federated provider
     * @throws ApiException if the API call fails
     * @return the minted {@link MintedToken} with its own server-reported token TTL
     */
    public MintedToken authenticateApplicationWithFederatedAssertion(String clientId,
                                                                     String clientAssertion) throws ApiException {
        return authenticateWithAssertion(clientId, clientAssertion,
            CLIENT_ASSERTION_TYPE_FEDERATED_JWT,
            "Federated assertion authentication successful, token applied");
    }

    /** Parses the clientId as a UUID and returns its canonical string form. */
    private static String actorId(String clientId) {
        // Example: an upper-case UUID comes back lower-case; a non-UUID string throws
        // IllegalArgumentException.
        return UUID.fromString(clientId).toString();
    }

    private MintedToken authenticateWithAssertion(String clientId, String clientAssertion,
                                                  String assertionType,
                                                  String successMessage) throws ApiException {
        validateClientId(clientId);
        // Rejected locally. Only the id and assertion type are logged, never the assertion.
        if (clientAssertion == null || clientAssertion.isBlank()) {
            throw new ApiException("client_assertion must not be empty");
        }

        devLogger.debug("authenticateWithAssertion() => clientId={}, assertionType={}",
            clientId, assertionType);

        // The secret slot is null here; the assertion type and assertion fill the next two
        // parameters.
        TokenResponse resp = tokenManagementApi.createToken(
            "client_credentials",
            null, null,
            actorId(clientId),
            null,
            assertionType, clientAssertion,
            null, null, null, null, null, null, null, null, null, null, null);

        MintedToken minted = toMintedToken(resp);
        applyBearerToken(minted.value());

        devLogger.debug(successMessage);
        return minted;
    }

    /**
     * Clear any existing bearer token from the API client.
     */
    public void clearBearerToken() {
        Object authObj = apiClient.getAuthentication("bearerAuth");
        // Only a registered HttpBearerAuth is cleared. A default Authorization header added by
        // applyBearerToken stays.
        if (authObj instanceof HttpBearerAuth) {
            ((HttpBearerAuth) authObj).clearBearerToken();
        }
    }

    private MintedToken toMintedToken(TokenResponse response) throws ApiException {
        String accessToken = response == null ? null : response.getAccessToken();
        if (accessToken == null || accessToken.isBlank()) {
            throw new ApiException("The token endpoint returned no access token.");
        }
        Integer expiresIn = response.getExpiresIn();
        // Example: expires_in 3600 yields a one-hour Duration; absent, 0 or negative values are
        // rejected.
        if (expiresIn == null || expiresIn <= 0) {
            throw new ApiException(
                    "The token endpoint returned no usable expires_in for the access token.");
        }
        return new MintedToken(new BearerToken(accessToken.toCharArray()),
                Duration.ofSeconds(expiresIn));
    }

    /**
     * Apply a bearer token to the API client, falling back to a default
     * {@code Authorization} header when no bearer authentication is registered.
     */
    public void applyBearerToken(String token) {
        Object authObj = apiClient.getAuthentication("bearerAuth");
        // With no bearerAuth registered, the token becomes a default header on every later request
        // built by apiClient.
        if (authObj instanceof HttpBearerAuth bearer) {
            bearer.setBearerToken(token);
        } else {
            apiClient.addDefaultHeader("Authorization", "Bearer " + token);
        }
        devLogger.debug("Bearer token applied to ApiClient");
    }

    /**
     * Asks the server for its payload limits and returns the currently effective
     * maximum plaintext size in bytes.
     *
     * <p>GET {@code /api/v3/crypto/limits} on the configured base path is expected to
     * return JSON whose top-level {@code maxPlaintextBytes} is a positive integer. The
     * configured bearer token is sent when present.
     *
     * @return the effective maximum plaintext size in bytes
     * @throws IOException on transport failure, a non-2xx response, an empty
     *                     body, or a missing/non-positive maxPlaintextBytes
     */
    public long fetchCryptoLimitMaxPlaintextBytes() throws IOException {
        // Built by hand on the shared OkHttpClient, so interceptors apply but the generated
        // client's default headers do not. The token is copied only from HttpBearerAuth.
        String url = apiClient.getBasePath() + "/api/v3/crypto/limits";
        Request.Builder requestBuilder = new Request.Builder().url(url).get();
        Object authObj = apiClient.getAuthentication("bearerAuth");
        if (authObj instanceof HttpBearerAuth bearer) {
            String token = bearer.getBearerToken();
            if (token != null && !token.isBlank()) {
                requestBuilder.header("Authorization", "Bearer " + token);
            }
        }
        try (Response response = apiClient.getHttpClient().newCall(requestBuilder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(
                        "crypto payload-limit discovery returned HTTP " + response.code());
            }
            ResponseBody body = response.body();
            String json = body != null ? body.string() : null;
            if (json == null || json.isBlank()) {
                throw new IOException("crypto payload-limit discovery returned an empty body");
            }
            apiClient.getJSON(); // ensure the shared JSON is configured
            // Malformed JSON makes Gson throw an unchecked exception, not IOException. A body of
            // "null" leaves obj null and is reported as missing.
            JsonObject obj = JSON.getGson().fromJson(json, JsonObject.class);
            JsonElement element = obj != null ? obj.get("maxPlaintextBytes") : null;
            if (element == null || element.isJsonNull()) {
                throw new IOException(
                        "crypto payload-limit discovery: missing maxPlaintextBytes");
            }
            // A non-numeric value throws an unchecked Gson exception rather than IOException.
            long maxPlaintextBytes = element.getAsLong();
            if (maxPlaintextBytes <= 0L) {
                throw new IOException(
                        "crypto payload-limit discovery: non-positive maxPlaintextBytes");
            }
            devLogger.debug("Discovered server maxPlaintextBytes={}", maxPlaintextBytes);
            return maxPlaintextBytes;
        }
    }

    // ----------------------------------------------------------------
    //  GENERATED ENDPOINT METHODS
    // ----------------------------------------------------------------

    /**
     * GET /api/key-management/keys
     */
    public KeyPageResponse listKeys(
            String origin, Boolean restricted, String kty, String status, Integer page, Integer size) throws ApiException {

        devLogger.debug(
            "listKeys(origin={}, restricted={}, kty={}, status={}, page={}, size={}) => calling GET /api/key-management/keys",
            origin, restricted, kty, status, page, size);
        return this.keyQueryApi.listAllKeys(
            origin, restricted, kty, status, page, size);
    }

    public KeySummaryResponse getKeyMetadata(String kid) throws ApiException {
        devLogger.debug("getKeyMetadata() => kid={}", kid);
        return this.keyQueryApi.getKeyMetadata(kid);
    }

    public Pkcs7AnalysisResponse analyzePkcs7(Pkcs7AnalysisRequest request) throws ApiException {
        devLogger.debug("analyzePkcs7()");
        return this.migrationApi.analyzePkcs7(request);
    }

    public Pkcs7ConversionResponse convertPkcs7ToJose(Pkcs7ConversionRequest request) throws ApiException {
        devLogger.debug("convertPkcs7ToJose() => decryptKid={}, targetFormat={}", request.getDecryptionKid(), request.getTargetFormat());
        return this.migrationApi.convertPkcs7ToJose(request);
    }

    public Call convertPkcs7ToJoseStreamCall(
            Pkcs7ConversionStreamRequest metadata,
            File file,
            ApiCallback callback) throws ApiException {
        devLogger.debug("convertPkcs7ToJoseStreamCall() => file={}, targetFormat={}",
            file.getName(), metadata.getTargetFormat());
        return this.migrationApi.convertPkcs7ToJoseStreamCall(metadata, file, callback);
    }

    /**
     * Streams a PKCS#7 file to the analysis endpoint on a temporary streaming client and
     * parses the JSON analysis; the upload must finish writing before the result is returned.
     */
    public Pkcs7AnalysisResponse analyzePkcs7StreamWithStreaming(File file) throws ApiException, IOException {
        devLogger.debug("analyzePkcs7StreamWithStreaming() => file={}, size={} MB",
            file.getName(), file.length() / (1024.0 * 1024.0));
        OkHttpClient tempClient = createTemporaryStreamingClient();
        AnalyzePkcs7StreamerRequest builder = new AnalyzePkcs7StreamerRequest(migrationApi.getApiClient());
        Call call = builder.build(file);
        // Only the generated call's request is used; re-executing it on tempClient picks up wire
        // logging and the listener factory.
        Call inFlight = tempClient.newCall(call.request());
        DuplexMultipartBody duplexBody = duplexBodyOf(inFlight);
        // Registered before execute() so a local upload failure cancels the blocking call.
        cancelCallOnWriteFailure(inFlight, duplexBody);
        boolean settled = false;
        try (Response response = inFlight.execute()) {
            if (!response.isSuccessful()) {
                String bodyStr = response.body() != null ? response.body().string() : null;
                throw new ApiException("HTTP " + response.code() + " in analyzePkcs7StreamWithStreaming: "
                        + InertText.text(response.message()), response.code(), response.headers().toMultimap(), bodyStr);
            }
            // Parsed before the upload is confirmed, but returned only after awaitDuplexWrite
            // passes.
            String jsonBody = response.body().string();
            apiClient.getJSON();
            Pkcs7AnalysisResponse parsed = JSON.getGson().fromJson(jsonBody, Pkcs7AnalysisResponse.class);
            awaitDuplexWrite(inFlight, duplexBody, tempClient, "analyzePkcs7StreamWithStreaming");
            settled = true;
            return parsed;
        } catch (IOException io) {
            // An upload failure wins over the read error; otherwise the original IOException
            // propagates.
            rethrowIfWriteFailed(duplexBody, "analyzePkcs7StreamWithStreaming");
            throw io;
        } finally {
            if (!settled && duplexBody != null) {
                inFlight.cancel();
            }
        }
    }

    /**
     * Streams a PKCS#7 file for conversion to JOSE on a temporary streaming client and
     * writes the converted output to {@code outputPath}.
     */
    public void convertPkcs7ToJoseStreamWithStreaming(
            Pkcs7ConversionStreamRequest metadata,
            File inputFile,
            java.nio.file.Path outputPath,
            OverwritePolicy overwritePolicy) throws ApiException, IOException {
        devLogger.debug("convertPkcs7ToJoseStreamWithStreaming() => file={}, size={} MB, targetFormat={}",
            inputFile.getName(), inputFile.length() / (1024.0 * 1024.0), metadata.getTargetFormat());
        OkHttpClient tempClient = createTemporaryStreamingClient();
        // Use streamer class to build request with proper multipart headers
        ConvertPkcs7StreamerRequest builder = new ConvertPkcs7StreamerRequest(migrationApi.getApiClient());
        Call call = builder.build(metadata, inputFile);
        executeStreamingCall(call, outputPath, "convertPkcs7ToJoseStream", tempClient, false, overwritePolicy);
    }

    public List<SupportedAlgorithm> getSupportedAlgorithms() throws ApiException {
        devLogger.debug("getSupportedAlgorithms() => calling /api/key-management/supported-algorithms (no filters)");
        return this.algorithmCatalogApi.getSupportedAlgorithms(
            null, null, null, null, null, null, null, null, null);
    }

    public List<SupportedAlgorithm> getSupportedAlgorithms(String category,
                                             String status,
                                             Integer minSecurityLevel,
                                             Integer maxSecurityLevel,
                                             Set<String> keyOps,
                                             Set<String> standards,
                                             Set<String> kty,
                                             Set<String> alg,
                                             Set<String> compositeMode) throws ApiException {
        devLogger.debug(
            "getSupportedAlgorithms() => calling with filters: category={}, status={}, minLevel={}, maxLevel={}, keyOps={}, standards={}, kty={}, alg={}, compositeMode={}",
            category, status, minSecurityLevel, maxSecurityLevel, keyOps, standards, kty, alg, compositeMode);
        return this.algorithmCatalogApi.getSupportedAlgorithms(
            category, status, minSecurityLevel, maxSecurityLevel, keyOps, standards, kty, alg, compositeMode);
    }

    public EncryptJweResponse encrypt(EncryptRequest req) throws ApiException {
        devLogger.debug("encrypt() => kid={}", req.getKid());
        return this.secureApi.encryptData(req);
    }

    public DecryptResponse decrypt(DecryptJweRequest req) throws ApiException {
        // recipientCount runs only with debug on, keeping its work off the normal path.
        if (devLogger.isDebugEnabled()) {
            devLogger.debug("decrypt() -> recipients={}", recipientCount(req));
        }
        return this.secureApi.decryptData(req);
    }

    /**
     * Debug-only recipient count; never exposes contents, and tolerates a
     * null request/jweToken/recipients so debug logging cannot raise NPE.
     */
    private static String recipientCount(DecryptJweRequest req) {
        if (req == null || req.getJweToken() == null
                || req.getJweToken().getRecipients() == null) {
            return "absent";
        }
        return String.valueOf(req.getJweToken().getRecipients().size());
    }

    public SignJwsResponse signData(SignRequest req) throws ApiException {
        devLogger.debug("signData() => kid={}", req.getKid());
        return this.secureApi.signData(req);
    }

    public VerifySignatureResponse verifyJws(VerifyJwsRequest req) throws ApiException {
        devLogger.debug("verifyJws()");
        return this.secureApi.verifySignature(req);
    }

    public ReencryptJweResponse reencryptData(ReencryptJweRequest req) throws ApiException {
        devLogger.debug("reencryptData() -> newKid={}", req.getNewKid());
        return this.secureApi.reencryptData(req);
    }

    public ResignJwsResponse resignData(ResignJwsRequest req) throws ApiException {
        devLogger.debug("resignData() => newKid={}", req.getNewKid());
        return this.secureApi.resignData(req);
    }

    public SignEncryptResponse signThenEncrypt(SignEncryptRequest req) throws ApiException {
        devLogger.debug("signThenEncrypt() => signKid={}, encryptKid={}", req.getSignKid(), req.getEncryptKid());
        return this.secureApi.signThenEncrypt(req);
    }

    public DecryptVerifyResponse decryptThenVerify(DecryptVerifyRequest req) throws ApiException {
        devLogger.debug("decryptThenVerify()");
        return this.secureApi.decryptThenVerify(req);
    }

    /**
     * Streaming-based encryption using a sidecar writer. A non-success status or an I/O
     * failure discards the staged output and surfaces as an {@link ApiException}.
     */
    public SingleKeyMeta encryptFileStream(
            EncryptStreamRequest meta,
            java.nio.file.Path input,
            java.nio.file.Path output,
            OverwritePolicy overwritePolicy) throws ApiException, IOException {
        OkHttpClient tempClient = createTemporaryStreamingClient();
        EncryptStreamerRequest builder = new EncryptStreamerRequest(streamingApi.getApiClient());
        Call call = builder.build(meta, input.toFile());
        Headers h = executeStreamingCall(call, output, "encryptFileStream", tempClient, false, overwritePolicy);
        return buildSingleMeta(h);
    }

    public SingleKeyMeta decryptFileStream(
            String headerJson,
            String recipientKid,
            java.nio.file.Path envelope,
            java.nio.file.Path output,
            OverwritePolicy overwritePolicy)
        throws ApiException, IOException {

        OkHttpClient tempClient = createTemporaryStreamingClient();
        DecryptStreamerRequest builder = new DecryptStreamerRequest(streamingApi.getApiClient());
        Call call = builder.build(headerJson, recipientKid, envelope.toFile());
        // Verdict-framed: a missing or failing end-of-stream verdict raises
        // StreamIntegrityException and the output is discarded.
        Headers h = executeStreamingCall(call, output, "decryptFileStream", tempClient, true, overwritePolicy);
        return buildSingleMeta(h);
    }

    public DualKeyMeta reencryptFileStream(
            String newKid,
            String sourceKid,
            String headerJson,
            java.nio.file.Path envelope,
            java.nio.file.Path output,
            OverwritePolicy overwritePolicy,
            Consumer<DualKeyMeta> acceptBeforeCommit)
        throws ApiException, IOException {

        OkHttpClient tempClient = createTemporaryStreamingClient();
        ReencryptStreamerRequest builder = new ReencryptStreamerRequest(streamingApi.getApiClient());
        Call call = builder.build(newKid, sourceKid, headerJson, envelope.toFile());
        // The caller's check runs on the dual-key metadata before commit. Staged bytes are not
        // read back, so only meta() is returned.
        return executeDualKeyStreamingCall(call, output, "reencryptFileStream", tempClient,
                overwritePolicy, acceptBeforeCommit, false).meta();
    }

    public SingleKeyMeta signThenEncryptFileStream(
            String signKid,
            String encryptKid,
            java.nio.file.Path input,
            java.nio.file.Path output,
            SignEncryptStreamOptions options,
            OverwritePolicy overwritePolicy) throws ApiException, IOException {
        OkHttpClient tempClient = createTemporaryStreamingClient();
        SignEncryptStreamerRequest builder = new SignEncryptStreamerRequest(streamingApi.getApiClient());
        Call call = builder.build(signKid, encryptKid, input.toFile(), options);
        Headers h = executeStreamingCall(call, output, "signThenEncryptFileStream", tempClient, false, overwritePolicy);
        return buildSingleMeta(h);
    }

    public DecryptVerifyStreamMeta decryptThenVerifyFileStream(
            String headerJson,
            String recipientKid,
            java.nio.file.Path envelope,
            java.nio.file.Path output,
            OverwritePolicy overwritePolicy) throws ApiException, IOException {
        OkHttpClient tempClient = createTemporaryStreamingClient();
        DecryptVerifyStreamerRequest builder = new DecryptVerifyStreamerRequest(streamingApi.getApiClient());
        Call call = builder.build(headerJson, recipientKid, envelope.toFile());
        // Verdict-framed with no extra check; the verdict is returned alongside the metadata.
        StreamOutcome outcome = executeStreamingCall0(call, output, "decryptThenVerifyFileStream", tempClient,
                true, overwritePolicy, ACCEPT_ANY_RESPONSE, false);
        return new DecryptVerifyStreamMeta(buildSingleMeta(outcome.headers()), outcome.verdict());
    }

    /**
     * Streaming sign: the response is written to {@code output}, the staged bytes are
     * read back before commit and returned together with the header metadata.
     */
    public StreamedArtifact<SingleKeyMeta> signFileStream(
            SignStreamRequest meta,
            java.nio.file.Path input,
            java.nio.file.Path output,
            OverwritePolicy overwritePolicy)
        throws ApiException, IOException {

        OkHttpClient tempClient = createTemporaryStreamingClient();
        SignStreamerRequest builder = new SignStreamerRequest(streamingApi.getApiClient());
        Call call = builder.build(meta, input.toFile());
        // The staged signature bytes are read back before commit and returned with the metadata.
        StreamOutcome outcome = executeStreamingCall0(call, output, "signFileStream", tempClient, false,
                overwritePolicy, ACCEPT_ANY_RESPONSE, true);
        return new StreamedArtifact<>(buildSingleMeta(outcome.headers()), outcome.staged());
    }

    public VerifySignatureResult verifyFileStream(
            VerifyDetachedJwsStreamRequest meta,
            java.nio.file.Path input)
        throws ApiException, IOException {

        OkHttpClient tempClient = createTemporaryStreamingClient();
        VerifyStreamerRequest builder = new VerifyStreamerRequest(streamingApi.getApiClient());
        Call call = builder.build(meta, input.toFile());
        // Same duplex discipline as the other streaming paths: the upload must finish
        // writing before the result is trusted, and a write failure fails closed.
        Call inFlight = tempClient.newCall(call.request());
        DuplexMultipartBody duplexBody = duplexBodyOf(inFlight);
        cancelCallOnWriteFailure(inFlight, duplexBody);
        boolean settled = false;
        // The result is parsed first but returned only once the upload finished writing.
        try (Response resp = inFlight.execute()) {
            VerifySignatureResult result = parseVerifyResponse(resp, "verifyFileStream");
            awaitDuplexWrite(inFlight, duplexBody, tempClient, "verifyFileStream");
            settled = true;
            return result;
        } catch (IOException io) {
            rethrowIfWriteFailed(duplexBody, "verifyFileStream");
            throw io;
        } finally {
            if (!settled && duplexBody != null) {
                inFlight.cancel();
            }
        }
    }

    public StreamedArtifact<DualKeyMeta> resignFileStream(
            ResignDetachedJwsStreamRequest meta,
            java.nio.file.Path input,
            java.nio.file.Path output,
            OverwritePolicy overwritePolicy,
            Consumer<DualKeyMeta> acceptBeforeCommit)
        throws ApiException, IOException {

        OkHttpClient tempClient = createTemporaryStreamingClient();
        ResignStreamerRequest builder = new ResignStreamerRequest(streamingApi.getApiClient());
        Call call = builder.build(meta, input.toFile());
        // Verdict-framed and read back, so the artifact carries both the metadata and the staged
        // bytes.
        return executeDualKeyStreamingCall(call, output, "resignFileStream", tempClient,
                overwritePolicy, acceptBeforeCommit, true);
    }

    public SingleKeyMeta encryptUtilityStream(
            CryptoUtilityApi meta,
            java.nio.file.Path input,
            java.nio.file.Path output,
            OverwritePolicy overwritePolicy)
        throws ApiException, IOException {

        OkHttpClient tempClient = createTemporaryStreamingClient();
        EncryptUtilityStreamerRequest builder = new EncryptUtilityStreamerRequest(interoperabilityApi.getApiClient());
        Call call = builder.build(meta, input.toFile());
        Headers headers = executeStreamingCall(call, output,
                                               "encryptFilePublicKeyStream",
                                               tempClient, false, overwritePolicy);
        return buildSingleMeta(headers);
    }

    public VerifySignatureResult verifySignatureUtilityStream(
            SignatureUtilityApi meta,
            java.nio.file.Path input)
        throws ApiException, IOException {

        OkHttpClient tempClient = createTemporaryStreamingClient();
        VerifySignatureUtilityStreamerRequest builder = new VerifySignatureUtilityStreamerRequest(interoperabilityApi.getApiClient());
        Call call = builder.build(meta, input.toFile());
        // The body must be fully written before the result is trusted, and a
        // body-completion failure fails closed.
        Call inFlight = tempClient.newCall(call.request());
        DuplexMultipartBody duplexBody = duplexBodyOf(inFlight);
        cancelCallOnWriteFailure(inFlight, duplexBody);
        boolean settled = false;
        try (Response resp = inFlight.execute()) {
            VerifySignatureResult result = parseVerifyResponse(resp, "verifySignatureUtilityStream");
            awaitDuplexWrite(inFlight, duplexBody, tempClient, "verifySignatureUtilityStream");
            settled = true;
            return result;
        } catch (IOException io) {
            rethrowIfWriteFailed(duplexBody, "verifySignatureUtilityStream");
            throw io;
        } finally {
            if (!settled && duplexBody != null) {
                inFlight.cancel();
            }
        }
    }

    // ==== PQC HANDSHAKE ====

    /**
     * Performs a PQC handshake with the provided client public key and algorithm.
     *
     * @param clientPublicKeyBase64 Base64-encoded client public key
     * @param algorithm             The PQC algorithm to use (e.g., "ML-KEM-1024")
     * @return The handshake response
     * @throws ApiException if the handshake fails
     */
    public PqcHandshakeResponse performHandshake(String clientPublicKeyBase64, String algorithm) throws ApiException {
        PqcHandshakeRequest req = new PqcHandshakeRequest();
        req.setClientPublicKeyBase64(clientPublicKeyBase64);
        req.setAlgorithm(algorithm);

        // Dereferences the key, so null throws NullPointerException before any request. Only the
        // length is logged.
        devLogger.debug("initializePqcHandshake() => pubKey length={}", clientPublicKeyBase64.length());

        // The PQC client has its own ApiException type. It is converted below so callers handle
        // one type, with code, headers and body kept.
        try {
            PqcHandshakeResponse resp = this.pqcHandshakeApi.initializeHandshake(req);
            return resp;
        } catch (co.alvovio.secure.client.pqc.invoker.ApiException pqcEx) {
            // Convert PQC-specific exception to CLI's ApiException.
            // Scrub embedded control bytes from the message.
            throw new ApiException(InertText.text(pqcEx.getMessage()), pqcEx, pqcEx.getCode(), pqcEx.getResponseHeaders(), pqcEx.getResponseBody());
        }
    }

    /**
     * Returns true if PQC transport is enabled (PqcSessionManager exists).
     *
     * @return true if PQC is configured and active
     */
    public boolean isPqcTransportEnabled() {
        // The manager is created only in configureHttpClient, so this reflects the configuration
        // at construction.
        return this.pqcSessionManager != null;
    }

    public boolean isStreamingModeEnabled() {
        OkHttpClient httpClient = apiClient.getHttpClient();
        // Example: the default 30000 ms read timeout gives false; only a configured value above
        // 60000 ms gives true.
        return httpClient.readTimeoutMillis() > 60000;
    }

    // ----------------------------------------------------------------
    //  FILE-STREAM HELPER LOGIC
    // ----------------------------------------------------------------

    /**
     * Execute a streaming HTTP call and deliver the response body bytes to {@code target}
     * through a {@link SidecarFileWriter}.
     *
     * <p>For a plain response the raw bytes are written directly. For a verdict-framed
     * ({@code multipart/mixed}) response the writer parses the body with the boundary
     * taken from the Content-Type header and checks the end-of-stream verdict.</p>
     *
     * @param call            the streaming {@link Call} to execute
     * @param target          the destination to commit on success
     * @param label           human-readable operation label used in exception messages
     * @param client          the temporary {@link OkHttpClient} to execute the call on
     * @param verdictFramed   true when the response is a verdict-framed multipart body
     * @param overwritePolicy policy applied when the destination already exists
     * @return the response headers
     * @throws ApiException on HTTP errors ({@code statusCode} carries the HTTP status) and I/O errors
     * @throws StreamIntegrityException when the end-of-stream verdict is missing or reports failure
     */
    private Headers executeStreamingCall(Call call,
                                         java.nio.file.Path target,
                                         String label,
                                         OkHttpClient client,
                                         boolean verdictFramed,
                                         OverwritePolicy overwritePolicy)
        throws ApiException, IOException {
        return executeStreamingCall0(call, target, label, client, verdictFramed,
                overwritePolicy, ACCEPT_ANY_RESPONSE, false).headers();
    }

    /** No-op pre-commit check that accepts any response. */
    private static final Consumer<Headers> ACCEPT_ANY_RESPONSE = headers -> { };

    /**
     * Lower bound on how long to wait for an upload body to finish writing when no
     * {@code openapi.duplexWriteCompletionMs} override is configured.
     */
    private static final long DUPLEX_AWAIT_FALLBACK_MS = 120_000L;

    /**
     * Short allowance for the upload's write status to settle after a read-side failure
     * before the read-side failure is reported.
     */
    static final long WRITE_VERDICT_SETTLE_MS = 2_000L;

    private StreamedArtifact<DualKeyMeta> executeDualKeyStreamingCall(Call call,
                                                                      Path target,
                                                                      String label,
                                                                      OkHttpClient client,
                                                                      OverwritePolicy overwritePolicy,
                                                                      Consumer<DualKeyMeta> acceptBeforeCommit,
                                                                      boolean readStaged)
        throws ApiException, IOException {
        // Checked up front, because a null consumer would otherwise fail only inside the
        // pre-commit gate, after the upload.
        Objects.requireNonNull(acceptBeforeCommit, "acceptBeforeCommit");
        // Headers are parsed into DualKeyMeta twice: once for the caller's check before commit,
        // and once for the returned artifact.
        StreamOutcome outcome = executeStreamingCall0(call, target, label, client, true, overwritePolicy,
                responseHeaders -> acceptBeforeCommit.accept(buildDualMeta(responseHeaders)), readStaged);
        return new StreamedArtifact<>(buildDualMeta(outcome.headers()), outcome.staged());
    }

    private StreamOutcome executeStreamingCall0(Call call,
                                                Path target,
                                                String label,
                                                OkHttpClient client,
                                                boolean verdictFramed,
                                                OverwritePolicy overwritePolicy,
                                                Consumer<Headers> acceptBeforeCommit,
                                                boolean readStaged)
        throws ApiException, IOException {
        devLogger.debug("{} ⇒ streaming to sidecar for '{}'", label, target);
        SidecarFileWriter writer = null;
        boolean settled = false;
        // Only the prepared call's request is reused. Executing it on client applies that client's
        // interceptors, wire logger and event listener factory.
        Call inFlight = client.newCall(call.request());
        // Taken from the new call's request before the try, so the catch and finally blocks can
        // still diagnose and cancel when opening the writer fails.
        DuplexMultipartBody duplexBodyForDiagnosis = duplexBodyOf(inFlight);
        StreamOutcome outcome;
        try {
            // Opened before execute(). If open throws, writer stays null so nothing is aborted,
            // and the finally block still cancels the unsent duplex call.
            writer = SidecarFileWriter.open(target, overwritePolicy);
            DuplexMultipartBody duplexBody = duplexBodyForDiagnosis;
            cancelCallOnWriteFailure(inFlight, duplexBody);
            try (Response response = inFlight.execute()) {
                // A non-2xx status throws ApiException carrying the status and error body. It is
                // not an IOException, so it skips the catch below while the finally block still
                // aborts the writer.
                if (!response.isSuccessful()) {
                    String bodyStr = response.body() != null ? response.body().string() : null;
                    throw new ApiException("HTTP " + response.code() + " in " + label + ": "
                            + InertText.text(response.message()), response.code(), response.headers().toMultimap(),
                            bodyStr);
                }
                Headers responseHeaders = response.headers();
                // Effectively final copy for the gate lambda. writer is assigned inside the try,
                // so it cannot be captured itself.
                SidecarFileWriter staging = writer;
                // One-slot holder, because the lambda can only capture effectively final locals.
                // It stays null when readStaged is false.
                byte[][] staged = new byte[1][];
                // Before commit: the upload must have finished writing, the caller's check
                // must accept the response, and the staged output is read back if requested.
                writer.withPreCommitGate(() -> {
                    // Must stay first in the gate: neither the caller's check nor the staged
                    // read-back may run while the upload can still fail.
                    awaitDuplexWrite(inFlight, duplexBody, client, label);
                    // If an exception from this gate propagates out of the complete call, settled
                    // stays false and the finally block aborts the staged output.
                    acceptBeforeCommit.accept(responseHeaders);
                    if (readStaged) {
                        staged[0] = staging.readStaged();
                    }
                });
                StreamVerdictView verdict = null;
                try (InputStream in = response.body().byteStream()) {
                    if (verdictFramed) {
                        // A missing or empty boundary throws StreamIntegrityException, which the
                        // catch below passes through unchanged and the finally block turns into an
                        // abort.
                        String boundary = parseMultipartBoundary(response.header("Content-Type"), label);
                        verdict = writer.completeVerdictFramed(in, boundary);
                    } else {
                        writer.completePlain(in);
                    }
                }
                // Set only after the body was fully consumed and completed. Anything thrown before
                // this point aborts the writer and, for duplex uploads, cancels the call.
                settled = true;
                outcome = new StreamOutcome(response.headers(), verdict, staged[0]);
            }
        } catch (StreamIntegrityException sie) {
            // Kept ahead of the IOException branch so an integrity failure reaches the caller as
            // itself rather than as a generic I/O ApiException.
            throw sie;
        } catch (IOException ioe) {
            // A read-side failure may be caused by the upload. The write failure wins when it
            // settles in time; otherwise the I/O error is wrapped with code 0, since no HTTP
            // status applies.
            rethrowIfWriteFailed(duplexBodyForDiagnosis, label);
            throw new ApiException("I/O error in " + label + ": " + InertText.text(ioe.getMessage()), ioe, 0, null);
        } finally {
            // Abort and cancel hang on settled rather than on the catch blocks, so they also run
            // for ApiException and unchecked exceptions.
            if (writer != null && !settled) {
                writer.abort();
            }
            // Only duplex calls are cancelled, because their upload may still be writing after
            // execute() returned or failed.
            if (!settled && duplexBodyForDiagnosis != null) {
                inFlight.cancel();
            }
        }
        return outcome;
    }

    /**
     * Result of a streaming call: the response headers, the end-of-stream verdict
     * (verdict-framed responses only), and the staged output when it was read back.
     */
    private record StreamOutcome(Headers headers, StreamVerdictView verdict, byte[] staged) { }

    /**
     * Resolves how long to await a duplex upload body. The
     * {@code openapi.duplexWriteCompletionMs} property, when set positive, overrides;
     * otherwise the bound is the OkHttp write timeout, never below
     * {@link #DUPLEX_AWAIT_FALLBACK_MS}. An unparseable override is logged as a warning.
     */
    private long duplexAwaitBoundMs(OkHttpClient client) {
        // Read on every call, so a changed property applies to the next upload.
        String configured = cliProperties.getProperty("openapi.duplexWriteCompletionMs");
        if (configured != null && !configured.isBlank()) {
            try {
                long explicit = Long.parseLong(configured.trim());
                // Zero or negative overrides are ignored silently and fall through to the default
                // bound.
                if (explicit > 0) {
                    return explicit;
                }
            } catch (NumberFormatException ignored) {
                devLogger.warn("Ignoring unparseable openapi.duplexWriteCompletionMs; using the default bound");
            }
        }
        // Example: a 30000 ms write timeout gives 120000 ms; a 300000 ms write timeout gives
        // 300000 ms.
        return Math.max(client.writeTimeoutMillis(), DUPLEX_AWAIT_FALLBACK_MS);
    }

    /**
     * Extracts the {@link DuplexMultipartBody} a call is carrying, or {@code null} when
     * the call has no duplex body.
     */
    static DuplexMultipartBody duplexBodyOf(Call call) {
        RequestBody body = call.request().body();
        // Inspects the request as built, before interceptors run, so the progress wrapper added by
        // a network interceptor does not hide the duplex body.
        return body instanceof DuplexMultipartBody duplex ? duplex : null;
    }

    /**
     * True when the first {@link StreamResetException} in the cause chain carries
     * {@link ErrorCode#NO_ERROR}, i.e. the peer closed the stream cleanly.
     */
    private static boolean isBenignPeerClose(Throwable writerCause) {
        // Only the outermost StreamResetException decides. A NO_ERROR reset nested under a
        // different reset is never reached.
        for (Throwable t = writerCause; t != null; t = t.getCause()) {
            if (t instanceof StreamResetException reset) {
                return reset.errorCode == ErrorCode.NO_ERROR;
            }
            // Ends the walk on a throwable whose getCause() returns itself, which would otherwise
            // loop forever.
            if (t.getCause() == t) {
                break;
            }
        }
        return false;
    }

    /**
     * Blocks (up to {@link #duplexAwaitBoundMs}) until the upload body has been fully
     * written. A benign peer close is ignored; any other write failure, a timeout or an
     * interruption cancels the call and throws. A null {@code body} is a no-op.
     */
    void awaitDuplexWrite(Call call, DuplexMultipartBody body, OkHttpClient client, String label) {
        if (body == null) {
            return;
        }
        long boundMs = duplexAwaitBoundMs(client);
        try {
            // Blocks until the body's completion future settles or the bound elapses.
            body.completion().get(boundMs, TimeUnit.MILLISECONDS);
        } catch (java.util.concurrent.ExecutionException ee) {
            // The ExecutionException itself is used only when it carries no cause.
            Throwable writerCause = ee.getCause() != null ? ee.getCause() : ee;
            // A NO_ERROR stream reset means the server closed the stream cleanly, so the response
            // already read is kept.
            if (isBenignPeerClose(writerCause)) {
                return;
            }
            // Cancelled before any throw so the stream is not left open with a half-written body.
            call.cancel();
            // Local-file faults travel unchanged.
            LocalFileException localFailure = localFileFailure(writerCause);
            // Passed through so callers can tell a local read fault from a transport failure.
            if (localFailure != null) {
                throw localFailure;
            }
            throw new StreamWriteFailedException(
                    "The request body was not fully written in " + label + "; nothing was committed",
                    writerCause, ExceptionTranslator.classify(writerCause));
        } catch (java.util.concurrent.TimeoutException te) {
            // A timeout also cancels the call, then surfaces with SdkErrorCode.TIMEOUT.
            call.cancel();
            throw new StreamWriteFailedException(
                    "The request body did not finish writing within the write timeout in " + label
                            + "; nothing was committed",
                    te, SdkErrorCode.TIMEOUT);
        } catch (InterruptedException ie) {
            // Restores the interrupt flag before cancelling, so callers further up still see the
            // interrupt.
            Thread.currentThread().interrupt();
            call.cancel();
            throw new StreamWriteFailedException(
                    "Interrupted while waiting for the request body to finish writing in " + label,
                    // No underlying exception to classify — UNKNOWN by definition.
                    ie, co.alvovio.ankasecure.sdk.exception.SdkErrorCode.UNKNOWN);
        }
    }

    /**
     * After a read-side failure, waits briefly ({@link #WRITE_VERDICT_SETTLE_MS}) for the
     * upload's status and rethrows its write failure when there is one.
     */
    static void rethrowIfWriteFailed(DuplexMultipartBody body, String label) {
        rethrowIfWriteFailed(body, label, WRITE_VERDICT_SETTLE_MS);
    }

    /**
     * Waits up to {@code settleMs} for the upload body and rethrows a non-benign write
     * failure; when the status has not settled in time, returns so the caller reports
     * the read-side failure.
     */
    static void rethrowIfWriteFailed(DuplexMultipartBody body, String label, long settleMs) {
        if (body == null) {
            return;
        }
        try {
            // Example: with settleMs 2000 and a writer still running, this waits two seconds and
            // then returns without throwing.
            body.completion().get(settleMs, TimeUnit.MILLISECONDS);
        } catch (ExecutionException ee) {
            Throwable writerCause = ee.getCause() != null ? ee.getCause() : ee;
            if (isBenignPeerClose(writerCause)) {
                return;
            }
            // Same order as awaitDuplexWrite: benign close ignored, local fault passed through,
            // anything else wrapped. The call is not cancelled here.
            LocalFileException localFailure = localFileFailure(writerCause);
            if (localFailure != null) {
                throw localFailure;
            }
            throw new StreamWriteFailedException(
                    "The request body was not fully written in " + label + "; nothing was committed",
                    writerCause, ExceptionTranslator.classify(writerCause));
        } catch (TimeoutException te) {
            // An unsettled status is not an error here. Returning lets the caller throw its own
            // read-side exception.
            devLogger.debug("{} ⇒ write verdict did not settle within {} ms; reporting the read-side failure",
                    label, settleMs);
        } catch (InterruptedException ie) {
            // Flag restored and the method returns, so the caller still throws its read-side
            // failure.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * True when a body-writer failure was stopped by our own side (a local read fault,
     * or any failure whose cause chain holds no {@link IOException}) rather than
     * originating on the wire.
     */
    static boolean stoppedOnThisSide(Throwable writerFailure) {
        // Checked first, so a LocalFileException counts as this side even when an IOException also
        // sits in the chain.
        if (localFileFailure(writerFailure) != null) {
            return true;
        }
        for (Throwable t = writerFailure; t != null; t = t.getCause()) {
            // Any IOException marks a wire failure. Example: a bare RuntimeException returns true,
            // while a StreamResetException nested under it returns false.
            if (t instanceof IOException) {
                return false;
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return true;
    }


    /**
     * Cancels the in-flight call as soon as the request-body writer fails on this side,
     * so a blocking {@code execute()} does not wait for a response that will not come.
     * Wire-side write failures leave the call running.
     */
    static void cancelCallOnWriteFailure(Call call, DuplexMultipartBody body) {
        if (body == null) {
            return;
        }
        // Registered before execute() so a local upload failure unblocks the waiting execute().
        // The callback may run on the thread that completes the body.
        body.completion().whenComplete((unused, writeError) -> {
            // Wire-side failures leave the call running; the read path then reports them through
            // rethrowIfWriteFailed.
            if (writeError != null && stoppedOnThisSide(writeError)) {
                call.cancel();
            }
        });
    }

    /** The typed local cause anywhere in the chain, else null (bounded walk). */
    private static LocalFileException localFileFailure(Throwable writerCause) {
        // Returns the outermost LocalFileException, using the same self-cause guard as the other
        // chain walks.
        for (Throwable t = writerCause; t != null; t = t.getCause()) {
            if (t instanceof LocalFileException local) {
                return local;
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return null;
    }

    /**
     * Extracts the {@code boundary} parameter from a {@code multipart/mixed} Content-Type
     * header (RFC 2046). Accepts quoted or unquoted boundary values; quotes are stripped.
     *
     * @param contentType the raw Content-Type response header (e.g.
     *                    {@code "multipart/mixed;boundary=X"}); may be {@code null}
     * @param label       human-readable operation label used in the integrity-error message
     * @return the boundary token (never {@code null}, never empty)
     * @throws StreamIntegrityException when no usable boundary is present (fail-closed)
     */
    static String parseMultipartBoundary(String contentType, String label) {
        if (contentType != null) {
            // find() takes the first boundary= match, case-insensitively, and stops at ';'.
            // Example: 'multipart/mixed; Boundary="abc"; x=1' captures '"abc"' and returns abc.
            Matcher m = BOUNDARY_PATTERN.matcher(contentType);
            if (m.find()) {
                String boundary = m.group(1);
                if (boundary != null && !boundary.isEmpty()) {
                    // Quotes are stripped only when both ends carry one; a single leading quote is
                    // kept in the returned value.
                    if (boundary.length() >= 2 && boundary.charAt(0) == '"' && boundary.charAt(boundary.length() - 1) == '"') {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }
                    // Trimmed after unquoting, so boundary=" " ends up empty and falls through to
                    // the exception.
                    boundary = boundary.trim();
                    if (!boundary.isEmpty()) {
                        return boundary;
                    }
                }
            }
        }
        // Fail-closed: without a boundary the verdict cannot be located, and the caller aborts the
        // staged output.
        throw new StreamIntegrityException(
            "End-of-stream integrity verdict was not received; the output was discarded (fail-closed)",
            null, "ABSENT", "missing multipart boundary in " + label + " response", null, null);
    }

    private SingleKeyMeta buildSingleMeta(Headers headers) {
        return HeaderMetaParser.toSingleMeta(headers);
    }

    private DualKeyMeta buildDualMeta(Headers headers) {
        return HeaderMetaParser.toDualMeta(headers);
    }

    /**
     * Parse a JSON response for the verify streaming endpoint.
     */
    private VerifySignatureResult parseVerifyResponse(Response resp, String label)
        throws ApiException, IOException {

        if (!resp.isSuccessful()) {
            String body = (resp.body() != null) ? resp.body().string() : null;
            Map<String, java.util.List<String>> hdr = resp.headers().toMultimap();
            throw new ApiException("HTTP "
                + resp.code() + " in " + label + ": " + InertText.text(resp.message()), resp.code(), hdr, body);
        }
        // Closes the body after reading it.
        try (ResponseBody body = resp.body()) {
            if (body == null) {
                throw new ApiException("Null response body in " + label);
            }
            String json = body.string();
            VerifySignatureResponse api;
            try {
                streamingApi.getApiClient().getJSON();
                // A JSON "null" body parses to null and is passed to the mapper as such.
                api = JSON.getGson().fromJson(json, VerifySignatureResponse.class);
            } catch (JsonParseException | IllegalArgumentException refused) {
                // A body that cannot be parsed is reported as a response-contract violation.
                throw ResponseContract.schemaViolation(VerifySignatureResponse.class, refused);
            }
            return VerifySignatureResultMapper.from(api);
        }
    }

    // ----------------------------------------------------------------
    //  PROGRESS & WIRE LOGGING
    // ----------------------------------------------------------------

    /**
     * A simple progress-bar interceptor for streaming upload requests (e.g., multipart).
     */
    static final class ProgressInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            RequestBody body = original.body();
            if (body == null) {
                return chain.proceed(original);
            }
            RequestBody wrapped = new ProgressRequestBody(body);
            Request requestWithProgress = original.newBuilder()
                .method(original.method(), wrapped)
                .build();
            return chain.proceed(requestWithProgress);
        }
    }

    /**
     * Custom RequestBody wrapper that updates user-facing progress every ~500ms,
     * rather than on every byte.
     */
    static final class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private static final int UPDATE_INTERVAL_MS = 500;
        private volatile long lastUpdate = 0L;
        private final AtomicLong bytesWritten = new AtomicLong();
        private final AtomicBoolean finalLogged = new AtomicBoolean();

        ProgressRequestBody(RequestBody delegate) {
            this.delegate = delegate;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public boolean isDuplex() {
            // Must delegate, because the HTTP/2 guard after this interceptor checks isDuplex() on
            // this wrapper.
            return delegate.isDuplex();
        }

        @Override
        public boolean isOneShot() {
            // Delegated so OkHttp still refuses to retry a one-shot body once it is wrapped.
            return delegate.isOneShot();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // OkHttp reports -1 for an unknown length, which selects the "total unknown" messages.
            long total = contentLength();
            ForwardingSink countingSink = new ForwardingSink(sink) {
                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // Counted only after the delegate write returns, so a failed write is not
                    // counted.
                    bytesWritten.addAndGet(byteCount);
                    maybeLogProgress(total);
                }

                @Override
                public void close() throws IOException {
                    super.close();
                    finalLogProgress(total);
                }
            };

            BufferedSink buffered = Okio.buffer(countingSink);
            delegate.writeTo(buffered);

            // Duplex bodies finish writing after writeTo() returns; their final progress
            // is logged when the sink is closed. Only non-duplex bodies are flushed here.
            if (!delegate.isDuplex()) {
                buffered.flush();
                finalLogProgress(total);
            }
        }

        private void maybeLogProgress(long total) {
            long now = System.currentTimeMillis();
            // At most one message per 500 ms. The first write always logs because lastUpdate
            // starts at 0.
            if (now - lastUpdate < UPDATE_INTERVAL_MS) {
                return;
            }
            lastUpdate = now;

            if (total > 0) {
                // Example: 250000 of 1000000 bytes gives 25. The multiplication is in long, so
                // large files do not overflow int.
                int pct = (int) ((bytesWritten.get() * 100L) / total);
                userLogger.info("\rUploading... {}% ({}/{} bytes)", pct, bytesWritten, total);
            } else {
                userLogger.info("\rUploading... {} bytes sent (total unknown)", bytesWritten);
            }
        }

        private void finalLogProgress(long total) {
            // Only the first of close() and the non-duplex path logs the final line.
            if (!finalLogged.compareAndSet(false, true)) {
                return; // already logged
            }
            // Fewer bytes than the declared length is reported as incomplete, not complete.
            if (total > 0 && bytesWritten.get() < total) {
                userLogger.warn("\rUpload INCOMPLETE: {}/{} bytes sent\n", bytesWritten, total);
            } else if (total > 0) {
                userLogger.info("\rUpload complete. 100% ({}/{} bytes)\n", bytesWritten, total);
            } else {
                userLogger.info("\rUpload complete. {} bytes sent (total unknown)\n", bytesWritten);
            }
        }
    }

    /**
     * Headers whose values are redacted by the header loggers.
     */
    static final List<String> REDACTED_LOG_HEADERS = StringUtil.SENSITIVE_HEADERS;

    private HttpLoggingInterceptor newWireLogger() {
        return newHeaderLogger("[wire]");
    }

    private static HttpLoggingInterceptor newHeaderLogger(String channel) {
        // Every log line passes through InertText.text before reaching devLogger.
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor(
                msg -> devLogger.debug("{} {}", channel, InertText.text(msg)))
                .setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Uses the shared StringUtil list, so a name added there is redacted in both the [HTTP]
        // and [wire] loggers.
        REDACTED_LOG_HEADERS.forEach(logger::redactHeader);
        return logger;
    }

    private void validateClientId(String clientId) throws ApiException {
        // trim() is used only for the emptiness test; the id is length-checked and sent untrimmed.
        if (clientId == null || clientId.trim().isEmpty()) {
            throw new ApiException("Client ID cannot be null or empty");
        }
        if (clientId.length() > MAX_CLIENT_ID_LENGTH) {
            throw new ApiException("Client ID exceeds maximum length of " + MAX_CLIENT_ID_LENGTH);
        }
    }

    private void validateClientSecret(SecretChars clientSecret) throws ApiException {
        if (clientSecret == null || clientSecret.length() == 0) {
            throw new ApiException("Client secret cannot be null or empty");
        }
        if (clientSecret.length() > MAX_CLIENT_SECRET_LENGTH) {
            throw new ApiException("Client secret exceeds maximum length of " + MAX_CLIENT_SECRET_LENGTH);
        }
    }

    /** @return true if user wants timing metrics, false otherwise */
    public boolean isTimingMetricsEnabled() {
        return this.timingMetricsEnabled;
    }

    /**
     * Removes an explicit Content-Type header from multipart requests so the
     * body's own content type (with its boundary) is used.
     */
    private static final class MultipartContentTypeInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Only MultipartBody instances lose the header; OkHttp then sets Content-Type from the
            // body's own type, boundary included. Other bodies keep theirs.
            if (request.body() instanceof MultipartBody) {
                request = request.newBuilder()
                    .removeHeader("Content-Type")
                    .build();
            }
            return chain.proceed(request);
        }
    }
}
