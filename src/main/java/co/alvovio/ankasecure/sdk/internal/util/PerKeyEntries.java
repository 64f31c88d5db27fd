package co.alvovio.ankasecure.sdk.internal.util;

import co.alvovio.secure.client.model.ReencryptedRecipient;
import co.alvovio.secure.client.model.SignatureResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Defensive copying for per-key result collections.
 *
 * <p>An unmodifiable wrapper alone would still leave the individual entries editable, so each entry is
 * copied into a new model instance and the copies are returned as an unmodifiable list. The caller can
 * neither edit a result in place nor add, remove, or reorder the collection.
 */
public final class PerKeyEntries {

  /** The copier is a stateless utility: only its static helpers exist, so it is never instantiated. */
  private PerKeyEntries() {}

  /**
   * Returns the signature entries as independent, unmodifiable copies.
   *
   * @param entries the entries to copy, or {@code null}
   * @return {@code null} for a {@code null} input, otherwise an unmodifiable list of field-equal copies
   */
  public static List<SignatureResult> copyOfSignatures(List<SignatureResult> entries) {
    if (entries == null) {
      return null;
    }
    List<SignatureResult> copies = new ArrayList<>(entries.size());
    for (SignatureResult e : entries) {
      copies.add(
          e == null
              ? null
              : new SignatureResult()
                  .kid(e.getKid())
                  .algorithm(e.getAlgorithm())
                  .materialVersion(e.getMaterialVersion())
                  .verified(e.getVerified()));
    }
    return Collections.unmodifiableList(copies);
  }

  /**
   * Returns the recipient outcomes as independent, unmodifiable copies.
   *
   * @param entries the entries to copy, or {@code null}
   * @return {@code null} for a {@code null} input, otherwise an unmodifiable list of field-equal copies
   */
  public static List<ReencryptedRecipient> copyOfRecipients(List<ReencryptedRecipient> entries) {
    if (entries == null) {
      return null;
    }
    List<ReencryptedRecipient> copies = new ArrayList<>(entries.size());
    for (ReencryptedRecipient e : entries) {
      copies.add(
          e == null
              ? null
              : new ReencryptedRecipient()
                  .kid(e.getKid())
                  .materialVersion(e.getMaterialVersion())
                  .algorithm(e.getAlgorithm()));
    }
    return Collections.unmodifiableList(copies);
  }
}
