/*
 * Fixed in-memory Content built from values supplied once in the constructor.
 */
package com.cts.nuts.enterprise.server.service;

public class DefaultContent implements Content {
    byte[] bytes;
    String description;
    String contentType;

    public DefaultContent(byte[] bytes, String description, String contentType) {
        this.bytes = bytes;
        this.description = description;
        this.contentType = contentType;
    }

    @Override
    public int getSize() {
        // Throws NullPointerException if the object was built with null bytes.
        return bytes.length;
    }

    @Override
    public byte[] getBytes() {
        // Returns the stored array itself, so callers that change it change this content.
        return bytes;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getContentType() {
        return contentType;
    }
}
