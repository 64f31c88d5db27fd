package co.alvovio.ankasecure.sdk.internal.service;

import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.ReencryptResult;

import java.nio.file.Path;

/**
 * Encrypt, decrypt and re-encrypt with a server-held key ID, offered as file, streamed-file and
 * in-memory variants.
 */
public interface CryptoService {

    // File-based encryption operations
    EncryptResult encryptFile(String keyId, Path inputFile, Path outputFile) throws AnkaSecureSdkException;

    /**
     * Decryption returns only metadata; the plaintext goes to outputFile.
     */
    DecryptResultMetadata decryptFile(String keyId, Path inputFile, Path outputFile) throws AnkaSecureSdkException;

    /**
     * Re-encryption takes the old key ID first and the new one second. Both are Strings, so
     * swapping them still compiles.
     */
    ReencryptResult reencryptFile(String oldKeyId, String newKeyId, Path inputFile, Path outputFile) throws AnkaSecureSdkException;

    // Streaming file-based encryption operations
    EncryptResult encryptFileStream(String keyId, Path inputFile, Path outputFile) throws AnkaSecureSdkException;

    DecryptResultMetadata decryptFileStream(String keyId, Path inputFile, Path outputFile) throws AnkaSecureSdkException;

    ReencryptResult reencryptFileStream(String oldKeyId, String newKeyId, Path inputFile, Path outputFile) throws AnkaSecureSdkException;

    // In-memory operations
    EncryptResult encryptBytes(String keyId, byte[] data) throws AnkaSecureSdkException;

    /**
     * Decrypts the given ciphertext bytes with the specified key.
     *
     * @param keyId      the key ID
     * @param ciphertext the ciphertext to decrypt
     * @return a holder containing the decrypted data and metadata
     * @throws AnkaSecureSdkException if decryption fails
     */
    DecryptBytesHolder decryptBytes(String keyId, String ciphertext) throws AnkaSecureSdkException;

    /**
     * Holder for decrypt bytes result: the decrypted data and the metadata of the decryption.
     */
    final class DecryptBytesHolder {
        /**
         * The array reference is stored exactly as passed, and decryptedData() hands back that
         * same reference. Any change made through either side is visible to the other.
         */
        private final byte[] decryptedData;
        private final DecryptResultMetadata meta;

        public DecryptBytesHolder(byte[] decryptedData, DecryptResultMetadata meta) {
            this.decryptedData = decryptedData;
            this.meta = meta;
        }

        public byte[] decryptedData() {
            return decryptedData;
        }

        public DecryptResultMetadata meta() {
            return meta;
        }
    }

    /**
     * Ciphertext is taken as a String, matching decryptBytes, while encryptBytes takes raw bytes.
     */
    ReencryptResult reencryptBytes(String oldKeyId, String newKeyId, String ciphertext) throws AnkaSecureSdkException;
}
