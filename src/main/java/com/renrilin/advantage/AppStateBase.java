/*
 * Holds one controller's state per screen (status, zones, schedules, zone timer) plus static
 * values for the whole process (own-hardware flag, clock, front screen, Wi-Fi addresses), and runs
 * up to three daemon polling loops. sendRequest names the target device. startStatusThread and
 * startTimeThread then poll that device, and refresh and stopServices stop the polling; the
 * replies come back through the abstract update callbacks the subclass implements. The loops are
 * started and stopped under loopLock, and each loop field is null while its loop is stopped, so a
 * start after a stop always creates a fresh thread. The network loop and ConnectivityReceiver both
 * re-read the network state.
 */
package com.renrilin.advantage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * State and background work shared by the screens that talk to a controller: ActivityMain and the
 * commissioning screens ActivityTSDate, ActivityTSSender and ActivityTSTemperatureSensors. Replies
 * (ReplyHandler, ReceiverUARTListener) reach the screen through the seven callbacks below, on
 * worker threads or on the main thread.
 */
public abstract class AppStateBase extends android.support.v4.app.FragmentActivity {

    private static final String TAG = "AppStateBase";
    /**
     * The open system is polled every 5 s, the pace of ActivityMain's connection check.
     */
    private static final long STATUS_POLL_MS = 5000;
    /**
     * CLOCK_POLL_MS paces startTimeThread and NETWORK_POLL_MS paces startServices. Each wait
     * begins after the job finishes, so a slow round stretches the period.
     */
    private static final long CLOCK_POLL_MS = 30000;
    private static final long NETWORK_POLL_MS = 3000;
    /**
     * The schedules (programs) a controller keeps, as FragmentPrograms shows them.
     */
    private static final int SCHEDULE_COUNT = 5;

    /**
     * True on own hardware (the wall panel), where requests go to the UART bridge. Set by
     * ActivityMain's start-up; the commissioning screens use the value it left.
     */
    public static volatile boolean active = false;
    /**
     * The controller's clock. Never replaced, so it can be used as a lock.
     */
    public static final DataClockData clockData = new DataClockData();
    /**
     * The screen in front, set on resume. ReceiverUARTListener hands UART replies to it.
     */
    public static volatile WeakReference<AppStateBase> activeInstance;
    /**
     * Wi-Fi address and gateway of this device as dotted quads, "" when not on Wi-Fi.
     */
    public static final AtomicReference<String> wifiIp = new AtomicReference<>("");
    public static final AtomicReference<String> gatewayIp = new AtomicReference<>("");

    /**
     * The open system's state. systemState and systemData are the same object.
     */
    public final SystemState statusData = new SystemState();
    /**
     * These are aliases, not copies: a write through any of the three names, or synchronized on
     * any of them, reaches the same object and the same lock.
     */
    public final SystemState systemState = statusData;
    public final SystemState systemData = statusData;
    /**
     * Concurrent maps, so reply threads and the UI can read and write them without an outside
     * lock. getZone and resetState use them directly.
     */
    public final ConcurrentHashMap<Integer, DataZoneData> zones = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, DataScheduleData> schedules = new ConcurrentHashMap<>();
    /**
     * zoneTimerData is the same object.
     */
    public final DataZoneTimerData zoneTimer = new DataZoneTimerData();
    public final DataZoneTimerData zoneTimerData = zoneTimer;
    /**
     * The tag of the screen shown, "" before the first.
     */
    public final AtomicReference<String> currentFragmentTag = new AtomicReference<>("");
    /**
     * True while searching for systems.
     */
    public volatile boolean running = false;
    public volatile boolean paused = false;
    public volatile boolean busy = false;
    /**
     * Consecutive "Wifi Timeout" reports.
     */
    public final AtomicInteger requestCounter = new AtomicInteger(0);
    public volatile boolean connected = false;
    public volatile boolean onWifi = false;
    public volatile boolean onMobile = false;
    /**
     * Null when never created. unregisterReceivers checks for that before unregistering.
     */
    ConnectivityReceiver connectivityReceiver;
    TimeTickReceiver timeTickReceiver;

    /**
     * The device that sendRequest last named; the polls ask it. null while none is open.
     */
    private volatile DeviceInfo target;
    /**
     * Guards the three Loop fields, so two start calls cannot both see null and create two
     * threads.
     */
    private final Object loopLock = new Object();
    private Loop statusLoop;
    private Loop timeLoop;
    private Loop networkLoop;

    abstract void updateStatus(SystemState state);

    abstract void updateZone(DataZoneData zone);

    abstract void updateSchedule(DataScheduleData schedule);

