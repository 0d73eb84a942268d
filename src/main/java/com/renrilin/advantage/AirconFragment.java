/*
 * Shows and edits the air conditioner's power, mode, fan speed and central target temperature,
 * mirroring the shared mainActivity.systemState. onCreateView inflates the layout once and caches
 * the views. onResume and loadColours call applyBackground, which reads the state under its lock
 * and redraws through updateTargetTemp, setPowerButtons, setModeButtons and setFanButtons. Each
 * press in onClick redraws the buttons first, sends a command through ApiRequests.sendCommand,
 * then writes the same value into systemState so a later redraw agrees with it. onCreateView must
 * run before applyBackground, because that method uses mainActivity and the cached views.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

public class AirconFragment  extends BaseThemedFragment implements View.OnClickListener
{
    /**
     * Assigned in onCreateView. applyBackground and onClick use it directly, so both need
     * onCreateView to have run first.
     */
    private ActivityMain mainActivity = null;

    /**
     * At any time, setPowerButtons leaves only the button that is not currently active with this
     * fragment as its listener.
     */
    private ClickEffectImageView onButton, offButton;
    /**
     * setModeButtons highlights the one matching acMode and detaches its listener; setFanButtons
     * does the same for the fan row below.
     */
    private ClickEffectImageView coolButton, heatButton, fanOnlyButton, dryButton;
    private ClickEffectImageView lowFanButton, medFanButton, highFanButton, autoFanButton;

    /**
     * singleRowText on one side, and multiRowLayout with dryLayout on the other, are switched
     * together: either the extra mode row with Dry is shown, or the single-row text alone.
     */
    private TextView singleRowText;
    private LinearLayout multiRowLayout;
    private RelativeLayout dryLayout, autoLayout;

    /**
     * Holds the value the plus and minus buttons step from in half degrees; it is written back
     * into systemState.desiredTemp whenever a step changes it.
     */
    private Float floatTargetTemp;
    /**
     * Steps in whole degrees, clamped between systemState.minTemp and systemState.maxTemp by
     * onClick.
     */
    private Integer intTargetTemp;
    private TextView targetTempText;
    private TextView targetTempTitleView;

    /**
     * Kept across onCreateView calls, so the views, listeners and cached fields above are set up
     * only once per fragment instance.
     */
    private View rootView = null;

    private LinearLayout targetTempLayout;
    private LinearLayout myZoneLayout;

    public AirconFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Refreshed on every call, including when the cached rootView is reused.
        mainActivity = (ActivityMain) getActivity();

        // Inflate the layout for this fragment
        if (rootView == null)
        {
            // attachToRoot is false because the container adds the returned view itself.
            rootView = inflater.inflate(R.layout.fragment_aircon, container, false);
            if (rootView != null)
            {
                targetTempText = rootView.findViewById(R.id.txtTargetTemp);
                targetTempTitleView = rootView.findViewById(R.id.txtTargetTempTitle);

                onButton = rootView.findViewById(R.id.imgOnBtn);
                offButton = rootView.findViewById(R.id.imgOffBtn);

                coolButton = rootView.findViewById(R.id.imgCoolBtn);
                heatButton = rootView.findViewById(R.id.imgHeatBtn);
                fanOnlyButton = rootView.findViewById(R.id.imgFanOnlyBtn);
                dryButton = rootView.findViewById(R.id.imgDryBtn);

                lowFanButton = rootView.findViewById(R.id.imgLowBtn);
                medFanButton = rootView.findViewById(R.id.imgMedBtn);
                highFanButton = rootView.findViewById(R.id.imgHighBtn);
                autoFanButton = rootView.findViewById(R.id.imgAutoBtn);

                singleRowText = rootView.findViewById(R.id.txtSingleRow);
                multiRowLayout = rootView.findViewById(R.id.layoutMultiRow);
                dryLayout = rootView.findViewById(R.id.layoutDry);
                autoLayout = rootView.findViewById(R.id.layoutAuto);

                // Defaults only until onResume runs applyBackground, which recomputes these four
                // visibilities from systemState.
                multiRowLayout.setVisibility(View.GONE);
                singleRowText.setVisibility(View.VISIBLE);
                dryLayout.setVisibility(View.GONE);
                autoLayout.setVisibility(View.GONE);

                // These calls give every power, mode and fan button a listener to start with; the
                // set*Buttons methods later remove it from whichever button is active.
                onButton.setOnClickListener(this);
                onButton.setSoundEffectsEnabled(true);
                offButton.setOnClickListener(this);
                offButton.setSoundEffectsEnabled(true);

                coolButton.setOnClickListener(this);
                coolButton.setSoundEffectsEnabled(true);
                heatButton.setOnClickListener(this);
                heatButton.setSoundEffectsEnabled(true);
                fanOnlyButton.setOnClickListener(this);
                fanOnlyButton.setSoundEffectsEnabled(true);
                dryButton.setOnClickListener(this);
                dryButton.setSoundEffectsEnabled(true);

                lowFanButton.setOnClickListener(this);
                lowFanButton.setSoundEffectsEnabled(true);
                medFanButton.setOnClickListener(this);
                medFanButton.setSoundEffectsEnabled(true);
                highFanButton.setOnClickListener(this);
                highFanButton.setSoundEffectsEnabled(true);
                autoFanButton.setOnClickListener(this);
                autoFanButton.setSoundEffectsEnabled(true);

                // The back button is tested in onClick before its switch and returns early.
                rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
                rootView.findViewById(R.id.imgBackBtn).setSoundEffectsEnabled(true);

                // The plus and minus layouts step the target temperature; see the matching cases
                // in onClick.
                rootView.findViewById(R.id.layoutAdjustMinus).setOnClickListener(this);
                rootView.findViewById(R.id.layoutAdjustMinus).setSoundEffectsEnabled(true);

                rootView.findViewById(R.id.layoutAdjustPlus).setOnClickListener(this);
                rootView.findViewById(R.id.layoutAdjustPlus).setSoundEffectsEnabled(true);

                // Locked on the same object that every other read or write of systemState in this
                // fragment uses.
                synchronized (mainActivity.systemState)
                {
                    // The demo shortcuts get a listener only if salesDemo is true when the view is
                    // first built; onClick checks the flag again before acting.
                    if (mainActivity.systemState.salesDemo)
                    {
                        rootView.findViewById(R.id.txtACMIs).setOnClickListener(this);
                        rootView.findViewById(R.id.txtFSIs).setOnClickListener(this);
                    }

                    // INVISIBLE keeps the fan speed row's space in the layout, unlike GONE.
                    if (!mainActivity.systemState.showFanSpeedControl)
                        rootView.findViewById(R.id.layoutFanSpeed).setVisibility(View.INVISIBLE);
                }

                // Both must be set before updateTargetTemp runs, which first happens in onResume.
                targetTempLayout = rootView.findViewById(R.id.layoutTargetTemp);
                myZoneLayout = rootView.findViewById(R.id.layoutMyZoneLayout);
            }
        }
        else
        {
            //Ensure that older view is no longer linked to Fragment
            if (rootView.getParent() != null)
            {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Public redraw entry point; like onResume it needs mainActivity and the views already set by
     * onCreateView.
     */
    public void loadColours()
    {
        applyBackground();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws each time the fragment comes back, so changes made to systemState while it was
        // away are shown.
        applyBackground();
    }

    private void applyBackground()
    {
        // The whole redraw holds the lock, so the temperature, flags, power, mode and fan speed
        // all come from one consistent state.
        synchronized (mainActivity.systemState) {
            updateTargetTemp(mainActivity.systemState);

            // show the extra mode buttons only for systems that support them
            if (mainActivity.systemState.supportsEcoMode()) {
                // Replaces any demo toggle made through txtACMIs with the result of
                // supportsEcoMode.
                multiRowLayout.setVisibility(View.VISIBLE);
                singleRowText.setVisibility(View.GONE);
                dryLayout.setVisibility(View.VISIBLE);
            } else {
                multiRowLayout.setVisibility(View.GONE);
                singleRowText.setVisibility(View.VISIBLE);
                dryLayout.setVisibility(View.GONE);
            }

            // SHOW the "auto" button ONLY in a myZone/zoneControl setups
            if (mainActivity.systemState.supportsZoneControl()) autoLayout.setVisibility(View.VISIBLE);
            else autoLayout.setVisibility(View.GONE);

            // Besides colours, these three calls reassign the button listeners, so the buttons
            // that can be tapped follow the stored state.
            setPowerButtons(mainActivity.systemState.enabled);
            setModeButtons(mainActivity.systemState.acMode);
            setFanButtons(mainActivity.systemState.fanSpeed);
        }
    }

    /**
     * Sends zero start and end times with scheduleStatus 0 as a setZoneTimer command, then zeroes
     * the same five fields in timer and passes it to mainActivity.updateZoneTimer; the object
     * passed in is changed in place.
     */
    private void resetZoneTimer(DataZoneTimerData timer)
    {
        String data;

        // turn the zone timer OFF
        data = "startTimeHours=0";
        // Each name=value pair after the first is prefixed with an ampersand, giving one
        // query-style string.
        data += "&startTimeMinutes=0";
        data += "&endTimeHours=0";
        data += "&endTimeMinutes=0";
        data += "&scheduleStatus=0";
        ApiRequests.sendCommand(mainActivity, "setZoneTimer", data);

        // and update our main zone timer data
        timer.startMinutes = 0;
        timer.startHours = 0;
        timer.endHours = 0;
        timer.endMinutes = 0;
        timer.scheduleStatus = 0;
        // Called with the zeroed timer so the activity's stored zone timer matches the command
        // just sent.
        mainActivity.updateZoneTimer(timer);
    }

    /**
     * The displayed target is read from state.desiredTemp, and the plus and minus handlers write
     * back to it. Only one of floatTargetTemp and intTargetTemp is set, chosen by package name,
     * and onClick uses the same package test to pick which one to adjust. Other packages round
     * half up, so 22.5 becomes 23 and 22.4 becomes 22.
     */
    private void updateTargetTemp(SystemState state)
    {
        // MyZone systems show the MyZone info instead of the target temperature
        if (ApiRequests.isZoneActive(mainActivity))
        {
            // hide the target temperature row and show the MyZone info
            targetTempLayout.setVisibility(View.GONE);
            // Exactly one of the two rows is visible after either branch.
            myZoneLayout.setVisibility(View.VISIBLE);

            // The title changes in both branches, so it always matches the row being shown.
            targetTempTitleView.setText(getResources().getString(R.string.targetTempMyZoneTitleString));
        }
        else
        {
            // the myair package uses a floating point target temperature, the others an integer one
            if (ActivityMain.packageName.equals("advantage.air.myair"))
                floatTargetTemp = state.desiredTemp;
            else
                intTargetTemp = Math.round(state.desiredTemp);

            // show the target temperature row and hide the MyZone info
            myZoneLayout.setVisibility(View.GONE);
            targetTempLayout.setVisibility(View.VISIBLE);

            // Same package test as above, so the field read here is the one just assigned.
            if (ActivityMain.packageName.equals("advantage.air.myair"))
                targetTempText.setText(Float.toString(floatTargetTemp) +
                        getResources().getString(R.string.dunitString));
            else
                targetTempText.setText(Integer.toString(intTargetTemp) +
                        getResources().getString(R.string.dunitString));
            // Restores the normal title after a MyZone display has replaced it.
            targetTempTitleView.setText(getResources().getString(R.string.targetTempTitleString));
        }
    }

    /**
     * Highlights the button for the given state in light blue and removes its listener, so tapping
     * the already active button does nothing; the other goes dark grey and gets this fragment as
     * its listener.
     */
    private void setPowerButtons(boolean powerOn)
    {
        if (powerOn)
        {
            onButton.setImageResource(R.drawable.as_button_light_blue);
            onButton.setOnClickListener(null);
            offButton.setImageResource(R.drawable.as_button_dark_grey);
            offButton.setOnClickListener(this);
        }
        else
        {
            offButton.setImageResource(R.drawable.as_button_light_blue);
            offButton.setOnClickListener(null);
            onButton.setImageResource(R.drawable.as_button_dark_grey);
            onButton.setOnClickListener(this);
        }
    }

    /**
     * All four are reset to dark grey first, then the one for acMode is highlighted and the
     * listeners are moved. Any value other than 1, 2, 3 or 5, such as 4, leaves all four grey with
     * their listeners as they were.
     */
    private void setModeButtons(int acMode)
    {
        coolButton.setImageResource(R.drawable.as_button_dark_grey);
        heatButton.setImageResource(R.drawable.as_button_dark_grey);
        fanOnlyButton.setImageResource(R.drawable.as_button_dark_grey);
        dryButton.setImageResource(R.drawable.as_button_dark_grey);

        switch (acMode)
        {
            case 1: // cool
                coolButton.setImageResource(R.drawable.as_button_light_blue);
                coolButton.setOnClickListener(null);
                heatButton.setOnClickListener(this);
                fanOnlyButton.setOnClickListener(this);
                dryButton.setOnClickListener(this);
                break;

            case 2: // heat
                heatButton.setImageResource(R.drawable.as_button_light_blue);
                heatButton.setOnClickListener(null);
                coolButton.setOnClickListener(this);
                fanOnlyButton.setOnClickListener(this);
                dryButton.setOnClickListener(this);
                break;

            case 3: // fan only
                fanOnlyButton.setImageResource(R.drawable.as_button_light_blue);
                fanOnlyButton.setOnClickListener(null);
                coolButton.setOnClickListener(this);
                heatButton.setOnClickListener(this);
                dryButton.setOnClickListener(this);
                break;

            case 5: // dry
                dryButton.setImageResource(R.drawable.as_button_light_blue);
                dryButton.setOnClickListener(null);
                coolButton.setOnClickListener(this);
                heatButton.setOnClickListener(this);
                fanOnlyButton.setOnClickListener(this);
                break;

            default:
                break;
        }
    }

    /**
     * Same pattern as setModeButtons, with fanSpeed 1 low, 2 medium, 3 high and 4 auto, matching
     * the values onClick sends; any other value leaves all four grey with their listeners
     * unchanged.
     */
    private void setFanButtons(int fanSpeed)
    {
        lowFanButton.setImageResource(R.drawable.as_button_dark_grey);
        medFanButton.setImageResource(R.drawable.as_button_dark_grey);
        highFanButton.setImageResource(R.drawable.as_button_dark_grey);
        autoFanButton.setImageResource(R.drawable.as_button_dark_grey);

        switch (fanSpeed)
        {
            case 1:
                lowFanButton.setImageResource(R.drawable.as_button_light_blue);
                lowFanButton.setOnClickListener(null);
                medFanButton.setOnClickListener(this);
                highFanButton.setOnClickListener(this);
                autoFanButton.setOnClickListener(this);
                break;

            case 2:
                medFanButton.setImageResource(R.drawable.as_button_light_blue);
                medFanButton.setOnClickListener(null);
                lowFanButton.setOnClickListener(this);
                highFanButton.setOnClickListener(this);
                autoFanButton.setOnClickListener(this);
                break;

            case 3:
                highFanButton.setImageResource(R.drawable.as_button_light_blue);
                highFanButton.setOnClickListener(null);
                lowFanButton.setOnClickListener(this);
                medFanButton.setOnClickListener(this);
                autoFanButton.setOnClickListener(this);
                break;

            case 4:
                autoFanButton.setImageResource(R.drawable.as_button_light_blue);
                autoFanButton.setOnClickListener(null);
                lowFanButton.setOnClickListener(this);
                medFanButton.setOnClickListener(this);
                highFanButton.setOnClickListener(this);
                break;

            default:
                break;
        }
    }

    /**
     * Each mode, fan and power case redraws its buttons, sends one setSystemData command, then
     * writes the matching systemState field under the lock. The temperature cases send only when
     * clamping left the value changed.
     */
    @Override
    public void onClick(View v)
    {
        // These hold the value before a step, so a step that clamping leaves unchanged sends no
        // command.
        float previousFloatTemp; int previousIntTemp;

        if (v.getId() == R.id.imgBackBtn)
        {
            // Navigates to the status fragment with a slide-right animation; nothing in
            // systemState changes.
            ActivityMain.scheduleFragment("FragmentStatus", R.anim.slide_out_right);
            return;
        }

        // this is where we catch all the button presses
        switch (v.getId())
        {
            case R.id.layoutAdjustPlus:

                synchronized (mainActivity.systemState)
                {
                    // only the myair package uses floating point adjustments
                    // increase the target temperature by half a degree
                    if (ActivityMain.packageName.equals("advantage.air.myair"))
                    {
                        // previousFloatTemp is a primitive, so the comparison below unboxes
                        // floatTargetTemp and compares values, not object references.
                        previousFloatTemp = floatTargetTemp;
                        // Example: 23.5 with maxTemp 24 gives min(24, 24.0) = 24.0, sent as
                        // centralDesiredTemp=24.0; pressing again yields 24.0 again, so nothing is
                        // sent.
                        floatTargetTemp = Math.min(mainActivity.systemState.maxTemp, floatTargetTemp + 0.5f);

                        // if we changed, then send the update
                        if (floatTargetTemp != previousFloatTemp)
                        {
                            targetTempText.setText(Float.toString(floatTargetTemp) +
                                    getResources().getString(R.string.dunitString));
                            ApiRequests.sendCommand(mainActivity, "setSystemData", "centralDesiredTemp=" + floatTargetTemp.toString());

                            // update our local copy as well
                            mainActivity.systemState.desiredTemp = floatTargetTemp;
                        }
                    }
                    else
                    {
                        // A primitive copy for the same reason as previousFloatTemp: the
                        // comparison below is by value.
                        previousIntTemp = intTargetTemp;
                        // Example: 24 with maxTemp 30 gives round(min(30.0, 25.0)) = 25, sent as
                        // centralDesiredTemp=25; with maxTemp 24 the result stays 24 and no
                        // command goes out.
                        intTargetTemp = Math.round(Math.min((float)(mainActivity.systemState.maxTemp), (float) (intTargetTemp + 1)));

                        // if we changed, then send the update
                        if (intTargetTemp != previousIntTemp)
                        {
                            targetTempText.setText(Integer.toString(intTargetTemp) +
                                    getResources().getString(R.string.dunitString));
                            ApiRequests.sendCommand(mainActivity, "setSystemData", "centralDesiredTemp=" + intTargetTemp.toString());

                            // update our local copy as well
                            mainActivity.systemState.desiredTemp = (float) intTargetTemp;
                        }
                    }
                }
                break;

            case R.id.layoutAdjustMinus:

                synchronized (mainActivity.systemState)
                {
                    // only the myair package uses floating point adjustments
                    if (ActivityMain.packageName.equals("advantage.air.myair"))
                    {
                        // reduce the target temperature by half a degree
                        previousFloatTemp = floatTargetTemp;
                        // Example: 19.0 with minTemp 18 becomes 18.5; 18.0 stays 18.0, so no
                        // command is sent.
                        floatTargetTemp = Math.max(mainActivity.systemState.minTemp, floatTargetTemp - 0.5f);

                        // if we changed, then send the update
                        if (floatTargetTemp != previousFloatTemp)
                        {
                            targetTempText.setText(Float.toString(floatTargetTemp) +
                                    getResources().getString(R.string.dunitString));
                            ApiRequests.sendCommand(mainActivity, "setSystemData", "centralDesiredTemp=" + floatTargetTemp.toString());

                            // update our local copy as well
                            mainActivity.systemState.desiredTemp = floatTargetTemp;
                        }
                    }
                    else
                    {
                        previousIntTemp = intTargetTemp;
                        // Example: 17 with minTemp 16 becomes 16; a further press keeps 16 and
                        // sends nothing.
                        intTargetTemp = Math.round(Math.max((float)(mainActivity.systemState.minTemp), (float) (intTargetTemp - 1)));

                        // if we changed, then send the update
                        if (intTargetTemp != previousIntTemp)
                        {
                            targetTempText.setText(Integer.toString(intTargetTemp) +
                                    getResources().getString(R.string.dunitString));
                            ApiRequests.sendCommand(mainActivity, "setSystemData", "centralDesiredTemp=" + intTargetTemp.toString());

                            // update our local copy as well
                            mainActivity.systemState.desiredTemp = (float) intTargetTemp;
                        }
                    }
                }
                break;

            case R.id.imgOnBtn:
                // The button is redrawn before the command goes out and systemState is written
                // afterwards.
                setPowerButtons(true);
                ApiRequests.sendCommand(mainActivity, "setSystemData", "airconOnOff=1");

                // update our local copy to keep it in sync
                synchronized (mainActivity.systemState) { mainActivity.systemState.enabled = true; }

                // turn off the zone timer
                resetZoneTimer(new DataZoneTimerData());
                // Both power cases end by clearing the zone timer through a fresh
                // DataZoneTimerData.
                break;

            case R.id.imgOffBtn:
                setPowerButtons(false);
                ApiRequests.sendCommand(mainActivity, "setSystemData", "airconOnOff=0");

                // update our local copy to keep it in sync
                synchronized (mainActivity.systemState) { mainActivity.systemState.enabled = false; }

                // turn off the zone timer
                resetZoneTimer(new DataZoneTimerData());
                break;

            case R.id.imgCoolBtn:
                // Mode codes here match setModeButtons: cool is 1.
                setModeButtons(1);
                ApiRequests.sendCommand(mainActivity, "setSystemData", "mode=1");

                // update our local copy to keep it in sync
                synchronized (mainActivity.systemState) { mainActivity.systemState.acMode = 1; }
                break;

            case R.id.imgHeatBtn:
                setModeButtons(2);
                ApiRequests.sendCommand(mainActivity, "setSystemData", "mode=2");

                // update our local copy to keep it in sync
                synchronized (mainActivity.systemState) { mainActivity.systemState.acMode = 2; }
                break;

            case R.id.imgFanOnlyBtn:
                setModeButtons(3);
                ApiRequests.sendCommand(mainActivity, "setSystemData", "mode=3");

                // update our local copy to keep it in sync
                synchronized (mainActivity.systemState) { mainActivity.systemState.acMode = 3; }
                break;

            // Dry is sent as mode 5; no button in this fragment sends 4.
            case R.id.imgDryBtn:
                setModeButtons(5);
                ApiRequests.sendCommand(mainActivity, "setSystemData", "mode=5");

                // update our local copy to keep it in sync
                synchronized (mainActivity.systemState) { mainActivity.systemState.acMode = 5; }
                break;

            case R.id.imgLowBtn:
                // Fan codes match setFanButtons: low is 1.
                setFanButtons(1);
                ApiRequests.sendCommand(mainActivity, "setSystemData", "fanSpeed=1");

                // update our local copy to keep it in sync
                synchronized (mainActivity.systemState) { mainActivity.systemState.fanSpeed = 1; }
                break;

            case R.id.imgMedBtn:
                setFanButtons(2);
                ApiRequests.sendCommand(mainActivity, "setSystemData", "fanSpeed=2");

                // update our local copy to keep it in sync
                synchronized (mainActivity.systemState) { mainActivity.systemState.fanSpeed = 2; }
                break;

            case R.id.imgHighBtn:
                setFanButtons(3);
                ApiRequests.sendCommand(mainActivity, "setSystemData", "fanSpeed=3");

                // update our local copy to keep it in sync
                synchronized (mainActivity.systemState) { mainActivity.systemState.fanSpeed = 3; }
                break;

            // Auto fan speed is 4; its layout is visible only when supportsZoneControl is true or
            // after the txtFSIs demo toggle.
            case R.id.imgAutoBtn:
                setFanButtons(4);
                ApiRequests.sendCommand(mainActivity, "setSystemData", "fanSpeed=4");

                // update our local copy to keep it in sync
                synchronized (mainActivity.systemState) { mainActivity.systemState.fanSpeed = 4; }
                break;

            //  For demo purposes:
            //  Use the ACMI shortcut to toggle the "eco mode" buttons on/off.
            case R.id.txtACMIs:
            {
                synchronized (mainActivity.systemState) {
                    if (mainActivity.systemState.salesDemo) {
                        // dryLayout's visibility stands for the state of the whole extra mode row,
                        // because the three views always flip together; a later applyBackground
                        // replaces the result with supportsEcoMode.
                        if (dryLayout.getVisibility() == View.VISIBLE) {
                            multiRowLayout.setVisibility(View.GONE);
                            singleRowText.setVisibility(View.VISIBLE);
                            dryLayout.setVisibility(View.GONE);
                        } else {
                            multiRowLayout.setVisibility(View.VISIBLE);
                            singleRowText.setVisibility(View.GONE);
                            dryLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;
            }

            //  For demo purposes:
            //  Use the FSI shortcut to display the "auto" button
            case R.id.txtFSIs:
            {
                synchronized (mainActivity.systemState) {
                    if (mainActivity.systemState.salesDemo) {
                        // Flips only autoLayout; the next applyBackground resets it from
                        // supportsZoneControl.
                        if (autoLayout.getVisibility() == View.VISIBLE) {
                            autoLayout.setVisibility(View.GONE);
                        } else {
                            autoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            }

            default: break;
        }
    }
}
