package su.j2e.af.function;

/**
 * Runnables added here run when the source fires.
 */
public interface VoidSource {
    /**
     * In BaseVoidSource, false means the runnable was already there or, for remove, was absent.
     */
    boolean add(Runnable item);
    boolean remove(Runnable item);
}
