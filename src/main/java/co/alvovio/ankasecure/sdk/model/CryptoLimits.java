package co.alvovio.ankasecure.sdk.model;

/**
 * The plaintext-length cap, and where it came from.
 */
public record CryptoLimits(long maxPlaintextBytes, CryptoLimits.Source source) {

    /** Where the cap came from. */
    public enum Source {
        /**
         * The cap was reported by the server.
         */
        SERVER,
        DEFAULT_AFTER_FAILURE
    }
}
