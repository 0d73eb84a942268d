/*
 * Tries to reach remembered systems over the internet by sending one "getSystemData" request for
 * each saved pair of MAC and key. Any MAC already in the activity's discoveredSystems is skipped.
 * Pairs live in a static map that is mirrored to the SharedPreferences "SavedSystemData" under
 * "remote_pairs", stored as "mac,key" strings. run() reloads the pairs, starts a RequestThread for
 * each one, joins them all, and clears scanning in a finally block. The static activity field is
 * set by the constructor, so an instance must exist before the static pair methods are called.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

class RemoteSystemScanner implements Runnable {
    private static final String TAG = "com.renrilin.advantage.ap";
    private static final ConcurrentHashMap<String, String> remotePairs = new ConcurrentHashMap<>(11);
    private static ActivityMain activity;
    /**
     * One slot per pair. addRemotePair caps the saved pairs at 10, which keeps index within the
     * array.
     */
    private final RequestThread[] remoteThreads = new RequestThread[10];
    public final AtomicBoolean scanning = new AtomicBoolean(false);


    public RemoteSystemScanner(ActivityMain activity) {
        RemoteSystemScanner.activity = activity;
    }

    public static void clearRemotePairs() {
        remotePairs.clear();
        savePairs();
    }

    public static void removeRemotePair(String mac) {
        if (remotePairs.containsKey(mac)) {
            remotePairs.remove(mac);
            savePairs();
        } else
            Log.d(TAG, "Trying to remove a mac that doesn't exist");
    }

    private static void savePairs() {
        // Writes every entry of the map as "mac,key" and replaces the whole saved set. apply()
        // saves asynchronously.
        SharedPreferences settings = activity.getSharedPreferences("SavedSystemData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Set<String> set = new HashSet<>();
        for (String key : remotePairs.keySet()) {
            set.add(key + "," + remotePairs.get(key));
        }

        editor.putStringSet("remote_pairs", set);
        editor.apply();
    }

    private void loadPairs() {
        SharedPreferences settings = activity.getSharedPreferences("SavedSystemData", Context.MODE_PRIVATE);
        // Replaces the map with the saved set, so entries that were never saved are dropped. Each
        // string is split at its commas into a MAC and a key.
        Set<String> set = settings.getStringSet("remote_pairs", new HashSet<String>());
        remotePairs.clear();
        for (String s : set) {
            String[] parts = s.split(",");
            remotePairs.put(parts[0], parts[1]);
        }
    }

    public boolean addRemotePair(String mac, String cableKey) {
        // Reloading first makes the cap count only saved pairs. Example: with 10 pairs saved, a
        // new MAC makes 11, so the saved 10 are reloaded and false is returned. A MAC that is
        // already saved just has its key replaced, the size stays 10, and the change is saved.
        loadPairs();
        remotePairs.put(mac, cableKey);
        /* Don't allow more than 10 pairs */
        if (remotePairs.size() > 10) {
            loadPairs();
            return false;
        } else {
            savePairs();
            return true;
        }
    }

    @Override
    public void run() {
        Log.d(TAG, "Started looking for remote systems");

        scanning.set(true);

        loadPairs();

        try {
            int index = 0;
            for (String remotePair : remotePairs.keySet()) {
                // Bad lengths are only logged, and the pair is still tried.
                if (remotePair.length() != 12) {
                    Log.d(TAG, "Invalid mac " + remotePair);
                }

                String cableKey = remotePairs.get(remotePair);
                if (cableKey.length() != 32) {
                    Log.d(TAG, "Invalid key : " + remotePair);
                }

                if (activity.discoveredSystems.containsKey(remotePair)) {
                    Log.d(TAG, "System discovered locally - not bothering to try remote");
                    continue;
                }
                Log.d(TAG, "here");

                DataHttpRequest request = new DataHttpRequest("getSystemData", "");
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.name = "TRYING";
                deviceInfo.ipAddress = "REMOTE";
                deviceInfo.macAddress = remotePair;
                deviceInfo.cableKey = cableKey.getBytes();
                deviceInfo.viaInternet = true;

                request.target.setDevice(deviceInfo);

                RequestThread rt = new RequestThread(activity);
                rt.setRequest(request);
                rt.start();

                remoteThreads[index++] = rt;
            }

            // Wait for all remote requests to finish
            for (RequestThread rt : remoteThreads) {
                if (rt != null)
                    try {
                        rt.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            }
        } finally {
            Log.d(TAG, "Finished looking for remote devices");
            scanning.set(false);
        }
    }
}
