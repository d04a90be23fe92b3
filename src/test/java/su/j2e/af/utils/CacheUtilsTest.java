/*
 * Checks the read-through caches that CacheUtils.getCache builds around a loader function, and how
 * CacheUtils turns the device memory class into bytes. mLoader records each key it is asked to
 * load, so a test can tell a cache hit from a load by comparing mLoads with the keys it requested.
 */
package su.j2e.af.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import su.j2e.af.function.Function;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

    private final List<String> mLoads = new ArrayList<>();

    /**
     * Records each load; "none" loads as null.
     */
    private final Function<String, String> mLoader = new Function<String, String>() {
        @Override
        public String apply(String key) {
            mLoads.add(key);
            // Returning null for "none" shows whether a null result is cached like any other
            // value.
            return key.equals("none") ? null : key.toUpperCase();
        }
    };

    private void get(Cache<String, String> cache, String... keys) {
        for (String key : keys) cache.get(key);
    }

    @Test
    public void readThroughCachesValuesAndNulls() {
        Cache<String, String> cache = CacheUtils.getCache(mLoader);
        assertEquals("A", cache.get("a"));
        assertNull(cache.get("none"));
        get(cache, "a", "none", "b", "c", "a", "b", "c");
        // Each key loads once: the null for "none" is kept too, and the default size holds at
        // least these four entries.
        assertEquals(Arrays.asList("a", "none", "b", "c"), mLoads);
        cache.clear();
        assertEquals("A", cache.get("a"));
        // clear drops every entry, so "a" loads again, making a fifth load.
        assertEquals(5, mLoads.size());
    }

    @Test
    public void sizeZeroStoresNothing() {
        get(CacheUtils.getCache(mLoader, 0), "a", "a");
        // With size zero every get loads, even the same key twice in a row.
        assertEquals(Arrays.asList("a", "a"), mLoads);
    }

    @Test
    public void fullCacheKeepsItsSizeAndServesHits() {
        Cache<String, String> cache = CacheUtils.getCache(mLoader, 2);
        get(cache, "a", "b", "a", "b");
        assertEquals(Arrays.asList("a", "b"), mLoads);
        // "c" takes the place of "a", the entry at index 0; "a" then takes the place of "b".
        get(cache, "c", "a", "b", "c");
        // The final "c" is a hit, so loading "b" replaced "a" and left "c" in place.
        assertEquals(Arrays.asList("a", "b", "c", "a", "b"), mLoads);
    }

    @Test
    public void availableMemoryFollowsTheMemoryClass() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(64);
        // The memory class is in megabytes: 64 × 1024 × 1024 = 67108864 bytes.
        assertEquals(64 * 1024 * 1024, CacheUtils.getAvailableMemoryBytes(context));
    }
}
