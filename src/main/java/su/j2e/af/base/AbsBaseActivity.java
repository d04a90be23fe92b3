/*
 * Base activity that turns Android lifecycle and result callbacks into events for registered
 * listeners. Lifecycle callbacks send integer codes with optional data through one event source.
 * Back-key releases go through a chain of back consumers, and permission and activity results go
 * to plain listener lists. Dialog fragments are shown through the support fragment manager, and
 * dialog events reach the consumers registered for the dialog's class. Statables write into the
 * instance-state bundle and are restored from it. A subclass can make creation depend on runtime
 * permissions by overriding checkPerms and getPermsHolder together.
 */
package su.j2e.af.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import su.j2e.af.R;
import su.j2e.af.dialog.DInfo;
import su.j2e.af.dialog.DialogEvent;
import su.j2e.af.function.BiFunction;
import su.j2e.af.function.Consumer;
import su.j2e.af.function.Stream;
import su.j2e.af.system.intent.IntentHelper;
import su.j2e.af.system.perm.PermsHelper;
import su.j2e.afcommon.ActivityEvent;
import su.j2e.afcommon.BaseIntEventSource;

public abstract class AbsBaseActivity extends AppCompatActivity implements BaseActivity {

    /**
     * Intent extra that marks a relaunch after a purchase; onResume reads it once and then resets
     * it to false.
     */
    private final static String KEY_EXTRA_PURCHASE_COMPLETE = "KEY_EXTRA_PURCHASE_COMPLETE";

    private abstract class ActivityEventSrc extends BaseIntEventSource implements ActivityEvent.Source {}
    private class BackEventSrc extends Stream<BackEvent.Consumer> implements BackEvent.Source {}

    /**
     * Listeners are only ever added; nothing in this class removes them, and a listener added
     * twice is called twice.
     */
    private final List<PermsHelper.RawPermsListener> mRawPermsListeners = new ArrayList<>();
    private final List<IntentHelper.ResultListener> mResultListeners = new ArrayList<>();
    /**
     * activity() lets every lifecycle consumer reach this activity from the event source.
     */
    private final ActivityEventSrc mActivityEventSrc = new ActivityEventSrc() {
        @Override
        public Activity activity() {
            return AbsBaseActivity.this;
        }
    };
    private final BackEventSrc mBackEventSrc = new BackEventSrc();
    private final Stream<Statable> mStatables = Stream.create();
    /**
     * Keyed by the exact dialog class; the Stream for a class is created on its first consumer.
     */
    private final Map<Class<? extends DialogFragment>, Stream<DialogEvent.Consumer>> mDialogEventConsumers = new HashMap<>();

    /**
     * Holds the last permission result until onPostResume hands it out; null when none is pending.
     */
    private PermResultInfo mPermResultInfo;
    private View mRoot;

    @Override
    public void handleDialogEvent(Class<? extends DialogFragment> dialogClass, Object data) {
        // The lookup uses Class equality, so an event for a subclass of a registered dialog class
        // reaches no consumer.
        if (mDialogEventConsumers.containsKey(dialogClass)) {
            mDialogEventConsumers.get(dialogClass).foreach(
                    new Consumer<DialogEvent.Consumer>() {
                        @Override
                        public void accept(DialogEvent.Consumer consumer) {
                            consumer.onDialogEvent(data);
                        }
                    }
            );
        }
    }

    @Override
    public BackEvent.Source backEventSrc() { return mBackEventSrc; }

    @Override
    public ActivityEvent.Source activityEventSrc() { return mActivityEventSrc; }

