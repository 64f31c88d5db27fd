package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.DestinationExistsException;
import co.alvovio.ankasecure.sdk.exception.StreamIntegrityException;
import co.alvovio.ankasecure.sdk.model.DecryptVerifyResult;
import co.alvovio.ankasecure.sdk.model.SignEncryptResult;
import co.alvovio.ankasecure.sdk.util.FileIO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Scenario 21 - Full streaming sign-then-encrypt and decrypt-then-verify lifecycle (file-on-disk).
 *
 * <p><b>Purpose:</b> This example demonstrates the <b>file-on-disk</b> streaming variants of the
 * AnkaSecure nested authenticated-encryption operations.
 *
 * <p>It walks the complete lifecycle of the two streaming operations:
 *
 * <ol>
 *   <li><b>Streaming sign-then-encrypt</b> ({@link AuthenticatedSdk#signThenEncryptFileStream}):
 *       writes a JWE whose plaintext content is a JWS, binding signer authentication with
 *       recipient confidentiality.</li>
 *   <li><b>Streaming decrypt-then-verify</b> ({@link AuthenticatedSdk#decryptThenVerifyFileStream}):
 *       decrypts and verifies the artifact and returns a two-verdict result.</li>
 *   <li><b>Overwrite protection:</b> an existing destination is refused by default and replaced
 *       when the call goes through {@link AuthenticatedSdk#withOverwrite()}.</li>
 *   <li><b>Fail-closed integrity guard:</b> tampering with the ciphertext body is expected to be
 *       rejected with a typed {@link co.alvovio.ankasecure.sdk.exception.StreamIntegrityException}
 *       and no output file left on disk.</li>
 * </ol>
 *
 * <p>No asymmetric keys are created dynamically: both sides are pre-provisioned playground keys
 * (ML-DSA-65 signing + ML-KEM-768 encryption), keeping the example focused on the streaming API.
 */
public final class ExampleScenario21 {

  /**
   * This is a relative path, resolved against the process working directory.
   */
  private static final Path TEMP_DIR = Path.of("temp_files");

  private ExampleScenario21() {}

  public static void main(String[] args) {
    System.out.println("===== SCENARIO 21: SIGN-THEN-ENCRYPT NESTED OPERATIONS (STREAMING) =====");
    System.out.println("Purpose: Streaming authenticated encryption with a fail-closed end-of-stream verdict");
    System.out.println("Pattern: Sign-THEN-encrypt (inner JWS encrypted), Decrypt-THEN-verify (two-verdict)");
    System.out.println("Keys   : pre-provisioned ML-DSA-65 (sign) + ML-KEM-768 (encrypt)");
    System.out.println();

    try {
      ExampleUtil.prepareWorkingDir();

      Properties props = ExampleUtil.loadProperties();
      AuthenticatedSdk sdk = ExampleUtil.authenticate(props);
      ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);

      runScenario(sdk, playground);

      System.out.println("===== SCENARIO 21 END =====");
    } catch (Exception ex) {
      ExampleUtil.fatal("Scenario 21 failed", ex);
    }
  }

  private static void runScenario(AuthenticatedSdk sdk, ExamplePlaygroundKeys playground) throws Exception {
    // ------------------------------------------------------------------
    // Bind the playground's pre-provisioned asymmetric signing + encryption keys
    // ------------------------------------------------------------------
    System.out.println("[Step 1/6] Resolving pre-provisioned ML-DSA-65 signing key...");
    String signKid = playground.kidForAlgorithm("ML-DSA-65");
    System.out.println("           Signing key ID: " + signKid);
    System.out.println();

    System.out.println("[Step 2/6] Resolving pre-provisioned ML-KEM-768 encryption key...");
    String encKid = playground.kidForAlgorithm("ML-KEM-768");
    System.out.println("           Encryption key ID: " + encKid);
    System.out.println();

    // ------------------------------------------------------------------
    // Create a plaintext message file for the streaming round-trip.
    // ------------------------------------------------------------------
    System.out.println("[Step 3/6] Creating plaintext message...");
    Path plainFile = TEMP_DIR.resolve("scenario21_plain.txt");
    String originalMessage = "Scenario-21: streaming sign-then-encrypt / decrypt-then-verify "
        + "with ML-DSA-65 + ML-KEM-768.";
    FileIO.writeUtf8(plainFile, originalMessage);
    System.out.println("           File: " + plainFile);
    System.out.println();

    // ------------------------------------------------------------------
    // 1) Streaming sign-then-encrypt: sign the source file, then encrypt the JWS to a JWE file.
    // ------------------------------------------------------------------
    System.out.println("[Step 4/6] Streaming sign-then-encrypt (signThenEncryptFileStream)...");
    Path nestedFile = TEMP_DIR.resolve("scenario21_nested.jwe");

    // Signing uses the ML-DSA-65 key and encryption uses the ML-KEM-768 key; swapping these two
    // arguments would pass each key to the wrong operation.
    SignEncryptResult signEncryptMeta =
        sdk.signThenEncryptFileStream(signKid, encKid, plainFile, nestedFile);

    System.out.println("           Nested JWE(JWS) artifact: " + nestedFile);
    System.out.println("           (getJweToken() is null for the streaming variant — the artifact is the file)");
    ExampleUtil.printSignEncryptMeta(signEncryptMeta);
    System.out.println();

    // ------------------------------------------------------------------
    // 2) Streaming decrypt-then-verify: recover the plaintext, verify the embedded JWS, then
    //    report the two-verdict result.
    // ------------------------------------------------------------------
    System.out.println("[Step 5/6] Streaming decrypt-then-verify (decryptThenVerifyFileStream)...");
    Path recoveredFile = TEMP_DIR.resolve("scenario21_recovered.txt");

    DecryptVerifyResult decryptVerifyMeta =
        sdk.decryptThenVerifyFileStream(nestedFile, recoveredFile);

    ExampleUtil.printDecryptVerifyMeta(decryptVerifyMeta);
    String recoveredMessage = FileIO.readUtf8(recoveredFile);

    // Both conditions are needed: a VALID signature on the wrong plaintext, or matching text under
    // an invalid signature, is reported as a mismatch.
    boolean roundTripOk = decryptVerifyMeta.isSignatureValid() && originalMessage.equals(recoveredMessage);
    if (roundTripOk) {
      System.out.println("           OK - VALID verdict: signature verified and plaintext matches original.");
    } else {
      System.out.println("           MISMATCH - recovered plaintext or signature did not match.");
    }
    System.out.println();

    // ------------------------------------------------------------------
    // 3) Overwrite protection: the default policy refuses to clobber an existing destination,
    //    and withOverwrite() replaces it.
    // ------------------------------------------------------------------
    System.out.println("[Step 6/6] Demonstrating overwrite protection and the fail-closed integrity guard...");

    // This step depends on step 5 having already created recoveredFile; without that file the call
    // below would succeed and the guard would be reported as not holding.
    boolean overwriteGuardHeld;
    try {
      sdk.decryptThenVerifyFileStream(nestedFile, recoveredFile);
      // Reaching this line means the existing file was not protected, so the flag records failure.
      overwriteGuardHeld = false;
    } catch (DestinationExistsException expected) {
      overwriteGuardHeld = true;
    }
    System.out.println("           Default policy (FAIL_IF_EXISTS) protected the existing destination: "
        + overwriteGuardHeld);

    // The overwrite call must yield a VALID signature and the original text again, so it confirms
    // the file was really rewritten and is not just a stale copy.
    DecryptVerifyResult overwriteMeta = sdk.withOverwrite()
        .decryptThenVerifyFileStream(nestedFile, recoveredFile);
    boolean overwriteAllowed = overwriteMeta.isSignatureValid()
        && originalMessage.equals(FileIO.readUtf8(recoveredFile));
    System.out.println("           withOverwrite() promoted a fresh VALID result over the destination: "
        + overwriteAllowed);
    System.out.println();

    // ------------------------------------------------------------------
    // 4) Fail-closed integrity guard: flip bits in the ciphertext body and the streaming decrypt
    //    MUST reject the artifact rather than return a bogus plaintext / VALID verdict.
    // ------------------------------------------------------------------
    System.out.println("           Integrity guard: tampering the ciphertext must yield a fail-closed rejection.");
    Path tamperedFile = TEMP_DIR.resolve("scenario21_tampered.jwe");
    // The copy is tampered with rather than nestedFile itself, so the good artifact stays intact;
    // REPLACE_EXISTING lets repeated runs reuse the path.
    Files.copy(nestedFile, tamperedFile, StandardCopyOption.REPLACE_EXISTING);
    corruptCiphertextBody(tamperedFile);

    Path shouldNotExist = TEMP_DIR.resolve("scenario21_tampered_out.txt");
    // The output is removed first, so that the existence check after the call reflects only this
    // decrypt, not a file left over from an earlier run.
    Files.deleteIfExists(shouldNotExist);

    boolean failClosed;
    try {
      // withOverwrite() is used so that a rejection cannot come from the destination guard; only a
      // StreamIntegrityException counts as fail-closed, and any other exception aborts the
      // scenario.
      sdk.withOverwrite().decryptThenVerifyFileStream(tamperedFile, shouldNotExist);
      failClosed = false;
    } catch (StreamIntegrityException expected) {
      failClosed = true;
    }
    boolean noPlaintextPersisted = !Files.exists(shouldNotExist);
    System.out.println("           Fail-closed on tampered ciphertext (typed integrity rejection): " + failClosed);
    System.out.println("           No plaintext persisted for the INVALID verdict: " + noPlaintextPersisted);
    System.out.println();

    // Success is reported only when every check from steps 5 and 6 passed; failure is printed as a
    // message rather than thrown.
    boolean success = roundTripOk && overwriteGuardHeld && overwriteAllowed && failClosed && noPlaintextPersisted;
    if (success) {
      System.out.println("╔═══════════════════════════════════════════════════════════════╗");
      System.out.println("║               ✅ SCENARIO 21 SUCCESSFUL                        ║");
      System.out.println("║                                                               ║");
      System.out.println("║  Streaming nested ops complete:                               ║");
      System.out.println("║  • VALID round-trip (sign-then-encrypt / decrypt-then-verify) ║");
      System.out.println("║  • Overwrite protection (default guard + withOverwrite())     ║");
      System.out.println("║  • Fail-closed on tampered ciphertext (nothing persisted)     ║");
      System.out.println("╚═══════════════════════════════════════════════════════════════╝");
    } else {
      System.out.println("SCENARIO 21 did not meet every expected condition — review the steps above.");
    }
  }

  /**
   * Flips every bit in a window of up to 8 bytes starting at 60% of the artifact, so the
   * ciphertext no longer authenticates.
   */
  private static void corruptCiphertextBody(Path artifact) throws IOException {
    byte[] bytes = Files.readAllBytes(artifact);
    // Starting at no less than index 1 keeps the first byte untouched. For example, a 1000-byte
    // artifact gets bytes 600 to 607 inverted.
    int start = Math.max(1, (int) (bytes.length * 0.6));
    // The window is cut off at the end of the array, so short artifacts flip fewer than 8 bytes;
    // an artifact of 1 byte or fewer is left unchanged.
    int end = Math.min(bytes.length, start + 8);
    for (int i = start; i < end; i++) {
      bytes[i] ^= 0xFF;
    }
    Files.write(artifact, bytes);
  }
}
