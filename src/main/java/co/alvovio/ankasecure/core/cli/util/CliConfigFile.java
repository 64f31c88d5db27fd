package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.sdk.auth.AuthSetting;
import co.alvovio.ankasecure.sdk.auth.TokenSourceChain;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * Owns the structural rules of the CLI's configuration file: how it is
 * created and restricted to its owner, how it is laid out, how a stored client
 * secret is recognised and removed, and how a single entry is escaped.
 */
public final class CliConfigFile {

    /** Visual rule used to frame the header and every section heading. */
    private static final String RULE = "###############################################################################";

    /** The keys the stored-credential KEK is derived from. */
    public static final List<String> KEK_MATERIAL_KEYS = List.of("client.uuid", "client.salt");

    /**
     * The ciphertext keys the CLI writes for its native client credential and
     * for an externally configured one. Distinct key names stop the two
     * credential sets colliding in the one flat file.
     */
    public static final String CLIENT_ID_CIPHERTEXT_KEY = "clientIdEnc";
    public static final String CLIENT_SECRET_CIPHERTEXT_KEY = "clientSecretEnc";
    /**
     * Native credentials store both client id and secret as ciphertext, unlike the external
     * credential.
     */
    public static final List<String> NATIVE_CREDENTIAL_CIPHERTEXT_KEYS =
            List.of(CLIENT_ID_CIPHERTEXT_KEY, CLIENT_SECRET_CIPHERTEXT_KEY);
    /** Only the external client secret is stored as ciphertext. */
    public static final String EXTERNAL_CLIENT_SECRET_CIPHERTEXT_KEY = "externalClientSecretEnc";
    public static final List<String> EXTERNAL_CLIENT_CREDENTIALS_CIPHERTEXT_KEYS =
            List.of(EXTERNAL_CLIENT_SECRET_CIPHERTEXT_KEY);

    /** Every ciphertext key, native and external. */
    public static final List<String> CIPHERTEXT_KEYS = Stream.concat(
                    NATIVE_CREDENTIAL_CIPHERTEXT_KEYS.stream(),
                    EXTERNAL_CLIENT_CREDENTIALS_CIPHERTEXT_KEYS.stream())
            .toList();

    /** One heading of the written file with the keys filed under it. */
    private record Section(String title, List<String> keys) { }

    /**
     * The shape of the file, top to bottom. Every key not named here is still
     * written, under an "OTHER SETTINGS" heading.
     */
    private static final List<Section> SECTIONS = List.of(
            new Section("SERVER CONNECTION", List.of(
                    "openapi.scheme",
                    "openapi.host",
                    "openapi.port",
                    "openapi.insecureSkipTlsVerify")),
            new Section("TIMEOUTS (milliseconds)", List.of(
                    "openapi.connectTimeoutMs",
                    "openapi.readTimeoutMs",
                    "openapi.writeTimeoutMs")),
            new Section("IDENTITY (the credential this installation presents)", authSettingKeys()),
            new Section("STORED CLIENT CREDENTIAL", storedCredentialKeys()),
            new Section("PQC TRANSPORT ENCRYPTION", List.of(
                    "pqc.transport.enabled",
                    "pqc.session.ttl.seconds",
                    "pqc.kem.algorithm")),
            new Section("ERROR DETAILS", List.of(
                    "dev.log.level")),
            new Section("DIAGNOSTICS", List.of(
                    "openapi.debugging",
                    "openapi.enableProgressBar",
                    "openapi.enableTimingMetrics")));

    /** Defaults laid down under the configuration — never over a value already set. */
    private static final Map<String, String> NEW_FILE_DEFAULTS = newFileDefaults();

    private CliConfigFile() { }

    /** Lays the defaults under the loaded configuration without touching anything already set. */
    public static void applyNewFileDefaults(Properties configuration) {
        Objects.requireNonNull(configuration, "configuration");
        // putIfAbsent keeps any value already loaded, including one set to a different value than
        // the default.
        NEW_FILE_DEFAULTS.forEach(configuration::putIfAbsent);
    }

    /**
     * Writes the configuration to {@code target}: the file rewritten in place and
     * restricted to its owner on every write, the read-back checked against what
     * was set.
     *
     * <p>Refuses a target that is not a regular file — a symbolic link, a
     * junction, anything else at that path. The owner-only step is not
     * best-effort: if the target cannot be restricted, nothing is written.
     *
     * @throws RuntimeException if anything could not be written or cannot be
     *         restricted; a new file that could not be restricted is removed
     */
    public static void write(File target, Properties configuration) {
        write(target, configuration, OwnerOnlyPaths::restrict);
    }

