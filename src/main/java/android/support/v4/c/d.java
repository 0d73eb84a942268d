package android.support.v4.c;

import android.view.LayoutInflater;

/**
 * Level 21 and up: the same setFactory2 call as c, with c's wrapper.
 */
public class d {

    public static void a(LayoutInflater inflater, e factory) {
        inflater.setFactory2(new c.a(factory));
    }
}
