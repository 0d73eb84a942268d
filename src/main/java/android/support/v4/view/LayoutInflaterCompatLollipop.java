/*
 * Reuses LayoutInflaterCompatHC.FactoryWrapperHC, so views are created exactly as on the level 11
 * path.
 */
package android.support.v4.view;

import android.view.LayoutInflater;

/**
 * Level 21 and up: the same setFactory2 call as LayoutInflaterCompatHC, with its wrapper.
 */
public class LayoutInflaterCompatLollipop {

    public static void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
        inflater.setFactory2(new LayoutInflaterCompatHC.FactoryWrapperHC(factory));
    }
}
