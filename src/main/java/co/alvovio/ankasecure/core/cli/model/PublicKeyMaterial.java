package co.alvovio.ankasecure.core.cli.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Base64;

/**
 * The public key the public-key commands take: a JSON document whose {@code publicKey} member is
 * the Base64 (standard, padded) encoding of the key, such as a key-export document. Other members
 * are the reader's to ignore.
 *
 * <p>A {@code publicKey} that is present but not Base64 is refused while the document is read,
 * without repeating the value; an absent or blank one reads as {@code null}/blank for the caller
 * to report.
 */
public final class PublicKeyMaterial {

    private final String publicKey;

    @JsonCreator
    private PublicKeyMaterial(@JsonProperty("publicKey") String publicKey) {
        if (publicKey != null && !publicKey.isBlank()) {
            try {
                Base64.getDecoder().decode(publicKey);
            } catch (IllegalArgumentException notBase64) {
                throw new IllegalArgumentException("publicKey is not standard Base64", notBase64);
            }
        }
        this.publicKey = publicKey;
    }

    /**
     * The Base64 public key, as the document carries it.
     *
     * @return the key, or {@code null} when the document has no {@code publicKey} member
     */
    public String getPublicKey() {
        return publicKey;
    }
}
