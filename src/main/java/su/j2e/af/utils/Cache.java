/*
 * Contract for a keyed lookup cache that can be emptied.
 */
package su.j2e.af.utils;

public interface Cache<K,V> {
    V get(K key);
    void clear();
}
