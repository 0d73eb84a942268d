/*
 * Sweeps the phone's Wi-Fi subnet for systems by sending a "getSystemData" request to port 2025 on
 * each host address from 1 to 254, with one RequestThread per host. run() checks the activity and
 * the Wi-Fi address, then derives the first three octets. It calls probeAddress for each host and
 * then joins every thread that was started. The static scanning flag is set at the start of run()
 * and cleared once all threads are joined or a check bails out.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

class LocalSystemScanner implements Runnable {
    private final static String TAG = "ao";
    static final AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Held weakly so that a running scan does not keep a destroyed activity alive, and each use
     * checks it again.
     */
    private final WeakReference<Context> contextRef;
    private final int sleepMs = 25;
    /**
     * Slot addr - 1 holds the thread for host addr, so hosts 1..254 fill indexes 0..253.
     */
    private final Thread[] threads = new Thread[254];

    LocalSystemScanner(Context activity) {
        contextRef = new WeakReference<Context>(activity);
    }

    private void probeAddress(String ipPrefix, Integer addr) {
        Context ctxt = contextRef.get();
        if ((ctxt == null) || !(ctxt instanceof ActivityMain)) {
            // The activity has been killed so don't do anything
            scanning.set(false);
            return;
        }
        ActivityMain activity = (ActivityMain) ctxt;

        String ip = ipPrefix + addr.toString();
        if (ip.equals(AppStateBase.gatewayIp.get())) {
            Log.d(TAG, "Router address - ignoring " + ip);
            return;
        }

        Log.d(TAG, "Looking at " + ip);
        DataHttpRequest request = new DataHttpRequest("getSystemData", "");

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.ipAddress = ip;
        deviceInfo.port = "2025";
        deviceInfo.viaInternet = false;

        request.target.setDevice(deviceInfo);

        // Thread starts are spaced 25 ms apart, so a full sweep takes at least about 6.3 seconds
        // before the join.
        SystemClock.sleep(sleepMs);

        RequestThread requestThread = new RequestThread(activity);
        requestThread.setRequest(request);
        requestThread.start();

        threads[addr - 1] = requestThread;
    }

    @Override
    public void run() {
        Log.d(TAG, "Started looking for local systems");

        scanning.set(true);


        Context ctxt = contextRef.get();
        if ((ctxt == null) || !(ctxt instanceof ActivityMain)) {
            // The activity has been killed so don't do anything
            scanning.set(false);
            return;
        }
        ActivityMain activity = (ActivityMain) ctxt;

        activity.updateNetworkInfo();

        String wifiAddr = ActivityMain.wifiIp.get();
        if (wifiAddr.isEmpty()) {
            Log.d(TAG, "Not searching as not on local wifi (no ip address)");
            scanning.set(false);
            return;
        }

        if (!(wifiAddr.startsWith("10.") || wifiAddr.startsWith("172.16.") ||
                wifiAddr.startsWith("192.168."))) {
            Log.d(TAG, "Not searching as not on local wifi (invalid ip address)");
            scanning.set(false);
            return;
        }

        String[] ipParts = wifiAddr.split("\\.", 4);
        String ipPrefix = ipParts[0] + "." + ipParts[1] + "." + ipParts[2] + ".";

        // initiates requests
        for (Integer addr = 1; (addr <= 254) && !ActivityMain.activityPaused.get(); addr++) {
            probeAddress(ipPrefix, addr);
        }

        // Wait for all the request threads to finish
        for (Thread rt : threads) {
            if (rt != null) {
                try {
                    rt.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // all threads have finished
        scanning.set(false);

        Log.d(TAG, "Finished looking for local devices");
    }
}