    abstract void updateZoneTimer(DataZoneTimerData timer);

    abstract void updateClock(DataClockData clock);

    abstract void onWifiStatus(String status, Boolean connected, String extra);

    abstract void onTimeTick();

    @Override
    protected void onResume() {
        super.onResume();
        // Replaced on every resume, so it always points to the screen resumed last. The weak
        // reference lets a closed screen be collected, after which get() returns null.
        activeInstance = new WeakReference<>(this);
    }

    DataZoneData getZone(int zoneId) {
        // Returns null for a zone id not in the map, and for every id after resetState.
        return zones.get(zoneId);
    }

    /**
     * Back to searching: the open system's data is cleared in place, so the lock objects stay.
     * clockData, active and currentFragmentTag are left alone.
     */
    void resetState() {
        running = true;
        // This is the same lock ApiRequests and startStatusThread's readers use for zoneCount, so
        // no one reads a half-reset count under it.
        synchronized (statusData) {
            statusData.updateFrom(new SystemState());
        }
        zones.clear();
        schedules.clear();
        synchronized (zoneTimer) {
            zoneTimer.updateFrom(new DataZoneTimerData());
        }
    }

    /**
     * Stops the status poll and forgets the device it asked.
     */
    void refresh() {
        // target is cleared before the loop stops, so a round already running sees null on its
        // next pass. The clock loop keeps running but skips its device branch unless active is
        // set.
        target = null;
        synchronized (loopLock) {
            statusLoop = Loop.stop(statusLoop);
        }
    }

    /**
     * Polls the device of the last sendRequest every 5 s: system data, each zone, each schedule,
     * the zone timer and the clock. The replies reach main's update callbacks.
     */
    void startStatusThread(final ActivityMain main) {
        synchronized (loopLock) {
            if (statusLoop == null) {
                // Started once. A later call while it runs does nothing, so a different main is
                // only used after the loop is stopped and started again.
                statusLoop = Loop.start("StatusPoll", STATUS_POLL_MS, new Runnable() {
                    @Override
                    public void run() {
                        DeviceInfo device = target;
                        if (device == null) return;
                        ApiRequests.sendRequest(main, device, "getSystemData", "");
                        // zoneCount is read on every pass, so a count changed by a reply takes
                        // effect in the next round. One round sends 1 + zoneCount + 5 + 2
                        // requests, which is 15 with 7 zones.
                        for (int zone = 1; zone <= statusData.zoneCount; zone++) {
                            ApiRequests.sendRequest(main, device, "getZoneData", "zone=" + zone);
                        }
                        for (int schedule = 1; schedule <= SCHEDULE_COUNT; schedule++) {
                            ApiRequests.sendRequest(main, device, "getScheduleData", "schedule=" + schedule);
                        }
                        ApiRequests.sendRequest(main, device, "getZoneTimer", "");
                        ApiRequests.sendRequest(main, device, "getClock", "");
                    }
                });
            }
        }
    }

    /**
     * Makes device the target of the polls and asks it for its system data and clock. The requests
     * run on threads of their own.
     */
    void sendRequest(DeviceInfo device) {
        // target is set before the requests go out, so a poll round that starts meanwhile already
        // asks this device.
        target = device;
        ApiRequests.sendRequest(this, device, "getSystemData", "");
        ApiRequests.sendRequest(this, device, "getClock", "");
    }

