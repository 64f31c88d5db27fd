package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.DecryptVerifyResult;
import co.alvovio.ankasecure.sdk.model.SignEncryptResult;
import co.alvovio.ankasecure.sdk.util.FileIO;

import java.nio.file.Path;
import java.util.Properties;

/**
 * <h2>Scenario&nbsp;17 &ndash; Sign-then-Encrypt &amp; Decrypt-then-Verify (Compact)</h2>
 *
 * <table border="1" cellpadding="4" cellspacing="0">
 *   <tr><th>#</th><th>Step</th><th>Description</th></tr>
 *   <tr><td>1</td><td>Resolve pre-provisioned ML-DSA-65 key</td>
 *       <td>Use the pre-provisioned signing key from the playground key set
 *           ({@link ExamplePlaygroundKeys}).</td></tr>
 *   <tr><td>2</td><td>Resolve pre-provisioned ML-KEM-768 key</td>
 *       <td>Use the pre-provisioned encryption key from the playground key set.</td></tr>
 *   <tr><td>3</td><td>Create plaintext message</td>
 *       <td>Write a plaintext file for authenticated encryption.</td></tr>
 *   <tr><td>4</td><td>Sign-then-encrypt</td>
 *       <td>Invoke {@code signThenEncryptFileCompact} to create nested JWE with signed inner token.</td></tr>
 *   <tr><td>5</td><td>Decrypt-then-verify</td>
 *       <td>Invoke {@code decryptThenVerifyFileCompact} to decrypt outer layer and verify signature.</td></tr>
 *   <tr><td>6</td><td>Validate signature</td>
 *       <td>Check {@code signatureValid} flag in result metadata.</td></tr>
 *   <tr><td>7</td><td>Validate plaintext recovery</td>
 *       <td>Confirm recovered message matches original plaintext.</td></tr>
 * </table>
 *
 * <p><b>Expected&nbsp;Result:</b> Compact nested operations successfully authenticate-encrypt and decrypt-verify with post-quantum algorithms.</p>
 *
 * <h3>How to Run</h3>
 * <pre>
 * java co.alvovio.ankasecure.sdk.examples.ExampleScenario17
 * </pre>
 *
 * <h3>Prerequisites</h3>
 * <ul>
 *   <li>{@code customer.properties} and API key as described for Scenario&nbsp;1.</li>
 *   <li>The pre-provisioned playground ML-DSA-65 (sign) and ML-KEM-768 (keyEncryption)
 *       keys provisioned in your tenant for that realm.</li>
 *   <li>Temporary directory: <code>temp_files</code></li>
 * </ul>
 *
 * <h3>Security Considerations</h3>
 * <p><b>Sign-then-encrypt (Recommended):</b> Prevents signature stripping attacks
 * and ensures authenticity verification before confidential processing.</p>
 */
public final class ExampleScenario17 {

    /**
     * This is a relative path resolved against the process working directory; the scenario assumes
     * ExampleUtil.prepareWorkingDir has created it before any file below is written.
     */
    private static final Path TEMP_DIR = Path.of("temp_files");

    private ExampleScenario17() { }

