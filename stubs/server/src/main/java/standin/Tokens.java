// Stand-in for the remote crypto server (not the product's server): the one client, the token endpoint and bearer checks.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JOSEObjectType;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.gen.ECKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;

/**
 * One client per start (random UUID id, random secret) and {@code POST /api/v3/auth/token}.
 * Access tokens are HS256 JWTs {sub, iat, exp, jti} under
 * a per-instance key, so only tokens minted by this instance pass {@link #requireBearer}.
 *
 * <p>Besides its secret the client has two other credentials, made at start and written to an
 * owner-only temporary folder: an actor key pair (EC P-256, ES256) whose private JWK the client
 * signs {@code jwt-bearer} assertions with, and an external issuer key (EC P-256, ES256) that
 * signed one sample external token, presented as a {@code federated-jwt} assertion.
 */
final class Tokens {
    static final String JWT_BEARER = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";
    static final String FEDERATED_JWT = "urn:alvovio:params:oauth:client-assertion-type:federated-jwt";
    static final int TOKEN_TTL_SECONDS = 3600;
    /** The audience a {@code jwt-bearer} assertion must name (init's {@code --expected-audience}). */
    static final String ACTOR_AUDIENCE = "urn:standin:api:v3:auth:token";
    /** The {@code iss} of the sample external token (a name only: nothing is served there). */
    static final String EXTERNAL_ISSUER = "urn:standin:external-issuer";
    static final int EXTERNAL_TOKEN_TTL_SECONDS = 3600;

    /** Admits the client for a {@code client_assertion}, or throws {@link OAuthRefusal}. */
    interface AssertionCheck {
        void admit(String clientId, String assertion) throws OAuthRefusal;
    }

    /** A token-endpoint refusal in the OAuth error shape. */
    static final class OAuthRefusal extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String error;