    /**
     * Asks for the clock every 30 s: through the UART bridge on own hardware, otherwise from the
     * target device once there is one. Starting it again while it runs does nothing.
     */
    void startTimeThread() {
        synchronized (loopLock) {
            if (timeLoop == null) {
                timeLoop = Loop.start("ClockPoll", CLOCK_POLL_MS, new Runnable() {
                    @Override
                    public void run() {
                        DeviceInfo device = target;
                        // On own hardware the bridge is asked even with no target, because a UART
                        // request needs no device.
                        if (active) {
                            ApiRequests.requestData(AppStateBase.this, "getClock");
                        } else if (device != null) {
                            ApiRequests.sendRequest(AppStateBase.this, device, "getClock", "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Safe from any thread, including a reply callback; it never waits for the loop to end.
     */
    void stopTimeThread() {
        synchronized (loopLock) {
            timeLoop = Loop.stop(timeLoop);
        }
    }

    /**
     * Keeps the network information current while the app searches.
     */
    void startServices(ActivityMain main) {
        // Refreshes connected, onWifi, onMobile and the Wi-Fi addresses every 3 s. A second call
        // while the loop runs does nothing.
        synchronized (loopLock) {
            if (networkLoop == null) {
                networkLoop = Loop.start("NetworkInfo", NETWORK_POLL_MS, new Runnable() {
                    @Override
                    public void run() {
                        updateNetworkInfo();
                    }
                });
            }
        }
    }

    /**
     * Stops the network updates and the status poll.
     */
    void stopServices() {
        synchronized (loopLock) {
            // Both are stopped in one hold of the lock. The clock loop is left running.
            networkLoop = Loop.stop(networkLoop);
            statusLoop = Loop.stop(statusLoop);
        }
    }

    void updateNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null. The && chains keep getType
        // from being called on it, so all three flags end up false.
        connected = network != null && network.isConnected();
        onWifi = connected && network.getType() == ConnectivityManager.TYPE_WIFI;
        onMobile = connected && network.getType() == ConnectivityManager.TYPE_MOBILE;
        String ip = "";
        String gateway = "";
        // Addresses are read only on Wi-Fi. Otherwise both are set to "" below.
        if (onWifi) {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ip = dottedQuad(wm.getConnectionInfo().getIpAddress());
            gateway = dottedQuad(wm.getDhcpInfo().gateway);
        }
        wifiIp.set(ip);
        gatewayIp.set(gateway);
    }

    /**
     * The platform gives addresses as ints with the first byte lowest; 0 means none.
     */
    private static String dottedQuad(int address) {
        if (address == 0) return "";
        // The lowest byte comes first, so 0x0101A8C0 gives 192.168.1.1. Each byte is masked with
        // 0xff, so an int with its top bit set still gives values from 0 to 255.
        return (address & 0xff) + "." + ((address >> 8) & 0xff) + "." + ((address >> 16) & 0xff) + "." + ((address >>> 24) & 0xff);
    }

    /**
     * Either receiver may never have been registered (own hardware, or not a myair3 package).
     */
    void unregisterReceivers() {
        // Each receiver has its own try, so a failure on the first does not prevent the second
        // from being unregistered.
        try {
            if (connectivityReceiver != null) unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Connectivity receiver was not registered");
        }
        try {
            if (timeTickReceiver != null) unregisterReceiver(timeTickReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Time tick receiver was not registered");
        }
    }

    /**
     * ReplyHandler calls this right after scheduling a screen from a reply. It has already set
     * wifiNotified or startupDone, so the connection check leaves that screen; a system has
     * answered, so the search's network updates stop too.
     */
    void showPendingFragment() {
        stopServices();
    }

    private String describeNetwork() {
        return connected + " " + onWifi + " " + wifiIp.get();
    }

    /**
     * Re-reads the network on every change and reports a real change through onWifiStatus. The
     * sticky broadcast that registering delivers is not a change.
     */
    class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Taken when the receiver object is created, and the first broadcast is compared with it.
         */
        private String lastNetwork = describeNetwork();

        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetworkInfo();
            String network = describeNetwork();
            boolean changed = !network.equals(lastNetwork);
            // Updated even for the sticky broadcast, so the state it carries becomes the base for
            // later comparisons.
            lastNetwork = network;
            if (changed && !isInitialStickyBroadcast()) {
                // The extra is the current Wi-Fi address, which is "" when not on Wi-Fi.
                onWifiStatus(connected ? "Network Connected" : "Network Lost", connected, wifiIp.get());
            }
        }
    }

    class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeTick();
        }
    }

    /**
     * A background loop that runs its job, then waits periodMs, until stopped. Stopping never
     * waits for the loop to end.
     */
    private static class Loop extends Thread {
        private final long periodMs;
        private final Runnable job;
        /**
         * volatile so the write in stop is seen by the loop thread.
         */
        private volatile boolean stopped = false;

        private Loop(String name, long periodMs, Runnable job) {
            super(name);
            this.periodMs = periodMs;
            this.job = job;
            // Daemon, so a loop left running never keeps the JVM from exiting.
            setDaemon(true);
        }

        static Loop start(String name, long periodMs, Runnable job) {
            Loop loop = new Loop(name, periodMs, job);
            loop.start();
            return loop;
        }

        /**
         * Returns null, for the caller's field.
         */
        static Loop stop(Loop loop) {
            if (loop != null) {
                loop.stopped = true;
                // The interrupt cuts a sleep short. The stopped flag still ends the loop if the
                // interrupt arrives while the job runs and is absorbed there.
                loop.interrupt();
            }
            return null;
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    job.run();
                } catch (RuntimeException e) {
                    Log.e(TAG, getName() + " failed", e);
                }
                try {
                    sleep(periodMs);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the loop at once, without checking
                    // stopped.
                    return;
                }
            }
        }
    }
}
