/*
 * Tells the user that the connected air-conditioning system does not suit this app and points to
 * the app that does. onCreateView caches the text, logo and Play Store views. onResume reads the
 * activity's localSystem under its lock for two purposes: to show the server version, and to
 * choose from its airconType. When AppStateBase.active is set it chooses a plain instruction;
 * otherwise it chooses a Play Store target plus a message. storeLink is set only on that store
 * branch of onResume, and onClick later reads it to open the store page.
 */
package com.renrilin.advantage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

public class IncompatibleFragment extends BaseFragment implements OnClickListener
{
    /* Fragment UI. */
    private ImageView  logoView;
    private TextView   promptView,
                       titleView,
                       versionView,
                       helpView;
    private View       playStoreLayout;

    /* Google Play Store location of the compatible app. */
    private String     storeLink;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment.
        View contentView = inflater.inflate( com.renrilin.advantage.zone10bw.R.layout.fragment_incompatible,
                                             container, false );

        // findViewById results below are used without null checks, so the layout must contain
        // every id looked up here.
        if ( contentView != null )
        {
            // Setup any handles to view objects here.
            ClickEffectImageView googlePlayButton = contentView.findViewById( R.id.imgPlayStoreButtton );

            googlePlayButton.setOnClickListener( this );
            googlePlayButton.setSoundEffectsEnabled( true );

            promptView      = contentView.findViewById( R.id.tvWrongAppPromptString );
            titleView       = contentView.findViewById( R.id.tvTitleString );
            versionView     = contentView.findViewById( R.id.tvCbVersion );
            logoView        = contentView.findViewById( R.id.ivAppLogo );
            helpView        = contentView.findViewById( R.id.tvForHelpString );
            playStoreLayout = contentView.findViewById( com.renrilin.advantage.zone10bw.R.id.rlPlayStoreButton );
        }

        return contentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ActivityMain activity = (ActivityMain)getActivity();
        DeviceInfo localSystem = activity.localSystem;
        // The server address is appended directly after this resource text. A null or empty
        // address hides the version line instead.
        String versionString = getString( R.string.incompatCBVersionString );

        // Locks the same object the local variable localSystem refers to, so every field read
        // below is made under one monitor.
        synchronized ( activity.localSystem )
        {
            if ( localSystem.serverAddress == null || localSystem.serverAddress.isEmpty() )
            {
                versionView.setVisibility( View.INVISIBLE );
            }
            else
            {
                versionString += localSystem.serverAddress;
                versionView.setText( versionString );
                versionView.setVisibility( View.VISIBLE );
            }
        }

        if ( AppStateBase.active )
        {
            // No Google Play Store this time, just
            // tell the user that the system they attempted to
            // connect to is not compatible with this app.
            //
            // Let the user know what system this app does support.
            titleView.setText( R.string.incompatibleUSBTitleString );

            // Each product name is appended with a leading space. An airconType not listed in the
            // switch leaves this instruction text with no name added.
            String appropriateApp = getString( R.string.incompatUSBInstructionString );

            synchronized ( activity.localSystem )
            {
                switch ( localSystem.airconType )
                {
                    case "MyAir4":
                        appropriateApp += " MyAir4.";
                        break;
                    case "MyAir5":
                        appropriateApp += " MyPlace.";
                        break;
                    case "Vams":
                        appropriateApp += " VAMS.";
                        break;
                    case "zone10e":
                        appropriateApp += " zone10e.";
                        break;
                    case "e-zone":
                        appropriateApp += " e-zone.";
                        break;
                }
            }

            promptView.setText( appropriateApp );
            playStoreLayout.setVisibility( View.GONE );
        }
        else
        {
            // Allow the user to launch the appropriate Google Play store
            // location.
            String messageType = "correct";

            synchronized ( activity.localSystem )
            {
                // Order matters here. The contains() checks accept any airconType that includes
                // the text, while MyAir3, zone10, MyAir1 and MyAir2 must match exactly. For
                // example, 'zone10e-x' takes the zone10e link, but only exactly 'zone10' takes the
                // zone10 one.
                if ( localSystem.airconType.contains( "MyAir5" ) )
                {
                    storeLink = "details?id=com.renrilin.advantage.myair5";
                    messageType = "MyPlace";
                }
                else if ( localSystem.airconType.contains( "zone10e" ) )
                {
                    storeLink = "details?id=com.renrilin.advantage.zone10";
                    messageType = "zone10e";
                }
                else if ( localSystem.airconType.equals( "MyAir3" ) )
                {
                    storeLink = "details?id=com.renrilin.advantage.myair3";
                    messageType = "MyAir3";
                }
                else if ( localSystem.airconType.equals( "zone10" ) )
                {
                    storeLink = "details?id=com.renrilin.advantage.zone10bw";
                    messageType = "zone10";
                }
                else if ( localSystem.airconType.contains( "MyAir4" ) )
                {
                    storeLink = "details?id=com.renrilin.advantage.myair4";
                    messageType = "MyAir4";
                }
                else if ( localSystem.airconType.contains( "e-zone" ) )
                {
                    storeLink = "details?id=com.renrilin.advantage.ezone";
                    messageType = "e-zone";
                }
                else if( localSystem.airconType.equals( "MyAir1" ) ||
                         localSystem.airconType.equals( "MyAir2" ) )
                {
                    storeLink = "details?id=advantage.air.myair";
                    messageType = "MyAir";
                }
                else
                {
                    // Any other type, such as 'MyAir3x', falls back to a publisher search and
                    // keeps messageType 'correct' for the message.
                    storeLink = "search?q=pub:Advantage%20Air";
                }
            }

            // Let the user know what / how to get the correct system
            // up and running.
            String message = getString( R.string.incompatInstructionString, messageType );

            // A zone10 system gets a fixed message with logo and help text, in place of the title
            // and the formatted instruction.
            if ( messageType.equals( "zone10" ) )
            {
                titleView.setVisibility( View.INVISIBLE );
                logoView.setVisibility( View.VISIBLE );
                helpView.setVisibility( View.VISIBLE );
                promptView.setText( R.string.incompatibleZone10SystemDetectedOnZone10eAppMessageString );
            }
            else
            {
                titleView.setVisibility( View.VISIBLE );
                logoView.setVisibility( View.INVISIBLE );
                helpView.setVisibility( View.INVISIBLE );
                promptView.setText( message );
            }
        }
    }

    // callback function on click of google play button
    @Override
    public void onClick( View btn )
    {
        if ( btn.getId() == R.id.imgPlayStoreButtton )
        {
            final String appPackageName = "market://" + storeLink;
            Intent appStoreIntent = new Intent( Intent.ACTION_VIEW );

            appStoreIntent.setData( Uri.parse( appPackageName ) );
            appStoreIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            // The hosting activity is finished before the store intent starts, so this activity
            // does not remain behind the store page.
            getActivity().finish();
            startActivity( appStoreIntent );
        }
    }
}
