/*
 * Drives CommonIntentHelperImp through Robolectric against an ExampleActivity, checking which
 * intents it starts, with which request codes and extras, and what it does when nothing can handle
 * them. setUp builds a fresh activity and helper for each test and adds a listener that records in
 * mCantResolve each request code reported as unresolvable. Tests first call the helper while no
 * activity matches, then call installHandler so the shadow package manager resolves the same
 * intents to HANDLER, and read the started intents back from the activity's shadow. Results enter
 * through the activity's onActivityResult, and language queries are answered by a registered
 * broadcast receiver once the main looper is idled.
 */
package su.j2e.af.system.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.speech.RecognizerIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import su.j2e.af.example.ExampleActivity;
import su.j2e.af.function.IntConsumer;
import su.j2e.af.stubs.ContactsProviderStub;
import su.j2e.af.stubs.RecognizerStub;
import su.j2e.af.system.contacts.ContactInfo;
import su.j2e.af.system.contacts.ContactsHelperImp;

@RunWith(RobolectricTestRunner.class)
public class CommonIntentHelperImpTest {

    /**
     * The single activity that installHandler registers; tests compare a started intent's
     * component against it.
     */
    private static final ComponentName HANDLER = new ComponentName("com.example", "com.example.Handler");

    private ExampleActivity mActivity;
    private ShadowActivity mShadow;
    private CommonIntentHelperImp mHelper;
    /**
     * Filled only by the CantResolveFuncAdapter added in setUp, in the order the helper reports
     * codes.
     */
    private final List<Integer> mCantResolve = new ArrayList<>();

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(ExampleActivity.class);
        mShadow = shadowOf(mActivity);
        mHelper = new CommonIntentHelperImp(mActivity);
        mHelper.addIntentListener(new IntentListener.CantResolveFuncAdapter(new IntConsumer() {
            @Override
            public void accept(int requestCode) { mCantResolve.add(requestCode); }
        }));
    }

    /**
     * Registers an activity of com.example for every intent that the helper starts.
     */
    private void installHandler() {
        // Until this method runs, the shadow package manager resolves none of the helper's
        // intents, which is what the first half of each test relies on.
        ShadowPackageManager pm = shadowOf(mActivity.getPackageManager());
        pm.addActivityIfNotPresent(HANDLER);
        IntentFilter withData = new IntentFilter();
        IntentFilter plain = new IntentFilter();
        for (String action : new String[]{Intent.ACTION_VIEW, Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Intent.ACTION_PICK, Intent.ACTION_SENDTO, Intent.ACTION_DIAL, Intent.ACTION_CALL}) {
            withData.addAction(action);
        }
        for (String scheme : new String[]{"content", "package", "http", "mailto", "tel"}) {
            withData.addDataScheme(scheme);
        }
        plain.addAction(Intent.ACTION_CHOOSER);
        plain.addAction(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        plain.addAction(Intent.ACTION_MAIN);
        plain.addCategory(Intent.CATEGORY_LAUNCHER);
        for (IntentFilter filter : new IntentFilter[]{withData, plain}) {
            // Both filters need the default category, because resolving an implicit intent for
            // startActivity looks only at activities that declare it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(HANDLER, filter);
        }
    }

    @Test
    public void startsResolvableIntentsElseFallsBackOrTellsListeners() {
        // A one-element array lets the anonymous Runnable change a count held in a final local.
        final int[] fallbacks = {0};
        Runnable fallback = new Runnable() {
            @Override
            public void run() { fallbacks[0]++; }
        };
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://example.org"));
        // Nothing resolves yet, so the fallback runs instead of the listener; code 1 never reaches
        // mCantResolve.
        mHelper.startIntent(view, 1, false, fallback);
        mHelper.startIntent(view, 2, false);
        // A null intent is reported to listeners like an unresolvable one, even when a result is
        // asked for.
        mHelper.startIntent(null, 3, true);
        assertEquals(1, fallbacks[0]);
        assertEquals(Arrays.asList(2, 3), mCantResolve);
        // No start was attempted for any of the three calls.
        assertNull(mShadow.getNextStartedActivity());

        installHandler();
        mHelper.startIntent(view, 4, false, fallback);
        // With a handler and forResult false, the intent goes through a plain start.
        assertEquals(view, mShadow.getNextStartedActivity());
        mHelper.startIntent(view, 5, true);
        // With forResult true, the same intent is started for a result under its own request code.
        ShadowActivity.IntentForResult forResult = mShadow.getNextStartedActivityForResult();
        assertEquals(view, forResult.intent);
        assertEquals(5, forResult.requestCode);
        // The count stays at one because the fallback runs only when the intent cannot be
        // resolved.
        assertEquals(1, fallbacks[0]);
    }

    @Test
    public void resultsReachIntentListeners() {
        final List<String> calls = new ArrayList<>();
        // Added after the setUp listener, so both listeners see each result; the CantResolve one
        // ignores them.
        mHelper.addIntentListener(new IntentListener.Adapter() {
            @Override
            public void onIntentResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }

            @Override
            public void onIntentResultOk(int requestCode, Intent data) { calls.add("ok " + requestCode); }
        });
        mActivity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        mActivity.onActivityResult(2, Activity.RESULT_OK, null);
        mActivity.onActivityResult(3, Activity.RESULT_CANCELED, new Intent());
        // onIntentResult comes first for every result; onIntentResultOk follows only for RESULT_OK
        // with non-null data, so code 2 (null data) and code 3 (cancelled) get no "ok" call.
        assertEquals(Arrays.asList("result 1", "ok 1", "result 2", "result 3"), calls);
    }

    /**
     * Started through the activity for a result with this request code, or -1 when not for one.
     */
    private Intent started(int requestCode, String action, String data) {
        ShadowActivity.IntentForResult started = mShadow.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Intent intent = started.intent;
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
        return intent;
    }

    private void startCommon(ContactInfo contact, int firstCode) {
        mHelper.openContact(contact, firstCode);
        mHelper.openAppPrefs("com.example", firstCode + 1);
        mHelper.runApp("com.example", firstCode + 2);
        mHelper.openUrl("http://example.org", firstCode + 3);
        mHelper.send("hi", firstCode + 4);
        mHelper.pickContact(firstCode + 5);
        mHelper.sendEmail("a@example.org", "Subject", "Text", firstCode + 6, true);
        mHelper.dial("123", firstCode + 7);
        mHelper.call("123", firstCode + 8);
    }

    @Test
    public void commonIntents() {
        // Serves ContactsContract.AUTHORITY from ContactsProviderStub so the contact inserted
        // below can be read back as a ContactInfo with a real id.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(Contacts.LOOKUP_KEY, "ann");
        mActivity.getContentResolver().insert(Contacts.CONTENT_URI, values);
        ContactInfo ann = new ContactsHelperImp(mActivity, false).getContactByLookup("ann");

        startCommon(ann, 1);
        // Without a handler, each of the nine calls reports its own request code, 1 through 9, in
        // call order.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9), mCantResolve);

        installHandler();
        startCommon(ann, 11);
        // The shadow hands back the most recent start first.
        started(-1, Intent.ACTION_CALL, "tel:123");
        started(-1, Intent.ACTION_DIAL, "tel:123");
        // sendEmail with its last argument true starts for a result under code 17, while call and
        // dial, whose codes are 19 and 18, start with -1.
        Intent email = started(17, Intent.ACTION_SENDTO, "mailto:a@example.org");
        assertEquals("Subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", email.getStringExtra(Intent.EXTRA_TEXT));
        // pickContact is started for a result under its code 16, picking from
        // Contacts.CONTENT_URI.
        started(16, Intent.ACTION_PICK, Contacts.CONTENT_URI.toString());
        // send wraps an ACTION_SEND intent in a chooser, which carries no data of its own; the
        // text and type are on the wrapped intent.
        Intent send = started(-1, Intent.ACTION_CHOOSER, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());
        started(-1, Intent.ACTION_VIEW, "http://example.org");
        // runApp's intent is checked by component only: it resolves to HANDLER through the
        // MAIN/LAUNCHER filter.
        assertEquals(HANDLER, mShadow.getNextStartedActivityForResult().intent.getComponent());
        started(-1, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:com.example");
        // openContact builds its lookup URI from the contact's id and the lookup key "ann".
        started(-1, Intent.ACTION_VIEW, Contacts.getLookupUri(ann.id, "ann").toString());

        // No activity of com.none is registered, so runApp reports code 20 even with a handler
        // installed.
        mHelper.runApp("com.none", 20);
        assertEquals(20, (int) mCantResolve.get(mCantResolve.size() - 1));
    }

    @Test
    public void voiceRecognition() {
        installHandler();
        mHelper.recognizeVoice(8, "Speak", "en-US");
        ShadowActivity.IntentForResult started = mShadow.getNextStartedActivityForResult();
        assertEquals(8, started.requestCode);
        assertEquals("Speak", started.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        assertEquals("en-US", started.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        mHelper.recognizeVoice(9, null, null);
        // With a null prompt and language, recognizeVoice puts no extras at all on the intent.
        assertNull(mShadow.getNextStartedActivityForResult().intent.getExtras());

        ArrayList<String> results = new ArrayList<>(Arrays.asList("hello"));
        assertEquals(results, mHelper.getRecognitionResults(
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results)));
        // A missing results extra yields an empty list, not null, and so does an intent whose
        // extras lack it.
        assertTrue(mHelper.getRecognitionResults(new Intent()).isEmpty());
        assertTrue(mHelper.getRecognitionResults(new Intent().putExtra("other", 1)).isEmpty());
    }

    @Test
    public void supportedLanguagesComeFromTheRecognizer() {
        final List<List<String>> received = new ArrayList<>();
        CommonIntentHelper.SupportedLangCallback callback = new CommonIntentHelper.SupportedLangCallback() {
            @Override
            public void onLangReceived(List<String> lang, List<String> langNames) {
                received.add(lang);
                received.add(langNames);
            }
        };
        IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
        RecognizerStub named = new RecognizerStub(
                new ArrayList<>(Arrays.asList("en-US", "ru-RU")), new ArrayList<>(Arrays.asList("English", "Russian")));
        // The receiver puts its languages into the result extras of the helper's language-details
        // broadcast.
        mActivity.registerReceiver(named, filter, Context.RECEIVER_EXPORTED);
        mHelper.getSupportedLang(callback);
        // Broadcasts are delivered on the main looper, so the callback has received nothing until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistered so that only the second receiver, which has no names, answers the next
        // query.
        mActivity.unregisterReceiver(named);
        mActivity.registerReceiver(new RecognizerStub(new ArrayList<>(Arrays.asList("de-DE")), null),
                filter, Context.RECEIVER_EXPORTED);
        mHelper.getSupportedLang(callback);
        shadowOf(Looper.getMainLooper()).idle();

        // With no names in the answer, the callback gets the language codes as the names too:
        // "de-DE" appears twice.
        assertEquals(Arrays.asList(Arrays.asList("en-US", "ru-RU"), Arrays.asList("English", "Russian"),
                Arrays.asList("de-DE"), Arrays.asList("de-DE")), received);
    }
}
