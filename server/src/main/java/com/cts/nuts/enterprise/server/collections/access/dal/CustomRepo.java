/*
 * Inserts package access records into MongoDB through the injected template, filling in missing
 * time bounds before the write.
 */
package com.cts.nuts.enterprise.server.collections.access.dal;

import com.cts.nuts.enterprise.server.collections.access.PackageAccess;

import java.time.Instant;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

@Component
public class CustomRepo {
    @Autowired
    MongoTemplate mongoTemplate;
    /**
     * This changes the caller's object. If from is null it becomes the current instant, and if to
     * is null it copies from, so a record given neither bound is stored with from equal to to,
     * both set to now.
     */
    public void addAccess(PackageAccess packageAccess) {
        if (packageAccess.getFrom() == null) {
            packageAccess.setFrom(Instant.now());
        }
        if (packageAccess.getTo() == null) {
            packageAccess.setTo(packageAccess.getFrom());
        }
        mongoTemplate.insert(packageAccess);
    }
}
