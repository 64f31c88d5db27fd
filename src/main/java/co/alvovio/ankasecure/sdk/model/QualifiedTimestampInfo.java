package co.alvovio.ankasecure.sdk.model;

import co.alvovio.ankasecure.sdk.internal.util.ServerVocabulary;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.model.QualifiedTimestamp;

import java.util.Objects;

/**
 * SDK-owned qualified-timestamp model returned by {@link VerifySignatureResult}.
 */
public final class QualifiedTimestampInfo {

    /** {@code TrustStatus} value reported when the server omitted the trust status. */
    public static final String TRUST_STATUS_UNKNOWN = "UNKNOWN";

    /**
     * Fields are final and set once, so an instance never changes after construction.
     */
    private final boolean present;
    private final String trustStatus;
    private final String genTime;
    private final String serialNumber;
    private final String policyOid;

    /**
     * Creates a new {@code QualifiedTimestampInfo} with the given attributes. The
     * {@code present} flag indicates whether a qualified timestamp was present in the
     * response.
     *
     * @param present      whether a qualified timestamp was present in the response
     * @param trustStatus  the trust status classification (maps to the {@code TrustStatus} enum)
     * @param genTime      the generation (signing) time from the timestamp token,
     *                     or null if not present
     * @param serialNumber the timestamp token's serial number, or null if not present
     * @param policyOid    the timestamp policy object identifier (OID), or null if not present
     */
    public QualifiedTimestampInfo(boolean present, String trustStatus, String genTime,
                                  String serialNumber, String policyOid) {
        this.present = present;
        // Kept raw so getTrustStatusAsString can return exactly what the server sent, even a value
        // no enum knows.
        this.trustStatus = trustStatus;
        this.genTime = genTime;
        this.serialNumber = serialNumber;
        this.policyOid = policyOid;
    }

    /**
     * Adapts the generated client {@link QualifiedTimestamp} response into the SDK type.
     *
     * @param src the generated-client output
     * @return an SDK-owned info, or null when {@code src} is null
     */
    public static QualifiedTimestampInfo from(QualifiedTimestamp src) {
        if (src == null) {
            return null;
        }
        // A null or false present flag from the server both become false here.
        return new QualifiedTimestampInfo(
                Boolean.TRUE.equals(src.getPresent()),
                src.getTrustStatusAsString(),
                src.getGenTime(),
                src.getSerialNumber(),
                src.getPolicyOid());
    }

    /**
     * Returns whether a qualified timestamp was present in the verification response.
     *
     * @return {@code true} if a qualified timestamp was present; {@code false} otherwise
     */
    public boolean isPresent() { return present; }

    /**
     * Returns the trust status classification (maps to {@code TrustStatus} enum values).
     *
     * <p>The return type is a {@link String} rather than the generated client enum.</p>
     *
     * @return the trust status token, with {@link #TRUST_STATUS_UNKNOWN} as the fallback
     */
    public String getTrustStatus() {
        // Normalizes on every call: a null or unrecognized status yields TRUST_STATUS_UNKNOWN
        // instead of failing.
        return ServerVocabulary.toToken(
                trustStatus, QualifiedTimestamp.TrustStatusEnum::fromValue, TRUST_STATUS_UNKNOWN);
    }

    /**
     * Returns the raw {@code trustStatus} exactly as the server reported it, without
     * normalization to a known enum value.
     *
     * @return the raw trust-status string (may be null)
     */
    public String getTrustStatusAsString() { return trustStatus; }

    /**
     * Returns the generation (signing) time from the timestamp token.
     *
     * @return the generation time
     */
    public String getGenTime() { return genTime; }

    /**
     * Returns the timestamp token's serial number.
     *
     * @return the serial number
     */
    public String getSerialNumber() { return serialNumber; }

    /**
     * Returns the timestamp policy OID (object identifier).
     *
     * @return the timestamp policy OID
     */
    public String getPolicyOid() { return policyOid; }

    /**
     * Returns a human-readable string representation of this qualified timestamp info,
     * including all attributes.
     *
     * @return a non-empty string containing present, trustStatus, genTime, serialNumber,
     *         and policyOid
     */
    @Override
    public String toString() {
        // Each server string goes through InertText before being joined, so raw server text is not
        // embedded as is.
        return "QualifiedTimestampInfo{"
                + "present=" + present
                + ", trustStatus='" + InertText.text(trustStatus) + '\''
                + ", genTime='" + InertText.text(genTime) + '\''
                + ", serialNumber='" + InertText.text(serialNumber) + '\''
                + ", policyOid='" + InertText.text(policyOid) + '\''
                + '}';
    }

    /**
     * Compares this qualified timestamp info to another object.
     *
     * @param o the object to compare with
     * @return {@code true} if {@code o} is a {@code QualifiedTimestampInfo} whose
     *         attributes match; {@code false} otherwise
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QualifiedTimestampInfo that)) return false;
        // Compares the raw trust status, so two unrecognized values that both read UNKNOWN can
        // still differ.
        return present == that.present
                && Objects.equals(trustStatus, that.trustStatus)
                && Objects.equals(genTime, that.genTime)
                && Objects.equals(serialNumber, that.serialNumber)
                && Objects.equals(policyOid, that.policyOid);
    }

    /**
     * Returns the hash code of this qualified timestamp info, derived from present,
     * trustStatus, genTime, serialNumber, and policyOid.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        return Objects.hash(present, trustStatus, genTime, serialNumber, policyOid);
    }
}
