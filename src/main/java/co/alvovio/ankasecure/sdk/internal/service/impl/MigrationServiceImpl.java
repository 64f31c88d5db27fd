/*
 * Performs migration operations through the shared OpenAPI client: encrypting to JWE and verifying
 * signatures with caller-supplied public keys, verifying a file against a detached JWS header, and
 * analysing PKCS#7 data or converting it to JOSE. Methods that take Path arguments check the local
 * files first, then build a request model and delegate to the client. They turn ApiException or
 * IOException into AnkaSecureSdkException via ExceptionTranslator, using a message key and a
 * context map. Streaming writes use the overwrite policy fixed at construction. The workflow
 * method chains analysis and conversion through this class's own methods.
 */
package co.alvovio.ankasecure.sdk.internal.service.impl;

import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.ankasecure.openapi.client.SingleKeyMeta;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.LocalFileException;
import co.alvovio.ankasecure.sdk.internal.io.LocalFiles;
import co.alvovio.ankasecure.sdk.internal.service.MigrationService;
import co.alvovio.ankasecure.sdk.internal.util.ExceptionTranslator;
import co.alvovio.ankasecure.sdk.internal.util.FileValidator;
import co.alvovio.ankasecure.sdk.internal.util.Util;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.MigrationWorkflowResult;
import co.alvovio.ankasecure.sdk.model.OverwritePolicy;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.model.CryptoUtilityApi;
import co.alvovio.secure.client.model.Pkcs7AnalysisRequest;
import co.alvovio.secure.client.model.Pkcs7AnalysisResponse;
import co.alvovio.secure.client.model.Pkcs7ConversionRequest;
import co.alvovio.secure.client.model.Pkcs7ConversionResponse;
import co.alvovio.secure.client.model.Pkcs7ConversionStreamRequest;
import co.alvovio.secure.client.model.SignatureUtilityApi;
import co.alvovio.secure.client.model.VerifyDetachedJwsStreamRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MigrationServiceImpl implements MigrationService {

  private static final Logger log = LoggerFactory.getLogger(MigrationServiceImpl.class);
  /**
   * Loaded per instance at construction; ResourceBundle.getBundle throws MissingResourceException
   * if "messages-sdk" cannot be found, so construction fails in that case.
   */
  private final ResourceBundle msg = ResourceBundle.getBundle("messages-sdk");
  private final AnkaSecureOpenApiClient api;
  /**
   * Applied to every streaming write here, both the encrypt output and the PKCS#7 conversion
   * output; the single-argument constructor sets FAIL_IF_EXISTS.
   */
  private final OverwritePolicy overwritePolicy;

  /**
   * Constructs MigrationServiceImpl with default overwrite policy (FAIL_IF_EXISTS).
   *
   * @param api the AnkaSecure OpenAPI client
   */
  public MigrationServiceImpl(AnkaSecureOpenApiClient api) {
    this(api, OverwritePolicy.FAIL_IF_EXISTS);
  }

  /**
   * Constructs MigrationServiceImpl with specified overwrite policy.
   *
   * @param api the AnkaSecure OpenAPI client
   * @param overwritePolicy the overwrite policy to use
   */
  public MigrationServiceImpl(AnkaSecureOpenApiClient api, OverwritePolicy overwritePolicy) {
    // Null arguments fail at construction with a NullPointerException naming the parameter, not
    // later inside a request.
    this.api = Objects.requireNonNull(api, "api");
    this.overwritePolicy = Objects.requireNonNull(overwritePolicy, "overwritePolicy");
  }

  @Override
  public EncryptResult encryptWithExternalPublicKey(
      String kty, String alg, String pubKeyB64, Path input, Path output) throws AnkaSecureSdkException {

    // Both paths are checked before any request is built, so a bad input or output path fails
    // locally without a client call.
    FileValidator.ensureReadable(input);
    FileValidator.ensureWritable(output);

    // The request carries the key type, algorithm and Base64 public key that the caller passed in.
    var meta = new CryptoUtilityApi().kty(kty).alg(alg).publicKey(pubKeyB64);

    try {
      // Stream-encrypt the plaintext to JWE file using the instance overwrite policy
      SingleKeyMeta svc = api.encryptUtilityStream(meta, input, output, overwritePolicy);
      log.info("Utility-encrypt finished -> {}", output);
      // The result combines the client's returned key metadata with the JWE text read back from
      // the output file.
      return mapSingleMetaToEncrypt(svc, output);
    } catch (ApiException | IOException ex) {
      // The map supplies structured context, and kty, alg and the cause message follow as
      // arguments for the "encryptUtilityStreamError" message.
      throw ExceptionTranslator.translateI18n(
          "encryptUtilityStreamError",
          ex,
          Map.of("kty", kty, "alg", alg),
          kty,
          alg,
          ex.getMessage());
    }
  }

  @Override
  public VerifySignatureResult verifyWithExternalPublicKey(
      String kty, String alg, String pubKeyB64, String sigB64, Path input) throws AnkaSecureSdkException {

    // Only the input is checked, because verification writes no file.
    FileValidator.ensureReadable(input);

    var meta =
        new SignatureUtilityApi()
            .kty(kty)
            .alg(alg)
            .publicKey(pubKeyB64)
            .signatureBase64(sigB64);

    try {
      // Stream verification of the file
      return api.verifySignatureUtilityStream(meta, input);
    } catch (ApiException | IOException ex) {
      throw ExceptionTranslator.translateI18n(
          "verifySignatureUtilityStreamError",
          ex,
          Map.of("kty", kty, "alg", alg),
          kty,
          alg,
          ex.getMessage());
    }
  }

  @Override
  public VerifySignatureResult verifySignatureStream(Path input, Path jwsHdr)
      throws AnkaSecureSdkException {
    // Built before validation, so a null input or jwsHdr throws NullPointerException here rather
    // than a validation error.
    var ctx = Map.of("inputFile", input.toString(), "detachedJwsHeader", jwsHdr.toString());

    FileValidator.ensureReadable(input);
    FileValidator.ensureReadable(jwsHdr);

    try {
      // The whole header file is read into memory as UTF-8 and sent as the detached JWS, while the
      // payload file itself is streamed.
      var header = LocalFiles.readUtf8(jwsHdr);
      var meta = new VerifyDetachedJwsStreamRequest().detachedJws(header);
      // Stream verification of the file
      return api.verifyFileStream(meta, input);
    } catch (ApiException | IOException ex) {
      throw ExceptionTranslator.translateI18n(
          "errorVerifySignatureStream", ex, ctx, ex.getMessage());
    }
  }

  @Override
  public VerifySignatureResult verifySignatureUtilityStream(
      String kty, String alg, String pubKeyB64, String sigB64, Path input) throws AnkaSecureSdkException {
    // Map.of rejects null values, so a null kty or alg fails here with NullPointerException before
    // the input file is checked.
    var ctx = Map.of("kty", kty, "alg", alg, "inputFile", input.toString());

    FileValidator.ensureReadable(input);

    try {
      var meta =
          new SignatureUtilityApi()
              .kty(kty)
              .alg(alg)
              .publicKey(pubKeyB64)
              .signatureBase64(sigB64);
      // Stream verification of the file
      return api.verifySignatureUtilityStream(meta, input);
    } catch (ApiException | IOException ex) {
      throw ExceptionTranslator.translateI18n(
          "verifySignatureUtilityStreamError", ex, ctx, kty, alg, ex.getMessage());
    }
  }

  @Override
  public EncryptResult encryptFileUtilityStream(
      String kty, String alg, String pubB64, Path input, Path output) throws AnkaSecureSdkException {
    // Includes both file paths for error messages; as with Map.of elsewhere, any null argument
    // throws before validation.
    var ctx =
        Map.of(
            "kty",
            kty,
            "alg",
            alg,
            "inputFile",
            input.toString(),
            "outputFile",
            output.toString());

    // Unlike encryptWithExternalPublicKey, the output path is not checked here; existing files are
    // handled only by the overwrite policy passed to the client.
    FileValidator.ensureReadable(input);

    try {
      var meta = new CryptoUtilityApi().kty(kty).alg(alg).publicKey(pubB64);
      SingleKeyMeta svc = api.encryptUtilityStream(meta, input, output, overwritePolicy);
      return mapSingleMetaToEncrypt(svc, output);
    } catch (ApiException | IOException ex) {
      throw ExceptionTranslator.translateI18n(
          "encryptFileUtilityStreamError", ex, ctx, kty, alg, ex.getMessage());
    }
  }

  private EncryptResult mapSingleMetaToEncrypt(SingleKeyMeta m, Path output) {
    // Stays null if the output cannot be read, so callers may receive a result without a token
    // even though encryption succeeded.
    String jweToken = null;
    try {
      jweToken = LocalFiles.readUtf8(output);
    } catch (LocalFileException e) {
      // Logged as a warning instead of thrown, so a failed read-back does not turn a completed
      // encryption into an error.
      log.warn("Failed to read jweToken from output file: {}", output, e);
    }
    return EncryptResult.builder()
        .jweToken(jweToken)
        .keyRequested(m.keyRequested())
        .algorithmUsed(m.algorithmUsed())
        .warnings(Util.collectWarnings(m))
        .build();
  }

  @Override
  public Pkcs7AnalysisResponse analyzePkcs7(Pkcs7AnalysisRequest request)
      throws AnkaSecureSdkException {
    try {
      return api.analyzePkcs7(request);
    } catch (ApiException e) {
      // No context entries are available here, so an empty map is passed and only the cause
      // message fills the template.
      throw ExceptionTranslator.translateI18n("pkcs7AnalysisError", e, Map.of(), e.getMessage());
    }
  }

  @Override
  public Pkcs7AnalysisResponse analyzePkcs7Stream(File file)
      throws AnkaSecureSdkException {
    try {
      // Sends the file by streaming instead of building an in-memory request, unlike analyzePkcs7.
      return api.analyzePkcs7StreamWithStreaming(file);
    } catch (ApiException | IOException e) {
      throw ExceptionTranslator.translateI18n(
          "pkcs7AnalysisStreamError", e, Map.of(), e.getMessage());
    }
  }

  @Override
  public Pkcs7ConversionResponse convertPkcs7ToJose(Pkcs7ConversionRequest request)
      throws AnkaSecureSdkException {
    try {
      return api.convertPkcs7ToJose(request);
    } catch (ApiException e) {
      throw ExceptionTranslator.translateI18n("pkcs7ConversionError", e, Map.of(), e.getMessage());
    }
  }

  @Override
  public File convertPkcs7ToJoseStream(
      Pkcs7ConversionStreamRequest metadata, File inputFile, File outputFile)
      throws AnkaSecureSdkException {
    try {
      api.convertPkcs7ToJoseStreamWithStreaming(
          metadata, inputFile, outputFile.toPath(), overwritePolicy);
      // File.length() returns 0 when the file does not exist, so a size of 0 in this log line does
      // not by itself prove the output is empty.
      log.debug(
          "PKCS#7 streaming conversion completed. Output: {}, Size: {} bytes",
          outputFile.getAbsolutePath(),
          outputFile.length());
      // Returns the same File object the caller passed in, not a new one.
      return outputFile;
    } catch (ApiException | IOException e) {
      throw ExceptionTranslator.translateI18n(
          "pkcs7ConversionStreamError", e, Map.of(), e.getMessage());
    }
  }

  @Override
  public MigrationWorkflowResult performMigrationWorkflow(
      File pkcs7File, Pkcs7ConversionStreamRequest conversionRequest, File outputFile)
      throws AnkaSecureSdkException {

    // Checked up front because the debug log below calls getName() and getTargetFormat() on these
    // arguments.
    Objects.requireNonNull(pkcs7File, "pkcs7File");
    Objects.requireNonNull(conversionRequest, "conversionRequest");
    Objects.requireNonNull(outputFile, "outputFile");

    log.debug(
        "performMigrationWorkflow() => input={}, output={}, targetFormat={}",
        pkcs7File.getName(),
        outputFile.getName(),
        conversionRequest.getTargetFormat());

    // Conversion runs only after analysis returns; an analysis failure throws before the output
    // file is written.
    try {
      // Step 1: Analyze PKCS#7 file (streaming)
      var analysis = analyzePkcs7Stream(pkcs7File);

      // Each part is guarded separately: a missing detected format logs "unknown" and a missing
      // signer or recipient list counts as 0, so logging never throws on partial analysis data.
      log.debug(
          "Analysis complete: format={}, signers={}, recipients={}",
          analysis.getDetectedFormat() != null
              ? InertText.text(analysis.getDetectedFormat().getStandard())
              : "unknown",
          analysis.getSigners() != null ? analysis.getSigners().size() : 0,
          analysis.getRecipients() != null ? analysis.getRecipients().size() : 0);

      // Step 2: Convert to JOSE (streaming)
      File joseOutput = convertPkcs7ToJoseStream(conversionRequest, pkcs7File, outputFile);

      // joseOutput is the outputFile instance, so its length reflects what the conversion wrote to
      // that path.
      log.debug("Conversion complete: output={}, size={} bytes", joseOutput.getName(), joseOutput.length());

      // Pairs the analysis with the converted file so callers get both steps' outputs from one
      // call.
      return new MigrationWorkflowResult(analysis, joseOutput);

    } catch (AnkaSecureSdkException e) {
      // Already translated by inner methods
      throw e;
    }
  }
}
