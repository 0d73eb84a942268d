/*
 * Shows the static no-USB layout, with no state, listeners or lifecycle logic beyond inflating it.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NoUsbFragment extends android.support.v4.app.Fragment
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( com.renrilin.advantage.zone10bw.R.layout.loading_no_usb, container, false );
    }
}
