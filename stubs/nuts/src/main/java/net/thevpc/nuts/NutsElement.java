package net.thevpc.nuts;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Map;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 * An element holds a plain map, list or value, and is written as JSON by that value.
 */
public class NutsElement {
    @JsonValue
    final Object value;

    NutsElement(Object value) {
        this.value = value;
    }

    public NutsObjectElement asObject() {
        if (value instanceof Map) {
            return new NutsObjectElement((Map<String, Object>) value);
        }
        throw new IllegalStateException("not an object: " + value);
    }
}