    @Override
    public boolean isChangingConfig() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isChangingConfigurations(); }

    @Override
    public void addDialogEventConsumer(Class<? extends DialogFragment> dialogClass, DialogEvent.Consumer consumer) {
        if (!mDialogEventConsumers.containsKey(dialogClass))
            mDialogEventConsumers.put(dialogClass, Stream.<DialogEvent.Consumer>create());

        mDialogEventConsumers.get(dialogClass).add(consumer);
    }

    @Override
    public void show(DialogFragment dialog, String tag) { dialog.show(getSupportFragmentManager(), tag); }

    @Override
    public void show(DialogFragment dialog) { show(dialog, null); }

    @Override
    public boolean isMultiWindow() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode(); }

    @Override
    public boolean isSmallScreen() { return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL; }

    @Override
    public Context context() { return this; }

    @Override
    public boolean isDialogExist(String tag) { return getSupportFragmentManager().findFragmentByTag(tag) != null; }

    @Override
    public boolean isDialogVisible(String tag) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        // A dialog fragment built in onCreateDialog has no view of its own: its dialog shows it.
        Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
        // A fragment that is being removed counts as not visible, even while its dialog may still
        // be on screen.
        return f != null && !f.isRemoving() && (f.isVisible() || dialog != null && dialog.isShowing());
    }

    @Override
    public <T extends DialogFragment> T findDialog(String tag) { return (T) getSupportFragmentManager().findFragmentByTag(tag); }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Fragments that asked get their result from the parent at once. For listeners the result
        // is only stored here; they get it from onPostResume, after the activity has resumed. A
        // second result arriving before then replaces the first.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermResultInfo = new PermResultInfo(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mPermResultInfo != null) {
            // Every listener gets every result, whatever its request code.
            for (PermsHelper.RawPermsListener listener : mRawPermsListeners) {
                listener.onRawPermsResult(mPermResultInfo.requestCode, mPermResultInfo.permissions, mPermResultInfo.grantResults);
            }
            // Cleared so that a later resume without a new result does not deliver the same one
            // again.
            mPermResultInfo = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // As with permissions, every listener sees every result; filtering by request code is left
        // to the listener.
        for (IntentHelper.ResultListener listener : mResultListeners) {
            listener.onIntentResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // checkPerms is false by default, so the check is skipped and onCreateWithPermsGranted is
        // never called; a subclass returning true must also override getPermsHolder, whose default
        // throws. Event 0 is sent in both branches, even after finish().
        if (checkPerms()) {
            boolean hasPerms = true;
            // Stops at the first denied permission: for required perms [A, B] with A granted and B
            // denied, the loop breaks on B and hasPerms is false.
            for (String perm : getPermsHolder().getRequiredPerms()) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    hasPerms = false;
                    break;
                }
            }

            if (hasPerms)
                onCreateWithPermsGranted(savedInstanceState);
            else {
                // Clears any fragments, starts the activity given by the perms holder in place of
                // this one, then finishes this one.
                removeAllFragments();
                startActivity(new Intent(this, getPermsHolder().getPermsActivity()));
                finish();
            }
        }

        // 0: create
        mActivityEventSrc.acceptAll(0, savedInstanceState);
    }

    @SuppressWarnings("unused")
    protected void onCreateWithPermsGranted(Bundle savedInstanceState) {}

    protected RequiredPermsHolder getPermsHolder() { throw new RuntimeException(RequiredPermsHolder.class.getName() + " not provided"); }

    protected boolean checkPerms() { return false; }

    @Override
    public void removeAllFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty()) return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            // The list keeps a null in the place of each fragment removed before.
            if (fragment != null) transaction.remove(fragment);
        }
        // commit() only schedules the removal; it runs asynchronously, not by the time this method
        // returns.
        transaction.commit();
    }

    @Override
    public View getRoot() {
        if (mRoot == null) {
            // Looked up on the first call and cached; android.R.id.content is the frame holding
            // the layout set by setContentView.
            mRoot = findViewById(android.R.id.content);
        }
        return mRoot;
    }

    @Override
    public void finishWithPurchaseCongratulations() {
        // Reuses this activity's launch intent with the flag set, so the new instance shows the
        // thank-you dialog in its onResume.
        Intent intent = getIntent();
        intent.putExtra(KEY_EXTRA_PURCHASE_COMPLETE, true);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 101: post create
        mActivityEventSrc.acceptAll(101, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 1: start
        mActivityEventSrc.acceptAll(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 2: resume
        mActivityEventSrc.acceptAll(2);
        // The flag is reset on this instance's intent before the dialog is shown, so later
        // resumes, such as returning from another screen, do not show it again.
        if (getIntent().getBooleanExtra(KEY_EXTRA_PURCHASE_COMPLETE, false)) {
            getIntent().putExtra(KEY_EXTRA_PURCHASE_COMPLETE, false);
            showInfoDialog(R.string.c_thank_you_for_purchase);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 3: pause
        mActivityEventSrc.acceptAll(3);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 4: stop
        mActivityEventSrc.acceptAll(4);
    }

    @Override
    protected void onDestroy() {
        // 5: destroy
        mActivityEventSrc.acceptAll(5);
        // Event 5 goes out before super.onDestroy, so consumers run before the base class tears
        // the activity down.
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 100: configuration changed
        mActivityEventSrc.acceptAll(100, newConfig);
    }

    @Override
    public void addRawPermsListener(PermsHelper.RawPermsListener listener) { mRawPermsListeners.add(listener); }

    @Override
    public void addIntentResultListener(IntentHelper.ResultListener listener) { mResultListeners.add(listener); }

    @Override
    public void restart() {
        finish();
        // Relaunches with the same intent, extras included; the new instance goes through onCreate
        // again.
        startActivity(getIntent());
    }

    @Override
    public void showInfoDialog(int messageRes) { showInfoDialog(getString(messageRes)); }

    @Override
    public void showInfoDialog(String message) {
        // Shown with a null tag through show(DialogFragment).
        show(new DInfo.Builder(this).setMessage(message).build());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only back-key releases go to back consumers; other keys go straight to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            boolean eventConsumed = mBackEventSrc.reduce(new BiFunction<BackEvent.Consumer, Boolean, Boolean>() {
                @Override
                public Boolean apply(BackEvent.Consumer consumer, Boolean previous) {
                    // The || short-circuits, so once a consumer returns true the later ones are
                    // not asked. With consumers answering false and then true, the fold goes
                    // false, then true, and the base class is skipped.
                    return previous || consumer.onBackPressed();
                }
            }, false);
            return eventConsumed || super.onKeyUp(keyCode, event);
        }
        else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void add(Statable statable) {
        mStatables.add(statable);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Statables write into the bundle before super saves fragments and views.
        mStatables.foreach(new Consumer<Statable>() {
            @Override
            public void accept(Statable statable) {
                statable.saveState(outState);
            }
        });

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after super has restored the view hierarchy, so statables act on the restored
        // views.
        mStatables.foreach(new Consumer<Statable>() {
            @Override
            public void accept(Statable statable) {
                statable.restoreState(savedInstanceState);
            }
        });
    }

    @Override
    public Activity activity() { return this; }

    /**
     * Holds one permission result's arguments as received, until onPostResume passes them to the
     * listeners.
     */
    private static class PermResultInfo {

        final int requestCode;
        final String[] permissions;
        final int[] grantResults;

        public PermResultInfo(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }
}
