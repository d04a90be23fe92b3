/*
 * Source of int-coded fragment events that also exposes its Fragment.
 */
package su.j2e.af.base;

import su.j2e.afcommon.IntEventConsumer;

public interface FragmentEvent {

    interface Source extends FragmentAware {
        boolean add(IntEventConsumer consumer);
    }
}
