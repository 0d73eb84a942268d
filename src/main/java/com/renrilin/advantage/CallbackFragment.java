/*
 * Base fragment that keeps its host as a Listener when that host is an ActivityMain; otherwise
 * listener stays null.
 */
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
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        if (activity instanceof ActivityMain)
            listener = (ActivityMain) activity;
    }
}
