package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.cli.common.parse.RefusedValueException;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;
import co.alvovio.ankasecure.sdk.model.CompositeMode;
import co.alvovio.ankasecure.sdk.model.KeyOrigin;
import co.alvovio.ankasecure.sdk.model.SignEncryptFlavor;
import co.alvovio.secure.client.model.Pkcs7ConversionRequest;
import co.alvovio.secure.client.model.Pkcs7ConversionStreamRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import picocli.CommandLine;

/**
 * The SDK's enums a caller may NAME on the command line: algorithm Category, algorithm Status,
 * composite mode, key origin, LOCAL output format, sign-encrypt flavor, and the PKCS#7
 * serialization / target-format vocabularies.
 *
 * <p>The accepted values are derived from the enum itself, so a constant added to the SDK is
 * accepted here without a hand-maintained mirror. A sentinel constant, where one is given, is never
 * a value a caller may name.
 */
public final class EnumVocabulary<E extends Enum<E>> {

    /**
     * The longest value, after trimming, that a vocabulary accepts.
     */
    static final int MAX_VALUE_LENGTH = 64;

    /**
     * Algorithm category.
     */
    public static final EnumVocabulary<AlgorithmInfo.Category> ALGORITHM_CATEGORY =
            new EnumVocabulary<>(AlgorithmInfo.Category.class, Enum::name,
            "algorithm category", AlgorithmInfo.Category.UNKNOWN);
    /**
     * Algorithm status.
     */
    public static final EnumVocabulary<AlgorithmInfo.Status> ALGORITHM_STATUS =
            new EnumVocabulary<>(AlgorithmInfo.Status.class, Enum::name, "algorithm status",
                    AlgorithmInfo.Status.UNKNOWN);
    /**
     * Composite signature mode.
     */
    public static final EnumVocabulary<CompositeMode> COMPOSITE_MODE =
            new EnumVocabulary<>(CompositeMode.class, Enum::name, "composite mode",
                    CompositeMode.UNKNOWN);
    /**
     * Key origin.
     */
    public static final EnumVocabulary<KeyOrigin> KEY_ORIGIN =
            new EnumVocabulary<>(KeyOrigin.class, Enum::name, "key origin",
                    KeyOrigin.UNKNOWN);
    /**
     * LOCAL output format, keyed by its {@link OutputFormat#getToken() token}; every constant is
     * choosable.
     */
    public static final EnumVocabulary<OutputFormat> OUTPUT_FORMAT =
            new EnumVocabulary<>(OutputFormat.class, OutputFormat::getToken,
            "output format", null);
    /**
     * PKCS#7 JOSE serialization.
     */
    public static final EnumVocabulary<Pkcs7ConversionRequest.SerializationEnum>
            PKCS7_SERIALIZATION =
            new EnumVocabulary<>(Pkcs7ConversionRequest.SerializationEnum.class, Enum::name,
                    "JOSE serialization", Pkcs7ConversionRequest.SerializationEnum.UNKNOWN_DEFAULT_OPEN_API);
    /**
     * Streamed PKCS#7 JOSE serialization, built from the stream request's own enum rather than the
     * byte surface's.
     */
    public static final EnumVocabulary<Pkcs7ConversionStreamRequest.SerializationEnum>
            PKCS7_STREAM_SERIALIZATION =
            new EnumVocabulary<>(Pkcs7ConversionStreamRequest.SerializationEnum.class, Enum::name,
                    "JOSE serialization", Pkcs7ConversionStreamRequest.SerializationEnum.UNKNOWN_DEFAULT_OPEN_API);
    /**
     * PKCS#7 target JOSE format.
     */
    public static final EnumVocabulary<Pkcs7ConversionRequest.TargetFormatEnum>
            PKCS7_TARGET_FORMAT =
            new EnumVocabulary<>(Pkcs7ConversionRequest.TargetFormatEnum.class, Enum::name,
                    "target JOSE format", Pkcs7ConversionRequest.TargetFormatEnum.UNKNOWN_DEFAULT_OPEN_API);
    /**
     * Streamed PKCS#7 target JOSE format. Kept separate from the byte surface in the same way as
     * {@link #PKCS7_STREAM_SERIALIZATION}.
     */
    public static final EnumVocabulary<Pkcs7ConversionStreamRequest.TargetFormatEnum>
            PKCS7_STREAM_TARGET_FORMAT =
            new EnumVocabulary<>(Pkcs7ConversionStreamRequest.TargetFormatEnum.class, Enum::name,
                    "target JOSE format", Pkcs7ConversionStreamRequest.TargetFormatEnum.UNKNOWN_DEFAULT_OPEN_API);
    /**
     * Sign-encrypt flavor; every constant is choosable.
     */
    public static final EnumVocabulary<SignEncryptFlavor> SIGN_ENCRYPT_FLAVOR =
            new EnumVocabulary<>(SignEncryptFlavor.class, Enum::name, "sign-encrypt flavor", null);

