/*
 * Checks the typed put chain and the one-value factory of BundleBuilder. The constructor form
 * writes into the Bundle it was given and build returns that same Bundle. The static from creates
 * a Bundle with a single entry for each type tried here.
 */
package su.j2e.af.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BundleBuilderTest {

    @Test
    public void putsChainIntoTheGivenBundle() {
        Bundle bundle = new Bundle();
        ArrayList<String> list = new ArrayList<>(Arrays.asList("x", "y"));
        Bundle built = new BundleBuilder(bundle).put("s", "v").put("i", 3).put("l", 4L)
                .put("sa", new String[]{"a"}).put("sl", list).put("ia", new int[]{1, 2}).build();
        // Identity check: build returns the very Bundle passed in, not a copy.
        assertSame(bundle, built);
        assertEquals("v", bundle.getString("s"));
        assertEquals(3, bundle.getInt("i"));
        // getSerializable gives back a boxed Long, which equals 4L whether the value was stored
        // with putLong or with putSerializable.
        assertEquals(4L, bundle.getSerializable("l"));
        assertArrayEquals(new String[]{"a"}, bundle.getStringArray("sa"));
        assertEquals(list, bundle.getStringArrayList("sl"));
        assertArrayEquals(new int[]{1, 2}, bundle.getIntArray("ia"));
    }

    @Test
    public void fromMakesABundleOfOneValue() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("x"));
        assertEquals("v", BundleBuilder.from("k", "v").getString("k"));
        assertEquals(3, BundleBuilder.from("k", 3).getInt("k"));
        assertArrayEquals(new int[]{1}, BundleBuilder.from("k", new int[]{1}).getIntArray("k"));
        assertArrayEquals(new String[]{"a"}, BundleBuilder.from("k", new String[]{"a"}).getStringArray("k"));
        assertEquals(list, BundleBuilder.from("k", list).getStringArrayList("k"));
        assertEquals(4L, BundleBuilder.from("k", 4L).getSerializable("k"));
        // One key put in gives exactly one entry.
        assertEquals(1, BundleBuilder.from("k", 4L).size());
    }
}
