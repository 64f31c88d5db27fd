package co.alvovio.ankasecure.sdk.security;

import com.nimbusds.jose.Algorithm;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JOSEObjectType;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.KeyType;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Mints the OAuth 2.0 client assertion (RFC 7521 / RFC 7523) that authenticates
 * a registered actor to the Ankasecure token endpoint.
 *
 * <p>An actor authenticates by proving it holds the private half of the key it
 * registered. The client signs a minted JWT with its private JWK and sends it as
 * the {@code client_assertion} parameter in place of client credentials.
 *
 * <p>Signing only succeeds when the key's algorithm is one the platform admits
 * (the RS256, PS256 and ES256 families) and the finished token fits the
 * platform's size ceiling. An assertion that would not fit is refused here,
 * before anything leaves the client.
 */
public final class ClientAssertionSigner {

    /** The {@code client_assertion_type} value the token endpoint expects verbatim. */
    public static final String CLIENT_ASSERTION_TYPE =
            "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";

    /**
     * The JWS algorithms the platform admits. Refusing anything else here means
     * such a signature is never produced.
     */
    private static final Set<JWSAlgorithm> ADMITTED_ALGORITHMS = Set.of(
            JWSAlgorithm.RS256,
            JWSAlgorithm.RS384,
            JWSAlgorithm.RS512,
            JWSAlgorithm.PS256,
            JWSAlgorithm.PS384,
            JWSAlgorithm.PS512,
            JWSAlgorithm.ES256,
            JWSAlgorithm.ES384,
            JWSAlgorithm.ES512);

    /** Lifetime of a minted assertion, from issue time to expiry. */
    private static final Duration ASSERTION_LIFETIME = Duration.ofSeconds(60);

    /** Longest serialized assertion the platform admits, in characters. */
    private static final int MAX_ASSERTION_CHARS = 8192;

    private final String actorId;
    private final JWSSigner jwsSigner;
    private final JWSAlgorithm algorithm;
    private final String keyId;

    /**
     * Builds a signer for an actor.
     *
     * <p>An algorithm the platform does not admit, a curve it does not admit, or
     * a key that cannot sign at all is rejected here, at the caller's own line,
     * rather than surfacing later as an authentication failure at the token
     * endpoint.
     *
     * @param actorId the actor id the key was registered under.
     * @param privateKey the actor's private {@link JWK}.
     * @throws JOSEException if the key cannot produce an admitted signature.
     */
    public ClientAssertionSigner(UUID actorId, JWK privateKey) throws JOSEException {
        // Stored as its string form once, because it goes into both iss and sub of every
        // assertion.
        this.actorId = Objects.requireNonNull(actorId, "actorId must not be null").toString();
        Objects.requireNonNull(privateKey, "privateKey must not be null");

        // Resolved before the signer is built so a disallowed alg or curve is reported even if the
        // key also lacks private material.
        this.algorithm = resolveAlgorithm(privateKey);
        this.keyId = privateKey.getKeyID();
        this.jwsSigner = createSigner(privateKey);

        // Catches a declared alg whose family does not match the key type, for example an EC key
        // declaring RS256, which resolveAlgorithm alone admits.
        if (!jwsSigner.supportedJWSAlgorithms().contains(algorithm)) {
            throw new JOSEException(
                    "The key cannot produce a " + algorithm
                            + " signature. Register a key whose type matches the algorithm.");
        }
    }

