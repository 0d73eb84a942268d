package android.support.v4.c;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import java.util.WeakHashMap;

public class f {
    // implementation chosen for the running API level
    static final k a;

    static {
        // The first matching level wins. A new level has to be tested before the lower ones, or it
        // is never reached.
        if (Build.VERSION.SDK_INT >= 21) {
            a = new j();
        } else if (Build.VERSION.SDK_INT >= 19) {
            a = new i();
        } else if (Build.VERSION.SDK_INT >= 17) {
            a = new g();
        } else if (Build.VERSION.SDK_INT >= 16) {
            a = new f_2();
        } else if (Build.VERSION.SDK_INT >= 14) {
            a = new e();
        } else if (Build.VERSION.SDK_INT >= 11) {
            a = new d();
        } else if (Build.VERSION.SDK_INT >= 9) {
            a = new c();
        } else if (Build.VERSION.SDK_INT >= 7) {
            a = new b();
        } else {
            a = new a_2();
        }
    }

    public static int a(View view) {
        return a.a(view);
    }

    public static void a(View view, int layerType, Paint paint) {
        a.a(view, layerType, paint);
    }

    public static void a(View view, boolean hasTransientState) {
        a.a(view, hasTransientState);
    }

    public static boolean b(View view) {
        return a.b(view);
    }


    static interface k {
        public int a(View view);
        public void a(View view, int layerType, Paint paint);
        public void a(View view, boolean hasTransientState);
        public boolean b(View view);
    }

    /**
     * Base behaviour for the oldest levels. The layer type is always LAYER_TYPE_NONE, both setters
     * do nothing, and b always returns true.
     */
    static class a_2 implements k {
        @Override
        public int a(View view) {
            return View.LAYER_TYPE_NONE;
        }

        @Override
        public void a(View view, int layerType, Paint paint) {
            // No-op
        }

        @Override
        public void a(View view, boolean hasTransientState) {
            // No-op
        }

        @Override
        public boolean b(View view) {
            return true;
        }

        WeakHashMap<View, Object> a = null;
    }

    static class b extends a_2 {

    }

    static class c extends b {

    }

    /**
     * From level 11 on, the layer and transient-state calls are delegated. b still comes from the
     * base until f_2 overrides it at level 16.
     */
    static class d extends c {
        @Override
        public int a(View view) {
            return android.support.v4.c.g.a(view);
        }

        @Override
        public void a(View view, int layerType, Paint paint) {
            android.support.v4.c.g.a(view, layerType, paint);
        }

        @Override
        public void a(View view, boolean hasTransientState) {
            android.support.v4.c.g.a(view, hasTransientState);
        }
    }

    static class e extends d {

        static boolean b;
    }

    static class f_2 extends e {

        @Override
        public boolean b(View view) {
            return android.support.v4.c.h.a(view);
        }
    }

    /**
     * g, h, i and j add nothing. They inherit everything, so on level 21 and up the behaviour is
     * exactly that of f_2.
     */
    static class g extends f_2 {

    }

    static class h extends g {

    }

    static class i extends h {

    }

    static class j extends i {

    }

}
