/*
 * Tests the status screen: what it shows from the controller's values; its power, fresh-air and
 * timer buttons; navigation by swipe, buttons and back; and the no-sensor screen after repeated
 * AA4 codes. Most steps change a value at the controller and then wait for the next poll to update
 * the view. That is why each check follows a waitUntil or waitReal instead of reading the view at
 * once. Helpers send a swipe, read a timer row's two labels, and press back and wait for the
 * expected screen.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

import org.junit.Test;

import java.util.function.BooleanSupplier;

public class StatusScreenTest extends AppHarness {

    private void swipe(float fromX, float toX) {
        View swipeView = view(R.id.swipe_detect_view);
        long t = SystemClock.uptimeMillis();
        swipeView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        // Four evenly spaced moves 20 ms apart: from 700 to 100 they land at 550, 400, 250 and
        // 100. The finger lifts at 100 ms, and idling 600 ms lets the transition finish.
        for (int i = 1; i <= 4; i++) {
            float x = fromX + (toX - fromX) * i / 4;
            swipeView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 5, 0));
        }
        swipeView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 5, 0));
        idle(600);
    }

    /**
     * Waits for replies without moving the app's clock: as another app of the code, the dealer
     * logo swap due 10 s after the status screen opens would not find that app's drawables here.
     */
    private void waitReal(String what, BooleanSupplier condition) {
        // The limit is 20 s of wall-clock time. Each round runs the main-looper tasks that are
        // ready, then sleeps 50 ms so replies from the controller can arrive.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
    }

    private String timerRow(int id) {
        ViewGroup row = (ViewGroup) view(id);
        // Joins the row's first two labels with '|', as in ON TIMER|not set, so one string match
        // checks both.
        return ((TextView) row.getChildAt(0)).getText() + "|" + ((TextView) row.getChildAt(1)).getText();
    }

    private void back(String expected) {
        activity.onBackPressed();
        waitFor(expected);
    }

    @Test
    public void statusShowsTheControllerAndSwitchesItsPower() throws Exception {
        controller = startController("MY HOUSE", "0123456789AB");
        controller.set("mode", "2");
        controller.set("fanSpeed", "3");
        controller.set("centralDesiredTemp", "22.0");
        openController();
        String shown = texts();
        // mode 2, fanSpeed 3 and centralDesiredTemp 22.0 show as Heating, High fan and Set to 22°,
        // after Off.
        assertTrue(shown, shown.contains("Off\nSet to 22°\nHeating\nHigh fan"));
        ImageView logo = (ImageView) view(R.id.imgLogo1);
        assertEquals(R.drawable.dealer_1234, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view(R.id.layoutSetting).getVisibility());
        // Without zoneStationHasUnitControl the power button stays hidden and the settings panel
        // is shown.
        assertEquals(View.GONE, view(R.id.imgPowerBtn).getVisibility());

        // a controller with unit control gets the power button
        controller.set("zoneStationHasUnitControl", "1");
        waitUntil("power button", () -> view(R.id.imgPowerBtn).getVisibility() == View.VISIBLE);
        click(R.id.imgPowerBtn);
        waitUntil("power on", () -> "1".equals(controller.get("airconOnOff")));
        assertEquals("On", text(R.id.asOnOff));
        // Switching on also sends a setZoneTimer with all times zero and scheduleStatus 0.
        assertTrue(controller.requests.contains("setZoneTimer?startTimeHours=0&startTimeMinutes=0&endTimeHours=0&endTimeMinutes=0&scheduleStatus=0"));
        click(R.id.imgPowerBtn);
        waitUntil("power off", () -> "0".equals(controller.get("airconOnOff")));
        assertEquals("Off", text(R.id.asOnOff));

        // a fault code from the controller turns the settings panel into the warning panel
        controller.set("airConErrorCode", "AA2");
        // Any code other than 0000 replaces the settings panel with the warning panel; setting
        // 0000 again brings the settings panel back.
        waitUntil("warning panel", () -> view(R.id.layoutWarning).getVisibility() == View.VISIBLE);
        assertEquals("Warning", text(R.id.tvSettingsWarnings));
        click(R.id.buttonWarning);
        waitFor("FragmentSettings");
        assertTrue(texts().contains("Unit fault AA2"));
        back("FragmentStatus");
        controller.set("airConErrorCode", "0000");
        waitUntil("settings panel", () -> view(R.id.layoutSetting).getVisibility() == View.VISIBLE);
    }

    @Test
    public void swipesAndButtonsLeadToEachScreenAndBackReturns() throws Exception {
        openController();
        // 700 to 100 is a leftward drag: from status it reaches zones and from zones it returns to
        // status, and a rightward drag from status also reaches zones.
        swipe(700, 100);
        waitFor("FragmentZones");
        swipe(700, 100);
        waitFor("FragmentStatus");
        swipe(100, 700);
        waitFor("FragmentZones");
        back("FragmentStatus");
        // Matched by index: each button must open the screen at the same position in screens, and
        // back must always lead to status.
        int[] buttons = {R.id.btnZones, R.id.btnPrograms, R.id.btnSettings};
        String[] screens = {"FragmentZones", "FragmentPrograms", "FragmentSettings"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            waitFor(screens[i]);
            back("FragmentStatus");
        }
    }

    /** Fresh air and the sensor warning belong to the apps whose controllers report them (zone10 drops both). */
    @Test
    public void freshAirSwitchesAndAnUnsetSensorRaisesTheWarningPanel() throws Exception {
        openAs("com.renrilin.advantage.myair4", 14);
        controller.set("FAstatus", "1");
        controller.set("tempSensorNotConfigured", "1");
        waitReal("fresh air off button", () -> view(R.id.btnFreshAirOff).isShown());
        // The unset sensor raises the warning panel by the time the off button shows; clearing
        // tempSensorNotConfigured at the end brings the settings panel back.
        assertEquals(View.VISIBLE, view(R.id.layoutWarning).getVisibility());
        // FAstatus 1 shows the off button; pressing it sends 2 and shows the on button, and
        // pressing that sends 1 again.
        click(R.id.btnFreshAirOff);
        waitReal("fresh air on", () -> "2".equals(controller.get("FAstatus")));
        assertTrue(view(R.id.btnFreshAirOn).isShown());
        click(R.id.btnFreshAirOn);
        waitReal("fresh air off", () -> "1".equals(controller.get("FAstatus")));
        assertTrue(view(R.id.btnFreshAirOff).isShown());
        controller.set("tempSensorNotConfigured", "0");
        waitReal("settings panel", () -> view(R.id.layoutSetting).getVisibility() == View.VISIBLE);
    }

    /** The on and off timers, on the status screen of the apps whose controllers run the unit. */
    @Test
    public void timersAreSetAndClearedAndShownFromTheController() throws Exception {
        openAs("com.renrilin.advantage.myair4", 14);
        assertEquals("ON TIMER|not set", timerRow(R.id.layoutOnTimer));
        // the timers count from the controller's clock, which the first poll after opening reports
        waitReal("controller's clock", () -> activity.clockData.day != 0);
        click(R.id.layoutOnTimer);
        waitReal("on timer", () -> "1".equals(controller.zoneTimer("scheduleStatus")));
        // A new on timer is due in 30 minutes; the pattern also accepts 29, which leaves room for
        // a minute boundary to pass while waiting.
        assertTrue(timerRow(R.id.layoutOnTimer), timerRow(R.id.layoutOnTimer).matches("ON IN\\|(29|30) mins"));
        click(R.id.layoutClearTimer);
        waitReal("cleared", () -> "0".equals(controller.zoneTimer("scheduleStatus")));
        assertEquals("ON TIMER|not set", timerRow(R.id.layoutOnTimer));

        // an on timer set at the controller shows once it reports it
        int start = activity.clockData.hour * 60 + activity.clockData.minute + 150;
        // Sent straight to the controller rather than through the app, so the row changes only
        // once the app polls it.
        controller.reply("setZoneTimer?startTimeHours=" + start / 60 % 24 + "&startTimeMinutes=" + start % 60
                + "&endTimeHours=0&endTimeMinutes=0&scheduleStatus=1");
        waitReal("controller's timer", () -> timerRow(R.id.layoutOnTimer).equals("ON IN|2 hours"));

        // switching the unit on clears the timers and shows the off timer row, which sets an off timer
        click(R.id.imgPowerBtn);
        waitReal("power on", () -> "1".equals(controller.get("airconOnOff")));
        assertTrue(view(R.id.layoutOffTimer).isShown());
        click(R.id.layoutOffTimer);
        // scheduleStatus 1 marks an on timer and 2 an off timer, as the waits here and above show.
        waitReal("off timer", () -> "2".equals(controller.zoneTimer("scheduleStatus")));
        assertTrue(timerRow(R.id.layoutOffTimer), timerRow(R.id.layoutOffTimer).matches("OFF IN\\|(29|30) mins"));
    }

    @Test
    public void fifteenAA4CodesInARowShowTheNoSensorScreenAndOkReturns() throws Exception {
        openController();
        controller.set("airConErrorCode", "AA4");
        // Fifteen discovery replies, each carrying AA4 and 100 ms apart, come before the no-sensor
        // screen is expected.
        for (int reply = 1; reply <= 15; reply++) {
            discover(controller);
            idle(100);
        }
        waitFor("FragmentNoTempSensors");
        // The code is cleared before OK is pressed, so the status screen is reached with no fault
        // pending.
        controller.set("airConErrorCode", "0000");
        click(R.id.imgOKButtton);
        waitFor("FragmentStatus");
    }
}
