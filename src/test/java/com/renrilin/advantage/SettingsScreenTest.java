/*
 * Drives the settings screen and its sub-screens on a phone and on a wall panel, checking both
 * what the UI shows and which requests reach the controller. The phone test walks one session
 * through colours, zone and system renaming, advanced info, activation, the filter warning and
 * clearing saved pairs. Each step returns to FragmentSettings before the next one starts, so the
 * order matters. Another test checks that destroying the activity unqueues the commissioning task,
 * and the wall-panel test covers brightness, beep and closing the app.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;


public class SettingsScreenTest extends AppHarness {

    @After
    public void forgetPanel() throws Exception {
        // HardwareCheck.onOwnHardware and AppStateBase.active are static, so without this reset
        // the wall-panel state would carry into later tests.
        setStatic(HardwareCheck.class, "onOwnHardware", null);
        AppStateBase.active = false;
    }

    private SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private int background() {
        // The cast assumes the screen set its background as a plain ColorDrawable.
        return ((ColorDrawable) view(R.id.layoutBackground).getBackground()).getColor();
    }

    /**
     * Fills the field and saves in one step, which is how each rename and activation screen is
     * submitted.
     */
    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        click(R.id.imgSaveBtn);
    }

    private void openSettings() throws Exception {
        openController();
        click(R.id.btnSettings);
        waitFor("FragmentSettings");
    }

    @Test
    public void settingsOnAPhone() throws Exception {
        // Activation status 1 with code CD34 at the controller sets up the activation entry tested
        // further down.
        controller = startController("MY HOUSE", "0123456789AB");
        controller.set("activationCodeStatus", "1");
        controller.setActivationCode("CD34");
        openSettings();
        assertFalse(texts(), texts().contains("0000"));

        // colours cycle, are saved and a new screen keeps them
        click(R.id.imgBackGroundColourButton);
        // One press turns the background dark red; it is saved and applied again when the status
        // screen opens below.
        assertEquals(Color.parseColor("#FF8B0000"), background());
        for (int i = 0; i < 4; i++) click(R.id.imgTextcolorBtn); // black, navy, white (wraps), black
        // Both colours are stored as ARGB hex strings in the app's shared preferences, which is
        // where a newly opened screen reads them from.
        assertEquals("#FF8B0000", prefs("com.renrilin.advantage").getString("background", ""));
        assertEquals("#FF000000", prefs("com.renrilin.advantage").getString("textcolor", ""));
        click(R.id.imgBackBtn);
        waitFor("FragmentStatus");
        assertEquals(Color.parseColor("#FF8B0000"), background());
        assertEquals(Color.BLACK, ((TextView) view(R.id.asOnOff)).getCurrentTextColor());
        click(R.id.btnSettings);
        waitFor("FragmentSettings");

        // rename zone 3: an empty name sends nothing, '&' is sent as '+'
        click(R.id.imgRenameZoneBtn);
        waitFor("FragmentRenameZones");
        view(R.id.rename_zone_3).findViewById(R.id.imgZoneBtn).performClick();
        waitFor("FragmentRenameSingleZone");
        // An empty name returns to FragmentRenameZones without a request; the single setZoneData
        // counted below proves it.
        type(R.id.editZoneName, "");
        waitFor("FragmentRenameZones");
        view(R.id.rename_zone_3).findViewById(R.id.imgZoneBtn).performClick();
        waitFor("FragmentRenameSingleZone");
        EditText zoneName = (EditText) view(R.id.editZoneName);
        zoneName.setText("bed");
        zoneName.getText().replace(0, 1, "r"); // the first letter overtyped
        // Editing "bed" gives RED, so text is upper-cased when it is edited, not only when it is
        // set.
        assertEquals("RED", zoneName.getText().toString());
        type(R.id.editZoneName, "bed & bath");
        waitFor("FragmentRenameZones");
        // The controller stores "bed & bath" as BED + BATH, while the list on screen still shows
        // the '&'.
        waitUntil("zone renamed", () -> "BED + BATH".equals(controller.zone(3, "name")));
        assertTrue(texts(), texts().contains("3. BED & BATH\n"));
        assertEquals(1, controller.requests.stream().filter(r -> r.startsWith("setZoneData")).count());
        click(R.id.imgBackBtn);
        waitFor("FragmentSettings");

        // rename the system: cleared field sends nothing, a long name is cut to 12
        click(R.id.imgRenameSystemBtn);
        waitFor("FragmentRenameSystem");
        assertEquals("MY HOUSE", text(R.id.edtSystemName));
        ((EditText) view(R.id.edtSystemName)).getText().replace(0, 1, "w"); // the first letter overtyped
        // After the edit the name reads WYHOUSE: it is upper-cased and the space is gone, although
        // the field first showed MY HOUSE with its space.
        assertEquals("WYHOUSE", text(R.id.edtSystemName));
        // Clearing and saving returns without a changeName request, as the single changeName
        // counted below shows.
        click(R.id.imgClearBtn);
        click(R.id.imgSaveBtn);
        waitFor("FragmentSettings");
        click(R.id.imgRenameSystemBtn);
        waitFor("FragmentRenameSystem");
        assertEquals(Color.parseColor("#FF8B0000"), background()); // the screen's new view is coloured too
        // Thirteen characters; the controller receives the first twelve, SEASIDE2HOUS.
        type(R.id.edtSystemName, "seaside2house");
        waitFor("FragmentSettings");
        waitUntil("system renamed", () -> "SEASIDE2HOUS".equals(controller.get("name")));
        assertEquals(1, controller.requests.stream().filter(r -> r.startsWith("changeName")).count());

        // advanced info
        click(R.id.imgAdvancedInfoBtn);
        waitFor("FragmentAdvanced");
        String info = texts();
        // The name shown is the one just set, so advanced info reflects the rename.
        assertTrue(info, info.contains("Aircon CB Version: 2.1\nAircon IP: 127.0.0.1\nAircon MAC: 0123456789AB\nAircon name: SEASIDE2HOUS"));
        assertTrue(info, info.contains("Wifi Connected: "));
        assertEquals(View.VISIBLE, view(R.id.ivSystemID).getVisibility());
        click(R.id.imgBackBtn);
        waitFor("FragmentSettings");

        // activation code entry: a short code returns unsent, the installer's code clears the state
        assertEquals(View.VISIBLE, view(R.id.rlActivationButton).getVisibility());
        click(R.id.imgActionButton);
        waitFor("FragmentActivation");
        // CD3 is one character short of the CD34 set at the controller; only the full code
        // produces the single activationCode request counted below.
        type(R.id.editActivation, "CD3");
        waitFor("FragmentSettings");
        click(R.id.imgActionButton);
        waitFor("FragmentActivation");
        type(R.id.editActivation, "CD34");
        waitFor("FragmentSettings");
        // The matching code is sent together with activationCodeStatus=0, and the controller's
        // status then reads 0.
        assertTrue(controller.requests.contains("setSystemData?activationCode=CD34&activationCodeStatus=0"));
        assertEquals(1, controller.requests.stream().filter(r -> r.contains("activationCode=")).count());
        assertEquals("0", controller.get("activationCodeStatus"));

        // filter warning reset
        controller.set("filterCleanWarning", "1");
        // The flag is raised at the controller, so the button appears only after the app polls it,
        // which is why waitUntil is used.
        waitUntil("filter warning", () -> view(R.id.rlFilterWarningButton).getVisibility() == View.VISIBLE);
        click(R.id.imgWarningResetButton);
        waitUntil("filter reset", () -> "0".equals(controller.get("filterCleanWarning")));
        assertEquals(View.GONE, view(R.id.rlFilterWarningButton).getVisibility());

        // clear the saved internet pairs
        prefs("SavedSystemData").edit().putStringSet("remote_pairs", Collections.singleton("0123456789AB,KEY")).commit();
        click(R.id.imgClearRemoteBtn);
        // Confirming the dialog empties the set and returns the app to FragmentLoading.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("FragmentLoading");
        assertTrue(prefs("SavedSystemData").getStringSet("remote_pairs", null).isEmpty());
    }

    @Test
    public void techSetupWaitingForTheZonesStopsWhenSettingsGoes() throws Exception {
        openSettings();
        // With the controller offline no more names arrive, so the zone list stays one short and
        // pressing tech setup has to queue commissioningTask to wait.
        controller.setOffline(true);
        idle(500);
        activity.zones.remove(activity.statusData.zoneCount); // the last zone's name is not in yet
        click(R.id.imgTechSetupBtn);
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentByTag("FragmentSettings");
        // handler and commissioningTask are private, so they are read by reflection to see whether
        // the task is still queued.
        Handler handler = ReflectionHelpers.getField(settings, "handler");
        Runnable task = ReflectionHelpers.getField(settings, "commissioningTask");
        assertTrue(handler.hasCallbacks(task));
        activityController.pause().stop().destroy(); // the app is left: its screens go
        activityController = null;
        // Destroying the activity must remove the queued task; otherwise it would still run after
        // its screen has gone.
        assertFalse(handler.hasCallbacks(task));
    }

    @Test
    public void settingsOnTheWallPanel() throws Exception {
        controller = startController("MY HOUSE", "0123456789AB");
        onWallPanel();
        launch();
        waitFor("FragmentStatus");
        click(R.id.btnSettings);
        waitFor("FragmentSettings");
        // On the wall panel, the option to clear saved internet pairs is hidden.
        assertEquals(View.GONE, view(R.id.rlClearRemoteButton).getVisibility());

        // brightness steps of 20 from full, never below 20
        for (int i = 0; i < 5; i++) click(R.id.layoutAdjustMinus);
        // From full brightness the presses give 0.8, 0.6, 0.4 and 0.2, and the fifth stays at 0.2;
        // one plus press then gives 0.4.
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        click(R.id.layoutAdjustPlus);
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // beep off and on, kept for the next visit
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        click(R.id.imgBeepBtn);
        // Beep off sets vibrate mode; the label is read again after leaving and reopening
        // settings, to show the state is restored.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(activity.getString(R.string.beepoffString), text(R.id.txtBeepStatus));
        click(R.id.imgBackBtn);
        waitFor("FragmentStatus");
        click(R.id.btnSettings);
        waitFor("FragmentSettings");
        assertEquals(activity.getString(R.string.beepoffString), text(R.id.txtBeepStatus));
        click(R.id.imgBeepBtn);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Turning the beep back on restores normal ringer mode and stores SCREEN_BEEP as true.
        assertTrue(prefs("com.renrilin.advantage").getBoolean("SCREEN_BEEP", false));

        click(R.id.imgCloseAppButton);
        // Close app finishes the activity instead of moving to another screen.
        assertTrue(activity.isFinishing());
    }
}
