package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.DecryptVerifyResult;
import co.alvovio.ankasecure.sdk.model.SignEncryptResult;
import co.alvovio.ankasecure.sdk.util.FileIO;
import co.alvovio.secure.client.model.KeyRequest;

import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

/**
 * <h3>Scenario 24: Sign-then-Encrypt Workflow</h3>
 * 
 * <p>This scenario demonstrates authenticated encryption using the sign-then-encrypt pattern.
 * The workflow combines digital signatures (authenticity) with encryption (confidentiality),
 * using post-quantum algorithms (ML-DSA-65 for signatures, ML-KEM-768 for encryption).</p>
 * 
 * <h4>Workflow Steps:</h4>
 * <ol>
 *   <li>Generate ML-DSA-65 key for signing</li>
 *   <li>Generate ML-KEM-768 key for encryption</li>
 *   <li>Sign plaintext with ML-DSA-65</li>
 *   <li>Encrypt (signed content) with ML-KEM-768</li>
 *   <li>Decrypt (nested content) with ML-KEM-768</li>
 *   <li>Verify signature with ML-DSA-65</li>
 * </ol>
 * 
 * <h4>Why Sign-THEN-Encrypt?</h4>
 * <ul>
 *   <li><b>Signature stripping prevention:</b> Signature is inside encrypted envelope</li>
 *   <li><b>Authenticity first:</b> Signature verified before content is exposed</li>
 * </ul>
 * 
 * @see AuthenticatedSdk#signThenEncryptFileCompact
 * @see AuthenticatedSdk#decryptThenVerifyFileCompact
 */
public final class ExampleScenario24 {

    /**
     * This is a relative path, resolved against the working directory. Unlike scenarios 22 and 23,
     * it does not use ExampleUtil.TEMP_DIR.
     */
    private static final Path TEMP_DIR = Path.of("temp_files");

    private ExampleScenario24() {
        // Prevent instantiation
    }

