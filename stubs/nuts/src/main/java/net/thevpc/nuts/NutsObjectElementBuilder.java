package net.thevpc.nuts;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 */
public class NutsObjectElementBuilder {
    private final Map<String, Object> map = new LinkedHashMap<>();

    /**
     * An element value is stored as the plain value it holds.
     */
    public NutsObjectElementBuilder set(String name, Object value) {
        map.put(name, value instanceof NutsElement ? ((NutsElement) value).value : value);
        return this;
    }

    public NutsObjectElement build() {
        return new NutsObjectElement(map);
    }
}
