package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.ankasecure.sdk.util.FileIO;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * <h2>Scenario 11 – Compact JWS Helpers (non-streaming)
 * <small>ML-DSA-87 demo</small></h2>
 *
 * <p>
 * This scenario shows the <em>non-streaming</em> compact-JWS convenience
 * helpers
 * in the {@link AuthenticatedSdk}:
 * </p>
 *
 * <ul>
 * <li><strong>{@code signFile(kid, inputPath, outJwsPath)}</strong> – sign a
 * small
 * file and emit a <em>compact</em> JWS string
 * ({@code header.payload.signature}) into {@code outJwsPath}. Returns
 * {@link co.alvovio.ankasecure.sdk.model.SignResult}.</li>
 *
 * <li><strong>{@code verifySignature(jwsPath)}</strong> – read the compact JWS
 * from disk, verify it, and return
 * {@link co.alvovio.ankasecure.sdk.model.VerifySignatureResult}.</li>
 * </ul>
 *
 * <p>
 * These helpers are meant for small payloads. For large files,
 * use the streaming helpers ({@code signFileStream} / {@code verifySignatureStream}).
 * </p>
 *
 * <p>
 * <strong>How it works (high level)</strong>:
 * </p>
 * <ol>
 * <li>We authenticate and then <em>resolve</em> a playground keyId (kid)
 * whose key algorithm matches the target (here, ML-DSA-87). See
 * {@link ExamplePlaygroundKeys#kidForAlgorithm(String)}.</li>
 * <li>We sign the file with
 * {@link AuthenticatedSdk#signFile(String, Path, Path)}.</li>
 * <li>We verify the resulting JWS using
 * {@link AuthenticatedSdk#verifySignature(Path)}.</li>
 * <li>We print the returned metadata and report verification success.</li>
 * </ol>
 */
public final class ExampleScenario11 {

    /** Non-instantiable. */
    private ExampleScenario11() {
    }

    /**
     * <b>Entry point.</b>
     * Prepares a working dir, loads config, authenticates, and runs the demo.
     *
     * @param args unused
     */
    public static void main(String[] args) {
        System.out.println("===== SCENARIO 11 START =====");
        System.out.println("Purpose :\n" +
                "  * Demonstrate Compact-JWS helpers with a pre-provisioned\n" +
                "    ML-DSA-87 key\n" +
                "Steps   :\n" +
                "  1) Resolve pre-provisioned ML-DSA-87 key\n" +
                "  2) Sign payload (compact JWS)\n" +
                "  3) Verify JWS and validate integrity\n" +
                "--------------------------------------------------------------");

        try {
            // Prepare the working dir, load config, and authenticate.
            ExampleUtil.prepareWorkingDir();
            // The same properties object is passed to both authenticate and the playground
            // catalog.
            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);

            // Resolve the per-account playground key catalog.
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);

            // Setup and flow share one try, so a failure in any step goes to fatal before
            // verification is attempted.
            runScenario(sdk, playground);
        } catch (Exception ex) {
            // Catching Exception broadly sends both I/O and SDK failures through the same fatal
            // path.
            ExampleUtil.fatal("Scenario 11 failed", ex);
        }

        System.out.println("===== SCENARIO 11 END =====");
    }

    /**
     * <h3>Core flow</h3>
     * <ol>
     * <li>Forge a temporary plaintext file.</li>
     * <li>Resolve the pre-provisioned ML-DSA-87 key.</li>
     * <li>Call {@link AuthenticatedSdk#signFile(String, Path, Path)} →
     * {@link SignResult}.</li>
     * <li>Call {@link AuthenticatedSdk#verifySignature(Path)} →
     * {@link VerifySignatureResult}.</li>
     * <li>Print metadata and report the result.</li>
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
        Path docFile = ExampleUtil.TEMP_DIR.resolve("scenario11_doc.txt");
        // The compact JWS file carries the payload inside the token, so verifySignature below
        // needs only this path and not docFile.
        Path jwsFile = ExampleUtil.TEMP_DIR.resolve("scenario11.jws"); // compact JWS

        // Small demo payload (kept tiny so this is truly “non-streaming”).
        FileIO.writeUtf8(docFile, "Scenario-11 - ML-DSA-87 non-streaming sign / verify demo.");
        System.out.println("[1] Document ready          -> " + docFile.toAbsolutePath());

        // ---------------------------------------------------------------
        // (1) Resolve pre-provisioned kid for ML-DSA-87
        // ---------------------------------------------------------------
        String kid = playground.kidForAlgorithm("ML-DSA-87");
        // The kid is resolved by algorithm name from the catalog, so the account must already hold
        // an ML-DSA-87 key.
        System.out.println("[2] Using pre-provisioned key -> kid = " + kid);

        // ---------------------------------------------------------------
        // (2) Sign: document -> compact JWS
        // ---------------------------------------------------------------
        SignResult signMeta = sdk.signFile(kid, docFile, jwsFile);
        // signFile is the non-streaming helper; the streaming variants named in the class doc are
        // the ones for large inputs.
        System.out.println("[3] JWS written             -> " + jwsFile.toAbsolutePath());
        ExampleUtil.printSignMeta(signMeta);

        // ---------------------------------------------------------------
        // (3) Verify: compact JWS -> VerifySignatureResult
        // ---------------------------------------------------------------
        VerifySignatureResult verMeta = sdk.verifySignature(jwsFile);
        // isValid is read again for the final verdict, so the printed value and the
        // SUCCESS/FAILURE line always agree.
        System.out.println(MessageFormat.format("[4] Signature valid?        -> {0}", verMeta.isValid()));
        ExampleUtil.printVerifyMeta(verMeta);

        // A failed verification is only reported here and raises no exception, so the scenario
        // still reaches its END banner.
        System.out.println(verMeta.isValid() ? "[5] SUCCESS - JWS verified." : "[5] FAILURE - verification failed.");
    }
}
