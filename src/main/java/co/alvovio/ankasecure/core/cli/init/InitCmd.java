/*
 * Implements the picocli "init" subcommand. It gathers the deployment address, client identity and
 * credential options from the command line, optionally prompts for the two secrets, and hands
 * everything to CliInit.execute along with the properties loaded from the config path. The
 * credential options are collected into an EnumMap keyed by AuthSetting, with blank values
 * dropped. The prompted secrets travel as char arrays and are zeroized in a finally block once
 * that call returns or throws. The config path field and the command plumbing are inherited from
 * BaseCmd.
 */
package co.alvovio.ankasecure.core.cli.init;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.CliInit;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.sdk.auth.AuthSetting;
import co.alvovio.ankasecure.sdk.security.Zeroization;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(name = "init", mixinStandardHelpOptions = true,
        description = "Securely initialise the credential store used to authenticate against the Anka Secure API")
public final class InitCmd extends BaseCmd {

    /**
     * Each boolean option is false when its flag is absent. force, silent and insecure are passed
     * to CliInit.execute unchanged, so their effect is decided there.
     */
    @Option(names = "--force", description = "Overwrite existing credentials, even if the CLI is already initialised")
    private boolean force;

    @Option(names = "--silent", description = "Run non‑interactive; all required values must be supplied on the command line")
    private boolean silent;

    /**
     * Passed to CliInit.execute as given, and null when the flag is absent. Unlike the credential
     * options below, it is neither trimmed nor checked for blanks here.
     */
    @Option(names = "--url", paramLabel = "<url>",
            description = "Address of the ANKASecure deployment this installation talks to (e.g., https://ankasecure.example.com or ankasecure.example.com:443). May instead be set as ANKASECURE_CRYPTO_SERVER_URL in the environment. There is no default: an init that names no deployment is refused.")
    private String url;

    @Option(names = "--insecure",
            description = "Skip TLS certificate verification (for self-signed certs)")
    private boolean insecure;

    @Option(names = "--client-id", paramLabel = "<id>",
            description = "Client‑ID issued by Anka Secure (required when --silent)")
    private String clientId;

    @Option(names = "--external-token-file", paramLabel = "< file>",
            description = "File an external agent keeps the current workload token in. Re-read on every authentication, so an out-of-band refresh is picked up.")
    private String externalTokenFile;

    @Option(names = "--external-token-command", paramLabel = "<command>",
            description = "Command that prints the current workload token to standard output. Runs ONLY when ANKASECURE_ALLOW_EXTERNAL_TOKEN_COMMAND=1 is set in the environment - deliberately not settable from this configuration file.")
    private String externalTokenCommand;

    /**
     * Kept as text and forwarded without parsing, so the 1000-120000 range in the description is
     * not checked in this class and a non-numeric value reaches CliInit unchanged.
     */
    @Option(names = "--external-token-command-timeout-ms", paramLabel = "<ms>",
            description = "How long that command may take (1000-120000, default 10000)")
    private String externalTokenCommandTimeoutMillis;

    @Option(names = "--external-issuer", paramLabel = "<url>",
            description = "The workload's OWN authorization server, as an https origin and path. Its presence is what declares the client-credentials credential: this CLI asks that server for a token and presents it to ANKASecure.")
    private String externalIssuer;

    @Option(names = "--external-client-id", paramLabel = "<id>",
            description = "The client id registered at that external authorization server. A different value on a different hop from --client-id, which stays the ANKASecure actor UUID (required with --external-issuer)")
    private String externalClientId;

    @Option(names = "--external-audience", paramLabel = "<audience>",
            description = "The audience the external authorization server must mint the token for. One of --external-audience or --external-scope is required with --external-issuer: they are the two spellings of one question and which one a server understands is that server's own design. ANKASecure matches the audience by exact equality over the members of aud, and a mismatch is answered by a 401 that names no cause - so copy this value from the ANKASecure console; do not compose it by hand.")
    private String externalAudience;

    @Option(names = "--external-scope", paramLabel = "<scope>",
            description = "The scope to request from the external authorization server. One of --external-audience or --external-scope is required with --external-issuer: audience is an Auth0 extension, while Entra has no audience parameter at all and derives the same thing from scope=<resource>/.default.")
    private String externalScope;

