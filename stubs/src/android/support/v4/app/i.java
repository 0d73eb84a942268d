// A small stand-in for the Android support library, written for this project (not the library's own code).
// i is the support FragmentActivity under its shrunk name: what h.h() returns.
package android.support.v4.app;

import android.app.Activity;

public class i extends Activity {

    /** The platform's fragment manager of this activity, under the support library's API. */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
