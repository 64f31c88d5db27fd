package co.alvovio.secure.client.invoker;

import co.alvovio.secure.client.invoker.auth.Authentication;
import co.alvovio.secure.client.invoker.auth.HttpBearerAuth;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.DateFormat;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The HTTP side of the generated client: base path and servers, default headers,
 * authentications, request building (query, headers, body) and response handling.
 */
public class ApiClient {

    /** The one server the API declares, with its variables and their defaults. */
    private static final String SERVER_URL_TEMPLATE = "{scheme}://{host}:{port}";
    /**
     * Map.of makes this immutable. serverUrl substitutes each of these three names, taking a
     * caller's value when given and the default otherwise.
     */
    private static final Map<String, String> SERVER_VARIABLE_DEFAULTS = Map.of(
            "scheme", "https", "host", "gateway.example", "port", "443");

    /**
     * The match is case-insensitive: application/json, or any type/subtype ending in +json,
     * optionally followed by parameters. For example, "application/json; charset=utf-8" and
     * "application/problem+json" match, but "text/json" does not.
     */
    private static final Pattern JSON_MIME = Pattern.compile(
            "(?i)^(application/json|[^;/ \t]+/[^;/ \t]+[+]json)[ \t]*(;.*)?$");

    private String basePath;
    /**
     * Only index 0 is valid, since a single server is declared; null selects that server with
     * default variables.
     */
    private Integer serverIndex = 0;
    private Map<String, String> serverVariables = null;

    private final Map<String, String> defaultHeaderMap = new HashMap<>();
    /**
     * Filled once in the constructor. The field is final, but the map stays mutable through
     * getAuthentications.
     */
    private final Map<String, Authentication> authentications;

    private boolean verifyingSsl = true;
    private InputStream sslCaCert;
    private Collection<? extends Certificate> sslCaCertificates;
    private KeyManager[] keyManagers;
    private DateFormat dateFormat;

    private OkHttpClient httpClient;
    private JSON json;

    /**
     * Basic constructor for ApiClient: a default OkHttpClient and the "bearerAuth"
     * authentication.
     */
    public ApiClient() {
        this(new OkHttpClient());
    }

    /**
     * Constructor for ApiClient with a given OkHttpClient.
     *
     * @param client the OkHttpClient to send requests with
     */
    public ApiClient(OkHttpClient client) {
        // The client is used as given. SSL fields start at their defaults and are applied only
        // when an SSL setter rebuilds the client.
        this.httpClient = client;
        this.json = new JSON();
        // Stored as a default header, so a User-Agent in a request's own header parameters takes
        // precedence over it.
        setUserAgent("OpenAPI-Generator/1.0.0/java");
        Map<String, Authentication> auths = new HashMap<>();
        // "bearerAuth" is the name operations pass in authNames; an operation naming any other
        // scheme fails in updateParamsForAuth.
        auths.put("bearerAuth", new HttpBearerAuth("bearer"));
        this.authentications = auths;
    }

    /**
     * The base URL requests go to: the explicit base path when one was set, else the URL of the
     * selected server with its variables.
     *
     * @return the base URL, without a trailing slash
     */
    public String getBasePath() {
        // An explicit base path short-circuits server selection, so serverIndex and
        // serverVariables are then ignored.
        if (basePath != null) {
            return basePath;
        }
        // A null index uses the defaults only; serverVariables are not consulted in this case.
        if (serverIndex == null) {
            return serverUrl(Collections.emptyMap());
        }
        // Any index other than 0 throws, because the single server template is the only entry.
        if (serverIndex != 0) {
            throw new ArrayIndexOutOfBoundsException(String.format(
                    "Invalid index %d when selecting the host settings. Must be less than %d", serverIndex, 1));
        }
        return serverUrl(serverVariables == null ? Collections.emptyMap() : serverVariables);
    }

    private static String serverUrl(Map<String, String> variables) {
        String url = SERVER_URL_TEMPLATE;
        // Only the three declared names are replaced; extra keys in variables are ignored.
        for (Entry<String, String> variable : SERVER_VARIABLE_DEFAULTS.entrySet()) {
            String value = variables.getOrDefault(variable.getKey(), variable.getValue());
            url = url.replace("{" + variable.getKey() + "}", value);
        }
        return url;
    }

