package co.alvovio.ankasecure.core.cli.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Reads the recipients of an uploaded JWE, or the signatures of an uploaded JWS. A compact
 * serialization is judged from its first bytes; a JSON serialization (optionally preceded by
 * a dashed boundary line) is parsed as a whole. Each parsed entry carries its one-based
 * ordinal position.
 *
 * <p>{@link Unreadable} classifies the failure so the caller can emit a deterministic reason
 * code.
 */
public final class MultiKeyTokenInspector {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final int PROBE_BYTES = 64 * 1024;
    private static final byte[] UTF8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    private MultiKeyTokenInspector() {}

    /**
     * Why a token could not be inspected. Each constant's {@link #messageKey()} names the
     * message resource describing the failure.
     */
    public enum Unreadable {
        /** The file is empty, or blank. */
        EMPTY("tokenUnreadableEmpty"),
        /** The serialization starts as JSON but is not a valid JSON object. */
        MALFORMED_JSON("tokenUnreadableJson"),
        /** The per-recipient or per-signature member is not an array, or is empty. */
        MALFORMED_ENTRIES("tokenUnreadableEntries"),
        /** The file is neither a JWS nor a JWE in a supported serialization. */
        NOT_JOSE("tokenUnreadableFormat"),
        /** The file could not be read. */
        IO_ERROR("tokenUnreadableIo");

        private final String messageKey;

        Unreadable(String messageKey) {
            this.messageKey = messageKey;
        }

        /** The message resource key naming this failure. */
        public String messageKey() {
            return messageKey;
        }
    }

    /**
     * One JWE recipient or one JWS signature.
     *
     * @param position one-based ordinal of the entry: the zero-based array index plus one
     * @param kid the {@code kid} the entry declares, or {@code null} when it declares none
     */
    public record Entry(int position, String kid) {
        public boolean named() {
            return kid != null;
        }
    }

    /**
     * Outcome of an inspection: {@code entries} when {@link #unreadable()} is {@code null},
     * or a failure reason otherwise. A flattened JWE, a flattened JWS and a compact token read
     * as a single entry.
     */
    public record TokenKeys(Unreadable unreadable, List<Entry> entries) {

        /**
         * The copy makes entries immutable; a null list throws NullPointerException, so failures
         * pass List.of() via of().
         */
        public TokenKeys {
            entries = List.copyOf(entries);
        }

        static TokenKeys of(Unreadable reason) {
            return new TokenKeys(reason, List.of());
        }

        /** True when the token could not be read, so {@link #entries()} is not meaningful. */
        public boolean isUnreadable() {
            return unreadable != null;
        }

        /** True when the token holds at least two entries. */
        public boolean multiKey() {
            // A single recipient or signer, including every flattened and compact token, is never
            // multi-key.
            return entries.size() >= 2;
        }

        /** The entries that carry a kid, in receipt order. */
        public List<Entry> named() {
            return entries.stream().filter(Entry::named).toList();
        }
    }

    /** Inspects the per-recipient key identities of a JWE. */
    public static TokenKeys recipients(Path jwe) {
        return inspect(jwe, "recipients");
    }

    /** Inspects the per-signer key identities of a JWS. */
    public static TokenKeys signatures(Path jws) {
        return inspect(jws, "signatures");
    }

    private static TokenKeys inspect(Path token, String member) {
        try (InputStream in = Files.newInputStream(token)) {
            // Only the first 64 KiB are read up front; the JSON paths chain the rest of the stream
            // back on, so large JSON tokens are still parsed whole.
            byte[] probe = in.readNBytes(PROBE_BYTES);
            int start = skipBomAndWhitespace(probe);
            if (start >= probe.length) {
                return TokenKeys.of(Unreadable.EMPTY);
            }
            // The format is judged by the first significant byte only: a brace means JSON, two
            // dashes mean a boundary line, anything else is tried as compact.
            if (probe[start] == '{') {
                return fromJson(parse(probe, start, in), member);
            }
            if (startsWithDashes(probe, start)) {
                // Dashed boundary line: skip to the first brace, then parse as JSON.
                int json = indexOf(probe, (byte) '{', start);
                if (json < 0) {
                    return TokenKeys.of(Unreadable.NOT_JOSE);
                }
                return fromJson(parse(probe, json, in), member);
            }
            return fromCompact(probe, start);
        } catch (IOException e) {
            return TokenKeys.of(Unreadable.IO_ERROR);
        }
    }

