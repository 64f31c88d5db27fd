package co.alvovio.ankasecure.core.cli.session;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.CliConfigFile;
import co.alvovio.ankasecure.core.cli.util.CliCredentials;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.sdk.auth.AuthSetting;
import co.alvovio.ankasecure.sdk.auth.TokenSourceChain;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.InvalidInputException;
import co.alvovio.ankasecure.sdk.transport.PqcTransportConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import picocli.CommandLine;

/**
 * Implements {@code view-session}. Displays the configured connection values
 * — server endpoint, TLS verification, configured credential, OAuth issuer — plus
 * the <em>stored</em> credential ciphertexts (each one's purpose) and the at-rest
 * protection of the config file. The encrypted values are never decoded.
 *
 * <p>The "At rest" block states what is and is not claimed. The stored values sit
 * in the config file encrypted under a key derived from values held <em>in that
 * same file</em> (see {@link CliConfigFile}), so what actually protects their
 * confidentiality is the file's owner-only permissions.
 *
 * @see co.alvovio.ankasecure.core.cli.base.BaseCmd
 */
@CommandLine.Command(name = "view-session", mixinStandardHelpOptions = true,
        description = "Display current session and configuration details")
public final class ViewSessionCmd extends BaseCmd {

    @Override
    public String commandName() {
        return "view-session";
    }

