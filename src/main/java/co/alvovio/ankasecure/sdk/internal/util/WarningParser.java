/*
 * Sorts server warning strings into typed warnings. A number followed by "day" becomes an
 * expiration warning and a number followed by "invocation" or "operation" becomes a usage-limit
 * warning; any other text is kept as a generic warning. fromDays and fromUsage build typed
 * warnings straight from counts, returning null when the count is not positive.
 */
package co.alvovio.ankasecure.sdk.internal.util;

import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;
import co.alvovio.ankasecure.sdk.model.warning.GenericWarning;
import co.alvovio.ankasecure.sdk.model.warning.KeyExpirationWarning;
import co.alvovio.ankasecure.sdk.model.warning.UsageLimitWarning;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class WarningParser {

    /**
     * The search is case-insensitive and unanchored with optional whitespace, so "30 days",
     * "30days" and "30 Day" all match with 30.
     */
    private static final Pattern EXPIRATION_PATTERN =
            Pattern.compile("(\\d+)\\s*day", Pattern.CASE_INSENSITIVE);

    private static final Pattern USAGE_PATTERN =
            Pattern.compile("(\\d+)\\s*(?:invocation|operation)", Pattern.CASE_INSENSITIVE);

    private WarningParser() {
        // Also throws if the class is created through reflection.
        throw new AssertionError("Utility class cannot be instantiated");
    }

    public static List<CryptoWarning> parseAll(List<String> warnings) {
        // A null list gives null rather than an empty list; elements keep their order.
        return warnings == null ? null : warnings.stream()
                .map(WarningParser::parse)
                .collect(Collectors.toList());
    }

    public static CryptoWarning parse(String warning) {
        if (warning == null || warning.isBlank()) {
            // Blank input gives a generic warning with empty text, never null.
            return new GenericWarning("");
        }

        Matcher expirationMatcher = EXPIRATION_PATTERN.matcher(warning);
        // The expiration check runs first, so "100 operations left, expires in 3 days" gives an
        // expiration warning of 3.
        if (expirationMatcher.find()) {
            // A digit run beyond int range makes parseInt throw NumberFormatException.
            int days = Integer.parseInt(expirationMatcher.group(1));
            return new KeyExpirationWarning(days);
        }

        Matcher usageMatcher = USAGE_PATTERN.matcher(warning);
        if (usageMatcher.find()) {
            int invocations = Integer.parseInt(usageMatcher.group(1));
            return new UsageLimitWarning(invocations);
        }

        return new GenericWarning(warning);
    }

    public static KeyExpirationWarning fromDays(int daysRemaining) {
        // A count of 0 or less returns null, so callers must handle a missing warning.
        return daysRemaining > 0 ? new KeyExpirationWarning(daysRemaining) : null;
    }


    public static UsageLimitWarning fromUsage(int invocationsRemaining) {
        return invocationsRemaining > 0 ?
                new UsageLimitWarning(invocationsRemaining) : null;
    }
}
