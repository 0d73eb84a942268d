/*
 * Checks that a locked controller holds the app on the activation screen until the right code is
 * entered, with Back ignored and the back button hidden. A three-character code is not sent. A
 * wrong code is sent and reported back as status 2. The matching code gives status 0 and the
 * status screen, which later polls leave in place.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.renrilin.advantage.zone10bw.R;

import org.junit.Test;

public class ActivationTest extends AppHarness {

    private void enter(String code) {
        ((EditText) view(R.id.editActivation)).setText(code);
        click(R.id.imgSaveBtn);
    }

    private boolean sent(String code) {
        // Matches the exact request text the app sends, with activationCodeStatus=0 after the
        // code.
        return controller.requests.contains("setSystemData?activationCode=" + code + "&activationCodeStatus=0");
    }

    /** The next status poll has been answered and handled. */
    private void nextPoll() {
        // Counts the getSystemData requests so far, waits for one more, then gives the app 600 ms
        // to handle its reply.
        int polls = (int) controller.requests.stream().filter("getSystemData"::equals).count();
        waitUntil("a status poll", () -> controller.requests.stream().filter("getSystemData"::equals).count() > polls);
        idle(600);
    }

    @Test
    public void lockedControllerHoldsTheActivationScreenUntilItsCode() throws Exception {
        controller = startController("MY HOUSE", "0123456789AB");
        controller.setActivationCode("AB12");
        openController();
        controller.lock();
        waitFor("FragmentActivation");
        assertEquals(View.INVISIBLE, view(R.id.backButtonLayout).getVisibility());
        activity.onBackPressed();
        idle(600);
        assertEquals("FragmentActivation", screen());

        // a short code is not sent; the screen stays for another try
        enter("AB1");
        assertFalse(sent("AB1"));
        assertEquals("FragmentActivation", screen());

        // a wrong code is sent; the controller stays locked and its next report holds the screen
        enter("ZZ99");
        assertTrue(sent("ZZ99"));
        nextPoll();
        waitFor("FragmentActivation");
        assertEquals("2", controller.get("activationCodeStatus"));

        // the installer's code unlocks the controller and the app stays on its status screen
        enter("AB12");
        assertEquals("0", controller.get("activationCodeStatus"));
        waitFor("FragmentStatus");
        // A poll after unlocking must not bring the activation screen back.
        nextPoll();
        assertEquals("FragmentStatus", screen());
        assertEquals(0, (int) activity.statusData.activationStatus);
    }
}
