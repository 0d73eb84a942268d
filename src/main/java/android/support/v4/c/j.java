package android.support.v4.c;

import android.view.ViewConfiguration;

/**
 * From level 8 i returns the paging touch slop.
 */
public class j {

    public static int a(ViewConfiguration config) {
        return config.getScaledPagingTouchSlop();
    }
}
