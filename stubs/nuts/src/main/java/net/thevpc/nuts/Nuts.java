package net.thevpc.nuts;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 * Opens a workspace on a local folder of descriptor files.
 */
public final class Nuts {
    private static final String VERSION = "1.0.0";

    private Nuts() {
    }

    /**
     * The stand-in's own version.
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * "--workspace &lt;folder&gt;" or "--workspace=&lt;folder&gt;" names the folder the searches read;
     * other options are accepted and ignored. Without it, searches find nothing.
     */
    public static NutsSession openWorkspace(String... args) {
        Path folder = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--workspace") && i + 1 < args.length) {
                folder = Paths.get(args[++i]);
            } else if (args[i].startsWith("--workspace=")) {
                folder = Paths.get(args[i].substring("--workspace=".length()));
            }
        }
        return new NutsWorkspace(folder).createSession();
    }
}