    /**
     * This is only a flag. When it is set, business() asks for the external secret through
     * SecretPrompt, which reads without echo on a console and reads a line from standard input
     * otherwise; when it is unset, null is passed on.
     */
    @Option(names = "--external-client-secret",
            description = "The client secret for that external registration (required with --external-issuer). Takes NO value on the command line: invoke the flag alone to be prompted interactively. For --silent / CI invocations, set the ANKASECURE_EXTERNAL_CLIENT_SECRET env var - an inline value is world-readable in the OS process listing, so this option does not accept one.")
    private boolean promptExternalClientSecret;


    @Option(names = "--actor-key-file", paramLabel = "< file>",
            description = "Private JWK for a registered key pair; the assertion is signed locally and the key never leaves this process")
    private String actorKeyFile;

    @Option(names = "--expected-audience", paramLabel = "<audience>",
            description = "The audience this deployment returned when the key pair was registered (required with --actor-key-file)")
    private String expectedAudience;

    /**
     * Works the same way as the external secret flag: set means business() prompts for the secret,
     * unset means null reaches CliInit.execute.
     */
    @Option(names = "--client-secret",
            description = "Client-secret issued by Anka Secure. Takes NO value on the command line: invoke the flag alone to be prompted interactively. For --silent / CI invocations, set the ANKASECURE_CLIENT_SECRET env var - an inline value is world-readable in the OS process listing, so this option does not accept one.")
    private boolean promptClientSecret;

    @Override public String commandName() { return "init"; }

    /*
     * The credential options as given, trimmed; an empty or blank option
     * stands for its absence.
     */
    private Map<AuthSetting, String> credentialSettings() {
        // An EnumMap iterates in AuthSetting declaration order, not in the order of these calls.
        // It holds only the options that put accepted, so an init with no credential options
        // yields an empty map.
        Map<AuthSetting, String> settings = new EnumMap<>(AuthSetting.class);
        put(settings, AuthSetting.EXTERNAL_TOKEN_FILE, externalTokenFile);
        put(settings, AuthSetting.EXTERNAL_TOKEN_COMMAND, externalTokenCommand);
        put(settings, AuthSetting.EXTERNAL_TOKEN_COMMAND_TIMEOUT_MILLIS, externalTokenCommandTimeoutMillis);
        put(settings, AuthSetting.EXTERNAL_ISSUER, externalIssuer);
        put(settings, AuthSetting.EXTERNAL_CLIENT_ID, externalClientId);
        put(settings, AuthSetting.EXTERNAL_AUDIENCE, externalAudience);
        put(settings, AuthSetting.EXTERNAL_SCOPE, externalScope);
        put(settings, AuthSetting.ACTOR_KEY_FILE, actorKeyFile);
        put(settings, AuthSetting.EXPECTED_AUDIENCE, expectedAudience);
        return settings;
    }

    private static void put(Map<AuthSetting, String> into, AuthSetting setting, String value) {
        // Blank counts as absent: a value of "   " adds no entry, while " /run/token " is stored
        // as "/run/token".
        if (value != null && !value.isBlank()) into.put(setting, value.trim());
    }

    @Override public void business() throws IOException {
        // Loaded before any prompt, so a failure reading the configuration ends the command before
        // a secret is asked for.
        Properties props = CliIo.loadPropertiesForInteractive(overrideConfigPath);
        // Read before the try block. If this prompt throws there is nothing to clear yet, and
        // everything after it runs under the finally that clears it.
        char[] clientSecret = promptClientSecret ? SecretPrompt.read("Client secret") : null;
        char[] externalClientSecret = null;

        // Both secrets are cleared once init has run, whether or not it succeeded.
        try {
            // Prompted inside the try so that an exception here still clears the client secret
            // read above.
            externalClientSecret = promptExternalClientSecret
                    ? SecretPrompt.read("External client secret") : null;
            // Either secret array is null when its flag was not given. The credential map is built
            // from the option fields at this point.
            CliInit.execute(props, force, silent, url, insecure, clientId, clientSecret,
                    externalClientSecret, overrideConfigPath, credentialSettings());
        } finally {
            // Clears the arrays in place after CliInit.execute returns or throws, so any code
            // still holding a reference to them sees only cleared contents.
            Zeroization.zeroize(clientSecret);
            Zeroization.zeroize(externalClientSecret);
        }
    }
}
