package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.DecryptResult;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.Predicate;

/**
 * <h2>Scenario&nbsp;18 &ndash; Composite Hybrid Keys (COMPOSITE_KEM_COMBINE + COMPOSITE_SIGNATURE)</h2>
 *
 * <table border="1" cellpadding="4" cellspacing="0">
 *   <tr><th>#</th><th>Step</th><th>Description</th></tr>
 *   <tr><td>1</td><td>Resolve pre-provisioned composite KEM key</td>
 *       <td>The first playground key ({@link ExamplePlaygroundKeys}) whose metadata satisfies
 *           {@link KeyMetadata#isCompositeKem()}, e.g. X25519+ML-KEM-768.</td></tr>
 *   <tr><td>2</td><td>Resolve pre-provisioned composite signature key</td>
 *       <td>The first playground key whose metadata satisfies
 *           {@link KeyMetadata#isCompositeSignature()}, e.g. Ed25519+ML-DSA-65.</td></tr>
 *   <tr><td>3</td><td>Encrypt / decrypt</td>
 *       <td>{@code encrypt} then {@code decrypt} in memory with the composite KEM key.</td></tr>
 *   <tr><td>4</td><td>Sign / verify</td>
 *       <td>{@code sign} then {@code verifySignature} in memory with the composite signature key.</td></tr>
 *   <tr><td>5</td><td>Validate</td>
 *       <td>The recovered plaintext equals the original and the signature verifies.</td></tr>
 * </table>
 *
 * <p><b>Expected&nbsp;Result:</b> both hybrid round trips succeed; any mismatch fails the scenario.</p>
 *
 * <h3>How to Run</h3>
 * <pre>
 * java co.alvovio.ankasecure.sdk.examples.ExampleScenario18
 * </pre>
 *
 * <h3>Prerequisites</h3>
 * <ul>
 *   <li>{@code cli.properties} as described for Scenario&nbsp;1.</li>
 *   <li>A pre-provisioned COMPOSITE_KEM_COMBINE key (encrypt/decrypt) and a COMPOSITE_SIGNATURE key
 *       (sign/verify) listed in {@code ankasecure.demo.kids}.</li>
 * </ul>
 */
public final class ExampleScenario18 {

    /**
     * Only main is used, so the class is never instantiated.
     */
    private ExampleScenario18() { }

    public static void main(String[] args) {
        System.out.println("===== SCENARIO 18: COMPOSITE HYBRID KEYS (COMPOSITE_KEM_COMBINE + COMPOSITE_SIGNATURE) =====");
        System.out.println("Purpose: Encrypt/decrypt and sign/verify with hybrid classical + post-quantum keys");
        System.out.println("Keys   : pre-provisioned composite KEM key + composite signature key");
        System.out.println();

        try {
            // No files are written, so the working directory is not prepared.
            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);
            runScenario(sdk, playground);
            System.out.println("===== SCENARIO 18 END =====");
        } catch (Exception ex) {
            // Every exception ends here, including the IllegalStateException thrown when no
            // matching composite key is listed.
            ExampleUtil.fatal("Scenario 18 failed", ex);
        }
    }

    private static void runScenario(AuthenticatedSdk sdk,
                                    ExamplePlaygroundKeys playground) throws AnkaSecureSdkException {
        /* 1) Resolve the composite KEM key */
        System.out.println("[Step 1/5] Resolving pre-provisioned composite KEM key...");
        // The mode name is used only in the error when no listed key satisfies the predicate.
        KeyMetadata kemKey = compositeKey(sdk, playground, KeyMetadata::isCompositeKem, "COMPOSITE_KEM_COMBINE");
        System.out.println("           Key ID   : " + kemKey.getKid());
        System.out.println("           Algorithm: " + ExampleUtil.nullSafe(kemKey.getAlg()));
        System.out.println();

        /* 2) Resolve the composite signature key */
        System.out.println("[Step 2/5] Resolving pre-provisioned composite signature key...");
        KeyMetadata sigKey = compositeKey(sdk, playground, KeyMetadata::isCompositeSignature, "COMPOSITE_SIGNATURE");
        System.out.println("           Key ID   : " + sigKey.getKid());
        System.out.println("           Algorithm: " + ExampleUtil.nullSafe(sigKey.getAlg()));
        System.out.println();

        // The same plaintext feeds both round trips, so each validation compares against one
        // original.
        byte[] plaintext = "Scenario-18: hybrid protection with composite keys."
                .getBytes(StandardCharsets.UTF_8);

        /* 3) Encrypt / decrypt round trip */
        System.out.println("[Step 3/5] Encrypting and decrypting with the composite KEM key...");
        EncryptResult encRes = sdk.encrypt(kemKey.getKid(), plaintext);
        System.out.println("           JWE created (length = " + encRes.getJweToken().length() + ")");
        ExampleUtil.printEncryptMeta(encRes);
        // Only the JWE is passed, so the key to decrypt with is not named by the caller here.
        DecryptResult decRes = sdk.decrypt(encRes.getJweToken());
        ExampleUtil.printDecryptMeta(decRes);
        System.out.println();

        /* 4) Sign / verify round trip */
        System.out.println("[Step 4/5] Signing and verifying with the composite signature key...");
        SignResult signRes = sdk.sign(sigKey.getKid(), plaintext);
        System.out.println("           JWS created (length = " + signRes.getJwsToken().length() + ")");
        ExampleUtil.printSignMeta(signRes);
        // Only the JWS is passed, so the verifying key is not named by the caller here.
        VerifySignatureResult verRes = sdk.verifySignature(signRes.getJwsToken());
        ExampleUtil.printVerifyMeta("VERIFY METADATA", verRes);
        System.out.println();

        /* 5) Validate both round trips */
        System.out.println("[Step 5/5] Validating results...");
        // Arrays.equals compares content, and null decrypted data compares unequal, so it fails
        // the scenario.
        if (!Arrays.equals(plaintext, decRes.getDecryptedData())) {
            throw new ExampleFailedException("Composite KEM round trip: decrypted data does not match the original");
        }
        System.out.println("           ✅ Plaintext matches original");
        // An invalid signature is reported in the result rather than thrown, so it is checked here.
        if (!verRes.isValid()) {
            throw new ExampleFailedException("Composite signature round trip: signature did not verify");
        }
        System.out.println("           ✅ Signature is VALID");
        System.out.println();
        System.out.println("✅ SCENARIO 18 SUCCESSFUL - composite KEM and composite signature round trips complete");
    }

    /**
     * The metadata of the first pre-provisioned kid whose metadata satisfies {@code mode}; fails fast
     * naming the composite mode to provision when none does.
     */
    private static KeyMetadata compositeKey(AuthenticatedSdk sdk,
                                            ExamplePlaygroundKeys playground,
                                            Predicate<KeyMetadata> mode,
                                            String modeName) throws AnkaSecureSdkException {
        // Kids are tried in listed order; each probe costs one metadata call.
        for (String kid : playground.kids()) {
            // A lookup that throws is not caught, so it aborts the whole search instead of
            // skipping that kid.
            KeyMetadata md = sdk.getKeyMetadata(kid);
            // A null metadata result is skipped like a non-matching key.
            if (md != null && mode.test(md)) {
                return md;
            }
        }
        // An empty kid list reaches this point at once.
        throw new IllegalStateException(
                "No pre-provisioned " + modeName + " key in '" + ExamplePlaygroundKeys.DEMO_KIDS_PROPERTY
              + "'. Create a composite key with this mode with the Key Management SDK (or its CLI, "
              + "ankasecure-km) and add its id there.");
    }
}
