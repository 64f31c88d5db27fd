/*
 * Reports the SDK version and build time. The version is the package's implementation version, or
 * a built-in fallback when none is declared, as happens outside a jar. The build time is the
 * Build-Timestamp attribute of the META-INF/MANIFEST.MF resource the class loader finds, or
 * "unknown". getFullVersionInfo adds the build part only when a timestamp was found.
 */
package co.alvovio.ankasecure.sdk.internal.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public final class VersionInfo {

    private static final String FALLBACK_VERSION = "3.4.1";
    private static final String FALLBACK_BUILD_TIME = "unknown";

    private VersionInfo() {
    }

    public static String getVersion() {
        Package pkg = VersionInfo.class.getPackage();
        String version = pkg != null ? pkg.getImplementationVersion() : null;
        return version != null ? version : FALLBACK_VERSION;
    }

    public static String getBuildTimestamp() {
        // try-with-resources closes the stream; the leading slash makes the path absolute in the
        // class loader.
        try (InputStream is = VersionInfo.class.getResourceAsStream("/META-INF/MANIFEST.MF")) {
            if (is != null) {
                Manifest manifest = new Manifest(is);
                Attributes attrs = manifest.getMainAttributes();
                String timestamp = attrs.getValue("Build-Timestamp");
                if (timestamp != null && !timestamp.isEmpty()) {
                    return timestamp;
                }
            }
        } catch (IOException ignored) {
        }

        return FALLBACK_BUILD_TIME;
    }

    public static String getFullVersionInfo() {
        String buildTime = getBuildTimestamp();
        // A timestamp whose text is exactly "unknown" is treated as no timestamp and is left out.
        if (FALLBACK_BUILD_TIME.equals(buildTime)) {
            return String.format("ANKASecure SDK v%s", getVersion());
        } else {
            return String.format("ANKASecure SDK v%s (build: %s)", getVersion(), buildTime);
        }
    }
}
