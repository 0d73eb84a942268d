package android.support.v4.c;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * From level 11 the factory is installed through LayoutInflater.setFactory2, which passes the
 * parent view on as well.
 */
public class c {

    public static void a(LayoutInflater inflater, e factory) {
        inflater.setFactory2(new a(factory));
    }


    static class a extends b.a implements LayoutInflater.Factory2 {
        a(e factory) {
            super(factory);
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            return a.onCreateView(parent, name, context, attrs);
        }
    }
}
