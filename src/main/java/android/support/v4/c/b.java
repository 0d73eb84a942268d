package android.support.v4.c;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Installs the factory through LayoutInflater.setFactory, the only hook before level 11. That
 * hook has no parent view, so the factory gets null for it.
 */
public class b {

    public static void a(LayoutInflater inflater, e factory) {
        inflater.setFactory(new a(factory));
    }


    static class a implements LayoutInflater.Factory {
        // the wrapped factory
        final e a;

        a(e factory) {
            a = factory;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return a.onCreateView(null, name, context, attrs);
        }
    }
}
