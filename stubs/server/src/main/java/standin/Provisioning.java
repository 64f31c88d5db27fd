// Stand-in for the remote crypto server (not the product's server): the keys provisioned at start and the read-only key endpoints.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The fixed-kid keys plus one {@code demo-<alg>} key per remaining catalog entry,
 * generated in parallel at start, and {@code GET /api/v3/key-management/keys[/{kid}]}.
 */
final class Provisioning {
    static final String DEMO_KIDS_PROPERTY = "ankasecure.demo.kids";
    /** The PKCS#7 recipient key (RSA-2048, IMPORTED), read at each start from {@link #PKCS7_KEY_FILE}. */
    static final String PKCS7_KID = Pkcs7Service.RECIPIENT_KID;
    /** The fixed key of the client fixture, relative to the working directory (the project root). */
    static final java.nio.file.Path PKCS7_KEY_FILE = java.nio.file.Path.of("stubs/server/pkcs7-recipient-key.pem");
    static final String GENERATED = "GENERATED";
    static final int XMSS_MAX_USAGE = 1024;

    /** What to generate under one kid. */
    record Spec(String kid, String kty, String alg, String compositeMode, List<String> keyOps, String origin) {
        static Spec of(String kid, String alg, List<String> keyOps) {
            Catalog.Entry e = Catalog.byAlg(alg);
            if (e == null) {
                throw new IllegalArgumentException("not a catalog alg: " + alg);
            }
            return new Spec(kid, e.kty(), alg, e.compositeMode(), keyOps, GENERATED);
        }
    }

    /** The provisioned kids in listing order (also the order of {@code ankasecure.demo.kids}). */
    static List<Spec> specs() {
        List<String> enc = Catalog.ENC;
        List<String> sig = Catalog.SIG;
        List<String> all = Catalog.ALL;
        return List.of(
                // migration pairs used by examples 4, 8, 9, 12, 15
                Spec.of("cli-reencrypt2-source", "RSA-3072", enc),
                Spec.of("cli-reencrypt2-target", "ML-KEM-768", enc),
                Spec.of("cli-reencrypt3-source", "ML-KEM-768", enc),
                Spec.of("cli-reencrypt3-target", "ML-KEM-1024", enc),
                Spec.of("cli-resign2-source", "RSA-3072", sig),
                Spec.of("cli-resign2-target", "ML-DSA-87", sig),
                Spec.of("cli-resign3-source", "ML-DSA-65", sig),
                Spec.of("cli-resign3-target", "SLH-DSA-SHA2-128S", sig),
                // fixed demo kids
                Spec.of("demo-mlkem512", "ML-KEM-512", enc),
                Spec.of("demo-rsa2048-sign", "RSA-2048", sig),
                Spec.of("demo-aes256", "AES-GCM-256", enc),
                Spec.of("demo-hqc128", "HQC-128", enc),
                Spec.of("demo-xmss", "XMSS-SHA2_10_256", sig),
                Spec.of("demo-composite-kem", "X25519+ML-KEM-768", enc),
                Spec.of("demo-composite-sig", "Ed25519+ML-DSA-65", sig),
                // one demo key for each remaining catalog alg
                Spec.of("demo-ml-dsa-87", "ML-DSA-87", sig),
                Spec.of("demo-ml-kem-768", "ML-KEM-768", enc),
                Spec.of("demo-ml-kem-1024", "ML-KEM-1024", enc),
                Spec.of("demo-ml-dsa-44", "ML-DSA-44", sig),
                Spec.of("demo-ml-dsa-65", "ML-DSA-65", sig),
                Spec.of("demo-slh-dsa-sha2-128s", "SLH-DSA-SHA2-128S", sig),
                Spec.of("demo-falcon-1024", "Falcon-1024", sig),
                Spec.of("demo-rsa-3072", "RSA-3072", all),
                Spec.of("demo-ec-256", "EC-256", all),
                Spec.of("demo-ec-384", "EC-384", all),
                Spec.of("demo-ec-521", "EC-521", all),
                Spec.of("demo-aes-gcm-128", "AES-GCM-128", enc),
                Spec.of("demo-aes-gcm-192", "AES-GCM-192", enc));
    }

    private final Map<String, StandInKey> byKid;
    private final Map<String, String> uuids = new LinkedHashMap<>();

    private Provisioning(Map<String, StandInKey> byKid) {
        this.byKid = Collections.unmodifiableMap(byKid);
        byKid.keySet().forEach(k -> uuids.put(k, UUID.randomUUID().toString()));
    }

    /** Generates every key of {@link #specs()} in parallel (XMSS and SLH-DSA are the slow ones). */
    static Provisioning provision() throws Exception {
        List<Spec> specs = specs();
        // Slowest first (XMSS builds its whole tree), one thread per core: oversubscribing slows XMSS down.
        List<Spec> bySlowness = new ArrayList<>(specs);
        bySlowness.sort(Comparator.comparingInt(Provisioning::slowness));
        ExecutorService pool = Executors.newFixedThreadPool(
                Math.max(2, Runtime.getRuntime().availableProcessors()), r -> {
                    Thread t = new Thread(r, "standin-keygen");
                    t.setDaemon(true);
                    return t;
                });
        try {
            Map<String, Future<StandInKey>> futures = new HashMap<>();
            for (Spec s : bySlowness) {
                futures.put(s.kid(), pool.submit(() -> Jose.generate(s.kid(), s.kty(), s.alg(),
                        s.compositeMode(), s.keyOps(), s.origin())));
            }
            Map<String, StandInKey> keys = new LinkedHashMap<>();
            for (Spec s : specs) {
                keys.put(s.kid(), futures.get(s.kid()).get());
            }
            keys.put(PKCS7_KID, Pkcs7Service.loadRecipientKey(PKCS7_KEY_FILE));
            return new Provisioning(keys);
        } finally {
            pool.shutdownNow();
        }
    }

