package net.thevpc.nuts;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 */
public interface NutsBlankable {
    static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
