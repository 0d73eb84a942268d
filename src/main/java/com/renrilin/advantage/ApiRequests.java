/*
 * Builds controller requests as a name plus an '&'-joined params string and routes them all
 * through send. send records the request with RequestSender, then either broadcasts it to the UART
 * bridge or starts a RequestThread with a DataHttpRequest aimed at a DeviceInfo. The public
 * helpers differ only in how they find the reply target: the given activity, a context that is
 * itself an AppStateBase, or the screen resumed last. Helpers that need shared data read it under
 * that object's own lock before building the params.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

/**
 * Commands and requests to a controller. On own hardware (AppStateBase.active) they are broadcast
 * to the UART bridge app, whose replies come back to ReceiverUARTListener. Otherwise each one is
 * an http request run by a RequestThread of its own, never on the caller's thread.
 */
class ApiRequests {

	private static final String TAG = "ApiRequests";
	/**
	 * App to bridge: the request name and its params string as extras.
	 */
	static final String ACTION_UART_REQUEST = "com.renrilin.advantage.UART_REQUEST";
	static final String EXTRA_REQUEST = "com.renrilin.advantage.GET_DATA_REQUEST";
	static final String EXTRA_PARAMS = "com.renrilin.advantage.REQUEST_PARAMS";
	/**
	 * Bridge to app: EXTRA_REQUEST and the reply bytes in EXTRA_MESSAGE.
	 */
	static final String ACTION_UART_REPLY = "com.renrilin.advantage.UART_REPLY";
	static final String EXTRA_MESSAGE = "com.renrilin.advantage.MESSAGE_FROM_CB";

	/**
	 * The number of schedules (programs) a controller keeps, as FragmentPrograms shows them.
	 */
	private static final int SCHEDULE_COUNT = 5;

	/**
	 * activeInstance is null before any screen has resumed, and its referent can be cleared once
	 * that screen is collected. Either way the result is null, and off own hardware send then only
	 * logs.
	 */
	private static AppStateBase activeApp() {
		return AppStateBase.activeInstance != null ? AppStateBase.activeInstance.get() : null;
	}

	/**
	 * The system open in app, or null when app is not an ActivityMain.
	 */
	private static DeviceInfo openSystem(AppStateBase app) {
		return app instanceof ActivityMain ? ((ActivityMain) app).localSystem : null;
	}

	/**
	 * context sends the broadcast; app receives the replies of an http request to device.
	 */
	private static void send(Context context, AppStateBase app, DeviceInfo device, String request, String params) {
		// The request is recorded before the route is chosen, so requests that end up only logged
		// are recorded too.
		RequestSender.commandSent(request);
		// On own hardware neither app nor device is needed, so a null from activeApp or openSystem
		// does not stop the broadcast.
		if (AppStateBase.active) {
			Intent intent = new Intent(ACTION_UART_REQUEST);
			intent.putExtra(EXTRA_REQUEST, request);
			intent.putExtra(EXTRA_PARAMS, params);
			context.sendBroadcast(intent);
			return;
		}
		if (app == null || device == null) {
			Log.d(TAG, "No screen or system to send " + request + " to");
			return;
		}
		DataHttpRequest httpRequest = new DataHttpRequest(request, params);
		httpRequest.target.setDevice(device);
		// Each request gets a new thread. requestAllData with 4 zones starts 12 threads at once:
		// the system data, 4 zones, 5 schedules, the zone timer and the clock.
		RequestThread thread = new RequestThread(app);
		thread.setRequest(httpRequest);
		thread.start();
	}

	/**
	 * Sends to the system open in activity (localSystem).
	 */
	static void sendCommand(ActivityMain activity, String request, String params) {
		send(activity, activity, activity.localSystem, request, params);
	}

	static void sendRequest(Context context, DeviceInfo device, String request, String params) {
		AppStateBase app = context instanceof AppStateBase ? (AppStateBase) context : activeApp();
		send(context, app, device, request, params);
	}

	/**
	 * Goes to the front screen's open system. Off own hardware the request is only logged when the
	 * front screen is not an ActivityMain.
	 */
	static void requestData(Context context, String request) {
		AppStateBase app = activeApp();
		send(context, app, openSystem(app), request, "");
	}

