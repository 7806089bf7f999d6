/*
 * Turns an optional StatsCriteria into a JSON $match stage on date and user host address, then has
 * MongoHelper run the findStatsClickCount pipeline over nuts_click with the injected
 * MongoTemplate.
 */
package com.cts.nuts.enterprise.server.collections.click.dal;

import com.cts.nuts.enterprise.server.collections.access.dal.StatsCriteria;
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

/**
 * Builds click statistics over nuts_click, using the same optional-filter scheme as the access
 * statistics.
 */
@Component
public class ClickStatsRepo {
    /**
     * Field-injected by Spring and only handed on to MongoHelper, so it stays null if the class is
     * created with new.
     */
    @Autowired
    MongoTemplate mongoTemplate;

    public List<NutsObjectElement> findStatsClickCount(StatsCriteria criteria, NutsSession session) {
        StringBuilder filterJson=new StringBuilder();
        if(criteria!=null) {
            Map<String,Object> filterMap=new LinkedHashMap();
            // When parseDate returns null, the date key is omitted; a user-only criteria yields a
            // $match holding only userHostAddress.
            Object d = Utils.parseDate(criteria.getDate());
            if(d!=null){
                filterMap.put("d", d);
            }
            if(criteria.getUser()!=null){
                // For clicks, the user criterion is matched against userHostAddress, not u.
                filterMap.put("userHostAddress", criteria.getUser());
            }
            // With neither condition present, filterJson stays empty instead of holding an empty
            // $match object.
            if(filterMap.size()>0) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("$match", filterMap);
                filterJson.append(NutsElements.of(session).json().setValue(map).format().filteredText());
            }
        }
        // Pipeline file resolves against ClickStatsRepo.class, so it must sit beside this class's
        // package.
        return MongoHelper.runAggregation("findStatsClickCount.json",ClickStatsRepo.class,"nuts_click",mongoTemplate,filterJson.toString(),session);
    }

}