    private final String label;
    private final Map<String, E> accepted;
    private final Set<String> tokens;
    private final List<E> constants;

    /**
     * Builds a vocabulary from an enum type, excluding the given sentinel (if any), which is never a
     * value a caller may name.
     */
    private EnumVocabulary(Class<E> type, Function<E, String> tokenOf, String label, E unknown) {
        this.label = label;
        // The map compares keys ignoring case, so "kem", "KEM" and "Kem" all find the same entry;
        // that is what makes lookup case-insensitive without lowering the input.
        Map<String, E> acceptedSpellings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Insertion order keeps tokens in the enum's defining order for menus and messages; a
        // duplicate token is kept once.
        Set<String> derivedTokens = new LinkedHashSet<>();
        List<E> choosable = new ArrayList<>();
        for (E constant : type.getEnumConstants()) {
            // Identity comparison is enough for enum constants; a null sentinel matches nothing,
            // so every constant stays choosable.
            if (constant == unknown) {
                continue;
            }
            choosable.add(constant);
            String token = tokenOf.apply(constant);
            // Should two constants map to the same spelling ignoring case, the later constant in
            // defining order replaces the earlier one here, while both tokens still appear in the
            // menu.
            acceptedSpellings.put(token, constant);
            // Both the token and the constant name are keys, so OUTPUT_FORMAT accepts either
            // spelling; for Enum::name vocabularies the two are equal and the second put simply
            // overwrites the first with the same constant.
            acceptedSpellings.put(constant.name(), constant);
            derivedTokens.add(token);
        }
        this.accepted = Collections.unmodifiableMap(acceptedSpellings);
        this.tokens = Collections.unmodifiableSet(derivedTokens);
        // Lists the choosable constants in the same order as the tokens, which menuEntries relies
        // on when it pairs them by index.
        this.constants = List.copyOf(choosable);
    }

    /** The accepted tokens, in their defining order. */
    public Set<String> tokens() {
        return tokens;
    }

    /** The accepted tokens in their defining order, as a list. */
    public List<String> tokenList() {
        return List.copyOf(tokens);
    }

    /** The named constants, sentinel excluded, in their defining order. */
    public List<E> constants() {
        return constants;
    }

    /** Accepted spellings, for completions and refusal messages. */
    public String acceptedValues() {
        return String.join(", ", tokens);
    }

    /**
     * Resolves a typed value to its enum constant, accepting either the token or the bare constant
     * name, case-insensitively. A {@code null} or blank value is ABSENT and yields {@code null}, so
     * an optional caller can substitute its own default; a value that is too long or not in the
     * vocabulary throws {@link IllegalArgumentException}. Use {@link #require} for a required value.
     */
    public E normalize(String raw) {
        // A blank value such as "   " is treated as absent, just like null, rather than as an
        // unknown value.
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String trimmed = raw.trim();
        // The length is checked after trimming, so surrounding whitespace does not count toward
        // the 64-character limit; an overlong value is refused before any lookup.
        if (trimmed.length() > MAX_VALUE_LENGTH) {
            throw new IllegalArgumentException("Invalid " + label
                    + ": a value is at most " + MAX_VALUE_LENGTH + " characters. Accepted values: "
                    + acceptedValues());
        }
        // The trimmed value is the key, so " kem " resolves the same as "kem".
        E constant = accepted.get(trimmed);
        if (constant == null) {
            throw new IllegalArgumentException("Invalid " + label + ". Accepted values: " + acceptedValues());
        }
        return constant;
    }

    /**
     * Resolves a REQUIRED value. Absence is refused with the accepted vocabulary, while
     * {@link #normalize} keeps answering {@code null} for ABSENT so an optional field can default.
     */
    public E require(String raw) {
        // This absence check has to come first, because normalize would answer null for the same
        // input instead of throwing.
        if (raw == null || raw.isBlank()) {
            throw new IllegalArgumentException("Invalid " + label
                    + ": a value is required. Accepted values: " + acceptedValues());
        }
        return normalize(raw);
    }

