package co.alvovio.ankasecure.sdk.model;

import co.alvovio.ankasecure.sdk.internal.util.ServerVocabulary;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.model.SupportedAlgorithm;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * An algorithm as reported by the server's algorithms listing.
 *
 * <p>Numeric wire fields use boxed types so an absent field is distinguishable from a zero value.
 */
public final class AlgorithmInfo {

    /** Lifecycle status of an algorithm. */
    public enum Status {
        RECOMMENDED,
        LEGACY,
        EXPERIMENTAL,
        UNKNOWN
    }

    /** Broad algorithm category. */
    public enum Category {
        CLASSICAL,
        POST_QUANTUM,
        HYBRID,
        UNKNOWN
    }

    private String kty;
    private String compositeMode;
    private String alg;
    private List<String> keyOps = Collections.emptyList();
    private String status;
    private LocalDate sunsetDate;
    private String advisory;
    private Integer securityLevel;
    private List<String> standards = Collections.emptyList();
    private String category;

    /** The key type. */
    public String getKty() {
        return kty;
    }

    public void setKty(String kty) {
        this.kty = kty;
    }

    /**
     * The algorithm's composite mode; an unrecognised or missing mode maps to {@link
     * CompositeMode#UNKNOWN} ({@link #getCompositeModeAsString()} for the raw wire value).
     */
    public CompositeMode getCompositeMode() {
        // Unrecognised or null wire tokens become UNKNOWN instead of throwing, so newer server
        // values do not break parsing.
        return ServerVocabulary.toSdkEnum(
                compositeMode,
                SupportedAlgorithm.CompositeModeEnum::fromValue,
                CompositeMode.class,
                CompositeMode.UNKNOWN);
    }

    /** The raw wire spelling of {@link #getCompositeMode()} — the diagnostic escape hatch. */
    public String getCompositeModeAsString() {
        return compositeMode;
    }

    public void setCompositeModeAsString(String compositeMode) {
        this.compositeMode = compositeMode;
    }

    public String getAlg() {
        return alg;
    }

    public void setAlg(String alg) {
        this.alg = alg;
    }

    public List<String> getKeyOps() {
        // Returns an unmodifiable copy so callers cannot change the stored list.
        return List.copyOf(keyOps);
    }

    public void setKeyOps(List<String> keyOps) {
        // A null list is stored as empty, and the input is copied so later changes by the caller
        // do not leak in.
        this.keyOps = keyOps == null ? Collections.emptyList() : new ArrayList<>(keyOps);
    }

    /** Lifecycle status; an unrecognised or missing status maps to {@link Status#UNKNOWN}. */
    public Status getStatus() {
        return ServerVocabulary.toSdkEnum(
                status, SupportedAlgorithm.StatusEnum::fromValue, Status.class, Status.UNKNOWN);
    }

    /** The raw wire spelling of {@link #getStatus()} — the diagnostic escape hatch. */
    public String getStatusAsString() {
        return status;
    }

    public void setStatusAsString(String status) {
        this.status = status;
    }

    /** The sunset date for a legacy/deprecated algorithm, when scheduled for retirement. */
    public LocalDate getSunsetDate() {
        return sunsetDate;
    }

    public void setSunsetDate(LocalDate sunsetDate) {
        this.sunsetDate = sunsetDate;
    }

    /** Human-readable advisory for a non-recommended algorithm. */
    public String getAdvisory() {
        return advisory;
    }

    public void setAdvisory(String advisory) {
        this.advisory = advisory;
    }

    /** The security level; {@code null} when not reported. */
    public Integer getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(Integer securityLevel) {
        this.securityLevel = securityLevel;
    }

    public List<String> getStandards() {
        return List.copyOf(standards);
    }

    public void setStandards(List<String> standards) {
        this.standards = standards == null ? Collections.emptyList() : new ArrayList<>(standards);
    }

    /** Broad category; an unrecognised or missing category maps to {@link Category#UNKNOWN}. */
    public Category getCategory() {
        return ServerVocabulary.toSdkEnum(
                category, SupportedAlgorithm.CategoryEnum::fromValue, Category.class, Category.UNKNOWN);
    }

    /** The raw wire spelling of {@link #getCategory()} — the diagnostic escape hatch. */
    public String getCategoryAsString() {
        return category;
    }

    public void setCategoryAsString(String category) {
        this.category = category;
    }

    /**
     * Text fields go through InertText because they come from the server and may hold control
     * characters.
     */
    @Override
    public String toString() {
        // Every text field is rendered through InertText; dates and numbers pass through raw.
        return "AlgorithmInfo{"
                + "kty='"
                + InertText.text(kty)
                + "'"
                + ", compositeMode="
                + InertText.text(compositeMode)
                + ", alg='"
                + InertText.text(alg)
                + "'"
                + ", keyOps="
                + rendered(keyOps)
                + ", status="
                + InertText.text(status)
                + ", sunsetDate="
                + sunsetDate
                + ", advisory='"
                + InertText.text(advisory)
                + "'"
                + ", securityLevel="
                + securityLevel
                + ", standards="
                + rendered(standards)
                + ", category="
                + InertText.text(category)
                + "}";
    }

    /** Each entry rendered through InertText, keeping the list's order. */
    private static List<String> rendered(List<String> values) {
        return values.stream().map(InertText::text).toList();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlgorithmInfo that)) return false;
        // Compares raw wire strings, so two unrecognised statuses that both read as UNKNOWN are
        // still unequal.
        return Objects.equals(kty, that.kty)
                && Objects.equals(compositeMode, that.compositeMode)
                && Objects.equals(alg, that.alg)
                && Objects.equals(keyOps, that.keyOps)
                && Objects.equals(status, that.status)
                && Objects.equals(sunsetDate, that.sunsetDate)
                && Objects.equals(advisory, that.advisory)
                && Objects.equals(securityLevel, that.securityLevel)
                && Objects.equals(standards, that.standards)
                && Objects.equals(category, that.category);
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                kty,
                compositeMode,
                alg,
                keyOps,
                status,
                sunsetDate,
                advisory,
                securityLevel,
                standards,
                category);
    }
}
