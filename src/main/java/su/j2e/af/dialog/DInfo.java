package su.j2e.af.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import su.j2e.af.system.BundleBuilder;

/**
 * Shows a message with an OK button.
 */
public class DInfo extends DialogFragment {

    /**
     * The message is kept in the arguments because the framework keeps them when it rebuilds the
     * dialog.
     */
    private static final String KEY_MESSAGE = "KEY_MESSAGE";

    public static class Builder {

        private String mMessage;

        /**
         * The context is not kept: the dialog takes its own from the activity that shows it.
         */
        public Builder(Context context) {}

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public DInfo build() {
            DInfo dialog = new DInfo();
            // Arguments rather than a field, since a rebuilt fragment comes from the no-arg
            // constructor with its arguments only.
            dialog.setArguments(BundleBuilder.from(KEY_MESSAGE, mMessage));
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on OK still dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(KEY_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
