/*
 * Signs, verifies and re-signs JWS data through the AnkaSecure open API client, working either
 * from files or from in-memory bytes and strings. Whole-payload paths Base64-encode the input into
 * a SignRequest or wrap a JWS string with JoseWireBridge, call the client once, and map the
 * response into SignResult, ResignResult or VerifySignatureResult; the file variants then write
 * the output with SidecarFileWriter. Streaming variants hand the input and output paths to the
 * client, which writes the signature file itself and returns the bytes with key metadata. Every
 * re-sign result is built by one helper that checks that the old and new key ids differ. Each
 * caught ApiException or IOException is rethrown through ExceptionTranslator with a message key
 * and a context map.
 */
package co.alvovio.ankasecure.sdk.internal.service.impl;

import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.ankasecure.openapi.client.DualKeyMeta;
import co.alvovio.ankasecure.openapi.client.SingleKeyMeta;
import co.alvovio.ankasecure.openapi.client.StreamedArtifact;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.internal.invariant.ReencryptInvariantGuard;
import co.alvovio.ankasecure.sdk.internal.io.LocalFiles;
import co.alvovio.ankasecure.sdk.internal.io.SidecarFileWriter;
import co.alvovio.ankasecure.sdk.internal.jose.JoseWireBridge;
import co.alvovio.ankasecure.sdk.internal.service.SignatureService;
import co.alvovio.ankasecure.sdk.internal.util.ExceptionTranslator;
import co.alvovio.ankasecure.sdk.internal.util.FileValidator;
import co.alvovio.ankasecure.sdk.internal.util.KeySelection;
import co.alvovio.ankasecure.sdk.internal.util.ResponseContract;
import co.alvovio.ankasecure.sdk.internal.util.Util;
import co.alvovio.ankasecure.sdk.internal.util.VerifySignatureResultMapper;
import co.alvovio.ankasecure.sdk.internal.util.WarningParser;
import co.alvovio.ankasecure.sdk.model.JwsSerialization;
import co.alvovio.ankasecure.sdk.model.OverwritePolicy;
import co.alvovio.ankasecure.sdk.model.ResignResult;
import co.alvovio.ankasecure.sdk.model.SignOptions;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.model.ResignDetachedJwsStreamRequest;
import co.alvovio.secure.client.model.ResignJwsRequest;
import co.alvovio.secure.client.model.ResignJwsResponse;
import co.alvovio.secure.client.model.SignJwsResponse;
import co.alvovio.secure.client.model.SignRequest;
import co.alvovio.secure.client.model.SignStreamRequest;
import co.alvovio.secure.client.model.SignatureResult;
import co.alvovio.secure.client.model.VerifyJwsRequest;
import co.alvovio.secure.client.model.VerifySignatureResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 签名服务：
 * <ul>
 *   <li>一次性或流式签名</li>
 *   <li>JWS 验签</li>
 *   <li>JWS 重新签名</li>
 * </ul>
 */
public final class SignatureServiceImpl implements SignatureService {

    /**
     * Only the in-memory methods log, at debug level, and they log sizes and key ids rather than
     * payloads.
     */
    private static final Logger log = LoggerFactory.getLogger(SignatureServiceImpl.class);
    private final ResourceBundle msg = ResourceBundle.getBundle("messages-sdk");

    /**
     * Every network call in this class goes through this client; the streaming methods also let it
     * write their output files.
     */
    private final AnkaSecureOpenApiClient api;          // 领域化 open 客户端
    /**
     * Passed to every output write, both the SidecarFileWriter calls and the client's streaming
     * calls, so one setting governs existing targets for this instance.
     */
    private final OverwritePolicy overwritePolicy;

    /**
     * Convenience constructor that fixes the overwrite policy to FAIL_IF_EXISTS for all file
     * outputs of this instance.
     */
    public SignatureServiceImpl(AnkaSecureOpenApiClient api) {
        this(api, OverwritePolicy.FAIL_IF_EXISTS);
    }

    public SignatureServiceImpl(AnkaSecureOpenApiClient api, OverwritePolicy overwritePolicy) {
        // Both arguments are checked here, so a null fails at construction rather than at the
        // first sign call or file write.
        this.api = Objects.requireNonNull(api, "api");
        this.overwritePolicy = Objects.requireNonNull(overwritePolicy, "overwritePolicy");
    }

