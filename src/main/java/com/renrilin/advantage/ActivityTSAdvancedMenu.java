/*
 * Routes the advanced commissioning menu to zone balancing, activation code, temperature sensors,
 * fresh air, or back to ActivityTSLaunch. The same commissioning data loaded in onCreate is passed
 * along each time. Buttons are shown or hidden by the data's systemType string. The activation
 * button is disabled once activationState is nonzero.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renrilin.advantage.zone10bw.R;

public class ActivityTSAdvancedMenu extends BaseActivity {

    /**
     * Static and replaced each time onCreate reads the intent extra.
     */
    private static DataTSCommissioning commissioningData = null;

    @Override
    public void onClick(View view) {
        // Unknown views return before openScreen, so nextClass is never null there.
        Class nextClass = null;
        switch (view.getId()) {
            case R.id.buttonBalanceZones:
                nextClass = ActivityTSBalanceZones.class;
                break;
            case R.id.buttonActivationCode:
                nextClass = ActivityTSActivationCode1.class;
                break;
            case R.id.buttonTemperatureSensors:
                nextClass = ActivityTSTemperatureSensors.class;
                break;
            case R.id.buttonFreshAir:
                nextClass = ActivityTSFreshAir.class;
                break;
            case R.id.buttonBack:
                nextClass = ActivityTSLaunch.class;
                break;
            default:
                return;
        }
        openScreen(nextClass, commissioningData);
    }

    // called when activity starts
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsadvanced_menu);
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        Button buttonActivationCode = findViewById(R.id.buttonActivationCode);
        buttonActivationCode.setOnClickListener(this);

        Button buttonZoneBalancing = findViewById(R.id.buttonBalanceZones);
        buttonZoneBalancing.setOnClickListener(this);

        // For "zone10e" this button is hidden and gets no listener, so it cannot route to the
        // sensor screen.
        Button buttonTempertureSensors = findViewById(R.id.buttonTemperatureSensors);
        // temperature sensors not offered for zone10e systems
        if (commissioningData.systemType.equals("zone10e"))
            buttonTempertureSensors.setVisibility(View.INVISIBLE);
        else
            buttonTempertureSensors.setOnClickListener(this);

        Button backButton = findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);
        // fresh air only for 4i and 4
        if (commissioningData.systemType.equals("MyAir4i") || commissioningData.systemType.equals("MyAir4")) {
            // Made visible and given a listener only for the "MyAir4i" and "MyAir4" system types.
            Button buttonFreshAir = findViewById(R.id.buttonFreshAir);
            buttonFreshAir.setVisibility(View.VISIBLE);
            buttonFreshAir.setOnClickListener(this);
        }

        // ActivityTSActivationCode2 sets activationState to 1 on a confirmed match, and a nonzero
        // value here turns the button into a disabled, selected label.
        if ((commissioningData != null) && (commissioningData.activationState != 0)) {
            // Activation already set, no point in letting user try again
            buttonActivationCode.setEnabled(false);
            buttonActivationCode.setSelected(true);
            buttonActivationCode.setText(getString(R.string.tsActivationAlreadySet));
        }

    }
}
