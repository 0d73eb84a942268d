/*
 * Exercises the controller screens end to end through AppHarness. A power press must reach the
 * controller as setSystemData, and a stale getSystemData reply must not undo it until
 * RequestSender.HOLD_OFF_MS has passed. A rightward drag on the swipe view must move from the
 * status screen to the zones screen while the leaving view plays its tween and is then detached.
 * Each test opens the controller first, because the assertions read activity.statusData and the
 * fragment tags set up by that screen.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renrilin.advantage.zone10bw.R;

import org.junit.Test;

public class ScreenCommandTest extends AppHarness {

    /** A reply as the UART bridge app delivers it to ReceiverUARTListener. */
    private void uartReply(String request, String reply) {
        // Sent as a broadcast carrying the request name and the raw reply bytes, so it takes the
        // receiver's normal path; idling 50 ms afterwards lets the main looper run the receiver
        // before the caller checks state.
        activity.sendBroadcast(new Intent(ApiRequests.ACTION_UART_REPLY)
                .putExtra(ApiRequests.EXTRA_REQUEST, request)
                .putExtra(ApiRequests.EXTRA_MESSAGE, reply.getBytes()));
        idle(50);
    }

    @Test
    public void powerButtonReachesTheControllerAndAnOvertakenReplyIsNotApplied() throws Exception {
        openController();
        assertFalse(activity.statusData.enabled);
        // Captured while the unit is still off, so if a replay of it were applied, enabled would
        // go back to false.
        String oldReply = controller.reply("getSystemData");

        click(R.id.imgPowerBtn);
        assertTrue(activity.statusData.enabled);
        // Replayed right after the click, inside the hold-off window, so the next assertion shows
        // the reply is discarded.
        uartReply("getSystemData", oldReply);
        assertTrue("a reply sent before the command keeps out", activity.statusData.enabled);
        waitUntil("setSystemData at the controller", () -> controller.requests.contains("setSystemData?airconOnOff=1"));
        assertEquals("1", controller.get("airconOnOff"));

        // Once HOLD_OFF_MS has run out, the same stale reply is accepted, which shows the block is
        // limited in time.
        sleep(RequestSender.HOLD_OFF_MS);
        uartReply("getSystemData", oldReply);
        assertFalse("after the hold-off a reply is applied", activity.statusData.enabled);
    }

    @Test
    public void swipeSlidesTheStatusScreenOut() throws Exception {
        openController();
        View swipe = view(R.id.swipe_detect_view);
        View leaving = activity.getFragmentManager().findFragmentByTag("FragmentStatus").getView();
        float w = swipe.getWidth(), y = swipe.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The drag runs from 20% to 80% of the view's width in 20 ms at mid height, and no
        // ACTION_UP follows, so the screen change has to start from the moves alone.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * 0.6f, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 0.8f, y, 0));
        // the change runs as one task; the tween's frames follow as tasks of their own
        while (!"FragmentZones".equals(screen())) shadowOf(Looper.getMainLooper()).runOneTask();
        // Checked while only the change task has run and the tween's frame tasks are still queued;
        // idling 600 ms afterwards lets the tween finish so the view can be detached.
        assertNotNull("the leaving view plays the tween", leaving.getAnimation());
        assertNotNull(leaving.getParent());
        idle(600);
        assertNull("removed once the tween is over", leaving.getParent());
    }
}
