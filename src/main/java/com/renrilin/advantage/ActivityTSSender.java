/*
 * Shows progress while pushing commissioning settings to the controller and waiting for it to
 * answer. onCreate starts SendSettingsTask. In the background, the task sends a batch of requests
 * chosen by operation: system data, clock, zone names and dampers for the wizard and zone
 * balancing, or a single setting for fresh air or activation. It then polls getSystemData every
 * 500 ms, up to 50 times, until updateStatus sets done; demo mode sets done at once. On success
 * the task opens the launch or advanced menu screen. On failure it hides the progress bar and
 * shows a button back to the main activity. Back is swallowed, so those two paths are the only
 * ways out.
 */
package com.renrilin.advantage;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.renrilin.advantage.zone10bw.R;

public class ActivityTSSender extends AppStateBase implements View.OnClickListener {

    private ProgressBar progressBar;
    /**
     * Set in onCreate from the intent, then set again in the background from the task argument,
     * which is the same extra.
     */
    private DataTSCommissioning commissioningData;
    private Button failedButton;
    /**
     * Written by updateStatus and by the task, and read by the background wait loop; reset at the
     * start of each send.
     */
    private Boolean done = false;
    /**
     * Lets the inner task pass the outer activity wherever an Activity is needed.
     */
    private Activity getActivity() { return this; }

    @Override
    void updateZone(DataZoneData zone) {
    }
    @Override
    void updateClock(DataClockData clock) {
    }
    @Override
    void onWifiStatus(String networkSSID, Boolean connected, String ipAddress) {
    }
    @Override
    void onTimeTick() {
    }
    @Override
    void updateZoneTimer(DataZoneTimerData zt) {
    }
    /**
     * Any status update counts as a reply; its content is not checked.
     */
    @Override
    void updateStatus(SystemState mode) {
        // activity got some data - that's enough
        done = true;
    }
    @Override
    void updateSchedule(DataScheduleData schedule) {
    }

    @Override
    public void onBackPressed() {
        // don't let back go anywhere - need to force fail or success
    }

    // region onClick Handler
    @Override
    public void onClick(View v) {
        // Get the id of the view that was clicked
        int id = v.getId();

        switch (id) {
            case R.id.buttonFailed:
                Class cl = ActivityMain.class;
                // Leaves for the main activity with the current data after a failed send.
                BaseActivity.launchActivity(this, cl, commissioningData);
                break;
        }
    }
    // endregion

    // region onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tssender);
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");
        failedButton = findViewById(R.id.buttonFailed);
        failedButton.setOnClickListener(this);
        // Stays hidden until showResult reports a failure.
        failedButton.setVisibility(View.INVISIBLE);
        progressBar = findViewById(R.id.progressBar);

