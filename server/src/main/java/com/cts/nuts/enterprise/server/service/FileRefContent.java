/*
 * Content backed by a file that is re-read lazily. Each getter first calls update, which reloads
 * the bytes, name and media type at most once every five minutes. A failed read clears all three.
 */
package com.cts.nuts.enterprise.server.service;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileRefContent implements Content {

    byte[] bytes;
    String description;
    String mediaType;
    Path file;
    /**
     * Millisecond timestamp of the last reload attempt; 0 means the file has not been read yet.
     */
    long lastChecked;

    public FileRefContent(Path file) {
        this.file = file;
    }

    /**
     * Reloads when nothing has been read yet or more than 300000 ms (5 minutes) have passed; for
     * example, a call 200 s after the last check reuses the cached values.
     */
    private void update() {
        long now = System.currentTimeMillis();
        if (lastChecked == 0 || (now - lastChecked) > (1000 * 60 * 5)) {
            // Set before the read, so a failed read also waits a full five minutes before the next
            // attempt.
            lastChecked = now;
            try {
                bytes = Files.readAllBytes(file);
                String fileName = file.getFileName().toString();
                description = fileName;
                // Only .png, .gif and .jpg names set a type, and the match is case-sensitive.
                if (fileName.endsWith(".png")) {
                    mediaType = "image/png";
                } else if (fileName.endsWith(".gif")) {
                    mediaType = "image/gif";
                } else if (fileName.endsWith(".jpg")) {
                    mediaType = "image/jpeg";
                }
            } catch (IOException e) {
                bytes = null;
                description = null;
                mediaType = null;
            }
        }
    }

    @Override
    public int getSize() {
        update();
        // A failed or empty read reports size 0 instead of throwing.
        return bytes == null ? 0 : bytes.length;
    }

    @Override
    public byte[] getBytes() {
        update();
        return bytes;
    }

    @Override
    public String getDescription() {
        update();
        return description;
    }

    @Override
    public String getContentType() {
        update();
        return mediaType;
    }
}
