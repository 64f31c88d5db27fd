package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.cli.common.crypto.CryptoUtil;
import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;
import co.alvovio.ankasecure.core.cli.interactive.util.ServerConfigUtil;
import co.alvovio.ankasecure.sdk.auth.AuthSetting;
import co.alvovio.ankasecure.sdk.auth.TokenSourceChain;
import co.alvovio.ankasecure.sdk.security.Zeroization;

import java.io.File;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;

/**
 * Performs the {@code init} ceremony: resolves the server URL, TLS setting and credentials, and
 * persists the configuration with the credential's secrets encrypted.
 *
 * <p><strong>Stored secrets are written as ciphertext, or not at all.</strong> Both paths — a
 * native client credential and an external-identity registration — produce an encrypted store,
 * decided by the single credential source the declaration establishes, never by which flags the
 * operator happened to type. A declaration the chain could not use is rejected rather than
 * persisted.
 *
 * <p>The encryption salt comes from {@link CryptoUtil#generateSalt()} and is hex-encoded for
 * storage; the session identifier is a random UUID.
 */
public final class CliInit {

    private static final ResourceBundle MSG = AnkaSecureCLI.MSG;
    private static final Logger USER_LOG = AnkaSecureCLI.USER_LOG;
    private static final Logger DEV_LOG = AnkaSecureCLI.DEV_LOG;
    /**
     * The settings {@code init} reads back from the environment itself when the caller stated no
     * value for them.
     */
    private static final List<AuthSetting> FEDERATED_SETTINGS_READ_FROM_ENVIRONMENT =
            List.of(
                    AuthSetting.EXTERNAL_ISSUER,
                    AuthSetting.EXTERNAL_CLIENT_ID,
                    AuthSetting.EXTERNAL_AUDIENCE,
                    AuthSetting.EXTERNAL_SCOPE);

    private CliInit() {}

    private static boolean environmentSupplies(AuthSetting setting) {
        // A set but blank variable counts as unset.
        String value = EnvironmentVariableLoader.get(setting, null);
        return value != null && !value.isBlank();
    }

    /**
     * Performs the {@code init} ceremony: saves the server config and the encrypted credential of
     * either the native client or an external identity. Every value is one the caller supplied,
     * the environment carried, or interactive input produced.
     *
     * @param props               mutable properties to populate with server and client values
     * @param force               overwrite an existing store rather than refusing
     * @param silent              non-interactive mode: no prompts, fail fast on missing credentials
     * @param url                 {@code --url} value, or {@code null} to fall back to the environment
     * @param insecure            {@code --insecure} flag
     * @param cid                 {@code --client-id} value, or {@code null} to fall back to the
     *                            environment, then the prompt
     * @param csec                {@code --client-secret} value, or {@code null} to fall back to the
     *                            environment, then the prompt (native mode)
     * @param externalClientSecret resolved {@code --external-client-secret}, required for an
     *                            external client-credentials grant unless the environment carries it
     * @param cfgPath             destination of the saved configuration, or {@code null}/blank for the default
     * @param credentialSettings  the {@code --external-*} resolved contributions, or {@code null}
     *                            for none
     */
    public static void execute(Properties props, boolean force, boolean silent, String url, boolean insecure,
                               String cid, char[] csec, char[] externalClientSecret,
                               String cfgPath, Map<AuthSetting, String> credentialSettings) {
        // The existing-store check runs before any environment lookup or prompt, so a refused run
        // asks nothing and writes nothing.
        if (CliIo.hasStoredCredentials(props) && !force) {
            if (!silent) {
                System.err.println(MSG.getString("cliAlreadyInitialized"));
                System.err.println(MSG.getString("cliUseForceToOverwrite"));
            }
            throw new IllegalStateException("Already initialised");
        }

        // A null map of stated settings is treated as no settings, so the resolution below never
        // has to handle null.
        FederatedResolution resolution = withFederatedEnvironment(
                credentialSettings == null ? Map.of() : credentialSettings);
        Map<AuthSetting, String> resolvedExternal = resolution.settings();
        Set<AuthSetting> suppliedSecrets =
                suppliedSecrets(resolvedExternal, csec, externalClientSecret);
        // Refuse a declaration the chain could not use before anything is written.
        InitDeclaration.rejectUnusable(resolvedExternal, suppliedSecrets, resolution.fromEnvironment());
        // The first declared credential source decides what the store holds; native when none is.
        TokenSourceChain.Link declaredSource = InitDeclaration
                .declaredSources(resolvedExternal, suppliedSecrets).stream()
                .findFirst().orElse(TokenSourceChain.Link.NATIVE_CLIENT_SECRET);
        boolean externalIdentityConfigured =
                declaredSource != TokenSourceChain.Link.NATIVE_CLIENT_SECRET;
        // Blank resolved values are skipped and the others are trimmed, so a blank flag never
        // overwrites a configured value.
        for (Map.Entry<AuthSetting, String> entry : resolvedExternal.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isBlank()) {
                props.setProperty(entry.getKey().propertyKey(), entry.getValue().trim());
            }
        }

