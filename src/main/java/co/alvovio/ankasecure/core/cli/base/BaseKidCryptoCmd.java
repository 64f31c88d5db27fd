package co.alvovio.ankasecure.core.cli.base;

import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;

import java.nio.file.Path;

import picocli.CommandLine;

/**
 * Abstract base for commands that operate on a key ID (kid) and an input/output file path.
 *
 * <p>Provides:</p>
 * <ul>
 *   <li>Shared {@code --kid}, {@code --input-file}, {@code --output-file}, {@code --force} options</li>
 *   <li>{@link #validateOutputPath()} helper for pre-flight overwrite checks</li>
 * </ul>
 */
public abstract class BaseKidCryptoCmd extends BaseCmd {

    /**
     * A kid is required, so Picocli rejects the command before business() runs when it is absent.
     */
    @CommandLine.Option(names = "--kid", required = true,
            description = "Key identifier used by the operation")
    protected String kid;

    /**
     * Field names in and out match those in BaseStreamFileCmd, so subclasses of either base read
     * the same fields.
     */
    @CommandLine.Option(names = "--input-file", required = true, paramLabel = "< file>",
            description = "Source file for the operation")
    protected Path in;

    @CommandLine.Option(names = "--output-file", required = true, paramLabel = "< file>",
            description = "Destination file for the operation result")
    protected Path out;

    /**
     * The same flag should be passed to outputSdk(force), so the SDK's own overwrite behaviour
     * agrees with this pre-flight check.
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
        // The third argument is always false here; the value returned should be used as the output
        // target.
        return FileOutputGuard.validateOutputPath(out, force, false);
    }
}
