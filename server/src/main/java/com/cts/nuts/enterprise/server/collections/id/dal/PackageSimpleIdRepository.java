/*
 * Mongo repository for version-less package records; findByFullId matches the nested id.full field
 * against its argument and returns a single record.
 */
package com.cts.nuts.enterprise.server.collections.id.dal;

import com.cts.nuts.enterprise.server.collections.id.PackageSimpleId;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.mongodb.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface PackageSimpleIdRepository extends MongoRepository<PackageSimpleId,String> {
    @Query("{'id.full':'?0'}")
    PackageSimpleId findByFullId(String fullId);
}
