package android.support.v4.c;

import android.os.Build;
import android.view.LayoutInflater;

public class a_2 {
    // implementation chosen for the running API level
    static final a_3 a;

    static {
        // Checked from the highest level down, so each device gets the newest implementation it
        // can run. Anything below 11 falls back to b. The choice is made once, when the class
        // loads.
        if (Build.VERSION.SDK_INT >= 21) {
            a = new d();
        } else if (Build.VERSION.SDK_INT >= 11) {
            a = new c();
        } else {
            a = new b();
        }
    }

    /**
     * Every call forwards to the implementation picked above.
     */
    public static void a(LayoutInflater inflater, e factory) {
        a.a(inflater, factory);
    }


    static interface a_3 {
        public void a(LayoutInflater inflater, e factory);
    }

    static class b implements a_3 {
        @Override
        public void a(LayoutInflater inflater, e factory) {
            android.support.v4.c.b.a(inflater, factory);
        }
    }

    static class c extends b {
        @Override
        public void a(LayoutInflater inflater, e factory) {
            android.support.v4.c.c.a(inflater, factory);
        }
    }

    static class d extends c {
        @Override
        public void a(LayoutInflater inflater, e factory) {
            android.support.v4.c.d.a(inflater, factory);
        }
    }
}
