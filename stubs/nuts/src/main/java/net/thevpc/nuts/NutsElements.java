package net.thevpc.nuts;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 * JSON work is handed to Jackson; elements hold plain maps, lists and values.
 */
public class NutsElements {
    static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    public static NutsElements of(NutsSession session) {
        return new NutsElements();
    }

    public NutsElementFormat json() {
        return new NutsElementFormat();
    }

    public NutsObjectElementBuilder ofObject() {
        return new NutsObjectElementBuilder();
    }

    public NutsElement ofString(String value) {
        return new NutsElement(value);
    }

    /**
     * A bean or element as plain maps, lists and values.
     */
    public Object destruct(Object value) {
        try {
            return MAPPER.readValue(MAPPER.writeValueAsBytes(value), Object.class);
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
