/*
 * Fragment-side contract: a lifecycle event source, the typed host activity, and a hook that
 * registers an action to run later.
 */
package su.j2e.af.base;

import su.j2e.af.dialog.DialogEvent;

public interface BaseFragment extends FragmentAware, Statable.Host, DialogEvent.Source {

    FragmentEvent.Source getFragmentEventSrc();
    AbsBaseActivity getAfActivity();

    void onDestroy(Runnable action);
}
