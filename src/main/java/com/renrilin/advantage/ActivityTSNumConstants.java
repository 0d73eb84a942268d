/*
 * Runs the commissioning step where the installer picks how many constant zones, from zero to
 * three, the system will have. onCreate reads the commissioning data from the launching intent and
 * works out the usable zone count, which is two fewer on VAMS hardware but never below 1. It
 * lowers the stored constant-zone count to fit that count and hides buttons that would exceed it.
 * Clicks on the number buttons update numConstantZones and move the highlight. Next clears the
 * unused zoneSelections slots and goes either to constant-zone setup or, for zero, straight to the
 * dealer PIN screen.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renrilin.advantage.zone10bw.R;

public class ActivityTSNumConstants extends BaseActivity {

    // region Variables
    private Button button0, button1, button2, button3;
    /**
     * Static and reassigned from the intent extra in every onCreate, so onClick depends on
     * onCreate having run. The same object is handed to the next screen, so edits made here carry
     * forward.
     */
    private static DataTSCommissioning commissioningData;
    // endregion

    // region Button Controls
    void selectButton(Integer i) {
        // All four are cleared first so that only one button ends up highlighted; a value outside
        // 0–3 leaves none selected.
        button0.setSelected(false);
        button1.setSelected(false);
        button2.setSelected(false);
        button3.setSelected(false);
        switch (i) {
            case 0:
                button0.setSelected(true);
                break;
            case 1:
                button1.setSelected(true);
                break;
            case 2:
                button2.setSelected(true);
                break;
            case 3:
                button3.setSelected(true);
                break;
        }
    }

    // endregion

    // region OnClick
    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.button0Constants:
                // The stored count and the highlight are updated together, so the data always
                // matches what the screen shows.
                commissioningData.numConstantZones = 0;
                selectButton(0);
                break;
            case R.id.button1Constants:
                commissioningData.numConstantZones = 1;
                selectButton(1);
                break;
            case R.id.button2Constants:
                commissioningData.numConstantZones = 2;
                selectButton(2);
                break;
            case R.id.button3Constants:
                commissioningData.numConstantZones = 3;
                selectButton(3);
                break;
            case R.id.buttonBack:
                //go back to ZoneNames
                commissioningData.forwardToZoneNames = false;
                openActivity(ActivityTSZoneNames.class, commissioningData);
                break;
            case R.id.buttonDoneNext:
                //go on to constant zones or dealer PIN
                if (commissioningData.numConstantZones >= 1) {
                    if (commissioningData.numConstantZones == 1) {
                        // Slots above the chosen count are zeroed so that choices from an earlier
                        // pass are not sent later. For example, a count of 1 keeps slot 1 and
                        // clears slots 2 and 3; slot 0 is never touched.
                        commissioningData.zoneSelections[2] = 0;
                        commissioningData.zoneSelections[3] = 0;
                    } else if (commissioningData.numConstantZones == 2) {
                        commissioningData.zoneSelections[3] = 0;
                    }
                    // Flagged so the constant-zone screen begins with the first constant zone.
                    commissioningData.startAtZoneOne = true;
                    openActivity(ActivityTSConstantZones.class, commissioningData);
                } else {
                    // With zero constant zones, slots 1–3 are all cleared and the constant-zone
                    // screen is skipped entirely.
                    commissioningData.zoneSelections[1] = 0;
                    commissioningData.zoneSelections[2] = 0;
                    commissioningData.zoneSelections[3] = 0;
                    openActivity(ActivityTSDealerPIN.class, commissioningData);
                }
                break;
        }
    }

    // endregion

    // region onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsnum_constants);
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");
        button0 = findViewById(R.id.button0Constants);
        button0.setOnClickListener(this);
        button1 = findViewById(R.id.button1Constants);
        button1.setOnClickListener(this);
        button2 = findViewById(R.id.button2Constants);
        button2.setOnClickListener(this);
        button3 = findViewById(R.id.button3Constants);
        button3.setOnClickListener(this);
        Button buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(this);
        Button buttonNext = findViewById(R.id.buttonDoneNext);
        buttonNext.setOnClickListener(this);

        // VAMS models use two fewer zones
        int numZones = commissioningData.numZones;
        if (HardwareCheck.isVamsModel()) {
            // For example, 10 zones on a VAMS unit gives 8 usable zones, while 2 zones gives 0,
            // which is then raised to 1.
            numZones = commissioningData.numZones - 2;
            if (numZones < 1) {
                numZones = 1;
            }
        }
        // Keeps the stored value reachable. For example, 3 constant zones with only 2 usable zones
        // drops to 2, so the highlighted button is never a hidden one.
        if (numZones < commissioningData.numConstantZones) {
            // reduce constants zones
            commissioningData.numConstantZones = numZones;
        }
        // Fewer than 2 usable zones means the 2 and 3 buttons are both hidden, because the next
        // check also fails.
        if (numZones < 2) {
            // at most one constant zone
            button2.setVisibility(View.INVISIBLE);
        }
        if (numZones < 3) {
            // at most two constant zones
            button3.setVisibility(View.INVISIBLE);
        }
        // Highlights the count after any clamping above, not the value originally received.
        selectButton(commissioningData.numConstantZones);
    }
    // endregion

}
