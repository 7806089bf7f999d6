/*
 * Holds a package id both as its full text and as separate group and artifact parts, all copied
 * from a NutsId.
 */
package com.cts.nuts.enterprise.server.collections.descriptor.model;

import lombok.Data;
import lombok.NoArgsConstructor;

import net.thevpc.nuts.NutsId;

@NoArgsConstructor
@Data
public class PackageId {
    private String full;
    private String groupId;
    private String artifactId;

    public PackageId(NutsId id) {
        this.full = id.toString();
        this.groupId = id.getGroupId();
        this.artifactId = id.getArtifactId();
    }
}
