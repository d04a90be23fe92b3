package su.j2e.af.stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

/**
 * Stand-in for a speech recognizer's answer to the ordered broadcast
 * RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS: it puts the languages it supports, and their
 * names when it has them, into the broadcast's result extras. Register it for that action.
 */
public class RecognizerStub extends BroadcastReceiver {

    private final ArrayList<String> mLanguages;
    private final ArrayList<String> mNames;

    public RecognizerStub(ArrayList<String> languages, ArrayList<String> names) {
        mLanguages = languages;
        mNames = names;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = getResultExtras(true);
        extras.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, mLanguages);
        if (mNames != null) {
            extras.putStringArrayList("android.speech.extra.SUPPORTED_LANGUAGE_NAMES", mNames);
        }
    }
}
