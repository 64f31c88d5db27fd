package co.alvovio.ankasecure.core.cli.recommendations;

/**
 * Use case categories for algorithm recommendations.
 *
 * Each use case represents a specific cryptographic operation that
 * users may want to perform.
 */
public enum UseCase {

    /**
     * Encrypt data at rest or in transit.
     * Filters: Algorithms with "encrypt" key operation
     */
    ENCRYPT_DATA("Encrypt sensitive data", "📁", "Files, databases, backups, archives"),

    /**
     * Sign documents, code, or contracts.
     * Filters: Algorithms with "sign" key operation
     */
    SIGN_DOCUMENTS("Sign documents or code", "✍️", "Digital signatures, code signing, contracts"),

    /**
     * Secure network communications.
     * Filters: Algorithms for TLS, VPN, SSH
     */
    SECURE_NETWORK("Secure network communications", "🔗", "TLS, VPN, SSH tunnels"),

    /**
     * API authentication and tokens.
     * Filters: Algorithms suitable for JWT, OAuth tokens
     */
    API_AUTHENTICATION("API authentication", "🔑", "JWT signing, OAuth tokens"),

    /**
     * Message authentication codes.
     * Filters: Algorithms suitable for HMAC
     */
    MESSAGE_AUTHENTICATION(
            "Message authentication", "✓", "HMAC, data integrity, API signatures");

    private final String displayName;
    private final String icon;
    private final String description;

    /**
     * Constants are declared with display name, icon and description in that order.
     */
    UseCase(String displayName, String icon, String description) {
        this.displayName = displayName;
        this.icon = icon;
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Get full display string (icon, name and description).
     */
    public String getFullDisplay() {
        // %n inserts the platform line separator, and the description is indented five spaces on
        // the second line.
        return String.format("%s %s%n     %s", icon, displayName, description);
    }
}
