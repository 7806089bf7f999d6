package net.thevpc.nuts;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Map;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 * A descriptor is the JSON object of its descriptor file, with at least "id".
 */
public class NutsDescriptor {
    @JsonValue
    private final Map<String, Object> json;

    NutsDescriptor(Map<String, Object> json) {
        this.json = json;
    }

    public NutsId getId() {
        return NutsIdParser.of(null).parse((String) json.get("id"));
    }
}
