/*
 * Launches the app on the wall panel with a controller already running. It checks that changes
 * made at the controller reach the status and zone screens, and that a controller which stops
 * answering leads to the no-USB screen. The @Before method asserts AppStateBase.active, so each
 * test starts with the app open on the status screen.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

import org.junit.Before;
import org.junit.Test;

/** On the wall tablet the bridge keeps relaying the controller's replies to the open system. */
public class OwnHardwareTest extends AppHarness {

    @Before
    public void openOnWallPanel() throws Exception {
        controller = startController("MY HOUSE", "0123456789AB");
        onWallPanel();
        launch();
        waitFor("FragmentStatus");
        assertTrue(AppStateBase.active);
    }

    @Test
    public void changesAtTheControllerReachTheStatusAndZonesScreens() {
        // Set temperature and mode show as one text; the opening state reads Cooling, and mode 2
        // is expected to read Heating.
        assertTrue(texts(), texts().contains("Set to 24°\nCooling"));
        controller.set("mode", "2");
        controller.set("centralDesiredTemp", "19.0");
        waitUntil("status refreshed", () -> texts().contains("Set to 19°\nHeating"));

        click(R.id.btnZones);
        waitFor("FragmentZones");
        TextView zone3 = view(R.id.zone_3).findViewById(R.id.txtZoneDegree);
        assertEquals("24°", zone3.getText().toString());
        controller.setZone(3, "setting", "0");
        // The zone's degree text reads OFF once its setting is 0.
        waitUntil("zone 3 off", () -> "OFF".equals(zone3.getText().toString()));
    }

    @Test
    public void controllerThatStopsAnsweringShowsNoUsbScreen() {
        controller.stop();
        waitFor("FragmentLoadingNoMyUsb");
    }
}
