package co.alvovio.ankasecure.cli.common.version;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import picocli.CommandLine;

/**
 * Supplies {@code --version} from the manifest of the runnable jar this class was loaded from:
 * {@code Implementation-Title}, {@code Implementation-Version} and {@code Build-Timestamp}.
 *
 * <p>Only the jar holding this class is read, never the first manifest on the class path, so a
 * dependency's manifest is never reported as the CLI's. Run from a classes directory (an IDE or
 * the build), there is no such manifest, and the output says that no version was recorded.
 */
public final class ManifestVersionProvider implements CommandLine.IVersionProvider {

    private static final String FALLBACK_TITLE = "AnkaSecureCLI";
    private static final String FALLBACK_VERSION = "(no version recorded: not run from the packaged jar)";
    private static final String BUILD_TIMESTAMP = "Build-Timestamp";

    /**
     * @return the title and version line, followed by a build line when the manifest records the
     *         build timestamp
     */
    @Override
    public String[] getVersion() {
        Attributes attributes = ownManifestAttributes();
        String title = valueOf(attributes, Attributes.Name.IMPLEMENTATION_TITLE.toString());
        String version = valueOf(attributes, Attributes.Name.IMPLEMENTATION_VERSION.toString());
        String buildTimestamp = valueOf(attributes, BUILD_TIMESTAMP);

        List<String> lines = new ArrayList<>();
        lines.add((title != null ? title : FALLBACK_TITLE) + " "
                + (version != null ? version : FALLBACK_VERSION));
        if (buildTimestamp != null) {
            lines.add("Built: " + buildTimestamp);
        }
        return lines.toArray(String[]::new);
    }

    /**
     * The main attributes of the jar containing this class, or {@code null} when the class was
     * not loaded from a jar or its manifest cannot be read.
     */
    private static Attributes ownManifestAttributes() {
        URL self = ManifestVersionProvider.class.getResource(
                ManifestVersionProvider.class.getSimpleName() + ".class");
        if (self == null || !"jar".equals(self.getProtocol())) {
            return null;
        }
        try {
            URLConnection connection = self.openConnection();
            if (!(connection instanceof JarURLConnection jar)) {
                return null;
            }
            Manifest manifest = jar.getManifest();
            return manifest != null ? manifest.getMainAttributes() : null;
        } catch (IOException | RuntimeException unreadable) {
            // An unreadable manifest is reported like a missing one: --version still answers.
            return null;
        }
    }

    private static String valueOf(Attributes attributes, String name) {
        if (attributes == null) {
            return null;
        }
        String value = attributes.getValue(name);
        return value != null && !value.isBlank() ? value.trim() : null;
    }
}
