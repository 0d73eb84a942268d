/*
 * Installs the factory on level 11 and up through setFactory2. FactoryWrapperHC sends each view
 * with its parent to the wrapped factory.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * From level 11 the factory is installed through LayoutInflater.setFactory2, which passes the
 * parent view on as well.
 */
public class LayoutInflaterCompatHC {

    public static void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
        inflater.setFactory2(new FactoryWrapperHC(factory));
    }


    /**
     * It inherits the three-argument onCreateView from FactoryWrapper, which passes a null parent,
     * so one object answers both Factory and Factory2 calls.
     */
    static class FactoryWrapperHC extends LayoutInflaterCompatBase.FactoryWrapper
            implements LayoutInflater.Factory2 {
        FactoryWrapperHC(LayoutInflaterFactory factory) {
            super(factory);
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            return delegateFactory.onCreateView(parent, name, context, attrs);
        }
    }
}
