package com.cts.nuts.enterprise.server.model;

import lombok.Data;

/**
 * Who called: the client as its agent describes it, and the HTTP request details.
 */
@Data
public class CallerInfo {
    private ClientInfo client;
    private HttpInfo http;

    public static CallerInfo newFilled() {
        CallerInfo info = new CallerInfo();
        info.setClient(new ClientInfo());
        info.setHttp(new HttpInfo());
        return info;
    }
}
