package com.renrilin.advantage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

/**
 * One step of the commissioning wizard. For each constant zone slot, starting at 1, the user picks
 * which zone button it uses. The choice is stored in commissioningData.zoneSelections[slot], where
 * 0 means not assigned.
 */
public class ActivityTSConstantZones extends BaseActivity
{
    /**
     * Static, so it is shared by every instance. onCreate reassigns it from the intent each time
     * the screen opens.
     */
    private static DataTSCommissioning commissioningData;
    private final Button[] zoneButtons = new Button[10+1];   // Size one larger so that index 1 corresponds to the zone number
    /**
     * The constant zone slot being edited, from 1 up to numConstantZones. Back and Done/Next step
     * it by one. onCreate resets it, so the old value is never reused.
     */
    private static Integer currentZone;

    private void showZoneTitle(Integer zone)
    {
        TextView txtTitle = findViewById(R.id.txtTSTitleString);
        String title = getString(R.string.tsConstantZonesInstructionString);
        txtTitle.setText(title + " " + zone.toString());
    }

    /**
     * Only slots 1 to 3 are handled. For any other currentZone no button is highlighted, but
     * assigned zones are still hidden. zoneSelections entries 1 to 3 must be non-null because they
     * are unboxed and compared.
     */
    void refreshZoneButtons()
    { // Make sure the buttons are set visible or invisible according to number of zones selected and current button state.
        // Make all buttons visible, except those beyond the number of zones.
        for (Integer zone = 10; zone >= 1; --zone)
        {
            // Buttons above numZones are hidden, so numZones must be at most 10 to stay inside
            // zoneButtons.
            if (zone > commissioningData.numZones)
                zoneButtons[zone].setVisibility(View.INVISIBLE);   // Hide the zone if beyond the zone count
            else
            {
                if (HardwareCheck.isVamsModel() && (zone == 1 || zone == 2))
                    zoneButtons[zone].setVisibility(View.INVISIBLE);  // Variable Air models don't have a zone 1 and 2 so don't make the buttons available.
                else
                    zoneButtons[zone].setVisibility(View.VISIBLE);
            }
        }

        // Now we need to highlight the assigned zone for this currentZone selection (so that it is clear which zone is currently assigned to this zone)
        if (currentZone == 1)
        {
            // A value above numZones is treated like 0 and replaced. This covers the zone count
            // being lowered after an assignment was made. If every zone is taken, the slot keeps
            // its old value and no button is highlighted.
            if (commissioningData.zoneSelections[1] == 0 || commissioningData.zoneSelections[1] > commissioningData.numZones) // Not assigned or assigned to a zone not activated.
            {
                // Check each zone to see which one we can assign.
                Boolean assigned = false;
                // VAMS models have no zone 1 or 2, so the search for a free zone starts at 3.
                int loopStart = HardwareCheck.isVamsModel() ? 3 : 1;
                for (Integer zone = loopStart; zone <= commissioningData.numZones && !assigned; ++zone)
                {
                    // A zone is free only if none of the three slots holds it, so two slots never
                    // get the same zone. equals compares the boxed values, not the object
                    // identity.
                    if (!commissioningData.zoneSelections[1].equals(zone) && !commissioningData.zoneSelections[2].equals(zone) && !commissioningData.zoneSelections[3].equals(zone))
                    {  // Not assigned to this zone so grab it.
                        // Setting the flag stops the loop at the first free zone. With numZones 6
                        // and zones 1 and 3 taken, the slot gets zone 2.
                        assigned = true;
                        commissioningData.zoneSelections[1] = zone;
                        zoneButtons[zone].setSelected(true);
                    }
                }
            } else
            {
                // The stored zone is valid here, so its button is shown and marked as this slot's
                // current choice.
                zoneButtons[commissioningData.zoneSelections[1]].setVisibility(View.VISIBLE);
                zoneButtons[commissioningData.zoneSelections[1]].setSelected(true);
            }
        }
        else if (currentZone == 2)
        {
            // Same auto-assignment as slot 1, applied to slot 2.
            if (commissioningData.zoneSelections[2] == 0 || commissioningData.zoneSelections[2] > commissioningData.numZones) // Not assigned or assigned to a zone not activated.
            {
                // Check each zone to see which one we can assign.
                Boolean assigned = false;
                int loopStart = HardwareCheck.isVamsModel() ? 3 : 1;
                for (Integer zone = loopStart; zone <= commissioningData.numZones && !assigned; ++zone)
                {
                    if (!commissioningData.zoneSelections[1].equals(zone) && !commissioningData.zoneSelections[2].equals(zone) && !commissioningData.zoneSelections[3].equals(zone))
                    {  // Not assigned to this zone so grab it.
                        assigned = true;
                        commissioningData.zoneSelections[2] = zone;
                        zoneButtons[zone].setSelected(true);
                    }
                }
            } else
            {
                zoneButtons[commissioningData.zoneSelections[2]].setVisibility(View.VISIBLE);
                zoneButtons[commissioningData.zoneSelections[2]].setSelected(true);
            }
        }
        else if (currentZone == 3)
        {
            // Same auto-assignment as slot 1, applied to slot 3.
            if (commissioningData.zoneSelections[3] == 0 || commissioningData.zoneSelections[3] > commissioningData.numZones) // Not assigned or assigned to a zone not activated.
            {
                // Check each zone to see which one we can assign.
                Boolean assigned = false;
                int loopStart = HardwareCheck.isVamsModel() ? 3 : 1;
                for (Integer zone = loopStart; zone <= commissioningData.numZones && !assigned; ++zone)
                {
                    if (!commissioningData.zoneSelections[1].equals(zone) && !commissioningData.zoneSelections[2].equals(zone) && !commissioningData.zoneSelections[3].equals(zone))
                    {  // Not assigned to this zone so grab it.
                        assigned = true;
                        commissioningData.zoneSelections[3] = zone;
                        zoneButtons[zone].setSelected(true);
                    }
                }
            } else
            {
                zoneButtons[commissioningData.zoneSelections[3]].setVisibility(View.VISIBLE);
                zoneButtons[commissioningData.zoneSelections[3]].setSelected(true);
            }
        }

        // Hide the assigned zones for all zones other than the selected zone.
        for (Integer key = 1; key <= 3; ++key)
            if (!currentZone.equals(key) && commissioningData.zoneSelections[key] != 0)
                zoneButtons[commissioningData.zoneSelections[key]].setVisibility(View.INVISIBLE);
    }

