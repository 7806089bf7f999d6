package com.cts.nuts.enterprise.server.collections.id;

import com.cts.nuts.enterprise.server.collections.descriptor.model.PackageDescriptorInfo;
import com.cts.nuts.enterprise.server.collections.descriptor.model.PackageId;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * What the server knows about a package id without version.
 */
@Data
@Document("nuts_id")
public class PackageSimpleId {
    private PackageId id;
    private PackageDescriptorInfo info;
}
