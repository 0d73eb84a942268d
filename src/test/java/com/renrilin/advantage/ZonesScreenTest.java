package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

import org.junit.Test;

public class ZonesScreenTest extends AppHarness {

    /**
     * Only zones 1 to 6 work here: zone maps to layouts[zone - 1], so zone 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    private View zoneView(int zone, int id) {
        int[] layouts = {R.id.zone_1, R.id.zone_2, R.id.zone_3, R.id.zone_4, R.id.zone_5, R.id.zone_6};
        return view(layouts[zone - 1]).findViewById(id);
    }

    private void press(int zone, int id) {
        zoneView(zone, id).performClick();
        idle(300);
    }

    private String shown(int zone, int id) {
        return ((TextView) zoneView(zone, id)).getText().toString();
    }

    private void openZones() {
        click(R.id.btnZones);
        waitFor("FragmentZones");
    }

    @Test
    public void zonesSwitchAdjustWarnAndHelp() throws Exception {
        controller = startController("MY HOUSE", "0123456789AB");
        controller.setZone(2, "desiredTemp", "29");
        controller.setZone(3, "hasClimateControl", "0");
        controller.setZone(4, "tempSensorClash", "1");
        controller.setZone(5, "hasLowBatt", "1");
        openController();
        openZones();
        assertEquals("ZONE 1", shown(1, R.id.txtZoneName));

        press(1, R.id.imgZoneBtn);
        waitUntil("zone 1 off", () -> "0".equals(controller.zone(1, "setting")));
        assertEquals("OFF", shown(1, R.id.txtZoneDegree));
        press(1, R.id.layoutAdjustPlus); // + on a zone that is off turns it on
        waitUntil("zone 1 on", () -> "1".equals(controller.zone(1, "setting")));

        press(2, R.id.layoutAdjustPlus);
        waitUntil("zone 2 at 30", () -> "30".equals(controller.zone(2, "desiredTemp")));
        press(2, R.id.layoutAdjustPlus); // + at the maximum stays at the maximum
        assertEquals("30°", shown(2, R.id.txtZoneDegree));
        press(2, R.id.layoutAdjustMinus);
        waitUntil("zone 2 at 29", () -> "29".equals(controller.zone(2, "desiredTemp")));

        assertEquals("100%", shown(3, R.id.txtZoneDegree));
        press(3, R.id.layoutAdjustMinus);
        waitUntil("zone 3 at 90%", () -> "90".equals(controller.zone(3, "userPercentSetting")));
        assertEquals("90%", shown(3, R.id.txtZoneDegree));

        assertEquals("Sensor clash", shown(4, R.id.txtZoneWarn));
        assertEquals("Low battery", shown(5, R.id.txtZoneWarn));
        assertEquals(View.GONE, zoneView(6, R.id.txtZoneWarn).getVisibility());

        click(R.id.imgHelpBtn);
        waitFor("FragmentZonesHelp");
        click(R.id.imgBackBtn);
        waitFor("FragmentZones");
        activity.onBackPressed();
        waitFor("FragmentStatus");
    }

    /** MyZone and motion belong to the apps whose controllers have them (zone10 has neither). */
    @Test
    public void myZoneMotionAndMyZoneHelp() throws Exception {
        controller = null;
        // ACinfo and zone 3's motion state are set before discover, so they are in place when the
        // app first reads the controller.
        openAs("com.renrilin.advantage.myair4", 14);
        controller.set("ACinfo", "1");
        controller.setZone(3, "motionCurrentState", "1");
        discover(controller);
        waitUntil("MyZone reported", () -> activity.statusData.hasMyZone());
        openZones();
        waitUntil("motion shown", () -> zoneView(3, R.id.llECOLayout).isShown());

        zoneView(2, R.id.imgZoneBtn).performLongClick();
        waitUntil("MyZone 2", () -> "2".equals(controller.get("unitControlTempsSetting")));
        assertTrue(zoneView(2, R.id.imgMyZoneMark).isShown());
        press(2, R.id.imgZoneBtn); // the MyZone cannot be switched off
        assertEquals("1", controller.zone(2, "setting"));

        press(3, R.id.llECOLayout);
        waitUntil("motion off", () -> "2".equals(controller.zone(3, "motionCurrentState")));
        press(3, R.id.llECOLayout);
        waitUntil("motion on", () -> "1".equals(controller.zone(3, "motionCurrentState")));

        click(R.id.imgMHelpBtn);
        waitFor("FragmentZonesMyZoneHelp");
        assertTrue(texts().contains("MAIN BED"));
        activity.onBackPressed();
        waitFor("FragmentZones");
    }
}