    /**
     * Sets the base URL; an explicit base path wins over the server index.
     *
     * @param basePath Base path of the URL (e.g. https://gateway.example:443)
     * @return An instance of ApiClient
     */
    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    public ApiClient setServerIndex(Integer serverIndex) {
        this.serverIndex = serverIndex;
        return this;
    }

    public ApiClient setServerVariables(Map<String, String> serverVariables) {
        this.serverVariables = serverVariables;
        return this;
    }

    /**
     * Get HTTP client
     *
     * @return An instance of OkHttpClient
     */
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Set HTTP client, which must never be null.
     *
     * @param newHttpClient An instance of OkHttpClient
     * @return Api Client
     * @throws java.lang.NullPointerException when newHttpClient is null
     */
    public ApiClient setHttpClient(OkHttpClient newHttpClient) {
        // Replacing the client drops any SSL settings applied to the previous one. They reach the
        // new client only when an SSL setter next rebuilds it.
        this.httpClient = java.util.Objects.requireNonNull(newHttpClient, "HttpClient must not be null!");
        return this;
    }

    /**
     * Get JSON
     *
     * @return JSON object
     */
    public JSON getJSON() {
        return json;
    }

    public boolean isVerifyingSsl() {
        return verifyingSsl;
    }

    /**
     * Turns certificate checking off (trust all, no host-name check) or back on. The HTTP
     * client is rebuilt only when the setting changes.
     *
     * @param verifyingSsl True to verify TLS/SSL connection
     * @return ApiClient
     */
    public ApiClient setVerifyingSsl(boolean verifyingSsl) {
        // Comparing first means that setting the current value again keeps the existing client
        // instead of rebuilding it.
        boolean changed = this.verifyingSsl != verifyingSsl;
        this.verifyingSsl = verifyingSsl;
        if (changed) {
            applySslSettings();
        }
        return this;
    }

    public InputStream getSslCaCert() {
        return sslCaCert;
    }

    /**
     * Configure the CA certificate to be trusted when making https requests. Use null to keep
     * the current trust settings.
     *
     * @param sslCaCert input stream for SSL CA cert
     * @return ApiClient
     */
    public ApiClient setSslCaCert(InputStream sslCaCert) {
        this.sslCaCert = sslCaCert;
        // The cached certificates belong to the previous stream; clearing them makes the next
        // rebuild parse the new one.
        this.sslCaCertificates = null;
        // A null stream changes nothing now. The current client keeps its trust settings until
        // some other setter rebuilds it, and that rebuild then uses the platform trust store.
        if (sslCaCert != null) {
            applySslSettings();
        }
        return this;
    }

    public KeyManager[] getKeyManagers() {
        return keyManagers;
    }

    /**
     * Configure client keys to use for authorization in an SSL session. Use null to keep the
     * current settings.
     *
     * @param managers The KeyManagers to use
     * @return ApiClient
     */
    public ApiClient setKeyManagers(KeyManager[] managers) {
        this.keyManagers = managers;
        // Null leaves the client as it is. The next rebuild by another setter passes null key
        // managers to the SSL context.
        if (managers != null) {
            applySslSettings();
        }
        return this;
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public ApiClient setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        return this;
    }

    /**
     * Get authentications (key: authentication name, value: authentication); the map is
     * mutable.
     *
     * @return Map of authentication objects
     */
    public Map<String, Authentication> getAuthentications() {
        // The live map is returned, so entries added or removed here change what
        // updateParamsForAuth can apply.
        return authentications;
    }

    /**
     * Get authentication for the given name.
     *
     * @param authName The authentication name
     * @return The authentication, null if not found
     */
    public Authentication getAuthentication(String authName) {
        return authentications.get(authName);
    }

    /**
     * Helper method to set access token for the first Bearer authentication.
     *
     * @param bearerToken Bearer token
     */
    public void setBearerToken(String bearerToken) {
        // Stops at the first HttpBearerAuth found. HashMap order is not fixed, which matters only
        // if several bearer schemes are registered.
        for (Authentication auth : authentications.values()) {
            if (auth instanceof HttpBearerAuth bearer) {
                bearer.setBearerToken(bearerToken);
                return;
            }
        }
        // Reached only when no bearer scheme is registered, for example after "bearerAuth" was
        // removed through getAuthentications().
        throw new RuntimeException("No Bearer authentication configured!");
    }

