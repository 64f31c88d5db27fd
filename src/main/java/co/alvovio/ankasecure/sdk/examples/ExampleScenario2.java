package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.ankasecure.sdk.util.FileIO;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * <h2>Scenario&nbsp;2 &ndash; Sign &amp; Verify using a pre-provisioned RSA-2048 key</h2>
 *
 * <table border="1" cellpadding="4" cellspacing="0">
 *   <tr><th>#</th><th>Step</th><th>Description</th></tr>
 *   <tr><td>1</td><td>Resolve pre-provisioned RSA-2048 key</td>
 *       <td>Use the pre-provisioned RSA-2048 sign/verify key from the
 *           playground key set.</td></tr>
 *   <tr><td>2</td><td>Create sample payload</td>
 *       <td>Write a short document to the temporary folder.</td></tr>
 *   <tr><td>3</td><td>Sign payload (detached JWS)</td>
 *       <td>Invoke {@code signFileStream} with the chosen RSA-2048 key and write detached signature.</td></tr>
 *   <tr><td>4</td><td>Verify signature</td>
 *       <td>Invoke {@code verifySignatureStream} and print result.</td></tr>
 * </table>
 *
 * <p><b>Expected&nbsp;Result:</b> File is signed and verified successfully.</p>
 *
 * <h3>How to Run</h3>
 * <pre>
 * java co.alvovio.ankasecure.sdk.examples.ExampleScenario2
 * </pre>
 *
 * <h3>Prerequisites</h3>
 * <ul>
 *   <li>{@code customer.properties} and <b>API key</b> as described for Scenario&nbsp;1.</li>
 *   <li>The pre-provisioned playground <b>RSA-2048</b> sign/verify key provisioned in your tenant for that realm.</li>
 *   <li>Temporary directory written to: <code>{@value ExampleUtil#TEMP_DIR}</code></li>
 * </ul>
 */
public final class ExampleScenario2 {

    private ExampleScenario2() { }

    public static void main(String[] args) {
        System.out.println("===== SCENARIO 2 START =====");
        System.out.println("""
Purpose :
  * RSA-2048 streaming signature data-plane round-trip
  * Demonstrates detached-JWS pipeline (sign -> verify) on a
    pre-provisioned playground key
Steps   :
  1) Resolve pre-provisioned RSA-2048 key
  2) Create sample payload
  3) Sign payload (detached JWS)
  4) Verify signature
  5) Report result
--------------------------------------------------------------""");

        try {
            ExampleUtil.prepareWorkingDir();
            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);
            runScenario(sdk, playground);
        } catch (Exception ex) {
            ExampleUtil.fatal("Scenario 2 failed", ex);
        }
        System.out.println("===== SCENARIO 2 END =====");
    }

    private static void runScenario(AuthenticatedSdk sdk, ExamplePlaygroundKeys playground)
            throws Exception {
        /* 1) create document */
        Path doc = ExampleUtil.TEMP_DIR.resolve("scenario2_doc.txt");
        FileIO.writeUtf8(doc, "Scenario-2 - RSA-2048 detached-JWS streaming sign & verify.");
        System.out.println("[1] Document ready          -> " + doc.toAbsolutePath());

        /* 2) resolve the pre-provisioned playground RSA-2048 key */
        String kid = playground.kidForAlgorithmAndOp("RSA-2048", "sign");
        System.out.println("[2] Using pre-provisioned key -> kid = " + kid);

        /* 3) sign file (detached) */
        Path sig = ExampleUtil.TEMP_DIR.resolve("scenario2.sig");
        SignResult signMeta = sdk.signFileStream(kid, doc, sig);
        System.out.println("[3] File signed             -> " + sig.toAbsolutePath());
        ExampleUtil.printSignMeta(signMeta);

        /* 4) verify signature stream */
        VerifySignatureResult verifyMeta = sdk.verifySignatureStream(doc, sig);
        System.out.println(MessageFormat.format("[4] Signature valid         : {0}", verifyMeta.isValid()));
        ExampleUtil.printVerifyMeta(verifyMeta);

        // An invalid signature does not throw, so failure is reported only through this printed
        // line and the program still ends normally.
        System.out.println(verifyMeta.isValid()
                ? "SUCCESS - signature verified."
                : "FAILURE - signature verification failed.");
    }
}
