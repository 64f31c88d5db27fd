package co.alvovio.ankasecure.core.cli.base;

import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;
import co.alvovio.ankasecure.core.cli.util.CliIo;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.DestinationExistsException;
import co.alvovio.ankasecure.sdk.exception.StreamIntegrityException;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.concurrent.Callable;

import picocli.CommandLine;

/**
 * Abstract base class for all CLI commands.                        <br/>
 * Centralises:                                                     <br/>
 *  - configuration loading/validation                               <br/>
 *  - SDK authentication (cached per command instance)               <br/>
 *  - exception handling &amp; exit-code management                  <br/>
 *                                                                   <br/>
 * Sub-classes must override {@link #commandName()}, and implement {@link #business()}
 */
public abstract class BaseCmd implements Callable<Integer> {

    /* ───────────────────────────────────────────────────────── */
    /* Picocli injection */

    @CommandLine.Spec
    public CommandLine.Model.CommandSpec spec;

    /**
     * Picocli injects the parent command here; ctx() reads its spec to build the
     * ExecutionException when the CLI is not initialised.
     */
    @CommandLine.ParentCommand
    public AnkaSecureCLI root;

    /** Command-specific override for the CLI configuration file. */
    @CommandLine.Option(names = "--config-path", paramLabel = "< file>", description = "Override cli.properties location")
    protected String overrideConfigPath;

    /* ───────────────────────────────────────────────────────── */
    /* Runtime context (SDK + properties) cached per Picocli execution */
    public static final class Context {

        /**
         * Holds the loaded configuration; it is never null once a Context exists, because loading
         * either succeeds or exits.
         */
        public final Properties props;
        /**
         * Null for the 'init' command, which never authenticates, so callers of outputSdk must not
         * be 'init'.
         */
        public final AuthenticatedSdk sdk;

        public Context(Properties p, AuthenticatedSdk s) {
            props = p;
            sdk = s;
        }
    }
    /**
     * Built on first use and then reused, so configuration loading and authentication happen at
     * most once per command object.
     */
    private Context ctx; // initialised lazily

    /** Returns loaded properties and authenticated SDK. Executes once per command. */
    protected Context ctx() throws AnkaSecureSdkException {
        if (ctx == null) {
            // A bad or missing configuration ends the process inside this call instead of
            // returning, so the lines below always see usable properties.
            Properties p = CliIo.loadPropertiesOrExit(overrideConfigPath);
            // allow 'init' to proceed even when not yet initialised
            if (!"init".equals(commandName()) && !CliIo.isCliInitialized(p)) {
                System.err.println(AnkaSecureCLI.MSG.getString("cliNotInitialized"));
                System.err.println(AnkaSecureCLI.MSG.getString("cliRunInitFirst"));
                // The user-facing text is printed just above; call() maps this exception to exit
                // code 3 without printing again, so the message appears only once.
                throw new CommandLine.ExecutionException(root.spec.commandLine(), "CLI not initialised");
            }
            AuthenticatedSdk sdk = null;
            if (! "init".equals(commandName())) {
                // 'init' runs without an authenticated SDK
                sdk = CliIo.authenticateAndGetSdk(p);
            }
            // Caching only after both steps succeed means a failed attempt leaves ctx null, and a
            // later call retries from scratch.
            ctx = new Context(p, sdk);
        }
        return ctx;
    }
    /**
     * Returns the authenticated SDK, optionally configured to overwrite existing
     * output files.
     *
     * @param overwrite whether existing output files may be overwritten
     * @return the authenticated SDK (possibly with overwrite enabled)
     */
    protected final AuthenticatedSdk outputSdk(boolean overwrite) throws AnkaSecureSdkException {
        AuthenticatedSdk base = ctx().sdk;
        // With overwrite false the cached SDK is returned unchanged; with true a derived instance
        // is returned, and the cached one is left as it is.
        return overwrite ? base.withOverwrite() : base;
    }

    /* ───────────────────────────────────────────────────────── */
    /*  Abstract / overridable                                  */
    /** name shown in log & error messages. */
    public abstract String commandName();

    /** business logic provided by sub-classes. 
     * Implementations may throw any exception; {@link #call()} translates 
     * SDK-specific exceptions into exit codes centrally. */
    public abstract void business() throws Exception;

    /* ───────────────────────────────────────────────────────── */
    /*  Template: call() -> handles context & errors            */
    @Override
    public final Integer call() {
        // Catch order matters: the specific SDK exceptions must precede AnkaSecureSdkException and
        // Exception, or their dedicated messages would never be used.
        try {
            business();
            // Exit codes: 0 for success, 1 for bad command-line parameters, and 3 for every other
            // failure.
            return 0;                             // success
        } catch (CommandLine.ParameterException pe) {
            AnkaSecureCLI.USER_LOG.error(pe.getMessage());
            return 1;
        } catch (CommandLine.ExecutionException ee) {
            // Message already printed where the exception was raised – exit code 3
            return 3;
        } catch (FileOutputGuard.FileOverwriteException foe) {
            AnkaSecureCLI.USER_LOG.error(SdkErrorHandler.extractMessage(foe));
            return 3;
        } catch (StreamIntegrityException sie) {
            AnkaSecureCLI.USER_LOG.error(SdkErrorHandler.streamIntegrityMessage(sie));
            return 3;
        } catch (DestinationExistsException dee) {
            AnkaSecureCLI.USER_LOG.error(SdkErrorHandler.destinationExistsMessage(dee));
            return 3;
        } catch (AnkaSecureSdkException sdkEx) {
            // Generic SDK errors are printed through the shared handler, keyed by the command
            // name.
            CliIo.handleError(commandName(), sdkEx);
            return 3;
        } catch (Exception ex) {
            // Log full stack trace at trace level to dev log for troubleshooting
            AnkaSecureCLI.DEV_LOG.trace("Unhandled exception in {}", commandName(), ex);
            // Print first human-readable line on user log
            AnkaSecureCLI.USER_LOG.error(MessageFormat.format(AnkaSecureCLI.MSG.getString("errorExecutingCommandShort"), SdkErrorHandler.extractMessage(ex)));
            // Any unrecognised exception becomes exit code 3 with a one-line message; the stack
            // trace goes only to the dev log at trace level.
            return 3;
        }    
    }
}
