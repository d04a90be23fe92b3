/*
 * Builds caches that compute a missing value through the supplied function and keep it in a
 * SimpleArrayMap, optionally limited in size, and reports the app's memory class in bytes. get and
 * clear lock the same map.
 */
package su.j2e.af.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.util.SimpleArrayMap;

import su.j2e.af.function.Function;

public class CacheUtils {

    /**
     * Get the memory class of the application in bytes.
     */
    public static int getAvailableMemoryBytes(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes, so 64 gives 64*1024*1024 = 67108864.
        return am.getMemoryClass() * 1024 * 1024;
    }

    public static <K, V> Cache<K, V> getCache(Function<K, V> ifNotFound, int maxSize) {
        return new CacheImp<K, V>(ifNotFound, maxSize);
    }

    public static <K, V> Cache<K, V> getCache(Function<K, V> ifNotFound) {
        // A negative limit means no bound and no eviction.
        return getCache(ifNotFound, -1);
    }

    private static class CacheImp<K,V> implements Cache<K,V> {

        private final Function<K,V> mIfNotFound;
        private final SimpleArrayMap<K, V> mMap;
        private final int mMaxSize;

        public CacheImp(Function<K,V> ifNotFound, int maxSize) {
            mIfNotFound = ifNotFound;
            mMaxSize = maxSize;

            // A non-negative limit presizes the map; zero stores nothing.
            mMap = mMaxSize>=0 ? new SimpleArrayMap<K, V>(mMaxSize) : new SimpleArrayMap<K, V>();
        }

        @Override
        public V get(K key) {
            synchronized (mMap) {
                if (mMaxSize == 0) {
                    // With a limit of zero the function runs on every call and nothing is cached.
                    return mIfNotFound.apply(key);
                }

                V value = mMap.get(key);

                // Checked after get so that a cached null counts as present and is not computed
                // again.
                if (!mMap.containsKey(key)) {
                    // When full, drop the entry at index 0 to make room
                    if (mMaxSize>0 && mMap.size() >= mMaxSize) {
                        mMap.removeAt(0);
                    }
                    // The function runs while the lock is held, so concurrent gets wait for it.
                    value = mIfNotFound.apply(key);
                    mMap.put(key, value);
                }

                return value;
            }
        }

        @Override
        public void clear() {
            synchronized (mMap) {
                mMap.clear();
            }
        }


    }
}
