package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.DecryptResult;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Properties;

/**
 * <h2>Scenario 14 – All-in-RAM encrypt / decrypt &amp; sign / verify</h2>
 *
 * <p>
 * The SDK already wraps an <em>in-memory</em> flow:
 * </p>
 * <ul>
 * <li><strong>{@code sdk.encrypt(kid, byte[])}</strong> – encrypts the byte[],
 * returns a result holding the <em>compact JWE</em> string.</li>
 * <li><strong>{@code sdk.decrypt(compactJwe)}</strong> – decrypts the JWE back
 * to bytes.</li>
 * <li><strong>{@code sdk.sign(kid, byte[])}</strong> – signs the payload,
 * returns a result holding the <em>compact JWS</em> string.</li>
 * <li><strong>{@code sdk.verifySignature(compactJws)}</strong> – verifies the
 * JWS and returns detailed metadata.</li>
 * </ul>
 *
 * <p>
 * This example shows how to use these methods with a constant in-memory
 * byte array — no files are written to disk.
 * </p>
 *
 * <h3>Key resolution</h3>
 * <p>
 * All kids are resolved from {@link ExamplePlaygroundKeys}. No client-side
 * key generation is involved.
 * </p>
 *
 * <h3>Expected console output (example)</h3>
 * 
 * <pre>{@code
 * [0] Plaintext prepared      (31 bytes)
 * [1] Using pre-provisioned key -> kid = <hqc-128-kid>
 * [2] Using pre-provisioned key -> kid = <slh-dsa-sha2-128s-kid>
 * [3] JWE created             (length = x)
 * [4] Decrypted text          : Hello PQC world – Scenario 14
 * [5] JWS created             (length = y)
 * [6] Signature valid?        -> true
 * SUCCESS - round-trip data matches.
 * }</pre>
 */
public final class ExampleScenario14 {

    private ExampleScenario14() { /* utility */ }

    /**
     * Program entry-point.
     *
     * @param args CLI args (unused)
     */
    public static void main(String[] args) {
        System.out.println("===== SCENARIO 14 START =====");
        System.out.println("Purpose :\n"
                + "  * 100 % in-memory encrypt ➜ decrypt and sign ➜ verify.\n"
                + "  * Operates on pre-provisioned playground keys.\n"
                + "Steps   :\n"
                + "  1) Resolve pre-provisioned HQC-128 key (encrypt/decrypt).\n"
                + "  2) Resolve pre-provisioned SLH-DSA-SHA2-128S key (sign/verify).\n"
                + "  3) Encrypt plaintext -> Compact JWE.\n"
                + "  4) Decrypt Compact JWE.\n"
                + "  5) Sign plaintext -> Compact JWS.\n"
                + "  6) Verify Compact JWS signature.\n"
                + "--------------------------------------------------------------");

        try {
            // There is no prepareWorkingDir call because this scenario writes no files.
            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);
            runScenario(sdk, playground);
        } catch (Exception ex) {
            ExampleUtil.fatal("Scenario 14 failed", ex);
        }

        System.out.println("===== SCENARIO 14 END =====");
    }

    // ---------------------------------------------------------------------
    // Core flow
    // ---------------------------------------------------------------------

    /**
     * Demonstrates the in-memory encrypt→decrypt and sign→verify round-trip.
     *
     * @param sdk         authenticated SDK client
     * @param playground  pre-provisioned playground key catalog
     * @throws AnkaSecureSdkException if any SDK call fails
     */
    private static void runScenario(
            final AuthenticatedSdk sdk,
            final ExamplePlaygroundKeys playground) throws AnkaSecureSdkException {

        /* 0) Plain text buffer --------------------------------------------------- */
        final byte[] plaintext = "Hello PQC world – Scenario 14".getBytes(StandardCharsets.UTF_8);
        // The count is in UTF-8 bytes, not characters, and the en dash takes 3 bytes: 29
        // characters become 31 bytes, matching the documented output.
        System.out.println("[0] Plaintext prepared      (" + plaintext.length + " bytes)");

        /* 1) Key IDs ------------------------------------------------------------- */
        String encKid = playground.kidForAlgorithm("HQC-128");
        System.out.println("[1] Using pre-provisioned key -> kid = " + encKid);

        // Encryption and signing use different algorithms, so two kids are resolved from the
        // catalog.
        String signKid = playground.kidForAlgorithm("SLH-DSA-SHA2-128S");
        System.out.println("[2] Using pre-provisioned key -> kid = " + signKid);

        /* 2) Encrypt ------------------------------------------------------------- */
        EncryptResult encRes = sdk.encrypt(encKid, plaintext);
        // The compact JWE string is the only thing passed on to decrypt, so it must hold
        // everything needed to decrypt.
        String jwe = encRes.getJweToken();
        System.out.println("[3] JWE created             (length = " + jwe.length() + ")");
        ExampleUtil.printEncryptMeta(encRes);

        /* 3) Decrypt ------------------------------------------------------------- */
        DecryptResult decRes = sdk.decrypt(jwe);
        byte[] recovered = decRes.getDecryptedData();
        // The recovered bytes are decoded as UTF-8 to match how the plaintext was encoded.
        System.out.println("[4] Decrypted text          : " + new String(recovered, StandardCharsets.UTF_8));
        ExampleUtil.printDecryptMeta(decRes);

        /* 4) Sign ---------------------------------------------------------------- */
        SignResult sigRes = sdk.sign(signKid, plaintext);
        // The signature uses the original plaintext, not the recovered bytes, so signing does not
        // depend on decryption having worked.
        String jws = sigRes.getJwsToken();
        System.out.println("[5] JWS created             (length = " + jws.length() + ")");
        ExampleUtil.printSignMeta(sigRes);

        /* 5) Verify -------------------------------------------------------------- */
        VerifySignatureResult verRes = sdk.verifySignature(jws);
        System.out.println("[6] Signature valid?        -> " + verRes.isValid());
        ExampleUtil.printVerifyMeta(verRes);

        /* 6) Round-trip check ---------------------------------------------------- */
        boolean match = Objects.equals(
                new String(plaintext, StandardCharsets.UTF_8),
                new String(recovered, StandardCharsets.UTF_8));

        System.out.println(match
                ? "SUCCESS - round-trip data matches."
                : "FAILURE - data mismatch!");
    }
}
