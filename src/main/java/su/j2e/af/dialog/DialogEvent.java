/*
 * Contracts for dialogs that are reached two ways. Consumers are registered per DialogFragment
 * class and get that class's event data as an untyped Object, while dialogs that are shown are
 * found and checked by their fragment tag.
 */
package su.j2e.af.dialog;

import android.content.Context;
import android.support.v4.app.DialogFragment;

public interface DialogEvent {

    interface Consumer {
        void onDialogEvent(Object data);
    }

    /**
     * Hands a dialog's data to the consumers added for that dialog class.
     */
    interface Host {
        void handleDialogEvent(Class<? extends DialogFragment> dialogClass, Object data);
    }

    interface Source {
        void addDialogEventConsumer(Class<? extends DialogFragment> dialogClass, Consumer consumer);
        void show(DialogFragment dialog, String tag);
        void show(DialogFragment dialog);
        boolean isDialogExist(String tag);
        boolean isDialogVisible(String tag);
        <T extends DialogFragment> T findDialog(String tag);
        Context context();
    }
}
