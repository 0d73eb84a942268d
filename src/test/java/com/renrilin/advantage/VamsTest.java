/*
 * Runs the app as if on a VAMS wall panel by setting Build.MODEL, so requests go through the UART
 * bridge. restore puts the model back and clears the static panel flags, the DataLogger system id
 * and the zone warnings that a test leaves behind. The tests cover a low-battery zone that appears
 * after opening, which is logged and shown on the warning panel; a silent controller, which leads
 * to FragmentLoadingNoMyUsb; and a VAMS model without its hardware, which finishes at launch.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;

import com.renrilin.advantage.zone10bw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;


/** The search and polls on a VAMS wall panel (own hardware): requests go through the UART bridge stand-in. */
public class VamsTest extends AppHarness {

    private String model;

    @Before
    public void onVamsPanel() throws Exception {
        // Saved so restore can put the real value back; otherwise the static field would stay
        // changed for later tests.
        model = Build.MODEL;
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "PIC7KS-VAMS");
        controller = startController("PANEL HOUSE", "0123456789AB");
    }

    @After
    public void restore() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        setStatic(HardwareCheck.class, "onOwnHardware", null);
        AppStateBase.active = false;
        setStatic(DataLogger.class, "systemId", "");
        ((Map<?, ?>) ReflectionHelpers.getStaticField(DataLogger.class, "zoneWarnings")).clear();
    }

    @Test
    public void lowBatteryZoneIsLoggedAndWarned() throws Exception {
        onWallPanel();
        // Zone 2 is already low at launch, yet the warning checked below names only zone 4, the
        // zone that went low afterwards.
        controller.setZone(2, "hasLowBatt", "1");
        launch();
        waitFor("FragmentStatus");
        assertTrue(AppStateBase.active);
        assertEquals("PANEL HOUSE", activity.statusData.airconName);
        // a battery runs low after the panel opened: the bridge keeps relaying the zones
        controller.setZone(4, "hasLowBatt", "1");
        waitUntil("low battery logged", () -> !DataLogger.getEntries().isEmpty());
        String warning = "4. ZONE 4: " + activity.getString(R.string.tsLowBatteryWarning);
        assertEquals(warning + "\n", DataLogger.getWarnings());
        waitUntil("warning panel", () -> view(R.id.layoutWarning).getVisibility() == View.VISIBLE);

        click(R.id.layoutWarning);
        waitFor("FragmentSettings");
        assertTrue(texts(), texts().contains(warning));
    }

    @Test
    public void silentControllerOnOwnHardwareShowsNoUsbScreen() {
        onWallPanel();
        controller.stop();
        launch();
        waitFor("FragmentLoadingNoMyUsb");
    }

    @Test
    public void vamsPanelWithoutItsHardwareCloses() {
        // Without onWallPanel the VAMS model alone leads launch to finish the activity.
        launch();
        assertTrue(activity.isFinishing());
    }
}
