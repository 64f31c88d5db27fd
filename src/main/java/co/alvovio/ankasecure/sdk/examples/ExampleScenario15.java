package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.ReencryptResult;
import co.alvovio.ankasecure.sdk.util.InertText;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;
import java.util.Properties;

/**
 * <h2>Scenario 15 – Convert (re-wrap) a Compact JWE to a new KEM</h2>
 *
 * <p>
 * This scenario shows how to use the <strong>non-streaming</strong> compact-JWE
 * re-encrypt helper: a compact JWE created under an RSA-3072 source kid is
 * re-encrypted to an ML-KEM-768 target kid, and the server returns a new
 * compact JWE.
 * </p>
 *
 * <p>Uses the high-level {@link AuthenticatedSdk} encrypt/reencrypt APIs.</p>
 */
public final class ExampleScenario15 {

    private ExampleScenario15() { /* utility */ }

    /**
     * Program entry-point.
     *
     * @param args CLI args (unused)
     */
    public static void main(String[] args) {
        System.out.println("===== SCENARIO 15 START =====");
        System.out.println("Purpose :\n"
                + "  * Rotate a Compact JWE from RSA-3072 to ML-KEM-768.\n"
                + "  * Uses the pre-provisioned granted cross-kid pair\n"
                + "    (cli-reencrypt2-source / cli-reencrypt2-target)\n"
                + "Steps   :\n"
                + "  1) Resolve granted RSA-3072 source + ML-KEM-768 target kids.\n"
                + "  2) Encrypt plaintext ➜ Compact JWE (RSA).\n"
                + "  3) Re-encrypt JWE ➜ Compact JWE (ML-KEM).\n"
                + "  4) Compare headers & print metadata.\n"
                + "--------------------------------------------------------------");

        try {
            // Load config and authenticate.
            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);
            runScenario(sdk, playground);
        } catch (Exception ex) {
            ExampleUtil.fatal("Scenario 15 failed", ex);
        }

        System.out.println("===== SCENARIO 15 END =====");
    }

    // ---------------------------------------------------------------------
    // Core flow
    // ---------------------------------------------------------------------

    /**
     * Executes the re-wrap demo:
     *
     * <ol>
     *   <li>Resolve pre-provisioned granted source+target kids.</li>
     *   <li>Encrypt plaintext to a compact JWE using the source kid (RSA).</li>
     *   <li>Re-wrap the compact JWE to the target kid (ML-KEM).</li>
     *   <li>Compare protected headers, print metadata & confirm change.</li>
     * </ol>
     *
     * @param sdk        authenticated SDK client
     * @param playground playground key catalog
     * @throws AnkaSecureSdkException if any SDK/server error occurs
     */
    private static void runScenario(
            final AuthenticatedSdk sdk,
            final ExamplePlaygroundKeys playground) throws AnkaSecureSdkException {

        /* 0) Resolve pre-provisioned granted kids -------------------------------- */
        final String srcKid = playground.requireKid("cli-reencrypt2-source");
        // The granted named pair is needed because reencrypt must be allowed to unwrap under the
        // source and rewrap under the target.
        final String dstKid = playground.requireKid("cli-reencrypt2-target");
        System.out.println("[1] Source kid (RSA-3072)    -> " + srcKid);
        System.out.println("[1] Target kid (ML-KEM-768)  -> " + dstKid);

        /* 1) Create original compact JWE --------------------------------------- */
        final byte[] plaintext = "Compact-token rotation demo".getBytes(StandardCharsets.UTF_8);
        EncryptResult encRes = sdk.encrypt(srcKid, plaintext);
        String srcJwe = encRes.getJweToken();
        // The header is decoded only for display and goes through InertText, since it comes from a
        // server token.
        System.out.println("[2] Original JWE header    = " + InertText.text(protectedHeader(srcJwe)));

        /* 2) Re-wrap compact JWE to the new target kid -------------------------- */
        ReencryptResult renRes = sdk.reencrypt(dstKid, srcJwe);
        String dstJwe = renRes.getJweToken();
        System.out.println("[3] Rotated  JWE header    = " + InertText.text(protectedHeader(dstJwe)));
        ExampleUtil.printReencryptMeta(renRes);

        /* 3) Verify header actually changed -------------------------------------- */
        boolean changed = !Objects.equals(protectedHeader(srcJwe), protectedHeader(dstJwe));
        System.out.println(changed
                ? "[✔] SUCCESS – header changed as expected."
                : "[✘] FAILURE – header did not change!");
    }

    // ---------------------------------------------------------------------
    // JWE header helper (for display/debug only)
    // ---------------------------------------------------------------------

    /** Extracts and URL-safe-decodes the JWE protected header (first segment). */
    private static String protectedHeader(String compactJwe) {
        int dot = compactJwe.indexOf('.');
        // A missing dot or an empty first segment (dot at index 0) returns a marker instead of
        // throwing.
        if (dot <= 0) return "(invalid)";
        try {
            // The URL decoder accepts the unpadded base64url that compact JWE segments use;
            // malformed input throws IllegalArgumentException, caught below.
            byte[] decoded = Base64.getUrlDecoder().decode(compactJwe.substring(0, dot));
            return new String(decoded, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return "(decode error)";
        }
    }
}
