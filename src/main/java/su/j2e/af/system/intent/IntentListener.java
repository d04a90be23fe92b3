/*
 * Callbacks for intent outcomes: raw results, successful results with data, and intents no
 * activity could handle. Adapter ignores all three, and CantResolveFuncAdapter forwards only the
 * can't-resolve case to an IntConsumer.
 */
package su.j2e.af.system.intent;

import android.content.Intent;

import su.j2e.af.function.IntConsumer;

public interface IntentListener {
    /**
     * Empty implementations, so a subclass overrides only the callbacks it needs.
     */
    public static class Adapter implements IntentListener {
        @Override
        public void onIntentResultOk(int requestCode, Intent data) {

        }

        @Override
        public void onCantResolveActivity(int requestCode) {

        }

        @Override
        public void onIntentResult(int requestCode, int resultCode, Intent data) {

        }
    }

    /**
     * Passes the request code of each intent that could not be started to the given consumer and
     * ignores results.
     */
    public static class CantResolveFuncAdapter implements IntentListener {
        private final IntConsumer mOnCantResolve;

        public CantResolveFuncAdapter(IntConsumer onCantResolve) {
            mOnCantResolve = onCantResolve;
        }

        @Override
        public void onCantResolveActivity(int requestCode) {
            mOnCantResolve.accept(requestCode);
        }

        @Override
        public void onIntentResultOk(int requestCode, Intent data) {

        }

        @Override
        public void onIntentResult(int requestCode, int resultCode, Intent data) {

        }
    }
    void onIntentResultOk(int requestCode, Intent data);
    void onCantResolveActivity(int requestCode);
    void onIntentResult(int requestCode, int resultCode, Intent data);
}
