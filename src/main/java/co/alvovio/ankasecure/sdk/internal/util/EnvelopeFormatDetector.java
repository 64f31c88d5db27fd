package co.alvovio.ankasecure.sdk.internal.util;

import co.alvovio.ankasecure.sdk.exception.LocalFileException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

/**
 * Distinguishes a streaming ({@code .env.jwet}) artifact from a compact ({@code .env.jwe}) artifact by the first two bytes
 * of its content.
 *
 * <p>The check reads the leading bytes only and never parses the whole file, so a large streaming artifact is not
 * loaded into memory. A streaming artifact is a MIME multipart body whose first bytes are the boundary separator
 * {@code "--"}; a compact JWE is a JSON object.
 */
public final class EnvelopeFormatDetector {

  private static final byte HYPHEN = '-';

  /** A streaming multipart boundary is {@code "--<token>"}; its first two bytes are {@code '-','-'}. */
  private static final int PROBE_BYTES = 2;

  private EnvelopeFormatDetector() {}

  /**
   * {@code true} when {@code file} starts like a streaming ({@code .env.jwet}) multipart body; {@code false} otherwise.
   * Decided from the first two bytes only — the file itself is never fully parsed.
   *
   * @throws NullPointerException if {@code file} is null
   * @throws LocalFileException if {@code file} cannot be read
   */
  public static boolean isStreamingArtifact(Path file) {
    // Checked before opening the file so a null path fails here and is never reported as a read
    // failure.
    Objects.requireNonNull(file, "file");
    try (InputStream in = Files.newInputStream(file)) {
      // readNBytes returns fewer bytes for a short file; a file of zero or one byte yields a
      // shorter array and counts as not streaming.
      byte[] probe = in.readNBytes(PROBE_BYTES);
      return probe.length == PROBE_BYTES && probe[0] == HYPHEN && probe[1] == HYPHEN;
    } catch (IOException e) {
      // Open and read failures are both reported as local-file read errors, not as a format
      // decision.
      throw new LocalFileException(file, LocalFileException.Access.READ, e);
    }
  }
}
