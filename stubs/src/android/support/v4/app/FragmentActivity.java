// A small stand-in for the Android support library, written for this project (not the library's own code).
// The support FragmentActivity, on top of the platform's android.app.Activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /** The platform's fragment manager of this activity, under the support library's API. */
    public FragmentManager getSupportFragmentManager() {
        // Builds a new wrapper on each call, while the library returns the same manager every
        // time.
        return new FragmentManager(getFragmentManager());
    }
}
