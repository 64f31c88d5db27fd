package co.alvovio.ankasecure.core.cli;

import co.alvovio.ankasecure.cli.common.parse.ParseErrorReporting;
import co.alvovio.ankasecure.cli.common.version.ManifestVersionProvider;
import co.alvovio.ankasecure.core.cli.crypto.DecryptFileCmd;
import co.alvovio.ankasecure.core.cli.crypto.DecryptVerifyFileCmd;
import co.alvovio.ankasecure.core.cli.crypto.EncryptFileCmd;
import co.alvovio.ankasecure.core.cli.crypto.ReencryptFileCmd;
import co.alvovio.ankasecure.core.cli.crypto.ResignFileCmd;
import co.alvovio.ankasecure.core.cli.crypto.SignEncryptFileCmd;
import co.alvovio.ankasecure.core.cli.crypto.SignFileCmd;
import co.alvovio.ankasecure.core.cli.crypto.VerifySignatureCmd;
import co.alvovio.ankasecure.core.cli.init.InitCmd;
import co.alvovio.ankasecure.core.cli.interactive.CryptoInteractiveMode;
import co.alvovio.ankasecure.core.cli.keys.GetCryptoLimitsCmd;
import co.alvovio.ankasecure.core.cli.keys.GetKeyMetadataCmd;
import co.alvovio.ankasecure.core.cli.keys.GetSupportedAlgorithmsCmd;
import co.alvovio.ankasecure.core.cli.keys.ListKeysCmd;
import co.alvovio.ankasecure.core.cli.pkcs7.AnalyzePkcs7Cmd;
import co.alvovio.ankasecure.core.cli.pkcs7.AnalyzePkcs7StreamCmd;
import co.alvovio.ankasecure.core.cli.pkcs7.ConvertPkcs7Cmd;
import co.alvovio.ankasecure.core.cli.pkcs7.ConvertPkcs7StreamCmd;
import co.alvovio.ankasecure.core.cli.session.ViewSessionCmd;
import co.alvovio.ankasecure.core.cli.streaming.DecryptFileStreamCmd;
import co.alvovio.ankasecure.core.cli.streaming.DecryptVerifyFileStreamCmd;
import co.alvovio.ankasecure.core.cli.streaming.EncryptFilePublicKeyStreamCmd;
import co.alvovio.ankasecure.core.cli.streaming.EncryptFileStreamCmd;
import co.alvovio.ankasecure.core.cli.streaming.ReencryptFileStreamCmd;
import co.alvovio.ankasecure.core.cli.streaming.ResignFileStreamCmd;
import co.alvovio.ankasecure.core.cli.streaming.SignEncryptFileStreamCmd;
import co.alvovio.ankasecure.core.cli.streaming.SignFileStreamCmd;
import co.alvovio.ankasecure.core.cli.streaming.VerifySignaturePublicKeyStreamCmd;
import co.alvovio.ankasecure.core.cli.streaming.VerifySignatureStreamCmd;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine;

/**
 * AnkaSecure command-line interface root.
 *
 * <p>{@code -i} opens the recommended interactive menu. Without arguments it prints the usage text.
 * Exiting from interactive mode terminates the short-lived CLI process.
 */
@CommandLine.Command(
        name = "AnkaSecureCLI",
        mixinStandardHelpOptions = true,
        versionProvider = ManifestVersionProvider.class,
        // INHERIT passes the root's options down to the subcommands, so an option placed before
        // the subcommand name still reaches it.
        scope = CommandLine.ScopeType.INHERIT,
        description = "Post-Quantum Cryptography Command-Line Interface",
        // The help groups these by package (see GroupedCommandListRenderer).
        subcommands = {
                // Getting started.
                InitCmd.class,
                ViewSessionCmd.class,

                // Keys, algorithms and limits (read-only).
                ListKeysCmd.class,
                GetKeyMetadataCmd.class,
                GetSupportedAlgorithmsCmd.class,
                GetCryptoLimitsCmd.class,

                // Cryptographic operations in compact mode.
                EncryptFileCmd.class,
                DecryptFileCmd.class,
                SignFileCmd.class,
                VerifySignatureCmd.class,
                SignEncryptFileCmd.class,
                DecryptVerifyFileCmd.class,
                ReencryptFileCmd.class,
                ResignFileCmd.class,

                // Large file operations in streaming mode.
                EncryptFileStreamCmd.class,
                DecryptFileStreamCmd.class,
                SignFileStreamCmd.class,
                VerifySignatureStreamCmd.class,
                SignEncryptFileStreamCmd.class,
                DecryptVerifyFileStreamCmd.class,
                ReencryptFileStreamCmd.class,
                ResignFileStreamCmd.class,
                EncryptFilePublicKeyStreamCmd.class,
                VerifySignaturePublicKeyStreamCmd.class,

                // PKCS#7/CMS migration.
                AnalyzePkcs7Cmd.class,
                AnalyzePkcs7StreamCmd.class,
                ConvertPkcs7Cmd.class,
                ConvertPkcs7StreamCmd.class
        }
)
public final class AnkaSecureCLI implements Runnable {

