package co.alvovio.ankasecure.cli.common.parse;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import picocli.CommandLine;

/**
 * Renders the parse-error messages from picocli types only, so both the handler and the unit
 * tests build them identically. No message repeats a value from the command line.
 */
public final class ParseErrorMessages {

    private ParseErrorMessages() {
    }

    /** The user-facing message for {@code ex}; it never contains a command-line value. */
    public static String of(CommandLine.ParameterException ex) {
        // Range failures come first because they carry a finished message, and the generic
        // arg-spec branch below would otherwise replace it.
        if (ex instanceof OptionRangeException) {
            return ex.getMessage(); // carries its own text, already ends with a period
        }
        if (ex instanceof CommandLine.UnmatchedArgumentException unmatched) {
            // An unmatched token may be a secret, so only the count is reported.
            return unmatched.getUnmatched().size() + " unmatched argument(s) on the command line, "
                    + "not repeated because one may be a secret; the usage below lists the accepted options";
        }
        if (ex instanceof CommandLine.MissingParameterException missing) {
            return missing.getMissing().isEmpty()
                    ? "Missing a required option or value; the usage below lists them"
                    : "Missing a required option or value: " + names(missing.getMissing());
        }
        if (ex instanceof CommandLine.OverwrittenOptionException overwritten) {
            return names(List.of(overwritten.getOverwritten())) + " should be specified only once";
        }
        if (ex instanceof CommandLine.MutuallyExclusiveArgsException) {
            return "Options that exclude each other were given together; the usage below shows them as (a | b)";
        }
        if (ex instanceof CommandLine.MaxValuesExceededException) {
            // The command line gave more values than the command accepts; the extra value may
            // be a secret, so the message names no values.
            return "More was given than the command accepts: a second value for an option, a value "
                    + "for an option that only prompts, or options that exclude each other; the "
                    + "usage below shows them";
        }
        // This check comes before the generic arg-spec branch so that a value given to a prompting
        // option gets this explanation rather than a conversion message.
        if (ex.getArgSpec() instanceof CommandLine.Model.OptionSpec option && option.interactive()) {
            // Interactive options read their value from a prompt, never from the command line.
            return "Option '" + option.longestName() + "' takes no value on the command line; "
                    + "it prompts for the value without echo";
        }
        if (ex.getArgSpec() != null) {
            // The refusal cause is known and safe: no value appears in its message.
            if (ex.getCause() instanceof RefusedValueException refused) {
                // Only a RefusedValueException message is shown; any other converter cause is
                // dropped because its text may quote the value.
                return "Invalid value for " + label(ex.getArgSpec()) + ": " + refused.getMessage();
            }
            return "Invalid value for " + label(ex.getArgSpec()) + expected(ex.getArgSpec());
        }
        // No argument spec: nothing specific to name.
        return "The command line could not be parsed; the usage below lists the accepted options";
    }

    /**
     * For an empty list this returns an empty string, which is why the caller checks for emptiness
     * first.
     */
    private static String names(List<CommandLine.Model.ArgSpec> args) {
        return args.stream().map(ParseErrorMessages::label).collect(Collectors.joining(", "));
    }

    private static String label(CommandLine.Model.ArgSpec arg) {
        return arg instanceof CommandLine.Model.OptionSpec option
                ? "option '" + option.longestName() + "'"
                : "parameter '" + arg.paramLabel() + "'";
    }

    /** "; accepted values …" or "; expected …" when known, otherwise a pointer to the usage. */
    private static String expected(CommandLine.Model.ArgSpec arg) {
        // Completion candidates are listed only when there is at least one; an empty iterable
        // falls through to the type checks.
        Iterable<String> candidates = arg.completionCandidates();
        if (candidates != null) {
            List<String> accepted = new ArrayList<>();
            candidates.forEach(accepted::add);
            if (!accepted.isEmpty()) {
                return "; accepted values: " + String.join(", ", accepted);
            }
        }
        // For collections and maps the first auxiliary type is the element type, so a List of Path
        // still reads as a file path.
        Class<?> type = arg.auxiliaryTypes().length > 0 ? arg.auxiliaryTypes()[0] : arg.type();
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
            return "; expected an integer";
        }
        if (Path.class.isAssignableFrom(type)) {
            return "; expected a file path";
        }
        return "; the usage below describes it";
    }
}
