/*
 * Request body for listing every stored access; it carries only the agent.
 */
package com.cts.nuts.enterprise.server.viewmodel;

public class FindAllAccessRequest extends RequestBase {
}
