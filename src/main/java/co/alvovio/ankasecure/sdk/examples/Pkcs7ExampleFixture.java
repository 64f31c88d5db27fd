package co.alvovio.ankasecure.sdk.examples;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/**
 * Loads the sample PKCS#7 EnvelopedData fixture used by the example scenarios.
 */
public final class Pkcs7ExampleFixture {

  /** Classpath location of the PKCS#7 EnvelopedData fixture (the {@code .p7m} file). */
  private static final String RESOURCE = "/pkcs7/enveloped-data-sample.p7m";

  /**
   * File name used under ExampleUtil.TEMP_DIR. Each call overwrites the previous copy.
   */
  private static final String TEMP_FILE_NAME = "enveloped-data-sample.p7m";

  private Pkcs7ExampleFixture() {}

  /** The raw bytes of the sample PKCS#7 EnvelopedData fixture. */
  public static byte[] envelopedDataBytes() {
    // The resource is read again on every call, so repeated use costs a fresh classpath read each
    // time.
    try (InputStream in = Pkcs7ExampleFixture.class.getResourceAsStream(RESOURCE)) {
      if (in == null) {
        throw new IllegalStateException(
            "PKCS#7 example fixture not found on the classpath: " + RESOURCE
                + " \u2014 ensure src/main/resources/pkcs7/enveloped-data-sample.p7m is packaged.");
      }
      return in.readAllBytes();
    } catch (IOException e) {
      throw new UncheckedIOException("Failed to read PKCS#7 example fixture " + RESOURCE, e);
    }
  }

  /** The sample PKCS#7 EnvelopedData fixture, Base64-encoded (standard alphabet, no wrapping). */
  public static String envelopedDataBase64() {
    return Base64.getEncoder().encodeToString(envelopedDataBytes());
  }

  /**
   * Writes the sample fixture to a file under {@link ExampleUtil#TEMP_DIR} and returns it.
   */
  public static File materializeToTempFile() {
    try {
      ExampleUtil.ensureTempDir();
      Path target = ExampleUtil.TEMP_DIR.resolve(TEMP_FILE_NAME);
      // Files.write with default options creates the file or truncates it, so an existing copy is
      // replaced.
      Files.write(target, envelopedDataBytes());
      return target.toFile();
    } catch (IOException e) {
      throw new UncheckedIOException("Failed to materialize PKCS#7 example fixture to a temp file", e);
    }
  }
}