    // ---------------------------------------------------------------------
    // 1. 基于文件的签名（一次性，负载小）
    // ---------------------------------------------------------------------
    @Override
    public SignResult signFile(String kid,
                               Path input,
                               Path jwsOut) throws AnkaSecureSdkException {
        // Delegates with a null serialization, which leaves that field unset on the request, and
        // with SignOptions.none().
        return signFile(kid, input, jwsOut, null, SignOptions.none());
    }

    @Override
    public SignResult signFile(String kid,
                               Path input,
                               Path jwsOut,
                               JwsSerialization serialization,
                               SignOptions options) throws AnkaSecureSdkException {
        // options must be non-null even though its settings are optional; callers wanting defaults
        // pass SignOptions.none().
        Objects.requireNonNull(options, "options");
        // Map.of rejects null values, so a null kid (or a null path) fails here with
        // NullPointerException before any file is read; the map only feeds error translation.
        Map<String, String> ctx = Map.of(
                "kid", kid,
                "inputFile", input.toString(),
                "outputJwsFile", jwsOut.toString()
        );

        // The readability check sits before the try, so anything it throws is not passed through
        // the signFileError translation below.
        FileValidator.ensureReadable(input);

        // The whole file is buffered in memory before encoding, which is why this path suits small
        // payloads and signFileStream exists for large ones.
        try {
            // 小二进制：缓冲 + Base 64 + JSON
            byte[] data = LocalFiles.readAllBytes(input);
            // Base64 grows the payload by about a third, for example a 300-byte file becomes a
            // 400-character string inside the JSON body.
            String b64 = java.util.Base64.getEncoder().encodeToString(data);

            SignRequest rq = new SignRequest().kid(kid).data(b64);
            // Serialization is set only when given; with null the request field stays unset.
            if (serialization != null) rq.serialization(toSignEnum(serialization));
            // validityDays is copied only when the options carry a value.
            options.validityDays().ifPresent(rq::validityDays);

            SignJwsResponse rsp = api.signData(rq);

            // The typed token from the response is turned into the string form stored on disk; the
            // same string feeds both the result and the file, so the returned token matches the
            // written UTF-8 content.
            String persistedJws = JoseWireBridge.typedToPersistedJws(rsp.getJwsToken());
            // The result is built before the write; key id, material version, algorithm and parsed
            // warnings all come straight from the response.
            SignResult result = mapSignResult(persistedJws,
                    rsp.getKeyRequested(), rsp.getMaterialVersion(), rsp.getAlgorithmUsed(),
                    WarningParser.parseAll(rsp.getWarnings()));
            // The file is written only after the call and the mapping succeed, so a failed request
            // leaves jwsOut untouched by this method.
            SidecarFileWriter.writeAtomically(jwsOut, persistedJws.getBytes(StandardCharsets.UTF_8), overwritePolicy);
            return result;
        } catch (ApiException | IOException ex) {
            // API and I/O failures collapse into one signFileError message, with the input file
            // name as its argument and the paths from ctx attached.
            throw ExceptionTranslator.translateI18n(
                    "signFileError",
                    ex, ctx,
                    input.getFileName()
            );
        }
    }

    @Override
    public VerifySignatureResult verifySignature(Path jwsFile) throws AnkaSecureSdkException {
        // Built before the read, so a null path fails here; the map is used only when translating
        // an API failure.
        Map<String, String> ctx = Map.of("jwsFile", jwsFile.toString());
        FileValidator.ensureReadable(jwsFile);
        try {
            // trim strips leading and trailing whitespace, such as a trailing newline, before the
            // text is wrapped as a typed JWS.
            String jws = LocalFiles.readUtf8(jwsFile).trim();
            VerifySignatureResponse rsp = api.verifyJws(
                    new VerifyJwsRequest().jwsToken(JoseWireBridge.stringToTypedJws(jws))
            );
            // Interpretation of the response is left to VerifySignatureResultMapper; this method
            // writes no file.
            return VerifySignatureResultMapper.from(rsp);
        } catch (ApiException ex) {
            // Only ApiException is caught and translated on this path.
            throw ExceptionTranslator.translateI18n(
                    "verifySignatureError", ex, ctx, jwsFile.getFileName()
            );
        }
    }

