/*
 * Returns a paging touch slop on every API level through IMPL, chosen once at class load. The
 * implementations form a chain. The base returns the ordinary scaled touch slop, and the Froyo
 * class, inherited unchanged by the Honeycomb and ICS classes, asks ViewConfigurationCompatFroyo
 * for the real paging slop. A caller therefore gets either a paging or a plain touch slop in
 * scaled pixels, depending on the level.
 */
package android.support.v4.view;

import android.view.ViewConfiguration;

/**
 * Helper for accessing features in {@link ViewConfiguration}.
 */
public class ViewConfigurationCompat {
    static final ViewConfigurationVersionImpl IMPL;

    static {
        // Below level 8 the slop comes straight from getScaledTouchSlop. The Honeycomb and ICS
        // implementations add nothing, so every level from 8 up uses the Froyo delegation.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            IMPL = new IcsViewConfigurationVersionImpl();
        } else if (android.os.Build.VERSION.SDK_INT >= 11) {
            IMPL = new HoneycombViewConfigurationVersionImpl();
        } else if (android.os.Build.VERSION.SDK_INT >= 8) {
            IMPL = new FroyoViewConfigurationVersionImpl();
        } else {
            IMPL = new BaseViewConfigurationVersionImpl();
        }
    }

    /**
     * Returns the scaled paging touch slop of the given configuration.
     */
    public static int getScaledPagingTouchSlop(ViewConfiguration config) {
        return IMPL.getScaledPagingTouchSlop(config);
    }


    /**
     * One method per public call. A level that changes the answer overrides it, and all later
     * classes inherit that override.
     */
    static interface ViewConfigurationVersionImpl {
        public int getScaledPagingTouchSlop(ViewConfiguration config);
    }

    static class BaseViewConfigurationVersionImpl implements ViewConfigurationVersionImpl {
        @Override
        public int getScaledPagingTouchSlop(ViewConfiguration config) {
            return config.getScaledTouchSlop();
        }
    }

    /**
     * Every class below extends this one without overriding, so from level 8 up the answer always
     * comes from ViewConfigurationCompatFroyo.
     */
    static class FroyoViewConfigurationVersionImpl extends BaseViewConfigurationVersionImpl {
        @Override
        public int getScaledPagingTouchSlop(ViewConfiguration config) {
            return ViewConfigurationCompatFroyo.getScaledPagingTouchSlop(config);
        }
    }

    static class HoneycombViewConfigurationVersionImpl extends FroyoViewConfigurationVersionImpl {

    }

    static class IcsViewConfigurationVersionImpl extends HoneycombViewConfigurationVersionImpl {

    }
}