	/**
	 * Asks for the system data, each zone, each schedule, the zone timer and the clock.
	 */
	static void requestAllData(Context context) {
		AppStateBase app = activeApp();
		// 10 zones are asked for when no screen is in front to give the real count.
		int zoneCount = 10;
		if (app != null) {
			// Only the count is read under the statusData lock. The requests go out after the lock
			// is released.
			synchronized (app.statusData) {
				zoneCount = app.statusData.zoneCount;
			}
		}
		requestData(context, "getSystemData");
		for (int zone = 1; zone <= zoneCount; zone++) {
			send(context, app, openSystem(app), "getZoneData", "zone=" + zone);
		}
		for (int schedule = 1; schedule <= SCHEDULE_COUNT; schedule++) {
			send(context, app, openSystem(app), "getScheduleData", "schedule=" + schedule);
		}
		requestData(context, "getZoneTimer");
		requestData(context, "getClock");
	}

	static void sendClockToDevice(ActivityMain activity) {
		sendClockUpdate(activity, activity.localSystem);
	}

	/**
	 * Sets device's clock to the phone's time: month 1-based, dow 1 (Monday) to 7 (Sunday).
	 */
	static void sendClockUpdate(ActivityMain activity, DeviceInfo device) {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so March (2) is sent as month=3.
		String params = "hours=" + now.get(Calendar.HOUR_OF_DAY);
		params += "&minutes=" + now.get(Calendar.MINUTE);
		params += "&day=" + now.get(Calendar.DAY_OF_MONTH);
		params += "&month=" + (now.get(Calendar.MONTH) + 1);
		params += "&year=" + now.get(Calendar.YEAR);
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Sunday gives (1+5)%7+1 = 7, Monday
		// (2+5)%7+1 = 1, and Saturday (7+5)%7+1 = 6.
		params += "&dow=" + ((now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
		send(activity, activity, device, "setClock", params);
	}

	/**
	 * Asks device for its system data again. app may be null; the reply then goes to the screen
	 * in front.
	 */
	static void fetchSystemData(ActivityMain app, DeviceInfo device) {
		AppStateBase target = app != null ? app : activeApp();
		// Returns without sending when there is neither an app nor a front screen, since send
		// needs a context for the broadcast.
		if (target == null) return;
		send(target, target, device, "getSystemData", "");
	}

	/**
	 * Sends activity.scheduleData as setScheduleData and shows it in activity.schedules at once.
	 * day and zones carry one '1' or '0' per day (Monday first) and per zone; '&' in the name is
	 * sent as '+'.
	 */
	static void sendSchedule(ActivityMain activity) {
		int zoneCount;
		// The zone count is taken first under its own lock, so statusData and scheduleData are
		// never locked together here.
		synchronized (activity.statusData) {
			zoneCount = activity.statusData.zoneCount;
		}
		String data;
		synchronized (activity.scheduleData) {
			DataScheduleData schedule = activity.scheduleData;
			data = "schedule=" + schedule.scheduleId;
			// '&' separates the params, so a name containing it would be read as a new param. The
			// replacement text "\\+" yields a literal '+', so "Pump & Lawn" is sent as "Pump +
			// Lawn".
			data += "&name=" + schedule.label.replaceAll("&", "\\+");
			data += "&day=";
			// Indices 1 to 7 are read and index 0 is never sent. For example, 1111100 means Monday
			// to Friday.
			for (int i = 1; i <= 7; i++) {
				data += schedule.activeDays[i] ? "1" : "0";
			}
			data += "&startHours=" + schedule.onHour;
			data += "&startMinutes=" + schedule.onMinute;
			data += "&endHours=" + schedule.offHour;
			data += "&endMinutes=" + schedule.offMinute;
			// Both status flags are always sent as 1, whatever the schedule holds.
			data += "&scheduleStatus=1";
			data += "&zoneStatus=1";
			data += "&zones=";
			// One flag per zone from 1 up to the current count. With 3 zones and zones 1 and 3 on,
			// this gives zones=101.
			for (int i = 1; i <= zoneCount; i++) {
				data += schedule.activeZones[i] ? "1" : "0";
			}
		}
		sendCommand(activity, "setScheduleData", data);
		// The edit is shown before any reply, so the screen shows it even if the controller never
		// answers.
		activity.updateSchedule(activity.scheduleData);
	}

	/**
	 * True while a MyZone is in force: the system has MyZones and myZoneId holds a zone number.
	 */
	static boolean isZoneActive(ActivityMain activity) {
		synchronized (activity.statusData) {
			// myZoneId 0 means no zone. Both values are read in one hold of the lock, so they come
			// from the same state.
			return activity.statusData.hasMyZone() && activity.statusData.myZoneId != 0;
		}
	}
}
