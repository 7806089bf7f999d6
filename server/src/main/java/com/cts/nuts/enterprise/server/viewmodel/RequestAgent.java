/*
 * Client self-description sent in a request body; values such as os or platform may hold a
 * name#version form, which is split when client info is built.
 */
package com.cts.nuts.enterprise.server.viewmodel;

import lombok.Data;

/**
 * The client as it describes itself in a request.
 */
@Data
public class RequestAgent {
    private String apiVersion;
    private String runtimeId;
    private String registeredUser;
    private String registeredUserToken;
    private String userDigest;
    private String arch;
    private String os;
    private String osDist;
    private String desktop;
    private String platform;
    private String shell;
    private String userLocale;
    private String userTimeZone;
}
