/*
 * Runs as another app built from the same code, against a type 14 controller. It sets mode, fan
 * and target through the aircon screen, then checks what the controller stores and what the status
 * screen shows.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrilin.advantage.zone10bw.R;

import org.junit.Test;

public class AirconScreenTest extends AppHarness {

    /** Aircon is a screen of the apps whose controllers run the unit (not zone10, which skips it). */
    @Test
    public void airconSetsModeFanAndTargetWithinTheControllersLimits() throws Exception {
        openAs("com.renrilin.advantage.myair4", 14);
        controller.set("centralDesiredTemp", "29.0");
        // A second probe after openAs, so the 29.0 set after the controller started is read before
        // the screen opens.
        discover(controller);
        waitUntil("target 29", () -> activity.statusData.desiredTemp == 29f);
        click(R.id.btnAirCon);
        waitFor("FragmentAircon");
        assertEquals("29°", text(R.id.txtTargetTemp));

        click(R.id.imgOnBtn);
        click(R.id.imgHeatBtn);
        click(R.id.imgHighBtn);
        click(R.id.layoutAdjustPlus);
        waitUntil("commands", () -> "30".equals(controller.get("centralDesiredTemp")));
        assertEquals("1", controller.get("airconOnOff"));
        assertEquals("2", controller.get("mode"));
        assertEquals("3", controller.get("fanSpeed"));

        // + at the controller's maximum (30) stays at 30 and sends nothing
        int sent = controller.requests.size();
        click(R.id.layoutAdjustPlus);
        assertEquals("30°", text(R.id.txtTargetTemp));
        idle(300);
        assertTrue(controller.requests.subList(sent, controller.requests.size()).stream().noneMatch(r -> r.contains("centralDesiredTemp")));
        click(R.id.layoutAdjustMinus);
        waitUntil("29 again", () -> "29".equals(controller.get("centralDesiredTemp")));

        click(R.id.imgBackBtn);
        waitFor("FragmentStatus");
        String shown = texts();
        // The status screen lists on state, target, mode and fan speed on consecutive lines.
        assertTrue(shown, shown.contains("On\nSet to 29°\nHeating\nHigh fan"));
    }
}
