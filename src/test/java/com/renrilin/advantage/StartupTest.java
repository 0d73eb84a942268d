/*
 * Checks that the app stays on the loading screen until a controller answers discovery, then opens
 * the status screen filled from that controller's MAC address and name.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest extends AppHarness {

    @Test
    public void firstSystemReplyOpensItsStatusScreen() throws Exception {
        controller = startController("MY HOUSE", "0123456789AB");
        launch();
        assertEquals("FragmentLoading", screen());
        discover(controller);
        waitFor("FragmentStatus");
        assertEquals("0123456789AB", activity.localSystem.macAddress);
        assertEquals("MY HOUSE", activity.statusData.airconName);
    }
}
