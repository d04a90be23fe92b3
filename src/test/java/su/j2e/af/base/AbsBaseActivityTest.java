/*
 * Robolectric tests that pin down how AbsBaseActivity passes what happens to it on to what an app
 * registers. BACK presses, permission results, activity results and dialog events reach added
 * listeners, while Statables and a permission gate hook into creation. Most tests drive
 * ExampleActivity; TestActivity adds one required permission and one saved value. Fragment
 * transactions and dialogs are committed asynchronously, so the tests idle the main looper before
 * they look at the fragment manager.
 */
package su.j2e.af.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import su.j2e.af.R;
import su.j2e.af.dialog.DInfo;
import su.j2e.af.dialog.DialogEvent;
import su.j2e.af.example.ExampleActivity;
import su.j2e.af.system.intent.IntentHelper;
import su.j2e.af.system.perm.PermsHelper;

@RunWith(RobolectricTestRunner.class)
public class AbsBaseActivityTest {

    public static class PermsActivity extends Activity {}

    /**
     * An app's activity that asks for READ_CONTACTS and keeps one value as its state.
     */
    public static class TestActivity extends AbsBaseActivity implements Statable {
        /**
         * Returned by checkPerms(). It is false by default and is set to true on the controller's
         * instance before create() in the tests that need the permission gate.
         */
        boolean checkPerms;
        /**
         * The Bundle handed to onCreateWithPermsGranted. It stays null when the gate stops
         * creation before that call, which is how the gate test tells that the call was skipped.
         */
        Bundle grantedState;
        String value;

        /**
         * Registers itself through the inherited add inside the constructor, so it is registered
         * before any lifecycle callback runs, including the restore during recreate.
         */
        public TestActivity() { add(this); }

        @Override
        protected boolean checkPerms() { return checkPerms; }

        @Override
        protected RequiredPermsHolder getPermsHolder() {
            // Returns a new holder on each call. It requires only READ_CONTACTS and names
            // PermsActivity, the screen the gate test expects to be started when that permission
            // is missing.
            return new RequiredPermsHolder() {
                @Override
                public String[] getRequiredPerms() { return new String[]{Manifest.permission.READ_CONTACTS}; }

                @Override
                public Class<? extends Activity> getPermsActivity() { return PermsActivity.class; }
            };
        }

        @Override
        protected void onCreateWithPermsGranted(Bundle savedInstanceState) { grantedState = savedInstanceState; }

        @Override
        public void saveState(Bundle outState) { outState.putString("value", value); }

        @Override
        public void restoreState(Bundle savedInstanceState) { value = savedInstanceState.getString("value"); }
    }

