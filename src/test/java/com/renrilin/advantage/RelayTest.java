/*
 * Tests saved remote systems reached only through a relay on port 443, which forwards to the
 * controller it wraps. startRelay builds the controller with its key, wraps it in a RelayStandIn
 * that also counts offline answers, and starts it. It then stores the MAC and a key as the single
 * entry of remote_pairs in SavedSystemData, which the app reads at launch. The tests cover opening
 * and commanding the system through the relay, the search restarting after repeated offline
 * answers, removing a pair saved with a wrong key, and clearing pairs from Settings.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.renrilin.advantage.zone10bw.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ControllerStandIn;
import standin.RelayStandIn;

/** Saved systems reached through the cloud relay (stand-in on 127.0.0.1:443 as cloud-relay.example). */
public class RelayTest extends AppHarness {

    private static final String MAC = "0123456789AB";
    private static final String KEY = "0123456789abcdef0123456789abcdef";
    /**
     * Created per test by startRelay and stopped after it.
     */
    private RelayStandIn relay;
    /** Relay answers of code 5 (controller not reachable). */
    private final AtomicInteger offlineAnswers = new AtomicInteger();

    /** A saved pair, the controller only behind the relay (not on the LAN). */
    private void startRelay(String savedKey) throws Exception {
        controller = new ControllerStandIn("127.0.0.1", 0, 10, "MY HOUSE", MAC, 6);
        // The controller always holds the matching key; the pair saved below may hold a different
        // one.
        controller.key = KEY;
        relay = new RelayStandIn(controller) {
            @Override
            public String answer(String query) {
                String answer = super.answer(query);
                // Counts only answers that are exactly the offline reply.
                if (answer.equals("<reply>5</reply>")) offlineAnswers.incrementAndGet();
                return answer;
            }
        };
        relay.start(443);
        // Stored as MAC, a comma, then the key. commit writes synchronously, so the pair is saved
        // before launch reads it.
        pairs().edit().putStringSet("remote_pairs", Collections.singleton(MAC + "," + savedKey)).commit();
    }

    private static SharedPreferences pairs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SavedSystemData", Context.MODE_PRIVATE);
    }

    private static Set<String> savedPairs() {
        // Returns the empty set when no pairs are saved.
        return pairs().getStringSet("remote_pairs", Collections.emptySet());
    }

    @After
    public void stopRelay() {
        if (relay != null) relay.stop();
    }

    @Test
    public void savedPairOpensSystemThroughRelayAndCommandsReachIt() throws Exception {
        startRelay(KEY);
        launch();
        waitFor("FragmentStatus");
        // viaInternet shows the system was opened through the relay.
        assertTrue(activity.localSystem.viaInternet);
        assertEquals(MAC, activity.localSystem.macAddress);
        assertEquals("MY HOUSE", activity.statusData.airconName);
        click(R.id.imgPowerBtn);
        waitUntil("power on at the controller", () -> "1".equals(controller.get("airconOnOff")));
        // The power button's request arrives at the controller through the relay.
        assertTrue(controller.requests.contains("setSystemData?airconOnOff=1"));
    }

    @Test
    public void controllerOfflineAtRelayRestartsSearchAfterFourTimeouts() throws Exception {
        startRelay(KEY);
        launch();
        waitFor("FragmentStatus");
        controller.setOffline(true);
        // After four offline answers the app goes back to searching.
        waitUntil("four timeouts", () -> offlineAnswers.get() >= 4);
        waitFor("FragmentLoading");
        // every fourth timeout resets the counter (the poll sends a dozen requests at once)
        waitUntil("counter reset every fourth timeout", () -> activity.requestCounter.get() == offlineAnswers.get() % 4);
        // The restart drops the remote system and clears the status name.
        assertTrue(activity.remoteSystems.isEmpty());
        assertEquals("", activity.statusData.airconName);
    }

    @Test
    public void wrongKeyRemovesThePair() throws Exception {
        // A saved key that does not match the controller's key.
        startRelay("ffffffffffffffffffffffffffffffff");
        launch();
        // The app removes the stored pair itself, so the saved set ends up empty.
        waitUntil("pair removed", () -> savedPairs().isEmpty());
        assertTrue(activity.remoteSystems.isEmpty());
    }

    @Test
    public void clearRemotesInSettingsEmptiesSavedPairs() throws Exception {
        startRelay(KEY);
        launch();
        waitFor("FragmentStatus");
        click(R.id.btnSettings);
        waitFor("FragmentSettings");
        click(R.id.imgClearRemoteBtn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog empties the saved pairs and sends the app back to searching.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("FragmentLoading");
        assertTrue(savedPairs().isEmpty());
    }
}
