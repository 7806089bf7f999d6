/*
 * Spring Data repository for PackageAccess documents keyed by a String id, with the inherited CRUD
 * methods plus count.
 */
package com.cts.nuts.enterprise.server.collections.access.dal;

import com.cts.nuts.enterprise.server.collections.access.PackageAccess;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PackageAccessRepository extends MongoRepository<PackageAccess,String> {
    long count();
}
