package co.alvovio.ankasecure.core.cli.base;

import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;

import java.nio.file.Path;

import picocli.CommandLine;

/**
 * Abstract base for streaming-file commands.
 *
 * <p>This base has no {@code --kid} option; it provides only the shared typed
 * file options and the pre-flight overwrite guard.</p>
 */
public abstract class BaseStreamFileCmd extends BaseCmd {

    /**
     * Same options as BaseKidCryptoCmd without --kid; subclasses have to get any key from their
     * own options.
     */
    @CommandLine.Option(names = "--input-file", required = true, paramLabel = "< file>",
            description = "Source file for streaming operation")
    protected Path in;

    @CommandLine.Option(names = "--output-file", required = true, paramLabel = "< file>",
            description = "Destination file for streaming operation result")
    protected Path out;

    /**
     * Also pass this to outputSdk(force), so the SDK's overwrite setting matches the pre-flight
     * check.
     */
    @CommandLine.Option(names = "--force", description = "Overwrite output file if it exists")
    protected boolean force;

    /**
     * Pre-flight validation: fail fast before any expensive I/O begins if the target
     * file already exists and {@code --force} was not supplied.
     *
     * @return the resolved output {@link Path}
     * @throws FileOutputGuard.FileOverwriteException if the file exists and {@code --force} was not set
     */
    protected Path validateOutputPath() throws FileOutputGuard.FileOverwriteException {
        // Call this before outputSdk, so a file-exists error appears before authentication or
        // streaming starts.
        return FileOutputGuard.validateOutputPath(out, force, false);
    }
}
