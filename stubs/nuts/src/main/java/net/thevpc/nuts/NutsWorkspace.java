package net.thevpc.nuts;

import java.nio.file.Path;
import java.util.LinkedHashMap;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 */
public class NutsWorkspace {
    private final Path folder;

    NutsWorkspace(Path folder) {
        this.folder = folder;
    }

    Path getFolder() {
        return folder;
    }

    public NutsSession createSession() {
        return new NutsSession(this);
    }

    /**
     * The stand-in's own id and version.
     */
    public NutsId getRuntimeId() {
        return new NutsId("com.cts.nuts.enterprise", "nuts-stub", Nuts.getVersion(), new LinkedHashMap<>());
    }
}
