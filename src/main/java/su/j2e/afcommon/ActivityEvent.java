/*
 * Source of int-coded activity events that also exposes its Activity.
 */
package su.j2e.afcommon;

import android.app.Activity;

public interface ActivityEvent {

    interface Source {
        boolean add(IntEventConsumer consumer);
        Activity activity();
    }
}
