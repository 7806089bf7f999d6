/*
 * Spring Data repository giving CRUD access to Click documents by String id.
 */
package com.cts.nuts.enterprise.server.collections.click.dal;

import com.cts.nuts.enterprise.server.collections.click.Click;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ClickRepository extends MongoRepository<Click,String> {
}