    /**
     * Set the User-Agent header's value (by adding to the default header map).
     *
     * @param userAgent HTTP request's user agent
     * @return ApiClient
     */
    public ApiClient setUserAgent(String userAgent) {
        addDefaultHeader("User-Agent", userAgent);
        return this;
    }

    /**
     * Add a default header.
     *
     * @param key The header's key
     * @param value The header's value
     * @return ApiClient
     */
    public ApiClient addDefaultHeader(String key, String value) {
        defaultHeaderMap.put(key, value);
        return this;
    }

    /**
     * Format the given parameter object into string.
     *
     * @param param Parameter
     * @return String representation of the parameter
     */
    public String parameterToString(Object param) {
        if (param == null) {
            // Null becomes the empty string, so a null header value is sent as an empty header
            // rather than skipped.
            return "";
        } else if (param instanceof OffsetDateTime || param instanceof LocalDate) {
            // Dates use their JSON form, which is a quoted string; the substring drops the
            // surrounding quotes.
            String jsonStr = JSON.serialize(param);
            return jsonStr.substring(1, jsonStr.length() - 1);
        } else if (param instanceof Collection<?> collection) {
            List<String> parts = new ArrayList<>();
            for (Object o : collection) {
                parts.add(String.valueOf(o));
            }
            return StringUtil.join(parts, ",");
        } else {
            return String.valueOf(param);
        }
    }

    /**
     * Formats the specified query parameter to a list containing a single {@code Pair} object.
     * A null value, a blank name or a collection gives an empty list.
     *
     * @param name The name of the parameter.
     * @param value The value of the parameter.
     * @return A list containing a single {@code Pair} object.
     */
    public List<Pair> parameterToPair(String name, Object value) {
        List<Pair> params = new ArrayList<>();
        // Collections are rejected here because parameterToPairs handles them with an explicit
        // format.
        if (name == null || name.isEmpty() || value == null || value instanceof Collection) {
            return params;
        }
        params.add(new Pair(name, parameterToString(value)));
        return params;
    }

    /**
     * Formats the specified collection query parameters to a list of {@code Pair} objects:
     * "multi" gives one pair per element, the other formats one pair with the elements joined
     * (csv ",", ssv " ", tsv "\t", pipes "|").
     *
     * @param collectionFormat The collection format of the parameter.
     * @param name The name of the parameter.
     * @param value The value of the parameter.
     * @return A list of {@code Pair} objects.
     */
    public List<Pair> parameterToPairs(String collectionFormat, String name, Collection<?> value) {
        List<Pair> params = new ArrayList<>();
        // An empty collection yields no pair, so the parameter is left out of the URL entirely.
        if (name == null || name.isEmpty() || value == null || value.isEmpty()) {
            return params;
        }
        if ("multi".equals(collectionFormat)) {
            for (Object item : value) {
                // "multi" repeats the name: ids=[1, 2] gives ids=1&ids=2 once buildUrl appends
                // them.
                params.add(new Pair(name, escapeString(parameterToString(item))));
            }
            return params;
        }
        // Unknown or null formats fall back to csv. The comma is not escaped, unlike the other
        // delimiters.
        String delimiter = ",";
        if ("ssv".equals(collectionFormat)) {
            // Values are escaped here and buildUrl appends them as is, so the delimiter must be
            // escaped too: " " becomes "%20", "\t" becomes "%09" and "|" becomes "%7C". Example:
            // ssv [x, y] gives "x%20y".
            delimiter = escapeString(" ");
        } else if ("tsv".equals(collectionFormat)) {
            delimiter = escapeString("\t");
        } else if ("pipes".equals(collectionFormat)) {
            delimiter = escapeString("|");
        }
        List<String> parts = new ArrayList<>();
        for (Object item : value) {
            parts.add(escapeString(parameterToString(item)));
        }
        params.add(new Pair(name, StringUtil.join(parts, delimiter)));
        return params;
    }

    /**
     * Check if the given MIME is a JSON MIME: application/json, any type with a "+json" suffix
     * (e.g. application/problem+json), or the wildcard.
     *
     * @param mime MIME (Multipurpose Internet Mail Extensions)
     * @return True if the given MIME is JSON, false otherwise.
     */
    public boolean isJsonMime(String mime) {
        // The wildcard is accepted separately because it does not match the pattern.
        return mime != null && (JSON_MIME.matcher(mime).matches() || mime.equals("*/*"));
    }

