package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.model.MigrationWorkflowResult;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.model.Pkcs7ConversionRequest;
import co.alvovio.secure.client.model.Pkcs7ConversionResponse;
import co.alvovio.secure.client.model.Pkcs7ConversionStreamRequest;

import java.io.File;
import java.util.Properties;

/**
 * Scenario 20 - PKCS#7 (legacy CMS) to JOSE (JWE) conversion and migration.
 *
 * <p><b>Purpose:</b> Converts a legacy CMS {@code EnvelopedData} into a modern JOSE format (JWE):
 * the platform decrypts the envelope with the recipient key and re-wraps the content.
 *
 * <p>It covers three conversion paths:
 *
 * <ul>
 *   <li><b>Compact conversion</b> ({@link AuthenticatedSdk#convertPkcs7ToJose}): the Base64 CMS
 *       data is sent in the request and the JOSE token is returned in the response.
 *   <li><b>Streaming conversion</b> ({@link AuthenticatedSdk#convertPkcs7ToJoseStream}): the CMS
 *       input file is converted to a JWE output file.
 *   <li><b>End-to-end migration workflow</b>
 *       ({@link AuthenticatedSdk#performMigrationWorkflow}): one call that analyzes the legacy
 *       file, produces the JOSE output, and reports whether a key import is required.
 * </ul>
 *
 * <p>The {@code EnvelopedData} input comes from {@link Pkcs7ExampleFixture}. The scenario only runs
 * when the {@code pkcs7.decryptionKid} property names the recipient key; otherwise it prints what
 * has to be provisioned and ends.
 */
public final class ExampleScenario20 {

  /** CLI property naming the recipient key id used to decrypt the CMS envelope. */
  private static final String DECRYPTION_KID_PROPERTY = "pkcs7.decryptionKid";

  private ExampleScenario20() {}

  public static void main(String[] args) {
    System.out.println("===== SCENARIO 20: PKCS#7 -> JOSE CONVERSION / MIGRATION =====");
    System.out.println("Purpose: Convert legacy EnvelopedData to a modern JWE (decrypt + re-wrap)");
    System.out.println("Modes  : compact + streaming convert, plus performMigrationWorkflow");
    System.out.println("Key    : recipient key id from the '" + DECRYPTION_KID_PROPERTY + "' property");
    System.out.println();

    try {
      ExampleUtil.prepareWorkingDir();

      Properties props = ExampleUtil.loadProperties();
      String recipientKid = props.getProperty(DECRYPTION_KID_PROPERTY);
      if (recipientKid == null || recipientKid.isBlank()) {
        printDeferredSkip();
        System.out.println("===== SCENARIO 20 END =====");
        return;
      }

      AuthenticatedSdk sdk = ExampleUtil.authenticate(props);

      // The key id is trimmed here because the blank check above does not strip surrounding spaces
      // from a value read out of the properties file.
      runScenario(sdk, recipientKid.trim());

      System.out.println("===== SCENARIO 20 END =====");
    } catch (Exception ex) {
      ExampleUtil.fatal("Scenario 20 failed", ex);
    }
  }

  /**
   * Printed when the recipient key property is absent. It explains what must be provisioned and
   * granted before the conversion can run.
   */
  private static void printDeferredSkip() {
    System.out.println("[skipped] Property '" + DECRYPTION_KID_PROPERTY + "' is not set.");
    System.out.println("          Conversion of EnvelopedData to JWE requires the platform to");
    System.out.println("          decrypt the CMS envelope with the recipient's private key.");
    System.out.println("          Provision that recipient key (a control-plane step, outside the");
    System.out.println("          data-plane SDK), grant this actor REENCRYPT with assetKids");
    System.out.println("          [<key id>, <key id>] (the in-place pair; the conversion is refused");
    System.out.println("          403 without it; ENCRYPT/DECRYPT do not admit it), then set "
        + DECRYPTION_KID_PROPERTY + "=<key id> in cli.properties to run the conversion.");
  }

