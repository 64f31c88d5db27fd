/*
 * Signs a short UTF-8 document as a compact JWS with the playground key mapped to ML-DSA-87,
 * verifies the written token and reports the outcome. main prepares the working directory, loads
 * properties, authenticates and builds the playground key lookup before runScenario, because the
 * lookup needs both the properties and the SDK. runScenario writes the document, signs it into a
 * .jws file, then passes only that file to verifySignature.
 */
package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.ankasecure.sdk.util.FileIO;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Scenario 6 - Signature workflow with <strong>ML-DSA-87</strong>.<br>
 *
 * <p>Sign a document as a compact JWS, then verify the signature.</p>
 */
public final class ExampleScenario6 {

    private ExampleScenario6() {
        // no-op
    }

    public static void main(String[] args) {
        System.out.println("===== SCENARIO 6 START =====");
        System.out.println("Purpose :\n"
                + "  * ML-DSA-87 compact-JWS sign / verify helpers\n"
                + "  * Non-streaming - token handled as text\n"
                + "  * Operates on a pre-provisioned playground key\n"
                + "Steps   :\n"
                + "  1) Resolve pre-provisioned ML-DSA-87 key\n"
                + "  2) Sign payload (compact JWS)\n"
                + "  3) Verify signature\n"
                + "  4) Validate integrity\n"
                + "--------------------------------------------------------------");

        try {
            ExampleUtil.prepareWorkingDir();
            Properties props           = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk       = ExampleUtil.authenticate(props);
            // Built from the properties and the authenticated SDK, so it depends on both lines
            // above.
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);

            runScenario(sdk, playground);
        }
        catch (Exception ex) { //NOSONAR
            // A failure in setup or in any scenario step lands here and skips the remaining steps.
            ExampleUtil.fatal("Scenario 6 failed", ex);
        }

        System.out.println("===== SCENARIO 6 END =====");
    }

    /* ------------------------------------------------------------ */
    private static void runScenario(AuthenticatedSdk sdk,
                                    ExamplePlaygroundKeys playground) throws Exception {

        /* --------- document ----------------------------------------------- */
        Path doc = ExampleUtil.TEMP_DIR.resolve("scenario6_doc.txt");
        FileIO.writeUtf8(doc,
                "Scenario-6 - ML-DSA-87 compact-JWS sign / verify demo.");
        System.out.println("[1] Document ready          -> " + doc.toAbsolutePath());

        /* --------- resolve playground key --------------------------------- */
        String kid = playground.kidForAlgorithm("ML-DSA-87");
        System.out.println("[2] Using pre-provisioned key -> kid = " + kid);

        /* --------- sign ---------------------------------------------------- */
        Path jwsFile = ExampleUtil.TEMP_DIR.resolve("scenario6.jws");
        // Reads doc and writes the compact JWS token as text to jwsFile; the verify step below
        // reads this file, so signing must come first.
        SignResult signMeta = sdk.signFileCompact(kid, doc, jwsFile);
        System.out.println("[3] JWS written              -> " + jwsFile.toAbsolutePath());
        ExampleUtil.printSignMeta(signMeta);

        /* --------- verify -------------------------------------------------- */
        VerifySignatureResult verMeta = sdk.verifySignature(jwsFile);
        // verifySignature received only the token file, with no kid or document path.
        System.out.println(MessageFormat.format(
                "[4] Signature valid?        : {0}", verMeta.isValid()));
        ExampleUtil.printVerifyMeta(verMeta);

        // Success here rests on the isValid flag reported by the SDK rather than on a local
        // content comparison; an invalid result prints FAILURE without throwing.
        System.out.println(verMeta.isValid()
                ? "[5] SUCCESS - signature verified."
                : "[5] FAILURE - signature invalid.");
    }
}
