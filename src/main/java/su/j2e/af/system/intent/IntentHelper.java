/*
 * Contract for starting intents and getting their results, with results delivered through a host
 * that the helper registers with.
 */
package su.j2e.af.system.intent;

import android.content.Intent;

public interface IntentHelper {

	public interface Host {
		void addIntentResultListener(ResultListener listener);
	}

    public interface ResultListener {
        void onIntentResult(int requestCode, int resultCode, Intent data);
    }

    public void addIntentListener(IntentListener listener);


    void startIntent(Intent intent, int requestCode, boolean forResult);

    public void startIntent(Intent intent, int requestCode, boolean forResult, Runnable ifCantStart);
}