        OAuthRefusal(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String clientId = UUID.randomUUID().toString();
    private final String clientSecret;
    private final MACSigner signer;
    private final MACVerifier verifier;
    /** Accepted assertion types and their checks. */
    private final Map<String, AssertionCheck> assertionChecks = new HashMap<>();
    private final JWSVerifier actorVerifier;
    private final JWSVerifier externalIssuerVerifier;
    /** jti of accepted actor assertions, with their expiry (ms); pruned as they expire. */
    private final Map<String, Long> seenJti = new HashMap<>();
    private final Path actorKeyFile;
    private final Path externalTokenFile;

    Tokens() {
        byte[] s = new byte[32];
        RANDOM.nextBytes(s);
        this.clientSecret = Base64.getUrlEncoder().withoutPadding().encodeToString(s);
        byte[] hmac = new byte[32];
        RANDOM.nextBytes(hmac);
        try {
            this.signer = new MACSigner(hmac);
            this.verifier = new MACVerifier(hmac);
        } catch (JOSEException e) {
            throw new IllegalStateException(e);
        }
        try {
            ECKey actor = new ECKeyGenerator(Curve.P_256).keyID("standin-actor")
                    .algorithm(JWSAlgorithm.ES256).keyUse(KeyUse.SIGNATURE).generate();
            ECKey issuer = new ECKeyGenerator(Curve.P_256).keyID("standin-external-issuer")
                    .algorithm(JWSAlgorithm.ES256).keyUse(KeyUse.SIGNATURE).generate();
            this.actorVerifier = new ECDSAVerifier(actor.toPublicJWK());
            this.externalIssuerVerifier = new ECDSAVerifier(issuer.toPublicJWK());
            Path dir = Files.createTempDirectory("standin-credentials-",
                    PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")));
            dir.toFile().deleteOnExit();
            this.actorKeyFile = writeOwnerOnly(dir.resolve("actor-key.jwk"), actor.toJSONString());
            this.externalTokenFile = writeOwnerOnly(dir.resolve("external-token.jwt"), sampleExternalToken(issuer));
        } catch (JOSEException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in credential files could not be written", e);
        }
        assertionChecks.put(JWT_BEARER, this::admitActorAssertion);
        assertionChecks.put(FEDERATED_JWT, this::admitExternalToken);
    }

    String clientId() {
        return clientId;
    }

    String clientSecret() {
        return clientSecret;
    }

    /** The actor's private JWK file (owner-only), for init's {@code --actor-key-file}. */
    Path actorKeyFile() {
        return actorKeyFile;
    }

    /** The sample external token file (owner-only), for init's {@code --external-token-file}. */
    Path externalTokenFile() {
        return externalTokenFile;
    }

    /**
     * A {@code jwt-bearer} assertion (RFC 7523 client authentication): ES256 under the actor key,
     * {@code iss} = {@code sub} = the client, {@code aud} naming {@link #ACTOR_AUDIENCE}, unexpired,
     * and a {@code jti} not accepted before.
     */
    private void admitActorAssertion(String id, String assertion) throws OAuthRefusal {
        JWTClaimsSet c = verified(assertion, actorVerifier);
        if (!isClient(UUID.fromString(id)) || !id.equals(c.getIssuer()) || !id.equals(c.getSubject())) {
            throw refused("The client assertion's iss and sub must both be the client id.");
        }
        List<String> aud = c.getAudience();
        if (aud == null || !aud.contains(ACTOR_AUDIENCE)) {
            throw refused("The client assertion's audience is not this token endpoint's.");
        }
        long exp = unexpired(c);
        String jti = c.getJWTID();
        if (jti == null || jti.isBlank()) {
            throw refused("The client assertion has no jti.");
        }
        synchronized (seenJti) {
            long now = System.currentTimeMillis();
            seenJti.values().removeIf(e -> e <= now);
            if (seenJti.putIfAbsent(jti, exp) != null) {
                throw refused("The client assertion was already used.");
            }
        }
    }

    /** A {@code federated-jwt} assertion: ES256 under the external issuer key, unexpired, {@code sub} = the client. */
    private void admitExternalToken(String id, String assertion) throws OAuthRefusal {
        JWTClaimsSet c = verified(assertion, externalIssuerVerifier);
        if (!isClient(UUID.fromString(id)) || !id.equals(c.getSubject())) {
            throw refused("The external token is not bound to this client.");
        }
        unexpired(c);
    }

    /** The claims of an ES256 JWT whose signature {@code verifier} accepts. */
    private static JWTClaimsSet verified(String assertion, JWSVerifier verifier) throws OAuthRefusal {
        try {
            SignedJWT jwt = SignedJWT.parse(assertion);
            if (!JWSAlgorithm.ES256.equals(jwt.getHeader().getAlgorithm()) || !jwt.verify(verifier)) {
                throw refused("The assertion's signature does not verify.");
            }
            return jwt.getJWTClaimsSet();
        } catch (ParseException | JOSEException | RuntimeException e) {
            throw refused("The assertion is not a signed JWT.");
        }
    }

    /** The expiry in ms, when it lies in the future. */
    private static long unexpired(JWTClaimsSet c) throws OAuthRefusal {
        Date exp = c.getExpirationTime();
        if (exp == null || exp.getTime() <= System.currentTimeMillis()) {
            throw refused("The assertion has expired or carries no exp.");
        }
        return exp.getTime();
    }

    private static OAuthRefusal refused(String description) {
        return new OAuthRefusal(401, "invalid_client", description);
    }

    /** The sample external token {iss, sub, aud, iat, exp (1 h), jti}, signed by the issuer key. */
    private String sampleExternalToken(ECKey issuer) throws JOSEException {
        long now = System.currentTimeMillis() / 1000 * 1000;
        JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .issuer(EXTERNAL_ISSUER)
                .subject(clientId)
                .audience(ACTOR_AUDIENCE)
                .issueTime(new Date(now))
                .expirationTime(new Date(now + EXTERNAL_TOKEN_TTL_SECONDS * 1000L))
                .jwtID(UUID.randomUUID().toString())
                .build();
        SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.ES256)
                .type(JOSEObjectType.JWT).keyID(issuer.getKeyID()).build(), claims);
        jwt.sign(new ECDSASigner(issuer));
        return jwt.serialize();
    }

