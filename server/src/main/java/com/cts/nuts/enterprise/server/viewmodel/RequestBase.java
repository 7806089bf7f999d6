/*
 * Common request body holding the client's agent description, which may be null.
 */
package com.cts.nuts.enterprise.server.viewmodel;

import lombok.Data;

@Data
public class RequestBase {
    private RequestAgent agent;
}