    // The restriction step is passed in so that it can be replaced.
    @FunctionalInterface
    interface OwnerOnlyRestriction {
        void restrict(Path path, String posixPermissions) throws IOException;
    }

    /**
     * Package-visible overload taking the restriction step, so a failing restriction can be
     * substituted.
     */
    static void write(File target, Properties configuration, OwnerOnlyRestriction ownerOnly) {
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(configuration, "configuration");
        File directory = target.getParentFile();
        if (directory != null) {
            // Recorded before mkdirs so only a directory this call created is restricted when it
            // is not the CLI's own.
            boolean createdHere = !directory.exists();
            if (createdHere && !directory.mkdirs()) {
                throw new RuntimeException("Failed to create config directory: " + directory);
            }
            boolean cliDirectory = isCliDirectory(directory);
            if (cliDirectory) {
                try {
                    // The CLI directory is replaced by its verified path and the target rebuilt
                    // inside it, so later steps use the verified location rather than the caller's
                    // path.
                    directory = TrustedDirectory.verify(directory.toPath()).toFile();
                } catch (IOException refused) {
                    throw new RuntimeException("The configuration was not written to "
                            + directory + ": " + refused.getMessage(), refused);
                }
                target = new File(directory, target.getName());
            }
            // The CLI's own directory is restricted to the owner at every write;
            // other directories only when they were created here.
            if (createdHere || cliDirectory) {
                restrictOrRefuse(ownerOnly, directory.toPath(), "rwx------");
            }
        }
        Path file = target.toPath();
        // NOFOLLOW_LINKS makes a link at the target count as existing and not regular, so it is
        // refused instead of written through.
        if (Files.exists(file, LinkOption.NOFOLLOW_LINKS)
                && !Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) {
            throw new RuntimeException("The configuration was not written: "
                    + target + " is not a regular file (a symbolic link or a junction is refused)");
        }
        boolean created;
        try {
            // Recorded so a file created by this call, and only such a file, is deleted if
            // restriction fails.
            created = Files.notExists(file, LinkOption.NOFOLLOW_LINKS);
            if (created) {
                // On POSIX file systems the file is born owner-only, leaving no window with wider
                // permissions before the restrict step.
                if (FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
                    Files.createFile(target.toPath(),
                            PosixFilePermissions.asFileAttribute(
                                    PosixFilePermissions.fromString("rw-------")));
                } else {
                    // No POSIX permissions here; the file is restricted below.
                    Files.createFile(target.toPath());
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to create configuration file " + target, e);
        }
        try {
            // Runs even on an existing file, so permissions loosened since the last write are
            // tightened again before any content is written.
            restrictOrRefuse(ownerOnly, target.toPath(), "rw-------");
        } catch (RuntimeException refused) {
            // A file created here that cannot be restricted is removed.
            if (created && !target.delete()) {
                refused.addSuppressed(new IOException("Could not remove the empty " + target));
            }
            throw refused;
        }
        // TRUNCATE_EXISTING without CREATE requires the file made above; NOFOLLOW_LINKS keeps a
        // link swapped in after the check from being followed.
        try (OutputStream out = Files.newOutputStream(file,
                        StandardOpenOption.WRITE,
                        StandardOpenOption.TRUNCATE_EXISTING,
                        LinkOption.NOFOLLOW_LINKS);
             Writer writer = new OutputStreamWriter(out, StandardCharsets.ISO_8859_1)) {
            writer.write(render(configuration));
        } catch (IOException e) {
            throw new RuntimeException("Failed to write configuration file " + target, e);
        }
        // Compares only keys held in memory; extra keys in the file would not fail the check.
        verifyRoundTrip(target, configuration);
    }

    /**
     * Renders the configuration as flat {@code key=value} text grouped under
     * labelled sections. Only entries that are set appear under each section;
     * a section with nothing present is omitted.
     */
    static String render(Properties configuration) {
        // The sorted set gives a stable key order within the other-settings section, and removal
        // stops a key being written twice.
        Set<String> remaining = new TreeSet<>(configuration.stringPropertyNames());
        StringBuilder out = new StringBuilder(2048);
        String eol = System.lineSeparator();
        out.append(RULE).append(eol)
           .append("# AnkaSecure Crypto CLI Configuration").append(eol)
           .append("# Written by the CLI. Every line below is a configured value.")
           .append(eol)
           .append(RULE).append(eol);
        for (Section section : SECTIONS) {
            List<String> present = new ArrayList<>();
            for (String key : section.keys()) {
                // A key listed in two sections is written only under the first.
                if (remaining.remove(key)) {
                    present.add(key);
                }
            }
            appendSection(out, eol, section.title(), present, configuration);
        }
        // Keys no section names are still written, never dropped.
        appendSection(out, eol, "OTHER SETTINGS",
                new ArrayList<>(remaining), configuration);
        return out.toString();
    }

    /** Writes one labelled section, omitting it entirely when none of its keys is set. */
    private static void appendSection(StringBuilder out, String eol,
                                      String title, List<String> keys,
                                      Properties configuration) {
        if (keys.isEmpty()) {
            return;
        }
        out.append(eol).append(RULE).append(eol)
           .append("# ").append(title).append(eol)
           .append(RULE).append(eol);
        for (String key : keys) {
            out.append(escape(key, true))
               .append('=')
               .append(escape(configuration.getProperty(key), false))
               .append(eol);
        }
    }

    /** Reads the file back and confirms every held entry survived the write unchanged. */
    private static void verifyRoundTrip(File target, Properties configuration) {
        Properties reloaded = new Properties();
        try (InputStream in = new FileInputStream(target)) {
            reloaded.load(in);
        } catch (IOException e) {
            throw new RuntimeException("Configuration was written to " + target
                    + " but could not be read back", e);
        }
        for (String key : configuration.stringPropertyNames()) {
            String expected = configuration.getProperty(key);
            String actual = reloaded.getProperty(key);
            // Properties holds no null values, so expected is never null here.
            if (!expected.equals(actual)) {
                throw new RuntimeException("Configuration was not persisted: " + key
                        + (actual == null ? " is absent" : " reads back with a different value")
                        + " in " + target + ". The file has NOT been saved correctly.");
            }
        }
    }

    /** Whether the directory is the CLI's own configuration directory. */
    private static boolean isCliDirectory(File directory) {
        // Compares real paths so a relative or linked spelling of the CLI directory is still
        // recognised.
        return realOrAbsolute(directory.toPath())
                .equals(realOrAbsolute(Path.of(CliIo.DEFAULT_CONFIG_DIR)));
    }

    /** The real path where one exists, otherwise the normalized absolute path. */
    private static Path realOrAbsolute(Path path) {
        Path absolute = path.toAbsolutePath().normalize();
        // toRealPath needs an existing path; a directory not yet created is compared by its
        // normalized absolute form.
        return Files.exists(absolute) ? realPathOf(absolute) : absolute;
    }

    private static Path realPathOf(Path existing) {
        try {
            return existing.toRealPath();
        } catch (IOException unreadable) {
            throw new RuntimeException("Could not resolve the real path of " + existing, unreadable);
        }
    }

    /**
     * A failure to restrict is a failure to write the configuration at all,
     * not a warning. Any unchecked failure is treated as one too.
     */
    private static void restrictOrRefuse(OwnerOnlyRestriction ownerOnly, Path path, String posixPermissions) {
        try {
            ownerOnly.restrict(path, posixPermissions);
        } catch (IOException | RuntimeException e) {
            throw new RuntimeException("Could not restrict " + path
                    + " to its owner, so the configuration was not written: " + e.getMessage(), e);
        }
    }

    private static String escape(String text, boolean isKey) {
        StringBuilder out = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                case '\r' -> out.append("\\r");
                case '\t' -> out.append("\\t");
                case '\f' -> out.append("\\f");
                // These characters separate key from value or start a comment when reading the
                // file, so they are escaped in keys and values alike.
                case ':', '=', '#', '!' -> out.append('\\').append(c);
                case ' ' -> {
                    // Spaces in keys always end the key when read, so they are escaped; in values
                    // only a leading space would be stripped on load.
                    if (isKey || i == 0) {
                        out.append('\\');
                    }
                    out.append(' ');
                }
                default -> {
                    if (c < 0x20 || c > 0x7E) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
            }
        }
        return out.toString();
    }

    /**
     * The ciphertext keys one link stores in the file; links with no stored
     * credential have none.
     */
    public static List<String> ciphertextKeysOf(TokenSourceChain.Link link) {
        Objects.requireNonNull(link, "link");
        // The switch lists every link with no default, so a new link constant fails compilation
        // until its keys are decided.
        return switch (link) {
            case NATIVE_CLIENT_SECRET -> NATIVE_CREDENTIAL_CIPHERTEXT_KEYS;
            case EXTERNAL_CLIENT_CREDENTIALS -> EXTERNAL_CLIENT_CREDENTIALS_CIPHERTEXT_KEYS;
            case EXTERNAL_TOKEN, EXTERNAL_TOKEN_FILE, EXTERNAL_TOKEN_COMMAND, ACTOR_KEY_PAIR -> List.of();
        };
    }

    /**
     * {@code true} while a stored client credential is still held: the KEK
     * material entirely, plus at least one ciphertext entry.
     * Blank values count as absent.
     */
    public static boolean holdsStoredSecret(Properties configuration) {
        Objects.requireNonNull(configuration, "configuration");
        for (String key : KEK_MATERIAL_KEYS) {
            // Ciphertext without the full KEK material cannot be decrypted, so it does not count
            // as a held secret.
            if (!present(configuration, key)) {
                return false;
            }
        }
        for (String key : CIPHERTEXT_KEYS) {
            if (present(configuration, key)) {
                return true;
            }
        }
        return false;
    }

    /** Removes one link's ciphertext and, only when nothing of any link remains, the KEK too. */
    public static void removeStoredCredential(Properties configuration, TokenSourceChain.Link link) {
        Objects.requireNonNull(configuration, "configuration");
        ciphertextKeysOf(link).forEach(configuration::remove);
        // The KEK material is shared by all links, so it survives while any other link's
        // ciphertext remains.
        for (String key : CIPHERTEXT_KEYS) {
            if (present(configuration, key)) {
                return;
            }
        }
        KEK_MATERIAL_KEYS.forEach(configuration::remove);
    }

    /**
     * The cleartext secret settings one link may hold in the file; links
     * without a client secret have none.
     */
    public static List<AuthSetting> cleartextSecretSettingsOf(TokenSourceChain.Link link) {
        Objects.requireNonNull(link, "link");
        return switch (link) {
            case NATIVE_CLIENT_SECRET -> List.of(AuthSetting.CLIENT_SECRET);
            case EXTERNAL_CLIENT_CREDENTIALS -> List.of(AuthSetting.EXTERNAL_CLIENT_SECRET);
            case EXTERNAL_TOKEN, EXTERNAL_TOKEN_FILE, EXTERNAL_TOKEN_COMMAND, ACTOR_KEY_PAIR -> List.of();
        };
    }

    /**
     * Removes one link's cleartext secret from the configuration, leaving
     * every other setting untouched.
     */
    public static void removeCleartextSecret(Properties configuration, TokenSourceChain.Link link) {
        Objects.requireNonNull(configuration, "configuration");
        for (AuthSetting setting : cleartextSecretSettingsOf(link)) {
            configuration.remove(setting.propertyKey());
        }
    }

    private static boolean present(Properties configuration, String key) {
        String value = configuration.getProperty(key);
        return value != null && !value.isBlank();
    }

    /** Everything that is a stored client credential, in the section's order. */
    private static List<String> storedCredentialKeys() {
        return Stream.concat(KEK_MATERIAL_KEYS.stream(), CIPHERTEXT_KEYS.stream()).toList();
    }

    /** Every key {@link AuthSetting} defines, named in its enum order. */
    private static List<String> authSettingKeys() {
        List<String> keys = new ArrayList<>();
        for (AuthSetting setting : AuthSetting.values()) {
            keys.add(setting.propertyKey());
        }
        return List.copyOf(keys);
    }

    /** The values a new file starts from. */
    private static Map<String, String> newFileDefaults() {
        Map<String, String> defaults = new LinkedHashMap<>();
        defaults.put("openapi.connectTimeoutMs", "10000");
        defaults.put("openapi.readTimeoutMs", "30000");
        defaults.put("openapi.writeTimeoutMs", "30000");
        defaults.put("pqc.transport.enabled", "false");
        defaults.put("pqc.session.ttl.seconds", "600");
        defaults.put("pqc.kem.algorithm", "ML-KEM-768");
        defaults.put("openapi.debugging", "false");
        defaults.put("openapi.enableProgressBar", "false");
        // Map.copyOf drops the insertion order, so defaults are applied in no fixed order; the
        // order does not matter since no two keys overlap.
        return Map.copyOf(defaults);
    }
}
