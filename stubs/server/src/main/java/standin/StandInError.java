// Stand-in for the remote crypto server (not the product's server): a refusal with its status.
package standin;

/**
 * A request the stand-in refuses: HTTP status, the problem code
 * (e.g. "KEY_NOT_FOUND", "DECRYPTION_FAILED") and a detail text that never echoes secret input.
 */
final class StandInError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int status;
    final String code;

    StandInError(int status, String code, String detail) {
        super(detail);
        this.status = status;
        this.code = code;
    }
}