    /**
     * Select the Accept header's value from the given accepts array: the JSON one if any,
     * else all of them joined; null when there are none.
     *
     * @param accepts The accepts array to select from
     * @return The Accept header to use, or null
     */
    public String selectHeaderAccept(String[] accepts) {
        if (accepts.length == 0) {
            return null;
        }
        // The first JSON entry wins, even when non-JSON entries come before it.
        for (String accept : accepts) {
            if (isJsonMime(accept)) {
                return accept;
            }
        }
        // With no JSON entry all of them are offered. For example, {"text/plain", "text/csv"}
        // gives "text/plain,text/csv".
        return StringUtil.join(List.of(accepts), ",");
    }

    /**
     * Select the Content-Type header's value from the given array: the JSON one if any, else
     * the first; null when there are none.
     *
     * @param contentTypes The Content-Type array to select from
     * @return The Content-Type header to use, or null
     */
    public String selectHeaderContentType(String[] contentTypes) {
        if (contentTypes.length == 0) {
            return null;
        }
        for (String contentType : contentTypes) {
            if (isJsonMime(contentType)) {
                return contentType;
            }
        }
        // Unlike Accept, only one Content-Type can be sent, so the first entry is taken.
        return contentTypes[0];
    }

    /**
     * Escape the given string to be used as URL query value or path segment.
     *
     * @param str String to be escaped
     * @return Escaped string
     */
    public String escapeString(String str) {
        try {
            // URLEncoder uses form encoding, where a space becomes "+". A literal "+" is already
            // "%2B" by then, so the replacement touches only spaces. Example: "a b+c" gives
            // "a%20b%2Bc".
            return URLEncoder.encode(str, "utf8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Deserialize response body to Java object according to the return type and the
     * Content-Type response header. An empty body gives null.
     *
     * @param <T> Type
     * @param response HTTP response
     * @param returnType The type of the Java object
     * @return The deserialized Java object
     * @throws ApiException If fail to deserialize response body, i.e. cannot read response body
     *   or the Content-Type of the response is not supported.
     */
    @SuppressWarnings("unchecked")
    public <T> T deserialize(Response response, Type returnType) throws ApiException {
        if (response == null || returnType == null) {
            return null;
        }
        // Checked before the string read because the body can be consumed only once; reading it as
        // text first would leave nothing for the bytes.
        if ("byte[]".equals(returnType.getTypeName())) {
            try {
                return (T) response.body().bytes();
            } catch (IOException e) {
                throw new ApiException(e);
            }
        }
        String respBody;
        try {
            respBody = response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            throw new ApiException(e);
        }
        // An empty or absent body gives null for every return type, including String.
        if (respBody == null || respBody.isEmpty()) {
            return null;
        }
        String contentType = response.headers().get("Content-Type");
        // A response without a Content-Type header is treated as JSON.
        if (contentType == null) {
            contentType = "application/json";
        }
        if (isJsonMime(contentType)) {
            return JSON.deserialize(respBody, returnType);
        } else if (returnType.equals(String.class)) {
            // A non-JSON body is passed through unchanged only when a String was requested. Any
            // other type raises an ApiException carrying the status, headers and body.
            return (T) respBody;
        } else {
            throw new ApiException("Content type \"" + contentType + "\" is not supported for type: " + returnType,
                    response.code(), response.headers().toMultimap(), respBody);
        }
    }

    /**
     * Serialize the given Java object into request body according to the object's class and the
     * request Content-Type.
     *
     * @param obj The Java object
     * @param contentType The request Content-Type
     * @return The serialized request body
     * @throws ApiException If fail to serialize the given object
     */
    public RequestBody serialize(Object obj, String contentType) throws ApiException {
        MediaType mediaType = contentType == null ? null : MediaType.parse(contentType);
        // The order of checks is the contract: raw bytes and files are sent as they are, whatever
        // the content type.
        if (obj instanceof byte[] bytes) {
            return RequestBody.create(bytes, mediaType);
        } else if (obj instanceof File file) {
            return RequestBody.create(file, mediaType);
        } else if ("text/plain".equals(contentType) && obj instanceof String s) {
            return RequestBody.create(s, mediaType);
        } else if (isJsonMime(contentType)) {
            // This check comes before the plain String case, so a String under a JSON content type
            // is sent as a JSON string literal, quotes included. A null object gives an empty
            // body, not the text null.
            String content = obj != null ? JSON.serialize(obj) : null;
            return RequestBody.create(content == null ? "" : content, mediaType);
        } else if (obj instanceof String s) {
            return RequestBody.create(s, mediaType);
        } else {
            throw new ApiException("Content type \"" + contentType + "\" is not supported");
        }
    }

    /**
     * {@link #execute(Call, Type)}
     *
     * @param <T> Type
     * @param call An instance of the Call object
     * @return ApiResponse&lt;T&gt;
     * @throws ApiException If fail to execute the call
     */
    public <T> ApiResponse<T> execute(Call call) throws ApiException {
        return execute(call, null);
    }

    /**
     * Execute HTTP call and deserialize the HTTP response body into the given return type. An
     * I/O failure becomes an ApiException with code 0 and the I/O error as its cause.
     *
     * @param returnType The return type used to deserialize HTTP response body
     * @param <T> The return type corresponding to (same with) returnType
     * @param call Call
     * @return ApiResponse object containing the data, which is a Java
     *   object deserialized from response body and would be null when returnType is null.
     * @throws ApiException If fail to execute the call
     */
    public <T> ApiResponse<T> execute(Call call, Type returnType) throws ApiException {
        // try-with-resources closes the response after handleResponse has consumed the body.
        try (Response response = call.execute()) {
            T data = handleResponse(response, returnType);
            return new ApiResponse<>(data);
        } catch (IOException e) {
            // Only I/O failures are wrapped here; an ApiException from handleResponse propagates
            // unchanged.
            throw new ApiException(e);
        }
    }

    /**
     * Execute HTTP call asynchronously; the outcome reaches the callback.
     *
     * @param <T> Type
     * @param call The callback to be executed when the API call finishes
     * @param returnType Return type
     * @param callback ApiCallback
     */
    public <T> void executeAsync(Call call, final Type returnType, final ApiCallback<T> callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A transport failure has no HTTP status or headers, so 0 and null are reported.
                callback.onFailure(new ApiException(e), 0, null);
            }

            @Override
            public void onResponse(Call c, Response response) {
                T result;
                // The response is closed when this block ends; its status and headers stay
                // readable for the callback calls below.
                try (response) {
                    result = handleResponse(response, returnType);
                } catch (ApiException e) {
                    callback.onFailure(e, response.code(), response.headers().toMultimap());
                    return;
                } catch (Exception e) {
                    // Any other exception, including a runtime one, is also reported through
                    // onFailure.
                    callback.onFailure(new ApiException(e), response.code(), response.headers().toMultimap());
                    return;
                }
                // Called outside the try, so an exception thrown by onSuccess is not turned into
                // an onFailure call.
                callback.onSuccess(result, response.code(), response.headers().toMultimap());
            }
        });
    }

