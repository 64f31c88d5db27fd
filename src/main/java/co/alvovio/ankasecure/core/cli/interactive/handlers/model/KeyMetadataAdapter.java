package co.alvovio.ankasecure.core.cli.interactive.handlers.model;

import co.alvovio.ankasecure.sdk.model.KeyMetadata;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for KeyMetadata to support composite keys in CLI.
 * This adapter provides convenience methods for working with composite keys.
 */
public record KeyMetadataAdapter(
    String kid,
    String status,
    String kty,
    String alg,
    List<String> keyOps,
    boolean isComposite,
    KeyMetadata metadata
) {

        /**
         * Creates an adapter from KeyMetadata.
         *
         * @param metadata The key metadata from SDK
         * @return Adapter with convenience methods for composite keys
         */
        public static KeyMetadataAdapter from(KeyMetadata metadata) {
            // Any key type containing the substring COMPOSITE counts as composite, so the check is
            // a plain substring match with no exact-value comparison; a null type is treated as
            // not composite.
            boolean composite = metadata.getKty() != null &&
                               metadata.getKty().contains("COMPOSITE");

            return new KeyMetadataAdapter(
                metadata.getKid(),
                metadata.getStatus(),
                metadata.getKty(),
                metadata.getAlg(),
                metadata.getKeyOps(),
                composite,
                metadata
            );
        }

        /**
         * Gets the composite mode if this is a composite key.
         *
         * @return Composite mode (the key type) or null
         */
        public String getCompositeMode() {
            // For composite keys the mode is the key type itself, so the mode value is whatever
            // string made the substring test pass.
            return isComposite ? kty : null;
        }

        /**
         * Gets the KDF method if specified.
         *
         * @return KDF method or null
         */
        public String getKdf() {
            return isComposite ? metadata.getKdf() : null;
        }

        /**
         * Gets component information for display.
         *
         * @return List of component descriptions
         */
        public List<String> getComponents() {
            // Only composite keys whose algorithm contains a plus sign are split; for
            // "RSA_3072+ML_KEM_768" this yields two entries, RSA_3072 and ML_KEM_768. Any other
            // key gets an empty list, never null.
            if (isComposite && alg != null && alg.contains("+")) {
                // Parse composite algorithm string (e.g., "RSA_3072+ML_KEM_768")
                return Arrays.asList(alg.split("\\+"));
            }

            return Collections.emptyList();
        }
}
