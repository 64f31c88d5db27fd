package co.alvovio.ankasecure.cli.common.version;

import co.alvovio.ankasecure.sdk.internal.util.VersionInfo;

import picocli.CommandLine;

/**
 * Supplies {@code --version}: the jar's {@code Implementation-Title}, then the version and the
 * build timestamp that {@link VersionInfo} reads from the manifest.
 */
public final class ManifestVersionProvider implements CommandLine.IVersionProvider {

    @Override
    public String[] getVersion() {
        // This is null when the manifest carries no Implementation-Title, for example when running
        // from unpacked classes. The fixed name is used then.
        String title = ManifestVersionProvider.class.getPackage().getImplementationTitle();
        return new String[] {
                (title != null ? title : "AnkaSecureCLI") + " " + VersionInfo.getVersion(),
                "Built: " + VersionInfo.getBuildTimestamp()};
    }
}