    /**
     * Handle the given response: the deserialized body on success (null for 204 or no return
     * type), an ApiException carrying status, headers and body otherwise.
     *
     * @param <T> Type
     * @param response Response
     * @param returnType Return type
     * @return Type
     * @throws ApiException If the response has an unsuccessful status code or fail to
     *   deserialize the response body
     */
    public <T> T handleResponse(Response response, Type returnType) throws ApiException {
        if (response.isSuccessful()) {
            // For 204 or a null return type the body is never read, and null is returned.
            if (returnType == null || response.code() == 204) {
                return null;
            }
            return deserialize(response, returnType);
        }
        // The error body is read as text so the exception can carry it. If that read fails, the
        // status and headers are kept without the body.
        String respBody = null;
        if (response.body() != null) {
            try {
                respBody = response.body().string();
            } catch (IOException e) {
                throw new ApiException(response.message(), e, response.code(), response.headers().toMultimap());
            }
        }
        throw new ApiException(response.message(), response.code(), response.headers().toMultimap(), respBody);
    }

    /**
     * Build HTTP call with the given options.
     *
     * @param baseUrl The base URL, or null for the client's base path
     * @param path The sub-path of the HTTP URL
     * @param method The request method, one of "GET", "HEAD", "OPTIONS", "POST", "PUT", "PATCH" and "DELETE"
     * @param queryParams The query parameters
     * @param collectionQueryParams The collection query parameters
     * @param body The request body object
     * @param headerParams The header parameters
     * @param cookieParams The cookie parameters
     * @param formParams The form parameters
     * @param authNames The authentications to apply
     * @param callback Callback for upload/download progress
     * @return The HTTP call
     * @throws ApiException If fail to serialize the request body object
     */
    public Call buildCall(String baseUrl, String path, String method, List<Pair> queryParams, List<Pair> collectionQueryParams,
                          Object body, Map<String, String> headerParams, Map<String, String> cookieParams,
                          Map<String, Object> formParams, String[] authNames, ApiCallback callback) throws ApiException {
        Request request = buildRequest(baseUrl, path, method, queryParams, collectionQueryParams, body, headerParams,
                cookieParams, formParams, authNames, callback);
        return httpClient.newCall(request);
    }

