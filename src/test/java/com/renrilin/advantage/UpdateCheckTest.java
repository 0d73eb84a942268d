/*
 * Checks the app's version check against the server started by startServer on port 80. When the
 * server lists a newer app version, the upgrade screen opens. Advanced info reports whether the
 * server was reached. VersionChecker.updateSucceeded is set to the opposite of the expected result
 * before each advanced-info test, so the text shows that a fresh check ran.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertTrue;

import com.renrilin.advantage.zone10bw.R;

import org.junit.After;
import org.junit.Test;

import standin.UpdateServerStandIn;

/** The update check against the update-server stand-in (www.aircon-vendor.example on 127.0.0.1:80). */
public class UpdateCheckTest extends AppHarness {

    private UpdateServerStandIn server;

    private void startServer(String app) throws Exception {
        server = new UpdateServerStandIn(app, "2.10");
        server.start(80, false);
    }

    @After
    public void stopServer() {
        // Guarded because the not-reached test never starts a server.
        if (server != null) server.stop();
    }

    @Test
    public void newerAppShowsUpgradeScreen() throws Exception {
        startServer("3.400");
        launch();
        waitFor("FragmentUpgradeApp");
        assertTrue(view(R.id.imgPlayStoreButtton).isShown());
    }

    private String advancedInfo() throws Exception {
        openController();
        click(R.id.btnSettings);
        waitFor("FragmentSettings");
        click(R.id.imgAdvancedInfoBtn);
        waitFor("FragmentAdvanced");
        return text(R.id.txtWarningDesc);
    }

    @Test
    public void advancedInfoTellsUpdateServerWasReached() throws Exception {
        VersionChecker.updateSucceeded = false;
        startServer("3.342");
        String info = advancedInfo();
        assertTrue(info, info.contains("Internet Found: Yes"));
        // The request count shows that a request actually reached the server, so the Yes does not
        // come from the flag alone.
        assertTrue(server.requests.get() > 0);
    }

    @Test
    public void advancedInfoTellsUpdateServerWasNotReached() throws Exception {
        VersionChecker.updateSucceeded = true;
        String info = advancedInfo();
        assertTrue(info, info.contains("Internet Found: No"));
    }
}
