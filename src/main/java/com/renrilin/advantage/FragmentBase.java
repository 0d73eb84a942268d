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

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated() {
    }

    android.support.v4.app.i getHostActivity() {
        return h();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        onActivityCreated();
    }
}