        // The task reads the data back as cd[0].
        new SendSettingsTask().execute(commissioningData);
    }
    // endregion

    private class SendSettingsTask extends AsyncTask<DataTSCommissioning, Integer, Boolean> {

        // region showResult
        protected void showResult(Boolean result) {
            // The time thread is stopped in both outcomes, before any navigation.
            stopTimeThread();
            if (result) {
                Class cl;

                // success!
                switch (commissioningData.operation) {
                    case TS_WIZARD:
                        cl = ActivityTSLaunch.class;
                        BaseActivity.launchActivity(getActivity(), cl, commissioningData);
                        break;
                    case TS_ACTIVATION:
                    case TS_ZONE_BALANCING:
                    case TS_FRESHAIR_STATE:
                        cl = ActivityTSAdvancedMenu.class;
                        BaseActivity.launchActivity(getActivity(), cl, commissioningData);
                        break;
                    default:
                        break;
                }
            } else {
                progressBar.setVisibility(View.GONE);
                failedButton.setVisibility(View.VISIBLE);
            }
        }
        // endregion

        // region sendInBackground
        protected Boolean sendInBackground(DataTSCommissioning... cd) {
            // Cleared so that a status received before this send cannot count as the reply.
            done = false;

            // get passed data to local variable
            commissioningData = cd[0];

            // update UI to start at 1% as these commands take a while
            publishProgress(1);
            // start time thread
            startTimeThread();

            // device to send to
            DeviceInfo devInfo = new DeviceInfo();
            devInfo.ipAddress = commissioningData.ipAddress;
            devInfo.macAddress = commissioningData.macAddress;
            devInfo.port = commissioningData.port;

            startTimeThread();
            if (!active) {
                sendRequest(devInfo);
            }
            // update UI to 5%
            publishProgress(5);

            String extra;
            // send various commands based on purpose of request
            switch (commissioningData.operation) {
                case TS_WIZARD:
                case TS_ZONE_BALANCING:
                    // system data
                    extra = "numberOfZones=" + commissioningData.numZones.toString();

                    // send number of constant Zones
                    extra = extra + "&numberOfConstantZones=" + commissioningData.numConstantZones.toString();
                    if (commissioningData.numConstantZones >= 1) {
                        extra = extra + "&constZone1=" + commissioningData.zoneSelections[1].toString();
                    } else {
                        extra = extra + "&constZone1=" + "0";
                    }
                    if (commissioningData.numConstantZones >= 2) {
                        extra = extra + "&constZone2=" + commissioningData.zoneSelections[2].toString();
                    } else {
                        extra = extra + "&constZone2=" + "0";
                    }
                    if (commissioningData.numConstantZones >= 3) {
                        extra = extra + "&constZone3=" + commissioningData.zoneSelections[3].toString();
                    } else {
                        extra = extra + "&constZone3=" + "0";
                    }

                    extra = extra + "&logoPIN=" + commissioningData.dealerPin;
                    extra = extra + "&dealerPhoneNumber=" + commissioningData.dealerPhone;

                    // The unit-control setting is sent, as 0, only when the zone count is below
                    // unitControlTempZones.
                    if (commissioningData.numZones < commissioningData.unitControlTempZones) {
                        // fewer zones than the unit control setting
                        extra = extra + "&unitControlTempsSetting=" + "0";
                    }

                    // Cancellation is checked between requests, so a cancelled task stops early
                    // and reports false.
                    if (isCancelled()) return false;
                    ApiRequests.sendRequest(getBaseContext(), devInfo, "setSystemData", extra);
                    publishProgress(10);

                    if (isCancelled()) return false;
                    // add time data
                    extra = "hours=" + commissioningData.hour.toString();
                    extra = extra + "&minutes=" + commissioningData.minute.toString();
                    extra = extra + "&day=" + commissioningData.day.toString();
                    extra = extra + "&month=" + commissioningData.month.toString();
                    extra = extra + "&year=" + commissioningData.year.toString();
                    extra = extra + "&dow=" + commissioningData.dayOfWeek.toString();
                    ApiRequests.sendRequest(getBaseContext(), devInfo, "setClock", extra);
                    publishProgress(25);

                    if (isCancelled()) return false;
                    // send names
                    for (Integer i = 1; i <= commissioningData.numZones; ++i) {
                        // replace & with +
                        String nm = commissioningData.zoneNames[i].replaceAll("&", "\\+");
                        extra = "zone=" + i + "&name=" + nm;
                        ApiRequests.sendRequest(getBaseContext(), devInfo, "setZoneData", extra);
                        // Progress runs from 26 to 35 for up to 10 zones, staying below the 40
                        // that follows.
                        publishProgress(i + 25);
                        if (isCancelled()) return false;
                    }

                    // send dampers
                    publishProgress(40);
                    if (isCancelled()) return false;
                    for (Integer i = 1; i <= commissioningData.numZones; ++i) {
                        // Uses the same 1-based zone indexing as the names loop; progress runs
                        // from 41 to 50.
                        extra = "zone=" + i + "&maxDamper=" + commissioningData.zoneMaxDamper[i].toString();
                        extra = extra + "&minDamper=" + commissioningData.zoneMinDamper[i].toString();
                        ApiRequests.sendRequest(getBaseContext(), devInfo, "setZoneData", extra);
                        publishProgress(i + 40);
                        if (isCancelled()) return false;
                    }
                    break;
                case TS_FRESHAIR_STATE:
                    // Fresh-air and activation send a single setSystemData request each.
                    extra = "FAstatus=" + commissioningData.freshAirStatus;
                    ApiRequests.sendRequest(getBaseContext(), devInfo, "setSystemData", extra);
                    break;
                case TS_ACTIVATION:
                    if (isCancelled()) return false;
                    extra = "activationCode=" + commissioningData.activationCode;
                    extra = extra + "&activationCodeStatus=1";
                    ApiRequests.sendRequest(getBaseContext(), devInfo, "setSystemData", extra);
                    break;
            }

            // update UI
            publishProgress(50);

            // In demo mode the first pass of the wait loop finds done already set and returns
            // success.
            if (commissioningData.demoMode) {
                // simulate success in demo mode
                done = true;
            }
            // wait for a get response with new data
            for (Integer i = 0; i < 50; ++i) {
                if (done) {
                    if (isCancelled()) return false;
                    publishProgress(100);
                    return true;
                }
                if (isCancelled()) return false;
                SystemClock.sleep( 500);       // allow some time for controller to respond
                publishProgress(i + 50);
                ApiRequests.sendRequest(getBaseContext(), devInfo, "getSystemData", "");
            }
            // failed - ensure progress keeps moving
            publishProgress(100);
            return false;
        }
        // endregion

        // region Progress Handlers
        @Override
        protected Boolean doInBackground(DataTSCommissioning... cd) {
            // Runs on the worker thread, so the sends and sleeps here do not block the UI.
            return sendInBackground(cd);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the UI thread, which lets showResult change views and start
            // activities.
            showResult(result);

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateProgress(progress);
        }

        protected void updateProgress(Integer... progress) {
            // Reached through onProgressUpdate on the UI thread; only the first published value is
            // shown.
            super.onProgressUpdate(progress);
            progressBar.setProgress(progress[0]);
        }
        // endregion
    }
}
