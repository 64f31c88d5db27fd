/*
 * Maps algorithm descriptors from the SDK to display metadata and renders them as CLI text. A
 * static table holds hand-written entries keyed by exact algorithm name, and it is only written in
 * the static initializer when the class loads. get looks the name up in that table. On a miss it
 * builds a fallback entry whose performance, size and description are inferred from name prefixes
 * and the key type. Both formatters call get first, then combine its metadata with fields read
 * straight from the descriptor, such as security level, category, standards and key operations.
 */
package co.alvovio.ankasecure.core.cli.metadata;

import co.alvovio.ankasecure.core.cli.metadata.AlgorithmMetadata.PerformanceLevel;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enriches algorithm information with human-friendly metadata
 */
public class AlgorithmMetadataEnricher {

    // Hardcoded metadata database for common algorithms
    private static final Map<String, AlgorithmMetadata> METADATA_CACHE = new HashMap<>();

    static {
        // Post-Quantum KEMs
        METADATA_CACHE.put("ML-KEM-512", new AlgorithmMetadata(
            "ML-KEM-512 (Kyber)",
            "Post-quantum key encapsulation mechanism",
            List.of("encryption", "kem", "pqc", "fast"),
            PerformanceLevel.FAST,
            null,
            List.of("Standard security encryption", "IoT devices", "Mobile applications"),
            null
        ));

        // Each entry passes, in order, a display name, a description, tags, a performance level, a
        // size in bytes or null, typical uses and an optional warning; createDefault fills the
        // same slots. Keys match exactly and case-sensitively, so a spelling such as ml-kem-768
        // misses this table and goes through inference instead.
        METADATA_CACHE.put("ML-KEM-768", new AlgorithmMetadata(
            "ML-KEM-768 (Kyber)",
            "Post-quantum key encapsulation mechanism",
            List.of("encryption", "kem", "pqc", "balanced"),
            PerformanceLevel.FAST,
            null,
            List.of("Production encryption", "Enterprise applications", "Cloud services"),
            null
        ));

        METADATA_CACHE.put("ML-KEM-1024", new AlgorithmMetadata(
            "ML-KEM-1024 (Kyber)",
            "Post-quantum key encapsulation mechanism",
            List.of("encryption", "kem", "pqc", "high-security"),
            PerformanceLevel.FAST,
            null,
            List.of("Maximum security encryption", "Government/defense", "Long-term protection"),
            null
        ));

        // Post-Quantum Signatures
        METADATA_CACHE.put("ML-DSA-44", new AlgorithmMetadata(
            "ML-DSA-44 (Dilithium)",
            "Post-quantum digital signature algorithm",
            List.of("signature", "pqc", "fast", "jwt"),
            PerformanceLevel.FAST,
            2420,
            List.of("API authentication (JWT)", "Fast signatures", "High-throughput systems"),
            null
        ));

        // Table values win over inference: ML-DSA-44 above is stored as FAST, whereas
        // inferPerformance, which has no ML-DSA prefix rule, would give MEDIUM for that name.
        METADATA_CACHE.put("ML-DSA-65", new AlgorithmMetadata(
            "ML-DSA-65 (Dilithium)",
            "Post-quantum digital signature algorithm",
            List.of("signature", "pqc", "balanced"),
            PerformanceLevel.MEDIUM,
            3293,
            List.of("Document signing", "Code signing", "Production applications"),
            null
        ));

        METADATA_CACHE.put("ML-DSA-87", new AlgorithmMetadata(
            "ML-DSA-87 (Dilithium)",
            "Post-quantum digital signature algorithm",
            List.of("signature", "pqc", "high-security"),
            PerformanceLevel.MEDIUM,
            4595,
            List.of("Maximum security signatures", "Government documents", "Long-term validity"),
            null
        ));

        METADATA_CACHE.put("Falcon-512", new AlgorithmMetadata(
            "Falcon-512",
            "Compact post-quantum signatures",
            List.of("signature", "pqc", "compact", "fast"),
            PerformanceLevel.FAST,
            666,
            List.of("Smartcard signatures", "IoT devices", "Compact use cases"),
            null
        ));

        METADATA_CACHE.put("Falcon-1024", new AlgorithmMetadata(
            "Falcon-1024",
            "Compact post-quantum signatures",
            List.of("signature", "pqc", "compact", "high-security"),
            PerformanceLevel.FAST,
            1280,
            List.of("High-security smartcards", "Defense applications", "Compact signatures"),
            null
        ));

        // These SLH-DSA sizes match those in inferSignatureSize, which also accepts longer names
        // that begin with these keys.
        METADATA_CACHE.put("SLH-DSA-SHA2-128S", new AlgorithmMetadata(
            "SLH-DSA-SHA2-128S (SPHINCS+)",
            "Stateless hash-based signatures",
            List.of("signature", "pqc", "stateless"),
            PerformanceLevel.SLOW,
            7856,
            List.of("Long-term archival (20+ years)", "Maximum paranoia", "Stateless signatures"),
            null
        ));

        METADATA_CACHE.put("SLH-DSA-SHA2-256S", new AlgorithmMetadata(
            "SLH-DSA-SHA2-256S (SPHINCS+)",
            "Stateless hash-based signatures",
            List.of("signature", "pqc", "stateless", "high-security"),
            PerformanceLevel.SLOW,
            29792,
            List.of("Maximum security archival", "Decades of validity", "Ultra-paranoid"),
            null
        ));

        // Classical RSA
        METADATA_CACHE.put("RSA-2048", new AlgorithmMetadata(
            "RSA-2048",
            "Traditional RSA public-key cryptography",
            List.of("encryption", "signature", "classical", "legacy"),
            PerformanceLevel.FAST,
            256,
            List.of("Legacy system compatibility", "Transition period"),
            "⚠ Sunset 2025-12-31. Consider migrating to ML-KEM-768 or ML-DSA-65 for quantum resistance."
        ));

        // Of all table entries only RSA-2048 carries a warning string in the last slot; this one
        // and every other entry pass null there.
        METADATA_CACHE.put("RSA-3072", new AlgorithmMetadata(
            "RSA-3072",
            "Traditional RSA public-key cryptography",
            List.of("encryption", "signature", "classical"),
            PerformanceLevel.MEDIUM,
            384,
            List.of("Legacy integration", "Hybrid PQC transition"),
            null
        ));

        METADATA_CACHE.put("RSA-4096", new AlgorithmMetadata(
            "RSA-4096",
            "Traditional RSA public-key cryptography",
            List.of("encryption", "signature", "classical"),
            PerformanceLevel.MEDIUM,
            512,
            List.of("High-security classical", "Enterprise PKI"),
            null
        ));

        // Elliptic Curve
        METADATA_CACHE.put("EC-256", new AlgorithmMetadata(
            "EC-256 (P-256)",
            "Elliptic curve cryptography",
            List.of("signature", "classical", "fast"),
            PerformanceLevel.FAST,
            64,
            List.of("API authentication", "JWT signing", "Fast signatures"),
            null
        ));

        // EC-521 has no entry here, so it takes the fallback path, where inferSignatureSize still
        // gives 132 bytes and inferPerformance gives FAST from the EC- prefix.
        METADATA_CACHE.put("EC-384", new AlgorithmMetadata(
            "EC-384 (P-384)",
            "Elliptic curve cryptography",
            List.of("signature", "classical", "balanced"),
            PerformanceLevel.FAST,
            96,
            List.of("Enterprise PKI", "TLS certificates", "Balanced security"),
            null
        ));

        // Symmetric AEAD
        METADATA_CACHE.put("AES-GCM-128", new AlgorithmMetadata(
            "AES-GCM-128",
            "Symmetric authenticated encryption",
            List.of("encryption", "aead", "fast"),
            PerformanceLevel.FAST,
            null,
            List.of("Session encryption", "High-speed encryption", "Mobile devices"),
            null
        ));

        METADATA_CACHE.put("AES-GCM-192", new AlgorithmMetadata(
            "AES-GCM-192",
            "Symmetric authenticated encryption",
            List.of("encryption", "aead", "balanced"),
            PerformanceLevel.FAST,
            null,
            List.of("Production data encryption", "Cloud storage", "Database encryption"),
            null
        ));

        METADATA_CACHE.put("AES-GCM-256", new AlgorithmMetadata(
            "AES-GCM-256",
            "Symmetric authenticated encryption",
            List.of("encryption", "aead", "high-security"),
            PerformanceLevel.FAST,
            null,
            List.of("Maximum security encryption", "Government use", "Long-term protection"),
            null
        ));

        // ChaCha20-Poly1305 AEAD
        METADATA_CACHE.put("ChaCha20-Poly1305", new AlgorithmMetadata(
            "ChaCha20-Poly1305",
            "High-speed authenticated encryption (IETF)",
            List.of("encryption", "aead", "fast", "mobile"),
            PerformanceLevel.FAST,
            null,
            List.of("TLS 1.3", "VPN (WireGuard)", "Mobile/ARM optimization", "IoT devices"),
            null
        ));

        // HMAC
        METADATA_CACHE.put("HMAC-SHA256", new AlgorithmMetadata(
            "HMAC-SHA256",
            "Hash-based message authentication",
            List.of("mac", "hmac", "fast"),
            PerformanceLevel.FAST,
            32,
            List.of("API signatures", "Data integrity", "Message authentication"),
            null
        ));

        // The HMAC entries hold 32 and 64 in the size slot; formatCompact prints that figure only
        // when the descriptor's key operations include sign.
        METADATA_CACHE.put("HMAC-SHA512", new AlgorithmMetadata(
            "HMAC-SHA512",
            "Hash-based message authentication",
            List.of("mac", "hmac", "high-security"),
            PerformanceLevel.FAST,
            64,
            List.of("High-security MAC", "Critical data integrity", "Financial transactions"),
            null
        ));

        // ========== National Classical Algorithms ==========

        // SM2 - Chinese National Signature Standard
        METADATA_CACHE.put("SM2", new AlgorithmMetadata(
            "SM2 (Chinese Standard)",
            "Chinese national digital signature algorithm",
            List.of("signature", "regional", "china"),
            PerformanceLevel.MEDIUM,
            64,
            List.of("China operations", "Cryptography Law compliance", "Government systems"),
            null
        ));

        // SM4 - Chinese National Block Cipher
        METADATA_CACHE.put("SM4-GCM-128", new AlgorithmMetadata(
            "SM4-GCM-128 (Chinese Standard)",
            "Chinese national block cipher",
            List.of("encryption", "aead", "regional", "china"),
            PerformanceLevel.MEDIUM,
            null,
            List.of("China operations", "Critical infrastructure", "Financial services"),
            null
        ));

        // Camellia - Japanese National Cipher
        METADATA_CACHE.put("Camellia-GCM-256", new AlgorithmMetadata(
            "Camellia-GCM-256 (Japanese Standard)",
            "Japanese national cipher (CRYPTREC; ISO/IEC 18033-3)",
            List.of("encryption", "aead", "regional", "japan"),
            PerformanceLevel.MEDIUM,
            null,
            List.of("Japan e-Government", "CRYPTREC compliance", "Enterprise PKI"),
            null
        ));

        // ARIA - Korean National Cipher
        METADATA_CACHE.put("ARIA-GCM-256", new AlgorithmMetadata(
            "ARIA-GCM-256 (Korean Standard)",
            "Korean national cipher (KS X 1213; RFC 5794)",
            List.of("encryption", "aead", "regional", "korea"),
            PerformanceLevel.MEDIUM,
            null,
            List.of("South Korea government", "KCMVP compliance", "5G infrastructure"),
            null
        ));

        // SEED - Korean National Cipher
        METADATA_CACHE.put("SEED-GCM-128", new AlgorithmMetadata(
            "SEED-GCM-128 (Korean Standard)",
            "Korean national cipher (KISA; ISO/IEC 18033-3)",
            List.of("encryption", "aead", "regional", "korea"),
            PerformanceLevel.MEDIUM,
            null,
            List.of("South Korea operations", "Government systems", "Banking"),
            null
        ));
    }

