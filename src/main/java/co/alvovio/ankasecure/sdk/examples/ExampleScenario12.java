package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.ResignResult;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.ankasecure.sdk.util.FileIO;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * <h2>Scenario 12 – Migrate / Re-sign a JWS (ML-DSA ➜ SLH-DSA) over a file</h2>
 *
 * <p>
 * Demonstrates the <em>detached resign</em> flow over local files:
 * </p>
 * <ol>
 * <li>Prepare a demo data file in the working directory.</li>
 * <li>Resolve a pre-provisioned granted ML-DSA key as the source and a
 * pre-provisioned SLH-DSA target kid.</li>
 * <li>Stream-sign with the ML-DSA key
 * ({@link AuthenticatedSdk#signFileStream(String, Path, Path)}).</li>
 * <li>Call {@link AuthenticatedSdk#resignFileStream(Path, String, Path, Path)}
 * to migrate from ML-DSA source to an SLH-DSA signature.</li>
 * <li>Stream-verify with the new SLH-DSA signature
 * ({@link AuthenticatedSdk#verifySignatureStream(Path, Path)}).</li>
 * </ol>
 *
 * <p>
 * This scenario does <strong>not</strong> need any inline RSA key generation.
 * Source and target kids are resolved exclusively from
 * {@link ExamplePlaygroundKeys}.
 * </p>
 */
public final class ExampleScenario12 {

    /** Do not instantiate. */
    private ExampleScenario12() { }

    /**
     * Entry point. Loads credentials and executes the resign demo over files.
     *
     * @param args optional CLI args (unused)
     */
    public static void main(final String[] args) {
        System.out.println("===== SCENARIO 12 START =====");
        System.out.println("Purpose :\n"
                + "  * Migrate a detached ML-DSA-65 signature to SLH-DSA-SHA2-128S\n"
                + "  * Uses the pre-provisioned granted cross-kid pair\n"
                + "    (cli-resign3-source / cli-resign3-target)\n"
                + "Steps   :\n"
                + "  1) Resolve granted ML-DSA-65 source + SLH-DSA-SHA2-128S target kids\n"
                + "  2) Stream-sign payload under source\n"
                + "  3) Re-sign on server\n"
                + "  4) Verify SLH-DSA signature\n"
                + "--------------------------------------------------------------");

        try {
            ExampleUtil.prepareWorkingDir();
            // Unlike Scenario 10 and 11, setup here has no step comments; the order still matters,
            // since authentication needs the properties and the catalog needs both.
            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);
            ExamplePlaygroundKeys playground = ExamplePlaygroundKeys.from(props, sdk);
            // Every setup and flow exception is routed to fatal, so a missing kid pair stops the
            // run before any signing.
            runScenario(sdk, playground);
        } catch (final Exception ex) {
            ExampleUtil.fatal("Scenario 12 failed", ex);
        }

        System.out.println("===== SCENARIO 12 END =====");
    }

    /**
     * Core flow for Scenario 12.
     *
     * <p>
     * Writes to the working directory (no inline RSA keygen):
     * </p>
     * <ul>
     * <li><code>scenario12_data.txt</code> – demo payload</li>
     * <li><code>scenario12_mldsa.sig</code> – ML-DSA signature (old)</li>
     * <li><code>scenario12_slhdsa.sig</code> – SLH-DSA signature (new)</li>
     * </ul>
     *
     * @param sdk            authenticated SDK client
     * @param playground     pre-provisioned playground key catalog
     * @throws Exception     if any I/O, network, or SDK error occurs
     */
    private static void runScenario(
            final AuthenticatedSdk sdk,
            final ExamplePlaygroundKeys playground) throws Exception {

        // Files
        final Path dataFile   = ExampleUtil.TEMP_DIR.resolve("scenario12_data.txt");
        // The old and new signatures are separate files because resignFileStream reads oldSig
        // while it writes newSig.
        final Path oldSig     = ExampleUtil.TEMP_DIR.resolve("scenario12_mldsa.sig");
        final Path newSig     = ExampleUtil.TEMP_DIR.resolve("scenario12_slhdsa.sig");

        // 0) Prepare demo payload
        FileIO.writeUtf8(dataFile, "Scenario-12 - ML-DSA-65 -> SLH-DSA-SHA2-128S streaming re-sign demo.");
        System.out.println("[1] Data file ready          -> " + dataFile.toAbsolutePath());

        // 1) Resolve pre-provisioned granted kid pair
        final String oldKid = playground.requireKid("cli-resign3-source");
        // requireKid looks up fixed catalog names, not algorithms, because resigning needs this
        // specific granted source/target pair.
        final String newKid = playground.requireKid("cli-resign3-target");
        System.out.println("[2] Source kid (ML-DSA-65)            -> " + oldKid);
        System.out.println("[2] Target kid (SLH-DSA-SHA2-128S)    -> " + newKid);

        // 2) Create the ORIGINAL ML-DSA signature via file helper
        final SignResult oldSignMeta = sdk.signFileStream(oldKid, dataFile, oldSig);
        // signFileStream writes a detached signature, so dataFile must stay unchanged until
        // verification.
        System.out.println("[3] ML-DSA signature stored  -> " + oldSig.toAbsolutePath());
        ExampleUtil.printSignMeta(oldSignMeta);

        // 3) Re-sign (migrate) using the file helper
        final ResignResult reSignMeta = sdk.resignFileStream(
                oldSig,         // existing ML-DSA signature (old)
                newKid,         // target SLH-DSA kid
                dataFile,       // same payload used to create old signature
                newSig          // output detached signature
        );
        // The resign call is given the same dataFile used to sign, since a detached signature can
        // only be checked against its original payload.
        System.out.println("[4] New signature written    -> " + newSig.toAbsolutePath());
        ExampleUtil.printResignMeta(reSignMeta);

        // 4) Verify the new signature via file helper
        final VerifySignatureResult verMeta = sdk.verifySignatureStream(dataFile, newSig);
        // Verification uses dataFile plus newSig, because the new signature is detached from the
        // data.
        System.out.println(MessageFormat.format("[5] Signature valid?         -> {0}", verMeta.isValid()));
        ExampleUtil.printVerifyMeta(verMeta);

        // The message names SLH-DSA, but the verdict comes only from isValid and is not
        // cross-checked against the target algorithm.
        System.out.println(verMeta.isValid()
                ? "[6] SUCCESS - SLH-DSA-SHA2-128S JWS verified."
                : "[6] FAILURE - verification failed.");
    }
}
