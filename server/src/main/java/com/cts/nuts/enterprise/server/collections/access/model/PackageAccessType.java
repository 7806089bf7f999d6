/*
 * Kinds of operation a package access record can describe.
 */
package com.cts.nuts.enterprise.server.collections.access.model;

public enum PackageAccessType {
    SEARCH, INSTALL,UNINSTALL, UPDATE, BOOTSTRAP, EXEC
}
