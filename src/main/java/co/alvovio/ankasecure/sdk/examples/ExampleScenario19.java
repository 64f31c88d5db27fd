package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.model.Pkcs7AnalysisRequest;
import co.alvovio.secure.client.model.Pkcs7AnalysisResponse;
import co.alvovio.secure.client.model.RecipientMetadata;
import co.alvovio.secure.client.model.SignerMetadata;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * <h2>Scenario&nbsp;19 &ndash; PKCS#7/CMS Structural Analysis</h2>
 *
 * <table border="1" cellpadding="4" cellspacing="0">
 *   <tr><th>#</th><th>Step</th><th>PQC participation</th></tr>
 *   <tr><td>1</td><td>Analyze the bundled PKCS#7 EnvelopedData (compact,
 *       <code>analyzePkcs7</code>)</td>
 *       <td>None &mdash; fully classical legacy artifact</td></tr>
 *   <tr><td>2</td><td>Analyze the same artifact streaming
 *       (<code>analyzePkcs7Stream</code>) over a file</td>
 *       <td>None</td></tr>
 *   <tr><td>3</td><td>Confirm compact and streaming agree on the structure</td>
 *       <td>None</td></tr>
 * </table>
 *
 * <p>Exercises the PKCS#7/CMS analysis data-plane. Analysis is read-only and
 * key-independent: it inspects the binary structure of a legacy CMS artifact
 * WITHOUT any decryption key so applications can detect the format,
 * enumerate signers/recipients, extract common metadata, and recommend a
 * migration strategy.</p>
 *
 * <h3>How to Run</h3>
 * <pre>
 * java co.alvovio.ankasecure.sdk.examples.ExampleScenario19
 * </pre>
 *
 * <h3>Prerequisites</h3>
 * <ul>
 *   <li>{@code customer.properties} and bootstrap API key as described for
 *       Scenario&nbsp;1. Neither a key id nor a JWE header is sent &mdash;
 *       the analysis needs no decryption key.</li>
 * </ul>
 */
public final class ExampleScenario19 {

    private ExampleScenario19() { }

    public static void main(String[] args) {
        System.out.println("===== SCENARIO 19: PKCS#7/CMS STRUCTURAL ANALYSIS =====");
        System.out.println("Purpose: Inspect a legacy PKCS#7/CMS artifact WITHOUT any decryption key");
        System.out.println("Modes  : compact (analyzePkcs7) + streaming (analyzePkcs7Stream)");
        System.out.println("Key    : none — analysis is key-independent (data-plane)");
        System.out.println();

        // Unlike the other scenarios, prepareWorkingDir is not called here; the streaming step
        // gets its file from the fixture instead of the shared working directory.
        try {
            Properties props = ExampleUtil.loadProperties();
            AuthenticatedSdk sdk = ExampleUtil.authenticate(props);
            runScenario(sdk);
            System.out.println("===== SCENARIO 19 END =====");
        } catch (Exception ex) {
            ExampleUtil.fatal("Scenario 19 failed", ex);
        }
    }

    private static void runScenario(AuthenticatedSdk sdk) throws Exception {
        /* 1) Compact analysis (whole artifact in the request). NO key id and
         *    NO JWE header are sent: the analysis is key-independent. */
        System.out.println("[Step 1/3] Compact analysis (analyzePkcs7), no decryption key...");
        // The request carries only the Base64 artifact; no key id and no JWE header are set
        // because the analysis reads structure alone.
        Pkcs7AnalysisRequest compactRequest =
                new Pkcs7AnalysisRequest().pkcs7Data(Pkcs7ExampleFixture.envelopedDataBase64());

        Pkcs7AnalysisResponse compact = sdk.analyzePkcs7(compactRequest);
        printAnalysis("compact", compact);
        System.out.println();

        /* 2) Streaming analysis over a file. Again key-independent, so no
         *    key id and no JWE header are sent. */
        System.out.println("[Step 2/3] Streaming analysis (analyzePkcs7Stream) over a file...");
        // The same fixture bytes are written to a file so both modes analyse identical input,
        // which is what makes the step 3 comparison meaningful.
        File pkcs7File = Pkcs7ExampleFixture.materializeToTempFile();

        Pkcs7AnalysisResponse stream = sdk.analyzePkcs7Stream(pkcs7File);
        printAnalysis("stream", stream);
        System.out.println();

        /* 3) Compare results to confirm invariants */
        System.out.println("[Step 3/3] Confirming compact and streaming agree on the structure...");
        String compactStructure = structureOf(compact);
        String streamStructure = structureOf(stream);
        // Only the structure label is compared; other fields such as recipients or recommendations
        // may differ between the modes without failing this check.
        if (compactStructure.equals(streamStructure)) {
            System.out.println("           ✅ Both modes detected: " + compactStructure);
        } else {
            System.out.println("           ❌ Mode mismatch — compact=" + compactStructure
                    + " stream=" + streamStructure);
        }
    }

