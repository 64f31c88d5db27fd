/*
 * Encrypts a short UTF-8 text with the playground key mapped to AES-GCM-256, writes it as a
 * compact JWE, decrypts it into a separate file and checks that both texts are equal. main runs
 * setup in a fixed order (working directory, properties, authentication, playground key lookup)
 * because each result feeds the next, then calls runScenario. runScenario chains encryptFile and
 * decryptFile through the jweFile path, and the final check reads both files back from TEMP_DIR.
 */
package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.util.FileIO;

import java.nio.file.Path;
import java.util.Properties;

/**
 * Scenario 7 - Encrypt / decrypt with <strong>AES-256 Compact-JWE</strong>.
 */
public final class ExampleScenario7 {

    private ExampleScenario7() {
        // no-op
    }

    public static void main(String[] args) {
        System.out.println("===== SCENARIO 7 START =====");
        System.out.println("Purpose :\n"
                + "  * AES-256 Compact-JWE encrypt / decrypt helpers\n"
                + "  * Non-streaming - full token handled in memory\n"
                + "  * Operates on a pre-provisioned playground key\n"
                + "Steps   :\n"
                + "  1) Resolve pre-provisioned AES-GCM-256 key\n"
                + "  2) Create sample payload\n"
                + "  3) Encrypt payload (compact JWE)\n"
                + "  4) Decrypt ciphertext\n"
                + "  5) Validate integrity\n"
                + "--------------------------------------------------------------");

        try {
            // Must run before runScenario writes into TEMP_DIR.
            ExampleUtil.prepareWorkingDir();
            Properties props           = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk       = ExampleUtil.authenticate(props);
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);

            runScenario(sdk, playground);
        }
        catch (Exception ex) { //NOSONAR
            // Any exception from setup or from a scenario step ends up here, and the remaining
            // steps are skipped.
            ExampleUtil.fatal("Scenario 7 failed", ex);
        }

        System.out.println("===== SCENARIO 7 END =====");
    }

    /* ------------------------------------------------------------ */
    private static void runScenario(AuthenticatedSdk sdk,
                                    ExamplePlaygroundKeys playground) throws Exception {

        /* --------- plaintext ---------------------------------------------- */
        Path plain = ExampleUtil.TEMP_DIR.resolve("scenario7_plain.txt");
        FileIO.writeUtf8(plain,
                "Scenario-7 - AES-256 Compact-JWE encrypt / decrypt demo.");
        System.out.println("[1] Plaintext ready          -> " + plain.toAbsolutePath());

        /* --------- resolve playground key --------------------------------- */
        String kid = playground.kidForAlgorithm("AES-GCM-256");
        // The kid returned for the label AES-GCM-256 is the only key argument given to encryptFile
        // below.
        System.out.println("[2] Using pre-provisioned key -> kid = " + kid);

        /* --------- encrypt ------------------------------------------------- */
        Path jweFile = ExampleUtil.TEMP_DIR.resolve("scenario7.jwe");
        // Same call shape as the ML-KEM scenarios; only the kid selects the key, so changing
        // algorithm means resolving a different kid.
        EncryptResult encMeta = sdk.encryptFile(kid, plain, jweFile);
        System.out.println("[3] Ciphertext stored         -> " + jweFile.toAbsolutePath());
        ExampleUtil.printEncryptMeta(encMeta);

        /* --------- decrypt ------------------------------------------------- */
        Path recovered = ExampleUtil.TEMP_DIR.resolve("scenario7_dec.txt");
        // Writes to a new file rather than overwriting plain, so the check below can compare the
        // two.
        DecryptResultMetadata decMeta = sdk.decryptFile(jweFile, recovered);
        System.out.println("[4] Decrypted file            -> " + recovered.toAbsolutePath());
        ExampleUtil.printDecryptMeta(decMeta);

        /* --------- verify -------------------------------------------------- */
        boolean match = FileIO.readUtf8(plain).equals(FileIO.readUtf8(recovered));
        // match reads both files as UTF-8 and compares the whole strings; a mismatch only prints
        // FAILURE and does not throw.
        System.out.println(match
                ? "[5] SUCCESS - plaintext matches."
                : "[5] FAILURE - plaintext mismatch.");
    }
}
