package co.alvovio.ankasecure.core.cli.util;

import java.util.Locale;

/**
 * Local output format of the listing and metadata commands ({@code --format}). The accepted
 * spelling of each constant is its {@link #getToken() token}; {@link EnumVocabulary#OUTPUT_FORMAT}
 * also accepts the constant name, in any case.
 */
public enum OutputFormat {

    /** Aligned columns, one row per item. */
    TABLE,

    /** Pretty-printed JSON. */
    JSON,

    /** One labelled block per item. */
    DETAILED;

    private final String token;

    OutputFormat() {
        this.token = name().toLowerCase(Locale.ROOT);
    }

    /**
     * The spelling a caller types on the command line, e.g. {@code table}.
     *
     * @return the lower-case token
     */
    public String getToken() {
        return token;
    }

    /** The token, so help text such as {@code (default: table)} shows the spelling to type. */
    @Override
    public String toString() {
        return token;
    }
}