    /**
     * Get enriched metadata for an algorithm
     *
     * @param algorithmInfo Algorithm information from API
     * @return Enriched metadata (never null)
     */
    public static AlgorithmMetadata get(AlgorithmInfo algorithmInfo) {
        // A null descriptor gets the fixed Unknown Algorithm placeholder rather than an exception,
        // which keeps the never-null result.
        if (algorithmInfo == null) {
            return createDefault(null);
        }

        // Try exact match from cache
        AlgorithmMetadata cached = METADATA_CACHE.get(algorithmInfo.getAlg());
        // A hit returns the shared table instance itself, so repeated calls for the same name
        // yield the same object.
        if (cached != null) {
            return cached;
        }

        // Generate default metadata based on algorithm properties
        return createDefault(algorithmInfo);
    }

    /**
     * Builds fallback metadata. With no descriptor, every field is a neutral constant. Otherwise
     * the algorithm name doubles as the display name, and the three infer helpers supply
     * performance, size and description.
     */
    private static AlgorithmMetadata createDefault(AlgorithmInfo alg) {
        if (alg == null) {
            return new AlgorithmMetadata(
                "Unknown Algorithm",
                "No description available",
                List.of(),
                PerformanceLevel.MEDIUM,
                null,
                List.of(),
                null
            );
        }

        // Infer performance level from algorithm name
        PerformanceLevel performance = inferPerformance(alg);

        // Infer signature size (if specific known values)
        Integer signatureSize = inferSignatureSize(alg);

        // Generate description
        String description = generateDescription(alg);

        // Tags and use cases are empty lists and the warning is null on this path, so fallback
        // entries carry only what the helpers could infer.
        return new AlgorithmMetadata(
            alg.getAlg(),
            description,
            List.of(),
            performance,
            signatureSize,
            List.of(),
            null
        );
    }