    /**
     * Records each request code its onRequestPermissionsResult receives, which shows whether the
     * activity forwards results to the fragment that asked.
     */
    public static class PermsFragment extends Fragment {
        final List<Integer> results = new ArrayList<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            results.add(requestCode);
        }
    }

    /**
     * Runs everything queued on the main looper, such as committed transactions and dialogs being
     * shown, so later assertions see the result.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Sends a full DOWN then UP pair, as a real key press does; the activity may act on either
     * event.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Reads the built-in message view of the AlertDialog. The dialog must already exist, so call
     * this after idle().
     */
    private static String message(DInfo dialog) {
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static List<DInfo> infoDialogs(AbsBaseActivity activity) {
        List<DInfo> dialogs = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DInfo) dialogs.add((DInfo) f);
        }
        return dialogs;
    }

    /**
     * ExampleActivity already holds its own toast consumer, which returns false. Both consumers
     * added here return true, and the test expects only the first to be asked and the activity to
     * stay open: the first true ends the round and keeps BACK. A second instance that has only the
     * toast consumer lets BACK through, so that instance finishes.
     */
    @Test
    public void backConsumersKeepTheKeyOrLetTheActivityFinish() {
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        final List<String> asked = new ArrayList<>();
        activity.backEventSrc().add(new BackEvent.Consumer() {
            @Override
            public boolean onBackPressed() { asked.add("first"); return true; }
        });
        activity.backEventSrc().add(new BackEvent.Consumer() {
            @Override
            public boolean onBackPressed() { asked.add("second"); return true; }
        });
        pressBack(activity);
        assertFalse(activity.isFinishing());
        assertEquals(1, asked.size());
        assertEquals("first", asked.get(0));

        ExampleActivity plain = Robolectric.setupActivity(ExampleActivity.class);
        pressBack(plain);
        assertTrue(plain.isFinishing());
    }

    /**
     * READ_CONTACTS is not granted in a fresh Robolectric app. With checkPerms true, create() is
     * therefore expected to finish the activity, skip onCreateWithPermsGranted and start
     * PermsActivity.
     */
    @Test
    public void missingPermissionFinishesAndStartsThePermsActivity() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class);
        controller.get().checkPerms = true;
        controller.create();

        assertTrue(controller.get().isFinishing());
        assertNull(controller.get().grantedState);
        assertEquals(PermsActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The same gate with READ_CONTACTS granted beforehand. The activity stays open, and the Bundle
     * given to create() must reach onCreateWithPermsGranted, compared by identity.
     */
    @Test
    public void grantedPermissionsRunOnCreateWithPermsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class);
        controller.get().checkPerms = true;
        Bundle state = new Bundle();
        controller.create(state);

        assertFalse(controller.get().isFinishing());
        assertSame(state, controller.get().grantedState);
    }

    /**
     * setup() leaves the activity resumed. A result that arrives while the activity is paused is
     * expected to be held and then delivered exactly once on the next resume; the extra pause and
     * resume cycle must not deliver it again.
     */
    @Test
    public void permsResultReachesListenersOnceAfterResume() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        final List<Integer> results = new ArrayList<>();
        controller.get().addRawPermsListener(new PermsHelper.RawPermsListener() {
            @Override
            public void onRawPermsResult(int requestCode, String[] permissions, int[] grantResults) {
                results.add(requestCode);
            }
        });
        controller.pause();
        controller.get().onRequestPermissionsResult(7, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(results.isEmpty());
        controller.resume();
        controller.pause().resume();
        assertEquals(1, results.size());
        assertEquals(7, (int) results.get(0));
    }

    /**
     * The fragment asks with code 3, but the activity is given the request code the shadow
     * recorded, which the support library may have changed for routing. The test expects the
     * fragment to get back its own code 3, once.
     */
    @Test
    public void permsResultReachesTheFragmentThatAsked() {
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        PermsFragment fragment = new PermsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "perms").commitNow();
        fragment.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 3);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, fragment.results.size());
        assertEquals(3, (int) fragment.results.get(0));
    }

    /**
     * All three arguments of onActivityResult must reach the listener unchanged, with the Intent
     * compared by identity.
     */
    @Test
    public void activityResultReachesListeners() {
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        final List<Object> results = new ArrayList<>();
        activity.addIntentResultListener(new IntentHelper.ResultListener() {
            @Override
            public void onIntentResult(int requestCode, int resultCode, Intent data) {
                results.add(requestCode);
                results.add(resultCode);
                results.add(data);
            }
        });
        Intent data = new Intent();
        activity.onActivityResult(3, Activity.RESULT_OK, data);
        assertEquals(3, results.get(0));
        assertEquals(Activity.RESULT_OK, results.get(1));
        assertSame(data, results.get(2));
    }

    /**
     * One dialog is built from a String and one from a string resource. After idle, both are
     * expected in the order they were shown, each with its own text, and the positive button reads
     * OK, taken from android.R.string.ok in the default locale.
     */
    @Test
    public void infoDialogShowsTheMessageWithOk() {
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        activity.showInfoDialog("Hello");
        activity.showInfoDialog(R.string.c_thank_you_for_purchase);
        idle();

        List<DInfo> dialogs = infoDialogs(activity);
        assertEquals("Hello", message(dialogs.get(0)));
        assertEquals(activity.getString(R.string.c_thank_you_for_purchase), message(dialogs.get(1)));
        // The cast holds because DInfo.onCreateDialog builds an AlertDialog.
        AlertDialog dialog = (AlertDialog) dialogs.get(0).getDialog();
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /**
     * The dialog is shown under the tag info, so lookups by that tag return the same instance. An
     * unknown tag gives false, false and null.
     */
    @Test
    public void dialogsAreFoundByTag() {
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        DInfo dialog = new DInfo.Builder(activity).setMessage("m").build();
        activity.show(dialog, "info");
        idle();

        assertTrue(activity.isDialogExist("info"));
        assertTrue(activity.isDialogVisible("info"));
        assertSame(dialog, activity.findDialog("info"));
        assertFalse(activity.isDialogExist("other"));
        assertFalse(activity.isDialogVisible("other"));
        assertNull(activity.findDialog("other"));
    }

    /**
     * The consumer added for DialogFragment is not called for a DInfo event, even though DInfo
     * extends DialogFragment, because matching is by exact class and not by subtype.
     */
    @Test
    public void dialogEventsReachConsumersOfThatClassOnly() {
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        final List<Object> info = new ArrayList<>();
        final List<Object> other = new ArrayList<>();
        activity.addDialogEventConsumer(DInfo.class, new DialogEvent.Consumer() {
            @Override
            public void onDialogEvent(Object data) { info.add(data); }
        });
        activity.addDialogEventConsumer(DialogFragment.class, new DialogEvent.Consumer() {
            @Override
            public void onDialogEvent(Object data) { other.add(data); }
        });
        activity.handleDialogEvent(DInfo.class, "data");
        assertEquals(1, info.size());
        assertEquals("data", info.get(0));
        assertTrue(other.isEmpty());
    }

    /**
     * restart() is expected to finish this instance and start an intent for which filterEquals is
     * true against the current intent. filterEquals compares action, data, type, component and
     * categories, but not extras.
     */
    @Test
    public void restartStartsTheSameIntent() {
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        activity.restart();
        assertTrue(activity.isFinishing());
        assertTrue(activity.getIntent().filterEquals(shadowOf(activity).getNextStartedActivity()));
    }

    /**
     * The intent started by finishWithPurchaseCongratulations is fed to a new instance. After
     * setup, an extra pause and resume, and the idles, exactly one thank-you dialog must exist:
     * the dialog is shown once and not again on a later resume.
     */
    @Test
    public void purchaseCongratulationsShowOnceInTheNewInstance() {
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        activity.finishWithPurchaseCongratulations();
        assertTrue(activity.isFinishing());

        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        idle();
        controller.pause().resume();
        idle();
        List<DInfo> dialogs = infoDialogs(controller.get());
        assertEquals(1, dialogs.size());
        assertEquals(controller.get().getString(R.string.c_thank_you_for_purchase), message(dialogs.get(0)));
    }

    /**
     * recreate() saves state, builds a new instance and restores into it. controller.get() then
     * returns the new instance, whose constructor registered it again, so restoreState fills
     * value.
     */
    @Test
    public void statablesSaveAndRestore() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        controller.get().value = "kept";
        controller.recreate();
        assertEquals("kept", controller.get().value);
    }

    /**
     * getRoot is expected to be the android.R.id.content view. removeAllFragments runs a second
     * time on an empty manager, which must not throw. Default qualifiers give a screen that is not
     * small, multi-window follows the shadow's flag, and no configuration change is in progress.
     */
    @Test
    public void rootAndFragmentsAndScreen() {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        assertSame(activity.findViewById(android.R.id.content), activity.getRoot());

        activity.removeAllFragments();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
        activity.removeAllFragments();
        idle();

        assertFalse(activity.isSmallScreen());
        assertFalse(activity.isMultiWindow());
        shadowOf(activity).setInMultiWindowMode(true);
        assertTrue(activity.isMultiWindow());
        assertFalse(activity.isChangingConfig());
    }

    /**
     * Under the small screen-size qualifier, isSmallScreen is expected to return true.
     */
    @Test
    @Config(qualifiers = "small")
    public void smallScreen() {
        assertTrue(Robolectric.setupActivity(ExampleActivity.class).isSmallScreen());
    }
}
