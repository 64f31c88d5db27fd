package co.alvovio.ankasecure.sdk.exception;

import java.nio.file.Path;

/**
 * The no-clobber write ({@link co.alvovio.ankasecure.sdk.model.OverwritePolicy#FAIL_IF_EXISTS})
 * found the destination already present. Pass {@code --force} (CLI) /
 * {@code withOverwrite()} (SDK) to replace it deliberately.
 */
public final class DestinationExistsException extends AnkaSecureSdkException {

    /**
     * Transient because Path is not serializable; after deserialization this field reads as null.
     */
    private final transient Path destination;

    public DestinationExistsException(Path destination, Throwable cause) {
        // The message embeds the destination path and names both ways to replace it deliberately.
        super(
                "The output destination already exists and OverwritePolicy.FAIL_IF_EXISTS is in effect: "
                        + destination
                        + " — call withOverwrite() (or the CLI --force) to replace it",
                cause);
        this.destination = destination;
    }

    /** The destination that is already present. */
    public Path getDestination() {
        return destination;
    }
}
