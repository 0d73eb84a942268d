/*
 * Adapts a LayoutInflaterFactory to the single-level LayoutInflater.Factory hook. setFactory wraps
 * the factory in a FactoryWrapper and installs it. Each view the inflater asks for goes to the
 * wrapped factory, and its return value, null included, goes straight back to the inflater.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Installs the factory through LayoutInflater.setFactory, the only hook before level 11. That
 * hook has no parent view, so the factory gets null for it.
 */
public class LayoutInflaterCompatBase {

    public static void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
        inflater.setFactory(new FactoryWrapper(factory));
    }


    /**
     * Also the base of LayoutInflaterCompatHC.FactoryWrapperHC, which reuses delegateFactory and
     * inherits this three-argument onCreateView.
     */
    static class FactoryWrapper implements LayoutInflater.Factory {
        // the wrapped factory
        final LayoutInflaterFactory delegateFactory;

        FactoryWrapper(LayoutInflaterFactory factory) {
            delegateFactory = factory;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return delegateFactory.onCreateView(null, name, context, attrs);
        }
    }
}
