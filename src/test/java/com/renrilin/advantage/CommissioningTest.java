/*
 * Drives the installer's tech-setup screens end to end on Robolectric, against a controller
 * started before each test with the wall-panel setup in place. Every screen after the main
 * activity is reached through next. next takes the intent the previous screen started, passes it
 * through a Parcel, builds the activity from it and pauses the screen under it, so extras must
 * survive parcelling as on a device. The screens list holds every controller built this way, and
 * closeScreens tears them down and resets the statics a test leaves behind. Tests finish by
 * reading the controller's stored values and request log to check what each screen sent.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrilin.advantage.zone10bw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;


/** The installer's tech setup on the wall panel (own hardware), from Settings to the controller. */
@Config(shadows = CommissioningTest.RealSleep.class)
public class CommissioningTest extends AppHarness {

    /** The sender's wait sleeps as on a device, so the controller's replies can come back meanwhile. */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            AppHarness.sleep(ms);
        }
    }

    /**
     * Controllers of the screens built by next, plus one built directly, in build order. The last
     * entry is the screen paused when the next one opens, and all are paused, stopped and
     * destroyed after each test.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @After
    public void closeScreens() throws Exception {
        // Runs after every test, including failed ones, so the statics below are reset whatever
        // state the test left.
        for (ActivityController<? extends Activity> c : screens) c.pause().stop().destroy();
        // HardwareCheck's static field outlives a single test, so it is nulled here and the next
        // test's hardware setup starts without the previous result.
        setStatic(HardwareCheck.class, "onOwnHardware", null);
        // AppStateBase.active is also static, and OwnHardwareTest asserts it becomes true on
        // launch, so it is cleared here.
        AppStateBase.active = false;
    }

    /** The wall panel: the bridge app installed, as HardwareCheck looks for it, in front of the controller. */
    @Before
    public void onOwnHardware() throws Exception {
        // Started before the wall-panel setup and before any test launches the app, so every
        // screen below talks to this controller.
        controller = startController("MY HOUSE", "0123456789AB");
        onWallPanel();
    }

    /** Settings, tech setup: the password screen. */
    private Activity openPassword() {
        launch();
        waitFor("FragmentStatus");
        // Settings and the tech-setup button belong to the main activity's fragments. Only from
        // the password screen on does each screen run as its own activity built by next.
        click(R.id.btnSettings);
        waitFor("FragmentSettings");
        click(R.id.imgTechSetupBtn);
        return next(ActivityTSPassword.class);
    }

    private Activity openLaunch() {
        // Typing the value is enough for the password screen to start ActivityTSLaunch, with no
        // button press; wrongPasswordClearsTheField shows that a different value is cleared
        // instead.
        type(openPassword(), R.id.dealerPassword, "22369");
        return next(ActivityTSLaunch.class);
    }

    /** The screen the last one started, delivered as Android delivers it (the intent parcelled). */
    private <T extends Activity> T next(Class<T> cls) {
        // A one-element array lets the lambda hand the intent out. getNextStartedActivity removes
        // the intent from the queue, so the first non-null read must be kept.
        Intent[] started = new Intent[1];
        waitUntil("start of " + cls.getSimpleName(),
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails at once if a different screen was started than the one the test expects.
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        // Writing the intent to a Parcel and reading it back rebuilds every extra. A screen that
        // works here therefore also works when its Parcelable extras arrive as new objects.
        Parcel parcel = Parcel.obtain();
        started[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the screen's class loader, the app's Parcelable extras, such as the
        // DataTSCommissioning the fresh air tests read, could not be unparcelled.
        intent.setExtrasClassLoader(cls.getClassLoader());
        // Mirrors Android's order, where the old activity pauses before the new one resumes. The
        // old one stays in screens and is only destroyed in closeScreens.
        if (!screens.isEmpty()) screens.get(screens.size() - 1).pause();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        // Lets the new screen's posted work run before the test reads its views.
        idle(200);
        return c.get();
    }

    private static void press(Activity screen, int id) {
        // performClick returns false when the view has no click listener, so a button the screen
        // never wired fails here.
        assertTrue(screen.findViewById(id).performClick());
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        // Screens react to the text after setText, and the idle gives their queued work time to
        // run, which the password checks rely on.
        idle(100);
    }

    private static String label(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The sender sends the data, waits for the controller's data to come back and opens cls. */
    private void send(Class<? extends Activity> cls) {
        // The progress bar is taken from the sender before next(cls) pauses it. Reaching cls
        // without the progress at 100 therefore fails the assertion.
        ProgressBar progress = next(ActivityTSSender.class).findViewById(R.id.progressBar);
        next(cls);
        assertEquals("confirmed by the controller's data", 100, progress.getProgress());
    }

    @Test
    public void wizardSendsEverythingEnteredToTheController() {
        // Zone 2's minimum damper is set before the wizard reads the zones, so its later
        // setZoneData request can be checked to carry 15 unchanged.
        controller.setZone(2, "minDamper", "15");
        controller.set("logoPIN", "9999"); // no logo for it: the PIN screen falls back to 1234
        Activity launch = openLaunch();
        press(launch, R.id.buttonRunWizard);
        Activity zones = next(ActivityTSNumZones.class);
        press(zones, R.id.button3Zones);
        press(zones, R.id.buttonDoneNext);
        Activity names = next(ActivityTSZoneNames.class);
        // Each name is typed and then confirmed with the keyboard's Done action; after the third,
        // the constants screen must be the one started.
        for (String name : new String[] {"LOUNGE", "KIDS & TV", "BED 1"}) {
            type(names, R.id.tsZoneName, name);
            ((EditText) names.findViewById(R.id.tsZoneName)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        Activity constants = next(ActivityTSNumConstants.class);
        press(constants, R.id.button2Constants);
        press(constants, R.id.buttonDoneNext);
        Activity constantZones = next(ActivityTSConstantZones.class);
        // Zone 3 goes to the first constant slot, which the controller later stores as
        // zsConstantZone1=3.
        press(constantZones, R.id.button3Zones);
        press(constantZones, R.id.buttonDoneNext);
        press(constantZones, R.id.buttonDoneNext); // slot 2 takes the first free zone, 1
        Activity pin = next(ActivityTSDealerPIN.class);
        type(pin, R.id.dealerPIN, "1234");
        press(pin, R.id.buttonDoneNext);
        Activity phone = next(ActivityTSDealerPhone.class);
        // The field already holds a number before typing, so the screen must show the existing
        // value rather than an empty field.
        assertEquals("0400000000", label(phone, R.id.dealerPhoneNumber));
        type(phone, R.id.dealerPhoneNumber, "0298765432");
        press(phone, R.id.buttonDoneNext);
        Activity date = next(ActivityTSDate.class);
        // Waiting for the private dateApplied flag keeps the pickers from being set before the
        // screen has applied the controller's clock.
        waitUntil("controller clock shown", () -> ReflectionHelpers.<Boolean>getField(date, "dateApplied"));
        ((DatePicker) date.findViewById(R.id.tsDatePicker)).updateDate(2026, 1, 14);
        ((TimePicker) date.findViewById(R.id.tsTimePicker)).setCurrentHour(9);
        ((TimePicker) date.findViewById(R.id.tsTimePicker)).setCurrentMinute(41);
        press(date, R.id.buttonDoneNext);
        // Done on the date screen starts the sender, which must return to the launch screen with
        // its progress at 100.
        send(ActivityTSLaunch.class);

        assertEquals("3", controller.get("numberOfZones"));
        assertEquals("2", controller.get("numberofConstantZones"));
        assertEquals("3", controller.get("zsConstantZone1"));
        assertEquals("1", controller.get("zsConstantZone2"));
        // Only two constants were chosen, so the third slot is left at 0.
        assertEquals("0", controller.get("zsConstantZone3"));
        assertEquals("1234", controller.get("logoPIN"));
        assertEquals("0298765432", controller.get("dealerPhoneNumber"));
        // DatePicker months count from zero, so index 1 passed to updateDate goes out as month=2.
        // Hours and minutes go as set.
        assertTrue(controller.requests.contains("setClock?hours=9&minutes=41&day=14&month=2&year=2026&dow=6"));
        assertEquals("LOUNGE", controller.zone(1, "name"));
        // The '&' typed in the name is stored as '+', since a bare '&' would split the request's
        // query parameters.
        assertEquals("KIDS + TV", controller.zone(2, "name"));
        assertEquals("BED 1", controller.zone(3, "name"));
        assertEquals("15", controller.zone(2, "minDamper"));
        // Zone 2's request carries the damper values the wizard read, so the 15 set at the start
        // survives the send.
        assertTrue(controller.requests.contains("setZoneData?zone=2&maxDamper=100&minDamper=15"));
    }

    @Test
    public void sendTheControllerNeverConfirmsEndsOnFailed() {
        Activity launch = openLaunch();
        // Stopped only after the launch screen is open, so the earlier screens got their data and
        // only the sender's wait finds no reply.
        controller.stop();
        press(launch, R.id.buttonAdvanced);
        press(next(ActivityTSAdvancedMenu.class), R.id.buttonBalanceZones);
        press(next(ActivityTSBalanceZones.class), R.id.buttonDoneNext);
        Activity sender = next(ActivityTSSender.class);
        // When no confirmation comes back, the Failed button shows and the progress bar is gone.
        waitUntil("Failed", () -> sender.findViewById(R.id.buttonFailed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, sender.findViewById(R.id.progressBar).getVisibility());
        press(sender, R.id.buttonFailed);
        // Read directly instead of through next, so the main activity is only checked as the
        // target and not built again.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordClearsTheField() {
        Activity password = openPassword();
        type(password, R.id.dealerPassword, "22368");
        // A wrong value is cleared rather than kept in the field.
        assertEquals("", label(password, R.id.dealerPassword));
        // After a further wait no screen has been started, so the wrong value never opens the
        // launch screen.
        idle(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void balancedDampersReachTheController() {
        press(openLaunch(), R.id.buttonAdvanced);
        press(next(ActivityTSAdvancedMenu.class), R.id.buttonBalanceZones);
        Activity balance = next(ActivityTSBalanceZones.class);
        // The balance screen starts on zone 1, and buttonNextZone moves it to zone 2. Only zone
        // 2's dampers change, and zone 1 keeps maxDamper 100.
        press(balance, R.id.buttonNextZone);
        // Each press is a step of 5, so one press each gives min 5 % and max 95, as the controller
        // values below confirm.
        press(balance, R.id.buttonMoreMin);
        press(balance, R.id.buttonLessMax);
        assertTrue(label(balance, R.id.tvMinDamper), label(balance, R.id.tvMinDamper).contains("5 %"));
        press(balance, R.id.buttonDoneNext);
        send(ActivityTSAdvancedMenu.class);
        assertEquals("5", controller.zone(2, "minDamper"));
        assertEquals("95", controller.zone(2, "maxDamper"));
        assertEquals("100", controller.zone(1, "maxDamper"));
    }

    @Test
    public void activationCodeIsSentOnlyWhenBothEntriesMatch() {
        press(openLaunch(), R.id.buttonAdvanced);
        press(next(ActivityTSAdvancedMenu.class), R.id.buttonActivationCode);
        type(next(ActivityTSActivationCode1.class), R.id.activationCode, "4321");
        Activity confirm = next(ActivityTSActivationCode2.class);
        // A second entry that differs shows the fail panel and keeps the match panel hidden.
        type(confirm, R.id.activationCode, "4312");
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.llCodeFail).getVisibility());
        assertTrue(confirm.findViewById(R.id.llCodesMatch).getVisibility() != View.VISIBLE);
        // buttonCodeFail goes back to the first entry screen to start over.
        press(confirm, R.id.buttonCodeFail);
        type(next(ActivityTSActivationCode1.class), R.id.activationCode, "5678");
        confirm = next(ActivityTSActivationCode2.class);
        type(confirm, R.id.activationCode, "5678");
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.llCodesMatch).getVisibility());
        press(confirm, R.id.buttonCodesMatch);
        send(ActivityTSAdvancedMenu.class);
        assertEquals("5678", controller.activationCode());
        assertEquals("1", controller.get("activationCodeStatus"));
        // No request of any kind carried the first, mismatched code.
        assertTrue(controller.requests.stream().noneMatch(r -> r.contains("activationCode=4321")));
    }

    @Test
    public void temperatureSensorsShowTheControllersZoneData() {
        press(openLaunch(), R.id.buttonAdvanced);
        Activity menu = next(ActivityTSAdvancedMenu.class);
        // a sensor reports a low battery after Settings read the zones
        controller.setZone(2, "hasLowBatt", "1");
        // Zone 3's clash flag is expected to show the long sensor error on its button.
        controller.setZone(3, "tempSensorClash", "1");
        press(menu, R.id.buttonTemperatureSensors);
        Activity sensors = next(ActivityTSTemperatureSensors.class);
        String battery = sensors.getString(R.string.tsCheckBatteryWarning);
        // Waits on zone 2's label because its battery flag was set after Settings read the zones,
        // so only a fresh read of the controller's zone data can show it.
        waitUntil("zone 2's battery warning", () -> label(sensors, R.id.button2Zones).contains(battery));
        assertTrue(label(sensors, R.id.button1Zone).contains(sensors.getString(R.string.tsSensorOK)));
        assertTrue(label(sensors, R.id.button3Zones).contains(sensors.getString(R.string.tsSensorErrorLong)));
        assertEquals(View.INVISIBLE, sensors.findViewById(R.id.button7Zones).getVisibility());
    }

    /** Opened without the wizard's data, as onCreate allows: a zone's report shows nothing. */
    @Test
    public void temperatureSensorsWithoutCommissioningDataKeepZonesHidden() {
        // Built with no intent, and so with no COMMISSIONING_DATA extra, and added to screens so
        // closeScreens still tears it down.
        ActivityController<ActivityTSTemperatureSensors> c = Robolectric.buildActivity(ActivityTSTemperatureSensors.class).setup();
        screens.add(c);
        // A low-battery report is handed straight to updateZone instead of coming from the
        // controller.
        DataZoneData zone = new DataZoneData(2);
        zone.lowBattery = true;
        c.get().updateZone(zone);
        idle(200);
        // Without the wizard's data, even a low battery leaves the zone's button invisible.
        assertEquals(View.INVISIBLE, c.get().findViewById(R.id.button2Zones).getVisibility());
    }

    /** Enable, then the system's back: opened again, Done sends the stored state, not the abandoned tap. */
    @Test
    public void freshAirDoneWithoutATapSendsTheStoredState() {
        press(openLaunch(), R.id.buttonAdvanced);
        Activity menu = next(ActivityTSAdvancedMenu.class);
        // The commissioning data the menu received is used to open the fresh air screen both
        // times.
        DataTSCommissioning data = menu.getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");
        BaseActivity.launchActivity(menu, ActivityTSFreshAir.class, data);
        Activity freshAir = next(ActivityTSFreshAir.class);
        // Enable is tapped and then back leaves without Done, so the tap is abandoned.
        press(freshAir, R.id.buttonFreshAirEnable);
        freshAir.onBackPressed();
        BaseActivity.launchActivity(menu, ActivityTSFreshAir.class, data);
        press(next(ActivityTSFreshAir.class), R.id.buttonDoneNext);
        send(ActivityTSAdvancedMenu.class);
        // FAstatus=0 shows the abandoned enable was not kept; the full request log is the failure
        // message.
        assertTrue(controller.requests.toString(), controller.requests.contains("setSystemData?FAstatus=0"));
    }

    @Test
    public void freshAirStateReachesTheController() {
        press(openLaunch(), R.id.buttonAdvanced);
        Activity menu = next(ActivityTSAdvancedMenu.class);
        // Only MyAir4 and MyAir4i offer it, systems this zone10 build does not open: the menu's data
        // goes to the fresh air screen as the menu's button would send it.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.buttonFreshAir).getVisibility());
        // The menu's own COMMISSIONING_DATA extra is passed on unchanged, so the fresh air screen
        // gets what the menu has.
        BaseActivity.launchActivity(menu, ActivityTSFreshAir.class, menu.getIntent().getParcelableExtra(
                "com.renrilin.advantage.COMMISSIONING_DATA"));
        Activity freshAir = next(ActivityTSFreshAir.class);
        press(freshAir, R.id.buttonFreshAirEnable);
        press(freshAir, R.id.buttonDoneNext);
        send(ActivityTSAdvancedMenu.class);
        // Enable followed by Done is stored at the controller as FAstatus 1.
        assertEquals("1", controller.get("FAstatus"));
    }
}
