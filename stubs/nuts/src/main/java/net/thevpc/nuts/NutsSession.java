package net.thevpc.nuts;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 * The stand-in reads one local folder, so the transitive and fetch strategy settings change nothing.
 */
public class NutsSession {
    private final NutsWorkspace workspace;

    NutsSession(NutsWorkspace workspace) {
        this.workspace = workspace;
    }

    public NutsWorkspace getWorkspace() {
        return workspace;
    }

    public NutsSession copy() {
        return new NutsSession(workspace);
    }

    public NutsSession setTransitive(boolean transitive) {
        return this;
    }

    public NutsSession setFetchStrategy(NutsFetchStrategy fetchStrategy) {
        return this;
    }

    public NutsSearchCommand search() {
        return new NutsSearchCommand(this);
    }
}
