/*
 * Screen that turns fresh air on or off and sends the choice to the controller. onCreate copies
 * commissioningData.freshAirStatus into freshAirState and highlights the matching button. The
 * Enable and Disable buttons change freshAirState and swap the two backgrounds, light blue for the
 * chosen option and dark grey for the other. Next stores the state with operation
 * TS_FRESHAIR_STATE and opens the sender, while Back returns to the advanced menu.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renrilin.advantage.zone10bw.R;

public class ActivityTSFreshAir extends BaseActivity {

    /**
     * Static and replaced in each onCreate from the intent extra; the sender and the advanced menu
     * receive this same object.
     */
    private static DataTSCommissioning commissioningData;
    /**
     * Static and shared across instances. onCreate loads the stored state; the Disable and Enable
     * buttons and Back set it, and 0 means disabled.
     */
    private static Integer freshAirState;

    @Override
    public void onClick(View v)
    {
        switch(v.getId()) {
            case R.id.buttonBack:
                openActivity(ActivityTSAdvancedMenu.class, commissioningData);
                // Only the static field is reset here, and commissioningData.freshAirStatus keeps
                // its stored value because only Next copies the choice into it.
                freshAirState = 0;
                break;
            case R.id.buttonDoneNext:
                commissioningData.operation = DataTSCommissioning.TsOperation.TS_FRESHAIR_STATE;
                // This is the only place the choice reaches the data: pressing Enable and then
                // Next sends freshAirStatus 1.
                commissioningData.freshAirStatus = freshAirState;
                openActivity(ActivityTSSender.class, commissioningData);
                break;
            case R.id.buttonFreshAirDisable:
                freshAirState = 0;
                findViewById(R.id.buttonFreshAirEnable).setBackgroundResource(R.drawable.as_button_dark_grey);
                findViewById(R.id.buttonFreshAirDisable).setBackgroundResource(R.drawable.as_button_light_blue);
                break;
            case R.id.buttonFreshAirEnable:
                freshAirState = 1;
                findViewById(R.id.buttonFreshAirEnable).setBackgroundResource(R.drawable.as_button_light_blue);
                findViewById(R.id.buttonFreshAirDisable).setBackgroundResource(R.drawable.as_button_dark_grey);

                // The cap applies as soon as Enable is pressed, so 10 zones becomes 8, and
                // pressing Disable afterwards does not restore the count.
                if(commissioningData.numZones > 8) // Fresh Air does not support greater than 8 zones.
                    commissioningData.numZones = 8;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsfreshair);
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");
        freshAirState = commissioningData.freshAirStatus;

        Button fAEnableButton = findViewById(R.id.buttonFreshAirEnable);
        fAEnableButton.setOnClickListener(this);
        Button fADisableButton = findViewById(R.id.buttonFreshAirDisable);
        fADisableButton.setOnClickListener(this);
        findViewById(R.id.buttonBack).setOnClickListener(this);
        findViewById(R.id.buttonDoneNext).setOnClickListener(this);

        // Show current setting
        if(commissioningData.freshAirStatus == 0) {
            fADisableButton.setBackgroundResource(R.drawable.as_button_light_blue);
            fAEnableButton.setBackgroundResource(R.drawable.as_button_dark_grey);
        } else {
            fADisableButton.setBackgroundResource(R.drawable.as_button_dark_grey);
            fAEnableButton.setBackgroundResource(R.drawable.as_button_light_blue);
        }
    }
}
