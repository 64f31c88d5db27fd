package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.SdkErrorCode;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.ankasecure.sdk.util.FileIO;

import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * <h2>Scenario&nbsp;16 &ndash; Streaming Sign &amp; Verify of ≈1 MiB File</h2>
 *
 * <table border="1" cellpadding="4" cellspacing="0">
 *   <tr><th>#</th><th>Step</th><th>Description</th></tr>
 *   <tr><td>1</td><td>Resolve pre-provisioned key</td>
 *       <td>Use the pre-provisioned XMSS sign/verify key from the
 *           playground key set ({@link ExamplePlaygroundKeys}).</td></tr>
 *   <tr><td>2</td><td>Create dummy payload</td>
 *       <td>Generate a 1&nbsp;MB zero-filled binary file.</td></tr>
 *   <tr><td>3</td><td>Sign payload (detached JWS)</td>
 *       <td>Invoke {@code signFileStream} to create <code>.sig</code>.</td></tr>
 *   <tr><td>4</td><td>Verify signature stream</td>
 *       <td>Invoke {@code verifySignatureStream} and print result.</td></tr>
 * </table>
 *
 * <p><b>Expected&nbsp;Result:</b> Detached signature is produced and verified
 * successfully while streaming the large file.</p>
 *
 * <h3>How to Run</h3>
 * <pre>
 * java co.alvovio.ankasecure.sdk.examples.ExampleScenario16
 * </pre>
 *
 * <h3>Prerequisites</h3>
 * <ul>
 *   <li><b>{@code customer.properties}</b> and <b>API key</b> as described
 *       for Scenario&nbsp;1.</li>
 *   <li>The pre-provisioned playground <b>XMSS</b> sign/verify key
 *       ({@code XMSS-SHA2_10_256}) provisioned in your tenant for that
 *       realm.</li>
 *   <li>Temporary directory written to: <code>{@value
 *       ExampleUtil#TEMP_DIR}</code></li>
 * </ul>
 */
public final class ExampleScenario16 {

    /**
     * Both paths live in the shared working directory, so they are only valid after
     * ExampleUtil.prepareWorkingDir has run in main; the signature file sits beside the payload
     * and is read back in step 4.
     */
    private static final Path LARGE_PAYLOAD = ExampleUtil.TEMP_DIR.resolve("scenario16_payload.bin");
    private static final Path DETACHED_SIG  = ExampleUtil.TEMP_DIR.resolve("scenario16_payload.sig");

    private ExampleScenario16() { }

    public static void main(String[] args) {
        System.out.println("===== SCENARIO 16 START =====");
        System.out.println("""
                Purpose :
                  * Resolve a pre-provisioned XMSS sign/verify key.
                  * Create and sign a 1 MB payload as a detached JWS.
                  * Verify the detached signature in streaming mode.
                Steps   :
                  1) Resolve pre-provisioned XMSS key
                  2) Create dummy payload
                  3) Sign payload (detached JWS)
                  4) Verify signature stream
                --------------------------------------------------------------""");

        try {
            ExampleUtil.prepareWorkingDir();
            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);
            // Any exception from setup or from the scenario reaches ExampleUtil.fatal, so the END
            // banner below is printed only if ExampleUtil.fatal returns.
            runScenario(sdk, playground);
        } catch (Exception ex) {
            ExampleUtil.fatal("Scenario 16 failed", ex);
        }
        System.out.println("===== SCENARIO 16 END =====");
    }

    private static void runScenario(AuthenticatedSdk sdk, ExamplePlaygroundKeys playground)
            throws Exception {
        /* 1) resolve the pre-provisioned playground XMSS sign key */
        String signKid = playground.kidForAlgorithm("XMSS-SHA2_10_256");
        System.out.println("[1] Using pre-provisioned key -> kid = " + signKid);

        /* 2) generate 1 MB zero-filled payload */
        byte[] blob = new byte[1_048_576];
        FileIO.writeBytes(LARGE_PAYLOAD, blob);
        System.out.println("[2] Payload created         -> " + LARGE_PAYLOAD);

        /* 3) sign */
        SignResult signMeta =
                signHonouringStatefulRefusals(sdk, signKid);
        System.out.println("[3] Detached JWS written    -> " + DETACHED_SIG);
        ExampleUtil.printSignMeta(signMeta);

        /* 4) verify */
        VerifySignatureResult verifyMeta =
                sdk.verifySignatureStream(LARGE_PAYLOAD, DETACHED_SIG);
        System.out.println("[4] Signature valid?        -> " + verifyMeta.isValid());
        ExampleUtil.printVerifyMeta(verifyMeta);
    }

    /**
     * Signs the payload, honouring the two refusals a stateful (XMSS)
     * key can return:
     *
     * <ul>
     *   <li>{@code STATEFUL_KEY_BUSY} — the key is reserving its next
     *       one-time signature; the call is retried once after the
     *       server-suggested delay (1&nbsp;s if none is given).</li>
     *   <li>{@code STATEFUL_KEY_EXHAUSTED} — every one-time signature is
     *       used; a rotation hint is printed and the error is rethrown.</li>
     * </ul>
     */
    private static SignResult signHonouringStatefulRefusals(
            AuthenticatedSdk sdk, String signKid) throws Exception {
        try {
            return sdk.signFileStream(signKid, LARGE_PAYLOAD, DETACHED_SIG);
        } catch (AnkaSecureSdkException refused) {
            // Only a busy refusal is retried, and only once; a second refusal from the retry
            // propagates to the caller unhandled.
            if (refused.getErrorCode() == SdkErrorCode.STATEFUL_KEY_BUSY) {
                Long seconds = refused.getRetryAfterSeconds();
                // A null retry hint falls back to 1 second; a server value of 0 gives no pause
                // before the retry.
                long wait = seconds == null ? 1L : seconds;
                System.out.println("[3] Key " + signKid
                        + " is busy reserving its next signature; retrying in "
                        + wait + " s");
                TimeUnit.SECONDS.sleep(wait);
                return sdk.signFileStream(signKid, LARGE_PAYLOAD, DETACHED_SIG);
            }
            // Exhaustion is not retryable, so it only prints guidance and falls through to the
            // rethrow below.
            if (refused.getErrorCode() == SdkErrorCode.STATEFUL_KEY_EXHAUSTED) {
                System.out.println("[3] Key " + signKid
                        + " has used all of its one-time signatures. Rotate it with the"
                        + " Key Management SDK (or its CLI, ankasecure-km); the signatures it"
                        + " already produced still verify.");
            }
            // Every other error code, and exhaustion, is rethrown unchanged so main reports it
            // through ExampleUtil.fatal.
            throw refused;
        }
    }
}
