package co.alvovio.ankasecure.sdk.util;

import java.net.IDN;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.function.IntFunction;

/**
 * Sanitizes server-originated text into an inert, length-bounded string before it is placed
 * in an SDK-generated exception message or log line.
 *
 * <p>ISO control characters, Unicode format characters (including bidirectional overrides and
 * isolates) and line/paragraph separators are escaped as {@code \\uXXXX}, lone surrogates are
 * replaced by U+FFFD, and over-long output is truncated at {@link #MAX_CODE_POINTS} code points.
 *
 * <h2>What InertText does NOT provide</h2>
 *
 * <p>An escaped value is not safe to use as a format string. In logs, pass the result as an
 * argument: {@code logger.warn("Rejecting authority {}", InertText.text(authority))}. Escaping
 * does not reject ordinary text that may still be misleading.
 */
public final class InertText {

  /** Maximum number of Unicode code points the sanitized text may carry. */
  public static final int MAX_CODE_POINTS = 512;

  /** Appended when the sanitized text was truncated at {@link #MAX_CODE_POINTS}. */
  public static final String TRUNCATED = "...[truncated]";

  /** U+FFFD substituted for a <em>lone</em> surrogate. */
  private static final String REPLACEMENT = String.valueOf('\uFFFD');

  /** Returned when a URI cannot be parsed or has no scheme or authority. */
  public static final String UNPARSEABLE = "<unparseable>";

  private InertText() {
    // Utility class.
  }

  /**
   * Sanitizes server-originated text for safe inclusion in log lines or thrown exception messages.
   *
   * <p>Every C0/C1 control character (including CR/LF and the ESC that starts an ANSI sequence),
   * every format character (e.g. the bidirectional controls U+202A–U+202E, U+2066–U+2069) and
   * the line and paragraph separators are rendered as the literal escape {@code \\uXXXX}. The
   * result is truncated to {@link #MAX_CODE_POINTS} code points.
   *
   * @param raw server-originated text; {@code null} renders as the empty string
   * @return the sanitized, length-bounded text
   */
  public static String text(final String raw) {
    if (raw == null) {
      return "";
    }

    return new Rendering().append(raw, InertText::render).result();
  }

  /**
   * Reduces a server-supplied URI to {@code scheme://host[:port]path}, dropping userinfo, query
   * and fragment, and sanitizes the result.
   *
   * <p>The scheme is lowercased, the host is converted to ASCII (bracketed IPv6 literals are kept
   * as they are), and the port is normalised. Path characters outside printable ASCII are escaped.
   * An unparseable or authority-less URI, an empty host, or an invalid port renders as
   * {@link #UNPARSEABLE}.
   *
   * @param uri server-supplied URI; {@code null} renders as {@link #UNPARSEABLE}
   * @return the sanitized identity, or {@link #UNPARSEABLE}
   */
  public static String uri(final String uri) {
    if (uri == null) {
      return UNPARSEABLE;
    }

    try {
      // A relative URI or one without an authority, such as mailto:x, returns UNPARSEABLE below.
      final URI parsed = new URI(uri);
      final String authority = parsed.getRawAuthority();
      if (parsed.getScheme() == null || authority == null) {
        return UNPARSEABLE;
      }
      // The real host follows the LAST '@'.
      final String hostAndPort = authority.substring(authority.lastIndexOf('@') + 1);

      // A trailing ']' is a bracketed IPv6 literal without a port.
      String host = hostAndPort;
      String port = "";
      final int colon = hostAndPort.lastIndexOf(':');
      // Without this check, the colons inside an IPv6 literal like [::1] would be taken as a port
      // separator.
      if (colon >= 0 && !hostAndPort.endsWith("]")) {
        host = hostAndPort.substring(0, colon);
        port = hostAndPort.substring(colon + 1);
        // A valid port is 1-5 digits AND at most 65535.
        if (port.isEmpty()
            || port.length() > 5
            || !port.chars().allMatch(ch -> ch >= '0' && ch <= '9')
            || Integer.parseInt(port) > 65535) {
          return UNPARSEABLE;
        }
        // Normalises leading zeros: "0080" becomes "80"; port "0" is accepted as 0.
        port = String.valueOf(Integer.parseInt(port));
      }
      if (host.isEmpty()) {
        return UNPARSEABLE;
      }
      // Bracketed IPv6 literals pass untouched; other hosts are converted to ASCII, which
      // throws IllegalArgumentException for an invalid name.
      final String asciiHost =
          host.startsWith("[") ? host : IDN.toASCII(host, IDN.ALLOW_UNASSIGNED);
      final String prefix =
          parsed.getScheme().toLowerCase(java.util.Locale.ROOT)
              + "://"
              + asciiHost
              + (port.isEmpty() ? "" : ":" + port);
      final String path = parsed.getRawPath() == null ? "" : parsed.getRawPath();
      return new Rendering()
          .append(prefix, InertText::render)
          .append(path, InertText::renderPathUnit)
          .result();
    } catch (java.net.URISyntaxException | IllegalArgumentException unparseable) {
      return UNPARSEABLE;
    }
  }

