/*
 * Starts the next commissioning screen with an explicit intent that carries the commissioning data
 * as a Parcelable extra. openActivity, openScreen and moveToActivity are equal ways of calling
 * launchActivity with this activity as the source.
 */
package com.renrilin.advantage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Base of the commissioning screens. Each screen handles its own clicks and moves on by starting
 * the next screen with the commissioning data; the screen it leaves is not finished.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so code that holds any Activity, not only a BaseActivity, can start a screen; the
     * extra key is the one DataTSCommissioning documents for the hand-over.
     */
    static void launchActivity(Activity from, Class<?> cls, DataTSCommissioning commissioningData) {
        Intent intent = new Intent(from, cls);
        intent.putExtra("com.renrilin.advantage.COMMISSIONING_DATA", commissioningData);
        from.startActivity(intent);
    }

    void openActivity(Class<?> cls, DataTSCommissioning commissioningData) { launchActivity(this, cls, commissioningData); }

    void openScreen(Class<?> cls, DataTSCommissioning commissioningData) { launchActivity(this, cls, commissioningData); }

    void moveToActivity(Class<?> cls, DataTSCommissioning commissioningData) { launchActivity(this, cls, commissioningData); }
}
