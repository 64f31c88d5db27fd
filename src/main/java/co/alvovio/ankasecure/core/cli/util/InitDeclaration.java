package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.sdk.auth.AuthSetting;
import co.alvovio.ankasecure.sdk.auth.TokenSourceChain;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * What an {@code init} declares, judged by the rules {@link TokenSourceChain} applies when it
 * later picks the credential: a link is declared by the presence of its credential setting, the
 * first declared link in {@link TokenSourceChain#ORDER} is the one used, two external token
 * sources are a conflict, and a link without its required companions is unusable.
 *
 * <p>{@code init} stores exactly one credential, so a declaration the chain could not use, or one
 * that names more than the credential the chain would use, is refused before anything is
 * written. Refusals are {@link IllegalStateException}s naming the flag, or the environment
 * variable, that carried the value; no value is repeated.
 */
public final class InitDeclaration {

    /** The external-token command's timeout bounds, in milliseconds, as {@code init --help} states. */
    private static final long MIN_COMMAND_TIMEOUT_MILLIS = 1_000L;
    private static final long MAX_COMMAND_TIMEOUT_MILLIS = 120_000L;

    private InitDeclaration() {
    }

    /**
     * The links this declaration configures, in {@link TokenSourceChain#ORDER}: those whose
     * credential setting has a non-blank value or, for a secret, was supplied.
     *
     * @param settings        the resolved settings {@code init} will write
     * @param suppliedSecrets the secret settings this run holds a value for
     * @return the declared links, first the one the chain would use; empty when none is declared
     */
    public static List<TokenSourceChain.Link> declaredSources(Map<AuthSetting, String> settings,
                                                              Set<AuthSetting> suppliedSecrets) {
        Objects.requireNonNull(settings, "settings");
        Objects.requireNonNull(suppliedSecrets, "suppliedSecrets");
        List<TokenSourceChain.Link> declared = new ArrayList<>();
        for (TokenSourceChain.Link link : TokenSourceChain.ORDER) {
            if (present(settings, suppliedSecrets, link.credential())) {
                declared.add(link);
            }
        }
        return List.copyOf(declared);
    }

    /**
     * Refuses a declaration the chain could not use as written: more than one external token
     * source, more than one credential, a setting stated for a credential that is not declared,
     * a declared credential missing a required companion (for the client-credentials exchange,
     * also both of audience and scope), or a command timeout that is not a whole number of
     * milliseconds within bounds.
     *
     * <p>A companion read from the environment without its credential is tolerated: the
     * environment may carry it for another purpose, and the chain ignores it.
     *
     * @param settings        the resolved settings {@code init} will write
     * @param suppliedSecrets the secret settings this run holds a value for
     * @param fromEnvironment the settings whose value was read from the environment
     * @throws IllegalStateException naming what to change
     */
    public static void rejectUnusable(Map<AuthSetting, String> settings, Set<AuthSetting> suppliedSecrets,
                                      Set<AuthSetting> fromEnvironment) {
        Objects.requireNonNull(fromEnvironment, "fromEnvironment");
        List<TokenSourceChain.Link> declared = declaredSources(settings, suppliedSecrets);

        List<TokenSourceChain.Link> external =
                declared.stream().filter(TokenSourceChain.Link::isExternalTokenSource).toList();
        if (external.size() > 1) {
            throw new IllegalStateException("More than one external token source is declared ("
                    + givenCredentials(external, fromEnvironment) + "). They are all ways of naming ONE "
                    + "token, not a fallback order: declare exactly one.");
        }
        if (declared.size() > 1) {
            throw new IllegalStateException("More than one credential is declared ("
                    + givenCredentials(declared, fromEnvironment) + "). init stores exactly one, and only "
                    + given(declared.get(0).credential(), fromEnvironment)
                    + " would be used, so the others would be dropped: declare exactly one.");
        }
        TokenSourceChain.Link link = declared.isEmpty() ? null : declared.get(0);

        Set<AuthSetting> used = EnumSet.noneOf(AuthSetting.class);
        if (link != null) {
            used.add(link.credential());
            used.addAll(link.companions());
        }
        for (TokenSourceChain.Link other : TokenSourceChain.ORDER) {
            for (AuthSetting companion : other.companions()) {
                if (!used.contains(companion) && present(settings, suppliedSecrets, companion)
                        && !fromEnvironment.contains(companion)) {
                    throw new IllegalStateException(flag(companion) + " is only used with "
                            + flag(other.credential()) + ", which is not declared: add "
                            + flag(other.credential()) + " or drop " + flag(companion) + ".");
                }
            }
        }
        if (link == null) {
            return;
        }

        for (AuthSetting companion : link.requiredCompanions()) {
            if (!present(settings, suppliedSecrets, companion)) {
                throw new IllegalStateException(given(link.credential(), fromEnvironment)
                        + " requires " + needed(companion) + "; without it the credential cannot be used.");
            }
        }
        if (link == TokenSourceChain.Link.EXTERNAL_CLIENT_CREDENTIALS
                && !present(settings, suppliedSecrets, AuthSetting.EXTERNAL_AUDIENCE)
                && !present(settings, suppliedSecrets, AuthSetting.EXTERNAL_SCOPE)) {
            throw new IllegalStateException(given(link.credential(), fromEnvironment) + " requires "
                    + needed(AuthSetting.EXTERNAL_AUDIENCE) + " or " + needed(AuthSetting.EXTERNAL_SCOPE)
                    + ", which say what token the external authorization server should mint.");
        }
        if (link == TokenSourceChain.Link.EXTERNAL_TOKEN_COMMAND) {
            requireTimeout(settings.get(AuthSetting.EXTERNAL_TOKEN_COMMAND_TIMEOUT_MILLIS), fromEnvironment);
        }
    }

    /**
     * Requires the ANKASecure actor id every credential identifies: present and a UUID.
     *
     * @param clientId the client id from {@code --client-id}, the environment or the prompt
     * @throws IllegalStateException when it is absent, blank or not a UUID
     */
    public static void requireActorUuid(String clientId) {
        if (clientId == null || clientId.isBlank()) {
            throw new IllegalStateException("The ANKASecure client id is required: every credential "
                    + "identifies the actor it belongs to. Pass " + needed(AuthSetting.CLIENT_ID) + ".");
        }
        try {
            UUID.fromString(clientId.trim());
        } catch (IllegalArgumentException notUuid) {
            throw new IllegalStateException("The ANKASecure client id (" + flag(AuthSetting.CLIENT_ID)
                    + ") must be the actor UUID the platform issued.");
        }
    }

    /**
     * Removes from the configuration everything of every link but {@code declared}: its
     * credential and companion settings and its stored ciphertext (the key-derivation material
     * too once no ciphertext remains). The declared link's own settings and the client id stay.
     *
     * @param props    the configuration about to be written
     * @param declared the one credential this {@code init} stores
     */
    public static void clearSuperseded(Properties props, TokenSourceChain.Link declared) {
        Objects.requireNonNull(props, "props");
        Objects.requireNonNull(declared, "declared");
        Set<AuthSetting> kept = EnumSet.of(declared.credential());
        kept.addAll(declared.companions());
        for (TokenSourceChain.Link link : TokenSourceChain.ORDER) {
            if (link == declared) {
                continue;
            }
            List<AuthSetting> owned = new ArrayList<>();
            owned.add(link.credential());
            owned.addAll(link.companions());
            for (AuthSetting setting : owned) {
                if (!kept.contains(setting)) {
                    props.remove(setting.propertyKey());
                }
            }
            CliConfigFile.removeStoredCredential(props, link);
        }
    }

    private static void requireTimeout(String value, Set<AuthSetting> fromEnvironment) {
        if (value == null || value.isBlank()) {
            return;
        }
        long millis;
        try {
            millis = Long.parseLong(value.trim());
        } catch (NumberFormatException notWhole) {
            millis = -1;
        }
        if (millis < MIN_COMMAND_TIMEOUT_MILLIS || millis > MAX_COMMAND_TIMEOUT_MILLIS) {
            throw new IllegalStateException(given(AuthSetting.EXTERNAL_TOKEN_COMMAND_TIMEOUT_MILLIS, fromEnvironment)
                    + " must be a whole number of milliseconds from " + MIN_COMMAND_TIMEOUT_MILLIS
                    + " to " + MAX_COMMAND_TIMEOUT_MILLIS + ".");
        }
    }

    private static boolean present(Map<AuthSetting, String> settings, Set<AuthSetting> suppliedSecrets,
                                   AuthSetting setting) {
        String value = settings.get(setting);
        return value != null && !value.isBlank() || suppliedSecrets.contains(setting);
    }

    private static String givenCredentials(List<TokenSourceChain.Link> links, Set<AuthSetting> fromEnvironment) {
        List<String> names = new ArrayList<>();
        for (TokenSourceChain.Link link : links) {
            names.add(given(link.credential(), fromEnvironment));
        }
        return String.join(", ", names);
    }

    /** How a setting that has a value reached init: its flag, or its environment variable. */
    private static String given(AuthSetting setting, Set<AuthSetting> fromEnvironment) {
        return fromEnvironment.contains(setting)
                ? setting.environmentVariable() + " in the environment"
                : flag(setting);
    }

    /** The two ways a missing setting can be supplied. */
    private static String needed(AuthSetting setting) {
        return flag(setting) + " (or " + setting.environmentVariable() + " in the environment)";
    }

    /** The init flag of a setting; the property key for a setting init has no flag for. */
    private static String flag(AuthSetting setting) {
        return switch (setting) {
            case CLIENT_ID -> "--client-id";
            case CLIENT_SECRET -> "--client-secret";
            case EXTERNAL_TOKEN -> setting.propertyKey();
            case EXTERNAL_TOKEN_FILE -> "--external-token-file";
            case EXTERNAL_TOKEN_COMMAND -> "--external-token-command";
            case EXTERNAL_TOKEN_COMMAND_TIMEOUT_MILLIS -> "--external-token-command-timeout-ms";
            case EXTERNAL_ISSUER -> "--external-issuer";
            case EXTERNAL_CLIENT_ID -> "--external-client-id";
            case EXTERNAL_CLIENT_SECRET -> "--external-client-secret";
            case EXTERNAL_AUDIENCE -> "--external-audience";
            case EXTERNAL_SCOPE -> "--external-scope";
            case ACTOR_KEY_FILE -> "--actor-key-file";
            case EXPECTED_AUDIENCE -> "--expected-audience";
        };
    }
}