    /**
     * Classifies by case-sensitive prefix, testing the FAST group before the SLOW group; a name
     * matching neither, such as ML-DSA-65 or RSA-2048, falls to MEDIUM. The FRODO and CMCE tests
     * are uppercase, so a name spelled FrodoKEM-640 matches neither and ends as MEDIUM.
     */
    private static PerformanceLevel inferPerformance(AlgorithmInfo alg) {
        String algName = alg.getAlg();

        // Fast algorithms: AES, ChaCha20, EC, HMAC, ML-KEM, Falcon
        if (algName.startsWith("AES-") || algName.startsWith("ChaCha20") ||
            algName.startsWith("EC-") || algName.startsWith("HMAC") ||
            algName.startsWith("ML-KEM") || algName.startsWith("Falcon")) {
            return PerformanceLevel.FAST;
        }

        // Slow algorithms: SLH-DSA, XMSS, LMS, FrodoKEM, Classic McEliece
        if (algName.startsWith("SLH-DSA") || algName.startsWith("XMSS") ||
            algName.startsWith("LMS") || algName.startsWith("FRODO") ||
            algName.startsWith("CMCE")) {
            return PerformanceLevel.SLOW;
        }

        // Everything else is medium
        return PerformanceLevel.MEDIUM;
    }

    /**
     * Returns a size in bytes from a fixed list, or null when nothing matches, which formatCompact
     * reads as no size to show. ML-DSA and Falcon names must match exactly while the rest match by
     * prefix, so EC-256-X yields 64 but Falcon-512-X yields null.
     */
    private static Integer inferSignatureSize(AlgorithmInfo alg) {
        String algName = alg.getAlg();

        // Known signature sizes (bytes)
        if (algName.equals("ML-DSA-44")) return 2420;
        if (algName.equals("ML-DSA-65")) return 3293;
        if (algName.equals("ML-DSA-87")) return 4595;
        if (algName.equals("Falcon-512")) return 666;
        if (algName.equals("Falcon-1024")) return 1280;
        if (algName.startsWith("SLH-DSA-SHA2-128S")) return 7856;
        if (algName.startsWith("SLH-DSA-SHA2-256S")) return 29792;
        if (algName.startsWith("EC-256")) return 64;
        if (algName.startsWith("EC-384")) return 96;
        if (algName.startsWith("EC-521")) return 132;
        if (algName.startsWith("RSA-2048")) return 256;
        if (algName.startsWith("RSA-3072")) return 384;
        if (algName.startsWith("RSA-4096")) return 512;
        if (algName.startsWith("HMAC-SHA256")) return 32;
        if (algName.startsWith("HMAC-SHA512")) return 64;

        // Names such as ML-KEM-768 or AES-GCM-256 reach this point and get null.
        return null;
    }