    /**
     * 重新签名助手：读取旧 JWS 文件，新的 JWS 将被写入
     * <code>newJws</code>。使用 {@link OverwritePolicy} 控制已存在目标的行为。
     */
    @Override
    public ResignResult resignFile(String newKid,
                                   String sourceKid,
                                   Path oldJws,
                                   Path newJws) throws AnkaSecureSdkException {
        // A null serialization leaves the field unset on the re-sign request.
        return resignFile(newKid, sourceKid, oldJws, newJws, null);
    }

    /**
     * 带显式 {@code serialization} 的重载实现，可在
     * <b>紧凑</b> 与 <b>JSON</b> 模式之间切换。缺省时与上同义。
     */
    @Override
    public ResignResult resignFile(String newKid,
                                   String sourceKid,
                                   Path oldJws,
                                   Path newJws,
                                   JwsSerialization serialization) throws AnkaSecureSdkException {
        // sourceKid is allowed to be absent, which is also why it stays out of ctx below: Map.of
        // would throw on a null value.
        KeySelection.optional("sourceKid", sourceKid);
        // newKid, oldJws and newJws must be non-null here, since Map.of throws
        // NullPointerException on null values.
        Map<String, String> ctx = Map.of(
                "newKid", newKid,
                "oldJwsFile", oldJws.toString(),
                "newJwsFile", newJws.toString()
        );

        FileValidator.ensureReadable(oldJws);

        try {
            // The old token is read as UTF-8 and trimmed, as in verifySignature, before being
            // wrapped for the request.
            String oldJwsStr = LocalFiles.readUtf8(oldJws).trim();
            ResignJwsRequest rq = new ResignJwsRequest().jwsToken(JoseWireBridge.stringToTypedJws(oldJwsStr)).newKid(newKid).sourceKid(sourceKid);
            if (serialization != null) rq.serialization(toResignEnum(serialization));
            ResignJwsResponse rsp = api.resignData(rq);

            // mapResign runs the cross-kid check, and because it precedes the write, any exception
            // from that check stops the method before newJws is written.
            ResignResult result = mapResign(rsp);

            // 自动保存新的 JWS
            SidecarFileWriter.writeAtomically(newJws, result.getJwsToken().getBytes(StandardCharsets.UTF_8), overwritePolicy);
            // The returned token is the same string just written to newJws.
            return result;
        } catch (ApiException | IOException ex) {
            // The message arguments carry the old file name, the new kid and the raw exception
            // text.
            throw ExceptionTranslator.translateI18n(
                    "failedReSignData", ex, ctx, oldJws.getFileName(), newKid, ex.getMessage()
            );
        }
    }

    /**
     * Unlike signFile there is no SignOptions or serialization parameter here, so only the kid
     * travels in the stream request.
     */
    @Override
    public SignResult signFileStream(String kid,
                                     Path input,
                                     Path sigOut) throws AnkaSecureSdkException {

        // Same Map.of rule: a null kid or path fails here before the readability check.
        Map<String, String> ctx = Map.of(
                "kid", kid,
                "inputFile", input.toString(),
                "signatureFile", sigOut.toString()
        );
        FileValidator.ensureReadable(input);
        try {

            // The client reads input and writes sigOut itself under overwritePolicy; this method
            // never loads the input file into memory.
            StreamedArtifact<SingleKeyMeta> signed = api.signFileStream(new SignStreamRequest().kid(kid), input, sigOut, overwritePolicy);
            SingleKeyMeta meta = signed.meta();
            byte[] sigBytes = signed.artifact();
            // On this path the jwsToken field holds the Base64 of the detached signature bytes
            // rather than a persisted JWS string, and materialVersion is null because
            // SingleKeyMeta supplies none here.
            return mapSignResult(java.util.Base64.getEncoder().encodeToString(sigBytes),
                    meta.keyRequested(), null, meta.algorithmUsed(), Util.collectWarnings(meta));
        } catch (ApiException | IOException ex) {
            // Arguments include the kid, both file names and the raw exception text.
            throw ExceptionTranslator.translateI18n(
                    "errorSignFileStream",
                    ex, ctx, kid, input.getFileName(), sigOut.getFileName(), ex.getMessage()
            );
        }
    }

