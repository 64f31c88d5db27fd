/*
 * Runs a symmetric encrypt and decrypt round-trip on disk using a pre-provisioned AES-GCM-256 key.
 * main prepares the working directory, loads properties, authenticates and builds the playground
 * key lookup, then passes the SDK and the lookup to runScenario. runScenario writes a small UTF-8
 * file, encrypts it into a ciphertext file, decrypts that into a third file, and compares the
 * recovered text with the original. Any exception raised during setup or the round-trip goes to
 * ExampleUtil.fatal.
 */
package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.util.FileIO;

import java.nio.file.Path;
import java.util.Properties;

/**
 * Scenario-3 - AES-256 encryption/decryption using pre-provisioned playground keys.
 *
 * <p>Steps performed:
 *   1) Resolve the server-pre-provisioned AES-GCM-256 key for this actor
 *   2) Create a sample payload on disk
 *   3) Encrypt payload (detached JWE)
 *   4) Decrypt ciphertext
 *   5) Validate integrity
 */
public final class ExampleScenario3 {

  private ExampleScenario3() {}

  public static void main(String[] args) {
    System.out.println("===== SCENARIO 3 START =====");
    System.out.println("Purpose :\n"
        + "  * AES-256 symmetric streaming data-plane round-trip\n"
        + "  * Demonstrates detached-JWE pipeline (encrypt -> decrypt) on a\n"
        + "    pre-provisioned playground key\n"
        + "Steps   :\n"
        + "  1) Resolve pre-provisioned AES-GCM-256 key\n"
        + "  2) Create sample payload\n"
        + "  3) Encrypt payload (detached JWE)\n"
        + "  4) Decrypt ciphertext\n"
        + "  5) Validate integrity\n"
        + "--------------------------------------------------------------");

    // The order matters here: the working directory is prepared before any file under
    // ExampleUtil.TEMP_DIR is written, and the playground lookup needs the authenticated SDK.
    try {
      ExampleUtil.prepareWorkingDir();

      Properties props = ExampleUtil.loadProperties();
      AuthenticatedSdk sdk = ExampleUtil.authenticate(props);
      ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);

      runScenario(sdk, playground);

    } catch (Exception ex) {
      ExampleUtil.fatal("Scenario 3 failed", ex);
    }

    // This line is outside the try/catch, so it also prints after a failure if ExampleUtil.fatal
    // returns.
    System.out.println("===== SCENARIO 3 END =====");
  }

  /**
   * Every step uses a fixed file name under ExampleUtil.TEMP_DIR, so repeated runs write to the
   * same paths.
   */
  private static void runScenario(AuthenticatedSdk sdk, ExamplePlaygroundKeys playground) throws Exception {
    // ------------------------------------------------------------------
    // 1) Create payload
    // ------------------------------------------------------------------
    Path plainFile = ExampleUtil.TEMP_DIR.resolve("scenario3_plain.txt");
    FileIO.writeUtf8(plainFile, "Scenario-3 - AES-256 streaming encryption demo.");
    System.out.println("[1] Plaintext ready          -> " + plainFile.toAbsolutePath());

    // ------------------------------------------------------------------
    // 2) Resolve pre-provisioned AES-GCM-256 key
    // ------------------------------------------------------------------
    String kid = playground.kidForAlgorithm("AES-GCM-256");
    // The key is looked up by algorithm name, not by alias.
    System.out.println("[2] Using pre-provisioned key -> kid = " + kid);

    // ------------------------------------------------------------------
    // 3) Encrypt
    // ------------------------------------------------------------------
    Path cipherFile = ExampleUtil.TEMP_DIR.resolve("scenario3.enc");
    // Streams plainFile under kid into cipherFile. The returned metadata is only printed.
    EncryptResult encMeta = sdk.encryptFileStream(kid, plainFile, cipherFile);
    System.out.println("[3] Ciphertext written       -> " + cipherFile.toAbsolutePath());
    ExampleUtil.printEncryptMeta(encMeta);

    // ------------------------------------------------------------------
    // 4) Decrypt
    // ------------------------------------------------------------------
    Path decFile = ExampleUtil.TEMP_DIR.resolve("scenario3_dec.txt");
    // No key id is passed; the decrypt call receives only the ciphertext file and the destination
    // path.
    DecryptResultMetadata decMeta = sdk.decryptFileStream(cipherFile, decFile);
    System.out.println("[4] Decrypted file           -> " + decFile.toAbsolutePath());
    ExampleUtil.printDecryptMeta(decMeta);

    // ------------------------------------------------------------------
    // 5) Validate
    // ------------------------------------------------------------------
    String original = FileIO.readUtf8(plainFile);
    // Both files are read back as UTF-8 strings. A mismatch only prints a warning and does not
    // throw.
    String recovered = FileIO.readUtf8(decFile);
    System.out.println(original.equals(recovered)
        ? "[5] Validation OK - plaintext matches."
        : "[5] WARNING - plaintext mismatch!");
  }
}
