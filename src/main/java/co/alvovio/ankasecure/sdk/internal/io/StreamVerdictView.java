package co.alvovio.ankasecure.sdk.internal.io;

import co.alvovio.ankasecure.sdk.model.QualifiedTimestampInfo;
import co.alvovio.secure.client.model.SignatureResult;

import java.util.List;

/**
 * The end-of-stream verdict of a verdict-framed streaming response, as parsed by
 * {@link SidecarFileWriter#completeVerdictFramed}. Only a {@code VALID} verdict is ever returned;
 * any other outcome is thrown as an integrity exception instead.
 *
 * <p>The sub-verdicts are raw server tokens ({@code VALID}, {@code INVALID},
 * {@code NOT_APPLICABLE}); the SDK does not interpret them.</p>
 *
 * @param verdict            the overall verdict ({@code VALID})
 * @param reason             the failure reason token, or {@code null}
 * @param correlationId      the server correlation id, or {@code null}
 * @param gcmTagVerdict      the GCM authentication-tag verdict, or {@code null}
 * @param signatureVerdict   the signature verdict, or {@code null}
 * @param signatureResults   the per-key signature results; never {@code null}, empty when none
 * @param qualifiedTimestamp the qualified timestamp, or {@code null} when the verdict had none
 */
public record StreamVerdictView(String verdict,
                                String reason,
                                String correlationId,
                                String gcmTagVerdict,
                                String signatureVerdict,
                                List<SignatureResult> signatureResults,
                                QualifiedTimestampInfo qualifiedTimestamp) {

    /** Stores an unmodifiable copy of the signature results; {@code null} becomes empty. */
    public StreamVerdictView {
        signatureResults = signatureResults == null ? List.of() : List.copyOf(signatureResults);
    }
}
