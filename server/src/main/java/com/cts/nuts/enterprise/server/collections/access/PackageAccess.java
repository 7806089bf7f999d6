/*
 * Maps one stored package access to the nuts_access collection: the package, the operation type
 * and phase, the caller's client and HTTP details, an optional user message and a from/to time
 * span.
 */
package com.cts.nuts.enterprise.server.collections.access;

import com.cts.nuts.enterprise.server.collections.access.model.PackageAccessPhase;
import com.cts.nuts.enterprise.server.collections.access.model.PackageAccessType;
import com.cts.nuts.enterprise.server.collections.descriptor.model.PackageId;
import com.cts.nuts.enterprise.server.model.ClientInfo;
import com.cts.nuts.enterprise.server.model.HttpInfo;

import java.time.Instant;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document("nuts_access")
public class PackageAccess {
    private PackageId packageId;
    private PackageAccessType accessType;
    private PackageAccessPhase accessPhase;
    /**
     * The access statistics add up this field, so one record with count 5 adds 5 to a total.
     */
    private Long count;
    private ClientInfo clientInfo;
    private HttpInfo http;
    private String userMessage;
    private Instant from;
    private Instant to;
}
