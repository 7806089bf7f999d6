package net.thevpc.nuts;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 * Blank text gives null where blank is accepted and an error where not; malformed text gives null
 * when lenient and an error when strict. Both are refused by default.
 */
public class NutsIdParser {
    private boolean acceptBlank;
    private boolean lenient;

    public static NutsIdParser of(NutsSession session) {
        return new NutsIdParser();
    }

    public NutsIdParser setAcceptBlank(boolean acceptBlank) {
        this.acceptBlank = acceptBlank;
        return this;
    }

    public NutsIdParser setLenient(boolean lenient) {
        this.lenient = lenient;
        return this;
    }

    public NutsId parse(String text) {
        if (NutsBlankable.isBlank(text)) {
            if (acceptBlank) {
                return null;
            }
            throw new IllegalArgumentException("blank id");
        }
        NutsId id = NutsId.parse(text.trim());
        if (id == null && !lenient) {
            throw new IllegalArgumentException("invalid id: " + text);
        }
        return id;
    }
}
