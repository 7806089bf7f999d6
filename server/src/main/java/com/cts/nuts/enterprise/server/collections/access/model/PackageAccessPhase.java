/*
 * Phases of a package access: before, after, or error.
 */
package com.cts.nuts.enterprise.server.collections.access.model;

public enum PackageAccessPhase {
    BEFORE, AFTER,ERROR
}