    /**
     * 对分离签名进行流式重新签名：从文件读取旧 JWS，
     * 将新的分离签名写入 {@code newSigOut}，
     * 并返回填充的 {@link ResignResult}。
     */
    @Override
    public ResignResult resignFileStream(Path oldJws,
                                         String newKid,
                                         String sourceKid,
                                         Path input,
                                         Path newSigOut,
                                         SignOptions options) throws AnkaSecureSdkException {
        // sourceKid may be absent; every other argument is required, and options is checked next.
        KeySelection.optional("sourceKid", sourceKid);
        Objects.requireNonNull(options, "options");
        Map<String, String> ctx = Map.of(
                "newKid", newKid,
                "oldJwsFile", oldJws.toString(),
                "inputFile", input.toString(),
                "newSignatureFile", newSigOut.toString()
        );
        // Both files are checked before any network traffic, the old JWS first.
        FileValidator.ensureReadable(oldJws);
        FileValidator.ensureReadable(input);
        try {
            // 1. 将旧 JWS 读入内存。
            String oldJwsJson = LocalFiles.readUtf8(oldJws).trim();

            // 2. 将负载与元数据一起流式发送到网关；新的分离签名写入
            //    {@code newSigOut}，回调在此之前校验新旧 kid 不同。
            ResignDetachedJwsStreamRequest meta = new ResignDetachedJwsStreamRequest().oldJws(oldJwsJson).newKid(newKid).sourceKid(sourceKid);
            // validityDays is sent only when the options carry a value.
            options.validityDays().ifPresent(meta::validityDays);
            // The callback lets the client apply the same cross-kid check as resignResult to the
            // key ids it reports during the stream; the check runs again below on the final
            // metadata.
            StreamedArtifact<DualKeyMeta> resigned = api.resignFileStream(meta, input, newSigOut, overwritePolicy,
                    keys -> assertResignCrossKid(keys.oldKey().keyRequested(), keys.newKey().keyRequested()));

            DualKeyMeta svcMeta = resigned.meta();
            byte[] newSigBytes = resigned.artifact();
            // Old and new key ids and algorithms come from the two key metas; material versions
            // and signature outcomes are null because the stream metadata supplies none, and
            // warnings from both keys are merged.
            return resignResult(java.util.Base64.getEncoder().encodeToString(newSigBytes),
                    svcMeta.oldKey().keyRequested(), null, svcMeta.oldKey().algorithmUsed(),
                    svcMeta.newKey().keyRequested(), null, svcMeta.newKey().algorithmUsed(),
                    null,
                    Util.aggregateWarnings(svcMeta.oldKey(), svcMeta.newKey()));
        } catch (ApiException | IOException ex) {
            // Arguments carry the new kid, all three file names and the raw exception text.
            throw ExceptionTranslator.translateI18n(
                    "errorResignFileStream",
                    ex, ctx, newKid, oldJws.getFileName(), input.getFileName(),
                    newSigOut.getFileName(), ex.getMessage()
            );
        }
    }

    /**
     * 构建 {@link SignResult} 视图对象。集中的辅助方法，以避免重复
     * 构造代码。
     */
    private SignResult mapSignResult(String jwsToken,
                                     String keyRequested,
                                     Integer materialVersion,
                                     String algUsed,
                                     List<CryptoWarning> warnings) {
        // No argument is checked; null versions or warnings pass through as given.
        return SignResult.builder()
                .jwsToken(jwsToken)
                .keyRequested(keyRequested)
                .materialVersion(materialVersion)
                .algorithmUsed(algUsed)
                .warnings(warnings)
                .build();
    }

    // ---------------------------------------------------------------------
    // 5. 内存中的字节数组签名（无文件系统）
    // ---------------------------------------------------------------------
    @Override
    public SignResult signBytes(String kid,
                                byte[] data) throws AnkaSecureSdkException {
        // Delegates with no serialization and SignOptions.none().
        return signBytes(kid, data, null, SignOptions.none());
    }

