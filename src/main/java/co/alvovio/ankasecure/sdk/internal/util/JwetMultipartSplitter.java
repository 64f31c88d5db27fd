package co.alvovio.ankasecure.sdk.internal.util;

import co.alvovio.ankasecure.sdk.exception.LocalFileException;
import co.alvovio.ankasecure.sdk.internal.io.LocalFiles;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.invoker.ApiException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

/**
 * In-memory splitter for JWET (multipart-wrapped JWE) streaming files.
 * <p>
 * A JWET file looks like:
 * <pre>
 * --BoUnDaRy\r\n
 * Content-Type: application/jwe+json; charset=binary\r\n
 * \r\n
 * {&lt;jwe json&gt;}\r\n
 * --BoUnDaRy\r\n
 * Content-Type: application/jwe+octet-stream\r\n
 * \r\n
 * &lt;binary JWE envelope bytes&gt;\r\n
 * --BoUnDaRy--\r\n
 * </pre>
 * <p>
 * This class extracts the JSON header from part 0 and writes the binary
 * envelope (part 1) to a temp file.
 */
public final class JwetMultipartSplitter {

  /**
   * Line endings are matched as raw bytes; a file with no CRLF falls back to bare LF for all
   * separators below.
   */
  private static final byte[] CRLF = {13, 10};
  private static final byte[] LF = {10};
  private static final byte[] CRLFCRLF = {13, 10, 13, 10};
  private static final byte[] LFLF = {10, 10};
  private static final Gson GSON = new Gson();

  /** The multipart splitter is a stateless utility and is never instantiated. */
  private JwetMultipartSplitter() {
    /* private utility constructor — not meant to be instantiated. */
  }

  /**
   * Result of splitting a JWET multipart file — typed header retained.
   *
   * @param <T> header model type
   */
  public static final class Parts<T> {

    /**
     * Immutable holder: the header, its raw JSON and the temp envelope path; the caller owns the
     * temp file and must call cleanup.
     */
    private final T header;
    private final String originalHeaderJson;
    private final Path envelope;

    Parts(T header, String originalHeaderJson, Path envelope) {
      this.header = Objects.requireNonNull(header, "header");
      this.originalHeaderJson = Objects.requireNonNull(originalHeaderJson, "originalHeaderJson");
      this.envelope = Objects.requireNonNull(envelope, "envelope");
    }

    /**
     * Returns the parsed JWE header.
     *
     * @return the parsed JWE header
     */
    public T header() {
      return header;
    }

    /**
     * Returns the raw header JSON from the multipart part.
     *
     * @return the raw header JSON from the multipart part
     */
    public String originalHeaderJson() {
      return originalHeaderJson;
    }

    /**
     * Returns the path to the extracted binary envelope temp file.
     *
     * @return the path to the extracted binary envelope temp file
     */
    public Path envelope() {
      return envelope;
    }

    /**
     * Clean up the envelope temp file. Safe to call multiple times.
     */
    public void cleanup() {
      try {
        Files.deleteIfExists(envelope);
      } catch (IOException ignore) {
      }
    }
  }

  /**
   * Result of splitting a JWET multipart file without parsing the header JSON.
   * <p>
   * Use this when the header should be parsed as a specific typed model later,
   * or when the caller needs the raw JSON without a typed parse step.
   */
  public static final class RawParts {

    private final String headerJson;
    private final Path envelope;

    /**
     * The caller owns the temp file at envelope and must delete it with cleanup.
     */
    RawParts(String headerJson, Path envelope) {
      this.headerJson = Objects.requireNonNull(headerJson, "headerJson");
      this.envelope = Objects.requireNonNull(envelope, "envelope");
    }

    /**
     * Raw JSON from the multipart header part, not yet parsed.
     *
     * @return the raw JSON from the multipart header part, not yet parsed
     */
    public String headerJson() {
      return headerJson;
    }

    /**
     * Extracted binary envelope temp file.
     *
     * @return the extracted binary envelope temp file.
     */
    public Path envelope() {
      return envelope;
    }

    /**
     * Clean up the envelope temp file. Safe to call multiple times.
     */
    public void cleanup() {
      try {
        Files.deleteIfExists(envelope);
      } catch (IOException ignore) {
      }
    }
  }

