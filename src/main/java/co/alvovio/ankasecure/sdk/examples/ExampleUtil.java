/*
 * Supports the example programs: it locates and loads the CLI configuration, decrypts the stored
 * client credentials and opens an authenticated SDK session, manages a scratch directory, compares
 * streams and prints result metadata to standard output. Credentials flow from loadProperties into
 * authenticate, which derives an AES key from the stored uuid and salt with deriveKey, decrypts
 * both values with decryptValue and passes them to the SDK factory. Missing configuration,
 * authentication errors and directory errors go through fatal, which prints a summary to standard
 * error and then throws, so the caller never continues past it. The print helpers share nullSafe,
 * versionSafe, printSignatureResults and printWarnings, so the reports use the same placeholders
 * and layout.
 */
package co.alvovio.ankasecure.sdk.examples;

import co.alvovio.ankasecure.sdk.AnkaSecureSdk;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.SdkErrorCode;
import co.alvovio.ankasecure.sdk.internal.util.JsonUtils;
import co.alvovio.ankasecure.sdk.model.DecryptResult;
import co.alvovio.ankasecure.sdk.model.DecryptResultMetadata;
import co.alvovio.ankasecure.sdk.model.DecryptVerifyResult;
import co.alvovio.ankasecure.sdk.model.EncryptResult;
import co.alvovio.ankasecure.sdk.model.ReencryptResult;
import co.alvovio.ankasecure.sdk.model.ResignResult;
import co.alvovio.ankasecure.sdk.model.SignEncryptResult;
import co.alvovio.ankasecure.sdk.model.SignResult;
import co.alvovio.ankasecure.sdk.model.VerifySignatureResult;
import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;
import co.alvovio.ankasecure.sdk.security.SecretChars;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.model.ReencryptedRecipient;
import co.alvovio.secure.client.model.SignatureResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExampleUtil {
  /**
   * A relative path, so it resolves against the process working directory, not against the
   * location of the jar or classes.
   */
  public static final Path TEMP_DIR = Path.of("temp_files");

  private static final Logger log = LoggerFactory.getLogger("co.alvovio.cli.dev");

  /**
   * Process-wide flag that lets prepareWorkingDir wipe the scratch directory only on its first
   * call.
   */
  private static final AtomicBoolean WORKING_DIR_PREPARED = new AtomicBoolean();

  private ExampleUtil() {}

  /**
   * Searches three places in a fixed order and returns the first one found: cli.properties in the
   * working directory, then the file named by the cli.config system property, then /cli.properties
   * on the classpath. If cli.config names something that is not a regular file, the search falls
   * through to the classpath.
   */
  public static Properties loadProperties() {
    Properties props = new Properties();
    File local = new File("cli.properties");

    try {
      if (local.isFile()) {
        try (InputStream in = new FileInputStream(local)) {
          props.load(in);
          System.out.println("Loaded config from " + local.getAbsolutePath());
          return props;
        }
      }

      String sys = System.getProperty("cli.config");
      if (sys != null) {
        File f = new File(sys);
        if (f.isFile()) {
          try (InputStream in = new FileInputStream(f)) {
            props.load(in);
            System.out.println("Loaded config from " + f.getAbsolutePath());
            return props;
          }
        }
      }

      try (InputStream in = ExampleUtil.class.getResourceAsStream("/cli.properties")) {
        if (in == null) {
          // fatal always throws, so the next line only gives the branch the ending the compiler
          // needs.
          fatal("Could not find cli.properties; run 'init' first.", null);
          throw new IllegalStateException("unreachable");
        }
        props.load(in);
        System.out.println("Loaded config from classpath /cli.properties");
        return props;
      }
    } catch (IOException e) {
      // Read errors from any of the three sources are wrapped unchecked here rather than passed to
      // fatal, so they carry no console summary.
      throw new UncheckedIOException("Failed to load configuration", e);
    }
  }

  /**
   * Needs all four encrypted-credential properties; if any is absent it fails through fatal. The
   * uuid and salt produce the key that decrypts clientIdEnc and clientSecretEnc, and the decrypted
   * pair is sent to authenticateApplication.
   */
  public static AuthenticatedSdk authenticate(Properties props) {
    String uuid = props.getProperty("client.uuid");
    String salt = props.getProperty("client.salt");
    String idEnc = props.getProperty("clientIdEnc");
    String secEnc = props.getProperty("clientSecretEnc");
    if (uuid == null || salt == null || idEnc == null || secEnc == null) {
      fatal("CLI not initialised; run 'init' first.", null);
      throw new IllegalStateException("unreachable");
    }

    AnkaSecureSdk factory = new AnkaSecureSdk(props);
    try {
      byte[] key = deriveKey(uuid, salt);
      String clientId = decryptValue(idEnc, key);
      String secret = decryptValue(secEnc, key);
      // try-with-resources closes the SecretChars as soon as authentication returns or throws, so
      // it does not outlive this call.
      try (SecretChars secretChars = new SecretChars(secret.toCharArray())) {
        AuthenticatedSdk sdk = factory.authenticateApplication(clientId, secretChars);
        System.out.println("Authenticated clientId=" + clientId);
        return sdk;
      }
    } catch (AnkaSecureSdkException ex) {
      String cleanMsg =
          getCleanErrorMessage(ex.getHttpStatus(), ex.getResponseBody(), ex.getErrorCode(), ex.getMessage());
      fatal(MessageFormat.format("Authentication failed: {0}", cleanMsg), ex);
    } catch (Exception ex) {
      fatal("Error decrypting credentials", ex);
    }
    // Reached by neither catch path in practice, because fatal always throws; it only makes every
    // path end in a return or a throw.
    throw new IllegalStateException("unreachable");
  }

  public static String toJson(Object o) {
    return JsonUtils.toJson(o);
  }

  /**
   * PBKDF2 with HMAC-SHA256 runs 150,000 iterations over the uuid as the password and the
   * hex-decoded salt, and yields 256 bits, a 32-byte key that decryptValue uses for AES. Any
   * change to the count, length or algorithm makes the stored credentials undecryptable.
   */
  private static byte[] deriveKey(String uuid, String saltHex) {
    try {
      byte[] salt = hexToBytes(saltHex);
      PBEKeySpec spec = new PBEKeySpec(uuid.toCharArray(), salt, 150_000, 256);
      SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
      return f.generateSecret(spec).getEncoded();
    } catch (Exception e) {
      throw new RuntimeException("Key derivation failed: " + e.getMessage(), e);
    }
  }

  /**
   * Reads two hex digits per byte, high nibble first; for example "0aff" gives {0x0a, (byte)
   * 0xff}, where the second value is -1 as a signed byte.
   */
  private static byte[] hexToBytes(String hex) {
    int len = hex.length();
    byte[] out = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      out[i / 2] =
          (byte)
              ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
    }
    return out;
  }

  /**
   * A null or blank input gives an empty string without any decryption. Otherwise the decoded blob
   * is taken as a 12-byte IV followed by the ciphertext with its 128-bit GCM tag appended. doFinal
   * checks that tag, so a wrong key or altered data throws instead of returning garbage text.
   */
  private static String decryptValue(String base64, byte[] key) throws Exception {
    if (base64 == null || base64.isBlank()) return "";
    byte[] blob = Base64.getDecoder().decode(base64);
    byte[] iv = Arrays.copyOfRange(blob, 0, 12);
    byte[] ct = Arrays.copyOfRange(blob, 12, blob.length);
    Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
    c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
    return new String(c.doFinal(ct), StandardCharsets.UTF_8);
  }

  /**
   * Condenses an SDK failure into a single line. Worked cases: status 0 with IO or TIMEOUT gives
   * the connection hint, and status 0 with any other code keeps the original message; status 503
   * with an HTML page gives "HTTP 503 - Service Unavailable"; status 401 with body "bad token"
   * gives "HTTP 401: " plus the trimmed body; a plain body of 200 or more characters, or a null
   * body, falls back to the status text.
   */
  private static String getCleanErrorMessage(
      int httpStatus, String responseBody, SdkErrorCode errorCode, String message) {
    if (httpStatus == 0) {
      return (errorCode == SdkErrorCode.IO || errorCode == SdkErrorCode.TIMEOUT)
          ? "Connection failed (check network, SSL certificates, or server availability)"
          : message;
    }

    // HTML error pages are never echoed; only the status text is shown.
    if (responseBody != null && (responseBody.contains("<html>") || responseBody.contains("<HTML>"))) {
      return getHttpStatusMessage(httpStatus);
    }

    // Only short bodies with no '<' character are shown verbatim, so markup or long payloads never
    // reach the console.
    if (responseBody != null && responseBody.length() < 200 && !responseBody.contains("<")) {
      return "HTTP " + httpStatus + ": " + InertText.text(responseBody.trim());
    }

    return getHttpStatusMessage(httpStatus);
  }

  /**
   * Unlisted codes keep just the number, for example 418 gives "HTTP 418".
   */
  private static String getHttpStatusMessage(int status) {
    return switch (status) {
      case 401 -> "HTTP 401 - Unauthorized";
      case 403 -> "HTTP 403 - Forbidden";
      case 404 -> "HTTP 404 - Not Found";
      case 500 -> "HTTP 500 - Internal Server Error";
      case 503 -> "HTTP 503 - Service Unavailable";
      case 502 -> "HTTP 502 - Bad Gateway (service may be unavailable)";
      case 504 -> "HTTP 504 - Gateway Timeout";
      case 400 -> "HTTP 400 - Bad Request";
      default -> "HTTP " + status;
    };
  }

  /**
   * Never returns normally: it prints a message chosen by the SDK error code, or the plain
   * exception message for other throwables, then throws ExampleFailedException carrying only msg.
   * Callers may therefore treat a call to it as the end of their control flow.
   */
  public static void fatal(String msg, Throwable t) {
    if (t instanceof AnkaSecureSdkException ase) {
      SdkErrorCode code = ase.getErrorCode();
      switch (code) {
        case TIMEOUT -> System.err.println(msg + ": network timeout - please retry or increase timeout settings");
        case HTTP ->
            System.err.println(MessageFormat.format("{0}: server returned HTTP {1}", msg, ase.getHttpStatus()));
        case STATEFUL_KEY_EXHAUSTED ->
            System.err.println(
                msg + ": the stateful signing key has no one-time signature left - rotate it");
        case STATEFUL_KEY_BUSY ->
            System.err.println(
                msg
                    + ": the stateful signing key is busy - retry after "
                    + (ase.getRetryAfterSeconds() == null ? 1 : ase.getRetryAfterSeconds())
                    + " s");
        case IO -> System.err.println(msg + ": I/O error - " + InertText.text(ase.getMessage()));
        default -> System.err.println(msg + ": " + InertText.text(ase.getMessage()));
      }
    } else {
      System.err.println(msg + (t != null ? ": " + InertText.text(t.getMessage()) : ""));
    }

    // Boolean.getBoolean is true only when the system property ankasecure.debugStack equals
    // "true", ignoring case, so stack traces are off by default.
    if (t != null && Boolean.getBoolean("ankasecure.debugStack")) {
      StringWriter trace = new StringWriter();
      t.printStackTrace(new PrintWriter(trace));
      // The trace is printed one line at a time, with each line passed through InertText.text.
      trace.toString().lines().forEach(line -> System.err.println(InertText.text(line)));
    }

    throw new ExampleFailedException(msg);
  }

  public static void ensureTempDir() {
    ensureTempDir(TEMP_DIR);
  }

  public static void ensureTempDir(Path dir) {
    try {
      Files.createDirectories(dir);
    } catch (IOException e) {
      fatal("Could not create temporary directory: " + dir.toAbsolutePath(), e);
    }
  }

  /**
   * compareAndSet lets exactly one caller, even across threads, wipe and recreate the directory;
   * every later call only makes sure it exists. This keeps files written earlier in the same
   * process.
   */
  public static void prepareWorkingDir() {
    if (WORKING_DIR_PREPARED.compareAndSet(false, true)) {
      resetTempDir();
    } else {
      ensureTempDir();
    }
  }

  public static void resetTempDir() {
    Path dir = TEMP_DIR;
    try {
      if (Files.isDirectory(dir)) {
        try (Stream<Path> tree = Files.walk(dir)) {
          // Reverse path order puts children before their parents, so each directory is already
          // empty when deleteIfExists reaches it. The walk also includes the root, which is
          // deleted too and then created again below.
          List<Path> entries = tree.sorted(Comparator.reverseOrder()).toList();
          for (Path entry : entries) {
            Files.deleteIfExists(entry);
          }
        }
      }
      Files.createDirectories(dir);
    } catch (IOException e) {
      fatal("Could not reset temporary directory: " + dir.toAbsolutePath(), e);
    }
  }

  /**
   * Reads both streams in 8192-byte chunks and returns false at the first chunk whose length or
   * bytes differ. Example: with 10,000 bytes against 10,001, the first chunks match at 8192 bytes
   * each, and the second chunks read 1808 and 1809, so the result is false. Returns true only when
   * both streams reach end of stream on the same chunk.
   */
  public static boolean streamsAreEqual(InputStream a, InputStream b) throws IOException {
    byte[] bufA = new byte[8192];
    byte[] bufB = new byte[8192];
    while (true) {
      // fill each buffer completely so short reads on one side don't cause a false mismatch
      int lenA = a.readNBytes(bufA, 0, bufA.length);
      int lenB = b.readNBytes(bufB, 0, bufB.length);
      if (lenA != lenB) return false;
      // Given equal lengths, a zero-length chunk means both streams reached end of stream
      // together.
      if (lenA == 0) return true;
      for (int i = 0; i < lenA; i++) {
        if (bufA[i] != bufB[i]) return false;
      }
    }
  }

  /**
   * Null and whitespace-only strings both print as "(none)"; other values are passed through
   * InertText.text.
   */
  public static String nullSafe(String s) {
    return (s == null || s.isBlank()) ? "(none)" : InertText.text(s);
  }

  public static String versionSafe(Integer v) {
    return (v == null) ? "n/a" : String.valueOf(v);
  }

  /* ---------- common response printing ---------- */

  public static void printEncryptMeta(EncryptResult r) {
    System.out.println("    * Key requested : " + nullSafe(r.getKeyRequested()));
    System.out.println("    * Material ver. : " + versionSafe(r.getMaterialVersion()));
    System.out.println("    * Algorithm     : " + nullSafe(r.getAlgorithmUsed()));
    printWarnings(r.getWarnings());
  }

  public static void printDecryptMeta(DecryptResultMetadata m) {
    System.out.println("    * Key requested : " + nullSafe(m.getKeyRequested()));
    System.out.println("    * Material ver. : " + versionSafe(m.getMaterialVersion()));
    System.out.println("    * Algorithm     : " + nullSafe(m.getAlgorithmUsed()));
    printWarnings(m.getWarnings());
  }

  /**
   * Prints decryption metadata from a DecryptResult.
   *
   * @param r the decryption result
   */
  public static void printDecryptMeta(DecryptResult r) {
    System.out.println("----- DECRYPT METADATA -----");
    System.out.println("    * Key requested : " + nullSafe(r.getMeta().getKeyRequested()));
    System.out.println("    * Material ver. : " + versionSafe(r.getMeta().getMaterialVersion()));
    System.out.println("    * Algorithm     : " + nullSafe(r.getMeta().getAlgorithmUsed()));
    printWarnings(r.getMeta().getWarnings());
  }

  public static void printSignMeta(SignResult r) {
    System.out.println("    * Key requested : " + nullSafe(r.getKeyRequested()));
    System.out.println("    * Material ver. : " + versionSafe(r.getMaterialVersion()));
    System.out.println("    * Algorithm     : " + nullSafe(r.getAlgorithmUsed()));
    printWarnings(r.getWarnings());
  }

  public static void printSignMeta(String heading, SignResult m) {
    System.out.println("----- " + heading + " -----");
    printSignMeta(m);
  }

  /**
   * Unlike the headed variant below, this prints no overall validity line, only the per-signer
   * results and the warnings.
   */
  public static void printVerifyMeta(VerifySignatureResult r) {
    printSignatureResults(r.getSignatureResults());
    printWarnings(r.getWarnings());
  }

  public static void printVerifyMeta(String heading, VerifySignatureResult m) {
    System.out.println("----- " + heading + " -----");
    System.out.println(MessageFormat.format("    * Valid         : {0}", m.isValid()));
    printSignatureResults(m.getSignatureResults());
    printWarnings(m.getWarnings());
  }

  /**
   * Signers are numbered from 1. A null verified flag prints as INVALID, because only Boolean.TRUE
   * counts as VALID.
   */
  public static void printSignatureResults(List<SignatureResult> signatures) {
    if (signatures == null || signatures.isEmpty()) return;
    for (int i = 0; i < signatures.size(); i++) {
      SignatureResult s = signatures.get(i);
      System.out.println(
          MessageFormat.format(
              "    * Signer {0}      : {1} ({2}) v{3} -> {4}",
              i + 1,
              nullSafe(s.getKid()),
              nullSafe(s.getAlgorithm()),
              versionSafe(s.getMaterialVersion()),
              Boolean.TRUE.equals(s.getVerified()) ? "VALID" : "INVALID"));
    }
  }

  /**
   * Recipients are numbered from 1, and a null or empty list prints nothing.
   */
  public static void printRecipients(List<ReencryptedRecipient> recipients) {
    if (recipients == null || recipients.isEmpty()) return;
    for (int i = 0; i < recipients.size(); i++) {
      ReencryptedRecipient r = recipients.get(i);
      System.out.println(
          MessageFormat.format(
              "    * Recipient {0}   : {1} ({2}) v{3}",
              i + 1, nullSafe(r.getKid()), nullSafe(r.getAlgorithm()), versionSafe(r.getMaterialVersion())));
    }
  }

  /**
   * The Old and New blocks come from separate fields for the source and target keys, so each side
   * shows its own material version and algorithm.
   */
  public static void printReencryptMeta(ReencryptResult m) {
    System.out.println("    * Old requested : " + nullSafe(m.getOldKeyRequested()));
    System.out.println("      Old mat. ver. : " + versionSafe(m.getSourceMaterialVersion()));
    System.out.println("      Old algorithm : " + nullSafe(m.getOldKeyAlgorithmUsed()));

    System.out.println("    * New requested : " + nullSafe(m.getNewKeyRequested()));
    System.out.println("      New mat. ver. : " + versionSafe(m.getTargetMaterialVersion()));
    System.out.println("      New algorithm : " + nullSafe(m.getNewKeyAlgorithmUsed()));

    printRecipients(m.getRecipients());
    printWarnings(m.getWarnings());
  }

  public static void printResignMeta(ResignResult m) {
    System.out.println("----- RE-SIGN METADATA -----");
    System.out.println("    * [Old] requested : " + nullSafe(m.getOldKeyRequested()));
    System.out.println("    * [Old] mat. ver. : " + versionSafe(m.getSourceMaterialVersion()));
    System.out.println("    * [Old] algorithm : " + nullSafe(m.getOldKeyAlgorithmUsed()));

    System.out.println("    * [New] requested : " + nullSafe(m.getNewKeyRequested()));
    System.out.println("    * [New] mat. ver. : " + versionSafe(m.getTargetMaterialVersion()));
    System.out.println("    * [New] algorithm : " + nullSafe(m.getNewKeyAlgorithmUsed()));

    printSignatureResults(m.getSignatureResults());
    printWarnings(m.getWarnings());
  }

  /**
   * Prints signEncrypt metadata from both layers.
   *
   * @param r the signEncrypt result
   */
  public static void printSignEncryptMeta(SignEncryptResult r) {
    System.out.println("----- SIGN-ENCRYPT METADATA -----");
    System.out.println("  [SIGN LAYER]");
    System.out.println("    * Key requested : " + nullSafe(r.getSignKeyRequested()));
    System.out.println("    * Material ver. : " + versionSafe(r.getSignMaterialVersion()));
    System.out.println("    * Algorithm     : " + nullSafe(r.getSignAlgorithmUsed()));
    printWarnings(r.getSignWarnings());
    System.out.println("  [ENCRYPT LAYER]");
    System.out.println("    * Key requested : " + nullSafe(r.getEncryptKeyRequested()));
    System.out.println("    * Material ver. : " + versionSafe(r.getEncryptMaterialVersion()));
    System.out.println("    * Algorithm     : " + nullSafe(r.getEncryptAlgorithmUsed()));
    printWarnings(r.getEncryptWarnings());
  }

  /**
   * Prints decryptVerify metadata from both layers.
   *
   * @param r the decryptVerify result
   */
  public static void printDecryptVerifyMeta(DecryptVerifyResult r) {
    System.out.println("----- DECRYPT-VERIFY METADATA -----");
    System.out.println("  [DECRYPT LAYER]");
    System.out.println("    * Key requested : " + nullSafe(r.getDecryptKeyRequested()));
    System.out.println("    * Material ver. : " + versionSafe(r.getDecryptMaterialVersion()));
    System.out.println("    * Algorithm     : " + nullSafe(r.getDecryptAlgorithmUsed()));
    printWarnings(r.getDecryptWarnings());
    System.out.println("  [VERIFY LAYER]");
    // Printed as a raw boolean, without the placeholder handling the other fields get.
    System.out.println("    * Signature valid : " + r.isSignatureValid());
    printSignatureResults(r.getSignatureResults());
  }

  /**
   * Prints nothing, not even the header, when the list is null or empty, so results without
   * warnings add no lines.
   */
  public static void printWarnings(List<CryptoWarning> warnings) {
    if (warnings == null || warnings.isEmpty()) return;
    System.out.println("    * Warnings:");
    warnings.forEach(w -> System.out.println("      - " + InertText.text(w.message())));
  }
}
