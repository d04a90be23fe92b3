/*
 * A Host gives out its Activity and accepts listeners that receive each permission result's
 * request code, permissions and grant codes.
 */
package su.j2e.af.system.perm;

import android.app.Activity;

public interface PermsHelper {

    interface Host {
        void addRawPermsListener(RawPermsListener listener);
        Activity activity();
    }

    interface RawPermsListener {
        void onRawPermsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
