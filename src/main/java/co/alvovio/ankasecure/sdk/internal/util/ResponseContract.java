/*
 * Turns malformed server responses into AnkaSecureSdkException values whose message starts "Server
 * contract violation". requireOutcomes checks that each signature result has a verified flag and a
 * non-blank algorithm. schemaViolation names the response type and, when the parser's message
 * quotes a member in backticks, that member as well. Each exception built here has status 0, an
 * empty context and SdkErrorCode.UNKNOWN.
 */
package co.alvovio.ankasecure.sdk.internal.util;

import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.SdkErrorCode;
import co.alvovio.secure.client.model.SignatureResult;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResponseContract {

    /**
     * Group 1 is the first backtick-quoted identifier; for a message containing "`keyId`" it
     * yields keyId.
     */
    private static final Pattern NAMED_MEMBER = Pattern.compile("`([A-Za-z0-9_]+)`");

    private ResponseContract() {
    }

    public static List<SignatureResult> requireOutcomes(
            List<SignatureResult> entries, String source) {
        // A null list passes through as null and an empty list passes unchanged; only present
        // entries are checked.
        if (entries == null) {
            return null;
        }
        for (int i = 0; i < entries.size(); i++) {
            SignatureResult entry = entries.get(i);
            // A null entry is reported as missing verified, since that check comes first. For
            // example, an entry at index 2 with no algorithm gives "signatureResults[2] of the
            // verification response has no algorithm".
            if (entry == null || entry.getVerified() == null) {
                throw missingMember(i, source, "verified");
            }
            if (entry.getAlgorithm() == null || entry.getAlgorithm().isBlank()) {
                throw missingMember(i, source, "algorithm");
            }
        }
        return entries;
    }

    public static AnkaSecureSdkException missingMember(int index, String source, String member) {
        return violation("signatureResults[" + index + "] of the " + source + " has no " + member);
    }

    public static AnkaSecureSdkException schemaViolation(Type type, RuntimeException refusal) {
        // A plain class gives its simple name; any other Type, such as a parameterized one, uses
        // its string form.
        String name = type instanceof Class<?> clazz ? clazz.getSimpleName() : String.valueOf(type);
        String message = refusal.getMessage();
        // A null refusal message is matched as empty, so no member is named.
        Matcher member = NAMED_MEMBER.matcher(message == null ? "" : message);
        String detail = member.find()
                ? "the " + name + " body does not conform to its schema at member `"
                        + member.group(1) + "`"
                : "the " + name + " body does not conform to its schema";
        return violation(detail);
    }

    private static AnkaSecureSdkException violation(String detail) {
        return new AnkaSecureSdkException(
                "Server contract violation: " + detail,
                0, null, null, Collections.<String, String>emptyMap(), SdkErrorCode.UNKNOWN, null);
    }
}
