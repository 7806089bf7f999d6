/*
 * Starts one Spring Boot context on a random port against an in-process MongoDB server, a Nuts
 * workspace folder under target, and an image folder unique to the process. The static fields run
 * when the class loads, so the Mongo server is already bound when Spring reads the dynamic
 * properties. Subclasses send requests through rest or post() and read state through mongo and
 * workspace.
 */
package com.cts.nuts.enterprise.server;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.nio.file.Path;
import java.nio.file.Paths;

import net.thevpc.nuts.NutsSession;
import net.thevpc.nuts.NutsWorkspace;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Starts the application on a random port against an in-process MongoDB stand-in; every test
 * starts on an empty store.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ServerTestBase {
    static final MongoServer MONGO = new MongoServer(new MemoryBackend());
    /**
     * Binds the server at once and returns its connection string, to which the database name is
     * appended below.
     */
    static final String MONGO_URI = MONGO.bindAndGetConnectionString();
    static final Path WORKSPACE = Paths.get("target", "test-workspace").toAbsolutePath();
    /**
     * The process id in the folder name keeps test runs in separate JVMs from sharing one image
     * folder.
     */
    static final Path IMAGES = Paths.get(System.getProperty("java.io.tmpdir"), "nuts-test-images-" + ProcessHandle.current().pid());

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        registry.add("spring.data.mongodb.uri", () -> MONGO_URI + "/nuts-test");
        // The quotes keep a workspace path that contains spaces as a single argument when the line
        // is split into arguments.
        registry.add("nuts.args", () -> "--workspace '" + WORKSPACE + "' --verbose");
        registry.add("app.imagesRoot", IMAGES::toString);
        registry.add("app.acceptedImageQueryParameters", () -> "v; src");
    }

    @Autowired
    protected TestRestTemplate rest;
    @Autowired
    protected MongoTemplate mongo;
    @Autowired
    protected NutsWorkspace workspace;

    @BeforeEach
    void emptyStore() {
        mongo.getDb().drop();
    }

    protected NutsSession session() {
        return workspace.createSession();
    }

    protected <T> ResponseEntity<T> post(String url, String body, Class<T> type, String... headers) {
        HttpHeaders h = new HttpHeaders();
        h.setContentType(MediaType.APPLICATION_JSON);
        // Headers come as name/value pairs, so their count must be even: ("X-A", "1") adds X-A: 1,
        // while an odd count throws on the last name.
        for (int i = 0; i < headers.length; i += 2) {
            h.add(headers[i], headers[i + 1]);
        }
        return rest.postForEntity(url, new HttpEntity<>(body, h), type);
    }
}
