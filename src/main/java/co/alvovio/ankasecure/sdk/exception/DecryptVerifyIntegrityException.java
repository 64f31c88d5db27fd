package co.alvovio.ankasecure.sdk.exception;

import co.alvovio.ankasecure.sdk.internal.util.PerKeyEntries;
import co.alvovio.secure.client.model.SignatureResult;

import java.util.Collections;
import java.util.List;

/**
 * Combined integrity fault of a decrypt-and-verify operation. Both the GCM tag
 * verdict and the signature verdict are surfaced so callers can distinguish a
 * tag failure from a signature failure programmatically.
 */
public final class DecryptVerifyIntegrityException extends StreamIntegrityException {

    private final String gcmTagVerdict;
    private final String signatureVerdict;
    /** Copy of the per-sub-key signature results; empty when none were given. */
    private final List<SignatureResult> signatureResults;

    public DecryptVerifyIntegrityException(final String message,
                                           final String operation,
                                           final String verdict,
                                           final String reason,
                                           final String correlationId,
                                           final String gcmTagVerdict,
                                           final String signatureVerdict,
                                           final List<SignatureResult> signatureResults) {
        // No cause is passed, so getCause() is always null for this exception.
        super(message, operation, verdict, reason, correlationId, null);
        this.gcmTagVerdict = gcmTagVerdict;
        this.signatureVerdict = signatureVerdict;
        // A null list becomes an empty list, so getSignatureResults() never returns null for that
        // reason.
        this.signatureResults = signatureResults == null
            ? Collections.emptyList()
            : PerKeyEntries.copyOfSignatures(signatureResults);
    }

    /** GCM tag verdict. */
    public String getGcmTagVerdict() {
        return gcmTagVerdict;
    }

    /** Signature verdict. */
    public String getSignatureVerdict() {
        return signatureVerdict;
    }

    /**
     * Copy of the per-sub-key signature results, in positional order.
     */
    public List<SignatureResult> getSignatureResults() {
        // Returns a fresh copy on each call, so callers cannot alter the stored results through
        // the returned list.
        return PerKeyEntries.copyOfSignatures(signatureResults);
    }
}
