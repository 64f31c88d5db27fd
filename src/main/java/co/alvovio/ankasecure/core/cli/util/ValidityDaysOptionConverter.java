package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.cli.common.parse.RefusedValueException;

import picocli.CommandLine;

/**
 * Provides an ITypeConverter for picocli that parses and validates a user-specified validity in days.
 * Accepts only positive integers within a defined range, rejecting invalid or out-of-bounds values.
 */
public final class ValidityDaysOptionConverter implements CommandLine.ITypeConverter<Long> {

    public static final String RANGE = "1 to 3650";
    private static final int MAX_TOKEN_LENGTH = 10;

    @Override
    public Long convert(String value) {
        String token = (value == null) ? "" : value.trim();

        // At most ten digits keeps Long.parseLong from overflowing, and only ASCII or Unicode
        // digits are accepted, so signs, spaces and decimals are refused.
        if (token.isEmpty() || token.length() > MAX_TOKEN_LENGTH || !token.chars().allMatch(Character::isDigit)) {
            throw refusal();
        }

        long days = Long.parseLong(token);
        // ten digits can exceed the int range, so the token is parsed as a long
        if (days < 1 || days > 3650) {
            throw refusal();
        }
        return days;
    }

    private static RefusedValueException refusal() {
        return new RefusedValueException(
                "Invalid validity value. Expected a whole number of days from " + RANGE + ".");
    }

}
