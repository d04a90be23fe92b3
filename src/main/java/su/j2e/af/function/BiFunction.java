/*
 * Two-argument function; Stream.reduce folds each item and the running result through it.
 */
package su.j2e.af.function;

public interface BiFunction<T, U, R> {
    R apply(T t, U u);
}