    /**
     * The token menu with an optional one-line description per token, in the vocabulary's defining
     * order. An entry without a (non-blank) blurb renders as the bare token.
     */
    public List<String> menuEntries(Map<E, String> blurbs) {
        // A null map is taken to mean that no constant has a blurb.
        Map<E, String> safe = blurbs == null ? Map.of() : blurbs;
        List<String> tokenList = tokenList();
        // Tokens and constants are paired by position; this only holds while every constant yields
        // a distinct token, otherwise the token list is shorter and the index runs past its end.
        List<String> entries = new ArrayList<>(constants.size());
        for (int i = 0; i < constants.size(); i++) {
            String blurb = safe.get(constants.get(i));
            entries.add(blurb == null || blurb.isBlank()
                    ? tokenList.get(i)
                    : tokenList.get(i) + " - " + blurb);
        }
        // Returns an immutable copy, so callers cannot change the menu.
        return List.copyOf(entries);
    }

    /**
     * Starts an empty blurb map for {@link #menuEntries(Map)}.
     */
    public static <K extends Enum<K>> Map<K, String> blurbs(Class<K> type) {
        // An EnumMap keyed by the same enum type is what menuEntries looks up by constant.
        return new EnumMap<>(type);
    }

    /**
     * Test builder: a vocabulary over any enum, with every constant choosable.
     */
    static <K extends Enum<K>> EnumVocabulary<K> forTesting(
            Class<K> type, Function<K, String> tokenOf, String label) {
        return new EnumVocabulary<>(type, tokenOf, label, null);
    }

    /**
     * picocli converter backed by a vocabulary's {@link EnumVocabulary#normalize}: an absent value
     * converts to {@code null}, and a refused one becomes a {@link RefusedValueException}.
     *
     * @param <T> the enum converted
     */
    private abstract static class VocabularyConverter<T extends Enum<T>> implements CommandLine.ITypeConverter<T> {
        private final EnumVocabulary<T> vocabulary;

        VocabularyConverter(EnumVocabulary<T> vocabulary) {
            this.vocabulary = vocabulary;
        }

        @Override
        public T convert(String value) {
            try {
                return vocabulary.normalize(value);
            } catch (IllegalArgumentException e) {
                // Keeps the vocabulary's message, which lists the accepted values, so picocli
                // reports that text to the user.
                throw new RefusedValueException(e.getMessage());
            }
        }
    }

    /**
     * REQUIRED-field counterpart of {@link VocabularyConverter}: an absent value is refused naming
     * the accepted set (see {@link EnumVocabulary#require}).
     *
     * @param <T> the enum converted
     */
    private abstract static class RequiredVocabularyConverter<T extends Enum<T>> implements CommandLine.ITypeConverter<T> {
        private final EnumVocabulary<T> vocabulary;

        RequiredVocabularyConverter(EnumVocabulary<T> vocabulary) {
            this.vocabulary = vocabulary;
        }

        @Override
        public T convert(String value) {
            try {
                return vocabulary.require(value);
            } catch (IllegalArgumentException e) {
                throw new RefusedValueException(e.getMessage());
            }
        }
    }

    /**
     * Completion candidates for a vocabulary-backed flag, read from the same {@link EnumVocabulary}
     * the converter uses so the accepted set has one source.
     */
    private abstract static class VocabularyCandidates implements Iterable<String> {
        private final EnumVocabulary<?> vocabulary;

        VocabularyCandidates(EnumVocabulary<?> vocabulary) {
            this.vocabulary = vocabulary;
        }

        @Override
        public Iterator<String> iterator() {
            // The iterator comes from an unmodifiable set, so its remove method throws rather than
            // changing the vocabulary.
            return vocabulary.tokens().iterator();
        }
    }

    /** Converter for the algorithm category. */
    public static final class CategoryConverter extends VocabularyConverter<AlgorithmInfo.Category> {
        public CategoryConverter() {
            super(ALGORITHM_CATEGORY);
        }
    }

    /** Completions for the algorithm category flag. */
    public static final class CategoryCandidates extends VocabularyCandidates {
        public CategoryCandidates() {
            super(ALGORITHM_CATEGORY);
        }
    }

    /** Converter for the algorithm status. */
    public static final class AlgorithmStatusConverter extends VocabularyConverter<AlgorithmInfo.Status> {
        public AlgorithmStatusConverter() {
            super(ALGORITHM_STATUS);
        }
    }

