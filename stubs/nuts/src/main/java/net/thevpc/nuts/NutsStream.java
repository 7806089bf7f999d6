package net.thevpc.nuts;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Stand-in for the net.thevpc.nuts classes, written from this project's callers with only the members they call.
 */
public class NutsStream<T> {
    private final List<T> items;

    NutsStream(List<T> items) {
        this.items = items;
    }

    /**
     * The second function only names the mapping.
     */
    public <R> NutsStream<R> map(Function<? super T, ? extends R> mapper, Function<NutsElements, NutsElement> name) {
        return new NutsStream<>(items.stream().map(mapper).collect(Collectors.toList()));
    }

    /**
     * Null when the stream is empty.
     */
    public T first() {
        return items.isEmpty() ? null : items.get(0);
    }
}