    public static void main(String[] args) {
        System.out.println("===== SCENARIO 17: SIGN-THEN-ENCRYPT NESTED OPERATIONS (COMPACT) =====");
        System.out.println("Purpose: Demonstrate authenticated encryption workflow with post-quantum algorithms");
        System.out.println("Pattern: Sign-THEN-encrypt (recommended), Decrypt-THEN-verify");
        System.out.println("Keys   : pre-provisioned ML-DSA-65 (sign) + ML-KEM-768 (encrypt)");
        System.out.println();

        try {
            ExampleUtil.prepareWorkingDir();
            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);
            runScenario(sdk, playground);
            // The END banner sits inside the try, so it is printed only when every step completes
            // without throwing.
            System.out.println("===== SCENARIO 17 END =====");
        } catch (Exception ex) {
            ExampleUtil.fatal("Scenario 17 failed", ex);
        }
    }

    private static void runScenario(AuthenticatedSdk sdk,
                                    ExamplePlaygroundKeys playground) throws Exception {
        /* 1) Resolve the pre-provisioned playground ML-DSA sign key */
        System.out.println("[Step 1/7] Resolving pre-provisioned ML-DSA-65 signing key...");
        // Each kid is looked up by algorithm name only; ML-DSA-65 supplies the inner signature and
        // ML-KEM-768 the outer encryption, and swapping the two arguments in step 4 would pair
        // each operation with the wrong key type.
        String signKid = playground.kidForAlgorithm("ML-DSA-65");
        System.out.println("           Signing key ID: " + signKid);
        System.out.println();

        /* 2) Resolve the pre-provisioned playground ML-KEM encryption key */
        System.out.println("[Step 2/7] Resolving pre-provisioned ML-KEM-768 encryption key...");
        String encKid = playground.kidForAlgorithm("ML-KEM-768");
        System.out.println("           Encryption key ID: " + encKid);
        System.out.println();

        /* 3) Create plaintext message */
        System.out.println("[Step 3/7] Creating plaintext message...");
        // The original text is kept in memory as well as on disk so step 7 can compare the
        // recovered file against it without trusting the file written here.
        Path plainFile = TEMP_DIR.resolve("scenario17_plain.txt");
        String originalMessage =
            "Scenario-17: Sign-then-encrypt nested operations with ML-DSA-65 + ML-KEM-768.";
        FileIO.writeUtf8(plainFile, originalMessage);
        System.out.println("           File: " + plainFile);
        System.out.println("           Message: \"" + originalMessage + "\"");
        System.out.println();

        /* 4) Sign-then-encrypt operation */
        System.out.println("[Step 4/7] Performing sign-then-encrypt operation...");
        System.out.println("           Why this order? Sign-THEN-encrypt prevents signature stripping attacks");
        System.out.println("           and ensures authenticity is verified before content exposure.");
        System.out.println();
        
        Path nestedFile = TEMP_DIR.resolve("scenario17_nested.jwe");
        // Argument order is sign key, encryption key, input, output; the result is a nested token
        // whose outer JWE wraps the signed inner token.
        SignEncryptResult signEncryptMeta = sdk.signThenEncryptFileCompact(
            signKid, encKid, plainFile, nestedFile
        );
        System.out.println("           Output file: " + nestedFile);
        ExampleUtil.printSignEncryptMeta(signEncryptMeta);
        System.out.println();

        /* 5) Decrypt-then-verify operation */
        System.out.println("[Step 5/7] Performing decrypt-then-verify operation...");
        System.out.println("           Reversing the process: decrypt outer layer, then verify inner signature");
        System.out.println();
        
        Path recoveredFile = TEMP_DIR.resolve("scenario17_recovered.txt");
        // No key ids are passed here; decryption and verification rely on what is carried in the
        // nested token itself.
        DecryptVerifyResult decryptVerifyMeta = sdk.decryptThenVerifyFileCompact(
            nestedFile, recoveredFile
        );
        System.out.println("           Output file: " + recoveredFile);
        ExampleUtil.printDecryptVerifyMeta(decryptVerifyMeta);
        System.out.println();

        /* 6) Validate signature */
        System.out.println("[Step 6/7] Validating signature...");
        // The validity flag is checked explicitly because an invalid signature is reported in the
        // result rather than thrown, so the call above can succeed with a bad signature.
        if (decryptVerifyMeta.isSignatureValid()) {
            System.out.println("           ✅ Signature is VALID");
            System.out.println("           Authenticity confirmed: Message was signed by " + signKid);
        } else {
            System.out.println("           ❌ Signature is INVALID");
            System.out.println("           WARNING: Message may have been tampered with!");
        }
        System.out.println();

        /* 7) Validate plaintext recovery */
        System.out.println("[Step 7/7] Validating plaintext recovery...");
        String recoveredMessage = FileIO.readUtf8(recoveredFile);
        // equals compares exact characters, so any change in encoding or a trailing newline added
        // on write or read would report a mismatch.
        if (originalMessage.equals(recoveredMessage)) {
            System.out.println("           ✅ Plaintext matches original");
            System.out.println("           Confidentiality confirmed: Message correctly recovered");
        } else {
            System.out.println("           ❌ Plaintext does NOT match");
            System.out.println("           Expected: \"" + originalMessage + "\"");
            System.out.println("           Got:      \"" + recoveredMessage + "\"");
        }
        System.out.println();

        /* Final summary */
        if (decryptVerifyMeta.isSignatureValid() && originalMessage.equals(recoveredMessage)) {
            System.out.println("╔═══════════════════════════════════════════════════════════════╗");
            System.out.println("║               ✅ SCENARIO 17 SUCCESSFUL                        ║");
            System.out.println("║                                                               ║");
            System.out.println("║  Authenticated encryption complete:                           ║");
            System.out.println("║  • Authenticity: Signature verified (ML-DSA-65)               ║");
            System.out.println("║  • Confidentiality: Content decrypted (ML-KEM-768)            ║");
            System.out.println("║  • Integrity: Plaintext matches original                      ║");
            System.out.println("╚═══════════════════════════════════════════════════════════════╝");
        } else {
            System.out.println("❌ SCENARIO 17 FAILED - Validation errors detected");
        }
    }

}
