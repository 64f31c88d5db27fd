/*
 * Builds the SDK's verification result from the generated response object. A null valid flag
 * counts as false. Signature results are checked by ResponseContract before they are stored,
 * warning strings are parsed into typed warnings, and the qualified timestamp is converted by
 * QualifiedTimestampInfo.
 */
package co.alvovio.ankasecure.sdk.internal.util;

import co.alvovio.ankasecure.sdk.model.QualifiedTimestampInfo;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.secure.client.model.VerifySignatureResponse;

public final class VerifySignatureResultMapper {

    private VerifySignatureResultMapper() {
    }

    public static VerifySignatureResult from(VerifySignatureResponse dto) {
        VerifySignatureResult result = new VerifySignatureResult();
        result.setValid(Boolean.TRUE.equals(dto.getValid()));
        // Throws on the first malformed entry, so a bad response fails before warnings are parsed;
        // a null list is stored as null.
        result.setSignatureResults(
                ResponseContract.requireOutcomes(dto.getSignatureResults(), "verification response"));
        result.setWarnings(WarningParser.parseAll(dto.getWarnings()));
        result.setQualifiedTimestamp(QualifiedTimestampInfo.from(dto.getQualifiedTimestamp()));
        return result;
    }
}