    /**
     * currentSelection must be non-null, because comparing it with 0 unboxes it. The caller stores
     * the new value in zoneSelections after this returns.
     */
    void selectZone(Integer currentSelection, Integer newSelection)
    { // Deselect all, make the old selection visible again and select the new one.
        // Clearing every button first leaves exactly one button selected.
        for (Integer zone = 1; zone <= 10; ++zone)
            zoneButtons[zone].setSelected(false);

        // Set the old selection visible
        if (currentSelection != 0 && !currentSelection.equals(newSelection))
        {
            // An old choice above numZones stays hidden, because that zone is not in use.
            if (currentSelection <= commissioningData.numZones)
                zoneButtons[currentSelection].setVisibility(View.VISIBLE);
        }

        // Set the new one selected.
        zoneButtons[newSelection].setSelected(true);
    }

    @Override
    public void onClick(View v)
    {
        // The old assignment is read before the switch, so selectZone can show its button again
        // before it is overwritten.
        Integer currentSelection = commissioningData.zoneSelections[currentZone];
        switch (v.getId())
        {
            case R.id.button1Zone:
                selectZone(currentSelection, 1);
                commissioningData.zoneSelections[currentZone] = 1;
                break;
            case R.id.button2Zones:
                selectZone(currentSelection, 2);
                commissioningData.zoneSelections[currentZone] = 2;
                break;
            case R.id.button3Zones:
                selectZone(currentSelection, 3);
                commissioningData.zoneSelections[currentZone] = 3;
                break;
            case R.id.button4Zones:
                selectZone(currentSelection, 4);
                commissioningData.zoneSelections[currentZone] = 4;
                break;
            case R.id.button5Zones:
                selectZone(currentSelection, 5);
                commissioningData.zoneSelections[currentZone] = 5;
                break;
            case R.id.button6Zones:
               selectZone(currentSelection, 6);
                commissioningData.zoneSelections[currentZone] = 6;
                break;
            case R.id.button7Zones:
                selectZone(currentSelection, 7);
                commissioningData.zoneSelections[currentZone] = 7;
               break;
            case R.id.button8Zones:
                selectZone(currentSelection, 8);
                commissioningData.zoneSelections[currentZone] = 8;
               break;
            case R.id.button9Zones:
                selectZone(currentSelection, 9);
                commissioningData.zoneSelections[currentZone] = 9;
                break;
            case R.id.button10Zones:
                selectZone(currentSelection, 10);
                commissioningData.zoneSelections[currentZone] = 10;
                break;
            case R.id.buttonBack:
                // From the first slot, Back leaves to the previous wizard screen. Otherwise it
                // moves back one slot and recomputes the buttons.
                if (currentZone == 1)
                    openActivity(ActivityTSNumConstants.class, commissioningData);
                else
                {
                    currentZone -= 1;
                    showZoneTitle(currentZone);
                    refreshZoneButtons();
                }
                break;
            case R.id.buttonDoneNext:
                // After the last constant slot the wizard moves on to the dealer PIN screen.
                if (currentZone >= commissioningData.numConstantZones)
                    openActivity(ActivityTSDealerPIN.class, commissioningData);
                else
                {
                    zoneButtons[currentZone].setVisibility(View.INVISIBLE);
                    // refreshZoneButtons below resets visibility for every button and may
                    // auto-assign a free zone to the new slot.
                    currentZone += 1;
                    showZoneTitle(currentZone);
                    refreshZoneButtons();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsconstant_zones);
        // Every wizard screen gets the commissioning data under this key and passes it on with
        // openActivity.
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        // Connect buttons to zoneButtons - we do it this way so we can index and hide buttons as required
        zoneButtons[1] = findViewById(R.id.button1Zone);
        zoneButtons[2] = findViewById(R.id.button2Zones);
        zoneButtons[3] = findViewById(R.id.button3Zones);
        zoneButtons[4] = findViewById(R.id.button4Zones);
        zoneButtons[5] = findViewById(R.id.button5Zones);
        zoneButtons[6] = findViewById(R.id.button6Zones);
        zoneButtons[7] = findViewById(R.id.button7Zones);
        zoneButtons[8] = findViewById(R.id.button8Zones);
        zoneButtons[9] = findViewById(R.id.button9Zones);
        zoneButtons[10] = findViewById(R.id.button10Zones);
        // On VAMS models zones 1 and 2 start as GONE. refreshZoneButtons later sets them to
        // INVISIBLE.
        for (Integer zone = 1; zone <= 10; ++zone)
        {
            if (HardwareCheck.isVamsModel() && (zone == 1 || zone == 2))
                zoneButtons[zone].setVisibility(View.GONE);  // Variable Air models don't have a zone 1 and 2 so don't make the buttons available.
            zoneButtons[zone].setOnClickListener(this);
        }

        Button backButton = this.findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);
        Button doneNextButton = this.findViewById(R.id.buttonDoneNext);
        doneNextButton.setOnClickListener(this);
        // The PIN screen's Back sets startAtZoneOne to false, so the user returns to the last slot
        // instead of the first.
        currentZone = (commissioningData.startAtZoneOne) ? Integer.valueOf(1) : commissioningData.numConstantZones;

        // Show the zone names.
        for (Integer zone = 1; zone <= commissioningData.numZones; ++zone)
            zoneButtons[zone].setText(zone + ".\n" + commissioningData.zoneNames[zone]);

        // Clear vams selections if they are inadvertently set. We don't have a zone 1 or 2 to allocate
        if (HardwareCheck.isVamsModel())
        {
            // This must run before refreshZoneButtons. A stale 1 or 2 becomes 0, so a valid zone
            // gets auto-assigned instead of highlighting a button VAMS hides.
            for (int x = 1; x <= commissioningData.numConstantZones; x++)
            {
                if (commissioningData.zoneSelections[x] == 1 || commissioningData.zoneSelections[x] == 2)
                    commissioningData.zoneSelections[x] = 0;
            }
        }
        // Show the current zone in the instructions and refresh the screen buttons
        showZoneTitle(currentZone);
        // The first refresh also auto-assigns the starting slot if it is empty.
        refreshZoneButtons();
    }
}
