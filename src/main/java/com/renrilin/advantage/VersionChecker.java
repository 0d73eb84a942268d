/*
 * Runs once per start() on its own thread. It opens the update URL, reads the reply line by line,
 * stages any app and waca values in a SharedPreferences editor and applies them together, then
 * records the outcome in a volatile flag that other threads read. The static getters read the
 * stored values back without network access, so they return whatever the last successful fetch
 * saved.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renrilin.advantage.zone10bw.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches, in the background, the latest app version and the latest WACA firmware version from
 * the vendor's update server (R.string.versionCheckUrl) and keeps them in SharedPreferences, so
 * they are known offline and before the next fetch ends. The server answers plain text, one
 * "name=version" a line, for example:
 * <pre>
 * app=3.400
 * waca=2.10
 * </pre>
 * Other lines are ignored.
 */
class VersionChecker extends Thread {
    private static final String TAG = "VersionChecker";
    private static final String PREFS = "com.renrilin.advantage";
    private static final String APP_KEY = "latestAppVersion";
    private static final String WACA_KEY = "latestWacaVersion";

    /**
     * True once the last fetch reached the update server.
     */
    static volatile boolean updateSucceeded = false;

    private final Context context;

    VersionChecker(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.versionCheckUrl)).openConnection();
            // Both timeouts are 7.5 s, so an unreachable or silent server ends the thread with an
            // IOException rather than blocking it.
            connection.setConnectTimeout(7500);
            connection.setReadTimeout(7500);
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            // getInputStream sends the request; a connection failure or an HTTP error status
            // surfaces here as an IOException.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // split with limit 2 keeps any further '=' in the value, so "app=1=2" stores
                    // "1=2". A line with no '=' gives one part and is skipped.
                    String[] parts = line.trim().split("=", 2);
                    if (parts.length != 2) continue;
                    if (parts[0].equals("app")) {
                        editor.putString(APP_KEY, parts[1]);
                    } else if (parts[0].equals("waca")) {
                        editor.putString(WACA_KEY, parts[1]);
                    }
                }
            } finally {
                reader.close();
            }
            // Values are saved only after the whole reply is read. If reading fails, the exception
            // reaches the catch before apply, so nothing is saved.
            editor.apply();
            updateSucceeded = true;
        } catch (IOException e) {
            Log.d(TAG, "Update server not reached: " + e);
            updateSucceeded = false;
        }
    }

    /**
     * The latest app version, or null while it is not known.
     */
    static FirmwareVersion getAndroidVersion(Context context) {
        String version = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(APP_KEY, null);
        return version == null ? null : new FirmwareVersion(version);
    }

    /**
     * The latest WACA firmware version, 0.0 while it is not known.
     */
    static FirmwareVersion getWacaVersion(Context context) {
        return new FirmwareVersion(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(WACA_KEY, "0.0"));
    }
}
