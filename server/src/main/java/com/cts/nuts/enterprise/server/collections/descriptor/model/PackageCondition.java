/*
 * Lombok data holder of the environment values a package is conditioned on.
 */
package com.cts.nuts.enterprise.server.collections.descriptor.model;

import lombok.Data;

@Data
public class PackageCondition {

    private String[] os;
    private String[] osDist;
    private String[] desktop;
    private String[] platform;
    private String[] arch;
}