    private static JsonNode parse(byte[] probe, int start, InputStream rest) {
        // The parser sees the probe bytes from start onward followed by the unread remainder, so
        // no byte is read twice or lost.
        InputStream json = new SequenceInputStream(
                new ByteArrayInputStream(probe, start, probe.length - start), rest);
        try {
            JsonNode root = MAPPER.readTree(json);
            // A valid JSON array or scalar yields null here and is reported as MALFORMED_JSON, the
            // same as a syntax error.
            return root != null && root.isObject() ? root : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static TokenKeys fromJson(JsonNode root, String member) {
        if (root == null) {
            return TokenKeys.of(Unreadable.MALFORMED_JSON);
        }
        boolean jws = "signatures".equals(member);
        // Without the member the serialization is treated as flattened: exactly one entry at
        // position 1, whose kid may be null.
        if (!root.has(member)) {
            return new TokenKeys(null, List.of(new Entry(1, jws
                    ? signerKid(root) : flattenedRecipientKid(root))));
        }
        JsonNode array = root.get(member);
        // An empty array is refused rather than returning zero entries, so a readable token always
        // carries at least one entry.
        if (!array.isArray() || array.isEmpty()) {
            return TokenKeys.of(Unreadable.MALFORMED_ENTRIES);
        }
        List<Entry> entries = new ArrayList<>(array.size());
        int position = 1;
        for (JsonNode entry : array) {
            String kid;
            if (jws) {
                kid = signerKid(entry);
            } else {
                kid = text(entry.path("header").path("kid"));
                // With two or more recipients a missing per-recipient kid stays null, since the
                // shared kid cannot be attributed to one of them.
                if (kid == null && array.size() == 1) {
                    // Only a lone recipient falls back to the serialization-wide kid.
                    kid = sharedKid(root);
                }
            }
            entries.add(new Entry(position++, kid));
        }
        return new TokenKeys(null, entries);
    }

    /** The kid of a JWS signature: the protected header's when present, else the header's. */
    private static String signerKid(JsonNode signature) {
        // A missing, undecodable or non-object protected header yields a missing node, so the
        // lookup falls through to the unprotected header.
        String kid = text(decodeHeader(text(signature.path("protected"))).path("kid"));
        return kid != null ? kid : text(signature.path("header").path("kid"));
    }

    /**
     * A flattened JWE carries its recipient entry flat, with no {@code recipients} array: the
     * entry's own header when present, the serialization's when not.
     */
    private static String flattenedRecipientKid(JsonNode root) {
        String kid = text(root.path("header").path("kid"));
        return kid != null ? kid : sharedKid(root);
    }

    /** The serialization-wide kid: the protected header's, else the unprotected header's. */
    private static String sharedKid(JsonNode root) {
        String kid = text(decodeHeader(text(root.path("protected"))).path("kid"));
        return kid != null ? kid : text(root.path("unprotected").path("kid"));
    }

    private static TokenKeys fromCompact(byte[] probe, int start) {
        // The header segment must end within the probe; a first dot at the start, or none in the
        // first 64 KiB, makes the file NOT_JOSE.
        int dot = indexOf(probe, (byte) '.', start);
        if (dot <= start) {
            return TokenKeys.of(Unreadable.NOT_JOSE);
        }
        // Base64url is pure ASCII, so any non-ASCII byte becomes a replacement character and fails
        // decoding below.
        String segment = new String(probe, start, dot - start, StandardCharsets.US_ASCII);
        JsonNode header = decodeHeader(segment);
        // Only a header that decodes to a JSON object counts as JOSE; a token without a kid still
        // reads as one unnamed entry.
        if (header.isMissingNode()) {
            return TokenKeys.of(Unreadable.NOT_JOSE);
        }
        return new TokenKeys(null, List.of(new Entry(1, text(header.path("kid")))));
    }

    private static JsonNode decodeHeader(String encoded) {
        if (encoded == null) {
            return MAPPER.missingNode();
        }
        try {
            // The URL decoder accepts unpadded input, which compact and JSON JOSE segments use;
            // any invalid character throws IllegalArgumentException.
            byte[] json = Base64.getUrlDecoder().decode(encoded);
            JsonNode header = MAPPER.readTree(new String(json, StandardCharsets.UTF_8));
            return header != null && header.isObject() ? header : MAPPER.missingNode();
        } catch (IOException | IllegalArgumentException e) {
            return MAPPER.missingNode();
        }
    }

    private static int skipBomAndWhitespace(byte[] probe) {
        int i = 0;
        // The BOM is skipped only at offset 0; a probe shorter than three bytes skips straight to
        // the whitespace scan.
        if (probe.length >= UTF8_BOM.length
                && probe[0] == UTF8_BOM[0] && probe[1] == UTF8_BOM[1] && probe[2] == UTF8_BOM[2]) {
            i = UTF8_BOM.length;
        }
        // Bytes are tested as chars, so only ASCII whitespace is skipped; a probe that is all
        // whitespace returns probe.length and reads as EMPTY.
        while (i < probe.length && Character.isWhitespace(probe[i])) {
            i++;
        }
        return i;
    }

    private static boolean startsWithDashes(byte[] probe, int i) {
        return probe.length - i >= 2 && probe[i] == '-' && probe[i + 1] == '-';
    }

    private static int indexOf(byte[] probe, byte wanted, int from) {
        for (int j = from; j < probe.length; j++) {
            if (probe[j] == wanted) {
                return j;
            }
        }
        return -1;
    }

    private static String text(JsonNode node) {
        // Blank and non-textual kids count as absent, so a numeric or whitespace-only kid makes
        // the entry unnamed.
        return node != null && node.isTextual() && !node.asText().isBlank() ? node.asText() : null;
    }
}
