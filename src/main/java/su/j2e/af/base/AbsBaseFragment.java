/*
 * Base fragment that reports its lifecycle as integer events through a fragment event source, with
 * the view and saved state as data where the callback has them. It calls onViewMeasured once after
 * each new view's first layout, and saves and restores registered Statables with the instance
 * state. Dialog calls are passed to the host activity, which must implement DialogEvent.Source;
 * getAfActivity further expects an AbsBaseActivity.
 */
package su.j2e.af.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Collection;
import java.util.HashSet;

import su.j2e.af.dialog.DialogEvent;
import su.j2e.afcommon.BaseIntEventSource;
import su.j2e.afcommon.IntEventConsumer;

public abstract class AbsBaseFragment extends Fragment implements BaseFragment {

    private abstract class FragmentEventSrc extends BaseIntEventSource implements FragmentEvent.Source {}

    private final FragmentEventSrc mFragEventSrc = new FragmentEventSrc() {
        @Override
        public Fragment fragment() { return AbsBaseFragment.this; }
    };
    /**
     * A HashSet: the same Statable added twice is kept once, and the order of save and restore is
     * unspecified.
     */
    private final Collection<Statable> mStatables = new HashSet<>();

    @Override
    public FragmentEvent.Source getFragmentEventSrc() { return mFragEventSrc; }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Registered before super and before event 200, and removed on the first layout pass, so
        // onViewMeasured runs once per created view, when its sizes are known.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from Jelly Bean; older versions only have
                // the deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                onViewMeasured(view);
            }
        });
        super.onViewCreated(view, savedInstanceState);
        // 200: view created
        mFragEventSrc.acceptAll(200, view, savedInstanceState);
    }

    @SuppressWarnings("unused")
    protected void onViewMeasured(View root) {}

    @Override
    public AbsBaseActivity getAfActivity() { return (AbsBaseActivity) getActivity(); }

    @Override
    public void onStart() {
        super.onStart();
        // 201: start
        mFragEventSrc.acceptAll(201);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 203: resume
        mFragEventSrc.acceptAll(203);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 202: pause
        mFragEventSrc.acceptAll(202);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 204: stop
        mFragEventSrc.acceptAll(204);
    }

    @Override
    public void onDestroyView() {
        // 205: view destroyed
        mFragEventSrc.acceptAll(205);
        // Event 205 goes out before super.onDestroyView, while the view still exists.
        super.onDestroyView();
    }

    @Override
    public void onDestroy(final Runnable action) {
        // The action runs on event 205, which is sent from onDestroyView, not from the fragment's
        // own onDestroy.
        getFragmentEventSrc().add(new IntEventConsumer() {
            @Override
            public void accept(int event, Object... extData) {
                if (event == 205) {
                    action.run();
                }
            }
        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The bundle is null on first creation, so statables restore only when saved state exists;
        // event 206 is sent either way.
        if (savedInstanceState != null) {
            for (Statable statable : mStatables)
                statable.restoreState(savedInstanceState);
        }
        // 206: view state restored
        mFragEventSrc.acceptAll(206, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Statables write before super saves the fragment's own state.
        for (Statable statable : mStatables)
            statable.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void add(Statable statable) {
        mStatables.add(statable);
    }

    /**
     * These dialog methods hand the call to the host activity; while detached, getActivity is null
     * and the call throws NullPointerException.
     */
    @Override
    public void addDialogEventConsumer(Class<? extends DialogFragment> dialogClass, DialogEvent.Consumer consumer) {
        ((DialogEvent.Source) getActivity()).addDialogEventConsumer(dialogClass, consumer);
    }

    @Override
    public void show(DialogFragment dialog, String tag) { ((DialogEvent.Source) getActivity()).show(dialog, tag); }

    @Override
    public boolean isDialogExist(String tag) {
        return ((DialogEvent.Source) getActivity()).isDialogExist(tag);
    }

    @Override
    public boolean isDialogVisible(String tag) {
        return ((DialogEvent.Source) getActivity()).isDialogVisible(tag);
    }

    @Override
    public void show(DialogFragment dialog) { ((DialogEvent.Source) getActivity()).show(dialog); }

    @Override
    public <T extends DialogFragment> T findDialog(String tag) {
        return ((DialogEvent.Source) getActivity()).findDialog(tag);
    }

    @Override
    public Context context() { return getActivity(); }

    @Override
    public Fragment fragment() { return this; }
}
