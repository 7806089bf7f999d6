/*
 * Answer to a repository call: the id, whether a stored record was found, and that record's
 * descriptor and advice fields.
 */
package com.cts.nuts.enterprise.server.viewmodel;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class RepoResult {
    private String id;
    private boolean resolved;
    private Map<String, Object> descriptor;
    private List<String> securityIssues;
    private List<String> alternatives;
    private String recommendedVersion;
}
