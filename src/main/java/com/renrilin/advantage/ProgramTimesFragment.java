/*
 * Lets the user pick a program's start and stop times in quarter-hour steps, saves them into the
 * activity's shared scheduleData, then moves to the set-days screen. The minute spinner of each
 * TimePicker is replaced by eight entries. A picker minute is therefore an index, and the real
 * minute is that index mod 4, times 15. onResume loads the saved times into the pickers.
 * loadColours, which every picker change also triggers, shows the running time between them. With
 * control type 0 only a start is picked and the stop is set two hours later; otherwise equal start
 * and stop times are refused with a dialog.
 */
package com.renrilin.advantage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrilin.advantage.zone10bw.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class ProgramTimesFragment extends BaseThemedFragment implements View.OnClickListener {

    private final Calendar startCalendar = Calendar.getInstance();
    private final Calendar stopCalendar = Calendar.getInstance();
    private TimePicker startPicker;
    private TimePicker stopPicker;
    private TextView runningTimeText;
    private View rootView;
    /**
     * The last picker values handled by loadColours, kept so that change events repeating the same
     * times skip the recalculation. They are null at first, and equals(null) is false, so the
     * first call always computes.
     */
    private Integer startHour;
    private Integer startMinute;
    private Integer stopHour;
    private Integer stopMinute;
    private ActivityMain activity;
    private TextView titleText;
    private TextView selectTimeTitle;
    /**
     * The latest times-match dialog, kept so that onPause can dismiss it.
     */
    private android.app.AlertDialog dialog;
    /**
     * Recomputes the running time whenever either picker changes.
     */
    private final TimePicker.OnTimeChangedListener timeChangedListener =
            new TimePicker.OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TimePicker view, int hour, int min) {
                    loadColours();

                }
            };

    /**
     * Computes the span from start to stop and writes it to runningTimeText. Times wrap at a day,
     * so a stop earlier than the start counts as the next day. Example: start hour 22 at index 3
     * (22:45) and stop hour 1 at index 1 (01:15) give a diff of -21h30m. Adding 24h makes it
     * 2h30m, shown as "2hrs 30mins.".
     */
    private void loadColours() {
        Log.d("Jordan", "RunningTimes called");

        if (startPicker.getCurrentHour().equals(startHour) &&
                startPicker.getCurrentMinute().equals(startMinute) &&
                stopPicker.getCurrentHour().equals(stopHour) &&
                stopPicker.getCurrentMinute().equals(stopMinute)) {
            // Nothing has changed so just exit
            Log.d("Jordan", "skip");
            return;
        }
        startHour = startPicker.getCurrentHour();
        startMinute = startPicker.getCurrentMinute();
        stopHour = stopPicker.getCurrentHour();
        stopMinute = stopPicker.getCurrentMinute();

        // Equal times (minute indexes of the same quarter) mean zero running time. This returns
        // before the day-wrap below, which would otherwise make it 24 hours.
        if (startHour.equals(stopHour) && startMinute % 4 == stopMinute % 4) {
            runningTimeText.setText("0hrs.");
            return;
        }
        startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
        // Converts the picker's minute index to minutes: index 6 gives 6 % 4 = 2, so 30 minutes.
        startCalendar.set(Calendar.MINUTE, (startMinute % 4) * 15);

        stopCalendar.set(Calendar.HOUR_OF_DAY, stopHour);
        stopCalendar.set(Calendar.MINUTE, (stopMinute % 4) * 15);

        long diff = stopCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
        // A negative span means the stop falls on the next day, so a full day is added.
        if (diff <= 0)
            diff += 24 * 3600 * 1000;

        // The cast applies to diff before the division. Spans stay under 24 hours (86,400,000 ms),
        // which fits in an int.
        int hours = (int) diff / (3600 * 1000);
        int minutes = (int) ((diff % (3600 * 1000)) / (60 * 1000));

        // Whole hours use "hr." only for exactly one hour. A span under an hour shows the minutes
        // alone, for example "45mins.".
        if (minutes == 0) {
            if (hours == 1) {
                runningTimeText.setText(Integer.toString(hours) + "hr.");
            } else {
                runningTimeText.setText(Integer.toString(hours) + "hrs.");
            }
        } else {
            if (hours != 0) {
                runningTimeText.setText(Integer.toString(hours) + "hrs " +
                        Integer.toString(minutes) + "mins.");
            } else {
                runningTimeText.setText(Integer.toString(minutes) + "mins.");
            }
        }
    }

    // Limits the minute spinner to quarter hours, shown twice over its 8 entries
    private void configureMinutePicker(TimePicker picker) {
        try {
            // Looks up the platform's internal id for the TimePicker's minute NumberPicker by
            // reflection. Any failure is only printed, so the picker may keep its standard
            // minutes.
            Class<?> internalRClass = Class.forName("com.android.internal.R$id");
            Field tpFiled = internalRClass.getField("minute");
            NumberPicker spinner = picker.findViewById(tpFiled.getInt(null));
            spinner.setMinValue(0);
            // 60 / 15 + 3 = 7, so the values run from 0 to 7, giving eight entries that match the
            // displayed array.
            spinner.setMaxValue(60 / 15 + 3);//7
            String[] values = new String[8];

            // i steps through 0, 15, 30 and 45. Each label goes to index i/15 and to index i/15 +
            // 4, so the spinner reads "00","15","30","45","00","15","30","45".
            for (int i = 0; i < 60; i += 15) {
                values[i / 15] = String.format("%02d", i);
                values[i / 15 + 4] = String.format("%02d", i);
            }
            spinner.setDisplayedValues(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and later calls reuse it. Before reuse it is
        // detached from its old parent, because a view cannot be added to a second parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_program_times, container, false);

            if (rootView != null) {
                startPicker = rootView.findViewById(R.id.tpStart);
                stopPicker = rootView.findViewById(R.id.tpStop);
                runningTimeText = rootView.findViewById(R.id.txtRunningTime);
                selectTimeTitle = rootView.findViewById(R.id.txtSelectTimeTitle);
                titleText = rootView.findViewById(R.id.txtTitle);

                rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
                rootView.findViewById(R.id.btnContinue).setOnClickListener(this);

                // Done before onResume sets the pickers, since the minute values it writes are
                // spinner indexes.
                configureMinutePicker(startPicker);
                configureMinutePicker(stopPicker);

                startPicker.setOnTimeChangedListener(timeChangedListener);
                stopPicker.setOnTimeChangedListener(timeChangedListener);
            }
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // activity is assigned only here, so onClick relies on onResume having run.
        activity = (ActivityMain) getActivity();

        // Control type 0 picks a start time only. The stop picker and the running time are hidden,
        // and onClick derives the stop itself.
        if (activity.statusData.getControlType() == 0) {
            rootView.findViewById(R.id.layouttpStop).setVisibility(View.GONE);
            selectTimeTitle.setText(getResources().getString(R.string.scrolltheStringNoUnitControl));
            rootView.findViewById(R.id.txtStop).setVisibility(View.GONE);
            TextView txtStart = rootView.findViewById(R.id.txtStart);
            txtStart.setGravity(Gravity.CENTER_HORIZONTAL);

            rootView.findViewById(R.id.txtRunningTimetitle).setVisibility(View.INVISIBLE);
            runningTimeText.setVisibility(View.INVISIBLE);
            titleText.setText(getResources().getString(R.string.setStarttimeString));

        } else {
            selectTimeTitle.setText(getResources().getString(R.string.scrolltheString));
            titleText.setText(getResources().getString(R.string.settimeString));

        }
        {
            // Toggle the start & stop time pickers away from their current values
            startPicker.setCurrentHour((startPicker.getCurrentHour() == 0) ? 1 : 0);
            startPicker.setCurrentMinute((startPicker.getCurrentMinute() == 0) ? 1 : 0);
            stopPicker.setCurrentHour((stopPicker.getCurrentHour() == 0) ? 1 : 0);
            stopPicker.setCurrentMinute((stopPicker.getCurrentMinute() == 0) ? 1 : 0);
        }

        // Load starting times from saved
        synchronized (activity.scheduleData) {
            startPicker.setCurrentHour(activity.scheduleData.onHour);
            startPicker.setCurrentMinute(activity.scheduleData.onMinute / 15);
            stopPicker.setCurrentHour(activity.scheduleData.offHour);
            stopPicker.setCurrentMinute(activity.scheduleData.offMinute / 15);
        }
        // Called directly as well as from the listener, so the running time is refreshed even if
        // setting the pickers fired no change event. If an event did fire, the unchanged-values
        // check returns early.
        loadColours();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue:
                if (activity.statusData.getControlType() == 0) {
                    // Save the start time as the saved values and generate the end time
                    synchronized (activity.scheduleData) {
                        activity.scheduleData.onHour = startPicker.getCurrentHour();
                        activity.scheduleData.onMinute = (startPicker.getCurrentMinute() % 4) * 15;
                        // The stop is two hours after the start and wraps past midnight: hour 23
                        // gives 1 and hour 22 gives 0. For example, 21:30 gives 23:30, keeping the
                        // same minute.
                        if (activity.scheduleData.onHour == 23) {
                            activity.scheduleData.offHour = 1;
                        } else if (activity.scheduleData.onHour == 22) {
                            activity.scheduleData.offHour = 0;
                        } else {
                            activity.scheduleData.offHour = activity.scheduleData.onHour + 2;
                        }
                        activity.scheduleData.offMinute = activity.scheduleData.onMinute;
                    }
                } else {

                    // A matching start and stop (minute indexes of the same quarter) is refused. A
                    // non-cancelable dialog is shown and nothing is saved or navigated.
                    if (startPicker.getCurrentHour().equals(stopPicker.getCurrentHour()) &&
                            startPicker.getCurrentMinute() % 4 == stopPicker.getCurrentMinute() % 4) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                        builder.setTitle(activity.getString(R.string.timesMatchTitleString));
                        builder.setMessage(activity.getString(R.string.timesMatchString));
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }
                        );
                        // A TextView replaces the default title so that its size, padding and
                        // colour can be set.
                        TextView tv = new TextView(getActivity());
                        tv.setText(activity.getString(R.string.timesMatchTitleString));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_main_text));
                        int padding = getResources().getDimensionPixelOffset(R.dimen.zone_button_padding_horizontal);
                        tv.setPadding(padding, padding, 0, padding);
                        tv.setTextColor(getResources().getColor(R.color.white));
                        builder.setCustomTitle(tv);
                        dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                        dialog.getWindow().getAttributes();
                        // The message and button views are looked up after show(), once the
                        // dialog's content exists.
                        TextView textView = dialog.findViewById(android.R.id.message);
                        textView.setPadding(padding, padding, 0, padding);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_warn_text));
                        Button btnYes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        btnYes.setPadding(0, padding, 0, padding);
                        btnYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_main_text));
                        return;
                    }

                    // Save the start and stop times as the saved values
                    synchronized (activity.scheduleData) {
                        activity.scheduleData.onHour = startPicker.getCurrentHour();
                        // Indexes convert back to real minutes, so index 5 gives 15.
                        activity.scheduleData.onMinute = (startPicker.getCurrentMinute() % 4) * 15;
                        activity.scheduleData.offHour = stopPicker.getCurrentHour();
                        activity.scheduleData.offMinute = (stopPicker.getCurrentMinute() % 4) * 15;
                    }
                }

                // Progress to the next screen
                ActivityMain.scheduleFragment("FragmentProgramSetDays", 0);
                break;
            case R.id.imgBackBtn:
                // Back leaves without writing the pickers' values to scheduleData.
                ActivityMain.scheduleFragment("FragmentPrograms", 0);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the times-match dialog so it does not stay attached to a paused screen.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
