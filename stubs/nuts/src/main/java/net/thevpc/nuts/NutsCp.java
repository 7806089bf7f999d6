package net.thevpc.nuts;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 */
public class NutsCp {
    private URL from;

    public static NutsCp of(NutsSession session) {
        return new NutsCp();
    }

    public NutsCp from(URL from) {
        this.from = from;
        return this;
    }

    public byte[] getByteArrayResult() {
        try (InputStream in = from.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
