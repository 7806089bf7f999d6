/*
 * Read-only view of a block of bytes together with its description and content type.
 */
package com.cts.nuts.enterprise.server.service;

public interface Content {
     int getSize();
     byte[] getBytes();
     String getDescription();
     String getContentType();
}
