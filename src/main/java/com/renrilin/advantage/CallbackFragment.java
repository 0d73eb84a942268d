package com.renrilin.advantage;

import android.content.Context;

public class CallbackFragment extends BaseThemedFragment
{
    interface Listener
    {
        public void notifyChanged();
    }

    Listener listener;

    @Override
    public void a(Context activity)
    {
        super.a(activity);
        // Stays null unless the context is an ActivityMain, which implements Listener.
        if (activity instanceof ActivityMain)
            listener = (ActivityMain) activity;
    }
}