    /**
     * Signs a fresh assertion.
     *
     * @param audience the audience the platform expects (the
     *        {@code expectedAudience} returned on actor-key registration).
     * @return the serialized compact assertion JWT.
     * @throws JOSEException if signing fails, or the assertion would exceed the
     *         platform's size ceiling.
     */
    public String sign(String audience) throws JOSEException {
        Objects.requireNonNull(audience, "audience must not be null");
        // A blank audience would still sign, and the token endpoint would then reject it. Refusing
        // it here keeps that failure at the caller.
        if (audience.isBlank()) {
            throw new IllegalArgumentException(
                    "audience must not be blank; pass the expectedAudience the deployment "
                            + "returned when the key was registered");
        }

        // One instant feeds both iat and exp, so exp is always exactly 60 seconds after iat.
        Instant issuedAt = Instant.now();
        JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .issuer(actorId)
                .subject(actorId)
                .audience(audience)
                .jwtID(UUID.randomUUID().toString())
                .issueTime(Date.from(issuedAt))
                .expirationTime(Date.from(issuedAt.plus(ASSERTION_LIFETIME)))
                .build();

        JWSHeader.Builder header = new JWSHeader.Builder(algorithm).type(JOSEObjectType.JWT);
        // kid is optional in the JWK. It is set only when present, so a key without one yields a
        // header with no kid at all.
        if (keyId != null) {
            header.keyID(keyId);
        }

        SignedJWT assertion = new SignedJWT(header.build(), claims);
        assertion.sign(jwsSigner);
        String serialized = assertion.serialize();

        // The check runs on the finished token, since only then is its length known. A large RSA
        // modulus or a long kid can push it over the limit.
        if (serialized.length() > MAX_ASSERTION_CHARS) {
            throw new JOSEException(
                    "The minted assertion is " + serialized.length()
                            + " characters; the platform admits at most "
                            + MAX_ASSERTION_CHARS + ". Register a smaller key.");
        }
        return serialized;
    }

    /**
     * The algorithm a key will sign with: its declared {@code alg} if it carries
     * one, otherwise the default for its type. Either way it must be one the
     * platform admits.
     */
    private static JWSAlgorithm resolveAlgorithm(JWK key) throws JOSEException {
        if (key.getAlgorithm() != null) {
            // Parsed by name so the declared alg compares equal to the JWSAlgorithm constants in
            // the admitted set, whatever Algorithm subtype the JWK carries.
            JWSAlgorithm declared = JWSAlgorithm.parse(key.getAlgorithm().getName());
            if (!ADMITTED_ALGORITHMS.contains(declared)) {
                throw new JOSEException(
                        "The key declares alg=" + declared
                                + ", which this platform does not admit for an actor assertion."
                                + " Admitted: " + admittedNames() + ".");
            }
            return declared;
        }

        // No declared alg: RSA gets RS256 by default. EC follows its curve: P-256 gives ES256,
        // P-384 gives ES384, and P-521 gives ES512.
        KeyType keyType = key.getKeyType();
        if (KeyType.RSA.equals(keyType)) {
            return JWSAlgorithm.RS256;
        }
        if (KeyType.EC.equals(keyType)) {
            // The cast holds because Nimbus represents an EC-typed JWK as ECKey.
            Curve curve = ((ECKey) key).getCurve();
            if (Curve.P_256.equals(curve)) {
                return JWSAlgorithm.ES256;
            }
            if (Curve.P_384.equals(curve)) {
                return JWSAlgorithm.ES384;
            }
            if (Curve.P_521.equals(curve)) {
                return JWSAlgorithm.ES512;
            }
            throw new JOSEException(
                    "Curve " + curve + " is not admitted for an actor assertion."
                            + " Admitted: P-256, P-384, P-521.");
        }
        throw new JOSEException(
                "Key type " + keyType + " cannot sign an actor assertion."
                        + " Admitted key types: RSA, EC.");
    }

    private static JWSSigner createSigner(JWK key) throws JOSEException {
        // A public-only JWK fails here, before the type dispatch, with a message that names the
        // real cause.
        if (!key.isPrivate()) {
            throw new JOSEException(
                    "The supplied JWK carries no private key material, so it cannot sign."
                            + " Supply the private half of the registered key pair.");
        }
        KeyType keyType = key.getKeyType();
        if (KeyType.RSA.equals(keyType)) {
            return new RSASSASigner((RSAKey) key);
        }
        if (KeyType.EC.equals(keyType)) {
            return new ECDSASigner((ECKey) key);
        }
        throw new JOSEException(
                "Key type " + keyType + " cannot sign an actor assertion."
                        + " Admitted key types: RSA, EC.");
    }

    private static String admittedNames() {
        return ADMITTED_ALGORITHMS.stream()
                .map(Algorithm::getName)
                .sorted()
                .reduce((a, b) -> a + ", " + b)
                .orElse("");
    }

    /** Never includes the key; logs inevitably end up in files. */
    @Override
    public String toString() {
        return "ClientAssertionSigner[actorId=" + actorId + ", alg=" + algorithm + "]";
    }
}