        // The conditions group as (id from the flag or the environment) and (secret from the flag
        // or the environment). Both halves are needed for the native credential to be obtainable
        // without a prompt.
        boolean nativeCredentialResolvable =
                (cid != null && !cid.isBlank() || environmentSupplies(AuthSetting.CLIENT_ID))
                        && (present(csec) || environmentSupplies(AuthSetting.CLIENT_SECRET));
        // Silent mode cannot prompt, so it fails here only when neither the native pair nor an
        // external identity can be resolved.
        if (silent && !nativeCredentialResolvable && !externalIdentityConfigured) {
            throw new IllegalStateException(
                    MSG.getString("cliInitSilentCredentialError"));
        }

        // Resolve the server URL from --url or the environment; prompt only when neither is present.
        String urlSource = "--url";
        if (url == null || url.isBlank()) {
            url = EnvironmentVariableLoader.getString("SERVER_URL", null);
            urlSource = "ANKASECURE_CRYPTO_SERVER_URL";
        }
        if ((url == null || url.isBlank()) && !silent) {
            System.out.print(
                    "Enter server URL (e.g., https://ankasecure.example.com or ankasecure.example.com:443): ");
            // `readLine` may return null at end of input. The null and blank check below then
            // treats that as no URL.
            url = readLine(silent);
            urlSource = "the server URL entered at the prompt";
        }
        if (url != null && !url.isBlank()) {
            // A new URL replaces any configured host. When there is none, the host already in the
            // loaded config is kept.
            ServerConfigUtil.parseAndSetServerUrl(url, props, urlSource);
        } else if (configuredHost(props) == null) {
            // No --url, no ANKASECURE_CRYPTO_SERVER_URL and no host in the config.
            throw new IllegalStateException(ServerConfigUtil.missingServerUrlMessage());
        }
        // Else: no new URL was given, and the configured host is already set - keep it.

        if (!insecure) {
            // Fall back to the environment, then ask.
            insecure = EnvironmentVariableLoader.getBoolean("SKIP_TLS_VERIFY", false);
            if (!insecure && !silent) {
                System.out.print("Skip TLS certificate verification? (for self-signed certs) [y/N]: ");
                String tlsInput = readLine(silent);
                // Null (end of input) or anything other than y/yes means verification stays on.
                insecure = tlsInput != null && (tlsInput.equalsIgnoreCase("y") || tlsInput.equalsIgnoreCase("yes"));
            }
        }
        // The flag is always written, so a resave with verification on replaces an earlier "true".
        props.setProperty("openapi.insecureSkipTlsVerify", String.valueOf(insecure));
        if (insecure && !silent) {
            System.out.println("WARNING: TLS verification disabled - not suitable for production");
        }

