package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.sdk.security.SecretChars;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * The resolved authentication settings.
 * <p>
 * A setting built by {@link Builder} resolves with this precedence: a lazily supplied secret, then an explicit secret,
 * then an explicit value, then the overlaid Properties (under {@link AuthSetting#propertyKey()}), then the environment
 * (under {@link AuthSetting#environmentVariable()}). Blank values are skipped.
 * <p>
 * Sensitive values should be read via {@link #secret(AuthSetting)}.
 */
public interface AuthSettings {

    /**
     * Returns the raw value for a setting, if present.
     *
     * @param setting the setting.
     * @return the raw value, if present.
     */
    Optional<String> value(AuthSetting setting);

    /**
     * Returns whether a setting is present.
     *
     * @param setting the setting.
     * @return true when present.
     */
    default boolean isPresent(AuthSetting setting) {
        return value(setting).isPresent();
    }

    /**
     * Returns a setting as owned secret material.
     *
     * @param setting the sensitive setting.
     * @return owned secret material, if present.
     */
    default Optional<SecretChars> secret(AuthSetting setting) {
        // This default wraps a fresh copy of the string's characters; the string itself stays on
        // the heap and cannot be zeroized.
        return value(setting).map(raw -> new SecretChars(raw.toCharArray()));
    }

    /**
     * Builds resolved settings over a caller Properties bag, with the default environment lookup below it.
     *
     * @param properties the configured-value source (nonnull).
     * @return the resolved settings.
     * @throws NullPointerException when properties is null.
     */
    static AuthSettings of(Properties properties) {
        return builder().overlay(properties).build();
    }

    /**
     * Returns a new builder.
     *
     * @return the builder.
     */
    static Builder builder() {
        return new Builder();
    }

    /**
     * Builds immutable {@link AuthSettings}, resolving each setting with precedence.
     */
    final class Builder {

        private final Map<AuthSetting, String> explicit = new EnumMap<>(AuthSetting.class);
        private final Map<AuthSetting, char[]> explicitSecrets = new EnumMap<>(AuthSetting.class);
        private final Map<AuthSetting, Supplier<SecretChars>> lazySecrets = new EnumMap<>(AuthSetting.class);
        /**
         * An empty bag until overlay() is called, so a builder with no Properties falls straight
         * through to the environment.
         */
        private Properties properties = new Properties();
        private UnaryOperator<String> environment = System::getenv;

        private Builder() {
        }

        /**
         * Sets an explicit value, ignoring null and blank values.
         *
         * @param setting the setting (nonnull).
         * @param value the value (null or blank is ignored).
         * @return this builder.
         * @throws NullPointerException when setting is null.
         */
        public Builder put(AuthSetting setting, String value) {
            Objects.requireNonNull(setting, "setting must not be null");
            // A blank value is dropped here, so it can never hide a lower-precedence Properties or
            // environment value.
            if (value != null && !value.isBlank()) {
                explicit.put(setting, value);
            }
            return this;
        }

        /**
         * Sets an explicit sensitive value, copying it into builder-held storage. The caller keeps ownership of its own
         * material, which this method does not zeroize. It ranks above explicit values, overlaid Properties and the
         * environment, and below a lazy secret for the same setting.
         *
         * @param setting the setting (nonnull).
         * @param value the secret value; null or empty is ignored.
         * @return this builder.
         * @throws NullPointerException when setting is null.
         */
        public Builder putSecret(AuthSetting setting, SecretChars value) {
            Objects.requireNonNull(setting, "setting must not be null");
            if (value != null && value.length() > 0) {
                // Cloned so that a later zeroize by the caller does not wipe the builder's copy,
                // and the builder never owns the caller's array.
                explicitSecrets.put(setting, value.chars().clone());
            }
            return this;
        }

        /**
         * Registers a deferred provider for a sensitive setting. The supplier is called each time the setting is read,
         * and ranks above every other source for that setting.
         *
         * @param setting the setting (nonnull).
         * @param supplier the deferred provider (nonnull).
         * @return this builder.
         * @throws NullPointerException when setting or supplier is null.
         * @see #putSecret(AuthSetting, SecretChars)
         */
        public Builder putLazySecret(AuthSetting setting, Supplier<SecretChars> supplier) {
            Objects.requireNonNull(setting, "setting must not be null");
            Objects.requireNonNull(supplier, "supplier must not be null");
            // A second call for the same setting replaces the first supplier.
            lazySecrets.put(setting, supplier);
            return this;
        }

        /**
         * Sets the caller Properties (higher precedence than the environment, below explicit values).
         *
         * @param source the caller Properties (nonnull).
         * @return this builder.
         * @throws NullPointerException when source is null.
         */
        public Builder overlay(Properties source) {
            // Held by reference, not copied, so changes made to the bag after build() are still
            // seen by the settings.
            this.properties = Objects.requireNonNull(source, "source must not be null");
            return this;
        }

        /**
         * Overrides the environment lookup.
         *
         * @param lookup the lookup (nonnull).
         * @return this builder.
         * @throws NullPointerException when lookup is null.
         */
        public Builder environment(UnaryOperator<String> lookup) {
            this.environment = Objects.requireNonNull(lookup, "lookup must not be null");
            return this;
        }

        /**
         * Builds the resolved settings from a snapshot of the builder's explicit values and secrets.
         *
         * @return the resolved settings.
         */
        public AuthSettings build() {
            // The maps are copied so that builder calls made after build() do not change settings
            // already built.
            final Map<AuthSetting, Supplier<SecretChars>> frozenLazy = new EnumMap<>(lazySecrets);
            final Map<AuthSetting, String> frozenExplicit = new EnumMap<>(explicit);
            final Map<AuthSetting, char[]> frozenSecrets = new EnumMap<>(AuthSetting.class);
            // Each secret array is cloned again, so settings from separate build() calls never
            // share storage.
            explicitSecrets.forEach((key, secret) -> frozenSecrets.put(key, secret.clone()));
            // Properties and the environment stay live lookups; only the builder's own maps are
            // frozen.
            final Properties frozenProperties = properties;
            final UnaryOperator<String> frozenEnvironment = environment;
            return new AuthSettings() {
                @Override
                public boolean isPresent(AuthSetting setting) {
                    // Presence is answered by name, so a registered lazy secret is not invoked just to answer it.
                    Objects.requireNonNull(setting, "setting must not be null");
                    // Presence follows the same order as value(), but a lazy secret counts as
                    // present without its supplier being called.
                    return frozenLazy.containsKey(setting)
                            || frozenSecrets.containsKey(setting)
                            || frozenExplicit.containsKey(setting)
                            || firstNonBlank(frozenProperties.getProperty(setting.propertyKey()),
                                frozenEnvironment.apply(setting.environmentVariable())).isPresent();
                }

                /**
                 * Returns a setting as a string.
                 *
                 * @param setting the setting.
                 * @return the string value, if present.
                 */
                @Override
                public Optional<String> value(AuthSetting setting) {
                    Objects.requireNonNull(setting, "setting must not be null");
                    // Same precedence as secret(): a lazy supplier, then an explicit secret, then an explicit string,
                    // then the configured layers.
                    final Supplier<SecretChars> lazy = frozenLazy.get(setting);
                    if (lazy != null) {
                        // The produced secret is closed once it has been copied into the string,
                        // so only the returned string keeps the value.
                        try (SecretChars produced = lazy.get()) {
                            return Optional.of(new String(produced.chars()));
                        }
                    }
                    final char[] asSecret = frozenSecrets.get(setting);
                    if (asSecret != null) {
                        // The stored array is left intact here; only the returned string is a
                        // copy.
                        return Optional.of(new String(asSecret));
                    }
                    final String direct = frozenExplicit.get(setting);
                    if (direct != null) {
                        return Optional.of(direct);
                    }
                    // Properties win over the environment, and blank entries in either count as
                    // absent.
                    return firstNonBlank(frozenProperties.getProperty(setting.propertyKey()),
                            frozenEnvironment.apply(setting.environmentVariable()));
                }

                /**
                 * Returns a setting as owned secret material.
                 *
                 * @param setting the setting.
                 * @return the owned secret material, if present.
                 */
                @Override
                public Optional<SecretChars> secret(AuthSetting setting) {
                    Objects.requireNonNull(setting, "setting must not be null");
                    // A lazy supplier is called on every read; its result is handed to the caller as is.
                    final Supplier<SecretChars> lazy = frozenLazy.get(setting);
                    if (lazy != null) {
                        // Ownership of the supplied material passes to the caller, who is
                        // responsible for closing it.
                        return Optional.of(lazy.get());
                    }
                    final char[] asSecret = frozenSecrets.get(setting);
                    if (asSecret != null) {
                        // A fresh clone for each read, so closing the returned value cannot
                        // zeroize the stored secret.
                        return Optional.of(new SecretChars(asSecret.clone()));
                    }
                    return value(setting).map(raw -> new SecretChars(raw.toCharArray()));
                }

                @Override
                public String toString() {
                    // Names only the configured settings, never their values.
                    final StringBuilder sb = new StringBuilder("AuthSettings[configured=");
                    boolean first = true;
                    for (AuthSetting setting : AuthSetting.values()) {
                        // Uses isPresent(), so building this string never calls a lazy supplier or
                        // puts a value in memory.
                        if (isPresent(setting)) {
                            if (!first) {
                                sb.append(", ");
                            }
                            sb.append(setting.name());
                            first = false;
                        }
                    }
                    return sb.append(']').toString();
                }
            };
        }

        private static Optional<String> firstNonBlank(String first, String second) {
            if (first != null && !first.isBlank()) {
                return Optional.of(first);
            }
            if (second != null && !second.isBlank()) {
                return Optional.of(second);
            }
            return Optional.empty();
        }
    }
}