  /**
   * Split a JWET multipart file into its JSON header and a binary envelope temp
   * file, without parsing the header JSON into a typed model.
   * <p>
   * Use this when:
   * <ul>
   *   <li>the caller has its own typed header model and will deserialize lazily</li>
   *   <li>the caller wants the raw JSON without a typed parse step</li>
   * </ul>
   *
   * @param file the streaming JWET file to split
   * @return the raw header JSON and extracted binary envelope path
   * @throws ApiException if the file is not a valid JWET multipart document
   */
  public static RawParts splitRaw(Path file) throws ApiException {
    Objects.requireNonNull(file, "file");
    // The whole file is read into memory, so memory use grows with the size of the artifact.
    byte[] all = LocalFiles.readAllBytes(file);

    // --- find part 0: boundary line + JSON header
    int eol = indexOf(all, CRLF, 0);
    byte[] eolBytes = CRLF;
    if (eol < 0) {
      eol = indexOf(all, LF, 0);
      eolBytes = LF;
    }
    // The first line is the boundary; fewer than 2 bytes cannot hold "--" and is rejected as a
    // non-JWET file, for example a compact JWE with no line break.
    if (eol < 2) {
      throw new ApiException("Invalid file format: expected JWET multipart file (from encrypt-file-stream), " + "but found a different format. Streaming operations require files encrypted with encrypt-file-stream. " + "For JWE JSON files, use the non-streaming operations instead.");
    }
    // The boundary keeps its leading "--"; for "--B\r\n" it is "--B", and later matches also find
    // the closing "--B--".
    byte[] boundary = Arrays.copyOfRange(all, 0, eol);
    int pos = eol + eolBytes.length;

    byte[] blank = eolBytes == CRLF ? CRLFCRLF : LFLF;
    // skip part 0 headers
    pos = indexOf(all, blank, pos) + blank.length;
    // part 0 body = JSON header
    int part0End = indexOf(all, boundary, pos) - eolBytes.length;   // strip trailing eol
    // Also catches a missing second boundary, since -1 minus the EOL length falls below pos.
    if (part0End < pos) {
      throw new ApiException("Malformed JWET header part");
    }
    // ISO-8859-1 maps each byte to one char, so the byte offsets line up with the text and no byte
    // is rejected.
    String headerJson = new String(all, pos, part0End - pos, StandardCharsets.ISO_8859_1).trim();
    pos = part0End + boundary.length + eolBytes.length;

    // --- find part 1: skip headers, extract body bytes as envelope
    pos = indexOf(all, blank, pos) + blank.length;
    // A missing closing boundary makes the envelope run to the end of the file, less the last EOL
    // length.
    int part1End = indexOf(all, boundary, pos);
    if (part1End < 0) {
      part1End = all.length;
    }
    byte[] envelopeBytes = Arrays.copyOfRange(all, pos, part1End - eolBytes.length);

    Path envelopeFile = writeEnvelope(envelopeBytes);
    return new RawParts(headerJson, envelopeFile);
  }

  /**
   * Split a JWET multipart file into its parsed JSON header and a binary envelope temp
   * file.
   *
   * <p>The header JSON is parsed via the model's {@code fromJson()} static method. If that
   * rejects the header because it contains fields unknown to this SDK version's model,
   * a lenient Gson-based fallback is used so import and decrypt still work.
   *
   * @param file        the streaming JWET file to split
   * @param headerClass the generated OpenAPI model class for the JWE header
   *                    (expected to expose a public static {@code fromJson(String)} method)
   * @return typed header model, raw header JSON, and extracted binary envelope path
   * @throws ApiException if the file is not a valid JWET multipart document
   */
  public static <T> Parts<T> split(Path file, Class<T> headerClass) throws ApiException {
    Objects.requireNonNull(file, "file");
    Objects.requireNonNull(headerClass, "headerClass");
    byte[] all = LocalFiles.readAllBytes(file);

    // --- find part 0: boundary line + JSON header
    int eol = indexOf(all, CRLF, 0);
    byte[] eolBytes = CRLF;
    if (eol < 0) {
      eol = indexOf(all, LF, 0);
      eolBytes = LF;
    }
    if (eol < 2) {
      throw new ApiException("Invalid file format: expected JWET multipart file (from encrypt-file-stream), " + "but found a different format. Streaming operations require files encrypted with encrypt-file-stream. " + "For JWE JSON files, use the non-streaming operations instead.");
    }
    byte[] boundary = Arrays.copyOfRange(all, 0, eol);
    int pos = eol + eolBytes.length;

    byte[] blank = eolBytes == CRLF ? CRLFCRLF : LFLF;
    // skip part 0 headers
    pos = indexOf(all, blank, pos) + blank.length;
    // part 0 body = JSON header
    int part0End = indexOf(all, boundary, pos) - eolBytes.length;   // strip trailing eol
    if (part0End < pos) {
      throw new ApiException("Malformed JWET header part");
    }
    String headerJson = new String(all, pos, part0End - pos, StandardCharsets.ISO_8859_1).trim();

    // Parse using the model's static fromJson() method; if it rejects an unknown field,
    // fall back to a lenient Gson parser.
    T header = parseHeader(headerJson, headerClass);

    pos = part0End + boundary.length + eolBytes.length;

    // --- find part 1: skip headers, extract body bytes as envelope
    pos = indexOf(all, blank, pos) + blank.length;
    int part1End = indexOf(all, boundary, pos);
    if (part1End < 0) {
      part1End = all.length;
    }
    byte[] envelopeBytes = Arrays.copyOfRange(all, pos, part1End - eolBytes.length);

    Path envelopeFile = writeEnvelope(envelopeBytes);
    return new Parts<>(header, headerJson, envelopeFile);
  }