    /**
     * Chooses a description from the key type string using exact, case-sensitive comparisons; only
     * the oct type also looks at the algorithm name.
     */
    private static String generateDescription(AlgorithmInfo alg) {
        // Use key type and algorithm to generate description
        if (alg.getKty().equals("ML-KEM")) {
            return "Post-quantum key encapsulation";
        }
        if (alg.getKty().equals("ML-DSA")) {
            return "Post-quantum digital signature";
        }
        if (alg.getKty().equals("RSA")) {
            return "Traditional RSA cryptography";
        }
        if (alg.getKty().equals("EC")) {
            return "Elliptic curve cryptography";
        }
        // For oct, a name containing HMAC anywhere is described as a MAC; every other oct name,
        // such as AES-GCM-256, is described as symmetric authenticated encryption.
        if (alg.getKty().equals("oct")) {
            if (alg.getAlg().contains("HMAC")) {
                return "Hash-based message authentication";
            }
            return "Symmetric authenticated encryption";
        }
        // Key types other than the five listed above get this generic text.
        return "Cryptographic algorithm";
    }

    /**
     * Enrich an AlgorithmInfo object with display-friendly information
     *
     * @param alg Algorithm information
     * @param showBadges Whether to show standards badges
     * @return Formatted string with enrichment
     */
    public static String formatEnriched(AlgorithmInfo alg, boolean showBadges) {
        // Metadata comes from get, so a table hit shows its curated display name and a miss shows
        // the raw algorithm name. The level, category and standards below are read from the
        // descriptor itself.
        AlgorithmMetadata meta = get(alg);

        StringBuilder sb = new StringBuilder();
        sb.append(meta.getHumanName());
        // The line break plus five spaces puts the details on an indented second line under the
        // name.
        sb.append("\n     ");

        // Security level stars
        if (alg.getSecurityLevel() != null) {
            // Stars are capped at five but the number after L is not: level 3 gives three stars
            // and L3, while level 7 gives five stars and L7.
            sb.append("⭐".repeat(Math.min(alg.getSecurityLevel(), 5)));
            sb.append(" L").append(alg.getSecurityLevel());
        } else {
            sb.append("─ Unknown level");
        }

        sb.append("  |  ");

        // Category badge
        if (AlgorithmInfo.Category.POST_QUANTUM.equals(alg.getCategory())) {
            sb.append("🛡️ PQC");
        } else {
            // Anything not POST_QUANTUM, including a null category, gets the Classical badge,
            // because equals is called on the constant rather than on the descriptor's value.
            sb.append("🔒 Classical");
        }

        // Standards badges
        if (showBadges && alg.getStandards() != null && !alg.getStandards().isEmpty()) {
            sb.append("  |  ");
            // Only the first three standards are shown, each bracketed and separated by spaces, so
            // A, B, C, D renders as [A] [B] [C]. The separator before them is added only when this
            // block runs, so no empty section appears.
            List<String> topStandards = alg.getStandards().stream()
                .limit(3)  // Max 3 standards
                .map(s -> "[" + s + "]")
                .toList();
            sb.append(String.join(" ", topStandards));
        }

        // Performance
        sb.append("  |  ");
        sb.append(meta.getPerformanceIcon()).append(" ");
        // The enum name is put in title case by keeping its first letter and lowercasing the rest,
        // so FAST prints as Fast and MEDIUM as Medium, after the metadata's performance icon.
        sb.append(meta.getPerformance().name().charAt(0))
          .append(meta.getPerformance().name().substring(1).toLowerCase());

        return sb.toString();
    }

