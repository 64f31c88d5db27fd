// Stand-in for the remote crypto server (not the product's server): the supported-algorithm catalog.
package standin;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** {@code GET /api/v3/key-management/supported-algorithms}: the 20 catalog entries, in order. */
final class Catalog {

    /** One catalog entry; {@code sunsetDate}, {@code advisory}, {@code compositeMode} may be null. */
    record Entry(String kty, String alg, List<String> keyOps, String status, String sunsetDate, String advisory,
                 int securityLevel, List<String> standards, String category, String compositeMode) {

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("kty", kty);
            o.addProperty("alg", alg);
            o.add("keyOps", array(keyOps));
            o.addProperty("status", status);
            if (sunsetDate != null) {
                o.addProperty("sunsetDate", sunsetDate);
            }
            if (advisory != null) {
                o.addProperty("advisory", advisory);
            }
            o.addProperty("securityLevel", securityLevel);
            o.add("standards", array(standards));
            o.addProperty("category", category);
            if (compositeMode != null) {
                o.addProperty("compositeMode", compositeMode);
            }
            return o;
        }
    }

    static final List<String> ENC = List.of("encrypt", "decrypt");
    static final List<String> SIG = List.of("sign", "verify");
    static final List<String> ALL = List.of("sign", "verify", "encrypt", "decrypt");
    private static final List<String> NIST_ENISA = List.of("NIST", "ENISA");
    private static final List<String> NIST = List.of("NIST");
    private static final String REC = "RECOMMENDED";
    private static final String PQ = "POST_QUANTUM";
    private static final String CL = "CLASSICAL";

    static final List<Entry> ENTRIES = List.of(
            new Entry("ML-DSA", "ML-DSA-87", SIG, REC, null, null, 5, NIST_ENISA, PQ, null),
            new Entry("ML-KEM", "ML-KEM-768", ENC, REC, null, null, 3, NIST_ENISA, PQ, null),
            new Entry("ML-KEM", "ML-KEM-512", ENC, REC, null, null, 1, NIST_ENISA, PQ, null),
            new Entry("ML-KEM", "ML-KEM-1024", ENC, REC, null, null, 5, NIST_ENISA, PQ, null),
            new Entry("ML-DSA", "ML-DSA-44", SIG, REC, null, null, 2, NIST_ENISA, PQ, null),
            new Entry("ML-DSA", "ML-DSA-65", SIG, REC, null, null, 3, NIST_ENISA, PQ, null),
            new Entry("SLH-DSA", "SLH-DSA-SHA2-128S", SIG, REC, null, null, 1, NIST, PQ, null),
            new Entry("XMSS", "XMSS-SHA2_10_256", SIG, REC, null, "stateful: 1024 signatures", 5,
                    List.of("NIST", "IETF"), PQ, null),
            new Entry("HQC", "HQC-128", ENC, "EXPERIMENTAL", null, null, 1, NIST, PQ, null),
            new Entry("FALCON", "Falcon-1024", SIG, "EXPERIMENTAL", null, null, 5, NIST, PQ, null),
            new Entry("RSA", "RSA-3072", ALL, REC, null, null, 1, NIST, CL, null),
            new Entry("RSA", "RSA-2048", ALL, "LEGACY", "2030-12-31", null, 1, NIST, CL, null),
            new Entry("EC", "EC-256", ALL, REC, null, null, 1, NIST, CL, null),
            new Entry("EC", "EC-384", ALL, REC, null, null, 3, NIST, CL, null),
            new Entry("EC", "EC-521", ALL, REC, null, null, 5, NIST, CL, null),
            new Entry("oct", "AES-GCM-128", ENC, REC, null, null, 1, NIST, CL, null),
            new Entry("oct", "AES-GCM-192", ENC, REC, null, null, 3, NIST, CL, null),
            new Entry("oct", "AES-GCM-256", ENC, REC, null, null, 5, NIST, CL, null),
            new Entry("COMPOSITE", "X25519+ML-KEM-768", ENC, REC, null, null, 3, NIST, "HYBRID",
                    "COMPOSITE_KEM_COMBINE"),
            new Entry("COMPOSITE", "Ed25519+ML-DSA-65", SIG, REC, null, null, 3, List.of("NIST", "BSI"), "HYBRID",
                    "COMPOSITE_SIGNATURE"));

    /** The filtered catalog (§4.1): scalars exact, levels inclusive, keyOps/standards all, kty/alg/compositeMode any. */
    StandInServer.Reply list(StandInServer.Call call) {
        String category = call.queryValue("category");
        String status = call.queryValue("status");
        Integer min = level(call.queryValue("minSecurityLevel"), "minSecurityLevel");
        Integer max = level(call.queryValue("maxSecurityLevel"), "maxSecurityLevel");
        List<String> ops = call.queryValues("keyOps");
        List<String> standards = call.queryValues("standards");
        List<String> kty = call.queryValues("kty");
        List<String> alg = call.queryValues("alg");
        List<String> modes = call.queryValues("compositeMode");
        JsonArray out = new JsonArray();
        for (Entry e : ENTRIES) {
            if ((category == null || category.equals(e.category()))
                    && (status == null || status.equals(e.status()))
                    && (min == null || e.securityLevel() >= min)
                    && (max == null || e.securityLevel() <= max)
                    && e.keyOps().containsAll(ops)
                    && e.standards().containsAll(standards)
                    && anyIgnoreCase(kty, e.kty())
                    && anyIgnoreCase(alg, e.alg())
                    && anyIgnoreCase(modes, e.compositeMode())) {
                out.add(e.toJson());
            }
        }
        return StandInServer.Reply.json(200, out);
    }

    /** The entry for a catalog alg name (exact), or null. */
    static Entry byAlg(String alg) {
        for (Entry e : ENTRIES) {
            if (e.alg().equals(alg)) {
                return e;
            }
        }
        return null;
    }

    private static Integer level(String v, String name) {
        if (v == null) {
            return null;
        }
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new StandInError(400, "INVALID_REQUEST", "Query parameter '" + name + "' must be an integer.");
        }
    }

    /** True when no values are given, or one equals {@code actual} ignoring case. */
    private static boolean anyIgnoreCase(List<String> wanted, String actual) {
        if (wanted.isEmpty()) {
            return true;
        }
        for (String w : wanted) {
            if (actual != null && w.equalsIgnoreCase(actual)) {
                return true;
            }
        }
        return false;
    }

    static JsonArray array(List<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }
}
