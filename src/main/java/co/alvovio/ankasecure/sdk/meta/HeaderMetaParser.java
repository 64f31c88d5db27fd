package co.alvovio.ankasecure.sdk.meta;

import co.alvovio.ankasecure.openapi.client.DualKeyMeta;
import co.alvovio.ankasecure.openapi.client.SingleKeyMeta;
import co.alvovio.ankasecure.sdk.internal.util.WarningParser;
import co.alvovio.ankasecure.sdk.model.CryptoPolicyInfo;
import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;
import co.alvovio.ankasecure.sdk.model.warning.KeyExpirationWarning;
import co.alvovio.ankasecure.sdk.model.warning.UsageLimitWarning;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;

/**
 * Decodes the {@code Crypto-Policy-Info} response header into the public meta records.
 *
 * <p>The header is a base64url-encoded JSON blob carrying per-key expiration/usage warnings.
 *
 * <ul>
 *   <li>{@link #toSingleMeta(Headers)} — produces a {@link SingleKeyMeta} for single-key endpoints.
 *   <li>{@link #toDualMeta(Headers)} — produces a {@link DualKeyMeta} whose header carries both
 *       the current key block and the successor's block.
 * </ul>
 *
 * <p>A missing, blank or undecodable header is treated like an empty policy, so all fields come
 * from an empty {@link CryptoPolicyInfo}.
 */
public final class HeaderMetaParser {

    /**
     * Shared empty {@link CryptoPolicyInfo} (built via the no-arg {@link
     * CryptoPolicyInfo.Builder}) returned when the header is missing/blank or fails to decode.
     */
    private static final CryptoPolicyInfo EMPTY_POLICY = new CryptoPolicyInfo.Builder().build();

    private HeaderMetaParser() {}

    /**
     * Parses the {@code Crypto-Policy-Info} header into a single-key meta — used by SingleKey
     * operations.
     */
    public static SingleKeyMeta toSingleMeta(Headers headers) {
        // Never fails on a bad header: decode falls back to EMPTY_POLICY, so the result then has
        // null fields and no warnings.
        CryptoPolicyInfo p = decode(headers);
        List<CryptoWarning> warnings = new ArrayList<>(2);
        KeyExpirationWarning expWarn = WarningParser.fromDays(p.currentKeyExpWarnDays());
        if (expWarn != null) warnings.add(expWarn);
        UsageLimitWarning usageWarn = WarningParser.fromUsage(p.currentKeyUsageWarn());
        if (usageWarn != null) warnings.add(usageWarn);
        // Warnings are null rather than an empty list when neither warning applies; at most two
        // entries, expiration first.
        return new SingleKeyMeta(
                p.currentKeyRequested(),
                p.currentKeyAlgorithm(),
                warnings.isEmpty() ? null : Collections.unmodifiableList(warnings));
    }

    /**
     * Parses the {@code Crypto-Policy-Info} header into a dual-key meta — used by DualKey encrypt.
     *
     * <p>The current-key sub-meta is built from the current-key fields, the successor sub-meta from
     * the new-key fields.
     */
    public static DualKeyMeta toDualMeta(Headers headers) {
        // Both sub-metas come from one decoded header, so a broken header empties current and
        // successor alike.
        CryptoPolicyInfo p = decode(headers);

        List<CryptoWarning> currentWarnings = new ArrayList<>(2);
        KeyExpirationWarning currentExpWarn = WarningParser.fromDays(p.currentKeyExpWarnDays());
        if (currentExpWarn != null) currentWarnings.add(currentExpWarn);
        UsageLimitWarning currentUsageWarn = WarningParser.fromUsage(p.currentKeyUsageWarn());
        if (currentUsageWarn != null) currentWarnings.add(currentUsageWarn);
        SingleKeyMeta current =
                new SingleKeyMeta(
                        p.currentKeyRequested(),
                        p.currentKeyAlgorithm(),
                        currentWarnings.isEmpty()
                                ? null
                                : Collections.unmodifiableList(currentWarnings));

        // Same construction as the current block, reading the new-key fields instead.
        List<CryptoWarning> newWarnings = new ArrayList<>(2);
        KeyExpirationWarning newExpWarn = WarningParser.fromDays(p.newKeyExpWarnDays());
        if (newExpWarn != null) newWarnings.add(newExpWarn);
        UsageLimitWarning newUsageWarn = WarningParser.fromUsage(p.newKeyUsageWarn());
        if (newUsageWarn != null) newWarnings.add(newUsageWarn);
        SingleKeyMeta successor =
                new SingleKeyMeta(
                        p.newKeyRequested(),
                        p.newKeyAlgorithm(),
                        newWarnings.isEmpty() ? null : Collections.unmodifiableList(newWarnings));

        return new DualKeyMeta(current, successor, p.migrationMode());
    }

    /**
     * Any decode or JSON failure is swallowed here; callers cannot tell a malformed header from a
     * missing one.
     */
    private static CryptoPolicyInfo decode(Headers h) {
        String raw = h.get("Crypto-Policy-Info");
        if (raw == null || raw.isBlank()) return EMPTY_POLICY;
        try {
            return CryptoPolicyInfoDecoder.decode(raw);
        } catch (IOException | IllegalArgumentException ex) {
            return EMPTY_POLICY;
        }
    }
}
