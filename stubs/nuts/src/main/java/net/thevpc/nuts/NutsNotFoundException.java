package net.thevpc.nuts;

/**
 * Stand-in for the Nuts API, written from this project's callers with only the members they call.
 */
public class NutsNotFoundException extends RuntimeException {
}
