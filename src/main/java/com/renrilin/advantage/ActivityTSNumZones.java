/*
 * Runs the commissioning step where the installer picks the total number of zones, from 1 to 10.
 * VAMS hardware shows a count two lower (stored count minus 2, at least 1) and offers only buttons
 * 1–8. MyAir4 and MyAir4i systems with fresh-air status 1 or 2 are capped at 8 zones. On Back or
 * Next, the VAMS offset of 2 is added back, capped at 10, before the data goes to the launch or
 * zone-names screen. The data therefore leaves holding the full count while this screen works with
 * the reduced one. visibleZoneCount is set in onCreate and limits both the click listeners and the
 * deselect loop.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renrilin.advantage.zone10bw.R;

public class ActivityTSNumZones extends BaseActivity {

    // region Variables
    private final Button[] zoneButtons = new Button[11];
    /**
     * Static and reassigned from the intent extra in each onCreate; the reduced VAMS count is
     * written into it directly.
     */
    private static DataTSCommissioning commissioningData;
    /**
     * The count to highlight at startup, worked out in onCreate after any VAMS reduction or
     * fresh-air cap.
     */
    Integer selectedZone;
    /**
     * Either 8 or 10, and must be set before selectZoneButton runs, since the deselect loop uses
     * it as its upper bound.
     */
    Integer visibleZoneCount;
    // endregion

    // region Button Handlers
    void selectZoneButton(Integer Num) {
        // deselect all buttons
        for (Integer i = 1; i <= visibleZoneCount ; i++) {
            // Only buttons up to visibleZoneCount are cleared; buttons 9 and 10 are hidden when
            // the limit is 8, so their state does not show.
            zoneButtons[i].setSelected(false);
        }

        // Buttons 9 and 10 are looked up again and their visibility reapplied on every selection.
        // For system types other than VAMS and MyAir4/MyAir4i, their visibility is left as the
        // layout sets it.
        zoneButtons[9] = findViewById(R.id.button9Zones);
        zoneButtons[10] = findViewById(R.id.button10Zones);
        if (HardwareCheck.isVamsModel() || commissioningData.systemType.equals("MyAir4i") || commissioningData.systemType.equals("MyAir4")) {
            // VAMS always hides 9 and 10. MyAir4 and MyAir4i hide them only for fresh-air status 1
            // or 2 and show them explicitly otherwise.
            if (HardwareCheck.isVamsModel() || commissioningData.freshAirStatus == 1 || commissioningData.freshAirStatus == 2) {
                // hide zones 9 and 10
                zoneButtons[9].setVisibility(View.INVISIBLE);
                zoneButtons[10].setVisibility(View.INVISIBLE);
            } else {
                zoneButtons[9].setVisibility(View.VISIBLE);
                zoneButtons[10].setVisibility(View.VISIBLE);
            }
        }

        // select button passed in
        zoneButtons[Num].setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // called when user clicks a button
        Class cl;
        int i = v.getId();
        Integer Num;
        switch (i) {
            // Each zone button highlights its count first and then stores it. On VAMS the stored
            // value is the reduced count until Back or Next restores the offset.
            case R.id.button1Zone:
                Num = 1;
                selectZoneButton(Num);
                commissioningData.numZones = Num;
                break;
            case R.id.button2Zones:
                Num = 2;
                selectZoneButton(Num);
                commissioningData.numZones = Num;
                break;
            case R.id.button3Zones:
                Num = 3;
                selectZoneButton(Num);
                commissioningData.numZones = Num;
                break;
            case R.id.button4Zones:
                Num = 4;
                selectZoneButton(Num);
                commissioningData.numZones = Num;
                break;
            case R.id.button5Zones:
                Num = 5;
                selectZoneButton(Num);
                commissioningData.numZones = Num;
                break;
            case R.id.button6Zones:
                Num = 6;
                selectZoneButton(Num);
                commissioningData.numZones = Num;
                break;
            case R.id.button7Zones:
                Num = 7;
                selectZoneButton(Num);
                commissioningData.numZones = Num;
                break;
            case R.id.button8Zones:
                Num = 8;
                selectZoneButton(Num);
                commissioningData.numZones = Num;
                break;
            case R.id.button9Zones:
                Num = 9;
                selectZoneButton(Num);
                commissioningData.numZones = Num;
                break;
            case R.id.button10Zones:
                Num = 10;
                selectZoneButton(Num);
                commissioningData.numZones = Num;
                break;
            case R.id.buttonBack:
                //go back to launch screen
                if (HardwareCheck.isVamsModel()) {
                    // Undoes the reduction made in onCreate. For example, a displayed 6 goes back
                    // as 8, and the cap keeps the result within 10.
                    commissioningData.numZones += 2; // restore VAMS zone count
                    if (commissioningData.numZones > 10) {
                        commissioningData.numZones = 10;
                    }
                }

                cl = ActivityTSLaunch.class;
                openActivity(cl, commissioningData);
                break;
            case R.id.buttonDoneNext:
                if (HardwareCheck.isVamsModel()) {
                    commissioningData.numZones += 2; // restore VAMS zone count
                    if (commissioningData.numZones > 10) {
                        commissioningData.numZones = 10;
                    }
                }
                // Set to true on the forward path; the constant-zones screen sets it to false when
                // returning to zone names.
                commissioningData.forwardToZoneNames = true;
                cl = ActivityTSZoneNames.class;
                openActivity(cl, commissioningData);
                break;
        }
    }

    // endregion

    // region onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsnum_zones);

        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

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

        // Defaults to the stored count; the VAMS and fresh-air branches below replace it when they
        // change numZones.
        selectedZone = commissioningData.numZones;
        if (HardwareCheck.isVamsModel()) {
            visibleZoneCount = 8;
            // show as zones 1 - 8
            commissioningData.numZones = commissioningData.numZones - 2;
            if (commissioningData.numZones < 1) {
                commissioningData.numZones = 1;
            }
            selectedZone = commissioningData.numZones;
        } else if (commissioningData.systemType.equals("MyAir4i") || commissioningData.systemType.equals("MyAir4")) {
            if (commissioningData.freshAirStatus == 1 || commissioningData.freshAirStatus == 2) {
                // just 8 zones for these fresh air states
                if (commissioningData.numZones > 8) {
                    commissioningData.numZones = 8;
                    selectedZone = commissioningData.numZones;
                }
                visibleZoneCount = 8;
            } else {
                visibleZoneCount = 10;
            }
        } else {
            visibleZoneCount = 10;
        }

        // Only visible buttons get a listener, so in 8-zone setups buttons 9 and 10 cannot be
        // clicked.
        for (Integer zone = 1; zone <= visibleZoneCount; ++zone) {
            zoneButtons[zone].setOnClickListener(this);
        }

        Button buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(this);

        Button buttonNext = findViewById(R.id.buttonDoneNext);
        buttonNext.setOnClickListener(this);

        // Called after visibleZoneCount is set, which the deselect loop inside needs.
        selectZoneButton(selectedZone);
        ImageView logo = findViewById(R.id.ivSystemID);
        // Builds a drawable name from "id" plus systemIcon and looks it up by name. getIdentifier
        // returns 0 when no such drawable exists, and the logo then keeps its layout default.
        String rname = "id" + commissioningData.systemIcon;
        Integer rid = getResources().getIdentifier(rname, "drawable", this.getBaseContext().getPackageName());
        if (rid != 0) {
            logo.setImageResource(rid);
        }
    }
    // endregion
}