    /**
     * Build an HTTP request with the given options: the authentications are applied first, so
     * the URL, headers and cookies carry what they add.
     *
     * @return The HTTP request
     * @throws ApiException If fail to serialize the request body object
     * @see #buildCall
     */
    public Request buildRequest(String baseUrl, String path, String method, List<Pair> queryParams, List<Pair> collectionQueryParams,
                                Object body, Map<String, String> headerParams, Map<String, String> cookieParams,
                                Map<String, Object> formParams, String[] authNames, ApiCallback callback) throws ApiException {
        // A copy: authentications append to it without touching the caller's list, and the
        // original sizes mark where their additions start.
        List<Pair> allQueryParams = new ArrayList<>(queryParams);
        allQueryParams.addAll(collectionQueryParams);

        String contentType = headerParams.get("Content-Type");
        String contentTypePure = contentType;
        // Parameters are cut off for the comparisons below, so "multipart/form-data; boundary=x"
        // becomes "multipart/form-data"; the full value is still sent.
        if (contentTypePure != null && contentTypePure.contains(";")) {
            contentTypePure = contentType.substring(0, contentType.indexOf(';'));
        }

        RequestBody reqBody;
        // GET and HEAD never carry a body, since OkHttp rejects one for these methods.
        if ("GET".equals(method) || "HEAD".equals(method)) {
            reqBody = null;
        } else if ("application/x-www-form-urlencoded".equals(contentTypePure)) {
            // Form and multipart bodies come from formParams; the body argument is ignored in
            // these branches.
            reqBody = buildRequestBodyFormEncoding(formParams);
        } else if ("multipart/form-data".equals(contentTypePure)) {
            reqBody = buildRequestBodyMultipart(formParams);
        } else if (body == null) {
            // OkHttp requires a body for POST, PUT and PATCH, so an empty one is sent; DELETE goes
            // without one.
            reqBody = "DELETE".equals(method) ? null : RequestBody.create(new byte[0],
                    contentType == null ? null : MediaType.parse(contentType));
        } else {
            reqBody = serialize(body, contentType);
        }

        // Built before authentication because updateParamsForAuth receives the target URI.
        String url = buildUrl(baseUrl, path, queryParams, collectionQueryParams);
        // headerParams and cookieParams are the caller's maps and are changed in place. No payload
        // is passed, so nothing applied here can depend on the body.
        updateParamsForAuth(authNames, allQueryParams, headerParams, cookieParams, null, method, URI.create(url));
        // Authentications may add query parameters: the URL is built again with them.
        List<Pair> addedQueryParams = allQueryParams.subList(queryParams.size() + collectionQueryParams.size(), allQueryParams.size());
        // Additions are taken to be appended at the end of allQueryParams. They are rebuilt as
        // plain query parameters, so buildUrl escapes them.
        if (!addedQueryParams.isEmpty()) {
            List<Pair> withAuth = new ArrayList<>(queryParams);
            withAuth.addAll(addedQueryParams);
            url = buildUrl(baseUrl, path, withAuth, collectionQueryParams);
        }

        Request.Builder reqBuilder = new Request.Builder().url(url);
        processHeaderParams(headerParams, reqBuilder);
        // Cookie headers are added after the header parameters, so they add to any Cookie header
        // given there rather than replacing it.
        processCookieParams(cookieParams, reqBuilder);
        return reqBuilder.method(method, reqBody).build();
    }

