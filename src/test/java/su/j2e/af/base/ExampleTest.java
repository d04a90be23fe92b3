/*
 * Checks which int events the activity event source emits, in what order and with what data, as
 * ExampleActivity goes through a full lifecycle that ActivityController drives one step at a time.
 */
package su.j2e.af.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.Configuration;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import su.j2e.af.example.ExampleActivity;
import su.j2e.afcommon.IntEventConsumer;

@RunWith(RobolectricTestRunner.class)
public class ExampleTest {

    @Test
    public void activityEventsReachConsumers() {
        // buildActivity constructs the activity without calling onCreate, so the consumer is in
        // place before the first event.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class);
        final ExampleActivity activity = controller.get();
        assertSame(activity, activity.activityEventSrc().activity());
        final List<Integer> events = new ArrayList<>();
        final List<Object> data = new ArrayList<>();
        activity.activityEventSrc().add(new IntEventConsumer() {
            @Override
            public void accept(int event, Object... extData) {
                events.add(event);
                // Keeps only the first extra, or null when the event had none, so each event adds
                // exactly one entry to data.
                data.add(extData.length > 0 ? extData[0] : null);
            }
        });
        Bundle state = new Bundle();
        Configuration config = new Configuration();
        controller.create(state).start().postCreate(state).resume();
        activity.onConfigurationChanged(config);
        controller.pause().stop().destroy();

        // Android posts create (101) after start (1).
        assertEquals(Arrays.asList(0, 1, 101, 2, 100, 3, 4, 5), events);
        // Only events 0 and 101 carry the Bundle, and 100 carries the Configuration passed to
        // onConfigurationChanged.
        assertEquals(Arrays.asList(state, null, state, null, config, null, null, null), data);
    }
}
