/*
 * Gives View calls that work on every API level. Each public static method forwards to IMPL,
 * chosen once at class load by walking the levels from the highest down. The implementations form
 * one inheritance chain. Each level overrides only what it adds: the layer and transient-state
 * calls from level 11 through ViewCompatHC, and hasOverlappingRendering from level 16 through
 * ViewCompatJB. Every other level inherits its parent's behaviour.
 */
package android.support.v4.view;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import java.util.WeakHashMap;

public class ViewCompat {
    // implementation chosen for the running API level
    static final ViewCompatImpl IMPL;

    static {
        // The first matching level wins. A new level has to be tested before the lower ones, or it
        // is never reached.
        if (Build.VERSION.SDK_INT >= 21) {
            IMPL = new LollipopViewCompatImpl();
        } else if (Build.VERSION.SDK_INT >= 19) {
            IMPL = new KitKatViewCompatImpl();
        } else if (Build.VERSION.SDK_INT >= 17) {
            IMPL = new JbMr1ViewCompatImpl();
        } else if (Build.VERSION.SDK_INT >= 16) {
            IMPL = new JBViewCompatImpl();
        } else if (Build.VERSION.SDK_INT >= 14) {
            IMPL = new ICSViewCompatImpl();
        } else if (Build.VERSION.SDK_INT >= 11) {
            IMPL = new HCViewCompatImpl();
        } else if (Build.VERSION.SDK_INT >= 9) {
            IMPL = new GBViewCompatImpl();
        } else if (Build.VERSION.SDK_INT >= 7) {
            IMPL = new EclairMr1ViewCompatImpl();
        } else {
            IMPL = new BaseViewCompatImpl();
        }
    }

    /**
     * Below level 11 this always returns LAYER_TYPE_NONE, whatever was passed to setLayerType. For
     * example, setLayerType(view, LAYER_TYPE_HARDWARE, null) on level 10 still reads back as NONE.
     */
    public static int getLayerType(View view) {
        return IMPL.getLayerType(view);
    }

    /**
     * From level 11 the type and paint go unchanged to View.setLayerType. Below that the call is
     * dropped.
     */
    public static void setLayerType(View view, int layerType, Paint paint) {
        IMPL.setLayerType(view, layerType, paint);
    }

    /**
     * Below level 11 the flag is dropped, so the view is never marked as holding transient state.
     */
    public static void setHasTransientState(View view, boolean hasTransientState) {
        IMPL.setHasTransientState(view, hasTransientState);
    }

    /**
     * Below level 16 this answers true without asking the view. Callers must then treat every view
     * as one that may overlap.
     */
    public static boolean hasOverlappingRendering(View view) {
        return IMPL.hasOverlappingRendering(view);
    }


    /**
     * One method per public static call above. Adding a call means adding it here, in
     * BaseViewCompatImpl for the old levels, and in the first level class that supports it.
     */
    static interface ViewCompatImpl {
        public int getLayerType(View view);
        public void setLayerType(View view, int layerType, Paint paint);
        public void setHasTransientState(View view, boolean hasTransientState);
        public boolean hasOverlappingRendering(View view);
    }

    /**
     * Base behaviour for the oldest levels. The layer type is always LAYER_TYPE_NONE, both setters
     * do nothing, and hasOverlappingRendering always returns true.
     */
    static class BaseViewCompatImpl implements ViewCompatImpl {
        @Override
        public int getLayerType(View view) {
            return View.LAYER_TYPE_NONE;
        }

        @Override
        public void setLayerType(View view, int layerType, Paint paint) {
            // No-op
        }

        @Override
        public void setHasTransientState(View view, boolean hasTransientState) {
            // No-op
        }

        @Override
        public boolean hasOverlappingRendering(View view) {
            return true;
        }

        WeakHashMap<View, Object> viewPropertyAnimatorCompatMap = null;
    }

    /**
     * Adds nothing, so levels 7 to 10 behave exactly like BaseViewCompatImpl.
     */
    static class EclairMr1ViewCompatImpl extends BaseViewCompatImpl {

    }

    static class GBViewCompatImpl extends EclairMr1ViewCompatImpl {

    }

    /**
     * From level 11 on, the layer and transient-state calls are delegated. hasOverlappingRendering
     * still comes from the base until JBViewCompatImpl overrides it at level 16.
     */
    static class HCViewCompatImpl extends GBViewCompatImpl {
        @Override
        public int getLayerType(View view) {
            return ViewCompatHC.getLayerType(view);
        }

        @Override
        public void setLayerType(View view, int layerType, Paint paint) {
            ViewCompatHC.setLayerType(view, layerType, paint);
        }

        @Override
        public void setHasTransientState(View view, boolean hasTransientState) {
            ViewCompatHC.setHasTransientState(view, hasTransientState);
        }
    }

    /**
     * Only a static flag is added and no method is overridden, so levels 14 and 15 behave like
     * HCViewCompatImpl.
     */
    static class ICSViewCompatImpl extends HCViewCompatImpl {

        static boolean accessibilityDelegateCheckFailed;
    }

    /**
     * Only hasOverlappingRendering is overridden. The layer type and transient state still go
     * through ViewCompatHC.
     */
    static class JBViewCompatImpl extends ICSViewCompatImpl {

        @Override
        public boolean hasOverlappingRendering(View view) {
            return ViewCompatJB.hasOverlappingRendering(view);
        }
    }

    /**
     * The JbMr1, JbMr2, KitKat and Lollipop implementations add nothing. They inherit everything,
     * so on level 21 and up the behaviour is exactly that of JBViewCompatImpl.
     */
    static class JbMr1ViewCompatImpl extends JBViewCompatImpl {

    }

    static class JbMr2ViewCompatImpl extends JbMr1ViewCompatImpl {

    }

    static class KitKatViewCompatImpl extends JbMr2ViewCompatImpl {

    }

    static class LollipopViewCompatImpl extends KitKatViewCompatImpl {

    }

}