    // Process exit codes for command-line usage. 0 = success; non-zero values make errors
    // distinguishable in scripts and supplement the human-readable messages.
    public static final int EXIT_SUCCESS          = 0;
    // A value of 1 matches picocli's usual invalid-input code; execution failures are given 3 so
    // the two stay distinct.
    public static final int EXIT_INVALID_ARGUMENTS = 1;
    public static final int EXIT_COMMAND_NOT_FOUND = 2;
    public static final int EXIT_EXECUTION_ERROR   = 3;

    public static final ResourceBundle MSG = ResourceBundle.getBundle("messages");
    // User-facing messages go to USER_LOG; developer diagnostics go to DEV_LOG.
    public static final Logger USER_LOG = LoggerFactory.getLogger("co.alvovio.cli.user");
    public static final Logger DEV_LOG  = LoggerFactory.getLogger("co.alvovio.cli.dev");

    @CommandLine.Spec
    public CommandLine.Model.CommandSpec spec;

    /** Launches the interactive mode (the recommended way). */
    @CommandLine.Option(names = {"-i", "--interactive"},
            description = "Launch interactive menu mode (⭐ RECOMMENDED)")
    private boolean interactive;

    /**
     * Entry point.
     *
     * @param args command-line arguments
     */
    public static void main(String[] args) {
        // The exit code returned by picocli becomes the process exit code, so scripts can
        // distinguish failures without parsing messages.
        System.exit(commandLine().execute(args));
    }

    /**
     * Builds the fully wired command line without executing or exiting — the same
     * configuration {@link #main} runs.
     */
    public static CommandLine commandLine() {
        // An exception escaping a command is logged for developers, reported briefly to the user
        // and mapped to EXIT_EXECUTION_ERROR instead of picocli's default 1, which here means a
        // usage error.
        CommandLine cmd = new CommandLine(new AnkaSecureCLI())
                .setCaseInsensitiveEnumValuesAllowed(true)
                .setExecutionExceptionHandler((ex, cmdLine, pr) -> {
                    // The stack trace goes to DEV_LOG only; the user gets the extracted message.
                    DEV_LOG.trace("Unhandled exception", ex);
                    // Only the extracted message is shown to the user, and the full exception
                    // stays at trace level on DEV_LOG.
                    USER_LOG.error(java.text.MessageFormat.format(
                            MSG.getString("errorExecutingCommandShort"),
                            SdkErrorHandler.extractMessage(ex)));
                    return EXIT_EXECUTION_ERROR;
                });
        // The renderer throws for any subcommand whose package has no group, so a new command
        // package must be added to GROUP_BY_PACKAGE.
        cmd.getHelpSectionMap().put("commandList", new GroupedCommandListRenderer());
        cmd.getHelpSectionMap().remove("commandListHeading");
        // The handler is installed last so that main and the tests share one configuration.
        return ParseErrorReporting.install(cmd);
    }

    /** Renders the command list in the help grouped under headings by command package. */
    static class GroupedCommandListRenderer implements CommandLine.IHelpSectionRenderer {

        private static final String GETTING_STARTED = "GETTING STARTED";
        private static final Map<String, String> GROUP_BY_PACKAGE = new LinkedHashMap<>();

