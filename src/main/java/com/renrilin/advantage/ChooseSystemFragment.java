/*
 * Lets the user pick an air-conditioning system from a fixed grid of ten slots. onCreateView looks
 * up each slot's container, icon, name and description views and stores them in four SparseArrays
 * keyed by slot number. onResume and refreshSystemList then fill the slots in order, discovered
 * systems first and remote systems after, and hide the rest. Each bound icon carries its device's
 * MAC address as its tag, and onClick uses that tag to find the device again in the activity's two
 * maps before asking the activity to connect. The info button opens the advanced fragment instead.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

public class ChooseSystemFragment extends BaseFragment implements OnClickListener
{
    private       ActivityMain                  activity    = null;
    /**
     * Keys are slot numbers starting at 1, not 0, so once all ten slots are set up size() is also
     * the highest key and get(size()) returns the last slot.
     */
    private final SparseArray<LinearLayout>     slotLayouts = new SparseArray<>( 10 );
    private final SparseArray<ImageView>        slotIcons   = new SparseArray<>( 10 );
    private final SparseArray<TextView>         slotNames   = new SparseArray<>( 10 );
    private final SparseArray<TextView>         slotDescs   = new SparseArray<>( 10 );

    private void applyBackground()
    {
        populateSystems();
        refreshColours();
    }

    /**
     * Creates all the buttons to select from all of the systems that we have discovered.
     */
    private void populateSystems()
    {
        // Slot numbers run on across both maps: with 3 discovered and 2 remote systems, slots 1 to
        // 5 are filled and slots 6 to 10 are hidden.
        int nextButtonNumber = 1;

        // First we add the discovered systems.
        synchronized( activity.discoveredSystems )
        {
            // Holds the map's monitor while iterating; onClick takes the same monitor for its
            // lookups.
            for( DeviceInfo device : activity.discoveredSystems.values() )
                bindSystem( nextButtonNumber++, device );
        }

        // Next we add the remote systems.
        synchronized ( activity.remoteSystems )
        {
            for( DeviceInfo device : activity.remoteSystems.values() )
                bindSystem( nextButtonNumber++, device );
        }

        // Finally, we hide (make invisible) all of the unused buttons.
        while( nextButtonNumber <= slotLayouts.size() )
        {
            // Nothing is hidden when eleven or more systems exist, because nextButtonNumber then
            // already exceeds size().
            slotLayouts.get( nextButtonNumber++ ).setVisibility( View.INVISIBLE );
        }
    }

    /**
     * Sets a single system button with values from DeviceInfo object.
     * This also binds the device's MAC address to the button view.
     *
     * @param slotNumber    The button number.
     * @param device        The DeviceInfo with the appropriate values.
     */
    private void bindSystem( int slotNumber, DeviceInfo device )
    {
        // Systems beyond the tenth slot are dropped here without error.
        if( slotNumber <= slotLayouts.size() )
        {
            slotLayouts.get( slotNumber ).setVisibility( View.VISIBLE );
            slotNames.get( slotNumber ).setText( device.name );
            slotDescs.get( slotNumber ).setText( "[" + device.airconType + "]" );
            // Only the icon is tagged because it is the only slot view given a click listener. A
            // hidden slot keeps the tag of the device it last showed.
            slotIcons.get( slotNumber ).setTag( device.macAddress );
        }
    }

    private void setupSlot( View view, int slotNumber, int layoutId )
    {
        LinearLayout container = view.findViewById( layoutId );

        slotLayouts.append( slotNumber, container );

        ImageView icon = container.findViewById( R.id.imgSystemBtn );
        icon.setOnClickListener( this );
        slotIcons.append( slotNumber, icon );

        TextView name = container.findViewById( R.id.txtSystemName );
        slotNames.append( slotNumber,name );

        TextView desc = container.findViewById( R.id.txtSystemDesc );
        slotDescs.append( slotNumber, desc );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // populateSystems reads this activity's maps, so this assignment has to happen before
        // onResume runs, which the fragment lifecycle ensures.
        activity = (ActivityMain)getActivity();
        View fragment = inflater.inflate( R.layout.fragment_choose_system, container, false );

        setupSlot( fragment, 1, R.id.system_select_1 );
        setupSlot( fragment, 2, R.id.system_select_2 );
        setupSlot( fragment, 3, R.id.system_select_3 );
        setupSlot( fragment, 4, R.id.system_select_4 );
        setupSlot( fragment, 5, R.id.system_select_5 );
        setupSlot( fragment, 6, R.id.system_select_6 );
        setupSlot( fragment, 7, R.id.system_select_7 );
        setupSlot( fragment, 8, R.id.system_select_8 );
        setupSlot( fragment, 9, R.id.system_select_9 );
        setupSlot( fragment, 10, R.id.system_select_10 );

        fragment.findViewById( R.id.imgInfoBtn ).setOnClickListener( this );

        return fragment;
    }

    public void refreshSystemList()
    {
        // Unlike onResume, this redraws only the slot contents and does not call refreshColours.
        populateSystems();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        applyBackground();
    }

    @Override
    public void onClick( View view )
    {
        if ( view.getId() == R.id.imgInfoBtn )
        {
            ActivityMain.scheduleFragment( "FragmentAdvanced", 0 );
        }
        else
        {
            // Tags are set only by bindSystem, so a slot that was never bound returns null and the
            // click is ignored.
            String macAddress = (String)view.getTag();

            if( macAddress != null )
            {
                // This could be a discovered system, or a remote one.
                DeviceInfo device;

                // First check the discovered systems.
                synchronized( activity.discoveredSystems )
                {
                    device = activity.discoveredSystems.get( macAddress );
                }

                // A MAC present in both maps resolves to the discovered entry. If the device has
                // since left both maps, device stays null and the click does nothing.
                if( device == null )
                {
                    // Then check the remote systems.
                    synchronized ( activity.remoteSystems )
                    {
                        device = activity.remoteSystems.get( macAddress );
                    }
                }

                if( device != null )
                {
                    switch(  view.getId() )
                    {
                        case R.id.imgSystemBtn:
                            activity.connectToSystem( device );
                            break;
                    }
                }
            }
        }
    }
}