        // The client id comes from the flag or the environment; only the native credential
        // falls back to the prompt.
        if (cid == null || cid.isBlank()) {
            cid = EnvironmentVariableLoader.get(AuthSetting.CLIENT_ID, null);
            if ((cid == null || cid.isBlank()) && !externalIdentityConfigured) {
                if (!silent) {
                    System.out.print(MSG.getString("enterClientIdPrompt") + ": ");
                }
                // In silent mode this yields an empty id, and `requireActorUuid` decides whether
                // that is acceptable.
                cid = readLine(silent);
            }
        }
        InitDeclaration.requireActorUuid(cid);
        if (externalIdentityConfigured) {
            if (cid != null && !cid.isBlank()) {
                props.setProperty(AuthSetting.CLIENT_ID.propertyKey(), cid.trim());
            }
            // Remove every credential the declared source supersedes before anything is written.
            InitDeclaration.clearSuperseded(props, declaredSource);
            // Only a client-credentials source stores a secret. Other external sources persist
            // just their settings.
            if (declaredSource == TokenSourceChain.Link.EXTERNAL_CLIENT_CREDENTIALS) {
                // The secret is resolved only once the declared source is known to need it.
                char[] resolvedSecret = resolveExternalClientSecret(externalClientSecret);
                try {
                    storeExternalClientSecret(props, resolvedSecret);
                } finally {
                    // The caller owns the array it passed in, so only a copy made here (from the
                    // environment) is wiped. Wiping the caller's array would erase a value it may
                    // still hold.
                    if (resolvedSecret != externalClientSecret) {
                        Zeroization.zeroize(resolvedSecret);
                    }
                }
            }
            store(props, cfgPath);
            if (!silent) {
                System.out.println(MSG.getString("cliInitCompleted"));
                if (declaredSource == TokenSourceChain.Link.EXTERNAL_CLIENT_CREDENTIALS
                        && resolvedExternal.get(AuthSetting.EXTERNAL_AUDIENCE) != null) {
                    System.out.println(
                            "  Audience: " + MSG.getString("externalAudienceGuidance") + ".");
                }
            }
            // The external path returns here, so no native credential is sealed or stored
            // alongside it.
            return;
        }

