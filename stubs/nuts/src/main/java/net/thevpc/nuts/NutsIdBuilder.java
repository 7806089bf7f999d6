package net.thevpc.nuts;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 */
public class NutsIdBuilder {
    private final NutsId id;
    private String version;

    NutsIdBuilder(NutsId id) {
        this.id = id;
        this.version = id.getVersion().getValue();
    }

    public NutsIdBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * The id text with the version set here.
     */
    @Override
    public String toString() {
        return new NutsId(id.getGroupId(), id.getArtifactId(), version, id.getProperties()).toString();
    }
}
