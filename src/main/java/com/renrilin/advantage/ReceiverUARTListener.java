/*
 * Receives data replies relayed as broadcasts and passes non-empty replies for allowed requests to
 * a ReplyHandler. It also watches for repeated empty system-data replies and reports a UART
 * failure when they continue past a timeout. The timeout lives in resetTask, which is posted on
 * ActivityMain's shared handler. The timedOut flag that task sets is read by the next empty reply.
 */
package com.renrilin.advantage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

@SuppressWarnings("ConstantConditions")
public class ReceiverUARTListener extends BroadcastReceiver {

    private static final String TAG;

    static {
        TAG = "ReceiverUARTListener";
    }

    /**
     * Taken from the package name on the first broadcast and shared by all instances; null means
     * the check has not run yet.
     */
    private static Boolean isDemo = null;

    private final ResetTask resetTask = new ResetTask();

    private boolean timedOut =false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // An empty getSystemData reply arms a 10s timeout; if another empty
        // reply arrives after the timeout fired, a UART failure is reported.
        // Any reply carrying a message clears the timeout.

        if (isDemo == null) {
            isDemo = context.getPackageName().contains("demo");
        }
        if (isDemo) return; // ignored in demo builds
        String request = intent.getStringExtra("com.renrilin.advantage.GET_DATA_REQUEST");
        if (request == null) {
            Log.w(TAG, "Warning empty get_data_request from aaService received");
            return;
        }
        byte[] messageBytes = intent.getByteArrayExtra("com.renrilin.advantage.MESSAGE_FROM_CB");
        if (messageBytes == null) {
            Log.w(TAG, "Warning empty message from aaService received");
            if (request.equals("getSystemData")) {
                // While the activity is paused the pending timeout is dropped and timedOut is left
                // as it was.
                if (ActivityMain.activityPaused.get()) {
                    ActivityMain.handler.removeCallbacks(resetTask);
                    return;
                }
                // Example: an empty reply at 0 s posts the task, the task fires at 10 s, and the
                // next empty reply reports the failure and clears the flag, so the empty reply
                // after that arms a new timeout.
                if (timedOut) {
                    if (AppStateBase.activeInstance != null) {
                        AppStateBase appState = AppStateBase.activeInstance.get();
                        if (appState != null) {
                            appState.onWifiStatus("Uart Fail",false,"");
                        }
                    }
                    timedOut=false;
                } else {
                    // Each empty reply before the timeout fires posts another copy of the task;
                    // removeCallbacks later removes all of them at once.
                    ActivityMain.handler.postDelayed(resetTask, 10000);
                }
            }
            return;
        } else {
             timedOut =false;
        }
        ActivityMain.handler.removeCallbacks(resetTask);
        if (RequestSender.isAllowed(request)) {
            ReplyHandler handler = null;
            if (AppStateBase.activeInstance != null) {
                AppStateBase appState = AppStateBase.activeInstance.get();
                // Prefers the live app state and falls back to a handler built from the context
                // when there is none.
                if (appState != null) handler = new ReplyHandler(appState);
            }
            if (handler == null) handler = new ReplyHandler(context);
            handler.setReplyBytes(messageBytes);
            // The handler runs directly on the receiver's thread rather than being posted.
            handler.run();
        }
    }

    /**
     * An inner class, so run sets the flag of the receiver that created it.
     */
    private class ResetTask implements Runnable {
        @Override
        public void run() {
            timedOut=true;
        }
    }

}
