/*
 * Builds its whole view as a bare TextView in code, with no layout. onViewMeasured casts the root
 * back to TextView, which holds because onCreateView returns one, and writes text such as 480 x
 * 800.
 */
package su.j2e.af.example;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import su.j2e.af.base.AbsBaseFragment;

/**
 * Shows the size of its view once it is measured.
 */
public class ExampleFragment extends AbsBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new TextView(getActivity());
    }

    @Override
    protected void onViewMeasured(View root) {
        ((TextView) root).setText(root.getWidth() + " x " + root.getHeight());
    }
}
