package co.alvovio.ankasecure.sdk.internal.util;

/**
 * Validation for optional key-identifier request fields.
 *
 * <p>An absent ({@code null}) {@code kid} declares that the token names exactly one key. An empty or
 * blank string is never a valid encoding of that absence — it would serialize as a present string — so
 * it is rejected at the SDK boundary.
 */
public final class KeySelection {

  /** The validator is a stateless utility; only its static method exists. */
  private KeySelection() {
  }

  /**
   * Passes {@code kid} through unchanged, rejecting the present-but-meaningless forms.
   *
   * @param member the request member reported in the failure message
   * @param kid the value to validate; {@code null} is the valid "absent" representation
   * @return {@code kid} unchanged when it is {@code null} or a non-blank value
   * @throws IllegalArgumentException if {@code kid} is an empty or blank string
   */
  public static String optional(String member, String kid) {
    if (kid != null && kid.isBlank()) {
      throw new IllegalArgumentException(
          member + " must not be blank; pass null when the token names one key"
      );
    }
    return kid;
  }
}