  /**
   * Renders one code point as text that cannot act on the terminal: a lone surrogate becomes
   * U+FFFD, a code point that acts on a terminal is escaped, anything else passes through.
   */
  private static String render(final int codePoint) {
    // This only matches code points from a lone surrogate; a valid pair arrives as one
    // supplementary code point.
    if (Character.isSurrogate((char) codePoint) && Character.isBmpCodePoint(codePoint)) {
      return REPLACEMENT;
    }
    if (!actsOnATerminal(codePoint)) {
      return new String(Character.toChars(codePoint));
    }
    return escape(codePoint);
  }

  /**
   * The {@link #uri} path renderer: printable ASCII passes through, a lone surrogate becomes
   * U+FFFD, and everything else is escaped.
   */
  private static String renderPathUnit(final int codePoint) {
    if (codePoint >= 0x20 && codePoint <= 0x7E) {
      return String.valueOf((char) codePoint);
    }
    if (Character.isBmpCodePoint(codePoint) && Character.isSurrogate((char) codePoint)) {
      return REPLACEMENT; // a lone surrogate is not in UTF-8 and has no faithful rendering
    }
    return escape(codePoint);
  }

  /** One code point as {@code \\uXXXX} escapes (uppercase hex), one per UTF-16 code unit. */
  private static String escape(final int codePoint) {
    final StringBuilder escape = new StringBuilder(12);
    for (final char unit : Character.toChars(codePoint)) {
      escape.append(String.format(Locale.ROOT, "\\u%04X", (int) unit));
    }
    return escape.toString();
  }

  /** True for ISO control characters, format characters and line/paragraph separators. */
  private static boolean actsOnATerminal(final int codePoint) {
    final int type = Character.getType(codePoint);
    // isISOControl covers C0, DEL and C1 (0x00–0x1F, 0x7F–0x9F); bidi overrides and isolates are
    // FORMAT.
    return Character.isISOControl(codePoint)
        || type == Character.FORMAT
        || type == Character.LINE_SEPARATOR
        || type == Character.PARAGRAPH_SEPARATOR;
  }

  private static final class Rendering {
    private final StringBuilder out = new StringBuilder();
    private int rendered;
    private boolean truncated;

    Rendering append(final String source, final java.util.function.IntFunction<String> rule) {
      int i = 0;
      // The budget is shared across append calls, so in uri() the prefix and path together stay
      // within 512.
      while (i < source.length() && !truncated) {
        // The budget counts rendered code points; a rendered unit that does not fit whole
        // ends the rendering.
        final int codePoint = source.codePointAt(i);
        i += Character.charCount(codePoint);
        final String unit = rule.apply(codePoint);
        final int width = unit.codePointCount(0, unit.length());
        // An escape is 6 code points, so with 510 used, one more escape is dropped whole rather
        // than cut.
        if (rendered + width > MAX_CODE_POINTS) {
          truncated = true;
        } else {
          out.append(unit);
          rendered += width;
        }
      }
      return this;
    }

    String result() {
      // The marker is appended past the limit, so a truncated result is up to 512 + 14 code
      // points.
      return truncated ? out.append(TRUNCATED).toString() : out.toString();
    }
  }
}