    /**
     * Main entry point for the sign-then-encrypt scenario.
     *
     * @param args command-line arguments (not used)
     */
    public static void main(String[] args) {
        System.out.println("===== SCENARIO 24: SIGN-THEN-ENCRYPT NESTED OPERATIONS =====");
        System.out.println("Purpose: Demonstrate authenticated encryption workflow with post-quantum algorithms");
        System.out.println("Pattern: Sign-THEN-encrypt (recommended), Decrypt-THEN-verify");
        System.out.println();

        try {
            ExampleUtil.ensureTempDir(TEMP_DIR);
            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);
            runScenario(sdk);
            // The END line is printed only on success, inside the try, unlike scenarios 22 and 23,
            // which print it after the catch.
            System.out.println("===== SCENARIO 24 END =====");
        } catch (Exception ex) {
            ExampleUtil.fatal("Scenario 24 failed", ex);
        }
    }

    /**
     * Executes the sign-then-encrypt scenario.
     *
     * @param sdk the authenticated SDK instance
     * @throws Exception if an error occurs during execution
     */
    private static void runScenario(AuthenticatedSdk sdk) throws Exception {
        // Step 1: Generate signing key (ML-DSA-65)
        System.out.println("[Step 1/7] Generating ML-DSA-65 signing key...");
        // The timestamp suffix keeps the key ids different across runs. The two ids use different
        // prefixes, so they cannot collide even within the same millisecond.
        String signKid = "sc24_sign_mlsa65_" + System.currentTimeMillis();
        sdk.generateKey(new KeyRequest()
                .kid(signKid)
                .kty("ML-DSA")
                .alg("ML-DSA-65")
                .keyOps(List.of("sign", "verify")));
        System.out.println("           Signing key ID: " + signKid);
        System.out.println();

        // Step 2: Generate encryption key (ML-KEM-768)
        System.out.println("[Step 2/7] Generating ML-KEM-768 encryption key...");
        String encKid = "sc24_enc_kem768_" + System.currentTimeMillis();
        sdk.generateKey(new KeyRequest()
                .kid(encKid)
                .kty("ML-KEM")
                .alg("ML-KEM-768")
                .keyOps(List.of("encrypt", "decrypt")));
        System.out.println("           Encryption key ID: " + encKid);
        System.out.println();

        // Step 3: Prepare plaintext
        System.out.println("[Step 3/7] Creating plaintext message...");
        Path plainFile = TEMP_DIR.resolve("scenario24_plain.txt");
        String originalMessage = "Scenario-24: Sign-then-encrypt nested operations with ML-DSA-65 + ML-KEM-768.";
        FileIO.writeUtf8(plainFile, originalMessage);
        System.out.println("           File: " + plainFile);
        System.out.println("           Message: \"" + originalMessage + "\"");
        System.out.println();

        // Step 4: Perform sign-then-encrypt
        System.out.println("[Step 4/7] Performing sign-then-encrypt operation...");
        System.out.println("           Why this order? Sign-THEN-encrypt prevents signature stripping attacks");
        System.out.println("           and ensures authenticity is verified before content exposure.");
        System.out.println();
        
        Path nestedFile = TEMP_DIR.resolve("scenario24_nested.jwe");
        // The signing kid comes first and the encryption kid second. Swapping them would try to
        // sign with the KEM key.
        SignEncryptResult signEncryptMeta = sdk.signThenEncryptFileCompact(signKid, encKid, plainFile, nestedFile);
        
        System.out.println("           Output file: " + nestedFile);
        ExampleUtil.printSignEncryptMeta(signEncryptMeta);
        System.out.println();

        // Step 5: Perform decrypt-then-verify
        System.out.println("[Step 5/7] Performing decrypt-then-verify operation...");
        System.out.println("           Reversing the process: decrypt outer layer, then verify inner signature");
        System.out.println();
        
        Path recoveredFile = TEMP_DIR.resolve("scenario24_recovered.txt");
        // Only the nested file is passed in. No kid is given, so the keys must be found from the
        // file's own contents.
        DecryptVerifyResult decryptVerifyMeta = sdk.decryptThenVerifyFileCompact(nestedFile, recoveredFile);
        
        System.out.println("           Output file: " + recoveredFile);
        ExampleUtil.printDecryptVerifyMeta(decryptVerifyMeta);
        System.out.println();

        // Step 6: Verify signature
        System.out.println("[Step 6/7] Validating signature...");
        // A bad signature is reported, not thrown. Both this flag and the text comparison below
        // are needed for the success summary.
        if (decryptVerifyMeta.isSignatureValid()) {
            System.out.println("           ✅ Signature is VALID");
            System.out.println("           Authenticity confirmed: Message was signed by " + signKid);
        } else {
            System.out.println("           ❌ Signature is INVALID");
            System.out.println("           WARNING: Message may have been tampered with!");
        }
        System.out.println();

        // Step 7: Confirm plaintext
        System.out.println("[Step 7/7] Validating plaintext recovery...");
        // This reads the file again from disk and compares it with the original string, so it
        // checks what was written, not just the result metadata.
        String recoveredMessage = FileIO.readUtf8(recoveredFile);
        if (originalMessage.equals(recoveredMessage)) {
            System.out.println("           ✅ Plaintext matches original");
            System.out.println("           Confidentiality confirmed: Message correctly recovered");
        } else {
            System.out.println("           ❌ Plaintext does NOT match");
            System.out.println("           Expected: \"" + originalMessage + "\"");
            System.out.println("           Got:      \"" + recoveredMessage + "\"");
        }
        System.out.println();

        // Summary
        if (decryptVerifyMeta.isSignatureValid() && originalMessage.equals(recoveredMessage)) {
            System.out.println("╔═══════════════════════════════════════════════════════════════╗");
            System.out.println("║               ✅ SCENARIO 24 SUCCESSFUL                        ║");
            System.out.println("║                                                               ║");
            System.out.println("║  Authenticated encryption complete:                           ║");
            System.out.println("║  • Authenticity: Signature verified (ML-DSA-65)               ║");
            System.out.println("║  • Confidentiality: Content decrypted (ML-KEM-768)            ║");
            System.out.println("║  • Integrity: Plaintext matches original                      ║");
            System.out.println("╚═══════════════════════════════════════════════════════════════╝");
        } else {
            System.out.println("❌ SCENARIO 24 FAILED - Validation errors detected");
        }
    }
}
