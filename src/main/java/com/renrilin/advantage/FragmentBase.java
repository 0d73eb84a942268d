/*
 * Lets subclasses build their view by overriding createView and react to activity creation by
 * overriding the no-argument onActivityCreated. The framework callbacks below forward to these two
 * hooks.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * BaseThemedFragment with plainly named hooks: createView builds the view and onActivityCreated()
 * runs once the host activity exists, after createView.
 */
public class FragmentBase extends BaseThemedFragment {

    /**
     * The default returns null, which gives a fragment with no view.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated() {
    }

    android.app.Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super, so the framework's own handling is done before the subclass hook.
        onActivityCreated();
    }
}
