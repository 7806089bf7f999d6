package com.cts.nuts.enterprise.server.rest;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.springframework.stereotype.Component;

/**
 * Serves the landing page, the index.html resource beside this class.
 */
@Component
public class HtmlHandler {

    public String index() {
        try (InputStream in = HtmlHandler.class.getResourceAsStream("index.html")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
