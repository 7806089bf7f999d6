/*
 * Integration tests for the image route: a built-in pixel and files placed in the image folder are
 * served with their content type, and each served hit stores one click. Names the route refuses
 * answer 404 with the body NOT FOUND and store nothing.
 */
package com.cts.nuts.enterprise.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.cts.nuts.enterprise.server.collections.click.Click;
import com.cts.nuts.enterprise.server.collections.click.dal.ClickRepository;
import com.cts.nuts.enterprise.server.service.FileRefContent;

import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class ImageClickTest extends ServerTestBase {
    /**
     * Fixed bytes written as logo.png; only their length and exact round trip are checked.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

    @Autowired
    ClickRepository clicks;

    @Test
    void imagesAreServedAndEachHitIsStoredAsAClick() throws Exception {
        // m and t fill module and ticket; of the other parameters only v is kept in parameters, x
        // is not.
        ResponseEntity<byte[]> pixel = rest.getForEntity("/images/pixel.gif?m=site&t=t1&v=2&x=9", byte[].class);
        assertThat(pixel.getHeaders().getContentType().toString()).isEqualTo("image/gif");
        // The pixel body must equal this fixed encoded byte string.
        assertThat(Base64.getEncoder().encodeToString(pixel.getBody())).isEqualTo("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");

        Files.createDirectories(IMAGES);
        Files.write(IMAGES.resolve("logo.png"), PNG);
        ResponseEntity<byte[]> logo = rest.getForEntity("/images/logo.png?src=mail", byte[].class);
        assertThat(logo.getHeaders().getContentType().toString()).isEqualTo("image/png");
        assertThat(logo.getHeaders().getContentLength()).isEqualTo(PNG.length);
        assertThat(logo.getBody()).isEqualTo(PNG);
        // Built from the path alone: size from the file, type from the png extension, description
        // the file name; a missing file reports size 0.
        FileRefContent unread = new FileRefContent(IMAGES.resolve("logo.png"));
        assertThat(unread.getSize() + " " + unread.getContentType() + " " + unread.getDescription()).isEqualTo(PNG.length + " image/png logo.png");
        assertThat(new FileRefContent(IMAGES.resolve("absent.png")).getSize()).isZero();

        List<Click> stored = clicks.findAll();
        assertThat(stored).extracting(Click::getPath).containsExactly("pixel.gif", "logo.png");
        Click first = stored.get(0);
        assertThat(first.getModule()).isEqualTo("site");
        assertThat(first.getTicket()).isEqualTo("t1");
        assertThat(first.getParameters()).isEqualTo(Map.of("v", "2"));
        assertThat(first.isBulk()).isFalse();
        assertThat(first.getCount()).isEqualTo(1L);
        // A single hit has count 1 and equal from and to.
        assertThat(first.getFrom()).isNotNull().isEqualTo(first.getTo());
        assertThat(first.getHttp().getUserHostAddress()).isEqualTo("127.0.0.1");
        assertThat(stored.get(1).getParameters()).isEqualTo(Map.of("src", "mail"));
    }

    @Test
    void badNamesAreNotFoundAndStoreNoClick() throws Exception {
        // The files exist, so every 404 below except absent.gif comes from the name rule rather
        // than from a missing file.
        Files.createDirectories(IMAGES.resolve("sub"));
        for (String name : new String[]{"logo.bmp", "logo", ".png", "a123456789012345678901234567.png", "sub"}) {
            Files.write(IMAGES.resolve(name.equals("sub") ? "sub/in.png" : name), PNG);
        }
        // Refused: a nested path, a 32-character name, a bmp extension, no extension, a bare
        // extension and a missing gif.
        for (String name : new String[]{"sub/in.png", "a123456789012345678901234567.png", "logo.bmp", "logo", ".png", "absent.gif"}) {
            ResponseEntity<String> r = rest.getForEntity("/images/" + name, String.class);
            assertThat(r.getStatusCode()).as(name).isEqualTo(HttpStatus.NOT_FOUND);
            assertThat(r.getBody()).isEqualTo("NOT FOUND");
        }
        assertThat(clicks.count()).isZero();
    }
}
