/*
 * Runs four statistics aggregations over the nuts_access collection. Each method turns optional
 * StatsCriteria into a JSON $match stage on date and user. It then passes the named aggregation
 * resource, this class, the collection name, the template, that filter text and the session to
 * MongoHelper.runAggregation, and returns its elements unchanged. The methods share only the
 * injected template and keep no state between calls.
 */
package com.cts.nuts.enterprise.server.collections.access.dal;

import com.cts.nuts.enterprise.server.collections.util.MongoHelper;
import com.cts.nuts.enterprise.server.util.Utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.thevpc.nuts.NutsElements;
import net.thevpc.nuts.NutsObjectElement;
import net.thevpc.nuts.NutsSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

@Component
public class PackageAccessStatsRepo {
    @Autowired
    MongoTemplate mongoTemplate;

    /**
     * If criteria is null, or the date does not parse and the user is null, filterJson stays empty
     * and runAggregation receives an empty string instead of a $match stage.
     */
    public List<NutsObjectElement> findStatsAccessCount(StatsCriteria criteria,NutsSession session) {
        StringBuilder filterJson=new StringBuilder();
        if(criteria!=null) {
            // LinkedHashMap keeps insertion order, so the date key is written before the user key
            // in the JSON.
            Map<String,Object> filterMap=new LinkedHashMap();
            // When Utils.parseDate returns null, no date condition is added.
            Object d = Utils.parseDate(criteria.getDate());
            if(d!=null){
                filterMap.put("d", d);
            }
            if(criteria.getUser()!=null){
                filterMap.put("u", criteria.getUser());
            }
            // An empty map adds nothing, so no empty $match object is ever emitted.
            if(filterMap.size()>0) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("$match", filterMap);
                // Example: a parsed date D and user "u1" give text of the form
                // {"$match":{"d":D,"u":"u1"}}.
                filterJson.append(NutsElements.of(session).json().setValue(map).format().filteredText());
            }
        }
        return MongoHelper.runAggregation("findStatsAccessCount.json",PackageAccessStatsRepo.class,"nuts_access",mongoTemplate,filterJson.toString(),session);
    }

    /**
     * Builds the same filter as findStatsAccessCount; only the aggregation resource name differs.
     */
    public List<NutsObjectElement> findStatsAccessCount2(StatsCriteria criteria, NutsSession session) {
        StringBuilder filterJson=new StringBuilder();
        if(criteria!=null) {
            Map<String,Object> filterMap=new LinkedHashMap();
            Object d = Utils.parseDate(criteria.getDate());
            if(d!=null){
                filterMap.put("d", d);
            }
            if(criteria.getUser()!=null){
                filterMap.put("u", criteria.getUser());
            }
            if(filterMap.size()>0) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("$match", filterMap);
                filterJson.append(NutsElements.of(session).json().setValue(map).format().filteredText());
            }
        }
        return MongoHelper.runAggregation("findStatsAccessCount2.json", PackageAccessStatsRepo.class,"nuts_access",mongoTemplate,filterJson.toString(),session);
    }

    /**
     * Same filter as the access-count methods, run with the ops-count resource.
     */
    public List<NutsObjectElement> findStatsOpsCount(StatsCriteria criteria, NutsSession session) {
        StringBuilder filterJson=new StringBuilder();
        if(criteria!=null) {
            Map<String,Object> filterMap=new LinkedHashMap();
            Object d = Utils.parseDate(criteria.getDate());
            if(d!=null){
                filterMap.put("d", d);
            }
            if(criteria.getUser()!=null){
                filterMap.put("u", criteria.getUser());
            }
            if(filterMap.size()>0) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("$match", filterMap);
                filterJson.append(NutsElements.of(session).json().setValue(map).format().filteredText());
            }
        }
        return MongoHelper.runAggregation("findStatsOpsCount.json", PackageAccessStatsRepo.class,"nuts_access",mongoTemplate,filterJson.toString(),session);
    }

    /**
     * Unlike the other three methods, this one matches the parsed date against the yearMonthDay
     * field instead of d, while the user condition still uses u.
     */
    public List<NutsObjectElement> findStatsOps(StatsCriteria criteria, NutsSession session) {
        StringBuilder filterJson=new StringBuilder();
        if(criteria!=null) {
            Map<String,Object> filterMap=new LinkedHashMap();
            Object d = Utils.parseDate(criteria.getDate());
            if(d!=null){
                filterMap.put("yearMonthDay", d);
            }
            if(criteria.getUser()!=null){
                filterMap.put("u", criteria.getUser());
            }
            if(filterMap.size()>0) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("$match", filterMap);
                filterJson.append(NutsElements.of(session).json().setValue(map).format().filteredText());
            }
        }
        return MongoHelper.runAggregation("findStatsOps.json", PackageAccessStatsRepo.class,"nuts_access",mongoTemplate,filterJson.toString(),session);
    }

}