    /**
     * Build full URL by concatenating base URL, the given sub path and query parameters.
     *
     * @param baseUrl The base URL, or null for the client's base path
     * @param path The sub path
     * @param queryParams The query parameters
     * @param collectionQueryParams The collection query parameters (already escaped)
     * @return The full URL
     */
    public String buildUrl(String baseUrl, String path, List<Pair> queryParams, List<Pair> collectionQueryParams) {
        final StringBuilder url = new StringBuilder();
        url.append(baseUrl != null ? baseUrl : getBasePath()).append(path);

        if (queryParams != null && !queryParams.isEmpty()) {
            // If the path already has a query string, the parameters continue it with "&".
            String prefix = path.contains("?") ? "&" : "?";
            for (Pair param : queryParams) {
                // Pairs with a null value are skipped entirely, so no "name=" appears.
                if (param.getValue() != null) {
                    if (prefix != null) {
                        url.append(prefix);
                        prefix = null;
                    } else {
                        url.append("&");
                    }
                    url.append(escapeString(param.getName())).append("=").append(escapeString(parameterToString(param.getValue())));
                }
            }
        }

        if (collectionQueryParams != null && !collectionQueryParams.isEmpty()) {
            // The whole URL so far is checked, so collection parameters follow normal ones with
            // "&".
            String prefix = url.toString().contains("?") ? "&" : "?";
            for (Pair param : collectionQueryParams) {
                if (param.getValue() != null) {
                    if (prefix != null) {
                        url.append(prefix);
                        prefix = null;
                    } else {
                        url.append("&");
                    }
                    // collection query parameter value already escaped as part of parameterToPairs
                    url.append(escapeString(param.getName())).append("=").append(param.getValue());
                }
            }
        }
        return url.toString();
    }

    /**
     * Set header parameters to the request builder, including default headers (which the given
     * parameters override).
     *
     * @param headerParams Header parameters in the form of Map
     * @param reqBuilder Request.Builder
     */
    public void processHeaderParams(Map<String, String> headerParams, Request.Builder reqBuilder) {
        for (Entry<String, String> param : headerParams.entrySet()) {
            // header() replaces any earlier value of the same name, so one value per header name
            // is sent.
            reqBuilder.header(param.getKey(), parameterToString(param.getValue()));
        }
        for (Entry<String, String> header : defaultHeaderMap.entrySet()) {
            // Defaults fill in only the names the request did not set; the lookup uses the exact
            // key string.
            if (!headerParams.containsKey(header.getKey())) {
                reqBuilder.header(header.getKey(), parameterToString(header.getValue()));
            }
        }
    }

    /**
     * Set cookie parameters to the request builder,.
     *
     * @param cookieParams Cookie parameters in the form of Map
     * @param reqBuilder Request.Builder
     */
    public void processCookieParams(Map<String, String> cookieParams, Request.Builder reqBuilder) {
        for (Entry<String, String> cookie : cookieParams.entrySet()) {
            // Each cookie gets its own Cookie header; names and values are inserted without
            // escaping.
            reqBuilder.addHeader("Cookie", String.format("%s=%s", cookie.getKey(), cookie.getValue()));
        }
    }

    /**
     * Update query and header parameters based on authentication settings.
     *
     * @param authNames The authentications to apply
     * @param queryParams List of query parameters
     * @param headerParams Map of header parameters
     * @param cookieParams Map of cookie parameters
     * @param payload HTTP request body
     * @param method HTTP method
     * @param uri URI
     * @throws ApiException If fails to update the parameters
     */
    public void updateParamsForAuth(String[] authNames, List<Pair> queryParams, Map<String, String> headerParams,
                                    Map<String, String> cookieParams, String payload, String method, URI uri) throws ApiException {
        // Applied in the order given, each to the same lists and maps. An unknown name fails with
        // a RuntimeException rather than an ApiException.
        for (String authName : authNames) {
            Authentication auth = authentications.get(authName);
            if (auth == null) {
                throw new RuntimeException("Authentication undefined: " + authName);
            }
            auth.applyToParams(queryParams, headerParams, cookieParams, payload, method, uri);
        }
    }

