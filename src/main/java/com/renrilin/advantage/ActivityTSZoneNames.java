/*
 * Steps through the configured zones one at a time so the user can type a name for each into a
 * single edit field. showZone sets currentZone and loads that zone's stored name, and Done, either
 * the button or the keyboard action, saves the text and moves on. After the last zone the user
 * moves on to the constants screen, or to the dealer PIN screen when there are no zones. Back
 * moves one zone back, or returns to the zone-count screen from the lowest zone. The commissioning
 * data sits in a static field that onCreate loads from the intent and every handler edits in
 * place.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

public class ActivityTSZoneNames extends BaseActivity
{
    private static DataTSCommissioning commissioningData;
    private EditText zoneNameField;
    private TextView titleView;
    private Integer currentZone;

    /**
     * An empty field keeps the stored name, so blanking out the default "ZONE n" leaves that
     * default in place.
     */
    private void saveZoneNameAndAdvance()
    {
        String zoneName = null;
        Editable e = zoneNameField.getText();
        if (e != null)
        {
            zoneName = e.toString();
        }
        if ((zoneName != null) && (!zoneName.isEmpty()))
        {
            commissioningData.zoneNames[currentZone] = zoneName;
        }
        // For example, with numZones 4 and currentZone 2 this shows zone 3; Done on zone 4 falls
        // through and leaves the screen.
        if (currentZone < commissioningData.numZones)
        {
            // Still got zones to do
            showZone(currentZone + 1);

            // Show keyboard again
            zoneNameField.requestFocus();
            // The keyboard is asked for again 50 ms after the focus request rather than at once,
            // so it reappears for the next zone.
            zoneNameField.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(zoneNameField, 0);
                }
            },50);

            return;
        }

        // No more zones to do - move on to next activity
        Class activity;
        // With numZones 0, the first Done leaves at once, because currentZone (1, or 3) is never
        // below 0; the constant-zone count is zeroed and the constants screen is skipped.
        if (commissioningData.numZones == 0)
        {
            commissioningData.numConstantZones = 0;   // Ensure num constants is blank as no zones.
            activity = ActivityTSDealerPIN.class;
        }
        else
        {
            activity = ActivityTSNumConstants.class;
        }
        moveToActivity(activity, commissioningData);
    }

    /**
     * Clears the field when the stored name is still the default, so zone 3 named "ZONE 3" shows
     * an empty box. Any other name is loaded and the cursor is put at its end.
     */
    private void showZone(Integer zoneId)
    {
        currentZone = zoneId;
        String defaultZoneText = "ZONE " + currentZone.toString();

        if (commissioningData.zoneNames[currentZone].equals(defaultZoneText))
        {
            // Default text - make edit box blank
            zoneNameField.setText("");
        }
        else
        {
            zoneNameField.setText(commissioningData.zoneNames[currentZone], TextView.BufferType.EDITABLE);
        }
        Editable e = zoneNameField.getText();
        if (e != null)
        {
            zoneNameField.setSelection(e.toString().length());
        }
        titleView.setText(getResources().getString(R.string.tsZoneNameInstructionString) + " " + currentZone.toString());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonBack:
                // The lowest editable zone is 3 when HardwareCheck.isVamsModel() is true and 1
                // otherwise, matching the first zone onCreate picks.
                int minZoneCommissioned = HardwareCheck.isVamsModel() ? 3 : 1;
                if (currentZone > minZoneCommissioned)
                {
                    // Going back does not save the text typed for the current zone.
                    showZone(currentZone - 1);
                }
                else
                {
                    // Back to number of zones
                    moveToActivity(ActivityTSNumZones.class, commissioningData);
                }
                break;
            case R.id.buttonDoneNext:
                saveZoneNameAndAdvance();
                break;
            case R.id.buttonClear:
                zoneNameField.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.tszone_names);

        // The rest of the activity needs this data; without the extra, the first read of its
        // fields would throw.
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        Button backButton = findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);
        Button nextButton = findViewById(R.id.buttonDoneNext);
        nextButton.setOnClickListener(this);
        Button clearButton = findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(this);

        zoneNameField = findViewById(R.id.tsZoneName);
        zoneNameField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Returning false lets the default editor handling run as well after the name is
                // saved.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    saveZoneNameAndAdvance();
                }
                return false;
            }
        });

        titleView = findViewById(R.id.txtTSTitleString);

        // Set up filter to watch for prohibited chars
        zoneNameField.addTextChangedListener((new NameCharsWatcher(zoneNameField)));

        // Give the zone name field focus and show the soft keyboard
        zoneNameField.setFocusable(true);
        zoneNameField.setFocusableInTouchMode(true);
        zoneNameField.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(zoneNameField, InputMethodManager.SHOW_IMPLICIT);

        // Work out which zone to show first: the first zone, or the last zone when coming back.
        if (commissioningData.forwardToZoneNames)
        {
            // Work out what the first zone is.
            currentZone = HardwareCheck.isVamsModel() ? 3 : 1;
        }
        else
        {
            // Start at the last zone
            currentZone = commissioningData.numZones;
        }

        // forwardToZoneNames picks where to start: the lowest zone when going forward, or numZones
        // when coming back from a later screen.
        showZone(currentZone);
    }
}
