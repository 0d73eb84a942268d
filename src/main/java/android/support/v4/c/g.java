package android.support.v4.c;

import android.graphics.Paint;
import android.view.View;

/**
 * The View calls that f delegates from level 11 on: the layer type and the transient state.
 */
public class g {

    public static int a(View view) {
        return view.getLayerType();
    }

    public static void a(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }

    public static void a(View view, boolean hasTransientState) {
        view.setHasTransientState(hasTransientState);
    }
}
