/*
 * Walks the programs screens against a controller with unit control on and one schedule already in
 * slot 2. The test adds a program, renames it, edits the preset one and deletes it. The steps
 * depend on each other: the add lands in slot 1, and the later rename, edit and delete act on
 * slots 1 and 2. After each step the test checks the schedule fields the controller stored.
 * clickIn and setTimes idle after acting so the screen's posted work runs before the next
 * assertion.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TimePicker;

import com.renrilin.advantage.zone10bw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProgramsScreenTest extends AppHarness {

    /**
     * The row is looked up first because the same control id repeats in every program or zone row.
     */
    private void clickIn(int slot, int id) {
        view(slot).findViewById(id).performClick();
        idle(600);
    }

    /**
     * The quarter arguments go to setCurrentMinute as picker indexes, not minutes.
     */
    private void setTimes(int startHour, int startQuarter, int stopHour, int stopQuarter) {
        TimePicker start = (TimePicker) view(R.id.tpStart), stop = (TimePicker) view(R.id.tpStop);
        start.setCurrentHour(startHour);
        start.setCurrentMinute(startQuarter);
        stop.setCurrentHour(stopHour);
        stop.setCurrentMinute(stopQuarter);
        idle(100);
    }

    @Test
    public void programIsAddedRenamedTimedAndDeleted() throws Exception {
        controller = startController("MY HOUSE", "0123456789AB");
        controller.set("zoneStationHasUnitControl", "1");
        controller.reply("setScheduleData?schedule=2&name=MORNING&day=1000100&startHours=6&startMinutes=30&endHours=8&endMinutes=0&zones=11");
        openController();
        click(R.id.btnPrograms);
        waitFor("FragmentPrograms");
        // day=1000100 is shown as MON, FRI, the first and fifth flags set.
        assertTrue(texts(), texts().contains("MORNING\n06:30 AM - 08:00 AM\nMON, FRI\n"));

        // add: times (equal times are refused first), Tuesday, zone 2 closed, save
        click(R.id.imgAddNewProgram);
        waitFor("FragmentProgramSetTime");
        // Equal start and stop times raise an alert, and its positive button keeps the time screen
        // open.
        setTimes(7, 1, 7, 1);
        click(R.id.btnContinue);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("FragmentProgramSetTime", screen());
        setTimes(7, 1, 7, 5); // minute indexes 1 and 5 are both :15
        click(R.id.btnContinue);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("FragmentProgramSetTime", screen());
        // 22:15 to 01:00 crosses midnight: 1 hour 45 minutes to midnight plus 1 hour gives the
        // 2hrs 45mins shown.
        setTimes(22, 5, 1, 0);
        assertEquals("2hrs 45mins.", text(R.id.txtRunningTime));
        click(R.id.btnContinue);
        waitFor("FragmentProgramSetDays");
        click(R.id.imgTue);
        click(R.id.btnContinue);
        waitFor("FragmentProgramSetZones");
        // Tapping zone 2 turns it off, so the saved program has zone2=0 while zone3 stays 1.
        clickIn(R.id.program_zone_2, R.id.imgZoneBtn);
        click(R.id.btnSave);
        waitFor("FragmentPrograms");
        // The new program takes slot 1, the free one, since slot 2 holds MORNING.
        waitUntil("program 1 saved", () -> "22".equals(controller.schedule(1, "startTimeHours")));
        assertEquals("15", controller.schedule(1, "startTimeMinutes"));
        assertEquals("1", controller.schedule(1, "endTimeHours"));
        assertEquals("1", controller.schedule(1, "Tuesday"));
        assertEquals("0", controller.schedule(1, "Monday"));
        assertEquals("0", controller.schedule(1, "zone2"));
        assertEquals("1", controller.schedule(1, "zone3"));
        // The stored hours 22 and 1 are listed in 12-hour form as 10:15 PM and 01:00 AM.
        assertTrue(texts(), texts().contains("PROGRAM 1\n10:15 PM - 01:00 AM\nTUE\n"));

        // rename: an empty name sends nothing, then a name with '&' is sent with '+'
        clickIn(R.id.program_1, R.id.btnRename);
        waitFor("FragmentRenameProgram");
        assertEquals("", text(R.id.editProgramName));
        // Saving an empty name leaves PROGRAM 1 at the controller.
        click(R.id.imgSaveBtn);
        waitFor("FragmentPrograms");
        assertEquals("PROGRAM 1", controller.schedule(1, "name"));
        clickIn(R.id.program_1, R.id.btnRename);
        waitFor("FragmentRenameProgram");
        ((EditText) view(R.id.editProgramName)).setText("late & night!");
        // The name is upper-cased and '!' dropped; '&' is sent as '+', while the list shows '&'
        // again.
        click(R.id.imgSaveBtn);
        waitFor("FragmentPrograms");
        waitUntil("renamed", () -> "LATE + NIGHT".equals(controller.schedule(1, "name")));
        // Renaming leaves the stored times unchanged.
        assertEquals("22", controller.schedule(1, "startTimeHours"));
        assertTrue(texts(), texts().contains("LATE & NIGHT\n10:15 PM - 01:00 AM\nTUE\n"));

        // edit the reported program: its times are loaded, Friday is dropped
        clickIn(R.id.program_2, R.id.imgProgramBtn);
        waitFor("FragmentProgramSetTime");
        assertEquals(6, (int) ((TimePicker) view(R.id.tpStart)).getCurrentHour());
        // The 06:30 start reads back as minute index 2, the quarter-hour steps the picker uses.
        assertEquals(2, (int) ((TimePicker) view(R.id.tpStart)).getCurrentMinute());
        click(R.id.btnContinue);
        waitFor("FragmentProgramSetDays");
        // Friday was set, so tapping it clears it.
        click(R.id.imgFri);
        click(R.id.btnContinue);
        waitFor("FragmentProgramSetZones");
        click(R.id.btnSave);
        waitFor("FragmentPrograms");
        waitUntil("friday dropped", () -> "0".equals(controller.schedule(2, "Friday")));
        // Editing days keeps the program's name.
        assertEquals("MORNING", controller.schedule(2, "name"));

        // delete the reported program
        clickIn(R.id.program_2, R.id.btnDelete);
        // Confirming the delete alert sets slot 2's start hour and days to 0 at the controller.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
        waitUntil("program 2 deleted", () -> "0".equals(controller.schedule(2, "startTimeHours")));
        assertEquals("0", controller.schedule(2, "Monday"));
        // Only the renamed program remains listed.
        assertFalse(texts(), texts().contains("MORNING"));
        assertTrue(texts(), texts().contains("LATE & NIGHT"));
    }
}
