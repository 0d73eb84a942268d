/*
 * Passes the question straight to the view. ViewCompat reaches it through JBViewCompatImpl, picked
 * from level 16.
 */
package android.support.v4.view;

import android.view.View;

/**
 * From level 16 ViewCompat asks the view whether it has overlapping rendering.
 */
public class ViewCompatJB {

    public static boolean hasOverlappingRendering(View view) {
        return view.hasOverlappingRendering();
    }
}
