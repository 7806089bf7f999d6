package com.cts.nuts.enterprise.server.collections.util;

import com.cts.nuts.enterprise.server.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.thevpc.nuts.NutsElements;
import net.thevpc.nuts.NutsObjectElement;
import net.thevpc.nuts.NutsSession;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * Runs the aggregation pipelines stored as JSON resources.
 */
public class MongoHelper {
    /**
     * The stage written as the string "$match" in a pipeline marks where the filter goes (after
     * the stage that computes the matched fields). It becomes the filter stage, or is left out
     * when the filter text is empty. Each result document is parsed from its JSON, so an ObjectId
     * reads as {"$oid": ...}.
     */
    public static List<NutsObjectElement> runAggregation(String resource, Class base, String collection, MongoTemplate mongoTemplate, String filterJson, NutsSession session) {
        List<Bson> stages = new ArrayList<>();
        for (BsonValue stage : BsonArray.parse(Utils.loadResourceAsString(resource, base, session))) {
            if (!stage.isString()) {
                stages.add(stage.asDocument());
            } else if (!filterJson.isEmpty()) {
                stages.add(BsonDocument.parse(filterJson));
            }
        }
        NutsElements elems = NutsElements.of(session);
        List<NutsObjectElement> result = new ArrayList<>();
        for (Document d : mongoTemplate.getCollection(collection).aggregate(stages)) {
            result.add(elems.json().parse(d.toJson()).asObject());
        }
        return result;
    }
}
