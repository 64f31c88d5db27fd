/*
 * Converts wire strings into SDK enums or tokens. The generated parse function serves only to tell
 * declared values from undeclared ones: a result named UNKNOWN_DEFAULT_OPEN_API means the
 * generated client does not know the value, and the caller's unknown enum or token is returned
 * instead.
 */
package co.alvovio.ankasecure.sdk.internal.util;

import java.util.function.Function;

public final class ServerVocabulary {

    private static final String GENERATED_UNKNOWN = "UNKNOWN_DEFAULT_OPEN_API";

    private ServerVocabulary() {
    }

    public static <S extends Enum<S>> S toSdkEnum(String wire,
            Function<String, ? extends Enum<?>> generated, Class<S> sdkType, S unknown) {
        // A null wire value returns null without calling the parse function.
        if (wire == null) {
            return null;
        }
        // A declared value must also be an sdkType constant with the same spelling, or
        // Enum.valueOf throws IllegalArgumentException; the parse function must not return null
        // for a non-null value.
        return isUndeclared(generated.apply(wire)) ? unknown : Enum.valueOf(sdkType, wire);
    }

    public static String toToken(String wire,
            Function<String, ? extends Enum<?>> generated, String unknownToken) {
        if (wire == null) {
            return null;
        }
        // A known value is returned as the original wire text, not the generated constant's name.
        return isUndeclared(generated.apply(wire)) ? unknownToken : wire;
    }

    private static boolean isUndeclared(Enum<?> generated) {
        return GENERATED_UNKNOWN.equals(generated.name());
    }
}
