/*
 * Operations that start common system intents, and every launching method takes a requestCode to
 * tag its request. getRecognitionResults reads a list of strings from a result Intent.
 * getSupportedLang returns nothing and instead hands the languages and their names, as two lists,
 * to a SupportedLangCallback.
 */
package su.j2e.af.system.intent;

import android.content.Intent;

import java.util.List;

import su.j2e.af.system.contacts.ContactInfo;

public interface CommonIntentHelper extends IntentHelper {

    interface SupportedLangCallback {
        void onLangReceived(List<String> lang, List<String> langNames);
    }

    void openContact(ContactInfo contact, int requestCode);
    void openAppPrefs(String packageName, int requestCode);
    void runApp(String packageName, int requestCode);
    void openUrl(String url, int requestCode);
    void send(String text, int requestCode);
    void pickContact(int requestCode);
    void recognizeVoice(int requestCode, String prompt, String lang);
    List<String> getRecognitionResults(Intent data);
    void getSupportedLang(SupportedLangCallback callback);
    void sendEmail(String email, String subject, String text, int requestCode, boolean forResult);
    void dial(String number, int requestCode);
    void call(String number, int requestCode);
}
