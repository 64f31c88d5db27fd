/*
 * Runs a round trip through the SDK: it writes a short UTF-8 text file, encrypts it with the
 * playground key mapped to ML-KEM-512, decrypts the token into a second file and compares the two
 * texts. main does its setup in a fixed order because each result feeds the next: working
 * directory, then properties, then authentication, then the playground key lookup. It then hands
 * the SDK and the lookup to runScenario, which keeps every file under ExampleUtil.TEMP_DIR.
 */
package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.util.FileIO;

import java.nio.file.Path;
import java.util.Properties;

/**
 * Scenario 5 - Encrypt / decrypt with <strong>ML-KEM-512</strong>.<br>
 *
 * <p>Demonstrates non-streaming file encryption and decryption.</p>
 */
public final class ExampleScenario5 {

    private ExampleScenario5() {
        // no-op
    }

    public static void main(String[] args) {
        System.out.println("===== SCENARIO 5 START =====");
        System.out.println("Purpose :\n"
                + "  * ML-KEM-512 compact-JWE encrypt / decrypt helpers\n"
                + "  * Non-streaming - full token handled in memory\n"
                + "  * Operates on a pre-provisioned playground key\n"
                + "Steps   :\n"
                + "  1) Resolve pre-provisioned ML-KEM-512 key\n"
                + "  2) Encrypt payload (compact JWE)\n"
                + "  3) Decrypt ciphertext\n"
                + "  4) Validate integrity\n"
                + "--------------------------------------------------------------");

        try {
            // Runs before runScenario writes anything into TEMP_DIR.
            ExampleUtil.prepareWorkingDir();
            Properties props           = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk       = ExampleUtil.authenticate(props);
            // Needs both the loaded properties and the authenticated SDK, so it must come after
            // the two lines above.
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);

            runScenario(sdk, playground);
        }
        catch (Exception ex) { //NOSONAR
            // One handler covers setup and every scenario step, so a failure at any point skips
            // the remaining steps and the validation message.
            ExampleUtil.fatal("Scenario 5 failed", ex);
        }

        System.out.println("===== SCENARIO 5 END =====");
    }

    /* ------------------------------------------------------------ */
    private static void runScenario(AuthenticatedSdk sdk,
                                    ExamplePlaygroundKeys playground) throws Exception {

        /* --------- plaintext ---------------------------------------------- */
        Path plainFile = ExampleUtil.TEMP_DIR.resolve("scenario5_plain.txt");
        FileIO.writeUtf8(plainFile,
                "Scenario-5 - ML-KEM-512 compact-JWE encryption demo.");
        System.out.println("[1] Plaintext ready          -> " + plainFile.toAbsolutePath());

        /* --------- resolve playground key --------------------------------- */
        String kid = playground.kidForAlgorithm("ML-KEM-512");
        System.out.println("[2] Using pre-provisioned key -> kid = " + kid);

        /* --------- encrypt ------------------------------------------------- */
        Path cipherFile = ExampleUtil.TEMP_DIR.resolve("scenario5.cipher.jwe");
        // Reads plainFile, which must already hold the text written above, and writes the compact
        // JWE to cipherFile; the returned metadata is only printed.
        EncryptResult encMeta = sdk.encryptFile(kid, plainFile, cipherFile);
        System.out.println("[3] Ciphertext written       -> " + cipherFile.toAbsolutePath());
        ExampleUtil.printEncryptMeta(encMeta);

        /* --------- decrypt ------------------------------------------------- */
        Path decFile = ExampleUtil.TEMP_DIR.resolve("scenario5_decrypted.txt");
        // No kid is passed here; the call works only from the token file written by encryptFile,
        // so cipherFile must be the same path used above.
        DecryptResultMetadata decMeta = sdk.decryptFile(cipherFile, decFile);
        System.out.println("[4] Decrypted file           -> " + decFile.toAbsolutePath());
        ExampleUtil.printDecryptMeta(decMeta);

        /* --------- verify -------------------------------------------------- */
        String original = FileIO.readUtf8(plainFile);
        String recovered = FileIO.readUtf8(decFile);
        // String.equals compares the whole decoded text; a mismatch prints a warning but throws
        // nothing, so main still reaches the END banner.
        System.out.println(original.equals(recovered)
                ? "[5] Validation OK - plaintext matches."
                : "[5] WARNING - plaintext mismatch!");
    }
}
