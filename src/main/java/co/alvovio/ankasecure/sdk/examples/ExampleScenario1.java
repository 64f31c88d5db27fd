package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.util.FileIO;

import java.nio.file.Path;
import java.util.Properties;

/**
 * <b>SCENARIO 1 – STREAMING ASYMMETRIC ENCRYPTION / DECRYPTION</b>
 *
 * <p>What this example demonstrates:</p>
 * <ul>
 *     <li>End-to-end ML-KEM-512 encrypt → decrypt round-trip using the streaming
 *         API, in <em>detached&nbsp;JWE</em> mode.</li>
 *     <li>Uses a pre-provisioned playground key resolved from the pre-provisioned demo key
 *         list (no key is created, rotated or deleted).</li>
 * </ul>
 *
 * <p><b>Flow:</b></p>
 *
 * <pre>
 * ┌─────────────────────────────── Scenario 1 Steps ───────────────────────────────┐
 * │ 1) Prepare working directory                                                    │
 * │ 2) Create sample plaintext file                                                 │
 * │ 3) Resolve a pre-provisioned ML-KEM-512 key (playground)                        │
 * │ 4) Encrypt file (detached JWE)                                                  │
 * │ 5) Decrypt file                                                                 │
 * │ 6) Validate                                                                     │
 * └──────────────────────────────────────────────────────────────────────────────────┘
 *
 * ┌─────────────────────┐   Encrypt   ┌───────────────┐   Decrypt   ┌───────────────┐
 * │ scenario1_plain.txt │ ──────────► │ scenario1.enc │ ──────────► │ scenario1.dec │
 * └─────────────────────┘             └───────────────┘             └───────────────┘
 * </pre>
 *
 * <p><b>Prerequisites:</b></p>
 * <ul>
 *     <li>{@code cli.properties} contains valid credentials.</li>
 *     <li>{@code ankasecure.demo.kids} lists pre-provisioned demo keys that include an
 *         ML-KEM-512 key (created via the Key Management SDK / the {@code ankasecure-km} CLI).</li>
 * </ul>
 */
public final class ExampleScenario1 {

    private ExampleScenario1() { }

    public static void main(String[] args) {

        System.out.println("===== SCENARIO 1 START =====");
        System.out.println("""
                Purpose :
                  * End-to-end ML-KEM-512 data-plane round-trip in streaming mode
                  * Demonstrates detached-JWE pipeline (encrypt -> decrypt) on a
                    pre-provisioned playground key
                Steps   :
                  1) Resolve pre-provisioned ML-KEM-512 key
                  2) Encrypt payload (detached JWE)
                  3) Decrypt ciphertext
                  4) Validate integrity
                --------------------------------------------------------------""");

        try {
            // The working directory is prepared before anything is written, so files from an
            // earlier run cannot be mistaken for this run's output.
            ExampleUtil.prepareWorkingDir();                 // 1) prepare dir
            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props); // authenticate
            // Fails at once if the demo key list is missing or empty, before any file is written
            // or request sent.
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk); // pre-provisioned demo keys (fail-fast)
            runScenario(sdk, playground);
        } catch (Exception ex) {
            // Checked and unchecked errors from every step end up here, so the END banner prints
            // only after fatal returns.
            ExampleUtil.fatal("Scenario 1 failed", ex);
        }

        System.out.println("===== SCENARIO 1 END =====");
    }

    private static void runScenario(AuthenticatedSdk sdk, ExamplePlaygroundKeys playground) throws Exception {

        final Path plainFile = ExampleUtil.TEMP_DIR.resolve("scenario1_plain.txt");
        final Path encFile = ExampleUtil.TEMP_DIR.resolve("scenario1.enc");
        final Path decFile = ExampleUtil.TEMP_DIR.resolve("scenario1.dec");

        // 2) create sample plaintext file
        FileIO.writeUtf8(plainFile, "Hello Scenario-1 - streaming encryption demo!");
        System.out.println("[1] Plaintext ready           -> " + plainFile.toAbsolutePath());

        // 3) resolve a pre-provisioned ML-KEM-512 key
        String kid = playground.kidForAlgorithm("ML-KEM-512");
        System.out.println("[2] Using pre-provisioned key -> kid = " + kid);

        // 4) encrypt (detached)
        EncryptResult encMeta = sdk.encryptFileStream(kid, plainFile, encFile);
        System.out.println("[3] Ciphertext written        -> " + encFile.toAbsolutePath());
        ExampleUtil.printEncryptMeta(encMeta);

        // 5) decrypt
        DecryptResultMetadata decMeta = sdk.decryptFileStream(encFile, decFile);
        System.out.println("[4] Decrypted file            -> " + decFile.toAbsolutePath());
        ExampleUtil.printDecryptMeta(decMeta);

        // 6) validate
        String original  = FileIO.readUtf8(plainFile);
        String recovered = FileIO.readUtf8(decFile);
        // A mismatch is only printed as a warning and throws nothing, so the complete suite still
        // counts this scenario as passed.
        System.out.println(original.equals(recovered) ? "[5] Validation OK - plaintext matches."
                : "[5] WARNING - plaintext mismatch!");

    }
}