    /** Prints the salient PKCS#7 analysis findings. */
    private static void printAnalysis(String mode, Pkcs7AnalysisResponse resp) {
        System.out.println("           [" + mode + "] PKCS#7 analysis:");
        if (resp.getDetectedFormat() != null) {
            // Values that come from the analysed artifact, such as standard, OIDs, DNs and
            // serials, are passed through InertText before printing, while enum and numeric fields
            // are printed directly.
            System.out.println("             Standard      : " + InertText.text(resp.getDetectedFormat().getStandard()));
            System.out.println("             Structure     : " + resp.getDetectedFormat().getStructure());
            System.out.println("             Content-Type  : " + InertText.text(resp.getDetectedFormat().getContentTypeOID()));
            System.out.println("             Encoding      : " + resp.getDetectedFormat().getEncoding());
        }
        List<SignerMetadata> signers = resp.getSigners();
        List<RecipientMetadata> recipients = resp.getRecipients();
        // A null list is shown as a count of 0, so a missing list and an empty list print the
        // same.
        System.out.println("             Signers       : " + (signers == null ? 0 : signers.size()));
        System.out.println("             Recipients    : " + (recipients == null ? 0 : recipients.size()));
        if (recipients != null) {
            // Recipients are listed individually but signers only counted; an EnvelopedData
            // fixture is expected to carry recipients.
            for (RecipientMetadata r : recipients) {
                System.out.println("               - recipient[" + r.getIndex() + "] "
                                    + InertText.text(r.getKeyEncryptionAlgorithm()) + " / issuer=" + InertText.text(r.getIssuerDN())
                                    + " / serial=" + InertText.text(r.getSerialNumber()));
            }
        }
        if (resp.getEncryption() != null) {
            System.out.println("             Content-Enc   : " + InertText.text(resp.getEncryption().getContentEncryptionAlgorithm())
                                + " (iv " + resp.getEncryption().getIvLength() + " bytes)");
        }
        if (resp.getSupportStatus() != null) {
            System.out.println("             Supported     : " + resp.getSupportStatus().getSupported());
            // Boolean.FALSE.equals treats a null supported flag as not false, so reasons are shown
            // only on an explicit false.
            if (Boolean.FALSE.equals(resp.getSupportStatus().getSupported())) {
                System.out.println("             Reasons       : " + resp.getSupportStatus().getReasons());
            }
        }
        if (resp.getRecommendations() != null) {
            System.out.println("             Migration     : " + resp.getRecommendations().getMigrationPath()
                               + " (complexity " + resp.getRecommendations().getEstimatedComplexity() + ")");
            if (resp.getRecommendations().getRequiredKeys() != null) {
                System.out.println("             Required keys : " + resp.getRecommendations().getRequiredKeys().size());
            }
        }
    }

    /** Extracts the structure label from an analysis response. */
    private static String structureOf(Pkcs7AnalysisResponse resp) {
        // Both a missing detected format and a missing structure map to "UNKNOWN", so two
        // responses lacking a structure still compare as equal in step 3.
        if (resp.getDetectedFormat() != null && resp.getDetectedFormat().getStructure() != null) {
            return resp.getDetectedFormat().getStructure().toString();
        }
        return "UNKNOWN";
    }
}
