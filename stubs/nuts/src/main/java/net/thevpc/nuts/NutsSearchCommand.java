package net.thevpc.nuts;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 * Finds descriptor files under the workspace folder, laid out as
 * &lt;group as folders&gt;/&lt;artifact&gt;/&lt;version&gt;/descriptor.json; an id without version finds every
 * version. Each file is found once, so results are always distinct.
 */
public class NutsSearchCommand {
    private final NutsSession session;
    private String id;

    NutsSearchCommand(NutsSession session) {
        this.session = session;
    }

    public NutsSearchCommand setId(String id) {
        this.id = id;
        return this;
    }

    public NutsSearchCommand setDistinct(boolean distinct) {
        return this;
    }

    /**
     * Only false is supported: every matching version is returned.
     */
    public NutsSearchCommand setLatest(boolean latest) {
        if (latest) {
            throw new UnsupportedOperationException("latest search");
        }
        return this;
    }

    public NutsStream<NutsDefinition> getResultDefinitions() {
        NutsId nid = NutsIdParser.of(session).parse(id);
        List<NutsDefinition> found = new ArrayList<>();
        Path root = session.getWorkspace().getFolder();
        if (root == null) {
            return new NutsStream<>(found);
        }
        Path artifactFolder = root.resolve(nid.getGroupId().replace('.', '/')).resolve(nid.getArtifactId());
        String version = nid.getVersion().getValue();
        try {
            List<Path> files = new ArrayList<>();
            if (!version.isEmpty()) {
                files.add(artifactFolder.resolve(version).resolve("descriptor.json"));
            } else if (Files.isDirectory(artifactFolder)) {
                try (Stream<Path> versions = Files.list(artifactFolder)) {
                    versions.sorted().forEach(v -> files.add(v.resolve("descriptor.json")));
                }
            }
            for (Path file : files) {
                if (Files.isRegularFile(file)) {
                    Map<String, Object> json = NutsElements.of(session).json().parse(Files.readString(file)).asObject().map();
                    found.add(new NutsDefinition(new NutsDescriptor(json)));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new NutsStream<>(found);
    }
}
