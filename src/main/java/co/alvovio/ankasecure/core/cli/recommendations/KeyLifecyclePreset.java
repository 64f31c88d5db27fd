package co.alvovio.ankasecure.core.cli.recommendations;

import co.alvovio.secure.client.model.KeyRequest;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Common key lifecycle presets for quick key configuration.
 *
 * These presets provide sensible lifecycle defaults for common use cases
 */
public enum KeyLifecyclePreset {

    /**
     * The soft limit is 80,000, below the 100,000 hard limit, so warnings start at 80% of usage.
     */
    PRODUCTION(
            "Production key",
            "🔒",
            "Non-exportable, 2-year expiry, 100K ops",
            false,
            Duration.ofDays(730),
            100_000,
            80_000
    ),

    DEVELOPMENT(
            "Development key",
            "🔧",
            "Exportable, 1-year expiry, unlimited ops",
            true,
            Duration.ofDays(365),
            null,
            null
    ),

    TESTING(
            "Testing key",
            "⚗️",
            "Exportable, 30-day expiry, unlimited ops",
            true,
            Duration.ofDays(30),
            null,
            null
    ),

    /**
     * All nulls here mean that applyTo sets only exportable, and toSettings passes a null expiry.
     */
    DEFAULTS(
            "Default settings",
            "⚙️",
            "Non-exportable, no expiry, unlimited ops",
            false,
            null,  // No expiry
            null,  // No usage limit
            null   // No usage limit
    );

    private final String displayName;
    private final String icon;
    private final String description;
    private final boolean exportable;
    private final Duration validityDuration; // null = no expiry
    private final Integer maxUsageLimit;     // null = unlimited
    private final Integer softUsageLimit;    // null = unlimited

    KeyLifecyclePreset(String displayName, String icon, String description,
                       boolean exportable, Duration validityDuration,
                       Integer maxUsageLimit, Integer softUsageLimit) {
        this.displayName = displayName;
        this.icon = icon;
        this.description = description;
        this.exportable = exportable;
        this.validityDuration = validityDuration;
        this.maxUsageLimit = maxUsageLimit;
        this.softUsageLimit = softUsageLimit;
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

    public boolean isExportable() {
        return exportable;
    }

    public Duration getValidityDuration() {
        return validityDuration;
    }

    public Integer getMaxUsageLimit() {
        return maxUsageLimit;
    }

    public Integer getSoftUsageLimit() {
        return softUsageLimit;
    }

    /**
     * Get formatted display string for interactive selection.
     *
     * @return Formatted option string with icon and description
     */
    public String getFullDisplay() {
        // %n makes the output two lines. The description goes on the second line, indented five
        // spaces.
        return String.format("%s %s%n     %s", icon, displayName, description);
    }

    /**
     * Create a settings object from the preset values via the given factory.
     *
     * @param settingsClass Factory that creates the settings object
     * @param <T> Type of the settings object
     * @return Settings configured with preset values
     */
    public <T> T toSettings(LifecycleSettingsFactory<T> settingsClass) {
        // The expiry is measured from the moment of the call, not from when the enum loaded. Two
        // calls therefore give different instants.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime expiry = validityDuration != null ? now.plus(validityDuration) : null;

        return settingsClass.create(
                exportable,
                expiry,
                maxUsageLimit,
                softUsageLimit
        );
    }

    /**
     * Apply preset settings to a KeyRequest.
     *
     * @param keySpec KeyRequest to configure
     */
    public void applyTo(KeyRequest keySpec) {
        // Exportable is always written, even false, so it overrides any value already on keySpec.
        // Null limits leave the existing values untouched.
        keySpec.setExportable(exportable);

        if (maxUsageLimit != null) {
            keySpec.setMaxUsageLimit(maxUsageLimit);
        }

        if (softUsageLimit != null) {
            keySpec.setSoftUsageLimit(softUsageLimit);
        }

        if (validityDuration != null) {
            // Uses UTC, the same as RotateKeyCmd, so expiry strings from both carry a Z offset.
            ZonedDateTime expiry = ZonedDateTime.now(ZoneOffset.UTC).plus(validityDuration);
            keySpec.setExpiresAt(expiry.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        }
    }

    /**
     * Functional interface for creating lifecycle settings objects.
     *
     * <p>This allows callers to provide their own settings implementation
     * while keeping the enum generic.
     */
    @FunctionalInterface
    public interface LifecycleSettingsFactory<T> {
        T create(boolean exportable, ZonedDateTime expiresAt,
                 Integer maxUsageLimit, Integer softUsageLimit);
    }
}
