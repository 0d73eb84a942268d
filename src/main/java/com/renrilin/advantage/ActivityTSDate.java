package com.renrilin.advantage;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.renrilin.advantage.zone10bw.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Wizard step for setting the controller date and time. The pickers start from commissioningData
 * and are overwritten once with the controller clock when it reports a plausible date.
 */
public class ActivityTSDate extends AppStateBase implements View.OnClickListener
{
    private static DataTSCommissioning commissioningData;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Boolean dateApplied;

    @Override
    void updateZone(DataZoneData zoneData) {}
    @Override
    void updateClock(DataClockData clockData)
    {  // Once a valid clock time is received, show it on the pickers
        // A year before 2014 is taken to mean the controller clock is not set. The reply is first
        // stored in the shared AppStateBase.clockData, and the values come from there. Its month is
        // 1-based and the picker's is 0-based, so March (3) becomes 2.
        AppStateBase.clockData.updateFrom(clockData);
        if(!dateApplied && AppStateBase.clockData.year >= 2014) {
            // If time is valid set it on the UI and stop updating in case the user changes it.
            datePicker.updateDate(AppStateBase.clockData.year, AppStateBase.clockData.month - 1, AppStateBase.clockData.day);
            timePicker.setCurrentHour(AppStateBase.clockData.hour);
            timePicker.setCurrentMinute(AppStateBase.clockData.minute);
            // From now on, clock updates leave the pickers alone, so the user's edits are not
            // overwritten.
            dateApplied = true; // Once applied (and assuming we have a good date) we stop updating the clock UI
            stopTimeThread(); // Once the user knows the date then we no longer need to update the time, so kill the thread.
        }
    }

    @Override
    void updateSchedule(DataScheduleData scheduleData) {}
    @Override
    void updateZoneTimer(DataZoneTimerData timerData) {}
    @Override
    void updateStatus(SystemState systemState) {}
    @Override
    void onWifiStatus(String ssid, Boolean wifiSmart, String zoneName) {}
    @Override
    void onTimeTick() {}

    @Override
    public void onClick(View v)
    {
        switch(v.getId()) {
            case R.id.buttonBack:
                BaseActivity.launchActivity(this, ActivityTSDealerPhone.class, commissioningData);
                break;
            case R.id.buttonDoneNext:
                // VAMS models skip this screen and go straight from the phone screen to the
                // sender.
                Class<?> callingActivity = ActivityTSSender.class;
                Integer dateYear = datePicker.getYear();
                Integer dateMonth = datePicker.getMonth();
                Integer dateDay = datePicker.getDayOfMonth();
                Integer timeHour = timePicker.getCurrentHour();
                Integer timeMinute = timePicker.getCurrentMinute();

                // Get day of the week by setting date to calendar and getting the day name.
                Calendar calendar = GregorianCalendar.getInstance();
                // The picker month is already 0-based, so it is passed through unchanged. Only the
                // weekday is taken from this calendar.
                calendar.set(dateYear, dateMonth, dateDay);
                Date date = calendar.getTime();
                // Locale.ENGLISH keeps the abbreviations fixed, so the comparisons below work in
                // any device language. Monday maps to 1 and Sunday to 7, so a Wednesday gives 3.
                String dayName = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date);
                if(dayName.equals("Mon"))
                    commissioningData.dayOfWeek = 1;
                else if(dayName.equals("Tue"))
                    commissioningData.dayOfWeek = 2;
                else if(dayName.equals("Wed"))
                    commissioningData.dayOfWeek = 3;
                else if(dayName.equals("Thu"))
                    commissioningData.dayOfWeek = 4;
                else if(dayName.equals("Fri"))
                    commissioningData.dayOfWeek = 5;
                else if(dayName.equals("Sat"))
                    commissioningData.dayOfWeek = 6;
                else // Sunday
                    commissioningData.dayOfWeek = 7;

                commissioningData.year = dateYear;
                // Picker month 0 (January) is stored as 1.
                commissioningData.month = dateMonth+1; // Java is 0 based but our server is 1 based!
                commissioningData.day = dateDay;
                commissioningData.hour = timeHour;
                commissioningData.minute = timeMinute;
                // Marks this submission as a full wizard run for the sender screen.
                commissioningData.operation = DataTSCommissioning.TsOperation.TS_WIZARD;
                BaseActivity.launchActivity(this, callingActivity, commissioningData);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the title bar and enter full screen mode.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Android only accepts requestWindowFeature before content is added, so it has to come
        // before setContentView.
        setContentView(R.layout.tsdate);
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        datePicker = findViewById(R.id.tsDatePicker);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);   // No keyboard
        // The stored month is 1-based, so it is converted back for the picker.
        datePicker.updateDate(commissioningData.year,commissioningData.month-1,commissioningData.day);
        timePicker = findViewById(R.id.tsTimePicker);
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);   // No keyboard
        timePicker.setCurrentHour(commissioningData.hour);
        timePicker.setCurrentMinute(commissioningData.minute);
        findViewById(R.id.buttonBack).setOnClickListener(this);
        findViewById(R.id.buttonDoneNext).setOnClickListener(this);

        // This will allow us to get the clock settings to initialise the date/time on the form.
        DeviceInfo deviceInfo = new DeviceInfo();
        // Tells the request where the controller is, so its clock can be fetched.
        deviceInfo.ipAddress = commissioningData.ipAddress;
        deviceInfo.macAddress = commissioningData.macAddress;
        deviceInfo.port = commissioningData.port;

        startTimeThread();
        if (!AppStateBase.active)
            sendRequest(deviceInfo);
        dateApplied = false;
    }

    @Override
    protected void onPause()
    {  // Pause the clock from updating if the activity changes
        super.onPause();
        stopTimeThread();
    }

    @Override
    protected void onResume()
    { // Resume the clock from updating when activity resumes
        super.onResume();
        // The thread is restarted even after the date has been applied. updateClock still skips
        // the pickers because dateApplied stays true.
        startTimeThread();
    }

}
