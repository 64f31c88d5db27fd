/*
 * Encrypts, decrypts and re-encrypts files and byte arrays by calling the remote API client and
 * mapping its responses into SDK result models. The buffered file methods read the whole input,
 * call the API, then write the output atomically through SidecarFileWriter under the instance's
 * overwrite policy. The streaming methods hand paths to the client, which writes the output
 * itself; for decrypt and re-encrypt the input is first split into header JSON and envelope. Each
 * caught API or I/O failure becomes an AnkaSecureSdkException through ExceptionTranslator, with a
 * message key and a context map. Every re-encryption result passes a cross-KID invariant check.
 */
package co.alvovio.ankasecure.sdk.internal.service.impl;

import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.ankasecure.openapi.client.DualKeyMeta;
import co.alvovio.ankasecure.openapi.client.SingleKeyMeta;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.LocalFileException;
import co.alvovio.ankasecure.sdk.internal.invariant.ReencryptInvariantGuard;
import co.alvovio.ankasecure.sdk.internal.io.LocalFiles;
import co.alvovio.ankasecure.sdk.internal.io.SidecarFileWriter;
import co.alvovio.ankasecure.sdk.internal.jose.JoseWireBridge;
import co.alvovio.ankasecure.sdk.internal.service.CryptoService;
import co.alvovio.ankasecure.sdk.internal.util.ExceptionTranslator;
import co.alvovio.ankasecure.sdk.internal.util.FileValidator;
import co.alvovio.ankasecure.sdk.internal.util.JwetMultipartSplitter;
import co.alvovio.ankasecure.sdk.internal.util.KeySelection;
import co.alvovio.ankasecure.sdk.internal.util.Util;
import co.alvovio.ankasecure.sdk.internal.util.WarningParser;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.OverwritePolicy;
import co.alvovio.ankasecure.sdk.model.ReencryptResult;
import co.alvovio.ankasecure.sdk.security.Zeroization;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.model.DecryptJweRequest;
import co.alvovio.secure.client.model.DecryptResponse;
import co.alvovio.secure.client.model.EncryptJweResponse;
import co.alvovio.secure.client.model.EncryptRequest;
import co.alvovio.secure.client.model.EncryptStreamRequest;
import co.alvovio.secure.client.model.ReencryptJweRequest;
import co.alvovio.secure.client.model.ReencryptJweResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementación interna (no pública) del servicio de criptografía.
 */
@SuppressWarnings("ReassignedVariable")
public final class CryptoServiceImpl implements CryptoService {

  private static final Logger log = LoggerFactory.getLogger(CryptoServiceImpl.class);

  private final AnkaSecureOpenApiClient api;
  /**
   * Applied to every output write, both the atomic sidecar writes and the streaming client calls,
   * to decide what happens when the output file already exists.
   */
  private final OverwritePolicy overwritePolicy;

  /**
   * Delegates with OverwritePolicy.FAIL_IF_EXISTS as the policy.
   */
  public CryptoServiceImpl(AnkaSecureOpenApiClient api) {
        this(api, OverwritePolicy.FAIL_IF_EXISTS);
    }

  /**
   * Both arguments are required, and a null fails at once with a NullPointerException naming the
   * parameter.
   */
  public CryptoServiceImpl(AnkaSecureOpenApiClient api, OverwritePolicy overwritePolicy) {
    this.api = Objects.requireNonNull(api, "api");
    this.overwritePolicy = Objects.requireNonNull(overwritePolicy, "overwritePolicy");
  }

