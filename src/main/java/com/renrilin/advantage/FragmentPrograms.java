/*
 * Shows up to five programs from ActivityMain.schedules in five fixed slots and handles each
 * slot's edit, rename and delete buttons, plus add and back. onCreateView binds the slot views
 * once. onResume stores the activity, sets the description text and calls applyBackground, which
 * packs existing programs into the first slots. Editing, adding and renaming each replace
 * activity.scheduleData with a fresh object, fill it, and then queue another fragment that reads
 * it. Deleting sends setScheduleData with zeroed times, removes the local entry and redraws.
 */
package com.renrilin.advantage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Screen for editing and renaming existing program if any or adding new program
 */
public class FragmentPrograms extends BaseThemedFragment implements View.OnClickListener {
    /**
     * Index 0 is a placeholder, so the day flags at indices 1 to 7 map straight to names (1 is
     * MON, 7 is SUN).
     */
    private static final String[] DAY_NAMES = {"BLANK", "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
    /**
     * These four arrays are keyed by slot number 1 to 5 and filled by bindProgramView. A slot
     * number is not the same as a schedule number once the slots are packed.
     */
    private final SparseArray<LinearLayout> programLayouts = new SparseArray<>();
    private final SparseArray<TextView> programNameViews = new SparseArray<>();
    private final SparseArray<TextView> programTimeViews = new SparseArray<>();
    private final SparseArray<TextView> daysViews = new SparseArray<>();
    /**
     * Reused for every formatTimeRange call: only the hour and minute are set, and the date part
     * is ignored by the pattern.
     */
    private final Calendar startCalendar = Calendar.getInstance();
    private final Calendar endCalendar = Calendar.getInstance();
    /**
     * A 12-hour pattern with an AM/PM marker. For example, 13:05 formats as "01:05 PM" in an
     * English locale.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    TextView descText;
    private ActivityMain activity;
    private View rootView;
    private AlertDialog dialog;
    private LinearLayout addNewLayout;
    // Selected program to delete
    private int selectedProgram = 0;

    public void loadColours() {
        applyBackground();
    }

    /**
     * Uses activity, which is set in onResume, so it must not run before the first onResume.
     */
    private void applyBackground() {
        // Existing programs are shown in the first slots, in order
        int slot = 1;
        // Example: if only schedules 2 and 4 have times, slot 1 shows schedule 2 (tag 2) and slot
        // 2 shows schedule 4 (tag 4). Slots 3 to 5 are hidden and the add button stays visible
        // because slot ends at 3.
        for (int i = 1; i <= 5; i++) {
            DataScheduleData schedule = activity.schedules.get(i);
            if (schedule != null && hasSchedule(schedule)) {
                LinearLayout layout = programLayouts.get(slot);
                layout.setVisibility(View.VISIBLE);
                // The layout's tag holds the schedule number, not the slot number. The click
                // handlers read it back to decide which schedule to act on.
                layout.setTag(i);

                programNameViews.get(slot).setText(schedule.label);
                programTimeViews.get(slot).setText(formatTimeRange(schedule.onHour, schedule.onMinute, schedule.offHour, schedule.offMinute));
                daysViews.get(slot).setText(formatDays(schedule.activeDays));
                slot++;
                recolour(layout);
            }
        }
        for (int i = slot; i <= 5; i++) {
            programLayouts.get(i).setVisibility(View.INVISIBLE);
        }
        // slot only passes 5 when all five schedules have times, and then no free slot remains for
        // the add button.
        if (slot > 5) {
            addNewLayout.setVisibility(View.INVISIBLE);
        } else {
            addNewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With control type 0 only the start time is shown, for example "07:30 AM". Otherwise both
     * times are shown, as in "07:30 AM - 09:30 AM".
     */
    private String formatTimeRange(int onHour, int onMinute, int offHour, int offMinute) {
        startCalendar.set(Calendar.HOUR_OF_DAY, onHour);
        startCalendar.set(Calendar.MINUTE, onMinute);
        String start = timeFormat.format(startCalendar.getTime());
        synchronized (activity.statusData) {
            if (activity.statusData.getControlType() == 0) {
                return start;
            }
        }
        endCalendar.set(Calendar.HOUR_OF_DAY, offHour);
        endCalendar.set(Calendar.MINUTE, offMinute);
        return start + " - " + timeFormat.format(endCalendar.getTime());
    }

    /**
     * Index 0 of days is skipped. Example: flags at 1 and 3 build ", MON, WED", and substring(2)
     * strips the leading separator to give "MON, WED".
     */
    private String formatDays(boolean[] days) {
        String daysSet = "";
        for (int i = 1; i < days.length; i++) {
            if (days[i]) {
                daysSet += ", " + DAY_NAMES[i];
            }
        }
        if (daysSet.equals("")) {
            return "NO DAYS SET";
        } else {
            return daysSet.substring(2);
        }
    }

    /**
     * Links one slot's layout and child views to slot number id. Each button's own tag is the slot
     * number, but onClick reads its grandparent's tag instead.
     */
    private void bindProgramView(int id, int resource) {
        LinearLayout layout = rootView.findViewById(resource);
        programLayouts.append(id, layout);

        TextView name = layout.findViewById(R.id.txtProgramName);
        programNameViews.append(id, name);

        TextView time = layout.findViewById(R.id.txtProgramTime);
        programTimeViews.append(id, time);

        TextView days = layout.findViewById(R.id.txtDaysSet);
        daysViews.append(id, days);

        ClickEffectImageView edit = layout.findViewById(R.id.imgProgramBtn);
        edit.setTag(id);
        edit.setOnClickListener(this);

        Button rename = layout.findViewById(R.id.btnRename);
        rename.setTag(id);
        rename.setOnClickListener(this);

        Button delete = layout.findViewById(R.id.btnDelete);
        delete.setTag(id);
        delete.setOnClickListener(this);
    }

    /**
     * Example: deleting schedule 3 with zoneCount 4 sends
     * "schedule=3&day=&startHours=0&startMinutes=0&endHours=0&endMinutes=0&scheduleStatus=0&zoneStatus=0&zones=1111".
     */
    private void deleteProgram(Integer positionIndex) {
        String data = "schedule=" + positionIndex.toString();
        data += "&day=";
        data += "&startHours=" + "0";
        data += "&startMinutes=" + "0";
        data += "&endHours=" + "0";
        data += "&endMinutes=" + "0";
        data += "&scheduleStatus=" + "0";
        data += "&zoneStatus=" + "0";
        data += "&zones=";
        synchronized (activity.statusData) {
            for (int i = 0; i < activity.statusData.zoneCount; i++) {
                data += "1";
            }
        }
        ApiRequests.sendCommand(activity, "setScheduleData", data);
        // The local entry is dropped so the redraw that follows no longer shows the program,
        // without waiting for fresh data.
        activity.schedules.remove(positionIndex);
        applyBackground();
    }

    /**
     * A schedule whose on and off times are both 00:00 counts as an empty slot, both when drawing
     * the list and when picking a slot for a new program.
     */
    private boolean hasSchedule(DataScheduleData schedule) {
        return schedule.onHour != 0 || schedule.offHour != 0 || schedule.onMinute != 0 || schedule.offMinute != 0;
    }

    /**
     * pos 0 means "add new". Any other value is the schedule number taken from the tapped slot's
     * layout tag. clean marks that defaults are used instead of copying an existing schedule.
     */
    private void editProgram(int pos) {
        DataScheduleData tempScheduleData = null;
        boolean clean = false;
        //add new program
        if (pos == 0) {
            // Go through the schedule list and take the first free slot
            for (int i = 1; i <= 5; i++) {
                DataScheduleData schedule = activity.schedules.get(i);
                if (schedule == null || !hasSchedule(schedule)) {
                    clean = true;
                }
                if (clean) {
                    pos = i;
                    break;
                }
            }
        }
        // Still 0 only when every one of schedules 1 to 5 has times, so there is no free slot and
        // nothing opens.
        if (pos == 0) {
            return;
        }
        if (!clean) {
            tempScheduleData = activity.schedules.get(pos);
        }
        // Covers an edit whose schedule entry is missing: it is treated like a new program.
        if (tempScheduleData == null) {
            clean = true;
        }
        // A new object replaces the shared one, so the lock below is taken on the new instance.
        activity.scheduleData = new DataScheduleData(0);

        synchronized (activity.scheduleData) {
            activity.scheduleData.scheduleId = pos;

            // An unnamed program gets a default label such as "PROGRAM 3".
            if (clean || tempScheduleData.label.equals("")) {
                activity.scheduleData.label = "PROGRAM " + pos;
            } else {
                activity.scheduleData.label = tempScheduleData.label;
            }

            if (!clean) {
                activity.scheduleData.onHour = tempScheduleData.onHour;
                activity.scheduleData.onMinute = tempScheduleData.onMinute;
                activity.scheduleData.offHour = tempScheduleData.offHour;
                activity.scheduleData.offMinute = tempScheduleData.offMinute;
            } else {
                // For these package names the start hour comes from the device clock. For all
                // others it comes from the controller clock in activity.clockData.
                if (ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair")) {
                    Calendar c = Calendar.getInstance();
                    activity.scheduleData.onHour = c.get(Calendar.HOUR_OF_DAY);
                    activity.scheduleData.offHour = activity.scheduleData.onHour + 2;
                } else {
                    DataClockData clockData = activity.clockData;
                    activity.scheduleData.onHour = clockData.hour;
                    activity.scheduleData.offHour = clockData.hour + 2;
                }

                // Keeps the end hour inside 0 to 23. For example, a start at 23 gives 25, which
                // becomes 1.
                if (activity.scheduleData.offHour >= 24) {
                    activity.scheduleData.offHour -= 24;
                }

                activity.scheduleData.onMinute = 0;
                activity.scheduleData.offMinute = 0;
            }

            for (int i = 1; i <= 7; i++) {
                if (clean) {
                    activity.scheduleData.activeDays[i] = false;
                } else {
                    activity.scheduleData.activeDays[i] = tempScheduleData.activeDays[i];
                }
            }

            // A new program starts with every enabled zone switched on. Zones that are missing or
            // disabled start off. Index 0 is left untouched.
            for (int i = 1; i <= 10; i++) {
                if (clean) {
                    DataZoneData zone = activity.getZone(i);
                    if (zone != null && zone.enabled) {
                        activity.scheduleData.activeZones[i] = true;
                    } else {
                        activity.scheduleData.activeZones[i] = false;
                    }
                } else {
                    activity.scheduleData.activeZones[i] = tempScheduleData.activeZones[i];
                }
            }
        }
        // FragmentProgramSetTime continues from the values placed in activity.scheduleData above.
        ActivityMain.scheduleFragment("FragmentProgramSetTime", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused. On later calls it is detached from its old parent,
        // because a view with a parent cannot be added to another container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_programs, container, false);
            if (rootView != null) {
                addNewLayout = rootView.findViewById(R.id.layoutAddNewProgram);

                rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
                rootView.findViewById(R.id.imgAddNewProgram).setOnClickListener(this);

                descText = rootView.findViewById(R.id.txtProgramDesc);
                bindProgramView(1, R.id.program_1);
                bindProgramView(2, R.id.program_2);
                bindProgramView(3, R.id.program_3);
                bindProgramView(4, R.id.program_4);
                bindProgramView(5, R.id.program_5);
            }
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        activity = (ActivityMain) getActivity();
        // Control type 0 selects the description for systems without unit control, which matches
        // formatTimeRange showing only a start time in that case.
        if (activity.statusData.getControlType() == 0) {
            descText.setText(activity.getResources().getString(R.string.prodescStringNoUnitControl));
        } else {
            descText.setText(activity.getResources().getString(R.string.prodescString));
        }

        applyBackground();
    }

    public void onClick(View v) {
        // Any earlier delete confirmation is hidden before a new click is handled.
        if (dialog != null) {
            dialog.hide();
        }

        switch (v.getId()) {
            case R.id.btnRename:
                // The grandparent's tag is used rather than the button's own slot tag. When that
                // view is the program layout, its tag is the schedule number set in
                // applyBackground.
                int index = (Integer) ((View) v.getParent().getParent()).getTag();

                activity.scheduleData = new DataScheduleData(0);

                synchronized (activity.scheduleData) {
                    // FragmentRenameProgram edits this copy, not the entry held in
                    // activity.schedules.
                    activity.scheduleData.mergeFrom(activity.schedules.get(index));
                }
                ActivityMain.scheduleFragment("FragmentRenameProgram", 0);
                break;
            case R.id.btnDelete:
                // Kept in a field so the YES callback below, which runs later, knows which
                // schedule to delete.
                selectedProgram = (int) ((View) v.getParent().getParent()).getTag();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(activity.getString(R.string.deleteProgramTitleString));
                builder.setMessage(activity.getString(R.string.deleteProgamWarningString));

                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteProgram(selectedProgram);
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                TextView title = new TextView(getActivity());
                title.setText(activity.getString(R.string.deleteProgramTitleString));
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_main_text));
                int zone_pad = getResources().getDimensionPixelOffset(R.dimen.zone_button_padding_horizontal);
                title.setPadding(zone_pad, zone_pad, 0, zone_pad);
                title.setTextColor(getResources().getColor(R.color.white));
                builder.setCustomTitle(title);

                dialog = builder.create();
                // Not cancelable, so only YES or CANCEL closes it.
                dialog.setCancelable(false);
                dialog.show();
                dialog.getWindow().getAttributes();
                // The message view and buttons are styled after show(), once the dialog has built
                // its views.
                TextView message = dialog.findViewById(android.R.id.message);
                message.setPadding(zone_pad, zone_pad, 0, zone_pad);
                message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_warn_text));

                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setPadding(0, zone_pad, 0, zone_pad);
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_main_text));
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setPadding(0, zone_pad, 0, zone_pad);
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_main_text));

                break;
            case R.id.imgAddNewProgram:
                editProgram(0);
                break;
            case R.id.imgBackBtn:
                ActivityMain.scheduleFragment("FragmentStatus", R.anim.slide_out_right);
                break;
            case R.id.imgProgramBtn:
                editProgram((int) ((View) v.getParent().getParent()).getTag());
                break;
        }
    }

    /**
     * The dialog is dismissed so it does not stay on screen after this fragment leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