    @Override
    public void business() {
        // Every value shown below comes from this one Properties load; nothing else is reread,
        // apart from the file-existence check.
        Properties props = CliIo.loadPropertiesForInteractive(overrideConfigPath);

        System.out.println();
        System.out.println("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        System.out.println("\u2551                     Current Session                        \u2551");
        System.out.println("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        System.out.println();

        // Every value below comes from the configuration file, with defaults
        // where a value is absent.
        String scheme = props.getProperty("openapi.scheme", "https");
        String host = props.getProperty("openapi.host", "localhost");
        String port = props.getProperty("openapi.port", "443");
        System.out.println("  Server:      " + scheme + "://" + host + ":" + port);
        // Only the exact lowercase string "true" counts as disabled here; "TRUE" or " true" prints
        // "Enabled".
        String insecure = props.getProperty("openapi.insecureSkipTlsVerify", "false");
        System.out.println("  TLS Verify:  "
                + (insecure.equals("true") ? "Disabled (insecure)" : "Enabled"));
        // The credential the token-source chain selects from this file.
        System.out.println("  Credential:  " + describeConfiguredCredential(props));
        String issuer = props.getProperty(
                AuthSetting.EXTERNAL_ISSUER.propertyKey(), "");
        // A blank issuer is treated like an absent one, so the line is omitted rather than printed
        // empty.
        if (!issuer.isBlank()) {
            System.out.println("  Issuer:      " + issuer);
        }

        // Which ciphertexts exist decides the three-way branch below; a file can be initialised
        // yet hold none.
        List<String> stored = storedCiphertextKeys(props);
        if (!stored.isEmpty()) {
            System.out.println("  Credentials: Initialized");
            System.out.println("  Stored:      " + String.join(", ", stored));
            for (String key : stored) {
                System.out.println("               " + key + " - " + describeCiphertextKey(key));
            }
            // This wording must stay consistent with the caveat constant: the cipher does not make
            // the values confidential.
            System.out.println("  At rest:     Obfuscated, NOT confidential");
            System.out.println("  Cipher:      AES-256-GCM, PBKDF2 (150,000 iterations)");
            // The caveat and the next two lines form one sentence; editing one without the others
            // breaks the message.
            System.out.println("  ⚠ " + CREDENTIAL_PROTECTION_CAVEAT);
            System.out.println("    anyone who can read the file can recover these credentials.");
            System.out.println("    What protects them is the file's owner-only permissions.");
        } else if (CliIo.isCliInitialized(props)) {
            // Initialised, but no client secret is stored.
            System.out.println("  Credentials: No client secret stored");
            System.out.println("  At rest:     Nothing to protect here - the credential named above carries no secret this file holds.");
        } else {
            System.out.println("  Credentials: Not initialized");
            System.out.println();
            System.out.println("  ⚠ Please run 'init' command to set up credentials");
        }

        // The path is resolved again from the same override used for loading, so the location
        // shown is the file that was read.
        String configPath = CliIo.resolveConfigPath(overrideConfigPath);
        File configFile = new File(configPath);
        System.out.println("  Location:    " + configPath);
        System.out.println("  File Exists: " + (configFile.exists() ? "Yes" : "No"));

        // PQC transport summary, shown only when the configured flag is true.
        if (Boolean.parseBoolean(props.getProperty("pqc.transport.enabled", "false"))) {
            System.out.println();
            System.out.println("  PQC Transport: Enabled");
            System.out.println("  KEM Algorithm: " + describeKemAlgorithm(props));
        }

        System.out.println();
    }

    /**
     * Names the KEM algorithm the transport will use. An unsupported value is
     * shown as configured, together with the list of supported algorithms.
     */
    private static String describeKemAlgorithm(Properties props) {
        // The value may be null; how resolveKemAlgorithm treats null decides whether a default or
        // the fallback text is shown.
        String configured = props.getProperty("pqc.kem.algorithm");
        try {
            return PqcTransportConfig.resolveKemAlgorithm(configured);
        } catch (InvalidInputException unsupported) {
            // Only InvalidInputException is caught; any other failure from the resolver propagates
            // out of business().
            return configured + " (not supported; supported: "
                    + String.join(", ", PqcTransportConfig.supportedKemAlgorithms()) + ")";
        }
    }

    /** The at-rest caveat: the values are ciphertext, but the key to them is
     *  derived from the same file, so confidentiality rests on the file
     *  permissions. */
    static final String CREDENTIAL_PROTECTION_CAVEAT =
            "The key is derived from values stored in this same file, so";

    /** What a stored value is <em>for</em>. */
    static String describeCiphertextKey(String key) {
        // The default arm must return the same text as FALLBACK_CIPHERTEXT_DESCRIPTION; keep the
        // two in step.
        return switch (key) {
            case "clientSecretEnc"         -> "its ANKASecure client secret";
            case "clientIdEnc"             -> "the ANKASecure actor this installation presents";
            case "externalClientSecretEnc" -> "this workload's own secret at the issuer named above";
            default                        -> "a secret this file holds";
        };
    }

    /** Description of a stored value that has no more specific one. */
    static final String FALLBACK_CIPHERTEXT_DESCRIPTION = "a secret this file holds";

    /**
     * The credential the token-source chain selects from this configuration,
     * with its mechanism; an ambiguous configuration is reported as such rather
     * than as an absence.
     */
    private static String describeConfiguredCredential(Properties props) {
        try {
            // An empty selection prints "none configured"; an SDK exception means more than one
            // credential matched, and it is reported instead of failing the command.
            return TokenSourceChain.selected(CliCredentials.from(props))
                    .map(link -> link.name() + "  (" + link.mechanism() + ")")
                    .orElse("none configured");
        } catch (AnkaSecureSdkException ambiguous) {
            return "AMBIGUOUS - " + ambiguous.getMessage();
        }
    }

    /**
     * The ciphertext keys present and non-blank in the configuration, in
     * {@link CliConfigFile#CIPHERTEXT_KEYS CliConfigFile}'s order.
     */
    private static List<String> storedCiphertextKeys(Properties props) {
        List<String> present = new ArrayList<>();
        // Iterating the CIPHERTEXT_KEYS constant, not the properties, keeps the output order fixed
        // and ignores unrelated keys.
        for (String key : CliConfigFile.CIPHERTEXT_KEYS) {
            String value = props.getProperty(key);
            // A key set to an empty or whitespace value counts as not stored.
            if (value != null && !value.isBlank()) {
                present.add(key);
            }
        }
        return present;
    }
}