  @Override
  public EncryptResult encryptFile(String kid, Path input, Path output) throws AnkaSecureSdkException {
    // Map.of rejects null keys and values, so a null kid or path throws NullPointerException here,
    // before validation or any I/O.
    Map<String, String> ctx = Map.of("kid", kid, "inputFile", input.toString(), "outputFile", output.toString());
    // Runs outside the try, so anything it throws propagates as is and is not passed through the
    // translator below.
    FileValidator.ensureReadable(input);
    // Declared before the try so the finally block can wipe the buffer even when encoding, the API
    // call or the write fails.
    byte[] plain = null;
    try {
      plain = LocalFiles.readAllBytes(input);
      // The whole file is held in memory and Base64-encoded, which grows it by about a third (3 MB
      // of plaintext becomes 4 MB of text); encryptFileStream passes paths instead.
      String base64 = Base64.getEncoder().encodeToString(plain);
      EncryptJweResponse rsp = api.encrypt(new EncryptRequest().kid(kid).data(base64));
      // Mapping happens before the write so that the token written is the persisted form produced
      // by typedToPersistedJwe.
      EncryptResult result = mapEncryptResult(rsp);
      // The output is written only after the API call succeeds.
      SidecarFileWriter.writeAtomically(
        output,
        result.getJweToken().getBytes(StandardCharsets.UTF_8),
        overwritePolicy
      );
      return result;
    } catch (IOException | ApiException ex) {
      // Covers both read/write failures and API errors; the input file name is the message
      // argument, and the paths and kid go in the context.
      throw ExceptionTranslator.translateI18n(
          "encryptFileError", ex, ctx, input.getFileName());
    } finally {
      // The buffer is null only when readAllBytes itself failed, so there is nothing to wipe then.
      if (plain != null) {
        Zeroization.zeroize(plain);
      }
    }
  }

  @Override
  public DecryptResultMetadata decryptFile(String recipientKid, Path input, Path output)
      throws AnkaSecureSdkException {
    // recipientKid may be null, and the selector is checked before any file access.
    KeySelection.optional("recipientKid", recipientKid);
    // Unlike encryptFile, the kid stays out of this map, so a null recipientKid cannot make Map.of
    // throw.
    Map<String, String> ctx = Map.of("inputFile", input.toString(), "outputFile", output.toString());
    FileValidator.ensureReadable(input);
    try {
      String jweToken = LocalFiles.readUtf8(input);
      // The file is read as UTF-8 text and converted to the typed JWE the API expects;
      // recipientKid is forwarded even when null.
      DecryptResponse rsp = api.decrypt(new DecryptJweRequest()
          .jweToken(JoseWireBridge.stringToTypedJwe(jweToken))
          .recipientKid(recipientKid));
      DecryptResultMetadata result = mapDecrypt(rsp);
      // The server returns plaintext as Base64; a malformed value makes the decoder throw
      // IllegalArgumentException, which the catch below does not handle.
      byte[] plain = Base64.getDecoder().decode(rsp.getDecryptedData());
      SidecarFileWriter.writeAtomically(output, plain, overwritePolicy);
      return result;
    } catch (IOException | ApiException ex) {
      throw ExceptionTranslator.translateI18n("decryptFileError", ex, ctx, input.getFileName());
    }
  }

  @Override
  public ReencryptResult reencryptFile(String newKid, String sourceKid, Path input, Path output)
      throws AnkaSecureSdkException {
    // sourceKid is optional, so it is left out of the context map, while newKid must be non-null
    // for Map.of to accept it.
    KeySelection.optional("sourceKid", sourceKid);
    Map<String, String> ctx = Map.of("newKid", newKid, "inputFile", input.toString(),
        "outputFile", output.toString());
    FileValidator.ensureReadable(input);
    try {
      String jweIn = LocalFiles.readUtf8(input);
      ReencryptJweResponse rsp = api.reencryptData(new ReencryptJweRequest()
          .jweToken(JoseWireBridge.stringToTypedJwe(jweIn))
          .newKid(newKid)
          .sourceKid(sourceKid));
      // mapReencrypt runs the cross-KID check before the write, so a response that fails it leaves
      // the output file untouched.
      ReencryptResult result = mapReencrypt(rsp);
      SidecarFileWriter.writeAtomically(output, result.getJweToken()
        .getBytes(StandardCharsets.UTF_8),
          overwritePolicy);
      return result;
    } catch (IOException | ApiException ex) {
      throw ExceptionTranslator.translateI18n("reencryptFileError", ex, ctx, input.getFileName());
    }
  }

