package co.alvovio.ankasecure.sdk.internal.util;

import co.alvovio.ankasecure.sdk.exception.LocalFileException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

/**
 * Checks paths before file I/O so failures show up as LocalFileException with the matching access
 * mode.
 */
public final class FileValidator {

  /** The validator is a stateless utility: only its static checks exist, so it is never instantiated. */
  private FileValidator() {
    /* private utility constructor — not meant to be instantiated. */
  }

  /**
   * Ensures that {@code path} resolves to an existing, readable regular file; throws if missing, not regular, or
   * not readable.
   *
   * @param path the file path to validate
   * @throws NullPointerException if path is null
   * @throws LocalFileException if not a readable regular file
   */
  public static void ensureReadable(Path path) {
    Objects.requireNonNull(path, "path");
    // These checks are point-in-time; the file can still change before it is opened, so the later
    // read can still fail.
    if (!Files.exists(path) || !Files.isRegularFile(path) || !Files.isReadable(path)) {
      throw new LocalFileException(path, LocalFileException.Access.READ, null);
    }
  }

  /**
   * Ensures that {@code path} is writable when possible. If it has a parent, the parent must exist and be a
   * directory. If the file exists, it must be writable. If the file does not exist yet, the write is allowed to be
   * attempted.
   *
   * @param path the file path to validate
   * @throws NullPointerException if path is null
   * @throws LocalFileException if the parent is missing or not a directory, or the existing file is not writable
   */
  public static void ensureWritable(Path path) {
    Objects.requireNonNull(path, "path");
    // The parent directory must exist and be a directory.
    Path parent = path.getParent();
    // A relative name with no parent, such as "out.bin", skips this check and resolves against the
    // working directory.
    if (parent != null && (!Files.exists(parent) || !Files.isDirectory(parent))) {
      throw new LocalFileException(path, LocalFileException.Access.WRITE, null);
    }
    // If the file exists, ensure we can write to it.
    if (Files.exists(path) && !Files.isWritable(path)) {
      throw new LocalFileException(path, LocalFileException.Access.WRITE, null);
    }
  }
}
