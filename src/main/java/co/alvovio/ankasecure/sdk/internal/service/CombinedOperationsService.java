/*
 * Declares combined operations that take a signing key and an encryption key on the way in, and a
 * single decryption key on the way out. Each comes in three forms: in-memory byte arrays, whole
 * files, and file streams. Sign-and-encrypt calls return a SignEncryptResult and
 * decrypt-and-verify calls return a DecryptVerifyResult. Every method reports failure through the
 * checked AnkaSecureSdkException. Shorter overloads leave out the serialization and options
 * arguments that the longer ones accept.
 */
package co.alvovio.ankasecure.sdk.internal.service;

import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.DecryptVerifyResult;
import co.alvovio.ankasecure.sdk.model.JwsSerialization;
import co.alvovio.ankasecure.sdk.model.SignEncryptResult;
import co.alvovio.ankasecure.sdk.model.SignEncryptStreamOptions;
import co.alvovio.ankasecure.sdk.model.SignOptions;

import java.nio.file.Path;

public interface CombinedOperationsService {
    SignEncryptResult signThenEncrypt(String signKeyId, String encryptKeyId, byte[] data)
            throws AnkaSecureSdkException;

    SignEncryptResult signThenEncrypt(String signKeyId, String encryptKeyId, byte[] data,
            JwsSerialization serialization, SignOptions options)
            throws AnkaSecureSdkException;

    /**
     * The reverse path takes one key ID and the input as a String named compactJws rather than a
     * byte array, so no signing key is passed here.
     */
    DecryptVerifyResult decryptThenVerify(String decryptKeyId, String compactJws)
            throws AnkaSecureSdkException;

    SignEncryptResult signThenEncryptFile(String signKeyId, String encryptKeyId, Path inputFile, Path outputFile)
            throws AnkaSecureSdkException;

    SignEncryptResult signThenEncryptFile(String signKeyId, String encryptKeyId, Path inputFile, Path outputFile,
            JwsSerialization serialization, SignOptions options)
            throws AnkaSecureSdkException;

    DecryptVerifyResult decryptThenVerifyFile(String decryptKeyId, Path inputFile, Path outputFile)
            throws AnkaSecureSdkException;

    SignEncryptResult signThenEncryptFileStream(String signKeyId, String encryptKeyId, Path inputFile, Path outputFile)
            throws AnkaSecureSdkException;

    /**
     * The stream overload bundles its settings into one SignEncryptStreamOptions object, while the
     * byte and file overloads take JwsSerialization and SignOptions as separate arguments.
     */
    SignEncryptResult signThenEncryptFileStream(String signKeyId, String encryptKeyId, Path inputFile, Path outputFile,
            SignEncryptStreamOptions options)
            throws AnkaSecureSdkException;

    DecryptVerifyResult decryptThenVerifyFileStream(String decryptKeyId, Path inputFile, Path outputFile)
            throws AnkaSecureSdkException;
}
