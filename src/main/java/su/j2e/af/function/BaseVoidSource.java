/*
 * A Stream of Runnables; acceptAll runs each one in insertion order over a snapshot of the set.
 */
package su.j2e.af.function;

public class BaseVoidSource extends Stream<Runnable> implements VoidSource {

    public void acceptAll() {
        foreach(new Consumer<Runnable>() {
            @Override
            public void accept(Runnable runnable) {
                runnable.run();
            }
        });
    }
}
