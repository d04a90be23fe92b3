/*
 * Activity-side contract: besides the inherited permission, intent-result, statable and dialog
 * roles, it exposes screen checks, lifecycle and back event sources, the root view, and restart
 * and info-dialog helpers.
 */
package su.j2e.af.base;

import android.support.annotation.StringRes;
import android.view.View;

import su.j2e.af.dialog.DialogEvent;
import su.j2e.af.system.intent.IntentHelper;
import su.j2e.af.system.perm.PermsHelper;
import su.j2e.afcommon.ActivityEvent;

public interface BaseActivity extends PermsHelper.Host, IntentHelper.Host, Statable.Host, DialogEvent.Host, DialogEvent.Source {

    boolean isChangingConfig();
    boolean isMultiWindow();
    boolean isSmallScreen();

    ActivityEvent.Source activityEventSrc();
    BackEvent.Source backEventSrc();

    View getRoot();

    void restart();

    void showInfoDialog(@StringRes int messageRes);
    void showInfoDialog(String message);

    /**
     * Restarts the activity so that the new instance shows a thank-you message.
     */
    void finishWithPurchaseCongratulations();

    @SuppressWarnings("unused")
    void removeAllFragments();
}
