package android.support.v4.c;

import android.view.ViewConfiguration;

/**
 * Helper for accessing features in {@link ViewConfiguration}.
 */
public class i {
    static final e a;

    static {
        // Below level 8 the slop comes straight from getScaledTouchSlop. c and d add nothing, so
        // every level from 8 up uses b's delegation.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            a = new d();
        } else if (android.os.Build.VERSION.SDK_INT >= 11) {
            a = new c();
        } else if (android.os.Build.VERSION.SDK_INT >= 8) {
            a = new b();
        } else {
            a = new a_2();
        }
    }

    /**
     * Returns the scaled touch slop of the given configuration.
     */
    public static int a(ViewConfiguration config) {
        return a.a(config);
    }


    static interface e {
        public int a(ViewConfiguration config);
    }

    static class a_2 implements e {
        @Override
        public int a(ViewConfiguration config) {
            return config.getScaledTouchSlop();
        }
    }

    static class b extends a_2 {
        @Override
        public int a(ViewConfiguration config) {
            return j.a(config);
        }
    }

    static class c extends b {

    }

    static class d extends c {

    }
}