  /**
   * A thin alias of getEncryptFileResult, used by the file path; mapEncrypt is the same for the
   * byte path.
   */
  private EncryptResult mapEncryptResult(EncryptJweResponse src) {
    return getEncryptFileResult(src);
  }

  @NotNull
  private EncryptResult getEncryptFileResult(EncryptJweResponse src) {
    // Converts the token from its typed wire form to the persisted string and parses the raw
    // warnings into SDK warnings.
    return EncryptResult.builder()
        .jweToken(JoseWireBridge.typedToPersistedJwe(src.getJweToken()))
        .keyRequested(src.getKeyRequested())
        .materialVersion(src.getMaterialVersion())
        .algorithmUsed(src.getAlgorithmUsed())
        .warnings(WarningParser.parseAll(src.getWarnings()))
        .build();
  }

  @Override
  public EncryptResult encryptFileStream(String kid, Path input, Path output)
      throws AnkaSecureSdkException {
    Map<String, String> ctx = Map.of("kid", kid, "inputFile", input.toString(),
        "outputFile", output.toString());
    FileValidator.ensureReadable(input);
    try {
      // The client reads the input and writes the ciphertext to output itself under the overwrite
      // policy, returning only key metadata.
      SingleKeyMeta meta = api.encryptFileStream(new EncryptStreamRequest().kid(kid),
          input,
          output,
          overwritePolicy
        );
      return mapSingleMetaToEncrypt(meta, output);
    } catch (ApiException | IOException e) {
      throw ExceptionTranslator.translateI18n(
          "errorEncryptFileStream", e, ctx, input.getFileName());
    }
  }

  @Override
  public DecryptResultMetadata decryptFileStream(String recipientKid, Path input, Path output)
      throws AnkaSecureSdkException {
    KeySelection.optional("recipientKid", recipientKid);
    Map<String, String> ctx = Map.of("inputFile", input.toString(), "outputFile", output.toString());
    FileValidator.ensureReadable(input);
    try {
      // The inner finally ensures parts.cleanup runs whether the API call succeeds or fails, and
      // before the outer catch translates any error.
      JwetMultipartSplitter.RawParts parts = JwetMultipartSplitter.splitRaw(input);
      try {
        SingleKeyMeta meta = api.decryptFileStream(
            parts.headerJson(), recipientKid, parts.envelope(), output, overwritePolicy);
        return mapSingleMetaToDecrypt(meta, output);
      } finally {
        parts.cleanup();
      }
    } catch (IOException | ApiException ex) {
      throw ExceptionTranslator.translateI18n("errorDecryptFileStream", ex, ctx, input.getFileName());
    }
  }

  @Override
  public ReencryptResult reencryptFileStream(String newKid,
                                             String sourceKid,
                                             Path input,
                                             Path output)
      throws AnkaSecureSdkException {
    KeySelection.optional("sourceKid", sourceKid);
    // String.valueOf turns a null sourceKid into the text "null", which Map.of accepts.
    Map<String, String> ctx = Map.of(
        "newKid", newKid,
        "sourceKid", String.valueOf(sourceKid),
        "inputFile", input.toString(),
        "outputFile", output.toString()
      );
    FileValidator.ensureReadable(input);
    try {
      JwetMultipartSplitter.RawParts parts = JwetMultipartSplitter.splitRaw(input);
      try {
        // The last argument is a callback that receives the old and new key metadata and applies
        // the same cross-KID check as the buffered path.
        DualKeyMeta meta = api.reencryptFileStream(
            newKid,
            sourceKid,
            parts.headerJson(),
            parts.envelope(),
            output,
            overwritePolicy,
            keys -> assertReencryptCrossKid(keys.oldKey().keyRequested(), keys.newKey().keyRequested())
        );
        // The streamed result carries key ids, algorithms and merged warnings only; no JWE token
        // or material versions are set.
        return mapDualMeta(meta);
      } finally {
        parts.cleanup();
      }
    } catch (IOException | ApiException ex) {
      throw ExceptionTranslator.translateI18n("errorReencryptFileStream", ex, ctx, input.getFileName());
    }
  }

