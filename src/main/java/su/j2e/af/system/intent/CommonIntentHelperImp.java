/*
 * Builds common system intents, such as viewing a contact, app settings, launching an app, opening
 * a URL, sharing text, picking a contact, speech recognition, e-mail, dialing and calling. Each
 * one is handed to the inherited startIntent, which checks that an activity can handle it and
 * reports failure to listeners. Picking a contact and voice recognition start for a result, and
 * e-mail uses the caller's choice; the rest start without a result. Supported recognition
 * languages come back asynchronously through an ordered broadcast and a callback.
 */
package su.j2e.af.system.intent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.List;

import su.j2e.af.base.AbsBaseActivity;
import su.j2e.af.system.contacts.ContactInfo;

public class CommonIntentHelperImp extends IntentHelperImp
        implements CommonIntentHelper {

    /**
     * Extra key read from the language-details result for display names of the supported
     * languages.
     */
    private static final String SUPPORT_LANGUAGE_NAMES = "android.speech.extra.SUPPORTED_LANGUAGE_NAMES";

    public CommonIntentHelperImp(Host host, Context context, Activity activity) {
        super(host, context, activity);
    }

    public CommonIntentHelperImp(AbsBaseActivity activity) {
        // An AbsBaseActivity serves as result host, context and activity at once.
        this(activity, activity, activity);
    }

    @Override
    public void openContact(ContactInfo contact, int requestCode) {
        // The view URI is built from both the id and the lookup key.
        Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.getLookupUri(contact.id, contact.lookupKey));
        startIntent(intent, requestCode, false);
    }

    @Override
    public void openAppPrefs(String packageName, int requestCode) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        startIntent(intent, requestCode, false);
    }

    @Override
    public void runApp(String packageName, int requestCode) {
        // getLaunchIntentForPackage returns null when the package has no launch activity;
        // startIntent treats a null intent as one that cannot be started.
        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
        startIntent(intent, requestCode, false);
    }

    @Override
    public void openUrl(String url, int requestCode) {
        startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode, false);
    }

    @Override
    public void send(String text, int requestCode) {
        Intent sendIntent = new Intent()
                .setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, text)
                .setType("text/plain");
        // A null title gives the chooser the system's default title.
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        startIntent(shareIntent, requestCode, false);
    }

    @Override
    public void pickContact(int requestCode) {
        startIntent(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), requestCode, true);
    }

    @Override
    public void recognizeVoice(int requestCode, String prompt, String lang) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        if (prompt != null) {
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        }
        if (lang != null) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
        }
        startIntent(intent, requestCode, true);
    }

    @Override
    public List<String> getRecognitionResults(Intent data) {
        if (data.getExtras() != null) {
            final ArrayList<String> recognizingResults = (ArrayList<String>) data.
                    getExtras().get(RecognizerIntent.EXTRA_RESULTS);
            if (recognizingResults != null) {
                return recognizingResults;
            }
        }
        return new ArrayList<>();
    }

    @Override
    public void getSupportedLang(final SupportedLangCallback callback) {
        Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
        // Ordered broadcast with this receiver as the final result receiver, so it reads the
        // result extras that language-detail providers set.
        mContext.sendOrderedBroadcast(
                detailsIntent, null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Bundle results = getResultExtras(true);
                        List<String> lang =
                                results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
                        List<String> langNames = results.getStringArrayList(SUPPORT_LANGUAGE_NAMES);
                        // When only language codes are returned, the codes also serve as names;
                        // both lists can still be null if nothing was returned.
                        if (lang != null && langNames == null) {
                            langNames = lang;
                        }
                        callback.onLangReceived(lang, langNames);
                    }
                },
                null, Activity.RESULT_OK, null, null);
    }

    @Override
    public void sendEmail(String email, String subject, String text, int requestCode, boolean forResult) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        startIntent(emailIntent, requestCode, forResult);
    }

    @Override
    public void dial(String number, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        startIntent(intent, requestCode, false);
    }

    @Override
    public void call(String number, int requestCode) {
        // ACTION_CALL needs the call permission; if it is denied, the SecurityException is caught
        // in startIntent and reported as an intent that cannot be started.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        startIntent(intent, requestCode, false);
    }

}