        char[] secret = csec;
        if (!present(secret)) {
            // Resolve the secret from the environment before the prompt.
            String fromEnvironment = EnvironmentVariableLoader.get(AuthSetting.CLIENT_SECRET, null);
            // The environment value is a String, which cannot be wiped. Copying it into a char
            // array at least lets this copy be zeroized after sealing.
            secret = fromEnvironment == null ? null : fromEnvironment.toCharArray();
            if (present(secret)) {
                EnvironmentSecretWarning.warnIfSupplied(AuthSetting.CLIENT_SECRET);
            }
            if (!present(secret)) {
                // A blank or whitespace-only value counts as absent.
                Zeroization.zeroize(secret);
                if (!silent) {
                    System.out.print(MSG.getString("enterClientSecretPrompt") + ": ");
                }
                secret = readPwd(silent);
            }
        }
        try {
            storeNativeCredential(props, cid, secret);
        } finally {
            // Same ownership rule as for the external secret. The caller's `csec` is left intact,
            // while a copy from the environment or the prompt is always zeroized, even when
            // sealing throws.
            if (secret != csec) {
                Zeroization.zeroize(secret);
            }
        }
        store(props, cfgPath);
        if (!silent) {
            System.out.println(MSG.getString("cliInitCompleted"));
        }
    }

    /**
     * Encrypts and stores the native client credential: {@code clientIdEnc} and
     * {@code clientSecretEnc}, both under the one session this call generates.
     */
    public static void storeNativeCredential(Properties props, String clientId, char[] clientSecret) {
        Objects.requireNonNull(props, "props");
        // The copy of the client id is zeroized once it has been sealed.
        char[] id = clientId == null ? null : clientId.toCharArray();
        try {
            // A LinkedHashMap is used because `id` may be null, and `Map.of` rejects null values.
            // A null or blank id or secret is refused by the presence check in `storeCiphertexts`
            // rather than failing here.
            Map<String, char[]> secrets = new LinkedHashMap<>();
            secrets.put("clientIdEnc", id);
            secrets.put("clientSecretEnc", clientSecret);
            storeCiphertexts(props, TokenSourceChain.Link.NATIVE_CLIENT_SECRET, secrets);
        } finally {
            Zeroization.zeroize(id);
        }
    }

    /**
     * The configuration this {@code init} declares, and which of its values were read back from
     * the environment.
     *
     * @param settings        everything {@code init} will write
     * @param fromEnvironment the settings whose value this run read back from its environment
     */
    private record FederatedResolution(Map<AuthSetting, String> settings,
                                       Set<AuthSetting> fromEnvironment) {

    }

    private static FederatedResolution withFederatedEnvironment(Map<AuthSetting, String> stated) {
        Map<AuthSetting, String> resolved = new EnumMap<>(AuthSetting.class);
        resolved.putAll(stated);
        Set<AuthSetting> fromEnvironment = EnumSet.noneOf(AuthSetting.class);
        for (AuthSetting setting : FEDERATED_SETTINGS_READ_FROM_ENVIRONMENT) {
            String named = resolved.get(setting);
            // A non-blank stated value always wins over the environment. A blank stated value
            // counts as unstated, so the environment may fill it.
            if (named != null && !named.isBlank()) {
                continue;
            }
            String supplied = EnvironmentVariableLoader.get(setting, null);
            if (supplied != null && !supplied.isBlank()) {
                resolved.put(setting, supplied.trim());
                // Values taken from the environment are recorded, so `rejectUnusable` can tell
                // them apart from values the caller stated.
                fromEnvironment.add(setting);
            }
        }
        return new FederatedResolution(resolved, fromEnvironment);
    }

    /** The secrets this run holds, in whichever way it was told about them. */
    private static Set<AuthSetting> suppliedSecrets(Map<AuthSetting, String> resolvedExternal,
                                                    char[] csec, char[] externalClientSecret) {
        Set<AuthSetting> supplied = EnumSet.noneOf(AuthSetting.class);
        if (present(csec)) {
            supplied.add(AuthSetting.CLIENT_SECRET);
        }
        if (present(externalClientSecret)) {
            supplied.add(AuthSetting.EXTERNAL_CLIENT_SECRET);
        } else {
            // The environment's external secret counts as supplied only when an issuer is
            // configured, so a stray variable does not declare a client-credentials source.
            String issuer = resolvedExternal.get(AuthSetting.EXTERNAL_ISSUER);
            if (issuer != null && !issuer.isBlank()
                    && environmentSupplies(AuthSetting.EXTERNAL_CLIENT_SECRET)) {
                supplied.add(AuthSetting.EXTERNAL_CLIENT_SECRET);
            }
        }
        return supplied;
    }

    /** The secret a client-credentials grant is performed with, from whichever surface carries it. */
    private static char[] resolveExternalClientSecret(char[] supplied) {
        if (present(supplied)) {
            return supplied;
        }
        String fromEnvironment = EnvironmentVariableLoader.get(AuthSetting.EXTERNAL_CLIENT_SECRET, null);
        if (fromEnvironment != null && !fromEnvironment.isBlank()) {
            EnvironmentSecretWarning.warnIfSupplied(AuthSetting.EXTERNAL_CLIENT_SECRET);
            // The returned array is a copy, which the caller zeroizes because it differs from the
            // array passed in.
            return fromEnvironment.toCharArray();
        }
        throw new IllegalStateException("--external-client-secret is required with "
                + "--external-issuer: a client-credentials grant is the presentation of that "
                + "registration's secret, so there is no grant to perform without it. Set "
                + AuthSetting.EXTERNAL_CLIENT_SECRET.environmentVariable() + " in the environment "
                + "(recommended for CI: an inline value is visible in the process listing), or pass "
                + "--external-client-secret with no value to be prompted for it.");
    }

    private static void storeExternalClientSecret(Properties props, char[] secret) {
        storeCiphertexts(props, TokenSourceChain.Link.EXTERNAL_CLIENT_CREDENTIALS,
                Map.of("externalClientSecretEnc", secret));
    }

    /**
     * Generates the session, seals the given secrets under it, and stores them under the keys the
     * credential declares.
     *
     * <p>Every key the declaration lists must be written; a writer that lacks a value for one
     * refuses before anything is changed.
     *
     * @param secretsByKey must hold every key of the credential's declaration
     * @throws IllegalStateException if the writer cannot satisfy the contract it writes
     */
    static void storeCiphertexts(Properties props, TokenSourceChain.Link declared,
                                 Map<String, char[]> secretsByKey) {
        List<String> declaredKeys = CliConfigFile.ciphertextKeysOf(declared);
        for (String key : declaredKeys) {
            // This uses the same notion of presence as everywhere else, so a null, empty or
            // whitespace-only value stops the write. The check runs for every key before `props`
            // is touched, so a refusal leaves the properties unchanged.
            if (!present(secretsByKey.get(key))) {
                throw new IllegalStateException(key + " is one of this credential's stored "
                        + "secrets and this writer has no value for it. Every reader of the "
                        + "store iterates that list, so writing fewer keys than it declares "
                        + "leaves a configuration that looks complete and authenticates nowhere.");
            }
        }
        // Each call draws a fresh session identifier: 32 hex characters once the four hyphens are
        // removed. Every secret sealed in one call shares this session and its salt.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        String salt = genSalt();
        // The key is derived from the new identifier and salt. The finally block below wipes it
        // even when an encryption or a property write throws.
        byte[] kek = CryptoUtil.deriveKey(uuid, salt);
        try {
            // Drop whatever the declared credential supersedes before writing.
            InitDeclaration.clearSuperseded(props, declared);
            // The identifier and salt are stored next to the ciphertexts, because the key has to
            // be derived again from them to decrypt.
            props.setProperty("client.uuid", uuid);
            props.setProperty("client.salt", salt);
            for (String key : declaredKeys) {
                props.setProperty(key, CryptoUtil.encryptValue(secretsByKey.get(key), kek));
            }
            // No cleartext copy of a secret stays beside its ciphertext.
            CliConfigFile.removeCleartextSecret(props, declared);
        } finally {
            Zeroization.zeroize(kek);
        }
    }

    /** Reads a single line, returning an empty string in silent mode; fails without a console. */
    private static String readLine(boolean silent) {
        if (silent) {
            // Silent mode never blocks on input; the empty result counts as absent to every
            // caller.
            return "";
        }
        if (System.console() == null) {
            throw new IllegalStateException(MSG.getString("noConsoleAvailable"));
        }
        return System.console().readLine();
    }

    /** Reads a password (no echo), returning an empty array in silent mode. */
    private static char[] readPwd(boolean silent) {
        if (silent) {
            return new char[0];
        }
        if (System.console() == null) {
            throw new IllegalStateException(MSG.getString("noConsoleAvailable"));
        }
        char[] pass = System.console().readPassword();
        // `readPassword` returns null at end of input. An empty array then fails `present` and is
        // refused when storing.
        return pass == null ? new char[0] : pass;
    }

    /**
     * True when the secret holds at least one non-whitespace character. This is the one notion of
     * "a secret was given" for every entry point.
     */
    static boolean present(char[] secret) {
        if (secret == null) {
            return false;
        }
        for (char c : secret) {
            if (!Character.isWhitespace(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generates the session-material salt, hex-encoded for storage. Delegates to
     * {@link CryptoUtil#generateSalt()}.
     *
     * @return lowercase hexadecimal salt
     */
    private static String genSalt() {
        byte[] salt = CryptoUtil.generateSalt();
        StringBuilder sb = new StringBuilder(salt.length * 2);
        for (byte b : salt) {
            // Each byte becomes exactly two lowercase hex digits, negative bytes included. For
            // example, 10 becomes "0a" and -1 becomes "ff", so a 16-byte salt yields 32
            // characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The host recorded in the loaded config, or null when none has been configured yet. */
    private static String configuredHost(Properties props) {
        String host = props.getProperty("openapi.host");
        // A blank host counts as unconfigured, which makes `execute` demand a URL.
        return host != null && !host.isBlank() ? host.trim() : null;
    }

    /**
     * Writes the config to the configured path, creating the file with the documented defaults
     * on first save, then announces the saved path. Completion and give-up messages are the
     * caller's responsibility.
     */
    private static void store(Properties cliProps, String configPath) {
        File outFile = new File(CliIo.resolveConfigPath(configPath));
        // On first save, write the file with the documented defaults. On a resave, only persist
        // the values the caller just set - never silently introduce defaults into an existing file.
        if (!outFile.exists()) {
            // Defaults are applied only when the file does not exist yet, so a resave never adds
            // values that were not set in this run.
            CliConfigFile.applyNewFileDefaults(cliProps);
        }
        CliConfigFile.write(outFile, cliProps);
        USER_LOG.info("Configuration saved to: " + outFile.getAbsolutePath());
    }

}