        static {
            // Two packages map to the same heading; LinkedHashMap keeps the first insertion order
            // for the headings.
            GROUP_BY_PACKAGE.put(InitCmd.class.getPackageName(), GETTING_STARTED);
            GROUP_BY_PACKAGE.put(ViewSessionCmd.class.getPackageName(), GETTING_STARTED);
            GROUP_BY_PACKAGE.put(ListKeysCmd.class.getPackageName(), "KEYS, ALGORITHMS AND LIMITS (read-only)");
            GROUP_BY_PACKAGE.put(EncryptFileCmd.class.getPackageName(), "CRYPTOGRAPHIC OPERATIONS (compact)");
            GROUP_BY_PACKAGE.put(EncryptFileStreamCmd.class.getPackageName(), "LARGE FILE OPERATIONS (streaming)");
            GROUP_BY_PACKAGE.put(AnalyzePkcs7Cmd.class.getPackageName(), "PKCS#7/CMS MIGRATION");
        }

        @Override
        public String render(CommandLine.Help help) {
            CommandLine.Model.CommandSpec spec = help.commandSpec();
            if (spec.subcommands().isEmpty()) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            sb.append(System.lineSeparator());
            sb.append("Commands:");
            sb.append(System.lineSeparator());

            // Headings keep their declaration order.
            Map<String, List<CommandLine>> groups = new LinkedHashMap<>();
            // Headings are seeded in map order before the subcommands are placed, so the help
            // order follows GROUP_BY_PACKAGE rather than the subcommand declaration order.
            for (String heading : GROUP_BY_PACKAGE.values()) {
                groups.putIfAbsent(heading, new ArrayList<>());
            }
            for (CommandLine subcommand : spec.subcommands().values()) {
                Class<?> commandClass = subcommand.getCommandSpec().userObject().getClass();
                String heading = GROUP_BY_PACKAGE.get(commandClass.getPackageName());
                // This fails loudly instead of leaving the command out of the help, so an
                // ungrouped command cannot disappear from the listing silently.
                if (heading == null) {
                    throw new IllegalStateException("No help group for the command class " + commandClass.getName());
                }
                groups.get(heading).add(subcommand);
            }

            for (Map.Entry<String, List<CommandLine>> entry : groups.entrySet()) {
                // An empty group is skipped so that no heading is printed without commands under
                // it.
                if (!entry.getValue().isEmpty()) {
                    sb.append(System.lineSeparator());
                    sb.append(entry.getKey()).append(":");
                    sb.append(System.lineSeparator());
                    for (CommandLine subcmd : entry.getValue()) {
                        appendCommandHelp(sb, subcmd, help);
                    }
                }
            }
            return sb.toString();
        }

        private void appendCommandHelp(StringBuilder sb, CommandLine subcmd, CommandLine.Help help) {
            String name = subcmd.getCommandName();
            // Only the first description line is shown; a command with no description gets an
            // empty string.
            String description = subcmd.getCommandSpec().usageMessage().description().length > 0
                    ? subcmd.getCommandSpec().usageMessage().description()[0] : "";
            // A name longer than 35 characters is not cut off; it pushes its description to the
            // right.
            sb.append(String.format("  %-35s %s", name, description));
            sb.append(System.lineSeparator());
        }
    }

    @Override
    public void run() {
        if (!interactive) {
            // Without -i, a subcommand was expected. Print the usage text and exit normally so an
            // accidental launch does not look like a crash.
            spec.commandLine().usage(System.out);
            return;
        }
        // Properties are loaded here so a missing config reports as a handled startup error.
        try {
            // A null argument is passed to the helper as it stands.
            java.util.Properties props = CliIo.loadPropertiesForInteractive(null);
            new CryptoInteractiveMode(props).start();
        } catch (Exception e) {
            System.err.println("Error starting interactive mode: "
                    + SdkErrorHandler.extractMessage(e));
            // The process exits here directly instead of returning, because run() has no exit code
            // to give back.
            System.exit(EXIT_EXECUTION_ERROR);
        }
    }

    /** Loaded properties together with an authenticated SDK. */
    static final class Context {
        final Properties props;
        final AuthenticatedSdk sdk;
        Context(Properties props, AuthenticatedSdk sdk) { this.props = props; this.sdk = sdk; }
    }
}
