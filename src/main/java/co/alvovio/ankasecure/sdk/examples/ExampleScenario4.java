/*
 * Demonstrates cross-algorithm re-encryption on disk. A 1 MiB file is encrypted under an RSA-3072
 * source key, that ciphertext is re-encrypted to an ML-KEM-768 target key, and the result is
 * decrypted and compared with the original. main prepares the working directory, loads properties,
 * authenticates and builds the playground key lookup before calling runScenario. Each stage reads
 * the file written by the stage before it, so the steps have to run in this order.
 */
package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.ReencryptResult;
import co.alvovio.ankasecure.sdk.util.FileIO;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Scenario-4 - Cross-Algorithm File Re-Encryption (RSA → ML-KEM / file-on-disk).
 *   1) Resolve granted key pair (RSA-3072 source, ML-KEM-768 target)
 *   2) Write plaintext to disk
 *   3) Encrypt with RSA source key
 *   4) Re-encrypt ciphertext to target key
 *   5) Decrypt final ciphertext using ML-KEM target key
 *   6) Validate integrity
 */
public final class ExampleScenario4 {

  private ExampleScenario4() {}

  public static void main(String[] args) {
    System.out.println("===== SCENARIO 4 START =====");
    System.out.println("Purpose :\n"
        + "  * RSA-3072 -> ML-KEM-768 streaming re-encryption\n"
        + "  * Uses the pre-provisioned granted cross-kid pair\n"
        + "    (cli-reencrypt2-source / cli-reencrypt2-target)\n"
        + "  * Demonstrates detached-JWE pipeline (encrypt -> re-encrypt -> decrypt)\n"
        + "Steps   :\n"
        + "  1) Resolve granted RSA-3072 source + ML-KEM-768 target kids\n"
        + "  2) Create dummy payload\n"
        + "  3) Encrypt payload under source (detached JWE)\n"
        + "  4) Re-encrypt ciphertext stream to target\n"
        + "  5) Decrypt KEM ciphertext under target\n"
        + "  6) Validate integrity\n"
        + "--------------------------------------------------------------");

    // The SDK must be authenticated before the playground lookup is built, because
    // ExamplePlaygroundKeys.from takes it as an argument. Any exception raised here or in
    // runScenario goes to ExampleUtil.fatal.
    try {
      ExampleUtil.prepareWorkingDir();

      Properties props = ExampleUtil.loadProperties();
      AuthenticatedSdk sdk = ExampleUtil.authenticate(props);
      ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);

      runScenario(sdk, playground);

    } catch (Exception ex) {
      ExampleUtil.fatal("Scenario 4 failed", ex);
    }

    // This line is outside the try/catch, so it also prints after a failure if ExampleUtil.fatal
    // returns.
    System.out.println("===== SCENARIO 4 END =====");
  }

  private static void runScenario(AuthenticatedSdk sdk, ExamplePlaygroundKeys playground) throws Exception {
    Path plainFile = ExampleUtil.TEMP_DIR.resolve("scenario4_plain_large.bin");
    // One MiB of zero bytes to exercise the streaming pipeline.
    byte[] dummy = new byte[1 * 1024 * 1024];
    // The buffer holds 1 * 1024 * 1024 = 1,048,576 bytes, all zero, because a new Java byte array
    // is zero-filled.
    FileIO.writeBytes(plainFile, dummy);
    System.out.println("[1] Plaintext ready          -> " + plainFile.toAbsolutePath());

    // Both keys are resolved by the fixed aliases of the granted pair, not by algorithm name.
    String rsaKid = playground.requireKid("cli-reencrypt2-source");
    String kemKid = playground.requireKid("cli-reencrypt2-target");
    System.out.println("[2] Source kid (RSA-3072)    -> " + rsaKid);
    System.out.println("[2] Target kid (ML-KEM-768)  -> " + kemKid);

    // Encrypt with RSA source key
    Path rsaCipher = ExampleUtil.TEMP_DIR.resolve("scenario4_rsa_large.enc");
    EncryptResult rsaEncMeta = sdk.encryptFileStream(rsaKid, plainFile, rsaCipher);
    System.out.println("[3] RSA ciphertext written   -> " + rsaCipher.toAbsolutePath());
    ExampleUtil.printEncryptMeta(rsaEncMeta);

    // Re-encrypt to ML-KEM target
    Path kemCipher = ExampleUtil.TEMP_DIR.resolve("scenario4_kem_large.enc");
    // Only the target kid is named, with null as the second argument; the source side is given
    // only as the rsaCipher file.
    ReencryptResult reMeta = sdk.reencryptFileStream(kemKid, null, rsaCipher, kemCipher);
    System.out.println("[4] Re-encrypted file        -> " + kemCipher.toAbsolutePath());
    ExampleUtil.printReencryptMeta(reMeta);

    // Decrypt KEM ciphertext
    Path decFile = ExampleUtil.TEMP_DIR.resolve("scenario4_large_decrypted.bin");
    // This decrypts kemCipher rather than rsaCipher, so the comparison below checks the output of
    // the whole encrypt, re-encrypt and decrypt chain.
    DecryptResultMetadata decMeta = sdk.decryptFileStream(kemCipher, decFile);
    System.out.println("[5] Decrypted file          -> " + decFile.toAbsolutePath());
    ExampleUtil.printDecryptMeta(decMeta);

    // Validate original vs decrypted
    try (InputStream in1 = Files.newInputStream(plainFile);
         InputStream in2 = Files.newInputStream(decFile)) {
      // The binary files are compared as streams, which the try-with-resources closes afterwards.
      // A mismatch only prints a warning.
      boolean match = ExampleUtil.streamsAreEqual(in1, in2);
      System.out.println(match
          ? "[6] Validation OK - plaintext matches."
          : "[6] WARNING - plaintext mismatch!");
    }
  }

}
