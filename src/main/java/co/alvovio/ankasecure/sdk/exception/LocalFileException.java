package co.alvovio.ankasecure.sdk.exception;

import java.nio.file.Path;
import java.util.Objects;

/**
 * The SDK could not read or write a local file or directory.
 */
public final class LocalFileException extends AnkaSecureSdkException {

    private static final long serialVersionUID = 1L;

    /** Whether the failed access was a read or a write. */
    public enum Access { READ, WRITE }

    /**
     * Transient because Path is not serializable; it may be null both when given as null and after
     * deserialization.
     */
    private final transient Path path;
    private final Access access;

    public LocalFileException(final Path path, final Access access, final Throwable cause) {
        // Access must be non-null, since the message text depends on it; a null path is allowed
        // and described as "an unnamed local file".
        super(describe(path, Objects.requireNonNull(access, "access")), cause);
        this.path = path;
        this.access = access;
    }

    private static String describe(final Path path, final Access access) {
        final String where = path != null ? path.toString() : "an unnamed local file";
        return access == Access.READ
            ? "The local file " + where + " could not be read. Check that it exists and "
                + "that this process may read it, then retry."
            : "The local file " + where + " could not be written. Check that the directory "
                + "exists and is writable, that the disk has free space and that no other "
                + "process holds the file, then retry.";
    }

    /** The local file or directory that could not be accessed; may be {@code null}. */
    public Path getPath() {
        return path;
    }

    /** Whether the failed access was a read or a write. */
    public Access getAccess() {
        return access;
    }
}
