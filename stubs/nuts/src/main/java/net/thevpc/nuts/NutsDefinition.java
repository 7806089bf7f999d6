package net.thevpc.nuts;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 */
public class NutsDefinition {
    private final NutsDescriptor descriptor;

    NutsDefinition(NutsDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public NutsDescriptor getDescriptor() {
        return descriptor;
    }
}
