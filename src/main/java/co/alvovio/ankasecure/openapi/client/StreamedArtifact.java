package co.alvovio.ankasecure.openapi.client;

/**
 * Result of a streaming call whose output is also returned in memory: the header metadata and
 * the output bytes read back from the staged file before it was committed.
 *
 * @param <M>      the metadata type ({@link SingleKeyMeta} or {@link DualKeyMeta})
 * @param meta     the metadata decoded from the response headers
 * @param artifact the committed output bytes, or {@code null} when they were not read back
 */
public record StreamedArtifact<M>(M meta, byte[] artifact) {
}
