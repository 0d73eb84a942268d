/*
 * Each test resets static state left by earlier tests, starts a controller that answers on a local
 * port, and launches ActivityMain under Robolectric. It then sends one discovery probe so the app
 * finds the controller. The harness advances the main looper in 50 or 100 ms steps with short real
 * sleeps between them, so the controller's network replies have time to arrive and be posted.
 * Tests drive the UI by view id and check the current fragment tag; stopAll tears down in reverse
 * order.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.BridgeStandIn;
import standin.ControllerStandIn;

/**
 * Test base: a controller stand-in on 127.0.0.1 and ActivityMain started as the launcher starts it,
 * with its looper driven in small steps while real time passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class AppHarness {

    protected ControllerStandIn controller;
    protected ActivityController<ActivityMain> activityController;
    protected ActivityMain activity;
    private BridgeStandIn bridge;

    @Before
    public void resetStatics() throws Exception {
        // Static fields outlive a test in the same JVM, so each one the app keeps is set by
        // reflection to the values these tests expect.
        setStatic(HardwareCheck.class, "onOwnHardware", null);
        setStatic(ActivityMain.class, "postReady", true);
        setStatic(ActivityMain.class, "tempSensorFailCount", 0);
        AppStateBase.active = false;
        // updateFrom with a fresh DataClockData sets every clock field to 0, so day 0 again reads
        // as no clock received.
        AppStateBase.clockData.updateFrom(new DataClockData());
        LocalSystemScanner.scanning.set(false);
    }

    /** A set command of an earlier test holds back replies of its get request for 3 s (RequestSender). */
    @Before
    public void clearHeldReplies() throws Exception {
        // heldUntil is private, so it is reached and emptied by reflection.
        Field f = RequestSender.class.getDeclaredField("heldUntil");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    @After
    public void stopAll() {
        // Stops in reverse of setup: the bridge first, then the activity through pause, stop and
        // destroy, then the controller, each only if the test created it.
        if (bridge != null) {
            bridge.stop();
        }
        if (activityController != null) {
            activityController.pause().stop().destroy();
        }
        if (controller != null) {
            controller.stop();
        }
    }

    /** A zone10 controller stand-in with six zones on a free port of 127.0.0.1. */
    protected ControllerStandIn startController(String name, String mac) throws Exception {
        // The third argument is the controller type, 10 here; port() reads back the port that was
        // picked.
        ControllerStandIn c = new ControllerStandIn("127.0.0.1", 0, 10, name, mac, 6);
        c.start();
        return c;
    }

    /** The wall panel: the bridge app installed, as HardwareCheck looks for it, in front of the controller. */
    protected void onWallPanel() {
        bridge = BridgeStandIn.install(RuntimeEnvironment.getApplication(), "127.0.0.1:" + controller.port());
    }

    protected ActivityMain launch() {
        // setup() runs create, start, resume and visible in one call; the 100 ms idle lets work
        // posted during startup run.
        activityController = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = activityController.get();
        idle(100);
        return activity;
    }

    /** One probe of discovery at the controller stand-in, as LocalSystemScanner sends it. */
    protected void discover(ControllerStandIn c) {
        // Sends getSystemData straight to the controller's port on its own RequestThread built
        // with the activity, so the reply reaches the app as a discovery reply would.
        DataHttpRequest request = new DataHttpRequest("getSystemData", "");
        DeviceInfo device = new DeviceInfo();
        device.ipAddress = "127.0.0.1";
        device.port = String.valueOf(c.port());
        request.target.setDevice(device);
        RequestThread thread = new RequestThread(activity);
        thread.setRequest(request);
        thread.start();
    }

    /** Launches, lets discovery find the controller and waits for its status screen. */
    protected void openController() throws Exception {
        if (controller == null) controller = startController("MY HOUSE", "0123456789AB");
        launch();
        discover(controller);
        waitFor("FragmentStatus");
    }

    /**
     * As the same code built for another of its apps (ActivityMain.packageName picks the app):
     * a controller of that app's type with full unit control, opened to its status screen.
     */
    protected void openAs(String packageName, int type) throws Exception {
        controller = new ControllerStandIn("127.0.0.1", 0, type, "MY HOUSE", "0123456789AB", 6);
        controller.set("zoneStationHasUnitControl", "5");
        controller.start();
        launch();
        // Set after launch but before discovery, so it is in place when the controller's first
        // reply is handled.
        ActivityMain.packageName = packageName;
        discover(controller);
        waitFor("FragmentStatus");
    }

    /** Runs the main looper for ms of app time, letting real time pass for replies. */
    protected void idle(long ms) {
        // Pairs each 50 ms of looper time with 5 ms of real sleep, so idle(600) advances 600 ms of
        // looper time in 12 steps and about 60 ms of real time.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
    }

    protected void waitUntil(String what, BooleanSupplier condition) {
        // Fails after 30 s of real time. Each loop advances 100 ms of looper time and sleeps 20
        // ms, and a final idle() runs whatever is already due once the condition holds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitFor(String screen) {
        waitUntil("screen " + screen + " (showing " + screen() + ")", () -> screen.equals(screen()));
        // After the screen appears, 600 ms more lets its first updates run.
        idle(600);
    }

    protected String screen() {
        return activity.currentFragmentTag.get();
    }

    protected View view(int id) {
        View v = activity.findViewById(id);
        assertTrue("view not shown", v != null);
        return v;
    }

    protected void click(int id) {
        view(id).performClick();
        // Every click is followed by 600 ms of looper time, so its requests and screen changes
        // have run before the next step.
        idle(600);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Every visible text of the screen, one per line. */
    protected String texts() {
        StringBuilder b = new StringBuilder();
        collect(activity.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // Views that are not visible, and all their children, are skipped, so only shown text is
        // collected, in layout order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
