/*
 * Makes the View calls directly. Within ViewCompat they are reached only from HCViewCompatImpl and
 * its subclasses, which it picks from level 11.
 */
package android.support.v4.view;

import android.graphics.Paint;
import android.view.View;

/**
 * The View calls that ViewCompat delegates from level 11 on: the layer type and the transient
 * state.
 */
public class ViewCompatHC {

    public static int getLayerType(View view) {
        return view.getLayerType();
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }

    public static void setHasTransientState(View view, boolean hasTransientState) {
        view.setHasTransientState(hasTransientState);
    }
}
