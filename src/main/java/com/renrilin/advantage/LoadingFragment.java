package com.renrilin.advantage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

/**
 * Loading screen whose status text depends on whether the app runs on its own hardware.
 */
public class LoadingFragment extends android.support.v4.app.Fragment
{
    private TextView statusText;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View contentView = inflater.inflate( com.renrilin.advantage.zone10bw.R.layout.loading, container, false );

        if ( contentView != null )
        {
            // Setup any handles to view objects here
            statusText = contentView.findViewById( R.id.aa_loading_text );
        }

        return contentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // statusText is assigned when the layout is inflated in onCreateView(). It stays null if
        // inflation returned nothing.
        if(  HardwareCheck.isOnOwnHardware( getActivity() ) )
            statusText.setText( "Connecting to AirCon" );
        else
            statusText.setText( "Searching for Northwind Climate systems" );
    }
}
