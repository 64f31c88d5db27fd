package co.alvovio.ankasecure.sdk.security;

import java.lang.reflect.Field;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Best-effort removal of an environment variable from the current JVM's environment map.
 *
 * <p><strong>This is best-effort only and genuinely brittle.</strong> Mutating the JVM's
 * environment map requires reflecting into {@code java.lang.ProcessEnvironment}, a JDK-internal
 * class whose private fields ({@code theEnvironment}, {@code theCaseInsensitiveEnvironment}) are
 * not part of any public contract and can change (or become inaccessible) between JDK releases.
 * On JDK 17+ the reflective access requires the JVM flag
 * {@code --add-opens=java.base/java.lang=ALL-UNNAMED}, which must be granted by the embedding
 * application.</p>
 *
 * <p>Best-effort scrubbing is no substitute for short-lived tokens or secret rotation. Failure
 * here leaves the variable live in the JVM's environment map; it is not a security boundary and
 * must never be relied on as one.</p>
 *
 * <p>Any {@link Exception} during the attempt is caught and surfaced as a {@code false} return
 * plus a single {@code log.warn} carrying the cause.</p>
 */
public final class EnvScrubber {

    private static final Logger log = LoggerFactory.getLogger(EnvScrubber.class);

    private EnvScrubber() {
        // utility class — no instances
    }

    /**
     * Attempts to remove {@code name} from the JVM environment map.
     *
     * @param name the environment variable to remove
     * @return {@code true} if the environment map could be accessed and the removal was
     *         attempted, {@code false} if {@code name} is null or the reflective access failed.
     *         A failure also logs one {@code log.warn} carrying the underlying cause.
     */
    @SuppressWarnings("unchecked")
    public static boolean tryUnset(String name) {
        // A null name returns false without trying reflection and without a warning.
        if (name == null) {
            return false;
        }
        try {
            Class<?> peClass = Class.forName("java.lang.ProcessEnvironment");
            Field theEnv = peClass.getDeclaredField("theEnvironment");
            // On JDK 17 and later, this call throws InaccessibleObjectException unless java.lang
            // is opened to this module; that exception is handled by the catch below.
            theEnv.setAccessible(true);
            Map<?, ?> env = (Map<?, ?>) theEnv.get(null);
            if (env != null) {
                // Removing a name that is not in the map does nothing, and true is still returned.
                // Keys may be Strings or platform-specific wrappers whose toString() is the name.
                env.keySet().removeIf(k -> name.equals(String.valueOf(k)));
            }
            // Windows uses a case-insensitive variant; scrub it too if present.
            try {
                // A missing field is not treated as an error here, but any other failure in this
                // block falls through to the outer catch and gives false, even though the first
                // map may already have been changed.
                Field theCaseInsensitive = peClass.getDeclaredField("theCaseInsensitiveEnvironment");
                theCaseInsensitive.setAccessible(true);
                Map<String, String> ciEnv = (Map<String, String>) theCaseInsensitive.get(null);
                if (ciEnv != null) {
                    ciEnv.remove(name);
                }
            } catch (NoSuchFieldException ignored) {
                // Not present on this platform / JDK — fine.
            }
            // True means only that the removal was attempted, not that the variable existed or
            // that System.getenv no longer returns it.
            return true;
        } catch (Exception e) {
            // Any failure must NOT propagate.
            // Best-effort only: warn once with the cause and leave the env var in place.
            log.warn(
                    "EnvScrubber.tryUnset failed for variable '{}': {} ({}). Reflective access to "
                            + "java.lang.ProcessEnvironment was denied. On JDK 17+ this requires the "
                            + "JVM flag --add-opens=java.base/java.lang=ALL-UNNAMED. The variable remains "
                            + "in the JVM's environment map.",
                    name, e.getMessage(), e.getClass().getSimpleName());
            // This method never throws; every failure ends as a warning and a false return.
            return false;
        }
    }
}