  /**
   * The CMS fixture is written to a temporary file once, and that same file feeds both the
   * streaming conversion and the migration workflow.
   */
  private static void runScenario(AuthenticatedSdk sdk, String recipientKid) throws Exception {
    // The fixture provides the EnvelopedData (see Pkcs7ExampleFixture); materialize it as a file
    // for the streaming steps.
    File pkcs7File = Pkcs7ExampleFixture.materializeToTempFile();

    System.out.println("Recipient key id (from " + DECRYPTION_KID_PROPERTY + "): " + recipientKid);
    System.out.println();

    // ------------------------------------------------------------------
    // 1) Compact conversion: CMS bytes (Base64) -> JOSE, target format AUTO
    // ------------------------------------------------------------------
    System.out.println("[Step 1/3] Compact conversion (convertPkcs7ToJose), AUTO -> JWE...");
    // The compact request carries the envelope inline as Base64 and lets AUTO pick the output
    // form, so the structure and serialization printed below are whatever the platform chose.
    Pkcs7ConversionRequest compactRequest = new Pkcs7ConversionRequest()
        .pkcs7Data(Pkcs7ExampleFixture.envelopedDataBase64())
        .decryptionKid(recipientKid)
        .targetFormat(Pkcs7ConversionRequest.TargetFormatEnum.AUTO);

    Pkcs7ConversionResponse compact = sdk.convertPkcs7ToJose(compactRequest);
    System.out.println("           Output structure : " + compact.getStructure());
    System.out.println("           Serialization    : " + compact.getSerialization());
    // Only a preview of the token is printed, and it goes through InertText so that response text
    // reaches the console as plain text.
    System.out.println("           JOSE token       : " + InertText.text(previewToken(compact.getJoseToken())));
    // Warnings may be null or empty; both cases print nothing.
    if (compact.getWarnings() != null && !compact.getWarnings().isEmpty()) {
      System.out.println("           Warnings         : " + InertText.text(compact.getWarnings().toString()));
    }
    System.out.println();

    // ------------------------------------------------------------------
    // 2) Streaming conversion: CMS file -> JWE file
    // ------------------------------------------------------------------
    System.out.println("[Step 2/3] Streaming conversion (convertPkcs7ToJoseStream)...");
    File joseStreamOut = ExampleUtil.TEMP_DIR.resolve("scenario20_converted.jwe").toFile();

    // The streaming request has no data field, because the CMS bytes come from the input file
    // passed alongside it; JWE is asked for explicitly here, unlike the AUTO used in steps 1 and
    // 3.
    Pkcs7ConversionStreamRequest streamRequest = new Pkcs7ConversionStreamRequest()
        .decryptionKid(recipientKid)
        .targetFormat(Pkcs7ConversionStreamRequest.TargetFormatEnum.JWE);

    File streamResult = sdk.convertPkcs7ToJoseStream(streamRequest, pkcs7File, joseStreamOut);
    System.out.println("           JWE written to   : " + streamResult);
    System.out.println();

    // ------------------------------------------------------------------
    // 3) End-to-end migration workflow: detect -> convert -> report
    // ------------------------------------------------------------------
    System.out.println("[Step 3/3] End-to-end migration (performMigrationWorkflow)...");
    File workflowOut = ExampleUtil.TEMP_DIR.resolve("scenario20_workflow.jwe").toFile();

    Pkcs7ConversionStreamRequest workflowRequest = new Pkcs7ConversionStreamRequest()
        .decryptionKid(recipientKid)
        .targetFormat(Pkcs7ConversionStreamRequest.TargetFormatEnum.AUTO);

    // The workflow takes the same input file and key id as step 2 but writes to its own output
    // path, so the two results do not collide.
    MigrationWorkflowResult result = sdk.performMigrationWorkflow(pkcs7File, workflowRequest, workflowOut);

    // The analysis and its detected format may each be null; in that case the "Analyzed as" line
    // is left out and the rest is still printed.
    if (result.getAnalysis() != null && result.getAnalysis().getDetectedFormat() != null) {
      System.out.println("           Analyzed as      : "
          + result.getAnalysis().getDetectedFormat().getStructure());
    }
    System.out.println("           Requires import  : " + result.requiresKeyImport());
    System.out.println("           JOSE output file : " + result.getJoseOutput());
    System.out.println();

    System.out.println("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
    System.out.println("║               ✅ SCENARIO 20 SUCCESSFUL                        ║");
    System.out.println("║  Legacy EnvelopedData migrated to JWE (compact + stream + flow)║");
    System.out.println("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
  }

  /** Truncates the compact JOSE token to 32 characters so log output stays readable. */
  private static String previewToken(String token) {
    if (token == null) {
      return "(none)";
    }
    // Tokens of 32 characters or fewer are returned unchanged; a 40-character token becomes its
    // first 32 characters followed by "...".
    return token.length() <= 32 ? token : token.substring(0, 32) + "...";
  }
}
