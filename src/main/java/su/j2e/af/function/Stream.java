package su.j2e.af.function;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of consumers kept in the order they were added; an item added twice is kept once.
 */
public class Stream<T> {

    /**
     * LinkedHashSet keeps insertion order and drops a second add of an equal item; add then
     * returns false.
     */
    protected final Set<T> mConsumers = new LinkedHashSet<>();

    public static <T> Stream<T> create() { return new Stream<>(); }

    public boolean add(T item) { return mConsumers.add(item); }

    public boolean remove(T item) { return mConsumers.remove(item); }

    /**
     * Visits a copy, so an item may add or remove items while it is visited.
     */
    public void foreach(Consumer<T> consumer) {
        for (T item : new ArrayList<>(mConsumers)) {
            consumer.accept(item);
        }
    }

    /**
     * Folds in insertion order: with items a, b and initial r the result is f(b, f(a, r)).
     */
    public <R> R reduce(BiFunction<T, R, R> function, R initial) {
        R result = initial;
        // A copy, as in foreach, so the function may change the set.
        for (T item : new ArrayList<>(mConsumers)) {
            result = function.apply(item, result);
        }
        return result;
    }
}
