package android.support.v4.c;

import android.view.View;

/**
 * From level 16 f asks the view whether it has overlapping rendering.
 */
public class h {

    public static boolean a(View view) {
        return view.hasOverlappingRendering();
    }
}
