package su.j2e.af.base;

import android.app.Activity;

/**
 * Handed in by the app: the permissions an activity needs, and the activity that asks for them.
 */
public interface RequiredPermsHolder {
    String[] getRequiredPerms();
    /**
     * Started when a permission is missing, and the asking activity finishes.
     */
    Class<? extends Activity> getPermsActivity();
}