    /** Creates {@code file} with permissions rw------- and writes {@code text}; removed at exit. */
    private static Path writeOwnerOnly(Path file, String text) throws IOException {
        Files.createFile(file, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
        file.toFile().deleteOnExit();
        Files.writeString(file, text + "\n", StandardCharsets.UTF_8);
        return file;
    }

    /** {@code POST /api/v3/auth/token}: client credentials grant, form-urlencoded. */
    StandInServer.Reply token(StandInServer.Call call) {
        try {
            Map<String, String> form = parseForm(new String(call.body(), StandardCharsets.US_ASCII));
            String grant = form.get("grant_type");
            if (grant == null || grant.isEmpty()) {
                throw new OAuthRefusal(400, "invalid_request", "grant_type is required.");
            }
            if (!"client_credentials".equals(grant)) {
                throw new OAuthRefusal(400, "unsupported_grant_type", "Only client_credentials is supported.");
            }
            String id = form.get("client_id");
            UUID uuid;
            try {
                uuid = UUID.fromString(id == null ? "" : id);
            } catch (IllegalArgumentException e) {
                throw new OAuthRefusal(400, "invalid_request", "client_id must be a UUID.");
            }
            String secret = form.get("client_secret");
            String assertionType = form.get("client_assertion_type");
            String assertion = form.get("client_assertion");
            if (assertionType != null || assertion != null) {
                if (secret != null) {
                    throw new OAuthRefusal(400, "invalid_request", "Use either client_secret or a client assertion.");
                }
                AssertionCheck check = assertionType == null ? null : assertionChecks.get(assertionType);
                if (check == null || assertion == null || assertion.isEmpty()) {
                    throw new OAuthRefusal(400, "invalid_request", "Unsupported or incomplete client assertion.");
                }
                check.admit(uuid.toString(), assertion);
            } else if (secret == null || !isClient(uuid) || !MessageDigest.isEqual(
                    secret.getBytes(StandardCharsets.UTF_8), clientSecret.getBytes(StandardCharsets.UTF_8))) {
                throw new OAuthRefusal(401, "invalid_client", "Client authentication failed.");
            }
            JsonObject ok = new JsonObject();
            ok.addProperty("access_token", mint());
            ok.addProperty("token_type", "Bearer");
            ok.addProperty("expires_in", TOKEN_TTL_SECONDS);
            return StandInServer.Reply.json(200, ok).withHeader("Cache-Control", "no-store");
        } catch (OAuthRefusal r) {
            JsonObject err = new JsonObject();
            err.addProperty("error", r.error);
            err.addProperty("error_description", r.getMessage());
            return StandInServer.Reply.json(r.status, err).withHeader("Cache-Control", "no-store");
        }
    }

    /** True when {@code id} is this instance's client. */
    boolean isClient(UUID id) {
        return clientId.equals(id.toString());
    }

    /** A fresh access token for the client. */
    String mint() {
        long now = System.currentTimeMillis() / 1000 * 1000;
        JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .subject(clientId)
                .issueTime(new Date(now))
                .expirationTime(new Date(now + TOKEN_TTL_SECONDS * 1000L))
                .jwtID(UUID.randomUUID().toString())
                .build();
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), claims);
        try {
            jwt.sign(signer);
        } catch (JOSEException e) {
            throw new IllegalStateException(e);
        }
        return jwt.serialize();
    }

    /** Requires {@code Authorization: Bearer <token>} with a valid, unexpired token of this instance. */
    void requireBearer(HttpFields headers) {
        String auth = headers.get(HttpHeader.AUTHORIZATION);
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            try {
                SignedJWT jwt = SignedJWT.parse(auth.substring(7).trim());
                if (JWSAlgorithm.HS256.equals(jwt.getHeader().getAlgorithm()) && jwt.verify(verifier)) {
                    JWTClaimsSet c = jwt.getJWTClaimsSet();
                    Date exp = c.getExpirationTime();
                    if (exp != null && exp.getTime() > System.currentTimeMillis() && clientId.equals(c.getSubject())) {
                        return;
                    }
                }
            } catch (java.text.ParseException | JOSEException | RuntimeException e) {
                // fall through: refused without echoing the token
            }
        }
        throw new StandInError(401, "UNAUTHORIZED", "A valid bearer access token is required.");
    }

    /** Parses {@code application/x-www-form-urlencoded}; a repeated or undecodable parameter is refused. */
    private static Map<String, String> parseForm(String body) throws OAuthRefusal {
        Map<String, String> form = new LinkedHashMap<>();
        if (body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&", -1)) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name;
            String value;
            try {
                name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new OAuthRefusal(400, "invalid_request", "The form body is malformed.");
            }
            if (form.put(name, value) != null) {
                throw new OAuthRefusal(400, "invalid_request", "Parameter '" + safeName(name) + "' is repeated.");
            }
        }
        return form;
    }

    /** A parameter name fit for an error text (short, plain). */
    private static String safeName(String name) {
        return name.matches("[A-Za-z0-9_]{1,40}") ? name : "?";
    }
}
