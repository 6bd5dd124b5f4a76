/*
 * Holds workflow state: the client's directory layout, resolved from system properties, and the
 * local and remote client versions. Directory paths are computed anew on each call, not stored.
 * The local version is looked up lazily from the bin directory and cached. The remote version is
 * only held until a caller sets it.
 */
package eu.dalteza.walter.launcher.application;

import de.valteq.walter.core.workflow.api.WorkflowMuffin;
import de.valteq.walter.misc.SystemProperties;
import de.valteq.walter.misc.Version;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.stream.Stream;

public class ApplicationMuffin implements WorkflowMuffin {

    private static final String DIRECTORY_HOME = ".walter";
    private static final String DIRECTORY_BIN = "bin";
    private static final String DIRECTORY_CFG = "cfg";
    private static final String DIRECTORY_LOG = "log";
    private static final String DIRECTORY_PLUGINS = "plugins";
    private static final String DIRECTORY_TMP = "tmp";

    private Version localClientVersion;
    private Version remoteClientVersion;

    /**
     * Lists the root first, then bin, cfg, plugins, log and tmp; each can be overridden on its
     * own, so an entry need not lie under the root.
     */
    public Stream<Path> getUserDirectories() {
        return Stream.of(
                walterDirectory(),
                systemPropertyPath(DIRECTORY_BIN),
                systemPropertyPath(DIRECTORY_CFG),
                systemPropertyPath(DIRECTORY_PLUGINS),
                systemPropertyPath(DIRECTORY_LOG),
                systemPropertyPath(DIRECTORY_TMP));
    }

    public Path getDirectoryBin() {
        return systemPropertyPath(DIRECTORY_BIN);
    }

    public Path getDirectoryPlugins() {
        return systemPropertyPath(DIRECTORY_PLUGINS);
    }

    public Optional<Path> findLocalClientFile() {
        // A missing bin directory yields empty without a search; an IOException while searching
        // also yields empty.
        if (!Files.exists(getDirectoryBin())) {
            return Optional.empty();
        }

        try {
            return Version.findLatest(getDirectoryBin(), ".jar");
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    public Version getLocalClientVersion() {
        if (localClientVersion == null) {
            // An empty search stores null, so the search runs again on the next call until a jar
            // is found.
            localClientVersion = findLocalClientFile().map(Version::map).orElse(null);
        }
        return localClientVersion;
    }

    public Version getRemoteClientVersion() {
        return remoteClientVersion;
    }

    public void setRemoteClientVersion(Version remoteClientVersion) {
        this.remoteClientVersion = remoteClientVersion;
    }

    private Path walterDirectory() {
        // The root is taken from walter.client.directory when set, otherwise from .walter under
        // user.home.
        if (SystemProperties.has("walter.client.directory")) {
            return Paths.get(SystemProperties.get("walter.client.directory"));
        }
        return Paths.get(SystemProperties.get("user.home"), DIRECTORY_HOME);
    }

    private Path systemPropertyPath(String pathPart) {
        // With no overrides, a user.home of /home/u and a pathPart of bin, the name is
        // walter.client.bin.directory and the result is /home/u/.walter/bin.
        String name = String.format("walter.client.%s.directory", pathPart);
        if (SystemProperties.has(name)) {
            return Paths.get(SystemProperties.get(name));
        }
        return walterDirectory().resolve(pathPart);
    }
}
