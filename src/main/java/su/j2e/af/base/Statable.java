/*
 * State that saves itself into a Bundle and restores from one; a Host collects such objects.
 */
package su.j2e.af.base;

import android.os.Bundle;

public interface Statable {

    interface Host {
        void add(Statable statable);
    }

    void saveState(Bundle outState);
    void restoreState(Bundle savedInstanceState);
}
