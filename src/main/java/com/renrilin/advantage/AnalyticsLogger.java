/*
 * Writes each screen view and app open to the debug log under the tag AnalyticsLogger. The
 * constructor keeps nothing from its activity, so an instance holds no state.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.util.Log;

/**
 * Screen views and app opens. The analytics service these events went to is not available here,
 * so this is only a local log of them (Log.d); nothing is sent anywhere.
 */
class AnalyticsLogger {
    private static final String TAG = "AnalyticsLogger";

    AnalyticsLogger(ActivityMain activity) {
    }

    /**
     * A screen shown, by its tag.
     */
    void postScore(String screen) {
        Log.d(TAG, "Screen view: " + screen);
    }

    void logAppOpen(Context context) {
        // The context is used only for its package name.
        Log.d(TAG, "App open: " + context.getPackageName());
    }
}
