/*
 * Implements export-key by checking the output path against the overwrite rule, creating any
 * missing parent directories, and then having the SDK write the exported key JSON for the given
 * identifier to that path. The path check and directory creation both run before the SDK call, so
 * a refused or uncreatable destination stops the command before any request is made.
 */
package co.alvovio.ankasecure.core.cli.keys;

import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;
import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/** Export key sub-command: {@code export-key} */
@Command(name="export-key", mixinStandardHelpOptions=true,
         description="Export a key's public portion plus metadata to a JSON file. Scope required: migration.exportKey")
public final class ExportKeyCmd extends BaseCmd {

    @Option(names="--kid", required=true, description="Identifier of the key to export")
    private String kid;

    @Option(names="--output-file", paramLabel="< file>", required=true,
            description="Destination file that will receive the exported JSON")
    private Path out;

    @Option(names="--force", description="Overwrite output file if it exists")
    private boolean force;

    /* ----------------------------- hooks ----------------------------- */

    /** {@inheritDoc} */
    @Override
    public String commandName() { return "export-key"; }

    /** {@inheritDoc} */
    @Override
    public void business() throws AnkaSecureSdkException, FileOutputGuard.FileOverwriteException {
        // Ensure the destination does not overwrite by accident unless --force
        FileOutputGuard.validateOutputPath(out, force, false);

        // Ensure the parent directory exists
        Path parent = out.getParent();
        // getParent returns null for a bare file name such as key.json, which resolves in the
        // current directory, so nothing needs creating; createDirectories does nothing for
        // directories that already exist.
        if (parent != null) {
            try {
                Files.createDirectories(parent);
            } catch (IOException ioe) {
                // business does not declare IOException, so the failure is rethrown unchecked with
                // the directory and the original cause attached.
                throw new IllegalStateException("Cannot create output directory: " + parent, ioe);
            }
        }
        
        ctx().sdk.exportKey(kid, out);
        // The confirmation names both the key id and the destination path.
        System.out.println(MessageFormat.format(AnkaSecureCLI.MSG.getString("exportPublicKeySuccess"), kid, out));
    }
}
