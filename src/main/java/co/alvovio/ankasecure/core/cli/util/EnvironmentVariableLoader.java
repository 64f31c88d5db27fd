package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.sdk.auth.AuthSetting;

import java.util.Locale;

/**
 * Reads the CLI's settings from the process environment: its own {@code ANKASECURE_CRYPTO_*}
 * variables (for example {@code ANKASECURE_CRYPTO_SERVER_URL}) and the variable each
 * {@link AuthSetting} names (for example {@code ANKASECURE_CLIENT_ID}).
 *
 * <p>An unset variable yields the caller's default; a set value is returned as it is, so the
 * caller decides whether a blank value counts as absent.
 */
public final class EnvironmentVariableLoader {

    /** Prefix of the CLI's own environment variables. */
    private static final String PREFIX = "ANKASECURE_CRYPTO_";

    private EnvironmentVariableLoader() {
    }

    /**
     * Reads the variable named by an authentication setting.
     *
     * @param setting      the setting; its {@link AuthSetting#environmentVariable()} is read
     * @param defaultValue returned when the variable is unset
     * @return the variable's value, or {@code defaultValue}
     */
    public static String get(AuthSetting setting, String defaultValue) {
        String value = System.getenv(setting.environmentVariable());
        return value != null ? value : defaultValue;
    }

    /**
     * Reads one of the CLI's own variables.
     *
     * @param name         the name without the prefix, e.g. {@code SERVER_URL} for
     *                     {@code ANKASECURE_CRYPTO_SERVER_URL}
     * @param defaultValue returned when the variable is unset
     * @return the variable's value, or {@code defaultValue}
     */
    public static String getString(String name, String defaultValue) {
        String value = System.getenv(PREFIX + name);
        return value != null ? value : defaultValue;
    }

    /**
     * Reads one of the CLI's own variables as a flag: {@code true}, {@code yes} or {@code 1} are
     * true and {@code false}, {@code no} or {@code 0} are false, ignoring case and surrounding
     * whitespace. An unset, blank or unrecognised value yields the default.
     *
     * @param name         the name without the prefix, e.g. {@code SKIP_TLS_VERIFY}
     * @param defaultValue returned when the variable is unset or not a recognised flag value
     * @return the flag's value
     */
    public static boolean getBoolean(String name, boolean defaultValue) {
        String value = getString(name, null);
        if (value == null) {
            return defaultValue;
        }
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "true", "yes", "1" -> true;
            case "false", "no", "0" -> false;
            default -> defaultValue;
        };
    }
}
