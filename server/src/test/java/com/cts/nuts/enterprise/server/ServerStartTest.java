/*
 * Boots the whole application through ServerTestBase and checks that "/" serves an HTML landing
 * page and that "/version" answers with exactly the text of Nuts.getVersion().
 */
package com.cts.nuts.enterprise.server;

import static org.assertj.core.api.Assertions.assertThat;

import net.thevpc.nuts.Nuts;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class ServerStartTest extends ServerTestBase {

    @Test
    void servesLandingPageAndRuntimeVersion() {
        ResponseEntity<String> page = rest.getForEntity("/", String.class);
        assertThat(page.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(page.getBody()).contains("<html>", "Nuts Enterprise Server");

        assertThat(rest.getForObject("/version", String.class)).isEqualTo(Nuts.getVersion());
    }
}
