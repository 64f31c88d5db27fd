package co.alvovio.ankasecure.cli.common.parse;

import picocli.CommandLine;

/**
 * Thrown by an option's own converter when the value parses to its type but is a value the
 * option refuses. The carried message is complete and must never carry the value: it reaches
 * the user verbatim inside the handler's "Invalid value for option '--name': ⟨message⟩".
 *
 * <p>Typed so the handler recognises refusals by type instead of matching message strings; any
 * other converter failure keeps its internal text out of the output.
 */
public final class RefusedValueException extends CommandLine.TypeConversionException {

    private static final long serialVersionUID = 1L;

    /**
     * The superclass passes this text through as the message, so the caller must leave the value
     * out.
     */
    public RefusedValueException(String messageWithoutTheValue) {
        super(messageWithoutTheValue);
    }
}
