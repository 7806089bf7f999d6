/*
 * Maps one image hit to the nuts_click collection: the served file name, module, ticket, the
 * remaining query parameters, HTTP details, a count and a from/to span.
 */
package com.cts.nuts.enterprise.server.collections.click;

import com.cts.nuts.enterprise.server.model.HttpInfo;

import java.time.Instant;
import java.util.Map;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document("nuts_click")
public class Click {
    private String path;
    private String module;
    private String ticket;
    private HttpInfo http;
    private boolean bulk;
    private Instant from;
    private Instant to;
    private Long count;
    private Map<String, String> parameters;
}
