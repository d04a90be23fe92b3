/*
 * Starts intents for an activity and fans out the outcomes to registered IntentListeners. The
 * constructor registers this object with the host, so activity results arrive in onIntentResult
 * and are passed to every listener. startIntent first checks that some activity can handle the
 * intent. A null intent, an intent no activity resolves, or a SecurityException while starting all
 * go to the same failure path.
 */
package su.j2e.af.system.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IntentHelperImp implements IntentHelper, IntentHelper.ResultListener {

    protected Activity mActivity;
    protected Context mContext;

    /**
     * Listeners are called in the order they were added; duplicates are not removed.
     */
    private List<IntentListener> mIntentListeners =
            new ArrayList<IntentListener>();

    public IntentHelperImp(Host host, Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        host.addIntentResultListener(this);
    }

    @Override
    public void startIntent(Intent intent, int requestCode, boolean forResult) {
        startIntent(intent, requestCode, forResult, null);
    }

    @Override
    public void startIntent(Intent intent, int requestCode, boolean forResult, Runnable ifCantStart) {
        // A null intent or one with no matching activity skips the start and goes to the failure
        // handling below.
        if (intent != null && intent.resolveActivity(mContext.getPackageManager()) != null) {
            try {
                if (forResult) {
                    // Results are delivered only for the activity path; the context path starts
                    // the activity without a result.
                    mActivity.startActivityForResult(intent, requestCode);
                } else {
                    mContext.startActivity(intent);
                }
                return;
            } catch (SecurityException ex) {
                // Not allowed to start it: handled below as an intent that can't be started.
            }
        }
        // When a fallback is supplied, it replaces the listener notification, so listeners are not
        // told about this failure.
        if (ifCantStart != null) {
            ifCantStart.run();
        } else {
            for (IntentListener listener : mIntentListeners) {
                listener.onCantResolveActivity(requestCode);
            }
        }
    }

    @Override
    public void addIntentListener(IntentListener listener) {
        mIntentListeners.add(listener);
    }

    /**
     * Every listener first gets the raw result, and then, only for RESULT_OK with non-null data, a
     * second onIntentResultOk call in a separate pass.
     */
    @Override
    public void onIntentResult(int requestCode, int resultCode, Intent data) {
        for (IntentListener listener : mIntentListeners) {
            listener.onIntentResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            for (IntentListener listener : mIntentListeners) {
                listener.onIntentResultOk(requestCode, data);
            }
        }
    }
}
