package co.alvovio.ankasecure.sdk.model.warning;

import co.alvovio.ankasecure.sdk.util.InertText;

/**
 * Generic warning for unparsed or unknown warning strings.
 *
 * Fallback for warnings that don't match known patterns.
 * Provides basic severity assessment based on keywords.
 */
public record GenericWarning(String rawMessage) implements CryptoWarning {

    /**
     * Keyword match is case-insensitive and checks CRITICAL terms first, so a message containing
     * both "urgent" and "warning" is rated CRITICAL. A null rawMessage throws here, since nothing
     * in the record rejects it.
     */
    @Override
    public WarningSeverity severity() {
        // Basic keyword-based severity assessment
        var lowerMessage = rawMessage.toLowerCase();
        if (lowerMessage.contains("critical") || lowerMessage.contains("urgent") || lowerMessage.contains("immediate")) {
            return WarningSeverity.CRITICAL;
        }
        if (lowerMessage.contains("warning") || lowerMessage.contains("caution")) {
            return WarningSeverity.WARNING;
        }
        return WarningSeverity.INFO;
    }

    @Override
    public String message() {
        return rawMessage;
    }

    @Override
    public String recommendedAction() {
        // Generic recommendation for unparsed warnings
        return "Review warning details and consult documentation";
    }

    @Override
    public String toString() {
        // The raw text goes through InertText before being embedded, so server-supplied content is
        // not written verbatim into logs via toString.
        return "GenericWarning[rawMessage=" + InertText.text(rawMessage) + "]";
    }
}
