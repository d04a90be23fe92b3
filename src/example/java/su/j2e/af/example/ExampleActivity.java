/*
 * Demo activity built on the library base. It adds ExampleFragment to the content view only when
 * there is no saved state, since on recreation the fragment manager restores the fragment itself.
 * It also registers a BACK consumer that shows a toast and returns false, so BACK still reaches
 * the activity.
 */
package su.j2e.af.example;

import android.os.Bundle;
import android.widget.Toast;

import su.j2e.af.base.AbsBaseActivity;
import su.j2e.af.base.BackEvent;

/**
 * An app's activity on the library: it shows ExampleFragment and says when BACK is pressed.
 */
public class ExampleActivity extends AbsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ExampleFragment()).commit();
        }
        backEventSrc().add(new BackEvent.Consumer() {
            @Override
            public boolean onBackPressed() {
                Toast.makeText(ExampleActivity.this, "Back", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }
}
