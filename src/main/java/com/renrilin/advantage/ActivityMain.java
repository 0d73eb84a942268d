/*
 * Main screen of an air-conditioning control app that finds a system on its own hardware, on the
 * local network or through the internet, connects to it and keeps its screens in step with
 * incoming data. onResume resets all state and calls initializeScreen, which either builds a demo
 * system or posts StartupTask. StartupTask starts the scanners and services. ConnectionCheckTask
 * then polls every few seconds until it opens the single system found, offers a choice screen, or
 * shows a no-wifi, no-device or upgrade screen. connectToSystem checks the system type against the
 * package name and passes a compatible system to openSystem. From then on the overridden update
 * callbacks merge incoming data and refresh whichever fragment is current. Screen changes go
 * through scheduleFragment, which runs showFragment on the shared static handler and holds back
 * requests that follow one another within 500 ms.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.renrilin.advantage.zone10bw.R;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityMain extends AppStateBase implements CallbackFragment.Listener {

    /**
     * activityPaused is set by onPause, onSaveInstanceState and onDestroy, and cleared in
     * onResume. While it is set, showFragment and the connection check do nothing, so no screen
     * change is attempted after the activity has saved its state.
     */
    public static final AtomicBoolean activityPaused = new AtomicBoolean(false);
    /**
     * Created during class initialization with no Looper argument, so it is bound to the looper of
     * the thread that initializes the class. Because it is static, it carries the callbacks of
     * every instance, and onPause's removeCallbacksAndMessages(null) drops all of them.
     */
    public final static Handler handler = new Handler();
    private static final String TAG = "ActivityMain";
    /**
     * ConnectionCheckTask stops polling while this flag or startupDone is set; onResume clears
     * both.
     */
    public static final AtomicBoolean wifiNotified = new AtomicBoolean(false);
    public final static AtomicBoolean startupDone = new AtomicBoolean(false);
    /**
     * Set once the check task has started the local scan. The next check that still finds no
     * system shows the no-devices screen and restarts services and the remote search instead of
     * scanning again.
     */
    public final static AtomicBoolean myAppSearchStarted = new AtomicBoolean(false);
    private static final Intent hideUiIntent = new Intent("com.renrilin.advantage.HIDE_UI");
    /**
     * Assigned in onResume, and every package-dependent branch in this class reads it, so none of
     * them may run before the first onResume.
     */
    public static String packageName;
    /**
     * Both tasks are created in onCreate and shared statically; scheduleFragment dereferences
     * fragmentChangeTask, so it must not be called before onCreate.
     */
    private static ResetPostFlagTask resetPostFlag;
    private static FragmentChangeTask fragmentChangeTask;
    /**
     * Copy of the chosen system held while the preloading screen is shown; notifyChanged later
     * opens it.
     */
    private DeviceInfo pendingSystem;
    public DataScheduleData scheduleData;
    public final DataZoneData defaultZone = new DataZoneData(0);
    public final DeviceInfo localSystem = new DeviceInfo();
    private final boolean offlineMode;
    private final ConnectionCheckTask connectionCheckTask;
    private final RemoteSystemScanner remoteSearcher;
    private final LocalSystemScanner appSearcher;
    /**
     * States collected while running is set, keyed by serialNumber. openSystem looks them up by
     * macAddress, and the two match because updateStatus builds the discovered entry with its
     * macAddress set to that same serial.
     */
    private final ConcurrentHashMap<String, SystemState> systemsByMac = new ConcurrentHashMap<>();
    /**
     * Sorted concurrent maps. Their iterators tolerate the removals made inside
     * onSystemDiscovered's loops, and firstEntry returns the single entry when the check task
     * finds exactly one system.
     */
    public final ConcurrentSkipListMap<String, DeviceInfo> discoveredSystems = new ConcurrentSkipListMap<>();
    public final ConcurrentSkipListMap<String, DeviceInfo> remoteSystems = new ConcurrentSkipListMap<>();
    final StartupTask startupRunnable;
    /**
     * True when no screen change has been posted in the last 500 ms; scheduleFragment clears it
     * and ResetPostFlagTask sets it again.
     */
    private static boolean postReady = true;
    /**
     * Static, so shared by all instances. updateStatus raises it on each AA4 report and resets it
     * on any other code, and hasTempSensorTimeout trips at 15.
     */
    private static int tempSensorFailCount = 0;
    private FragmentManager fragmentManager;
    /**
     * Set while a no-wifi or no-devices screen waits for a system; a wifi-timeout reset then
     * leaves that screen in place instead of returning to the loading screen.
     */
    private boolean awaitingSystem;
    private AnalyticsLogger analyticsLogger;
    /**
     * Starts empty, so the first non-empty system id from DataLogger forces a screen refresh in
     * updateStatus.
     */
    private String lastSystemId;

    /**
     * The tasks and scanners receive this instance, so they act on its maps and flags.
     */
    public ActivityMain() {
        offlineMode = false;
        startupRunnable = new StartupTask(this);
        connectionCheckTask = new ConnectionCheckTask(this);
        remoteSearcher = new RemoteSystemScanner(this);
        appSearcher = new LocalSystemScanner(this);
        awaitingSystem = false;
        lastSystemId = "";
    }


    /**
     * zoneCount must not exceed 10, the number of entries in zoneNames. desiredTemp is zoneId + 22
     * (zone 3 gives 25). userPercent is zoneId * 10 for zone10e and MyAir3 (zone 3 gives 30), and
     * zoneId * 5 + 10 otherwise (zone 3 gives 25).
     */
    private void loadDemoSystem() {
        SystemState info = new SystemState();
        info.salesDemo = true;
        DeviceInfo demoInfo = new DeviceInfo();

        // The first matching package substring sets the demo airconType; a package containing none
        // of them leaves it unset here.
        if (packageName.contains("ezone")) {
            demoInfo.airconType = "e-zone";
        } else if (packageName.contains("myair4")) {
            demoInfo.airconType = "MyAir4";
        } else if (packageName.contains("zone10")) {
            demoInfo.airconType = "zone10e";
        } else if (packageName.contains("myair3")) {
            demoInfo.airconType = "MyAir3";
        }

        // The serial and the MAC are both "demo", so updateStatus, reached through connectToSystem
        // and openSystem, accepts this state as belonging to localSystem.
        info.serialNumber = "demo";
        demoInfo.macAddress = "demo";
        info.tempStep = 5;

        info.desiredTemp = 24f;
        info.constantZoneCount = 2;
        info.firstZoneId = 2;
        info.secondZoneId = 3;
        String[] zoneNames = new String[]{"KITCHEN", "DINING", "LOUNGE", "THEATRE", "STUDY", "MASTER BED", "ALICES ROOM", "BENS ROOM", "CHLOES ROOM", "GAMES ROOM"};
        // The upper bound is the zoneCount of the new SystemState, which this method does not set.
        for (int zoneId = 1; zoneId <= info.zoneCount; zoneId++) {
            DataZoneData zone = new DataZoneData(zoneId);
            zone.name = zoneNames[zoneId - 1];
            zone.enabled = true;
            zone.desiredTemp = zoneId + 22;
            if (!packageName.contains("zone10") && !packageName.contains("ezone")) {
                info.myZoneCount = 1;
                info.myZoneId = 1;
            }
            zone.userPercent = demoInfo.airconType.equals("zone10e") || demoInfo.airconType.equals("MyAir3") ? zoneId * 10 : zoneId * 5 + 10;

            // Odd zones get mode 2, except in zone10 and ezone packages where they get mode 1;
            // even zones always get mode 1. In a myair4 package, zones 3 and 9 (odd and divisible
            // by 3) also get motionState 1.
            if (zoneId % 2 != 0) {
                if (packageName.contains("myair4") && zoneId % 3 == 0) {
                    zone.motionState = 1;
                }

                if (packageName.contains("zone10") || packageName.contains("ezone")) {
                    zone.mode=1;
                }else{
                    zone.mode=2;
                }
            }else{
                zone.mode=1;
            }

            zones.put(zone.zoneId, zone);
        }
        DataScheduleData schedule1 = new DataScheduleData(1);
        schedule1.label = "MORNING";
        schedule1.onHour = 6;
        schedule1.onMinute = 30;
        schedule1.offHour = 8;
        schedule1.offMinute = 45;
        schedule1.activeDays = new boolean[]{true, true, true, true, true, true, false, false};
        schedules.put(1, schedule1);

        DataScheduleData schedule2 = new DataScheduleData(2);
        schedule2.scheduleId = 2;
        schedule2.label = "AFTERNOON";
        schedule2.onHour = 16;
        schedule2.onMinute = 30;
        schedule2.offHour = 21;
        schedule2.offMinute = 0;
        schedule2.activeDays = new boolean[]{true, true, true, true, true, true, false, false};
        schedules.put(2, schedule2);

        DataScheduleData schedule3 = new DataScheduleData(3);
        schedule3.label = "WEEKEND";
        schedule3.onHour = 7;
        schedule3.onMinute = 0;
        schedule3.offHour = 21;
        schedule3.offMinute = 0;
        schedule3.activeDays = new boolean[]{true, false, false, false, false, false, true, true};
        schedules.put(3, schedule3);
        info.freshAirStatus = 0;
        if (packageName.contains("zone10")) {
            info.unitType = 26;
        }
        else
        {
            info.unitType = 2;
        }
        // Stored under the demo MAC so that openSystem finds it in systemsByMac.
        systemsByMac.put(demoInfo.macAddress, info);
        connectToSystem(demoInfo);

    }

    private void initializeScreen() {
        SwipeView main = findViewById(R.id.swipe_detect_view);
        main.setPageChangeListener(new SwipeListener());

        // Shown directly rather than through scheduleFragment, so the 500 ms throttle does not
        // hold it back.
        showFragment("FragmentLoading", 0);

        // A demo package never starts discovery; it builds a local state and connects to it at
        // once.
        if (packageName.contains("demo")) {
            SharedPreferences prefs = getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            // Clears the stored background and text colour keys each time a demo package resumes.
            editor.remove("background");
            editor.remove("textcolor");
            editor.apply();
            loadDemoSystem();
        } else {
            // Start the connection cycle
            handler.post(startupRunnable);
            // For myair3 and the legacy package, the clock is sent and paused is set, so
            // updateZoneTimer can refresh the timers without first waiting for updateClock. Other
            // packages set the clock status to 0.
            if (packageName.contains("myair3") || packageName.equals("advantage.air.myair")) {
                ApiRequests.sendClockUpdate(this, localSystem);
                paused = true;
            } else {
                clockData.status = 0;
            }
        }
    }

    /**
     * Returns null off the main thread and whenever tag is not the recorded current tag. Callers
     * that pass currentFragmentTag.get() use it to fetch the current fragment, while
     * refreshChooseSystem uses it to act only while the choice screen is current.
     */
    private android.support.v4.app.Fragment findFragment(String tag) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e(TAG, "Trying to manipulate a Fragment from a non ui thread");
            return null;
        }
        if (currentFragmentTag != null) {
            if (!currentFragmentTag.get().equals(tag)) {
                return null;
            }
            return getSupportFragmentManager().findFragmentByTag(currentFragmentTag.get());
        }
        return null;
    }

    /**
     * Queues a screen change on the shared handler, replacing any change still pending. The first
     * call after a quiet period runs at once, and calls within 500 ms of an earlier one wait 500
     * ms. Example: A at 0 ms is posted at once, with a reset at 500. B at 100 ms is posted for
     * 600. The reset at 500 makes postReady true, and B shows at 600.
     */
    public static synchronized void scheduleFragment(String tag, int animationId) {
        handler.removeCallbacks(fragmentChangeTask);
        fragmentChangeTask.set(tag, animationId);
        if (!postReady) {
            handler.postDelayed(fragmentChangeTask, 500);
        } else {
            handler.removeCallbacks(resetPostFlag);
            handler.postDelayed(fragmentChangeTask, 0);
        }
        handler.postDelayed(resetPostFlag, 500);
        postReady = false;
    }

    /**
     * An unknown tag leaves both the current screen and currentFragmentTag unchanged. An existing
     * fragment with the same tag is reused rather than created again.
     */
    private void showFragment(String tag, int animationId) {
        // avoid replacing the fragment that is already shown
        if (currentFragmentTag.get().equals(tag) && fragmentManager.findFragmentByTag(tag) != null) {
            Log.d(ActivityMain.class.getName(), "Have been asked to replace the current active fragment - doing nothing. " + tag);
            return;
        }

        if (activityPaused.get()) {
            Log.d(ActivityMain.class.getName(), "Trying to change a fragment after onPause has been called");
            return;
        }

        android.support.v4.app.Fragment nextFragment = fragmentManager.findFragmentByTag(tag);

        if (nextFragment == null) {
            switch (tag) {
                case "FragmentLoading":
                    nextFragment = new LoadingFragment();
                    break;
                case "FragmentStatus":
                    nextFragment = new StatusFragment();
                    break;
                case "FragmentAircon":
                    nextFragment = new AirconFragment();
                    break;
                case "FragmentZones":
                    nextFragment = new ZonesFragment();
                    break;
                case "FragmentPrograms":
                    nextFragment = new FragmentPrograms();
                    break;
                case "FragmentZonesMyZoneHelp":
                    nextFragment = new MyZoneHelpFragment();
                    break;
                case "FragmentZonesHelp":
                    nextFragment = new ZonesHelpFragment();
                    break;
                case "FragmentSettings":
                    nextFragment = new SettingsFragment();
                    break;
                case "FragmentRenameZones":
                    nextFragment = new RenameZonesFragment();
                    break;
                case "FragmentRenameSingleZone":
                    nextFragment = new FragmentRenameZone();
                    break;
                case "FragmentRenameProgram":
                    nextFragment = new ProgramRenameFragment();
                    break;
                case "FragmentProgramSetTime":
                    nextFragment = new ProgramTimesFragment();
                    break;
                case "FragmentProgramSetDays":
                    nextFragment = new ProgramDaysFragment();
                    break;
                case "FragmentProgramSetZones":
                    nextFragment = new ProgramZonesFragment();
                    break;
                case "FragmentActivation":
                    nextFragment = new ActivationFragment();
                    break;
                case "FragmentNoTempSensors":
                    nextFragment = new FragmentNoTemperatures();
                    break;
                case "FragmentChooseSystem":
                    nextFragment = new ChooseSystemFragment();
                    break;
                case "FragmentLoadingNoWifi":
                    nextFragment = new NoWifiFragment();
                    break;
                case "FragmentLoadingNoMyApp":
                    nextFragment = new NoDevicesFragment();
                    break;
                case "FragmentLoadingNoMyUsb":
                    nextFragment = new NoUsbFragment();
                    break;
                case "FragmentRenameSystem":
                    nextFragment = new FragmentRenameSystem();
                    break;
                case "FragmentInCompatible":
                    nextFragment = new IncompatibleFragment();
                    break;
                case "FragmentPreloading":
                    nextFragment = new FragmentPreloading();
                    break;
                case "FragmentAdvanced":
                    nextFragment = new AdvancedInfoFragment();
                    break;
                case "FragmentUpgradeWaca":
                    nextFragment = new UpgradeFragment();
                    break;
                case "FragmentUpgradeApp":
                    nextFragment = new AppUpgradeFragment();
                    break;
                case "FragmentUpgradeAppPhone":
                    nextFragment = new AppUpgradePhoneFragment();
                    break;
                default:
                    Log.d(TAG, "Trying to go to a fragment that doesn't exist yet - " + tag);
                    break;
            }
        }

        if (nextFragment != null) {
            // The tag is recorded before the transaction, so every later lookup by
            // currentFragmentTag sees the new screen.
            currentFragmentTag.set(tag);
            android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (animationId != 0) {
                // setCustomAnimations takes the enter animation first and the exit animation
                // second, so the incoming fragment has no animation and animationId animates the
                // outgoing one.
                transaction.setCustomAnimations(0, animationId);
            }

            transaction.replace(R.id.main_view, nextFragment, tag);
            // Each change adds a back-stack entry. onBackPressed never pops these entries, and
            // onPause pops the whole stack.
            transaction.addToBackStack(null);
            transaction.commit();

            // Runs the transaction now, so findFragment and the callbacks that follow see the new
            // fragment at once.
            fragmentManager.executePendingTransactions();
            // Analytics is skipped if the activity was paused meanwhile or if onCreate has not yet
            // created the logger.
            if (!activityPaused.get() && analyticsLogger != null) {
                analyticsLogger.postScore(tag);
            }

        }
    }

    private void openSystem(DeviceInfo system) {

        if (systemsByMac.containsKey(system.macAddress)) {
            // Cleared before updateStatus so that the call takes the per-system branch, which
            // checks the MAC against localSystem and merges the stored state into statusData. The
            // salesDemo check below reads that merged value.
            running = false;
            updateStatus(systemsByMac.get(system.macAddress));
            if (active) {
                analyticsLogger.logAppOpen(this);
            }
            stopServices();
            sendBroadcast(hideUiIntent);

            // The status screen is scheduled before the candidate maps are cleared. With the maps
            // empty and the pending check already removed by connectToSystem, discovery ends here.
            scheduleFragment("FragmentStatus", 0);
            discoveredSystems.clear();
            remoteSystems.clear();
            systemsByMac.clear();
            if (!statusData.salesDemo) {
                // With own hardware, all data is requested through ApiRequests; otherwise a
                // request goes to the chosen system and startStatusThread is started.
                if (active) {
                    ApiRequests.requestAllData(getApplicationContext());
                } else {
                    sendRequest(system);
                    startStatusThread(this);
                }

                // The clock is sent only when the app is neither on its own hardware nor on a
                // cable connection.
                if (!HardwareCheck.isOnOwnHardware(this) && !localSystem.isCable) {
                    ApiRequests.sendClockToDevice(this);
                }
            }
        } else {
            // No state has been collected for this MAC yet, so the connection check is retried in
            // 1 s; in demo mode the status screen is shown instead.
            if (!statusData.salesDemo) {
                Log.d(TAG, "No dataSytemData for chosen system");
                handler.postDelayed(connectionCheckTask, 1000);
            } else {
                Log.d(TAG, "Demo mode");
                scheduleFragment("FragmentStatus", 0);
            }
        }
    }

    private void refreshChooseSystem() {
        // Runs on the UI thread and refreshes the list only if the choice screen is the current
        // fragment.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.support.v4.app.Fragment f = findFragment("FragmentChooseSystem");
                if (f instanceof ChooseSystemFragment) {
                    ((ChooseSystemFragment) f).refreshSystemList();
                }
            }
        });
    }

    @Override
    void updateClock(DataClockData newData) {
        // The merge is locked on zoneTimer, the same lock updateZoneTimer uses, so clock and timer
        // merges never interleave. paused records that a clock update arrived, and busy records
        // that a timer update arrived. onResume clears both, and each method refreshes the status
        // timers only if its own merge changed data and the other flag is already set.
        boolean shouldRefresh = false;
        synchronized (zoneTimer) {
            shouldRefresh = clockData.updateFrom(newData);
        }
        paused = true;
        if (busy && shouldRefresh) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    android.support.v4.app.Fragment f = findFragment(currentFragmentTag.get());
                    if (f instanceof StatusFragment) {
                        ((StatusFragment) f).updateTimers(false);
                    }
                }
            });
        }

    }

    @Override
    void updateSchedule(DataScheduleData schedule) {
        boolean refreshData = false;
        // A known schedule absorbs the update through mergeFrom, whose result says whether
        // anything changed; an unknown schedule is stored as it is and always counts as a change.
        DataScheduleData stored = schedules.get(schedule.scheduleId);
        if (stored != null) {
            refreshData = stored.mergeFrom(schedule);
        } else {
            schedules.put(schedule.scheduleId, schedule);
            refreshData = true;
        }
        if (refreshData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    android.support.v4.app.Fragment f = findFragment(currentFragmentTag.get());
                    if (f instanceof FragmentPrograms) {
                        ((FragmentPrograms) f).loadColours();
                    }
                }
            });
        }
    }

    @Override
    void updateZone(DataZoneData zone) {
        boolean refreshData = false;
        // Follows the same merge-or-store rule as updateSchedule. The refresh targets whichever of
        // four fragment types is current and passes zoneId to the two zone screens.
        DataZoneData oldZone = getZone(zone.zoneId);
        if (oldZone != null) {
            refreshData = oldZone.updateFrom(zone);
        } else {
            zones.put(zone.zoneId, zone);
            refreshData = true;
        }
        if (refreshData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    android.support.v4.app.Fragment f = findFragment(currentFragmentTag.get());
                    if (f instanceof ZonesFragment) {
                        ((ZonesFragment) f).refresh(zone.zoneId);
                    } else if (f instanceof RenameZonesFragment) {
                        ((RenameZonesFragment) f).onZoneChanged(zone.zoneId);
                    } else if (f instanceof StatusFragment) {
                        ((StatusFragment) f).updateTemperature(statusData.desiredTemp);
                        ((StatusFragment) f).applyBackground();
                    } else if (f instanceof SettingsFragment) {
                        ((SettingsFragment) f).loadColours();
                    }

                }
            });
        }
    }

    @Override
    void updateZoneTimer(DataZoneTimerData newData) {
        boolean shouldRefresh;
        // Shares the zoneTimer lock with updateClock; the paused/busy gating is described there.
        synchronized (zoneTimer) {
            shouldRefresh = zoneTimer.updateFrom(newData);
        }
        busy = true;
        if (paused && shouldRefresh) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    android.support.v4.app.Fragment f = findFragment(currentFragmentTag.get());
                    if (f instanceof StatusFragment) {
                        ((StatusFragment) f).updateTimers(false);
                    }
                }
            });
        }
    }

    /**
     * Returns true if the system is busy, its temperature sensor is not configured or it is
     * syncing, or if it reports an error code that is neither empty nor "0000".
     */
    public boolean hasSystemWarning() {
        if (statusData.isBusy) {
            return true;
        }
        if (statusData.tempSensorNotConfigured) {
            return true;
        }
        if (statusData.isSyncing) {
            return true;
        }
        if (!statusData.errorCode.isEmpty() && !statusData.errorCode.equals("0000")) {
            return true;
        }
        return false;
    }

    @Override
    void updateStatus(SystemState msg) {

        if (msg == null) {
            return;
        }

        // running is set by StartupTask in local mode and cleared by openSystem, so until a system
        // is opened, every status is collected as a candidate rather than shown.
        if (running) {
            systemsByMac.put(msg.serialNumber, msg);

            // On own hardware the status itself is the discovery. It is listed as a system and the
            // connection check is pulled forward to 100 ms, so a single system is opened almost at
            // once.
            if (active) {
                DeviceInfo l = new DeviceInfo();
                l.macAddress = msg.serialNumber;
                l.airconType = msg.productType;
                discoveredSystems.put(l.macAddress, l);
                handler.removeCallbacks(connectionCheckTask);
                handler.postDelayed(connectionCheckTask, 100);
            }

        } else {
            // Once a system is open, only statuses whose serial equals localSystem's MAC are
            // merged.
            if (!msg.serialNumber.equals(localSystem.macAddress)) {
                Log.d(TAG, "Message not for me. System mac : " + localSystem.macAddress + " received mac :" + msg.serialNumber);
            } else {
                boolean refreshData;
                synchronized (statusData) {
                    refreshData = statusData.updateFrom(msg);
                }
                // A change of DataLogger's system id forces a refresh even when the merge changed
                // no field.
                String systemId = DataLogger.getSystemId();
                if (!lastSystemId.equals(systemId)) {
                    refreshData = true;
                    lastSystemId = systemId;
                }

                // Activation status 2 switches to the activation screen. Otherwise, zone10e and
                // Vams systems reported as disabled are sent airconOnOff=1, and this happens on
                // every such status message.
                if (msg.activationStatus == 2) {
                    if (!currentFragmentTag.get().equals("FragmentActivation")) {
                        scheduleFragment("FragmentActivation", 0);
                    }
                } else {
                    if (msg.productType.equals("zone10e") || msg.productType.equals("Vams")) {
                        if (!msg.enabled) {
                            ApiRequests.sendCommand(this, "setSystemData", "airconOnOff=1");
                        }
                    }
                }

                // Counts consecutive AA4 reports. Fourteen of them followed by any other code
                // reset the count to 0. The 15th in a row shows the no-sensor screen, and later
                // reports keep the count at 15 or more while the tag check stops repeat
                // scheduling.
                if (msg.errorCode.equals("AA4")) {
                    incrementTempSensorCount();
                    if (hasTempSensorTimeout()) {
                        if (!currentFragmentTag.get().equals("FragmentNoTempSensors")) {
                            scheduleFragment("FragmentNoTempSensors", 0);
                        }
                    }
                } else {
                    resetTempSensorCount();
                }
                if (refreshData) {
                    Log.d(getClass().getName(), "data has been updated");
                    // setPackage restricts the broadcast to this package, and it carries the
                    // access PIN as dealerPin.
                    Intent intent = new Intent("com.renrilin.advantage.SYSTEMDATAUPDATE");
                    intent.putExtra("dealerPin", statusData.accessPin);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            android.support.v4.app.Fragment f = findFragment(currentFragmentTag.get());
                            if (f instanceof ZonesFragment) {
                                ((ZonesFragment) f).refresh(0);
                            } else if (f instanceof RenameZonesFragment) {
                                ((RenameZonesFragment) f).onZoneChanged(0);
                            } else if (f instanceof SettingsFragment) {
                                ((SettingsFragment) f).loadColours();
                            } else if (f instanceof AirconFragment) {
                                ((AirconFragment) f).loadColours();
                            } else if (f instanceof StatusFragment) {
                                ((StatusFragment) f).loadColours();
                                ((StatusFragment) f).updateTimers(false);
                            } else if (f instanceof AdvancedInfoFragment) {
                                ((AdvancedInfoFragment) f).applyBackground();
                            }

                        }
                    });
                }
            }
        }
    }

    @Override
    void onWifiStatus(String status, Boolean connected, String macAddress) {
        // On own hardware only a UART failure matters: it shows the no-USB screen, and every other
        // status is ignored.
        if (active) {
            if (status.equals("Uart Fail")) {
                scheduleFragment("FragmentLoadingNoMyUsb", 0);
            }
            return;
        }

        // Timeouts are counted under requestCounter's lock. With the counter at 0, the first three
        // timeouts only raise it to 3. The fourth clears all candidates, resets state, restarts
        // the check in 5 s and sets the counter back to 0.
        if (status.equals("Wifi Timeout") ) {
            synchronized (requestCounter) {
                if (requestCounter.get()>= 3) {
                    refresh();
                    this.discoveredSystems.clear();
                    this.remoteSystems.clear();
                    this.systemsByMac.clear();
                    resetState();
                    if (!awaitingSystem) {
                        scheduleFragment("FragmentLoading", 0);
                    }
                    handler.removeCallbacks(connectionCheckTask);
                    handler.postDelayed(connectionCheckTask, 5000);
                    requestCounter.set(0);
                } else {
                    requestCounter.incrementAndGet();
                }
            }
         } else {
            // Any other status restarts discovery from the loading screen, with the next check
            // after 10 s.
            scheduleFragment("FragmentLoading", 0);
            startServices(this);
            resetState();
            handler.removeCallbacks(connectionCheckTask);
            handler.postDelayed(connectionCheckTask, 10000);
        }
    }

    /**
     * Merges a found system into the two candidate maps, preferring a local find over an internet
     * find of the same device. The choice screen is refreshed only when the visible list changed.
     */
    void onSystemDiscovered(DeviceInfo system) {
        boolean refreshSystemList = false;
        // An internet find is dropped if a local entry already exists under its MAC or its server
        // name.
        if (system.viaInternet) {

            // ignore this system if detected already or locally
            if (discoveredSystems.containsKey(system.macAddress)
                    || discoveredSystems.containsKey(system.serverName)) {
                return;
            }

            remoteSystems.put(system.macAddress, system);
            refreshSystemList = true;

        } else {

            // A local find removes the internet entry with the same MAC, plus any internet entry
            // whose server name equals this MAC or this non-empty server name.
            boolean remoteRemoved = false;
            if (remoteSystems.containsKey(system.macAddress)) {
                remoteSystems.remove(system.macAddress);
                remoteRemoved = true;
            }

            for (String sysKey : remoteSystems.keySet()) {
                DeviceInfo iSystem = remoteSystems.get(sysKey);
                if (iSystem.serverName.equals(system.macAddress) || (!system.serverName.isEmpty() && iSystem.serverName.equals(system.serverName))) {
                    // if there is a system in the remote list that has the same cb mac address then remove that system id
                    // in favour of the local address
                    remoteSystems.remove(sysKey);
                    remoteRemoved = true;
                }
            }

            // Systems with firmware above 9.40 and a non-empty cable key are registered with the
            // remote scanner as a pair.
            if (system.version.compareTo(new FirmwareVersion("9.40"))>0 && system.cableKey.length > 0) {
                remoteSearcher.addRemotePair(system.macAddress, new String(system.cableKey));
            }

            for (String sysKey : remoteSystems.keySet()) {
                DeviceInfo iSystem = remoteSystems.get(sysKey);
                if (iSystem.serverName.equals(system.macAddress)){
                    remoteSystems.remove(sysKey);
                    remoteRemoved = true;
                }
            }

            // A local entry whose server name is this MAC is replaced by this system. A local
            // entry that shares this non-empty server name, or whose MAC equals it, means the
            // device is already listed.
            for (String sysKey : discoveredSystems.keySet()) {
                DeviceInfo iSystem = discoveredSystems.get(sysKey);
                if (system.macAddress.equals(iSystem.serverName)) {
                    discoveredSystems.remove(sysKey);
                    Log.d(TAG, "removing " + sysKey + " because it matched " + system.macAddress + " with " + iSystem.serverName);
                } else if (!system.serverName.isEmpty() && system.serverName.equals(iSystem.serverName)) {
                    refreshSystemList = true;
                } else if (!system.serverName.isEmpty() && system.serverName.equals(iSystem.macAddress)) {

                    refreshSystemList = true;
                }
            }

            // Example: local system M with server name S arrives. An internet entry R has server
            // name S, and a local entry D has server name S. R is removed, D marks the device as
            // already listed, M is not added, and the list refreshes because R was removed.
            if (refreshSystemList) {
                // already listed through the same cb mac, only refresh if remote entries were dropped
                refreshSystemList = remoteRemoved;
            } else if (discoveredSystems.containsKey(system.macAddress)) {
                DeviceInfo device = discoveredSystems.get(system.macAddress);
                // An existing entry refreshes the list only if updateFrom reports a change.
                refreshSystemList = device.updateFrom(system);
            } else {
                // new device
                discoveredSystems.put(system.macAddress, system);
                Log.d(TAG, "adding " + system.macAddress + " cbmac - " + system.serverName);
                refreshSystemList = true;
            }
        }
        if (refreshSystemList) {
            refreshChooseSystem();
        }
    }

    /**
     * Cancels the pending check and copies the system into localSystem, then picks the screen. The
     * first package-to-type check that fails decides, in the order written.
     */
    public void connectToSystem(DeviceInfo system) {
        handler.removeCallbacks(connectionCheckTask);

        synchronized (localSystem) {
            this.localSystem.updateFrom(system);
        }

        String screen = null;

        // contains() lets suffixed types pass, so e-zonei suits an ezone package and MyAir4i suits
        // a myair4 package.
        if (packageName.contains("ezone") && !system.airconType.contains("e-zone")) {
            screen = "FragmentInCompatible";
        } else if (packageName.contains("myair4") && !system.airconType.contains("MyAir4")) {
            screen = "FragmentInCompatible";
        } else if (packageName.contains("myair3") && !system.airconType.contains("MyAir3")) {
            screen = "FragmentInCompatible";
        } else if (packageName.equals("advantage.air.myair") && (!system.airconType.contains("MyAir1") && !system.airconType.contains("MyAir2"))) {
            screen = "FragmentInCompatible";
        } else if (packageName.contains("zone10bw") && !system.airconType.equals("zone10")) {
            if (system.airconType.equals("zone10e")) {
                Intent intent = null;
                PackageManager pm = getPackageManager();
                intent = pm.getLaunchIntentForPackage("com.renrilin.advantage.zone10");
                if (intent != null) {
                    startActivity(intent);
                    // finishAndRemoveTask needs API 21 (Lollipop), so older versions fall back to
                    // finish.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        finish();
                    } else {
                        finishAndRemoveTask();
                    }
                }
            }
            screen = "FragmentInCompatible";
        } else if (packageName.equals("com.renrilin.advantage.zone10") && !system.airconType.contains("zone10e")) {
            if (system.airconType.equals("zone10")) {
                Intent intent = null;
                PackageManager pm = getPackageManager();
                intent = pm.getLaunchIntentForPackage("com.renrilin.advantage.zone10bw");
                if (intent != null) {
                    startActivity(intent);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        finish();
                    } else {
                        finishAndRemoveTask();
                    }
                }
            }
            screen = "FragmentInCompatible";
        }
        else if((system.airconType.equals("MyAir4i") || system.airconType.equals("e-zonei")) && system.version.compareTo(VersionChecker.getWacaVersion(this))<0)
        {
            Log.d(TAG,"Waca out of date - " + system.version + " latest version is " +VersionChecker.getWacaVersion(this));
            screen = "FragmentUpgradeWaca";
        }
         else {
            if (system.airconType.equals("MyAir4i") || system.airconType.equals("e-zonei")) {
                Log.d(TAG,"Waca is fine - "  + system.version  + " latest version is "  +VersionChecker.getWacaVersion(this));
            }
            SharedPreferences prefs = getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE);

            // The zone10 package shows the preloading screen until the DONT_SHOW_PRELOADING_AGAIN
            // preference is 1. The system is copied into pendingSystem and opened later by
            // notifyChanged.
            if (packageName.equals("com.renrilin.advantage.zone10") && prefs.getInt("DONT_SHOW_PRELOADING_AGAIN", 0) != 1) {
                pendingSystem = new DeviceInfo();
                pendingSystem.updateFrom(system);
                showFragment("FragmentPreloading", 0);
            } else {
                openSystem(system);
            }
            // A compatible system returns here; only the refusal and upgrade paths reach
            // scheduleFragment below.
            return;
        }
        scheduleFragment(screen, 0);
    }

    public void closeAppClick(View view) {
        finish();
    }

    @Override
    void onTimeTick() {
        // Posted to the UI thread, and updates the timers only when the status screen is current.
        // TimeTickReceiver is registered only for myair3 and the legacy package.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.support.v4.app.Fragment f = findFragment(currentFragmentTag.get());
                if (f instanceof StatusFragment) {
                    ((StatusFragment) f).updateTimers(false);
                }
            }
        });
    }

    /**
     * Back navigates by scheduling a parent screen rather than popping the fragment back stack.
     * The status screen closes the app, and the four main pages return to status. Sub-pages go one
     * level up. The advanced page reloads its colours and stays, and unknown tags do nothing.
     */
    @Override
    public void onBackPressed() {
        String previousFragment = null;
        switch (currentFragmentTag.get()) {

            case "FragmentStatus":
                finish();
                return;
            case "FragmentAircon":
            case "FragmentZones":
            case "FragmentPrograms":
            case "FragmentSettings":
                scheduleFragment("FragmentStatus", R.anim.slide_out_right);
                return;
            case "FragmentZonesHelp":
            case "FragmentZonesMyZoneHelp":
                previousFragment = "FragmentZones";
                break;
            case "FragmentRenameProgram":
                previousFragment = "FragmentPrograms";
                break;
            case "FragmentProgramSetTime":
                previousFragment = "FragmentPrograms";
                break;
            case "FragmentProgramSetDays":
                previousFragment = "FragmentProgramSetTime";
                break;
            case "FragmentProgramSetZones":
                previousFragment = "FragmentProgramSetDays";
                break;
            case "FragmentRenameZones":
                previousFragment = "FragmentSettings";
                break;
            case "FragmentRenameSingleZone":
                previousFragment = "FragmentRenameZones";
                break;
            case "FragmentAdvanced":
                android.support.v4.app.Fragment target = findFragment(currentFragmentTag.get());
                //Advanced Info page
                if (target instanceof AdvancedInfoFragment)
                    ((AdvancedInfoFragment) target).loadColours();
                return;
            default:
                Log.d(TAG, "Back pressed for unknown fragment - " + currentFragmentTag);
                return;
        }
        scheduleFragment(previousFragment, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Window features must be requested before content is set; onResume sets the content
        // later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.fragmentManager = getSupportFragmentManager();

        // Recreated on every onCreate, replacing the static tasks that scheduleFragment uses.
        fragmentChangeTask = new FragmentChangeTask();
        resetPostFlag = new ResetPostFlagTask();
        analyticsLogger = new AnalyticsLogger(this);

        // Starts Fabric with Crashlytics for crash reporting.
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the activity paused so that no late task changes screens after destruction.
        activityPaused.set(true);
        unregisterReceivers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the services and the time thread, empties every candidate map and drops every
        // callback on the shared handler. It then pops the whole fragment back stack
        // synchronously, so the next onResume starts with no screen or discovery state left over.
        activityPaused.set(true);
        refresh();
        stopTimeThread();
        stopServices();
        discoveredSystems.clear();
        remoteSystems.clear();

        systemsByMac.clear();
        resetState();
        handler.removeCallbacksAndMessages(null);
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read first because initializeScreen and the code it triggers branch on the package name.
        packageName = getApplicationContext().getPackageName();

        // Vams models refuse to run anywhere other than their own hardware.
        if (HardwareCheck.isVamsModel()&&!HardwareCheck.isOnOwnHardware(this)){
            Toast.makeText(this, "No Hardware", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // The layout is set again on each resume, so initializeScreen re-attaches the swipe
        // listener to the new view.
        setContentView(R.layout.activity_main);

        discoveredSystems.clear();
        remoteSystems.clear();
        resetState();
        paused = false;
        busy = false;
        wifiNotified.set(false);
        startupDone.set(false);
        myAppSearchStarted.set(false);
        sendBroadcast(hideUiIntent);
        // Cleared just before initializeScreen, whose first showFragment call would otherwise be
        // ignored.
        activityPaused.set(false);
        initializeScreen();

    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        // Only marks the activity paused. The superclass method is not called, so no view or
        // fragment state is written to the bundle.
        activityPaused.set(true);
    }

    public DataZoneTimerData getZoneTimer() {
        return zoneTimer;
    }

    public boolean isPreloadOverridden() {
        return false;
    }

    /**
     * On Vams models, scanning starts at zone 3. Returns true as soon as any zone from there up to
     * zoneCount has a sensor clash or a low battery.
     */
    public boolean hasZoneWarning() {
       int firstZone = HardwareCheck.isVamsModel()?3:1;
        for(int idx =firstZone;idx<=statusData.zoneCount;idx++){
            DataZoneData z = getZone(idx);
            if(z!=null&&(z.tempSensorClash||z.lowBattery)){
                return true;
            }
        }

        return false;
    }

    @Override
    public void notifyChanged() {
        // Called through the CallbackFragment listener. It opens the system that connectToSystem
        // stored in pendingSystem when it showed the preloading screen.
        openSystem(pendingSystem);
    }

    public void resetTempSensorCount() {
        tempSensorFailCount = 0;
    }

    void incrementTempSensorCount() {
        tempSensorFailCount++;
    }

    boolean hasTempSensorTimeout() {
        return tempSensorFailCount >= 15;
    }

    /**
     * Reopens scheduleFragment's immediate path 500 ms after a change was posted.
     */
    private class ResetPostFlagTask implements Runnable {

        @Override
        public void run() {
            postReady = true;
        }
    }

    /**
     * Holds the latest requested screen. scheduleFragment rewrites it before each post, so only
     * the last pending request is shown.
     */
    private class FragmentChangeTask implements Runnable {

        private String fragmentName;
        /**
         * Passed to showFragment as its animation id.
         */
        private int delayMs;

        private synchronized void set(String name, int delay) {
            fragmentName = name;
            delayMs = delay;
        }

        @Override
        public void run() {
            showFragment(fragmentName, delayMs);
        }
    }

    /**
     * Swipes move between the main pages. With control type 0 or 1 the aircon page is skipped, so
     * swiping forward alternates between status and zones. Otherwise forward swipes cycle through
     * status, aircon and zones, and backward swipes run that loop in reverse. Programs and
     * settings swipe back to status, and other screens ignore swipes.
     */
    public class SwipeListener implements SwipeView.PageChangeListener {

        @Override
        public void onPreviousPage() {
            String previousFragment = null;
            switch (currentFragmentTag.get()) {
                case "FragmentZones":
                    synchronized (statusData) {
                        // Read under statusData's lock, the same lock updateStatus holds while
                        // merging.
                        previousFragment = (statusData.getControlType() == 1 || statusData.getControlType() == 0) ? "FragmentStatus" : "FragmentAircon";
                        scheduleFragment(previousFragment, R.anim.slide_out_right);
                    }
                    break;
                case "FragmentAircon":
                    previousFragment = "FragmentStatus";
                    scheduleFragment(previousFragment, R.anim.slide_out_right);
                    break;
                case "FragmentStatus":
                    previousFragment = "FragmentZones";
                    scheduleFragment(previousFragment, R.anim.slide_out_right);
                    break;
                case "FragmentPrograms":
                    previousFragment = "FragmentStatus";
                    scheduleFragment(previousFragment, R.anim.slide_out_right);
                    break;
                case "FragmentSettings":
                    previousFragment = "FragmentStatus";
                    scheduleFragment(previousFragment, R.anim.slide_out_right);
                    break;
            }
            return;
        }

        @Override
        public void onNextPage() {
            String nextFragment = null;
            switch (currentFragmentTag.get()) {
                case "FragmentStatus":
                    synchronized (statusData) {
                        nextFragment = (statusData.getControlType() == 1 || statusData.getControlType() == 0) ? "FragmentZones" : "FragmentAircon";
                        scheduleFragment(nextFragment, R.anim.slide_out_left);
                    }
                    break;
                case "FragmentAircon":
                    nextFragment = "FragmentZones";
                    scheduleFragment(nextFragment, R.anim.slide_out_left);
                    break;
                case "FragmentZones":
                    nextFragment = "FragmentStatus";
                    scheduleFragment(nextFragment, R.anim.slide_out_left);
                    break;
                case "FragmentPrograms":
                    // on last screen. do nothing.
                    return;
            }
        }
    }

    /**
     * Posted to the handler by initializeScreen. It chooses local or remote mode, starts the
     * matching discovery, and then queues the first connection check after 5 s.
     */
    class StartupTask implements Runnable {
        private ActivityMain activity;

        public StartupTask(ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            sendBroadcast(hideUiIntent);
            // Renames whichever thread runs it, which is the handler's looper thread.
            Thread.currentThread().setName("StartUpRunnable");
            // active marks own-hardware mode for the rest of the class.
            active = HardwareCheck.isOnOwnHardware(activity);
            startTimeThread();

            if (active) {
                // local mode
                running = true;
                Log.d(TAG, "Sending uart requests");
                ApiRequests.requestData(getApplicationContext(), "getSystemData");
                ApiRequests.requestData(getApplicationContext(), "getSystemData");
            } else {
                // remote mode
                new VersionChecker(activity.getApplicationContext()).start();
                // start the remote search
                new Thread(remoteSearcher).start();

                updateNetworkInfo();

                // Connectivity changes are watched only in remote mode, and time ticks only for
                // myair3 and the legacy package.
                IntentFilter netFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                if (connectivityReceiver == null) {
                    connectivityReceiver = new ConnectivityReceiver();
                }
                registerReceiver(connectivityReceiver, netFilter);

                IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
                if (packageName.contains("myair3") || packageName.equals("advantage.air.myair")) {
                    if (timeTickReceiver == null) {
                        timeTickReceiver = new TimeTickReceiver();
                    }
                    registerReceiver(timeTickReceiver, timeTickFilter);
                }

                startServices(activity);
            }

            handler.postDelayed(connectionCheckTask, 5000);
        }
    }

    private class ConnectionCheckTask implements Runnable {
        private final ActivityMain activity;


        public ConnectionCheckTask(ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Removes any other queued copy, so at most one check is pending.
            handler.removeCallbacks(connectionCheckTask);

            // A paused activity, or a set wifiNotified or startupDone flag, ends the polling
            // without rescheduling.
            if (activityPaused.get()) {
                return;
            }

            if (wifiNotified.get() || startupDone.get()) {
                return;
            }

            // In remote mode without a network, the no-wifi screen is shown once, state is reset
            // and services are restarted; the check then repeats every 5 s.
            if (!active && !connected) {
                if (!currentFragmentTag.get().equals("FragmentLoadingNoWifi")) {
                    scheduleFragment("FragmentLoadingNoWifi", 0);
                    resetState();
                    awaitingSystem = true;
                    startServices(activity);
                }

                handler.postDelayed(connectionCheckTask, 5000);
                return;
            }

            try {
                // When VersionChecker reports a version above 3.342, the app-upgrade screen is
                // shown and polling stops. A NullPointerException from the check is ignored, and
                // polling continues.
                if (new FirmwareVersion("3.342").compareTo(VersionChecker.getAndroidVersion(activity)) < 0) {
                    scheduleFragment("FragmentUpgradeApp", 0);
                    stopServices();
                    return;
                }
            } catch (NullPointerException ex) {
                // version not available, carry on
            }

            // While the choice or advanced screen is current, this check ends without
            // rescheduling.
            if (currentFragmentTag.get().equals("FragmentChooseSystem") || currentFragmentTag.get().equals("FragmentAdvanced")) {
                return;
            }

            int deviceCount = discoveredSystems.size() + remoteSystems.size();

            // With nothing found, the task keeps waiting while either scanner runs. Otherwise, own
            // hardware shows the no-USB screen. Without own hardware, the first empty check starts
            // the local scan, and a later one shows no-devices and restarts services and the
            // remote search. All these cases reschedule after 5 s.
            if (deviceCount == 0) {
                if (remoteSearcher.scanning.get() || LocalSystemScanner.scanning.get()) {
                    Log.d(TAG, "Choose Devices - Still looking for remote systems");
                } else if (active) {
                    scheduleFragment("FragmentLoadingNoMyUsb", 0);
                } else if (myAppSearchStarted.get()) {
                    scheduleFragment("FragmentLoadingNoMyApp", 0);
                    startServices(activity);
                    new Thread(remoteSearcher).start();
                    awaitingSystem = true;
                } else {
                    new Thread(appSearcher).start();
                    myAppSearchStarted.set(true);
                }
            } else {
                // More than one candidate, or a remote scan still running, shows the choice screen
                // and stops polling. Exactly one candidate is opened at once from whichever map
                // holds it.
                if (deviceCount != 1 || remoteSearcher.scanning.get()) {
                    awaitingSystem = false;
                    scheduleFragment("FragmentChooseSystem", 0);
                    return;
                }
                awaitingSystem = false;
                if (discoveredSystems.size() == 1) {
                    connectToSystem(discoveredSystems.firstEntry().getValue());
                    return;
                }
                if (remoteSystems.size() == 1) {
                    connectToSystem(remoteSystems.firstEntry().getValue());
                    return;
                }
            }
            handler.postDelayed(connectionCheckTask, 5000);
        }
    }
}
