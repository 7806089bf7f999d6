package com.cts.nuts.enterprise.server.collections.descriptor;

import com.cts.nuts.enterprise.server.collections.descriptor.model.PackageDescriptorInfo;
import com.cts.nuts.enterprise.server.collections.descriptor.model.PackageId;

import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

import net.thevpc.nuts.NutsDescriptor;
import net.thevpc.nuts.NutsElements;
import net.thevpc.nuts.NutsSession;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A stored descriptor: its id, the descriptor itself as plain maps (raw) and what the server
 * knows about it (info).
 */
@NoArgsConstructor
@Data
@Document("nuts_descriptor")
public class PackageDescriptor {
    private PackageId id;
    private Map<String, Object> raw;
    private PackageDescriptorInfo info;

    public PackageDescriptor(NutsDescriptor descriptor, NutsSession session) {
        this.id = new PackageId(descriptor.getId());
        this.raw = (Map<String, Object>) NutsElements.of(session).destruct(descriptor);
    }
}
