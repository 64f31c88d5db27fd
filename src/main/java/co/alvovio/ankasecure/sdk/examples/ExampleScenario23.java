package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.secure.client.model.KeyRequest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;

/**
 * Scenario 23 – Rotating an RSA key into ML-KEM (post-quantum KEM).
 *
 * <p>This scenario demonstrates:</p>
 * <ul>
 *   <li>Generating a normal RSA-2048 key</li>
 *   <li>Rotating it into an ML-KEM-768 (Kyber) successor</li>
 *   <li>Acknowledging the capability reduction (RSA → ML-KEM loses sign/verify)</li>
 *   <li>Encrypting plaintext with the original KID after rotation</li>
 * </ul>
 *
 * <p>ML-KEM cannot sign or verify, so capabilities are intentionally reduced
 * during rotation. This scenario shows how the SDK handles capability changes.</p>
 */
public final class ExampleScenario23 {

  private static final String RSA_KID =
      "scenario23_rsa_" + System.currentTimeMillis();

  private ExampleScenario23() {
  }

  /**
   * Entry point for Scenario 23.
   *
   * @param args unused
   */
  public static void main(String[] args) {
    System.out.println("===== SCENARIO 23 START =====");
    System.out.println("Purpose :\n"
        + "  * Provision an RSA-2048 key and rotate it to ML-KEM-768.\n"
        + "  * Demonstrate capability reduction handling (losing sign/verify).\n"
        + "  * Encrypt with original KID and observe successor selection.\n"
        + "Steps   :\n"
        + "  1) Generate RSA-2048 key (supports: encrypt, decrypt, sign, verify)\n"
        + "  2) Rotate to ML-KEM-768 successor (supports: encrypt, decrypt only)\n"
        + "  3) Encrypt plaintext using rotated key\n"
        + "--------------------------------------------------------------");

    try {
      Files.createDirectories(ExampleUtil.TEMP_DIR);
      var props = ExampleUtil.loadProperties();
      var sdk = ExampleUtil.authenticate(props);
      runScenario(sdk);
    } catch (Exception ex) {
      ExampleUtil.fatal("Scenario 23 failed", ex);
    }

    System.out.println("===== SCENARIO 23 END =====");
  }

  /**
   * Runs the full RSA → ML-KEM rotation scenario.
   *
   * @param sdk authenticated SDK instance
   */
  private static void runScenario(AuthenticatedSdk sdk) throws AnkaSecureSdkException {

    // Step 1: Generate a normal RSA-2048 encryption key
    sdk.generateKey(new KeyRequest()
        .kid(RSA_KID)
        .kty("RSA")
        .alg("RSA-2048")
        .keyOps(List.of("encrypt", "decrypt", "sign", "verify")));

    System.out.println("[1] RSA-2048 key generated   -> kid = " + RSA_KID);

    // Step 2: Rotate to ML-KEM-768 (loses sign/verify)
    String kemKid = "scenario23_mlkem_" + System.currentTimeMillis();

    // The true flag goes along with the successor request, which has no sign/verify. The printed
    // text treats it as accepting the capability reduction.
    var successor = sdk.rotateKey(
        RSA_KID,
        new KeyRequest()
            .kid(kemKid)
            .kty("ML-KEM")
            .alg("ML-KEM-768"),
        true
    );

    // A null successor fails here with a clear message, before getKid() could throw a bare
    // NullPointerException.
    Objects.requireNonNull(successor, "Rotation must return successor metadata");

    System.out.println("[2] Successor created        -> kid = " + successor.getKid());
    System.out.println("    Capability reduction acknowledged: sign/verify → (removed)");

    // Step 3: Encrypt with the original KID and report which key was actually used
    var plaintext = "Post-rotation encryption demo".getBytes(StandardCharsets.UTF_8);
    // The original RSA kid is passed on purpose. The lines below show whether the service
    // redirected the call to the successor, by comparing key requested with key used.
    var enc = sdk.encrypt(RSA_KID, plaintext);

    System.out.println("[3] Encryption metadata");
    // The metadata fields may be null, so they go through nullSafe before printing.
    System.out.println("    Key requested  : " + ExampleUtil.nullSafe(enc.getKeyRequested()));
    System.out.println("    Key used       : " + ExampleUtil.nullSafe(enc.getActualKeyUsed()));
    System.out.println("    Algorithm used : " + ExampleUtil.nullSafe(enc.getAlgorithmUsed()));
  }
}
