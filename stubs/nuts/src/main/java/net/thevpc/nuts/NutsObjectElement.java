package net.thevpc.nuts;

import java.util.Map;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 * Every getter gives null for a missing name, the safe ones included.
 */
public class NutsObjectElement extends NutsElement {

    NutsObjectElement(Map<String, Object> map) {
        super(map);
    }

    Map<String, Object> map() {
        return (Map<String, Object>) value;
    }

    public NutsObjectElement getObject(String name) {
        NutsElement e = getSafe(name);
        return e == null ? null : e.asObject();
    }

    public String getString(String name) {
        Object v = map().get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        return ((Number) map().get(name)).longValue();
    }

    public NutsElement getSafe(String name) {
        Object v = map().get(name);
        return v == null ? null : new NutsElement(v);
    }

    public String getSafeString(String name) {
        return getString(name);
    }
}
