/*
 * Robolectric tests for AbsBaseFragment hosted in ExampleActivity. They check the int events it
 * emits when added and removed, the view-measured hook firing once, onDestroy runnables, Statable
 * save and restore across recreate, and dialog calls that act on the activity. Each fragment
 * replaces the content view under the tag f, then the main looper is idled so the commit runs.
 */
package su.j2e.af.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import su.j2e.af.dialog.DInfo;
import su.j2e.af.dialog.DialogEvent;
import su.j2e.af.example.ExampleActivity;
import su.j2e.afcommon.IntEventConsumer;

@RunWith(RobolectricTestRunner.class)
public class AbsBaseFragmentTest {

    /**
     * An app's fragment that counts its measures and keeps one value as its state.
     */
    public static class TestFragment extends AbsBaseFragment implements Statable {
        int measured;
        String value;

        /**
         * Registers itself as a Statable in the constructor. The framework rebuilds a restored
         * fragment through this public no-argument constructor, so the restored instance is
         * registered too.
         */
        public TestFragment() { add(this); }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getActivity());
        }

        @Override
        protected void onViewMeasured(View root) { measured++; }

        @Override
        public void saveState(Bundle outState) { outState.putString("value", value); }

        @Override
        public void restoreState(Bundle savedInstanceState) { value = savedInstanceState.getString("value"); }
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * replace first removes ExampleFragment from the content view. commit runs later on the main
     * looper, hence the idle before returning.
     */
    private static TestFragment addFragment(ExampleActivity activity, TestFragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "f").commit();
        idle();
        return fragment;
    }

    /**
     * The consumer and the onDestroy runnable are attached before the fragment is added, so they
     * see its first events. Adding is expected to emit 200, 206, 201, 203 in that order, and
     * removing to emit 202, 204, 205. The onDestroy runnable runs once.
     */
    @Test
    public void lifecycleEventsMeasureAndDestroy() {
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        TestFragment fragment = new TestFragment();
        final List<Integer> events = new ArrayList<>();
        fragment.getFragmentEventSrc().add(new IntEventConsumer() {
            @Override
            public void accept(int event, Object... extData) { events.add(event); }
        });
        final int[] destroyed = {0};
        fragment.onDestroy(new Runnable() {
            @Override
            public void run() { destroyed[0]++; }
        });
        addFragment(activity, fragment);
        assertEquals(Arrays.asList(200, 206, 201, 203), events);
        assertSame(fragment, fragment.getFragmentEventSrc().fragment());
        assertSame(activity, fragment.getAfActivity());
        assertEquals(1, fragment.measured);
        // A new layout pass must leave the count at 1, so the hook fires once and not on every
        // layout.
        fragment.getView().requestLayout();
        idle();
        assertEquals(1, fragment.measured);

        events.clear();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        idle();
        assertEquals(Arrays.asList(202, 204, 205), events);
        assertEquals(1, destroyed[0]);
    }

    /**
     * The value set before recreate must appear on the fragment the manager restores under tag f.
     * That fragment is looked up again because the old instance is gone.
     */
    @Test
    public void statablesSaveAndRestore() {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        addFragment(controller.get(), new TestFragment()).value = "kept";
        controller.recreate();
        idle();
        TestFragment restored = (TestFragment) controller.get().getSupportFragmentManager().findFragmentByTag("f");
        assertEquals("kept", restored.value);
    }

    /**
     * Dialog calls on a fragment act on its activity. An event the activity handles reaches a
     * consumer added through the fragment, and dialogs shown through the fragment land in the
     * activity's fragment manager, where the activity's tag lookups find them too. show without a
     * tag still adds the dialog.
     */
    @Test
    public void dialogCallsActOnTheActivity() {
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        TestFragment fragment = addFragment(activity, new TestFragment());
        final List<Object> events = new ArrayList<>();
        fragment.addDialogEventConsumer(DInfo.class, new DialogEvent.Consumer() {
            @Override
            public void onDialogEvent(Object data) { events.add(data); }
        });
        activity.handleDialogEvent(DInfo.class, "data");
        assertEquals(Arrays.<Object>asList("data"), events);

        DInfo dialog = new DInfo.Builder(activity).setMessage("m").build();
        fragment.show(dialog, "info");
        DInfo untagged = new DInfo.Builder(activity).setMessage("n").build();
        fragment.show(untagged);
        idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().contains(untagged));
        assertTrue(activity.isDialogExist("info"));
        assertTrue(fragment.isDialogExist("info"));
        assertTrue(fragment.isDialogVisible("info"));
        assertFalse(fragment.isDialogVisible("other"));
        assertSame(dialog, fragment.findDialog("info"));
    }
}
