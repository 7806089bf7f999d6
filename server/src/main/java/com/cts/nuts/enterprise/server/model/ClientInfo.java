/*
 * Client description stored with each access: the agent's raw fields such as os or platform, the
 * name and version parts split from them, and the caller's locale and language.
 */
package com.cts.nuts.enterprise.server.model;

import lombok.Data;

@Data
public class ClientInfo {
    private String apiVersion;
    private String runtimeId;
    private String runtimeName;
    private String runtimeVersion;
    private String registeredUser;
    private String registeredUserToken;
    private String userDigest;
    private String arch;
    private String os;
    private String osName;
    private String osVersion;
    private String osDist;
    private String osDistName;
    private String osDistVersion;
    private String desktop;
    private String desktopName;
    private String desktopVersion;
    private String platform;
    private String platformName;
    private String platformVersion;
    /**
     * Taken from the platform's s parameter when there is one, else the whole platform version.
     */
    private String platformSimpleVersion;
    private String shell;
    private String shellName;
    private String shellVersion;
    private String userLocale;
    private String userLanguage;
    private String userTimeZone;
}