  private EncryptResult mapSingleMetaToEncrypt(SingleKeyMeta m, Path output) {
    // The client has already written the ciphertext, so the token is read back from the output
    // file, which loads the whole output into memory.
    String jweToken = null;
    try {
      jweToken = LocalFiles.readUtf8(output);
    } catch (LocalFileException e) {
      // Se registra un aviso y el token queda nulo en lugar de fallar la operación.
      log.warn("Failed to read jweToken from output file: {}", output, e);
    }

    // No material version is set here, unlike the buffered encrypt result.
    return EncryptResult.builder()
        .jweToken(jweToken)
        .keyRequested(m.keyRequested())
        .algorithmUsed(m.algorithmUsed())
        .warnings(Util.collectWarnings(m))
        .build();
  }

  /**
   * Copies the key id, algorithm and warnings; no material version is set.
   */
  private DecryptResultMetadata mapSingleMetaToDecrypt(SingleKeyMeta m, Path out) {
    var r = new DecryptResultMetadata();
    r.setKeyRequested(m.keyRequested());
    r.setAlgorithmUsed(m.algorithmUsed());
    r.setWarnings(Util.collectWarnings(m));
    return r;
  }

  private ReencryptResult mapDualMeta(DualKeyMeta m) {
    var r = new ReencryptResult();
    var oldM = m.oldKey();
    var newM = m.newKey();
    r.setOldKeyRequested(oldM.keyRequested());
    r.setOldKeyAlgorithmUsed(oldM.algorithmUsed());
    r.setNewKeyRequested(newM.keyRequested());
    r.setNewKeyAlgorithmUsed(newM.algorithmUsed());
    // Warnings from the old-key and new-key metadata are merged into one list.
    r.setWarnings(Util.aggregateWarnings(oldM, newM));
    return r;
  }

  @Override
  public EncryptResult encryptBytes(String kid, byte[] plaintext) throws AnkaSecureSdkException {
    // Only the kid and the length are logged; a null plaintext throws NullPointerException here,
    // before any request is built.
    log.debug("encryptBytes ⇒ kid='{}'  size={} bytes", kid, plaintext.length);
    EncryptRequest rq = new EncryptRequest()
        .kid(kid)
        .data(Base64.getEncoder().encodeToString(plaintext));
    // Only ApiException is caught, since nothing touches the file system here.
    try {
      EncryptJweResponse dto = api.encrypt(rq);
      return mapEncrypt(dto);
    } catch (ApiException ex) {
      throw ExceptionTranslator.translateI18n("encryptBytesError", ex,
          Map.of("kid", kid), ex.getMessage());
    }
  }

  @Override
  public DecryptBytesHolder decryptBytes(String recipientKid, String jweToken)
      throws AnkaSecureSdkException {
    KeySelection.optional("recipientKid", recipientKid);
    // Logs only the token length; a null token throws NullPointerException here.
    log.debug("decryptBytes ⇒ jwe.length={} chars", jweToken.length());
    DecryptJweRequest rq = new DecryptJweRequest()
        .jweToken(JoseWireBridge.stringToTypedJwe(jweToken))
        .recipientKid(recipientKid);
    try {
      DecryptResponse dto = api.decrypt(rq);
      // The decoded bytes go back to the caller in the holder together with the metadata mapped
      // from the same response.
      byte[] decryptedData = Base64.getDecoder().decode(dto.getDecryptedData());
      DecryptResultMetadata meta = mapDecrypt(dto);
      return new DecryptBytesHolder(decryptedData, meta);
    } catch (ApiException ex) {
      // The context carries an abbreviated token rather than the full one.
      throw ExceptionTranslator.translateI18n("decryptBytesError", ex,
          Map.of("token", abbreviate(jweToken)), ex.getMessage());
    }
  }

