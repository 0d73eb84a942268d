/*
 * Reads the paging slop directly. ViewConfigurationCompat calls it for level 8 and up.
 */
package android.support.v4.view;

import android.view.ViewConfiguration;

/**
 * From level 8 ViewConfigurationCompat returns the paging touch slop.
 */
public class ViewConfigurationCompatFroyo {

    public static int getScaledPagingTouchSlop(ViewConfiguration config) {
        return config.getScaledPagingTouchSlop();
    }
}
