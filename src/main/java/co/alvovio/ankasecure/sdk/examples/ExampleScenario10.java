package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.util.FileIO;

import java.nio.file.Path;
import java.util.Properties;

/**
 * <h2>Scenario 10 – Compact JWE Helpers (non-streaming)
 * <small>ML-KEM-1024 demo</small></h2>
 *
 * <p>
 * This scenario shows the <em>non-streaming</em> compact-JWE convenience helpers
 * in the {@link AuthenticatedSdk}:
 * </p>
 *
 * <ul>
 * <li><strong>{@code encryptFile(kid, plaintextPath, outJwePath)}</strong> –
 * encrypt a small file and emit a <em>compact</em> JWE
 * string ({@code header.encKey.iv.ciphertext.tag}) into {@code outJwePath}.
 * Returns {@link co.alvovio.ankasecure.sdk.model.EncryptResult}.</li>
 *
 * <li><strong>{@code decryptFile(inJwePath, outPlainPath)}</strong> –
 * read a compact JWE string from file, decrypt it, and write plaintext to
 * {@code outPlainPath}. Returns
 * {@link co.alvovio.ankasecure.sdk.model.DecryptResultMetadata}.</li>
 * </ul>
 *
 * <p>
 * These helpers are meant for small payloads. For large files,
 * use the streaming helpers.
 * </p>
 *
 * <p>
 * <strong>How it works (high level)</strong>:
 * </p>
 * <ol>
 * <li>We authenticate and then <em>resolve</em> a playground keyId (kid)
 * whose key algorithm matches the target (here, ML-KEM-1024). See
 * {@link ExamplePlaygroundKeys#kidForAlgorithm(String)}.</li>
 * <li>We encrypt the plaintext file with
 * {@link AuthenticatedSdk#encryptFile(String, Path, Path)}.</li>
 * <li>We immediately decrypt with
 * {@link AuthenticatedSdk#decryptFile(Path, Path)}.</li>
 * <li>We print the returned metadata and compare plaintext to ensure it
 * matches.</li>
 * </ol>
 */
public final class ExampleScenario10 {

    /** Non-instantiable. */
    private ExampleScenario10() {
    }

    /**
     * <b>Entry point.</b>
     * Prepares a working dir, loads config, authenticates, and runs the demo.
     *
     * @param args unused
     */
    public static void main(String[] args) {
        System.out.println("===== SCENARIO 10 START =====");
        System.out.println("Purpose :\n" +
                "  * Demonstrate Compact-JWE helpers with a pre-provisioned\n" +
                "    ML-KEM-1024 key\n" +
                "Steps   :\n" +
                "  1) Resolve pre-provisioned ML-KEM-1024 key\n" +
                "  2) Encrypt payload (compact JWE)\n" +
                "  3) Decrypt ciphertext\n" +
                "  4) Validate integrity\n" +
                "--------------------------------------------------------------");

        try {
            // Prepare the working dir, load config, and authenticate.
            ExampleUtil.prepareWorkingDir();
            // The properties loaded here feed both authentication and the playground key catalog,
            // so they are read once and shared.
            Properties props = ExampleUtil.loadProperties();
            // Authentication happens before the catalog is built because the catalog is created
            // from both the properties and the authenticated SDK.
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);

            // Resolve the per-account playground key catalog.
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);

            // Any exception from setup or from the flow reaches the single catch below and goes to
            // fatal, so no later step runs on a half-prepared state.
            runScenario(sdk, playground);
        } catch (Exception ex) {
            // The END banner below is printed after this call returns; whether it is reached on
            // failure depends on what fatal does.
            ExampleUtil.fatal("Scenario 10 failed", ex);
        }

        System.out.println("===== SCENARIO 10 END =====");
    }

    /**
     * <h3>Core flow</h3>
     * <ol>
     * <li>Forge a temporary plaintext file.</li>
     * <li>Resolve the pre-provisioned ML-KEM-1024 key.</li>
     * <li>Call {@link AuthenticatedSdk#encryptFile(String, Path, Path)} →
     * {@link EncryptResult}.</li>
     * <li>Call {@link AuthenticatedSdk#decryptFile(Path, Path)} →
     * {@link DecryptResultMetadata}.</li>
     * <li>Print metadata and compare plaintext round-trip.</li>
     * </ol>
     *
     * @param sdk        authenticated SDK handle
     * @param playground playground key catalog (provides kid by algorithm)
     * @throws Exception unexpected failure (I/O or SDK)
     */
    private static void runScenario(AuthenticatedSdk sdk, ExamplePlaygroundKeys playground) throws Exception {

        // ---------------------------------------------------------------
        // (0) Prepare working directory and files
        // ---------------------------------------------------------------
        Path plainFile = ExampleUtil.TEMP_DIR.resolve("scenario10_plain.txt");
        // Each of the three paths gets a fixed name under the shared temp directory, so running
        // the scenario again overwrites the previous files instead of adding new ones.
        Path cipherFile = ExampleUtil.TEMP_DIR.resolve("scenario10_cipher.jwe"); // compact JWE
        Path decFile = ExampleUtil.TEMP_DIR.resolve("scenario10_dec.txt");

        // Small demo payload (kept tiny so this is truly “non-streaming”).
        FileIO.writeUtf8(plainFile, "Scenario-10 - ML-KEM-1024 non-streaming encrypt / decrypt.");
        System.out.println("[1] Plaintext ready          -> " + plainFile.toAbsolutePath());

        // ---------------------------------------------------------------
        // (1) Resolve pre-provisioned kid for ML-KEM-1024
        // ---------------------------------------------------------------
        String kid = playground.kidForAlgorithm("ML-KEM-1024");
        // The kid comes from the playground catalog and is never generated here, so the scenario
        // needs an account that already has an ML-KEM-1024 key.
        System.out.println("[2] Using pre-provisioned key -> kid = " + kid);

        // ---------------------------------------------------------------
        // (2) Encrypt: plaintext -> compact JWE
        // ---------------------------------------------------------------
        EncryptResult encMeta = sdk.encryptFile(kid, plainFile, cipherFile);
        // encryptFile writes the whole compact JWE to cipherFile in one go, which suits only small
        // payloads like this one.
        System.out.println("[3] Ciphertext written       -> " + cipherFile.toAbsolutePath());
        ExampleUtil.printEncryptMeta(encMeta);

        // ---------------------------------------------------------------
        // (3) Decrypt: compact JWE -> plaintext
        // ---------------------------------------------------------------
        DecryptResultMetadata decMeta = sdk.decryptFile(cipherFile, decFile);
        // decryptFile takes no kid because it reads the compact JWE back from cipherFile and
        // decrypts it.
        System.out.println("[4] Decrypted file           -> " + decFile.toAbsolutePath());
        ExampleUtil.printDecryptMeta(decMeta);

        // ---------------------------------------------------------------
        // (4) Verify round-trip
        // ---------------------------------------------------------------
        boolean match = FileIO.readUtf8(plainFile).equals(FileIO.readUtf8(decFile));
        // The check compares decoded UTF-8 text, not raw bytes, and a mismatch is only printed; it
        // does not throw or change how the program exits.
        System.out.println(match ? "[5] SUCCESS - plaintext matches." : "[5] FAILURE - plaintext mismatch!");
    }
}