    /** Generation order: XMSS, then RSA, then SLH-DSA, then the rest. */
    private static int slowness(Spec s) {
        return switch (s.kty()) {
            case "XMSS" -> 0;
            case "RSA" -> 1;
            case "SLH-DSA" -> 2;
            default -> 3;
        };
    }

    /** The provisioned kids, in order. */
    List<String> kids() {
        return List.copyOf(byKid.keySet());
    }

    /** The key under {@code kid}, or null. */
    StandInKey find(String kid) {
        return kid == null ? null : byKid.get(kid);
    }

    /**
     * The key under {@code kid} for one use: 404 KEY_NOT_FOUND when unknown, 403 KEY_OP_NOT_ALLOWED
     * when its keyOps lack {@code op}; counts the use.
     */
    StandInKey use(String kid, String op) {
        StandInKey k = find(kid);
        if (k == null) {
            throw notFound(kid);
        }
        if (!k.allows(op)) {
            throw new StandInError(403, "KEY_OP_NOT_ALLOWED",
                    "Key '" + kid + "' does not allow the operation '" + op + "'.");
        }
        k.usageCount.incrementAndGet();
        return k;
    }

    /** A {@link Jose.KeyLookup} that applies {@link #use(String, String)} for {@code op}. */
    Jose.KeyLookup lookup(String op) {
        return kid -> use(kid, op);
    }

    static StandInError notFound(String kid) {
        String shown = kid != null && kid.matches("[\\x21-\\x7e]{1,128}") ? "'" + kid + "' " : "";
        return new StandInError(404, "KEY_NOT_FOUND", "Key " + shown + "not found.");
    }

    /** {@code GET /api/v3/key-management/keys}: filters origin, restricted, kty, status; page 0-based, size ≤ 500. */
    StandInServer.Reply list(StandInServer.Call call) {
        String origin = call.queryValue("origin");
        String restricted = call.queryValue("restricted");
        String kty = call.queryValue("kty");
        String status = call.queryValue("status");
        int page = intParam(call.queryValue("page"), "page", 0);
        int size = intParam(call.queryValue("size"), "size", 20);
        if (origin != null && !origin.equalsIgnoreCase("GENERATED") && !origin.equalsIgnoreCase("IMPORTED")) {
            throw new StandInError(400, "INVALID_REQUEST", "origin must be GENERATED or IMPORTED.");
        }
        if (restricted != null && !restricted.equalsIgnoreCase("true") && !restricted.equalsIgnoreCase("false")) {
            throw new StandInError(400, "INVALID_REQUEST", "restricted must be true or false.");
        }
        if (page < 0 || size < 1) {
            throw new StandInError(400, "INVALID_REQUEST", "page must be >= 0 and size >= 1.");
        }
        size = Math.min(size, 500);
        List<StandInKey> matching = new ArrayList<>();
        for (StandInKey k : byKid.values()) {
            if ((origin == null || origin.equalsIgnoreCase(k.origin))
                    && (restricted == null || restricted.equalsIgnoreCase("false"))
                    && (kty == null || kty.equalsIgnoreCase(k.kty))
                    && (status == null || status.trim().equalsIgnoreCase("active"))) {
                matching.add(k);
            }
        }
        JsonArray content = new JsonArray();
        long from = (long) page * size;
        for (long i = from; i < Math.min(matching.size(), from + size); i++) {
            content.add(summary(matching.get((int) i)));
        }
        JsonObject o = new JsonObject();
        o.add("content", content);
        o.addProperty("totalElements", (long) matching.size());
        o.addProperty("totalPages", (matching.size() + size - 1) / size);
        o.addProperty("number", page);
        o.addProperty("size", size);
        return StandInServer.Reply.json(200, o);
    }

    /** {@code GET /api/v3/key-management/keys/{kid}}: the key's summary, 404 when unknown. */
    StandInServer.Reply get(StandInServer.Call call) {
        StandInKey k = find(call.pathParam());
        if (k == null) {
            throw notFound(call.pathParam());
        }
        return StandInServer.Reply.json(200, summary(k));
    }

    /** The {@code KeySummaryResponse} of a key (§4.1 "Keys"). */
    JsonObject summary(StandInKey k) {
        boolean composite = "COMPOSITE".equals(k.kty);
        JsonObject o = new JsonObject();
        o.addProperty("kid", k.kid);
        o.addProperty("uuid", uuids.get(k.kid));
        o.addProperty("type", composite ? "COMPOSITE" : "SIMPLE");
        o.addProperty("kty", k.kty);
        if (k.compositeMode != null) {
            o.addProperty("compositeMode", k.compositeMode);
        }
        o.addProperty("alg", k.alg);
        o.add("keyOps", Catalog.array(k.keyOps));
        o.addProperty("exportable", false);
        o.addProperty("origin", k.origin);
        o.addProperty("restricted", false);
        o.addProperty("status", "active");
        o.addProperty("createdAt", k.createdAt.truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        o.addProperty("usageCount", k.usageCount.get());
        if ("XMSS".equals(k.kty)) {
            o.addProperty("maxUsageLimit", XMSS_MAX_USAGE);
        }
        o.addProperty("primaryMaterialVersion", 1);
        return o;
    }

    private static int intParam(String v, String name, int dflt) {
        if (v == null) {
            return dflt;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new StandInError(400, "INVALID_REQUEST", "Query parameter '" + name + "' must be an integer.");
        }
    }
}
