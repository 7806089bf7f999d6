package net.thevpc.nuts;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 * An id reads "group:artifact#version?k=v&amp;k2=v2"; group, version and properties are optional.
 */
public class NutsId {
    private static final Pattern ID = Pattern.compile("(?:([^:#?\\s]*):)?([^:#?\\s]+)(?:#([^#?\\s]*))?(?:\\?(\\S*))?");
    private final String groupId;
    private final String artifactId;
    private final NutsVersion version;
    private final Map<String, String> properties;

    NutsId(String groupId, String artifactId, String version, Map<String, String> properties) {
        this.groupId = groupId == null ? "" : groupId;
        this.artifactId = artifactId;
        this.version = new NutsVersion(version == null ? "" : version);
        this.properties = properties;
    }

    /**
     * Null when the text is not an id.
     */
    static NutsId parse(String text) {
        Matcher m = ID.matcher(text);
        if (!m.matches()) {
            return null;
        }
        Map<String, String> properties = new LinkedHashMap<>();
        if (m.group(4) != null && !m.group(4).isEmpty()) {
            for (String property : m.group(4).split("&")) {
                int eq = property.indexOf('=');
                if (eq < 0) {
                    properties.put(property, null);
                } else {
                    properties.put(property.substring(0, eq), property.substring(eq + 1));
                }
            }
        }
        return new NutsId(m.group(1), m.group(2), m.group(3), properties);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    /**
     * "group:artifact", or the artifact alone when there is no group.
     */
    public String getShortName() {
        return groupId.isEmpty() ? artifactId : groupId + ":" + artifactId;
    }

    public NutsVersion getVersion() {
        return version;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public NutsIdBuilder builder() {
        return new NutsIdBuilder(this);
    }

    @Override
    public String toString() {
        String text = getShortName();
        if (!version.getValue().isEmpty()) {
            text += "#" + version.getValue();
        }
        if (!properties.isEmpty()) {
            text += "?" + properties.entrySet().stream()
                    .map(e -> e.getValue() == null ? e.getKey() : e.getKey() + "=" + e.getValue())
                    .collect(Collectors.joining("&"));
        }
        return text;
    }
}
