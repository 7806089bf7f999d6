package net.thevpc.nuts;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 */
public class NutsVersion {
    private final String value;

    NutsVersion(String value) {
        this.value = value;
    }

    /**
     * "" when the id has no version.
     */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