    /** Completions for the algorithm status flag. */
    public static final class AlgorithmStatusCandidates extends VocabularyCandidates {
        public AlgorithmStatusCandidates() {
            super(ALGORITHM_STATUS);
        }
    }

    /** Converter for the composite mode. */
    public static final class CompositeModeConverter extends VocabularyConverter<CompositeMode> {
        public CompositeModeConverter() {
            super(COMPOSITE_MODE);
        }
    }

    /** Completions for the composite mode flag. */
    public static final class CompositeModeCandidates extends VocabularyCandidates {
        public CompositeModeCandidates() {
            super(COMPOSITE_MODE);
        }
    }

    /** Converter for the key origin. */
    public static final class KeyOriginConverter extends VocabularyConverter<KeyOrigin> {
        public KeyOriginConverter() {
            super(KEY_ORIGIN);
        }
    }

    /** Completions for the key origin flag. */
    public static final class KeyOriginCandidates extends VocabularyCandidates {
        public KeyOriginCandidates() {
            super(KEY_ORIGIN);
        }
    }

    /** Required converter for the local output format (an absent value is refused). */
    public static final class OutputFormatConverter extends RequiredVocabularyConverter<OutputFormat> {
        public OutputFormatConverter() {
            super(OUTPUT_FORMAT);
        }
    }

    /** Completions for the local output format flag. */
    public static final class OutputFormatCandidates extends VocabularyCandidates {
        public OutputFormatCandidates() {
            super(OUTPUT_FORMAT);
        }
    }

    /** Required converter for the PKCS#7 serialization. */
    public static final class Pkcs7SerializationConverter
            extends RequiredVocabularyConverter<Pkcs7ConversionRequest.SerializationEnum> {
        public Pkcs7SerializationConverter() {
            super(PKCS7_SERIALIZATION);
        }
    }

    /** Completions for the PKCS#7 serialization flag. */
    public static final class Pkcs7SerializationCandidates extends VocabularyCandidates {
        public Pkcs7SerializationCandidates() {
            super(PKCS7_SERIALIZATION);
        }
    }

    /** Required converter for the streamed PKCS#7 serialization. */
    public static final class Pkcs7StreamSerializationConverter
            extends RequiredVocabularyConverter<Pkcs7ConversionStreamRequest.SerializationEnum> {
        public Pkcs7StreamSerializationConverter() {
            super(PKCS7_STREAM_SERIALIZATION);
        }
    }

    /** Completions for the streamed PKCS#7 serialization flag. */
    public static final class Pkcs7StreamSerializationCandidates extends VocabularyCandidates {
        public Pkcs7StreamSerializationCandidates() {
            super(PKCS7_STREAM_SERIALIZATION);
        }
    }

    /** Required converter for the PKCS#7 target JOSE format. */
    public static final class Pkcs7TargetFormatConverter
            extends RequiredVocabularyConverter<Pkcs7ConversionRequest.TargetFormatEnum> {
        public Pkcs7TargetFormatConverter() {
            super(PKCS7_TARGET_FORMAT);
        }
    }

    /** Completions for the PKCS#7 target JOSE format flag. */
    public static final class Pkcs7TargetFormatCandidates extends VocabularyCandidates {
        public Pkcs7TargetFormatCandidates() {
            super(PKCS7_TARGET_FORMAT);
        }
    }

    /** Required converter for the streamed PKCS#7 target JOSE format. */
    public static final class Pkcs7StreamTargetFormatConverter
            extends RequiredVocabularyConverter<Pkcs7ConversionStreamRequest.TargetFormatEnum> {
        public Pkcs7StreamTargetFormatConverter() {
            super(PKCS7_STREAM_TARGET_FORMAT);
        }
    }

    /** Completions for the streamed PKCS#7 target JOSE format flag. */
    public static final class Pkcs7StreamTargetFormatCandidates extends VocabularyCandidates {
        public Pkcs7StreamTargetFormatCandidates() {
            super(PKCS7_STREAM_TARGET_FORMAT);
        }
    }

    /** Converter for the sign-encrypt flavor. */
    public static final class SignEncryptFlavorConverter extends VocabularyConverter<SignEncryptFlavor> {
        public SignEncryptFlavorConverter() {
            super(SIGN_ENCRYPT_FLAVOR);
        }
    }

    /** Completions for the sign-encrypt flavor flag. */
    public static final class SignEncryptFlavorCandidates extends VocabularyCandidates {
        public SignEncryptFlavorCandidates() {
            super(SIGN_ENCRYPT_FLAVOR);
        }
    }

}
