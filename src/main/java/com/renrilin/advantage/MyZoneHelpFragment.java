/*
 * Shows a help screen containing one sample zone button, drawn the same way as a live zone from a
 * hard-coded ScheduleSettings whose fields are read as display state. onCreateView inflates the
 * screen once and caches it together with the inflater and container. onResume creates the zones
 * list and calls loadColours, which refills the list through applyBackground, clears the row, and
 * inflates and binds one view_one_zone layout per entry. bindZone maps the settings onto the
 * button's icons, texts and colours. Its click wiring runs only when enableClicks is true, which
 * loadColours never passes. The back button returns to the zones fragment.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

import java.util.ArrayList;
import java.util.List;

public class MyZoneHelpFragment extends BaseFragment
{
    private ActivityMain activity = null;
    private LayoutInflater inflater = null;
    private ViewGroup container;
    private LinearLayout zoneRow;
    /**
     * Created in onResume() before loadColours runs; applyBackground fails while it is still null.
     */
    private List<ScheduleSettings> zones = null;
    private View helpView = null;

    /**
     * Only the back button's id triggers navigation; the icon and adjust areas that bindZone can
     * give this listener fall through and do nothing.
     */
    private final OnClickListener backListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.imgBackBtn)
            {
                ActivityMain.scheduleFragment("FragmentZones", 0);
            }
        }
    };

    private void applyBackground()
    {
        zones.clear();

        // bindZone reads these fields as follows: startHours 1 means the zone is on; zoneId is the
        // temperature shown; endMinutes 0 shows that temperature instead of startMinutes as a
        // percent; enabled selects myzone styling; daysEnabled shows the constant mark;
        // zonesEnabled is warning text; endHours is the ECO state.
        ScheduleSettings schedule = new ScheduleSettings();

        schedule.label = "MAIN BED";
        schedule.zoneId = 24;
        schedule.startHours = 1;
        // endHours 1 makes bindZone draw the ECO-off image, while 2 hides the ECO mark and
        // switches to the larger name font.
        if (ActivityMain.packageName.contains("myair4"))
            schedule.endHours = 1;
        else
            schedule.endHours = 2;
        schedule.endMinutes = 0;
        schedule.enabled = true;
        schedule.daysEnabled = false;
        schedule.zonesEnabled = "";

        zones.add(schedule);
    }

    private void loadColours()
    {
        // Create a button for each example zone.
        applyBackground();

        // Clears the buttons added by an earlier onResume so the row never holds duplicates.
        zoneRow.removeAllViews();

        for (int i = 0; i < zones.size(); ++i)
        {
            ScheduleSettings zone = zones.get( i );
            View gZoneView = inflater.inflate( R.layout.view_one_zone, container, false );
            // Zero width with weight 1 splits the row evenly among the buttons. Even indices (0,
            // 2, ...) also get a right margin, so in a pair only the left button is spaced from
            // its neighbour; the single sample at index 0 gets that margin too.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

            // Setup right margin so that this zone button has space between it and the zone to the right.
            if ( i % 2 == 0 )
                lp.setMargins( 0, 0, getResources().getDimensionPixelSize( R.dimen.zone_button_margin ), 0 );

            if ( gZoneView != null )
            {
                gZoneView.setLayoutParams( lp );
                // Passing false leaves the sample button without any click handling.
                bindZone( zone, gZoneView, false );
                zoneRow.addView( gZoneView );
            }
        }
    }

    private void bindZone( ScheduleSettings zone, View zoneView, boolean enableClicks )
    {
        View icon = zoneView.findViewById( R.id.imgZoneBtn );
        TextView zoneButtonName = zoneView.findViewById( R.id.txtZoneName );
        TextView zoneButtonData = zoneView.findViewById( R.id.txtZoneDegree );
        ImageView minus = zoneView.findViewById( R.id.imgAdjustMinus );
        ImageView plus = zoneView.findViewById( R.id.imgAdjustPlus );
        ImageView split1 = zoneView.findViewById( R.id.imgECOSplit1 );
        ImageView split2 = zoneView.findViewById( R.id.imgECOSplit2 );
        ImageView myZone = zoneView.findViewById( R.id.imgMyZoneMark );
        ImageView constant = zoneView.findViewById( R.id.imgConstantMark );
        TextView zoneWarn = zoneView.findViewById( R.id.txtZoneWarn );

        zoneButtonName.setText( zone.label );

        // Only startHours values 0 and 1 restyle the button; any other value leaves the inflated
        // defaults for the icon, adjusters and data text.
        if ( zone.startHours == 1 )
        {
            // The zone is on...
            icon.setBackgroundResource( R.drawable.zone_button_on );
            minus.setVisibility( View.VISIBLE );
            plus.setVisibility( View.VISIBLE );

            // The sample shows '24' followed by the unit string, because its endMinutes is 0.
            if ( zone.endMinutes == 0 ) // temperature
                zoneButtonData.setText( Integer.toString( zone.zoneId ) + getResources().getString( R.string.dunitString ) );
            else                        // percent based
                zoneButtonData.setText( Integer.toString( zone.startMinutes ) + getResources().getString( R.string.percentString ) );

            // Myzone styling replaces the plain 'on' background set just above and adds yellow
            // adjusters and myzone colours.
            if ( zone.enabled ) // myzone
            {
                icon.setBackgroundResource( R.drawable.zone_button_myzone );
                myZone.setVisibility( View.VISIBLE );
                minus.setImageResource( R.drawable.zone_btn_minus_yellow );
                plus.setImageResource( R.drawable.zone_btn_plus_yellow );
                zoneButtonName.setTextColor( getResources().getColor(R.color.myzone_text_color) );
                zoneButtonData.setTextColor( getResources().getColor(R.color.myzone_text_color) );
                constant.setImageResource( R.drawable.zone_constant_mystat );
                zoneButtonData.setBackgroundResource( R.drawable.zone_text_box_myzone );
                split1.setImageResource( R.drawable.zone_split_line_myzone );
                split2.setImageResource( R.drawable.zone_split_line_myzone );
            }
            else
            {
                myZone.setVisibility( View.INVISIBLE );
                minus.setImageResource( R.drawable.zone_btn_minus_white );
                plus.setImageResource( R.drawable.zone_btn_plus_white );
                zoneButtonName.setTextColor( getResources().getColor(R.color.zones_main_text) );
                zoneButtonData.setTextColor( getResources().getColor(R.color.zones_main_text) );
                constant.setImageResource( R.drawable.zone_constant_icon );
                zoneButtonData.setBackgroundResource( R.drawable.zone_text_box );
                split1.setImageResource( R.drawable.zone_split_line_on );
                split2.setImageResource( R.drawable.zone_split_line_on );
            }
        }
        else if ( zone.startHours == 0 )
        {
            // The zone is off...
            ImageView zoneImageView = zoneView.findViewById( R.id.imgZoneBtn );

            zoneImageView.setBackgroundResource( R.drawable.zone_button_off );
            minus.setVisibility( View.INVISIBLE );
            plus.setVisibility( View.INVISIBLE );
            zoneButtonData.setText( getResources().getString( R.string.offString ) );

            if ( zone.enabled )    // myzone
            {
                myZone.setVisibility( View.INVISIBLE );
                minus.setImageResource( R.drawable.zone_btn_minus_white );
                plus.setImageResource( R.drawable.zone_btn_plus_white );
                zoneButtonName.setTextColor( getResources().getColor(R.color.zones_main_text) );
                zoneButtonData.setTextColor( getResources().getColor(R.color.zones_main_text) );
                constant.setImageResource( R.drawable.zone_constant_mystat );
                zoneButtonData.setBackgroundResource( R.drawable.zone_text_box_myzone );
                split1.setImageResource( R.drawable.zone_split_line_myzone );
                split2.setImageResource( R.drawable.zone_split_line_myzone );
            }

            // These off-state settings apply whether or not the myzone flag is set, and they
            // replace the constant icon, text box and split lines chosen in the block above. Only
            // the hidden myzone mark, white adjusters and text colours from that block remain.
            constant.setImageResource( R.drawable.zone_constant_icon );
            zoneButtonData.setBackgroundResource( 0 );
            split1.setImageResource( R.drawable.zone_split_line_off );
            split2.setImageResource( R.drawable.zone_split_line_off );
        }

        constant.setVisibility( zone.daysEnabled ? View.VISIBLE : View.INVISIBLE );

        // A non-empty zonesEnabled text replaces the whole state row with the warning. With the
        // sample's empty string, the row shows only when the myzone or constant mark is visible;
        // for the sample, that is the myzone mark.
        if ( !zone.zonesEnabled.equals("") )
        {
            zoneView.findViewById( R.id.layoutZoneState ).setVisibility( View.GONE );
            zoneWarn.setText(zone.zonesEnabled);
            zoneWarn.setVisibility(View.VISIBLE);
        }
        else
        {
            zoneWarn.setVisibility(View.GONE);
            
            if ( myZone.getVisibility() == View.VISIBLE || constant.getVisibility() == View.VISIBLE )
                zoneView.findViewById(R.id.layoutZoneState).setVisibility(View.VISIBLE);
            else zoneView.findViewById(R.id.layoutZoneState).setVisibility(View.GONE);
        }

        // ECO visibility and the name font size are reset first, so only endHours 2 hides the ECO
        // parts and enlarges the name. Values other than 0, 1 and 2 keep the ECO image as
        // inflated.
        ImageView ecoImage = zoneView.findViewById( R.id.imgECOMark );
        ecoImage.setVisibility( View.VISIBLE );
        zoneView.findViewById( R.id.imgECOSplit1 ).setVisibility( View.VISIBLE );

        // Reset the zone button name font size.
        zoneButtonName.setTextSize( TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimensionPixelSize( R.dimen.zone_button_main_text ) );

        if ( zone.endHours == 0 ) // eco on
            ecoImage.setImageResource( R.drawable.zone_btn_eco_on );
        else if ( zone.endHours == 1 ) // eco off
            ecoImage.setImageResource( R.drawable.zone_btn_eco_off );
        else if ( zone.endHours == 2 ) // none
        {
            ecoImage.setVisibility( View.INVISIBLE );
            zoneView.findViewById( R.id.imgECOSplit1 ).setVisibility( View.INVISIBLE );

            // Use the larger name font when the ECO indicator is hidden.
            zoneButtonName.setTextSize( TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimensionPixelSize( R.dimen.zone_button_main_text_large ) );
        }

        // Tag the outer view on all zone buttons.
        zoneView.setTag( zone );

        // The icon click button is not actually used, so disable it.
        icon.setClickable( false );

        // setOnClickListener below makes the icon clickable again, overriding setClickable(false).
        // Each clickable area is tagged with the whole zone view so a handler can reach every part
        // of the button.
        if ( enableClicks )
        {
            // The icon and adjust areas hold a handle to the whole zone view.
            icon.setOnClickListener( backListener );
            icon.setTag( zoneView );

            // MINUS button
            zoneView.findViewById( R.id.layoutAdjustMinus ).setSoundEffectsEnabled( false );
            zoneView.findViewById( R.id.layoutAdjustMinus ).setOnClickListener( backListener );
            zoneView.findViewById( R.id.layoutAdjustMinus ).setTag( zoneView );
            ((TextAreaClickView)zoneView.findViewById( R.id.layoutLeftHalf )).setAdjustView( zoneView.findViewById( R.id.layoutAdjustMinus ) );

            // PLUS button
            zoneView.findViewById( R.id.layoutAdjustPlus ).setSoundEffectsEnabled( false );
            zoneView.findViewById( R.id.layoutAdjustPlus ).setOnClickListener( backListener );
            zoneView.findViewById( R.id.layoutAdjustPlus ).setTag( zoneView );
            ((TextAreaClickView)zoneView.findViewById( R.id.layoutRightHalf )).setAdjustView( zoneView.findViewById( R.id.layoutAdjustPlus ) );
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // The inflated view is kept across onCreateView calls. On later calls it is detached from
        // its old parent, because a view that still has a parent cannot be added to a new one.
        if( helpView == null )
        {
            helpView = inflater.inflate( R.layout.fragment_myzone_help, container, false );

            // Save these for later.
            this.container = container;
            // loadColours inflates zone buttons with this inflater and container; both are stored
            // only on the first call, when helpView is still null.
            this.inflater = inflater;

            if ( helpView != null )
            {
                zoneRow = helpView.findViewById( R.id.layoutZoneRow );

                helpView.findViewById( R.id.imgBackBtn ).setOnClickListener( backListener );
                helpView.findViewById( R.id.imgBackBtn ).setSoundEffectsEnabled( true );
            }
        }
        else if( helpView.getParent() != null )
            ((ViewGroup)helpView.getParent()).removeView( helpView );

        return helpView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        activity = (ActivityMain) getActivity();
        zones = new ArrayList<>();
        loadColours();
    }
}
