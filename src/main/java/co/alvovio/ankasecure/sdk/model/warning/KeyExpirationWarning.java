/*
 * Turns a remaining-day count into one of four severity tiers, and builds the message and the
 * recommended action from that count. recommendedAction calls severity() on each call, so the two
 * always agree.
 */
package co.alvovio.ankasecure.sdk.model.warning;

/**
 * Warning for upcoming key expiration.
 *
 * Raised when a signing or encryption key is approaching its expiration date.
 * Severity increases as expiration approaches.
 */
public record KeyExpirationWarning(int daysRemaining) implements CryptoWarning {

    @Override
    public WarningSeverity severity() {
        // The thresholds are checked from the tightest one upward, so the first match wins. For
        // example, 10 fails <= 7, matches <= 14, and gives WARNING. Zero or negative counts give
        // CRITICAL.
        if (daysRemaining <= 7) {
            return WarningSeverity.CRITICAL;
        }
        if (daysRemaining <= 14) {
            return WarningSeverity.WARNING;
        }
        if (daysRemaining <= 30) {
            return WarningSeverity.NOTICE;
        }
        return WarningSeverity.INFO;
    }

    @Override
    public String message() {
        // Only exactly 1 takes the singular; 0 and negative counts read as "days".
        var dayText = daysRemaining == 1 ? "day" : "days";
        return "Key expires in " + daysRemaining + " " + dayText;
    }

    @Override
    public String recommendedAction() {
        return switch (severity()) {
            case CRITICAL -> "Rotate key immediately to prevent service interruption";
            case WARNING -> "Plan key rotation within the next week";
            case NOTICE -> "Schedule key rotation in the coming weeks";
            case INFO -> "Key expiration approaching, plan rotation accordingly";
        };
    }
}