  /**
   * Parse the JSON header using the model's {@code fromJson()} static method.
   * Falls back to a lenient Gson parse if the model has no such method or it rejects an unknown field.
   */
  private static <T> T parseHeader(String json, Class<T> headerClass) throws ApiException {
    // Prefer the model's own fromJson().
    try {
      // Reflection lets one splitter serve any generated model that has a static fromJson(String).
      Object header = headerClass.getMethod("fromJson", String.class).invoke(null, json);
      return headerClass.cast(header);
    } catch (NoSuchMethodException ignore) {
      // No fromJson() on this model class — fall through to Gson directly.
    } catch (InvocationTargetException ite) {
      // An unknown-field error means the header carries a field this SDK version's model
      // doesn't define yet. Fall through to the Gson-based lenient parse so we can still operate.
      Throwable cause = ite.getCause();
      // Only the unknown-field IllegalArgumentException, recognized by its message text, is
      // tolerated; any other parse failure aborts.
      if (!(cause instanceof IllegalArgumentException) || cause.getMessage() == null || !cause.getMessage().contains("is not defined in")) {
        // A different parse error — re-throw as ApiException.
        throw new ApiException("Invalid JWET header JSON: " + InertText.text(cause.getMessage()));
      }
      // Report the gap so the operator knows a newer SDK version is available.
      System.err.println("WARNING: JWET header contains fields unknown to this SDK version. " + "Using lenient parsing for forward compatibility. " + "Consider updating to the latest SDK version.");
    } catch (IllegalAccessException ignore) {
      throw new ApiException("Cannot access fromJson() method");
    }

    // Lenient fallback: deserialize with Gson, silently dropping unknown fields.
    try {
      // Lenient fallback: Gson skips fields the class does not declare.
      return GSON.fromJson(json, headerClass);
    } catch (JsonSyntaxException e) {
      throw new ApiException("Malformed JWET header JSON: " + InertText.text(e.getMessage()));
    }
  }

  // ---- helpers ----

  private static Path writeEnvelope(byte[] envelopeBytes) {
    Path envelopeFile;
    try {
      // Created in the default temp directory with default permissions; deletion is left to the
      // Parts or RawParts cleanup.
      envelopeFile = Files.createTempFile("jwenc_", ".bin");
    } catch (IOException e) {
      throw new LocalFileException(Path.of(System.getProperty("java.io.tmpdir")), LocalFileException.Access.WRITE, e);
    }
    try {
      Files.write(envelopeFile, envelopeBytes);
    } catch (IOException e) {
      // Remove the orphaned temp file before surfacing the failure so a write error
      // (e.g. disk full) does not leak a jwenc_*.bin file; a cleanup failure must not mask
      // the original write error, so it is attached as suppressed.
      try {
        Files.deleteIfExists(envelopeFile);
      } catch (IOException | RuntimeException cleanupFailure) {
        e.addSuppressed(cleanupFailure);
      }
      throw new LocalFileException(envelopeFile, LocalFileException.Access.WRITE, e);
    }
    return envelopeFile;
  }

  /**
   * Finds the first occurrence of {@code needle} in {@code hay} starting at offset {@code from},
   * comparing byte-by-byte.
   *
   * @param hay bytes to search within
   * @param needle byte sequence to find
   * @param from starting offset within {@code hay}
   * @return the starting index of the first match, or -1 if not found
   */
  private static int indexOf(byte[] hay, byte[] needle, int from) {
    outer:
    for (int i = from; i <= hay.length - needle.length; i++) {
      for (int j = 0; j < needle.length; j++) {
        if (hay[i + j] != needle[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }
}
