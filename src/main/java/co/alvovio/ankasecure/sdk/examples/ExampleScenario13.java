package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.ankasecure.sdk.util.FileIO;
import co.alvovio.ankasecure.sdk.util.InertText;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * <strong>Scenario&nbsp;13 – Discover PQC algorithms, then sign & encrypt</strong>
 *
 * <p>
 * This end‑to‑end scenario:
 * </p>
 * <ol>
 * <li><strong>Discovers</strong> two recommended <em>post‑quantum</em>
 * algorithms from the server's supported-algorithm list:
 * <ul>
 * <li>a <em>signing</em> algorithm <em>supporting sign & verify</em>
 * with security level&nbsp;5 and listed standards: NIST + ENISA;</li>
 * <li>an <em>encryption</em> algorithm <em>supporting both encryption and
 * decryption</em> with security level&nbsp;3 and listed standards: NIST +
 * ENISA;</li>
 * </ul>
 * </li>
 * <li>Creates a tiny plaintext file.</li>
 * <li><strong>Resolves a pre-provisioned signing kid</strong> for the discovered
 * signature algorithm from {@link ExamplePlaygroundKeys}, then produces a
 * <em>compact JWS</em> via
 * {@link AuthenticatedSdk#signFileCompact(String, Path, Path)}.</li>
 * <li><strong>Verifies</strong> it via
 * {@link AuthenticatedSdk#verifySignature(Path)}.</li>
 * <li><strong>Resolves a pre-provisioned encryption kid</strong> for the
 * discovered encryption algorithm, then produces a <em>compact JWE</em> via
 * {@link AuthenticatedSdk#encryptFile(String, Path, Path)}.</li>
 * <li><strong>Decrypts</strong> via
 * {@link AuthenticatedSdk#decryptFile(Path, Path)} and compares the text.</li>
 * </ol>
 *
 * <p>
 * No client-side key generation is used. Algorithms are chosen
 * <em>only</em> from server-listed algorithms/capabilities/security levels and
 * keys are selected from {@link ExamplePlaygroundKeys}.
 * </p>
 */
public final class ExampleScenario13 {

    private ExampleScenario13() {
    } // utility

    /**
     * Program entry‑point.
     *
     * @param args CLI args (unused)
     */
    public static void main(String[] args) {
        System.out.println("===== SCENARIO 13 START =====");
        System.out.println("Purpose :\n"
                + "  * Discover PQC signing & encryption algorithms with strict filters.\n"
                + "  * Resolve pre-provisioned keys for the discovered algorithms.\n"
                + "  * Perform compact JWS sign/verify and compact JWE encrypt/decrypt.\n"
                + "--------------------------------------------------------------");

        try {
            ExampleUtil.prepareWorkingDir();
            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);
            runScenario(sdk, playground);
        } catch (Exception ex) {
            ExampleUtil.fatal("Scenario 13 failed", ex);
        }

        System.out.println("===== SCENARIO 13 END =====");
    }

    // ---------------------------------------------------------------------
    // Core flow
    // ---------------------------------------------------------------------

    /**
     * Executes the discovery → sign/verify → encrypt/decrypt flow.
     *
     * @param sdk            authenticated SDK client
     * @param playground     pre-provisioned playground key catalog
     * @throws Exception if any SDK/IO step fails or if no suitable algorithm
     *                   exists
     */
    private static void runScenario(AuthenticatedSdk sdk, ExamplePlaygroundKeys playground) throws Exception {

        /* 0) Discover algorithms */
        List<AlgorithmInfo> allAlgs = sdk.getSupportedAlgorithms();

        // The first server-listed algorithm that passes every filter is chosen, so the result
        // follows server list order and can change if the server reorders its list.
        AlgorithmInfo signAlg = allAlgs.stream()
                .filter(a -> a.getStatus() == AlgorithmInfo.Status.RECOMMENDED)
                .filter(a -> a.getCategory() == AlgorithmInfo.Category.POST_QUANTUM)
                .filter(a -> Integer.valueOf(5).equals(a.getSecurityLevel()))
                .filter(a -> supports(a, "sign", "verify"))
                .filter(a -> a.getStandards().containsAll(Set.of("NIST", "ENISA")))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "No PQC signing algorithm level 5 (NIST & ENISA) found."));

        // The encryption search is separate and asks for level 3, so the two chosen algorithms are
        // expected to differ.
        AlgorithmInfo encAlg = allAlgs.stream()
                .filter(a -> a.getStatus() == AlgorithmInfo.Status.RECOMMENDED)
                .filter(a -> a.getCategory() == AlgorithmInfo.Category.POST_QUANTUM)
                .filter(a -> Integer.valueOf(3).equals(a.getSecurityLevel()))
                .filter(a -> supports(a, "encrypt", "decrypt"))
                .filter(a -> a.getStandards().containsAll(Set.of("NIST", "ENISA")))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "No PQC encryption algorithm level 3 (NIST & ENISA) found."));

        // Server-supplied algorithm names go through InertText before printing; the catalog lookup
        // below uses the raw value.
        System.out.println("[1] PQC signing algorithm    : " + InertText.text(signAlg.getAlg()));
        System.out.println("[2] PQC encryption algorithm : " + InertText.text(encAlg.getAlg()));

        /* 1) Prepare a simple plaintext */
        Path plain = ExampleUtil.TEMP_DIR.resolve("scenario13_plain.txt");
        FileIO.writeUtf8(plain, "Scenario 13 – PQC discovery smoke-test.");
        System.out.println("[3] Plaintext prepared       -> " + plain.toAbsolutePath());

        /* 2) Resolve a pre-provisioned signing key -------------------------------- */
        String signKid = playground.kidForAlgorithm(signAlg.getAlg());
        // kidForAlgorithm receives the discovered name, so the playground must hold a key for
        // whatever algorithm the server ranks first.
        System.out.printf("    * Using pre-provisioned key -> kid=%s, alg=%s%n", signKid, InertText.text(signAlg.getAlg()));

        /* 3) Sign → JWS ----------------------------------------------------------- */
        Path jwsFile = ExampleUtil.TEMP_DIR.resolve("scenario13.jws");
        // This path uses signFileCompact, while Scenario 11 uses signFile; both produce a JWS that
        // verifySignature(Path) reads.
        SignResult signMeta = sdk.signFileCompact(signKid, plain, jwsFile);
        System.out.println("[4] JWS created              -> " + jwsFile);
        ExampleUtil.printSignMeta(signMeta);

        /* 4) Verify JWS ----------------------------------------------------------- */
        VerifySignatureResult verifyMeta = sdk.verifySignature(jwsFile);
        System.out.println("[5] JWS valid?               -> " + verifyMeta.isValid());
        ExampleUtil.printVerifyMeta(verifyMeta);

        /* 5) Resolve an encryption key from the playground ------------------------ */
        String encKid = playground.kidForAlgorithm(encAlg.getAlg());
        System.out.printf("    * Using pre-provisioned key -> kid=%s, alg=%s%n", encKid, InertText.text(encAlg.getAlg()));

        /* 6) Encrypt → JWE -------------------------------------------------------- */
        Path jweFile = ExampleUtil.TEMP_DIR.resolve("scenario13.enc");
        // The encrypted output is named .enc but holds a compact JWE that decryptFile reads back.
        EncryptResult encMeta = sdk.encryptFile(encKid, plain, jweFile);
        System.out.println("[6] JWE created              -> " + jweFile);
        ExampleUtil.printEncryptMeta(encMeta);

        /* 7) Decrypt & compare ---------------------------------------------------- */
        Path decFile = ExampleUtil.TEMP_DIR.resolve("scenario13_dec.txt");
        DecryptResultMetadata decMeta = sdk.decryptFile(jweFile, decFile);
        System.out.println("[7] Decrypted file           -> " + decFile);
        ExampleUtil.printDecryptMeta(decMeta);

        // Objects.equals gives a plain false instead of an exception if either read returns null.
        boolean match = Objects.equals(FileIO.readUtf8(plain), FileIO.readUtf8(decFile));
        System.out.println(match ? "[✔] SUCCESS – round-trip data matches."
                : "[✘] FAILURE – data mismatch!");
    }

    // ---------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------

    /**
     * Returns {@code true} iff the algorithm advertises <em>all</em> of the
     * requested operations in its {@code keyOps} list.
     * Comparison is case-insensitive to accommodate mixed casing
     * in the manifest (e.g., {@code "Sign"}).
     */
    private static boolean supports(AlgorithmInfo alg, String... ops) {
        // Both sides are lowercased, so "Sign" matches "sign". An algorithm with no key ops fails
        // every check, while an empty ops list would match everything.
        Set<String> caps = alg.getKeyOps().stream()
                .map(String::toLowerCase)
                .collect(Collectors.toSet());
        // allMatch requires every requested operation, so an algorithm that only verifies is
        // rejected as a signing choice.
        return Stream.of(ops)
                .map(String::toLowerCase)
                .allMatch(caps::contains);
    }
}
