/*
 * Moves a ciphertext from one key to another. A UTF-8 text is encrypted under the playground key
 * aliased cli-reencrypt3-source (ML-KEM-768), and that token is re-encrypted to the key aliased
 * cli-reencrypt3-target (ML-KEM-1024). The result is then decrypted and compared with the
 * original. main performs setup in order (working directory, properties, authentication,
 * playground key lookup) and passes the SDK and lookup to runScenario. Each stage reads the file
 * written by the one before, so encrypt, re-encrypt and decrypt must run in that order.
 */
package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.ReencryptResult;
import co.alvovio.ankasecure.sdk.util.FileIO;

import java.nio.file.Path;
import java.util.Properties;

/**
 * Scenario 8 - Bulk re-encrypt via
 * <strong>ML-KEM-768  &rarr; ML-KEM-1024</strong>.<br>
 */
public final class ExampleScenario8 {

    private ExampleScenario8() {
        // no-op
    }

    public static void main(String[] args) {
        System.out.println("===== SCENARIO 8 START =====");
        System.out.println("Purpose :\n"
                + "  * Re-encrypt from ML-KEM-768 to ML-KEM-1024 (non-streaming helpers)\n"
                + "  * Uses the pre-provisioned granted cross-kid pair\n"
                + "    (cli-reencrypt3-source / cli-reencrypt3-target)\n"
                + "  * Demonstrates encryptFile -> reencryptFile -> decryptFile APIs\n"
                + "Steps   :\n"
                + "  1) Resolve granted ML-KEM-768 source + ML-KEM-1024 target kids\n"
                + "  2) Encrypt payload under source (auto-detected compact JWE)\n"
                + "  3) Re-encrypt ciphertext to target\n"
                + "  4) Decrypt KEM ciphertext under target\n"
                + "  5) Validate integrity\n"
                + "--------------------------------------------------------------");

        try {
            ExampleUtil.prepareWorkingDir();
            Properties props           = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk       = ExampleUtil.authenticate(props);
            // Needs both the properties and the authenticated SDK, so it must follow the two lines
            // above.
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);

            runScenario(sdk, playground);
        }
        catch (Exception ex) { //NOSONAR
            // Any failure in setup or in any stage skips the rest of the stages, including the
            // comparison.
            ExampleUtil.fatal("Scenario 8 failed", ex);
        }

        System.out.println("===== SCENARIO 8 END =====");
    }

    /* ------------------------------------------------------------ */
    private static void runScenario(AuthenticatedSdk sdk,
                                    ExamplePlaygroundKeys playground) throws Exception {

        /* --------- plaintext ---------------------------------------------- */
        Path plain = ExampleUtil.TEMP_DIR.resolve("scenario8_plain.txt");
        FileIO.writeUtf8(plain,
                "Scenario-8 - ML-KEM-768 -> ML-KEM-1024 bulk re-encrypt demo.");
        System.out.println("[1] Plaintext ready          -> " + plain.toAbsolutePath());

        /* --------- resolve granted playground keys ------------------------- */
        String srcKid = playground.requireKid("cli-reencrypt3-source");
        // requireKid resolves the two aliases of the granted pair rather than asking for an
        // algorithm; the ML-KEM sizes printed below are labels and are not checked against the
        // keys.
        String kemKid = playground.requireKid("cli-reencrypt3-target");
        System.out.println("[2] Source kid (ML-KEM-768)  -> " + srcKid);
        System.out.println("[2] Target kid (ML-KEM-1024) -> " + kemKid);

        /* --------- encrypt with source ML-KEM-768 ------------------------- */
        Path srcJwe = ExampleUtil.TEMP_DIR.resolve("scenario8_src.jwe");
        // The source kid is used only here; the later calls are not given it as an argument.
        EncryptResult srcMeta = sdk.encryptFile(srcKid, plain, srcJwe);
        System.out.println("[2] Ciphertext (ML-KEM-768)  -> " + srcJwe.toAbsolutePath());
        ExampleUtil.printEncryptMeta(srcMeta);

        /* --------- re-encrypt to ML-KEM-1024 ------------------------------ */
        Path kemJwe = ExampleUtil.TEMP_DIR.resolve("scenario8_kem.jwe");
        // Takes the target kid and the source token file and writes to the separate path kemJwe,
        // so srcJwe must already exist from the step above.
        ReencryptResult reMeta = sdk.reencryptFile(kemKid, srcJwe, kemJwe);
        System.out.println("[3] Ciphertext (ML-KEM-1024) -> " + kemJwe.toAbsolutePath());
        ExampleUtil.printReencryptMeta(reMeta);

        /* --------- decrypt with target KEM--------------------------------- */
        Path recovered = ExampleUtil.TEMP_DIR.resolve("scenario8_dec.txt");
        // Decrypts the re-encrypted token rather than srcJwe, so a match below shows the content
        // survived the re-encryption.
        DecryptResultMetadata decMeta = sdk.decryptFile(kemJwe, recovered);
        System.out.println("[4] Decrypted file           -> " + recovered.toAbsolutePath());
        ExampleUtil.printDecryptMeta(decMeta);
        // Reads both files as UTF-8 and compares the whole strings; a mismatch only prints FAILURE
        // and does not throw.
        boolean match = FileIO.readUtf8(plain).equals(FileIO.readUtf8(recovered));
        System.out.println(match
                ? "[5] SUCCESS - plaintext matches."
                : "[5] FAILURE - plaintext mismatch.");
    }
}