    /**
     * 带序列化方式（{@link JwsSerialization}）与签名选项的版本。
     *
     * @param kid           签名密钥 ID
     * @param data          要签名的字节数据
     * @param serialization JWS 序列化方式，可为 {@code null}
     * @param options       签名选项
     * @return 签名结果
     */
    @Override
    public SignResult signBytes(String kid,
                                byte[] data,
                                JwsSerialization serialization,
                                SignOptions options) throws AnkaSecureSdkException {
        Objects.requireNonNull(options, "options");
        // data.length dereferences data, so a null array fails here with NullPointerException
        // before the request is built.
        log.debug("signBytes ⇒ kid='{}'  size={} bytes  serialization={}",
                kid, data.length, serialization);

        // 准备 DTO → Base 64
        SignRequest rq = new SignRequest()
                .kid(kid)
                .data(Base64.getEncoder().encodeToString(data));
        // Serialization is set only when given, as in signFile.
        if (serialization != null)
            rq.serialization(toSignEnum(serialization));
        options.validityDays().ifPresent(rq::validityDays);

        try {
            SignJwsResponse dto = api.signData(rq);      // 网络往返
            // mapSign applies the same token conversion as signFile, so file and in-memory results
            // share one token format.
            return mapSign(dto);
        } catch (ApiException ex) {
            // The context holds only the kid; the arguments add the payload size and the raw
            // exception text.
            throw ExceptionTranslator.translateI18n(
                            "signBytesError",
                            ex, Map.of("kid", kid),
                            kid, data.length, ex.getMessage()
                    );
        }
    }

    // ---------------------------------------------------------------------
    // 6. 内存中的 JWS 字符串验证（无文件系统）
    // ---------------------------------------------------------------------
    @Override
    public VerifySignatureResult verifySignatureBytes(String jwsToken) throws AnkaSecureSdkException {
        // Only the token length is logged, keeping the token itself out of the log.
        log.debug("verifySignatureBytes ⇒ token.length={} chars", jwsToken.length());

        // The conversion runs before the try, so only an ApiException from the call itself is
        // translated below.
        VerifyJwsRequest rq = new VerifyJwsRequest().jwsToken(JoseWireBridge.stringToTypedJws(jwsToken));

        try {
            VerifySignatureResponse dto = api.verifyJws(rq);
            return VerifySignatureResultMapper.from(dto);
        } catch (ApiException ex) {
            // The abbreviated token is used in both the context and the arguments, e.g. a
            // 500-character token appears as 33 characters.
            throw ExceptionTranslator.translateI18n(
                            "verifyBytesError",
                            ex, Map.of("token", abbreviate(jwsToken)),
                            abbreviate(jwsToken), jwsToken.length(), ex.getMessage()
                    );
        }
    }

    // ---------------------------------------------------------------------
    // 7. 内存中的 JWS 字符串重新签名（无文件系统）
    // ---------------------------------------------------------------------

    /**
     * 通过 API 网关执行 JWS 重新签名操作。
     *
     * @param newKid    新签名中要使用的签名密钥 ID
     * @param sourceKid 可选的原签名密钥 ID
     * @param oldJws    原始 JWS 签名字符串
     * @return 包含新 JWS 及新旧密钥信息的 {@link ResignResult}
     * <p>该方法不会存储任何文档；调用方必须显式保存
     * 所需内容。</p>
     */
    @Override
    public ResignResult resignBytes(String newKid,
                                    String sourceKid,
                                    String oldJws) throws AnkaSecureSdkException {
        // Delegates with a null serialization, so the field stays unset.
        return resignBytes(newKid, sourceKid, oldJws, null);
    }

    /**
     * 带显式 {@code serialization} 的重载实现，可在
     * <b>紧凑</b> 与 <b>JSON</b> 模式之间切换。缺省时与上同义。
     */
    @Override
    public ResignResult resignBytes(String newKid,
                                    String sourceKid,
                                    String oldJws,
                                    JwsSerialization serialization) throws AnkaSecureSdkException {
        // sourceKid may be absent; nothing here is written to disk, so the caller must persist the
        // returned token.
        KeySelection.optional("sourceKid", sourceKid);
        log.debug("resignBytes ⇒ newKid='{}'  serialization={}", newKid, serialization);

        ResignJwsRequest rq = new ResignJwsRequest()
                .newKid(newKid)
                .sourceKid(sourceKid)
                .jwsToken(JoseWireBridge.stringToTypedJws(oldJws));
        if (serialization != null) rq.serialization(toResignEnum(serialization));

        try {
            ResignJwsResponse dto = api.resignData(rq);
            // mapResign applies the cross-kid check before the result is returned.
            return mapResign(dto);
        } catch (ApiException ex) {
            // The context holds only the new kid, and the arguments add the raw exception text.
            throw ExceptionTranslator.translateI18n(
                            "resignBytesError",
                            ex, Map.of("newKid", newKid),
                            newKid, ex.getMessage()
                    );
        }
    }

