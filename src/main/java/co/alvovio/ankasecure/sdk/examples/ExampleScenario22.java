package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.util.FileIO;
import co.alvovio.secure.client.model.KeyRequest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Scenario 22 – Large file signing and verification with XMSS.
 *
 * <p>This scenario demonstrates how the SDK can:</p>
 * <ul>
 *   <li>Generate an XMSS (eXtended Merkle Signature Scheme) key on the AnkaSecure service</li>
 *   <li>Create a 1 MB binary payload</li>
 *   <li>Produce a detached JWS signature stream for that payload</li>
 *   <li>Verify the detached signature using the SDK in streaming mode</li>
 * </ul>
 *
 * <p>The goal is to show how large payloads can be handled using streaming APIs.</p>
 */
public final class ExampleScenario22 {

  /**
   * The timestamp keeps the key id different on each run, so running this again does not collide
   * with a key already on the service.
   */
  private static final String SIGN_KID =
      "scenario22_XMSS_" + System.currentTimeMillis();

  private static final Path LARGE_PAYLOAD =
      ExampleUtil.TEMP_DIR.resolve("scenario22_payload.bin");

  private static final Path DETACHED_SIG =
      ExampleUtil.TEMP_DIR.resolve("scenario22_payload.sig");

  private ExampleScenario22() {
  }

  /**
   * Entry point for Scenario 22.
   *
   * @param args unused
   */
  public static void main(String[] args) {
    System.out.println("===== SCENARIO 22 START =====");
    System.out.println("Purpose :\n"
        + "  * Generate an XMSS sign/verify key-pair.\n"
        + "  * Create and sign a 1 MB payload as a detached JWS.\n"
        + "  * Verify the detached signature in streaming mode.\n"
        + "Steps   :\n"
        + "  1) Generate XMSS key\n"
        + "  2) Create dummy payload\n"
        + "  3) Sign payload (detached JWS)\n"
        + "  4) Verify signature stream\n"
        + "--------------------------------------------------------------");

    try {
      Files.createDirectories(ExampleUtil.TEMP_DIR);
      var props = ExampleUtil.loadProperties();
      var sdk = ExampleUtil.authenticate(props);
      runScenario(sdk);
    } catch (Exception ex) {
      ExampleUtil.fatal("Scenario 22 failed", ex);
    }

    System.out.println("===== SCENARIO 22 END =====");
  }

  /**
   * Runs steps 1–4 for Scenario 22.
   *
   * @param sdk authenticated SDK instance
   */
  private static void runScenario(final AuthenticatedSdk sdk) throws Exception {

    // 1) Generate XMSS key
    sdk.generateKey(new KeyRequest()
        .kid(SIGN_KID)
        .kty("XMSS")
        .alg("XMSS")
        .keyOps(List.of("sign", "verify")));

    System.out.println("[1] XMSS key generated      -> kid = " + SIGN_KID);

    // 2) Create 1 MB payload
    var blob = new byte[1024 * 1024];
    FileIO.writeBytes(LARGE_PAYLOAD, blob);
    System.out.println("[2] Payload created         -> " + LARGE_PAYLOAD);

    // 3) Sign file stream
    var signMeta = sdk.signFileStream(SIGN_KID, LARGE_PAYLOAD, DETACHED_SIG);
    System.out.println("[3] Detached JWS written    -> " + DETACHED_SIG);
    ExampleUtil.printSignMeta(signMeta);

    // 4) Verify signature stream
    var verifyMeta = sdk.verifySignatureStream(LARGE_PAYLOAD, DETACHED_SIG);
    // An invalid signature is only printed here, not thrown, so the scenario still reaches its END
    // line.
    System.out.println("[4] Signature valid?        -> " + verifyMeta.isValid());
    ExampleUtil.printVerifyMeta(verifyMeta);
  }
}
