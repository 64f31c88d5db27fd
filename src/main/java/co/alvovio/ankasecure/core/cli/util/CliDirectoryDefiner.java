package co.alvovio.ankasecure.core.cli.util;

import ch.qos.logback.core.PropertyDefinerBase;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * Logback {@code PropertyDefiner} that resolves the directory the client writes its own logs to:
 * a fixed name under the caller's home directory.
 *
 * <p>Failure is never silent: a home directory that cannot be created, verified or restricted
 * registers an ERROR status, and a private temporary directory, owned by the writing process,
 * becomes the log directory for that run. Only when no private directory can be created either
 * does the definer answer with the null-byte sentinel path, so the run writes no log file.
 *
 * <p>The directory's own metadata is fenced: the owner-only permissions are asserted each time
 * ({@link OwnerOnlyPaths#restrict}) and foreign contents are rejected
 * ({@link TrustedDirectory#requireNoForeignEntries}).
 */
public final class CliDirectoryDefiner extends PropertyDefinerBase {

    private String home;

    /**
     * Answered, verbatim, when neither the home directory nor a private temporary directory can
     * be used: a name containing a null byte, which no path can carry.
     */
    static final String NO_DIRECTORY = "\u0000no-log-directory";

    /**
     * @param home the user's home directory
     */
    public void setHome(String home) {
        this.home = home;
    }

    @Override
    public String getPropertyValue() {
        String resolved = home + "/.ankasecure-crypto";
        try {
            Path directory = Path.of(home, ".ankasecure-crypto");
            resolved = directory.toString();
            if (Files.notExists(directory, LinkOption.NOFOLLOW_LINKS)) {
                if (posixFileSystem()) {
                    Files.createDirectories(directory, ownerOnlyDirectory());
                } else {
                    // No POSIX modes exist on this filesystem: a default directory.
                    Files.createDirectories(directory);
                }
            }
            Path verified = TrustedDirectory.verify(directory);
            OwnerOnlyPaths.restrict(verified, "rwx------");
            TrustedDirectory.requireNoForeignEntries(verified);
            return verified.toString();
        } catch (IOException | RuntimeException e) {
            addError("The logs are not written to " + resolved + " (" + e.getMessage()
                    + "); this run logs to a private temporary directory", e);
            return privateTemporaryDirectory(resolved);
        }
    }

    /**
     * The directory this run logs to when the home directory cannot be used: created fresh and
     * private by the writing process. Falls back to {@link #NO_DIRECTORY} only when no such
     * directory can be created either.
     */
    private String privateTemporaryDirectory(String refusedDirectory) {
        return privateTemporaryDirectory(refusedDirectory, () -> {
            Path fresh = posixFileSystem()
                    ? Files.createTempDirectory("ankasecure-crypto-",
                            ownerOnlyDirectory())
                    : Files.createTempDirectory("ankasecure-crypto-");
            OwnerOnlyPaths.restrict(fresh, "rwx------");
            return fresh;
        });
    }

    /**
     * @param create provider of the private directory; a seam so the failure branch is directly
     *               testable
     */
    String privateTemporaryDirectory(String refusedDirectory, TemporaryDirectory create) {
        try {
            return create.create().toString();
        } catch (IOException | RuntimeException e) {
            addError("No private temporary directory either (" + e.getMessage()
                    + "); this run writes no log file, and nothing to " + refusedDirectory, e);
            return NO_DIRECTORY;
        }
    }

    private static boolean posixFileSystem() {
        return FileSystems.getDefault().supportedFileAttributeViews().contains("posix");
    }

    private static FileAttribute<?> ownerOnlyDirectory() {
        return PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------"));
    }

    /** Creates a fresh private directory, or refuses. */
    @FunctionalInterface
    interface TemporaryDirectory {

        Path create() throws IOException;
    }
}
