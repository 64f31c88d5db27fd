package co.alvovio.ankasecure.core.registry;

import co.alvovio.ankasecure.sdk.exception.InvalidInputException;
import co.alvovio.ankasecure.sdk.util.InertText;

import java.security.spec.AlgorithmParameterSpec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bouncycastle.jcajce.spec.MLKEMParameterSpec;

/**
 * The asymmetric algorithms the client runs locally: the KEMs admitted for the PQC transport
 * handshake, with what is needed to generate their key pairs and to unwrap with them
 * ({@link AsymmetricAlgorithmSupport}).
 */
public final class AsymmetricAlgorithmRegistry {

    /**
     * How to generate and use keys of one algorithm.
     *
     * @param name canonical algorithm name, as sent to the server (e.g. {@code "ML-KEM-768"})
     * @param keyGenAlgorithm JCA algorithm name of the key-pair generator and the KEM cipher
     * @param provider JCA provider name
     * @param keyGenParameters parameter set that initialises the key-pair generator
     */
    public record AsymmetricAlgorithmSpec(
            String name,
            String keyGenAlgorithm,
            String provider,
            AlgorithmParameterSpec keyGenParameters) {
    }

    /** Canonical specs keyed by normalised name, in the order of {@link #supportedKems()}. */
    private static final Map<String, AsymmetricAlgorithmSpec> KEMS = new LinkedHashMap<>();

    static {
        register(new AsymmetricAlgorithmSpec("ML-KEM-512", "ML-KEM", "BC", MLKEMParameterSpec.ml_kem_512));
        register(new AsymmetricAlgorithmSpec("ML-KEM-768", "ML-KEM", "BC", MLKEMParameterSpec.ml_kem_768));
        register(new AsymmetricAlgorithmSpec("ML-KEM-1024", "ML-KEM", "BC", MLKEMParameterSpec.ml_kem_1024));
    }

    private static final List<String> KEM_NAMES =
            KEMS.values().stream().map(AsymmetricAlgorithmSpec::name).toList();

    private AsymmetricAlgorithmRegistry() {
    }

    private static void register(AsymmetricAlgorithmSpec spec) {
        KEMS.put(normalise(spec.name()), spec);
    }

    /**
     * Finds the spec of an algorithm. Spellings that differ from the canonical name only in case,
     * surrounding blanks, hyphens or underscores (e.g. {@code "ml_kem_768"}, {@code "MLKEM768"})
     * resolve to the canonical spec.
     *
     * @param name the algorithm name
     * @return the spec, whose {@code name()} is the canonical name
     * @throws InvalidInputException if the name is null or not a supported algorithm
     */
    public static AsymmetricAlgorithmSpec findSpec(String name) {
        AsymmetricAlgorithmSpec spec = name == null ? null : KEMS.get(normalise(name));
        if (spec == null) {
            throw new InvalidInputException("Unsupported KEM algorithm '"
                    + InertText.text(String.valueOf(name)) + "'; supported: "
                    + String.join(", ", KEM_NAMES));
        }
        return spec;
    }

    /**
     * Canonical names of the supported KEM algorithms.
     *
     * @return an unmodifiable list: ML-KEM-512, ML-KEM-768, ML-KEM-1024
     */
    public static List<String> supportedKems() {
        return KEM_NAMES;
    }

    private static String normalise(String name) {
        return name.trim().toUpperCase(Locale.ROOT).replace("-", "").replace("_", "");
    }
}
