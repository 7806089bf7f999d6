/*
 * Spring Data repository for PackageDescriptor documents, adding lookups that match fields nested
 * under the descriptor's id subdocument.
 */
package com.cts.nuts.enterprise.server.collections.descriptor.dal;

import com.cts.nuts.enterprise.server.collections.descriptor.PackageDescriptor;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.mongodb.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface PackageDescriptorRepository extends MongoRepository<PackageDescriptor,String> {
    /**
     * Placeholders ?0 and ?1 take the method arguments in order. findByFullId returns a single
     * descriptor, while the list queries may return several.
     */
    @Query("{'id.full':'?0'}")
    PackageDescriptor findByFullId(String fullId);
    @Query("{'id.groupId':'?0','id.artifactId':'?1'}")
    List<PackageDescriptor> findVersions(String groupId, String artifactId);
    @Query("{'id.groupId':'?0'}")
    List<PackageDescriptor> findByGroupId(String groupId);
    long count();
}
