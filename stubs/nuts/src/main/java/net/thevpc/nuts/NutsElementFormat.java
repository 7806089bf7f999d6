package net.thevpc.nuts;

import com.fasterxml.jackson.core.JsonProcessingException;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 * Formats a value as JSON text, and parses JSON text into an element.
 */
public class NutsElementFormat {
    private Object value;

    public NutsElementFormat setValue(Object value) {
        this.value = value;
        return this;
    }

    /**
     * The stand-in has no styled output, so the formatted text is the plain JSON text.
     */
    public NutsElementFormat format() {
        return this;
    }

    public String filteredText() {
        try {
            return NutsElements.MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public NutsElement parse(String json) {
        try {
            return new NutsElement(NutsElements.MAPPER.readValue(json, Object.class));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
