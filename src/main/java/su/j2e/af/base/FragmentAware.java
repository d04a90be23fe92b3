/*
 * Anything that can hand out a support-library Fragment through fragment().
 */
package su.j2e.af.base;

import android.support.v4.app.Fragment;

public interface FragmentAware {
    Fragment fragment();
}
