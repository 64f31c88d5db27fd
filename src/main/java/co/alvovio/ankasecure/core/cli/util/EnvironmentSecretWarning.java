package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.sdk.auth.AuthSetting;

/**
 * Warns when a secret arrives through the process environment, where it stays readable for the life
 * of the process. It is a warning rather than a refusal, and it goes to standard error, so a script
 * reading the command's output never sees it; the text names the variable the secret came from.
 */
public final class EnvironmentSecretWarning {
    private EnvironmentSecretWarning() { }

    /**
     * Prints the warning to standard error when the named variable carries a secret.
     *
     * @param setting the auth setting whose value is about to be read from the environment
     */
    public static void warnIfSupplied(AuthSetting setting) {
        // When the variable is unset the null default is returned, and in that case nothing is
        // printed.
        String value = EnvironmentVariableLoader.get(setting, null);
        // Only a non-blank value counts as a supplied secret; an empty variable causes no warning.
        if (value == null || value.isBlank()) {
            return;
        }
        System.err.println(message(setting));
    }

    /**
     * The warning text for a setting. The named flag is the interactive alternative that prompts for
     * the secret instead of reading it from the environment.
     *
     * @param setting the secret the warning is about
     * @return the warning, without the trailing newline
     */
    static String message(AuthSetting setting) {
        // Any setting other than the external client secret gets the --client-secret flag in its
        // text.
        String flag = setting == AuthSetting.EXTERNAL_CLIENT_SECRET
                ? "--external-client-secret" : "--client-secret";
        return "Warning: " + setting.environmentVariable() + " supplies a secret, and it stays readable in this process's environment,"
                + " and in the operating system's copy of it, for the life of the process."
                + " For interactive use, run init with " + flag + " to be prompted for it instead;"
                + " for --silent and CI this variable is the only input, with that exposure.";
    }
}
