package co.alvovio.ankasecure.sdk.exception;

import java.nio.file.Path;

/**
 * A stale write sidecar ({@code .part} file) from an interrupted prior run
 * blocks the write to the destination. Delete the indicated {@code .part} file
 * and retry, or re-run with {@code withOverwrite()}/{@code --force} to reclaim it.
 */
public final class StaleSidecarException extends AnkaSecureSdkException {

    /**
     * Both paths are transient because Path is not serializable; they read as null after
     * deserialization.
     */
    private final transient Path sidecar;
    private final transient Path destination;

    public StaleSidecarException(Path sidecar, Path destination, Throwable cause) {
        // The message names the exact .part file to delete, and it gives the destination last for
        // context.
        super(
                "A stale sidecar file from a previously interrupted operation blocks this write: "
                        + sidecar
                        + " — delete that .part file and retry, or use withOverwrite() (CLI --force) to reclaim it"
                        + " automatically. Target destination: "
                        + destination,
                cause);
        this.sidecar = sidecar;
        this.destination = destination;
    }

    /** The stale sidecar path (the {@code .part} file to delete). */
    public Path getSidecar() {
        return sidecar;
    }

    /** The destination this write was targeting. */
    public Path getDestination() {
        return destination;
    }
}