    /**
     * Build a form-encoding request body with the given form parameters.
     *
     * @param formParams Form parameters in the form of Map
     * @return RequestBody
     */
    public RequestBody buildRequestBodyFormEncoding(Map<String, Object> formParams) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Entry<String, Object> param : formParams.entrySet()) {
            // FormBody does the URL encoding. Values pass through parameterToString, so a
            // collection is sent as one comma-joined field.
            formBuilder.add(param.getKey(), parameterToString(param.getValue()));
        }
        return formBuilder.build();
    }

    /**
     * Build a multipart (file uploading) request body with the given form parameters, which
     * could contain text fields, files and JSON parts.
     *
     * @param formParams Form parameters in the form of Map
     * @return RequestBody
     */
    public RequestBody buildRequestBodyMultipart(Map<String, Object> formParams) {
        MultipartBody.Builder mpBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Entry<String, Object> param : formParams.entrySet()) {
            Object value = param.getValue();
            if (value instanceof File file) {
                // A File becomes a file part, with its own name as the filename and a type guessed
                // from that name.
                Headers partHeaders = Headers.of("Content-Disposition",
                        "form-data; name=\"" + param.getKey() + "\"; filename=\"" + file.getName() + "\"");
                MediaType mediaType = MediaType.parse(guessContentTypeFromFile(file));
                mpBuilder.addPart(partHeaders, RequestBody.create(file, mediaType));
            } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                // Strings, numbers and booleans become plain text parts without a Content-Type.
                Headers partHeaders = Headers.of("Content-Disposition", "form-data; name=\"" + param.getKey() + "\"");
                mpBuilder.addPart(partHeaders, RequestBody.create(parameterToString(value), null));
            } else {
                // Any other value is sent as a JSON part.
                Headers partHeaders = Headers.of("Content-Disposition", "form-data; name=\"" + param.getKey() + "\"");
                mpBuilder.addPart(partHeaders, RequestBody.create(JSON.serialize(value),
                        MediaType.parse("application/json; charset=UTF-8")));
            }
        }
        return mpBuilder.build();
    }

    /**
     * Guess Content-Type header from the given file (defaults to "application/octet-stream").
     *
     * @param file The given file
     * @return The guessed Content-Type
     */
    public String guessContentTypeFromFile(File file) {
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        return contentType == null ? "application/octet-stream" : contentType;
    }

    /**
     * Apply SSL related settings to httpClient: trust all with no host-name check when
     * verification is off, else the configured CA certificate (or the platform's trust store),
     * plus the configured key managers.
     */
    private void applySslSettings() {
        try {
            TrustManager[] trustManagers;
            // newBuilder carries over the existing client's other settings, such as timeouts and
            // interceptors, across a rebuild.
            OkHttpClient.Builder builder = httpClient.newBuilder();
            if (!verifyingSsl) {
                trustManagers = new TrustManager[] {new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return new java.security.cert.X509Certificate[] {};
                    }
                }};
                builder.hostnameVerifier((hostname, session) -> true);
            } else {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                if (sslCaCert == null) {
                    // Null initializes the factory with the platform's default trust store.
                    trustManagerFactory.init((KeyStore) null);
                } else {
                    // The store is created empty in memory and holds only certificates, so no
                    // password is needed.
                    char[] password = null; // Any password will work.
                    // The stream can be read only once; the parsed certificates are cached so that
                    // later rebuilds reuse them.
                    if (sslCaCertificates == null) {
                        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                        sslCaCertificates = certificateFactory.generateCertificates(sslCaCert);
                    }
                    // A stream with no certificates is rejected rather than producing a store that
                    // trusts nothing.
                    if (sslCaCertificates.isEmpty()) {
                        throw new IllegalArgumentException("expected non-empty set of trusted certificates");
                    }
                    KeyStore caKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    caKeyStore.load(null, password);
                    int index = 0;
                    for (Certificate certificate : sslCaCertificates) {
                        // Aliases only need to be unique: ca0, ca1, and so on.
                        caKeyStore.setCertificateEntry("ca" + (index++), certificate);
                    }
                    trustManagerFactory.init(caKeyStore);
                }
                trustManagers = trustManagerFactory.getTrustManagers();
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, trustManagers, new java.security.SecureRandom());
            // OkHttp needs the trust manager alongside the socket factory. The first entry must be
            // an X509TrustManager, which the cast enforces.
            builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
            // The client is replaced only after every step has succeeded, so a failure leaves the
            // previous client in place.
            httpClient = builder.build();
        } catch (GeneralSecurityException | IOException e) {
            // Checked failures are rethrown unchecked, so the public setters throw
            // RuntimeException for a bad certificate or key store.
            throw new RuntimeException(e);
        }
    }

}
