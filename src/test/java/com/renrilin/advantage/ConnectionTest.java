/*
 * Runs the app on the phone path, where it searches the network for controllers, and checks what
 * follows from what it finds. It covers the no-Wi-Fi and no-devices screens, a choice list for two
 * controllers, polls picking up controller changes, and the search restarting after repeated Wi-Fi
 * timeouts. A second controller, when one is started, is held in second and stopped after each
 * test. Tests read the activity's fields, such as running, requestCounter, discoveredSystems,
 * remoteSystems and statusData, to check the state the screens are built on.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.ControllerStandIn;

/** The search for a controller and the open system's polls, on the phone (not on own hardware). */
public class ConnectionTest extends AppHarness {

    /**
     * Only set by the two-controller test and null otherwise, hence the check in stopSecond.
     */
    private ControllerStandIn second;

    @After
    public void stopSecond() {
        if (second != null) second.stop();
    }

    @Test
    public void controllerChangesShowByTheNextPoll() throws Exception {
        openController();
        // The new temperature must not already show, or the wait below would pass without any
        // poll.
        assertFalse(texts().contains("20°"));
        controller.set("centralDesiredTemp", "20.0");
        waitUntil("new set temperature", () -> texts().contains("20°"));

        click(R.id.btnZones);
        waitFor("FragmentZones");
        String off = activity.getString(R.string.offString);
        // Zone 2 must not already read off, for the same reason.
        assertFalse(texts().contains(off));
        controller.setZone(2, "setting", "0");
        controller.setZone(3, "desiredTemp", "19");
        waitUntil("zone 2 off", () -> texts().contains(off));
        waitUntil("zone 3 at 19", () -> texts().contains("19°"));
    }

    @Test
    public void noWifiScreenThenSearchResumesWhenNetworkReturns() throws Exception {
        // The active network is kept for later, then set to null so the app sees no connection at
        // launch.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        controller = startController("MY HOUSE", "0123456789AB");
        launch();
        waitFor("FragmentLoadingNoWifi");
        assertTrue(texts().contains("No Wi-Fi connection."));

        shadowOf(cm).setActiveNetworkInfo(mobile);
        // Restoring the network alone does not notify the app. The connectivity broadcast does,
        // and the search resumes on it.
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor("FragmentLoading");
        // The controller is only discovered after the search resumes, so the status screen comes
        // from the second search.
        discover(controller);
        waitFor("FragmentStatus");
        assertEquals("MY HOUSE", activity.statusData.airconName);
    }

    @Test
    public void nothingFoundShowsNoDevicesScreen() {
        launch();
        waitFor("FragmentLoadingNoMyApp");
        assertTrue(activity.discoveredSystems.isEmpty());
        view(R.id.webView);
    }

    @Test
    public void twoControllersAreListedAndThePickedOneOpens() throws Exception {
        controller = startController("MY HOUSE", "0123456789AB");
        second = startController("BEACH HOUSE", "BA9876543210");
        launch();
        discover(controller);
        discover(second);
        // Two discovered controllers lead to the choice list instead of opening one.
        waitFor("FragmentChooseSystem");
        String shown = texts();
        assertTrue(shown, shown.contains("MY HOUSE") && shown.contains("BEACH HOUSE"));

        rowOf("BEACH HOUSE").findViewById(R.id.imgSystemBtn).performClick();
        waitFor("FragmentStatus");
        assertEquals("BA9876543210", activity.localSystem.macAddress);
        assertEquals("BEACH HOUSE", activity.statusData.airconName);
        // getZoneTimer is one of the open system's polls. It reaching only the picked controller
        // shows that polls follow the choice.
        waitUntil("polls go to the picked controller", () -> second.requests.contains("getZoneTimer"));
        assertFalse(controller.requests.contains("getZoneTimer"));
    }

    @Test
    public void fourthConsecutiveWifiTimeoutRestartsTheSearch() throws Exception {
        openController();
        // Held as RequestThread holds it, so no poll reply resets the count between the reports.
        synchronized (activity.requestCounter) {
            // Three timeouts in a row leave running false; the fourth sets it, which restarts the
            // search and brings back the loading screen.
            for (int i = 0; i < 3; i++) activity.onWifiStatus("Wifi Timeout", false, "");
            assertFalse(activity.running);
            activity.onWifiStatus("Wifi Timeout", false, "");
            assertTrue(activity.running);
        }
        waitFor("FragmentLoading");
    }

    @Test
    public void localSystemWithoutServerNameKeepsOtherInternetSystems() {
        launch();
        DeviceInfo remote = new DeviceInfo();
        remote.macAddress = "BA9876543210";
        remote.viaInternet = true;
        // An internet system is reported first, then a local one with no server name. Each must
        // stay in its own map, keyed by MAC.
        activity.onSystemDiscovered(remote);
        DeviceInfo local = new DeviceInfo();
        local.macAddress = "0123456789AB";
        activity.onSystemDiscovered(local);
        assertTrue(activity.remoteSystems.containsKey("BA9876543210"));
        assertTrue(activity.discoveredSystems.containsKey("0123456789AB"));
    }

    /** The choice list's row that shows this name. */
    private View rowOf(String name) {
        // Only two rows are searched, matching the two controllers this test starts.
        ViewGroup[] rows = {(ViewGroup) view(R.id.system_select_1), (ViewGroup) view(R.id.system_select_2)};
        for (ViewGroup row : rows) {
            if (((TextView) row.findViewById(R.id.txtSystemName)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row for " + name);
    }
}
