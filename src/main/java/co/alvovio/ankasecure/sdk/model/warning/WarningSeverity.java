package co.alvovio.ankasecure.sdk.model.warning;

/**
 * Severity level for cryptographic operation warnings.
 *
 * Defines WarningSeverity values including INFO, NOTICE, WARNING, and CRITICAL.
 */
public enum WarningSeverity {
    /**
     * Informational message, no action required.
     */
    INFO,

    /**
     * Notice that may require attention in the future.
     */
    NOTICE,

    /**
     * Warning that should be addressed soon.
     */
    WARNING,

    /**
     * Critical warning that requires immediate action.
     */
    CRITICAL
}
