/*
 * Declares signing, verification and re-signing operations in three forms: files, file streams and
 * in-memory data. Signing returns a SignResult, verification returns a VerifySignatureResult and
 * re-signing returns a ResignResult. Every method throws the checked AnkaSecureSdkException on
 * failure. Some overloads add a JwsSerialization, a SignOptions, or both, to the shorter forms.
 */
package co.alvovio.ankasecure.sdk.internal.service;

import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.JwsSerialization;
import co.alvovio.ankasecure.sdk.model.ResignResult;
import co.alvovio.ankasecure.sdk.model.SignOptions;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;

import java.nio.file.Path;

public interface SignatureService {

    // File-based signature operations
    SignResult signFile(String keyId, Path inputFile, Path signatureFile) throws AnkaSecureSdkException;

    SignResult signFile(String keyId, Path inputFile, Path signatureFile, JwsSerialization serialization, SignOptions options) throws AnkaSecureSdkException;

    /**
     * Takes only the signature path, with no key ID and no separate data file.
     */
    VerifySignatureResult verifySignature(Path signatureFile) throws AnkaSecureSdkException;

    ResignResult resignFile(String oldKeyId, String newKeyId, Path inputFile, Path outputFile) throws AnkaSecureSdkException;

    ResignResult resignFile(String oldKeyId, String newKeyId, Path inputFile, Path outputFile, JwsSerialization jwsSerializationType) throws AnkaSecureSdkException;

    // Streaming file-based operations
    SignResult signFileStream(String keyId, Path inputFile, Path signatureFile) throws AnkaSecureSdkException;

    /**
     * The argument order differs from the other resign methods: the input file comes first, and an
     * old signature file, an output path and SignOptions are also passed.
     */
    ResignResult resignFileStream(Path inputFile, String oldKeyId, String newKeyId, Path oldSignatureFile,
            Path outputFile, SignOptions signOptions) throws AnkaSecureSdkException;

    // In-memory byte operations
    SignResult signBytes(String keyId, byte[] data) throws AnkaSecureSdkException;

    SignResult signBytes(String keyId, byte[] data, JwsSerialization serialization, SignOptions options) throws AnkaSecureSdkException;

    /**
     * The byte-mode verify and resign methods take the JWS as a String, while signBytes takes raw
     * byte data.
     */
    VerifySignatureResult verifySignatureBytes(String jws) throws AnkaSecureSdkException;

    ResignResult resignBytes(String oldKeyId, String newKeyId, String jws) throws AnkaSecureSdkException;

    ResignResult resignBytes(String oldKeyId, String newKeyId, String jws, JwsSerialization jwsSerializationType) throws AnkaSecureSdkException;
}