  @Override
  public ReencryptResult reencryptBytes(String newKid, String sourceKid,
        String jweToken) throws AnkaSecureSdkException {
    KeySelection.optional("sourceKid", sourceKid);
    log.debug("reencryptBytes ⇒ newKid='{}'", newKid);
    ReencryptJweRequest rq = new ReencryptJweRequest()
        .newKid(newKid)
        .sourceKid(sourceKid)
        .jweToken(JoseWireBridge.stringToTypedJwe(jweToken));
    try {
      ReencryptJweResponse dto = api.reencryptData(rq);
      return mapReencrypt(dto);
    } catch (ApiException ex) {
      throw ExceptionTranslator.translateI18n("reencryptBytesError", ex,
          Map.of("newKid", newKid), ex.getMessage());
    }
  }

  /**
   * Same mapping as the file path, so both give identical EncryptResult fields.
   */
  private EncryptResult mapEncrypt(EncryptJweResponse dto) {
    return getEncryptFileResult(dto);
  }

  /**
   * Copies metadata only; the plaintext is decoded separately by the caller of this method.
   */
  private DecryptResultMetadata mapDecrypt(DecryptResponse dto) {
    var r = new DecryptResultMetadata();
    r.setKeyRequested(dto.getKeyRequested());
    r.setMaterialVersion(dto.getMaterialVersion());
    r.setAlgorithmUsed(dto.getAlgorithmUsed());
    r.setWarnings(WarningParser.parseAll(dto.getWarnings()));
    return r;
  }

  /**
   * Fail-loud si una operación de re-cifrado no mantiene el contrato cross-KID.
   */
  private static void assertReencryptCrossKid(String oldKeyRequested, String newKeyRequested) {
    // Shared by the buffered mapper and the streaming callback, with REENCRYPT passed as the
    // operation name.
    ReencryptInvariantGuard.assertCrossKid(
        oldKeyRequested, newKeyRequested, "REENCRYPT");
  }

  private ReencryptResult mapReencrypt(ReencryptJweResponse dto) {
    assertReencryptCrossKid(dto.getOldKeyRequested(), dto.getNewKeyRequested());
    var r = new ReencryptResult();
    r.setOldKeyRequested(dto.getOldKeyRequested());
    r.setSourceMaterialVersion(dto.getSourceMaterialVersion());
    r.setOldKeyAlgorithmUsed(dto.getOldKeyAlgorithmUsed());
    r.setNewKeyRequested(dto.getNewKeyRequested());
    r.setTargetMaterialVersion(dto.getTargetMaterialVersion());
    r.setNewKeyAlgorithmUsed(dto.getNewKeyAlgorithmUsed());
    r.setRecipients(dto.getRecipients());
    // A missing migration flag is treated as false.
    r.setMigrationMode(Boolean.TRUE.equals(dto.getMigrationMode()));
    r.setWarnings(WarningParser.parseAll(dto.getWarnings()));
    // Converted to the persisted form, which reencryptFile then writes to disk.
    r.setJweToken(JoseWireBridge.typedToPersistedJwe(dto.getJweToken()));
    return r;
  }

  private String abbreviate(String s) {
    // Null or short tokens are returned unchanged; a 100-character token keeps its first and last
    // 16 characters around an ellipsis, giving 33 characters.
    if (s == null || s.length() <= 32) {
      return s;
    }
    return s.substring(0, 16) + '…' + s.substring(s.length() - 16);
  }
}
