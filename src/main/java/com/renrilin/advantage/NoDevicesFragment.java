/*
 * Shows troubleshooting text, as fixed HTML in a WebView, for when no air-conditioning system is
 * found, plus an info button. Clicking the button resets the activity's localSystem from a new
 * DeviceInfo when the host is an ActivityMain, then always schedules the advanced fragment.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;

public class NoDevicesFragment extends android.support.v4.app.Fragment implements OnClickListener
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View contentView = inflater.inflate( com.renrilin.advantage.zone10bw.R.layout.loading_nodevices, container, false );
        WebView webView = contentView.findViewById( com.renrilin.advantage.zone10bw.R.id.webView );
        String html =
                "<html><head><style type=\"text/css\">body{background-color: #174a7c; color: white;}</style></head>" +
                "<body>Please check that the air-conditioner is powered and the aircon screen is running." +
                "<br>For local access:<br><ol><li>A red cable may need to be connected to your router.</li><li>This device " +
                "and air-con screen need to be on the same WiFi network as your router.</li></ol>For remote access:" +
                "<br><ol><li>You need to have connected over local WiFi before connecting remotely.</li>" +
                "<li>Check that you have internet access via WiFi or mobile data.</li></ol></body></html>";

        // The page is loaded with a null base URL. Its HTML is self-contained with an inline
        // style, so it needs nothing resolved against an origin.
        webView.loadDataWithBaseURL( null, html, "text/html", "utf-8", null );

        // The AirCon system info link button.
        contentView.findViewById( com.renrilin.advantage.zone10bw.R.id.imgInfoBtn ).setOnClickListener( this );

        return contentView;
    }

    @Override
    public void onClick( View view )
    {
        switch ( view.getId() )
        {
            case com.renrilin.advantage.zone10bw.R.id.imgInfoBtn:
            {
                android.app.Activity fa = getActivity();

                // Any other host activity skips the reset, but the advanced fragment is still
                // scheduled below.
                if ( fa instanceof ActivityMain )
                {
                    ActivityMain main = (ActivityMain)fa;

                    // Clear out / reset all CB info
                    main.localSystem.updateFrom( new DeviceInfo() );
                }

                // Schedule the AirCon system info fragment.
                ActivityMain.scheduleFragment( "FragmentAdvanced", 0 );
                break;
            }
        }
    }
}