    // ------------------------------------------------------------------
    // 私有辅助
    // ------------------------------------------------------------------

    private SignResult mapSign(SignJwsResponse dto) {
        // Converts the typed token with the same bridge call as signFile and parses the response
        // warnings into CryptoWarning objects.
        return SignResult.builder()
                .jwsToken(JoseWireBridge.typedToPersistedJws(dto.getJwsToken()))
                .keyRequested(dto.getKeyRequested())
                .materialVersion(dto.getMaterialVersion())
                .algorithmUsed(dto.getAlgorithmUsed())
                .warnings(WarningParser.parseAll(dto.getWarnings()))
                .build();
    }

    private ResignResult mapResign(ResignJwsResponse dto) {
        // Source and target material versions come from the response; the signature outcomes are
        // routed through ResponseContract.requireOutcomes labelled "re-sign response", and
        // warnings are parsed as for signing.
        return resignResult(JoseWireBridge.typedToPersistedJws(dto.getJwsToken()),
                dto.getOldKeyRequested(), dto.getSourceMaterialVersion(), dto.getOldKeyAlgorithmUsed(),
                dto.getNewKeyRequested(), dto.getTargetMaterialVersion(), dto.getNewKeyAlgorithmUsed(),
                ResponseContract.requireOutcomes(dto.getSignatureResults(), "re-sign response"),
                WarningParser.parseAll(dto.getWarnings()));
    }

    /**
     * 跨 kid 不变量的集中点：所有 JWS 重新签名结果（字节、
     * 流/分离）都在此组装，因此 {@code oldKeyRequested} 等于
     * {@code newKeyRequested} 的 {@link ResignResult} 无法被构造，
     * 不依赖服务端的断言。
     */
    private static ResignResult resignResult(String jwsToken,
                                             String oldKeyRequested,
                                             Integer sourceMaterialVersion,
                                             String oldAlg,
                                             String newKeyRequested,
                                             Integer targetMaterialVersion,
                                             String newAlg,
                                             List<SignatureResult> signatureResults,
                                             List<CryptoWarning> warnings) {
        // The check runs before any field is set, so a failing check leaves no partly filled
        // result behind.
        assertResignCrossKid(oldKeyRequested, newKeyRequested);
        ResignResult r = new ResignResult();
        r.setJwsToken(jwsToken);
        r.setOldKeyRequested(oldKeyRequested);
        r.setSourceMaterialVersion(sourceMaterialVersion);
        r.setOldKeyAlgorithmUsed(oldAlg);
        r.setNewKeyRequested(newKeyRequested);
        r.setTargetMaterialVersion(targetMaterialVersion);
        r.setNewKeyAlgorithmUsed(newAlg);
        // Null on the streaming path, which has no per-signature outcomes to report.
        r.setSignatureResults(signatureResults);
        r.setWarnings(warnings);
        return r;
    }

    /**
     * 重新签名时强制执行不变量：{@code oldKeyRequested} 必须与
     * {@code newKeyRequested} 不同，由 {@link ReencryptInvariantGuard} 校验。
     */
    private static void assertResignCrossKid(String oldKeyRequested, String newKeyRequested) {
        // Reuses the shared cross-kid guard with the operation label RESIGN.
        ReencryptInvariantGuard.assertCrossKid(oldKeyRequested, newKeyRequested, "RESIGN");
    }

    private String abbreviate(String s) {
        // Null and tokens of up to 32 characters are returned unchanged.
        if (s == null || s.length() <= 32) return s;
        // For a 100-character token this keeps characters 0–15, an ellipsis and the last 16,
        // giving 33 characters.
        return s.substring(0, 16) + "…" + s.substring(s.length() - 16);
    }

    private static co.alvovio.secure.client.model.SignRequest.SerializationEnum toSignEnum(JwsSerialization s) {
        // Looks up the generated request enum by the SDK constant's name, so the two enums are
        // linked only by matching names; null maps to null.
        return s == null ? null : co.alvovio.secure.client.model.SignRequest.SerializationEnum.fromValue(s.name());
    }

    private static ResignJwsRequest.SerializationEnum toResignEnum(JwsSerialization s) {
        // Same name-based lookup as toSignEnum, for the re-sign request enum.
        return s == null ? null : ResignJwsRequest.SerializationEnum.fromValue(s.name());
    }
}