    /**
     * Format algorithm with compact one-liner
     */
    public static String formatCompact(AlgorithmInfo alg) {
        // Unlike formatEnriched, this line starts with the raw algorithm name rather than the
        // display name, and it has no level number and no standards.
        AlgorithmMetadata meta = get(alg);

        StringBuilder sb = new StringBuilder();
        sb.append(alg.getAlg());
        sb.append(" - ");

        // Security stars
        if (alg.getSecurityLevel() != null) {
            // With a null level no stars are written, but the surrounding spaces stay in place.
            sb.append("⭐".repeat(Math.min(alg.getSecurityLevel(), 5)));
        }

        sb.append(" ");

        // Category icon
        if (AlgorithmInfo.Category.POST_QUANTUM.equals(alg.getCategory())) {
            sb.append("🛡️");
        } else {
            sb.append("🔒");
        }

        sb.append(" ");
        sb.append(meta.getPerformanceIcon());

        // Signature size if applicable
        if (meta.getSignatureSizeBytes() != null && alg.getKeyOps().contains("sign")) {
            // A size is shown only when the metadata has one and the descriptor lists sign among
            // its key operations. An RSA-2048 descriptor without sign therefore hides its 256-byte
            // figure.
            sb.append(" (").append(meta.getFormattedSignatureSize()).append(" sig)");
        }

        return sb.toString();
    }
}
