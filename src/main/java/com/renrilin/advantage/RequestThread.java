/*
 * Sends one request to a controller and passes the reply to ReplyHandler on the same thread. run
 * calls sendRequest, which builds either a relay URL keyed by the device mac or a direct ip:port
 * URL, then appends the request path, encrypted when the device has a cable key. The response is
 * read until a blank line or end of stream and then decrypted or checked for a relay status.
 * setRequest must be called before start. A completed send resets main.requestCounter, and an
 * IOException leads to at most one retry.
 */
package com.renrilin.advantage;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

class RequestThread extends Thread {

    /**
     * Must be set through setRequest before run.
     */
    private DataHttpRequest request;

    private final AppStateBase main;
    /**
     * Its key is set from each request's cableKey before encrypting.
     */
    private final CryptoHelper codec = new CryptoHelper();
    /**
     * Set by sendRequest when the relay reports status 5; run reads it and clears it.
     */
    private boolean wifiTimeout = false;
    private static final String LOG_TAG = "com.renrilin.advantage.ar";

    public RequestThread(AppStateBase main) {
        this.main = main;
    }

    /**
     * Handles sending the request and dealing with the reply
     */
    private byte[] sendRequest() throws IOException {
        URL url;
        URLConnection urlConnection;

        StringBuilder urlString = new StringBuilder();

        if (request.device.viaInternet) {
            // Returns null when there is no mac, so run skips reply handling.
            if (request.device.macAddress.isEmpty()) return null;

            urlString.append("cloud-relay.example/v1/relay?mac=");
            urlString.append(request.device.macAddress);
            urlString.append("&secret=");
            urlString.append("RELAY_SECRET_PLACEHOLDER");
            urlString.append("&message=");
        } else {
            urlString.append(request.device.ipAddress);
            urlString.append(":");
            urlString.append(request.device.port);
            urlString.append("/");
        }

        //
        // Create the request uri
        //
        String r = request.requestString;

        // concat requestParams
        if (request.params != null && !request.params.equals("")) {
            // For example, requestString "getZoneData" with params "zone=2" becomes
            // "getZoneData?zone=2".
            r += "?" + request.params;
        }

        // Finally the encryption data
        if (request.device.cableKey.length != 0) {
            // The encrypted text replaces the whole path, params included. Only a local request to
            // firmware comparing at or below 9.40 passes false; every other case passes true.
            codec.setKey(request.device.cableKey);
            if (request.device.version.compareTo(new FirmwareVersion("9.40")) <= 0) {
                if (!request.device.viaInternet) {
                    r = new String(codec.encrypt(r.getBytes(), false));
                } else {
                    r = new String(codec.encrypt(r.getBytes(), true));
                }
            } else {
                r = new String(codec.encrypt(r.getBytes(), true));
            }
        }
        urlString.append(r);

        try {
            // Relay requests get 7.5-second connect and read timeouts; local requests get 5
            // seconds.
            if (request.device.viaInternet) {
                url = new URL("https://" + urlString);
                urlConnection = url.openConnection();
                urlConnection.setConnectTimeout(7500);
                urlConnection.setReadTimeout(7500);
            } else {
                url = new URL("http://" + urlString);
                urlConnection = url.openConnection();
                urlConnection.setReadTimeout(5000);
                urlConnection.setConnectTimeout(5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Invalid url");
            // A bad URL returns null, while an IOException from getInputStream reaches run
            // instead.
            return null;
        }

        //
        // Process Reply
        //
        InputStream in = new BufferedInputStream(
                urlConnection.getInputStream(), 2048);

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int z;

        while (true) {
            // lastIndex counts progress through "\r\n\r\n": CR gives 1, LF gives 2, CR gives 3, LF
            // gives 4, which ends the read. Any other byte breaks out of the inner loop, and the
            // outer loop restarts the count at 0. End of stream also ends the read.
            int lastIndex = 0;
            while (true) {
                z = in.read();
                if (z != -1) {
                    bo.write(z);
                    // Search for \r\n\r\n
                    if (z == 13) {
                        lastIndex++;
                        continue;
                    }
                    if (z != 10 || (lastIndex != 1 && lastIndex != 3)) {
                        break;
                    }
                    if (++lastIndex != 4) {
                        continue;
                    }
                    Log.d(LOG_TAG, "Detected end");
                }

                byte reply[] = bo.toByteArray();
                bo.close();
                in.close();

                // With a cable key, only a reply ending in one of the two markers is decrypted;
                // otherwise the reply is treated as a plain status.
                if (request.device.cableKey.length > 0) {
                    byte[] finalResponse;
                    if (reply.length == 0) {
                        Log.d(LOG_TAG, "Empty reply - reject");
                        return null;
                    }

                    if (reply[reply.length - 1] == CryptoHelper.urlSafeMarker
                            || reply[reply.length - 1] == CryptoHelper.standardMarker) {
                        finalResponse = codec.decrypt(reply);
                        if (finalResponse == null) {
                            Log.d(LOG_TAG, "Problem with encoded message - reject");
                            return null;
                        } else {
                            return finalResponse;
                        }
                    } else {
                        // A reply status of 5 sets wifiTimeout, while 4 is only logged. The banner
                        // text marks a wrong mac and key pair and removes that stored pair. Every
                        // one of these paths returns null.
                        Integer myair1status = 0;
                        try {
                            myair1status = XmlTagReader.getTagInteger(reply, "reply".getBytes());
                        } catch (Exception e) {
                        }
                        if (myair1status == 5 || myair1status == 4) {
                            if (myair1status == 5) {
                                wifiTimeout = true;
                            }
                            Log.d(LOG_TAG, "Reply from cloud server - remote not found");
                        } else if (new String(reply).contains("Advantage Air Waca v1")) {
                            Log.d(LOG_TAG, "Wrong mac key combo");
                            RemoteSystemScanner.removeRemotePair(request.device.macAddress);
                        } else {
                            Log.d(LOG_TAG, "Not an encoded message - reject :" + new String(reply));
                        }

                        return null;
                    }
                } else {
                    // Without a key the raw bytes are returned unchanged.
                    return reply;
                }
            }
        }
    }

    public void setRequest(DataHttpRequest request) {
        this.request = request;
    }

    @Override
    public void run() {

        byte[] replyData = null;
        Long startTime = System.currentTimeMillis();
        try {
            replyData = sendRequest();
            // A relay timeout is reported and returns before the counter reset and reply handling.
            if (wifiTimeout) {
                main.onWifiStatus("Wifi Timeout", false, "");
                wifiTimeout = false;
                return;
            }
        } catch (UnknownHostException e) {
            // Falls through with a null reply, so the counter is still reset but nothing is
            // handled.
            Log.d(LOG_TAG, "Unknown host error");
        } catch (IOException e) {
            Log.d(LOG_TAG, "IOException error");

            // retry
            if (!request.retried) {
                // The one retry reruns on this thread and only happens while main is not running.
                // A failure after the retry reports a wifi timeout.
                if (!main.running) {
                    request.retried = true;
                    this.run();
                }
            } else {
                main.onWifiStatus("Wifi Timeout", false, "");
            }
            return;
        }

        synchronized (main.requestCounter) {
            main.requestCounter.set(0);
        }

        Long time = System.currentTimeMillis() - startTime;
        Log.d(LOG_TAG, "Took: " + time.toString());

        startTime = System.currentTimeMillis();
        // Replies are handed on only for request strings that RequestSender allows.
        if (replyData != null && RequestSender.isAllowed(request.requestString)) {
            ReplyHandler replyHandler = new ReplyHandler(main);
            replyHandler.setReply(replyData, request);
            replyHandler.run();
        }

        time = System.currentTimeMillis() - startTime;
        Log.d(LOG_TAG, "Parse Took: " + time.toString());
    }
}
