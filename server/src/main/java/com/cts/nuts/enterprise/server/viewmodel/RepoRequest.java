/*
 * Repository request that adds the caller's optional free-text message to the agent.
 */
package com.cts.nuts.enterprise.server.viewmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class RepoRequest extends RequestBase {
    private String message;
}
