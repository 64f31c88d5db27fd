package co.alvovio.ankasecure.sdk.internal.invariant;

import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.SdkErrorCode;
import co.alvovio.ankasecure.sdk.util.InertText;

import java.util.Map;

/**
 * Client-side check of the cross-kid invariant of re-encrypt and re-sign: the key that opened or
 * signed the input and the key that produced the output must differ. A result reporting the same
 * kid on both sides is degenerate and is refused, whatever the server asserted.
 */
public final class ReencryptInvariantGuard {

    private ReencryptInvariantGuard() {
    }

    /**
     * Refuses a re-encrypt or re-sign result whose old and new kid are the same.
     *
     * <p>Only two reported, non-blank kids are compared (exactly, case-sensitive); a kid the
     * server did not report (null or blank, e.g. a missing {@code Crypto-Policy-Info} header) is
     * not evidence of a same-kid operation and passes.</p>
     *
     * @param oldKid the kid reported for the source side (old key)
     * @param newKid the kid reported for the target side (new key)
     * @param operation label of the operation for the message, e.g. {@code "REENCRYPT"} or
     *     {@code "RESIGN"}
     * @throws AnkaSecureSdkException with {@link SdkErrorCode#REENCRYPT_DEGENERATE_SAME_KID} and
     *     HTTP status 0 when both kids are present and equal
     */
    public static void assertCrossKid(String oldKid, String newKid, String operation) {
        // A missing kid is not evidence of a same-kid result, so null or blank on either side
        // passes unchecked.
        if (oldKid == null || newKid == null || oldKid.isBlank() || newKid.isBlank()) {
            return;
        }
        // The comparison is exact and case-sensitive: "Key-1" and "key-1" pass as different kids.
        if (oldKid.equals(newKid)) {
            // Status 0 marks a refusal made on the client after a successful response.
            // String.valueOf keeps a null operation from making Map.of throw, and oldKid is
            // non-null here.
            throw new AnkaSecureSdkException(
                    operation + " invariant violated: the old and the new key are the same kid ("
                            + InertText.text(oldKid) + "); the result is refused. Use a different"
                            + " target key than the one the input was produced with.",
                    0, null, null,
                    Map.of("operation", String.valueOf(operation), "kid", oldKid),
                    SdkErrorCode.REENCRYPT_DEGENERATE_SAME_KID, null);
        }
    }
}
