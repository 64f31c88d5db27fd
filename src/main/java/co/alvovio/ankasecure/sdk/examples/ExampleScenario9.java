/*
 * Moves a signature from one key to another. A UTF-8 data file is signed as a compact JWS under
 * the playground key aliased cli-resign2-source (RSA-3072), and that token is verified. It is then
 * re-signed to the key aliased cli-resign2-target (ML-DSA-87), and the new token is verified. The
 * three file paths are static fields under ExampleUtil.TEMP_DIR that runScenario's steps share.
 * main runs setup (working directory, properties, authentication, playground key lookup) before
 * runScenario, and each later step reads the file the previous one wrote.
 */
package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.ResignResult;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.ankasecure.sdk.util.FileIO;

import java.nio.file.Path;
import java.util.Properties;

/**
 * Scenario 9 - Bulk re-sign via
 * <strong>RSA-3072  &rarr; ML-DSA-87</strong>.<br>
 */
public final class ExampleScenario9 {

    /**
     * Resolved at class initialisation; Path.resolve does not touch the disk, so the directory
     * only has to exist once prepareWorkingDir has run, before the first write.
     */
    private static final Path DATA_FILE = ExampleUtil.TEMP_DIR.resolve("scenario9_data.txt");
    /**
     * Written by the RSA signing step and read by both the first verify and the re-sign step.
     */
    private static final Path OLD_JWS   = ExampleUtil.TEMP_DIR.resolve("scenario9_rsa.jws");
    /**
     * Output of resignFileCompact, and the only file the final verify checks.
     */
    private static final Path NEW_JWS   = ExampleUtil.TEMP_DIR.resolve("scenario9_mldsa.jws");

    private ExampleScenario9() {
        // no-op
    }

    public static void main(String[] args) {
        System.out.println("===== SCENARIO 9 START =====");
        System.out.println("Purpose :\n"
                + "  * Re-sign a Compact JWS from RSA-3072 to ML-DSA-87 (non-streaming helpers)\n"
                + "  * Uses the pre-provisioned granted cross-kid pair\n"
                + "    (cli-resign2-source / cli-resign2-target)\n"
                + "  * Demonstrates signFileCompact -> verifySignature\n"
                + "    -> resignFileCompact -> verifySignature\n"
                + "Steps   :\n"
                + "  1) Resolve granted RSA-3072 source + ML-DSA-87 target kids\n"
                + "  2) Sign payload (compact JWS)\n"
                + "  3) Verify RSA-based JWS\n"
                + "  4) Re-sign payload on server\n"
                + "  5) Verify ML-DSA JWS\n"
                + "--------------------------------------------------------------");

        try {
            ExampleUtil.prepareWorkingDir();
            Properties props           = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk       = ExampleUtil.authenticate(props);
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);

            // Runs only after the working directory, properties, SDK and key lookup have all been
            // set up above.
            runScenario(sdk, playground);
        }
        catch (Exception ex) { //NOSONAR
            // A failure at any step here skips every later step, including the final verify.
            ExampleUtil.fatal("Scenario 9 failed", ex);
        }

        System.out.println("===== SCENARIO 9 END =====");
    }

    /* ------------------------------------------------------------ */
    private static void runScenario(AuthenticatedSdk sdk,
                                    ExamplePlaygroundKeys playground) throws Exception {

        /* --------- data file ----------------------------------------------- */
        FileIO.writeUtf8(DATA_FILE,
                "Scenario-9 - bulk re-sign RSA-3072 -> ML-DSA-87.");
        System.out.println("[1] Data file               -> " + DATA_FILE.toAbsolutePath());

        /* --------- resolve playground keys --------------------------------- */
        String rsaKid = playground.requireKid("cli-resign2-source"); // RSA-3072
        // Both kids come from aliases of the granted pair; the algorithm names in the log lines
        // are not checked against the resolved keys.
        String dsaKid = playground.requireKid("cli-resign2-target"); // ML-DSA-87
        System.out.println("[2] Source kid (RSA-3072)    -> " + rsaKid);
        System.out.println("[2] Target kid (ML-DSA-87)   -> " + dsaKid);

        /* --------- sign --------------------------------------------------- */
        SignResult rsaSign = sdk.signFileCompact(rsaKid, DATA_FILE, OLD_JWS);
        System.out.println("[3] RSA-3072 JWS created    -> " + OLD_JWS.toAbsolutePath());
        // This overload takes a heading, so the two sign and verify stages can be told apart in
        // the output.
        ExampleUtil.printSignMeta("RSA-3072 SIGN", rsaSign);

        /* --------- verify ------------------------------------------------- */
        VerifySignatureResult rsaVerify = sdk.verifySignature(OLD_JWS);
        // The RSA verification result is printed but not tested, so the run goes on to re-signing
        // whatever isValid reports.
        ExampleUtil.printVerifyMeta("RSA-3072 VERIFY", rsaVerify);

        /* --------- re-sign to ML-DSA-87 ---------------------------------- */
        ResignResult reMeta = sdk.resignFileCompact(dsaKid, OLD_JWS, NEW_JWS);
        // resignFileCompact was given only the target kid and OLD_JWS, not DATA_FILE or the RSA
        // kid, so the new token comes from the existing signed token.
        System.out.println("[4] ML-DSA-87 JWS created   -> " + NEW_JWS.toAbsolutePath());
        ExampleUtil.printResignMeta(reMeta);

        /* --------- verify ------------------------------------------------- */
        VerifySignatureResult dsaVerify = sdk.verifySignature(NEW_JWS);
        ExampleUtil.printVerifyMeta("ML-DSA-87 VERIFY", dsaVerify);

        // Only the ML-DSA verification decides between SUCCESS and FAILURE; an invalid result
        // prints FAILURE without throwing.
        System.out.println(dsaVerify.isValid()
                ? "[6] SUCCESS - new JWS is valid."
                : "[6] FAILURE - new JWS is INVALID.");
    }
}
