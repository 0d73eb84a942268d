/*
 * Shows a commissioning screen that reports each zone's temperature sensor as a styled button, one
 * per zone from 1 to 10. onCreate hides every button, then shows only the zones whose status in
 * the intent's commissioning data is not empty. While the activity is resumed, each clock reply
 * makes updateClock ask every configured zone for fresh data. Each zone reply reaches updateZone,
 * which rebuilds or hides that zone's button on the UI thread. The commissioning data lives in a
 * static field that onCreate sets and all these callbacks read, and Back hands it on to the
 * advanced menu.
 */
package com.renrilin.advantage;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

public class ActivityTSTemperatureSensors extends AppStateBase implements View.OnClickListener
{
    /**
     * Index 0 is never used, so zone numbers 1..10 index the array directly; a zone id outside
     * 1..10 would fail on the array access.
     */
    private final Button[] zoneButtons = new Button[11];
    private Integer systemIconId;
    /**
     * Static, so every instance shares it and it outlives the activity; each onCreate overwrites
     * it with the data from its own intent.
     */
    private static DataTSCommissioning commissioningData;
    private ImageView systemImageView;

    /**
     * Builds a two-line label: a header of "number : name", with the RF level added in advanced
     * mode, then the status in colour. For example, zone 3 "Lounge" with RF 42 in advanced mode
     * gives "3 : Lounge [RF: 42]", a line break, then the status. A null sensorRFLevel prints as
     * "null".
     */
    private void showZoneStatus(final int zoneNum, final String zoneName, String status, Integer sensorRFLevel)
    {
        zoneButtons[zoneNum].setVisibility(View.VISIBLE);

        // Output zone number and zone name
        SpannableStringBuilder sb = new SpannableStringBuilder();
        final SpannableString zoneNumText = new SpannableString(zoneNum + " : " + zoneName);
        // Advanced mode shrinks the header to 15 sp so the RF suffix fits; otherwise the header
        // uses 25 sp.
        if (commissioningData.showAdvancedInfo)
        {
            zoneNumText.setSpan(new AbsoluteSizeSpan(15, true), 0 , zoneNumText.length(), 0); // Span, start, end, flags
        }
        else
        {
            zoneNumText.setSpan(new AbsoluteSizeSpan(25, true), 0 , zoneNumText.length(), 0); // Span, start, end, flags
        }
        sb.append(zoneNumText);

        if (commissioningData.showAdvancedInfo)
        {
            String signalType = "RF";
            final SpannableString sensorRFLevelText = new SpannableString(" [" + signalType + ": " + sensorRFLevel + "]");
            sensorRFLevelText.setSpan(new AbsoluteSizeSpan(15, true), 0 , sensorRFLevelText.length(), 0); // Span, start, end, flags
            sb.append(sensorRFLevelText);
        }
        sb.append("\n");

        // Output status text
        SpannableString statusText = new SpannableString(status);
        // Only strings over 20 characters drop to 22 sp, so a 20-character status still uses 25 sp
        // and a 21-character one uses 22 sp.
        if (status.length() > 20)
        {
            // Long text string
            statusText.setSpan(new AbsoluteSizeSpan(22, true), 0 , statusText.length(), 0); // Span, start, end, flags
        }
        else
        {
            statusText.setSpan(new AbsoluteSizeSpan(25, true), 0 , statusText.length(), 0); // Span, start, end, flags
        }
        // A plain substring test picks the colour, so any status containing "OK" anywhere is
        // green, including one with a motion or temperature suffix from updateZone; every other
        // status is orange.
        if (status.contains("OK"))
        {
            statusText.setSpan(new ForegroundColorSpan(Color.GREEN), 0, statusText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            statusText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFff6600")), 0, statusText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //orange

        }
        sb.append(statusText);

        // The SPANNABLE buffer type keeps the size and colour spans when the text is set.
        zoneButtons[zoneNum].setText(sb, TextView.BufferType.SPANNABLE);
    }

    @Override
    void updateClock(DataClockData clockData)
    {
        // Each clock reply of the time thread (on resume, then every 30 s) also asks every zone for
        // its sensor status; the replies reach updateZone. On own hardware no device is needed.
        // Without commissioning data there are no zones to ask.
        if (commissioningData == null) return;
        // Requests zones 1..numZones, so numZones 0 sends nothing; the replies arrive later
        // through updateZone, not here.
        for (int zone = 1; zone <= commissioningData.numZones; zone++)
            ApiRequests.sendRequest(this, null, "getZoneData", "zone=" + zone);
    }

    @Override
    void updateSchedule(DataScheduleData scheduleData)
    {

    }

    @Override
    void updateZone(final DataZoneData zoneData)
    {
        // The extra thread only posts the work to the UI thread, so every view change below runs
        // on the UI thread.
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Without commissioning data every zone stays hidden, as onCreate left it.
                        if (commissioningData == null) return;
                        Boolean matchesZone = false;

                        // A zone is shown when mode is 2 and its id is within numZones, or
                        // whenever its battery is low. For example, zoneId 5 with numZones 4 is
                        // shown only if lowBattery is set, and is hidden otherwise.
                        if (zoneData.mode == 2 && zoneData.zoneId <= commissioningData.numZones)
                        {
                            // Data is for one of the configured zones
                            matchesZone = true;
                        }
                        else if (zoneData.lowBattery)
                        {
                            // Battery warning
                            matchesZone = true;
                        }

                        if (matchesZone)
                        {
                            String statusString = "";
                            // Only one base message is used, in this priority: low battery, then
                            // sensor clash, then OK.
                            if (zoneData.lowBattery)
                            {
                                // Show battery warning message
                                statusString = getResources().getString(R.string.tsCheckBatteryWarning);
                            }
                            else if (zoneData.tempSensorClash)
                            {
                                statusString = getResources().getString(R.string.tsSensorErrorLong);
                            }
                            else
                            {
                                statusString = getResources().getString(R.string.tsSensorOK);
                            }

                            // Only motion states 1, 20, 21 and 22 add a suffix; any other value
                            // leaves the status unchanged.
                            if (zoneData.motionState == 1)
                            {
                                statusString += ", " + getResources().getString(R.string.zoneMotionDisabledString);
                            }
                            else if (zoneData.motionState == 20)
                            {
                                statusString += ", " + getResources().getString(R.string.zoneMotionDetectedString);
                            }
                            else if (zoneData.motionState == 21)
                            {
                                statusString += ", " + getResources().getString(R.string.zoneMotionStage1String);
                            }
                            else if (zoneData.motionState == 22)
                            {
                                statusString += ", " + getResources().getString(R.string.zoneMotionStage2String);
                            }

                            if (commissioningData.showAdvancedInfo)
                            {
                                // For example, actualTemp 21 and desiredTemp 22 append ", 21
                                // [set22]", with no space after "set".
                                statusString += ", " + (zoneData.actualTemp) + " [set" + zoneData.desiredTemp + "]";
                            }

                            showZoneStatus(zoneData.zoneId, zoneData.name, statusString, zoneData.rfStrength);
                        }
                        else
                        {
                            // The button is hidden by indexing with zoneId, so this also needs the
                            // id to lie in 1..10.
                            zoneButtons[zoneData.zoneId].setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        };

        t.start();
    }

    @Override
    void updateZoneTimer(DataZoneTimerData zoneTimerData)
    {

    }

    @Override
    void updateStatus(SystemState systemState)
    {
        // Store the system icon id and show its image
        systemIconId = systemState.systemIconIndex;

        // Maps the icon index to a drawable named "id" plus the index, so index 4 looks up "id4".
        // getIdentifier returns 0 when there is no such drawable, and the current image is then
        // left as it is.
        String id = "id" + systemIconId;
        Integer systemImage = getResources().getIdentifier(id, "drawable", getBaseContext().getPackageName());
        if (systemImage != 0)
        {
            systemImageView.setImageResource(systemImage);
        }
    }

    @Override
    void onWifiStatus(String connectionType, Boolean isConnectedToAC, String message)
    {

    }

    @Override
    void onTimeTick()
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonBack:
                // Passes the same static commissioning data on, so the advanced menu gets whatever
                // this screen was given.
                BaseActivity.launchActivity(this, ActivityTSAdvancedMenu.class, commissioningData);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tstemperature_sensors);

