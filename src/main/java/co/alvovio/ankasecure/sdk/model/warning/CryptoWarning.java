package co.alvovio.ankasecure.sdk.model.warning;

/**
 * Sealed interface for cryptographic operation warnings.
 *
 * Permitted subtypes: KeyExpirationWarning, UsageLimitWarning, GenericWarning.
 * Provides severity assessment and actionable recommendations.
 */
public sealed interface CryptoWarning
    permits KeyExpirationWarning, UsageLimitWarning, GenericWarning {

    /**
     * Gets the warning severity level.
     *
     * @return severity level
     */
    WarningSeverity severity();

    /**
     * Gets a human-readable warning message.
     *
     * @return warning message
     */
    String message();

    /**
     * Gets a recommended action to address this warning.
     *
     * @return recommended action
     */
    String recommendedAction();
}
