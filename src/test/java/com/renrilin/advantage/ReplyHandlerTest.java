/*
 * Checks how ReplyHandler turns controller replies into app state by feeding it the controller's
 * reply text directly. Each feed builds a getSystemData request whose target is a fresh device at
 * the controller's port while the search runs, or the open localSystem otherwise. It then runs a
 * ReplyHandler on the current thread. Values are set at the controller first so its reply carries
 * them, and the assertions read the parsed results from the activity and AppStateBase.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrilin.advantage.zone10bw.R;

import org.junit.Test;

/** Replies as the controller stand-in sends them, handed to ReplyHandler as RequestThread does. */
public class ReplyHandlerTest extends AppHarness {

    private void feed(String reply) {
        DataHttpRequest request = new DataHttpRequest("getSystemData", "");
        DeviceInfo device = new DeviceInfo();
        device.ipAddress = "127.0.0.1";
        device.port = String.valueOf(controller.port());
        // While the search runs, the reply is tied to a newly found device; once a system is open
        // it is tied to localSystem.
        request.target.setDevice(activity.running ? device : activity.localSystem);
        ReplyHandler handler = new ReplyHandler(activity);
        handler.setReply(reply.getBytes(), request);
        // run is called directly, so parsing finishes before the assertions without waiting on
        // another thread.
        handler.run();
    }

    @Test
    public void eachGetReplyReachesTheOpenSystemsState() throws Exception {
        openController();
        controller.set("name", "BEACH HOUSE");
        controller.set("fanSpeed", "3");
        controller.set("filterCleanWarning", "1");
        controller.set("centralDesiredTemp", "21.5");
        controller.set("MyAppRev", "10."); // a version with no minor digits
        controller.setZone(3, "name", "BED+BATH");
        controller.setZone(3, "setting", "0");
        controller.setZone(3, "desiredTemp", "19");
        controller.setZone(3, "hasLowBatt", "1");
        // Set requests given to reply store schedule, timer and clock values at the controller, so
        // the matching get replies return them.
        controller.reply("setScheduleData?schedule=2&name=NIGHT&day=1000001&startHours=22&zones=0010000000");
        controller.reply("setZoneTimer?startTimeHours=7&endTimeMinutes=45&scheduleStatus=3");
        controller.reply("setClock?year=2031&month=6&day=15&hours=8&minutes=30");

        feed(controller.reply("getSystemData"));
        assertEquals("BEACH HOUSE", activity.statusData.airconName);
        assertEquals(3, (int) activity.statusData.fanSpeed);
        assertTrue(activity.statusData.filterCleanWarning);
        assertEquals(21.5f, activity.statusData.desiredTemp, 0.01f);
        assertEquals("1234", activity.statusData.accessPin);
        // '10.' reads as 10.0, a missing minor part becoming 0.
        assertEquals("10.0", activity.statusData.firmwareVersion.toString());
        controller.set("MyAppRev", "9.1.2"); // a second dot: the version is not read
        feed(controller.reply("getSystemData"));
        // A version that cannot be read falls back to 0.0.
        assertEquals("0.0", activity.statusData.firmwareVersion.toString());

        feed(controller.reply("getZoneData?zone=3"));
        DataZoneData zone = activity.zones.get(3);
        // The '+' in the reply's zone name becomes '&'.
        assertEquals("BED&BATH", zone.name);
        // A setting of 0 reads as not enabled.
        assertFalse(zone.enabled);
        assertEquals(19, (int) zone.desiredTemp);
        // 22.5 is the controller's own value, since no actual temperature was set here.
        assertEquals(22.5f, zone.actualTemp, 0.01f);
        assertTrue(zone.lowBattery);

        feed(controller.reply("getScheduleData?schedule=2"));
        DataScheduleData schedule = activity.schedules.get(2);
        assertEquals("NIGHT", schedule.label);
        // day=1000001 sets the first and seventh flags, and activeDays is indexed from 1.
        assertTrue(schedule.activeDays[1] && schedule.activeDays[7] && !schedule.activeDays[2]);
        assertEquals(22, (int) schedule.onHour);
        // zones=0010000000 sets only the third of ten, and activeZones runs from 1 to 10.
        assertTrue(schedule.activeZones[3] && !schedule.activeZones[1] && !schedule.activeZones[10]);

        feed(controller.reply("getZoneTimer"));
        assertEquals(3, (int) activity.zoneTimer.scheduleStatus);
        assertEquals(7, (int) activity.zoneTimer.startHours);
        assertEquals(45, (int) activity.zoneTimer.endMinutes);

        feed(controller.reply("getClock"));
        DataClockData clock = AppStateBase.clockData;
        assertEquals("2031-6-15 8", clock.year + "-" + clock.month + "-" + clock.day + " " + clock.hour);
        assertEquals(7, (int) clock.dayOfWeek); // a Sunday
    }

    @Test
    public void unauthenticatedReplyAsksTheSystemAgainAndOpensIt() throws Exception {
        controller = startController("MY HOUSE", "0123456789AB");
        launch();
        // The reply is made unauthenticated by changing that tag's value from 1 to 0.
        String reply = controller.reply("getSystemData").replace("<authenticated>1<", "<authenticated>0<");
        // Cleared so that a getSystemData in the log can only come from the handler asking again.
        controller.requests.clear();
        feed(reply);
        waitFor("FragmentStatus");
        assertTrue(controller.requests.contains("getSystemData"));
        assertEquals("MY HOUSE", activity.statusData.airconName);
    }

    @Test
    public void jsonEnvelopeShowsTheIncompatibleScreen() throws Exception {
        controller = startController("MY HOUSE", "0123456789AB");
        // The controller answers in a JSON envelope instead of its XML replies.
        controller.json = true;
        launch();
        discover(controller);
        waitFor("FragmentInCompatible");
        // The system's type and version are still read from it and shown on the incompatible
        // screen.
        assertEquals("zone10", activity.localSystem.airconType);
        assertEquals("2.1", activity.localSystem.serverAddress);
        assertEquals("CB Version: 2.1", text(R.id.tvCbVersion));
    }
}
