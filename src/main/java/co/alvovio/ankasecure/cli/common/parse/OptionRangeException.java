package co.alvovio.ankasecure.cli.common.parse;

import picocli.CommandLine;

/**
 * Thrown by an option's own converter when the value parses to its type but is outside the
 * option's accepted range. It carries a complete message, naming the option and the valid range,
 * and must never carry an option value.
 */
public final class OptionRangeException extends CommandLine.ParameterException {

    private static final long serialVersionUID = 1L;

    /**
     * The message ends with a period, which ParseErrorMessages relies on when it returns this text
     * unchanged.
     */
    public OptionRangeException(CommandLine commandLine, String option, String validRange) {
        super(commandLine,
                "Invalid value for option '" + option + "'. Valid range: " + validRange + '.');
    }
}
