/*
 * Turns a remaining-invocation count into one of four severity tiers, and builds the message and
 * the recommended action from that count. recommendedAction works out the tier again through
 * severity() on every call.
 */
package co.alvovio.ankasecure.sdk.model.warning;

/**
 * Warning for approaching cryptographic operation usage limit.
 *
 * Raised when a key is approaching its maximum permitted invocations.
 * Severity increases as limit approaches.
 */
public record UsageLimitWarning(int invocationsRemaining) implements CryptoWarning {

    @Override
    public WarningSeverity severity() {
        // The bounds are tested from the smallest upward, so the first match decides. For example,
        // 300 fails <= 100, matches <= 500, and yields WARNING. Zero or negative counts land in
        // CRITICAL.
        if (invocationsRemaining <= 100) {
            return WarningSeverity.CRITICAL;
        }
        if (invocationsRemaining <= 500) {
            return WarningSeverity.WARNING;
        }
        if (invocationsRemaining <= 1000) {
            return WarningSeverity.NOTICE;
        }
        return WarningSeverity.INFO;
    }

    @Override
    public String message() {
        var operationText = invocationsRemaining == 1 ? "operation" : "operations";
        return invocationsRemaining + " " + operationText + " remaining before usage limit";
    }

    @Override
    public String recommendedAction() {
        // This switch expression has no default, so adding a WarningSeverity constant stops it
        // compiling until a matching case is added.
        return switch (severity()) {
            case CRITICAL -> "Rotate key or increase usage limits immediately";
            case WARNING -> "Plan key rotation or contact administrator to increase limits";
            case NOTICE -> "Monitor usage and plan for key rotation";
            case INFO -> "Usage limit approaching, monitor key lifecycle";
        };
    }
}
