package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Resolves a demo key kid from the pre-provisioned demo key list published in
 * {@code cli.properties} as {@value #DEMO_KIDS_PROPERTY}. The examples do not create
 * keys; they are created beforehand (via the Key Management SDK / the
 * {@code ankasecure-km} CLI) and their ids are listed there for the examples.
 */
public final class ExamplePlaygroundKeys {

    /** cli.properties entry listing the pre-provisioned demo key ids (comma-separated). */
    static final String DEMO_KIDS_PROPERTY = "ankasecure.demo.kids";

    private final AuthenticatedSdk sdk;
    private final List<String> kids;
    /** kid -> metadata cache; filled lazily as examples resolve keys. */
    private final Map<String, KeyMetadata> metadataByKid = new LinkedHashMap<>();

    private ExamplePlaygroundKeys(AuthenticatedSdk sdk, List<String> kids) {
        this.sdk = sdk;
        this.kids = kids;
    }

    /** Builds the resolver from {@code cli.properties}; fails fast when not provisioned. */
    public static ExamplePlaygroundKeys from(Properties props, AuthenticatedSdk sdk) {
        return new ExamplePlaygroundKeys(sdk, parseKids(props));
    }

    /** Parses the comma-separated pre-provisioned kid list; fails fast when absent. */
    static List<String> parseKids(Properties props) {
        // A null Properties counts the same as a missing entry and gets the same fail-fast
        // message.
        String raw = props == null ? null : props.getProperty(DEMO_KIDS_PROPERTY);
        if (raw == null || raw.isBlank()) {
            throw new IllegalStateException(
                    "cli.properties is missing '" + DEMO_KIDS_PROPERTY + "'. The data-plane SDK "
                  + "examples operate on pre-provisioned keys: create the keys with the Key "
                  + "Management SDK (or its CLI, ankasecure-km), grant them to the actor the "
                  + "examples authenticate as, and list their ids in '" + DEMO_KIDS_PROPERTY + "'.");
        }
        List<String> kids = new ArrayList<>();
        // Blank entries are dropped, e.g. "a, ,b," yields [a, b]; duplicates are kept in their
        // listed order.
        for (String token : raw.split(",")) {
            String kid = token.trim();
            if (!kid.isBlank()) {
                kids.add(kid);
            }
        }
        if (kids.isEmpty()) {
            throw new IllegalStateException(
                    "'" + DEMO_KIDS_PROPERTY + "' is present but lists no key ids.");
        }
        return kids;
    }

    /** The full pre-provisioned demo key list from cli.properties (read-only). */
    public List<String> kids() {
        // A copy is returned so callers cannot change the list that the lookups scan.
        return List.copyOf(kids);
    }

    /**
     * Returns {@code kid} unchanged when it is one of the pre-provisioned demo keys,
     * else fails fast with a message naming the kid to create. For operations that
     * target a specific, well-known key (see {@code kidForAlgorithm} for the common
     * any-key-of-a-given-algorithm case).
     */
    public String requireKid(String kid) {
        if (!kids.contains(kid)) {
            throw new IllegalStateException(
                    "Pre-provisioned key '" + kid + "' is not in '" + DEMO_KIDS_PROPERTY + "'. "
                  + "This example needs this specific key (e.g. a cross-kid endpoint): create it "
                  + "with the Key Management SDK (or its CLI, ankasecure-km) and add its id to '"
                  + DEMO_KIDS_PROPERTY + "'. Available: " + kids);
        }
        return kid;
    }

    /**
     * The first pre-provisioned kid whose algorithm metadata reports {@code alg},
     * else fails fast with a message naming what to create.
     */
    public String kidForAlgorithm(String alg) throws AnkaSecureSdkException {
        // Kids are tried in listed order, so the first matching key wins; each probe can cost a
        // metadata call to the server.
        for (String kid : kids) {
            KeyMetadata md = metadata(kid);
            // Algorithm names are compared ignoring case, e.g. "ml-kem-512" matches a key
            // reporting ML-KEM-512.
            if (md != null && alg.equalsIgnoreCase(md.getAlg())) {
                return kid;
            }
        }
        throw new IllegalStateException(
                "No pre-provisioned key for algorithm '" + alg + "'. Available kids: " + kids
              + ". Create a key with this algorithm with the Key Management SDK (or its CLI, "
              + "ankasecure-km) and add its id to '" + DEMO_KIDS_PROPERTY + "'.");
    }

    /**
     * The first pre-provisioned kid whose algorithm matches AND whose {@code keyOps}
     * allow {@code keyOp}. Use this for operations whose server-side authorization
     * depends on the key's permitted operations rather than just its algorithm.
     */
    public String kidForAlgorithmAndOp(String alg, String keyOp) throws AnkaSecureSdkException {
        for (String kid : kids) {
            KeyMetadata md = metadata(kid);
            if (md != null && alg.equalsIgnoreCase(md.getAlg())
                    && md.getKeyOps() != null && md.getKeyOps().contains(keyOp)) {
                return kid;
            }
        }
        throw new IllegalStateException(
                "No pre-provisioned playground key for algorithm '" + alg + "' with keyOp '"
              + keyOp + "'. Available kids: " + kids + ".");
    }

    private KeyMetadata metadata(String kid) throws AnkaSecureSdkException {
        KeyMetadata cached = metadataByKid.get(kid);
        if (cached != null) {
            return cached;
        }
        // A null result is not cached, so a kid with no metadata is asked for again on every later
        // lookup.
        KeyMetadata md = sdk.getKeyMetadata(kid);
        if (md != null) {
            metadataByKid.put(kid, md);
        }
        return md;
    }
}
