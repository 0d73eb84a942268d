/*
 * Installs a LayoutInflaterFactory on a LayoutInflater through one implementation picked once,
 * when the class loads, from the running API level. setFactory only forwards to IMPL. Its class
 * hands the call to LayoutInflaterCompatBase below level 11, to LayoutInflaterCompatHC from 11 and
 * to LayoutInflaterCompatLollipop from 21. Each of these wraps the factory in a platform
 * LayoutInflater.Factory or Factory2 before installing it.
 */
package android.support.v4.view;

import android.os.Build;
import android.view.LayoutInflater;

public class LayoutInflaterCompat {
    // implementation chosen for the running API level
    static final LayoutInflaterCompatImpl IMPL;

    static {
        // Checked from the highest level down, so each device gets the newest implementation it
        // can run. Anything below 11 falls back to LayoutInflaterCompatImplBase. The choice is made
        // once, when the class loads.
        if (Build.VERSION.SDK_INT >= 21) {
            IMPL = new LayoutInflaterCompatImplV21();
        } else if (Build.VERSION.SDK_INT >= 11) {
            IMPL = new LayoutInflaterCompatImplV11();
        } else {
            IMPL = new LayoutInflaterCompatImplBase();
        }
    }

    /**
     * Every call forwards to the implementation picked above.
     */
    public static void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
        IMPL.setFactory(inflater, factory);
    }


    /**
     * Has one method per public static call. Each implementation overrides only the hook its level
     * adds and inherits the rest.
     */
    static interface LayoutInflaterCompatImpl {
        public void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory);
    }

    static class LayoutInflaterCompatImplBase implements LayoutInflaterCompatImpl {
        @Override
        public void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
            LayoutInflaterCompatBase.setFactory(inflater, factory);
        }
    }

    static class LayoutInflaterCompatImplV11 extends LayoutInflaterCompatImplBase {
        @Override
        public void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
            LayoutInflaterCompatHC.setFactory(inflater, factory);
        }
    }

    /**
     * Extends the level 11 class, so any method added to the interface later and not overridden
     * here behaves as it does on level 11.
     */
    static class LayoutInflaterCompatImplV21 extends LayoutInflaterCompatImplV11 {
        @Override
        public void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
            LayoutInflaterCompatLollipop.setFactory(inflater, factory);
        }
    }
}