        final Button doneButton = findViewById(R.id.buttonBack);
        doneButton.setOnClickListener(this);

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

        systemImageView = findViewById(R.id.ivSystemID);

        // Get the commissioning data
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        // Hide zones for start.
        for (Integer zone = 1; zone <= 10; zone++)
        {
            // Every button starts hidden, so zones above numZones, or with no stored status, stay
            // hidden unless a zone reply reveals them.
            zoneButtons[zone].setVisibility(View.INVISIBLE);
        }

        if (commissioningData != null)
        {
            for (Integer zone = 1; zone <= commissioningData.numZones; zone++)
            {
                // An empty stored status means there is no data yet; such zones wait for
                // updateZone. A null entry here would throw.
                if (!commissioningData.zoneStatus[zone].equals(""))
                {
                    showZoneStatus(zone, commissioningData.zoneNames[zone], commissioningData.zoneStatus[zone], commissioningData.zoneSensorInfo[zone]);
                }
            }

            // Set the system icon
            systemIconId = commissioningData.systemIcon;
            // Uses the same name lookup as updateStatus, but takes the index from the
            // commissioning data rather than from a live system state.
            String id = "id" + systemIconId;
            Integer systemImage = getResources().getIdentifier(id, "drawable", getBaseContext().getPackageName());
            if (systemImage != 0)
            {
                systemImageView.setImageResource(systemImage);
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stopping the time thread on pause halts the clock-driven zone requests while the screen
        // is not visible.
        stopTimeThread();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Restarting it on resume brings back the periodic zone requests that refresh this screen.
        startTimeThread();
    }
}
