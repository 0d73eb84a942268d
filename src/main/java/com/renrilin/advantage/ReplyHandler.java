/*
 * Turns a controller's reply bytes into app state updates. A caller hands over the bytes and the
 * originating request through setReply, then calls run, which passes them to handleReply. If the
 * first byte is '{', the reply is read as JSON with Gson through the nested envelope classes, and
 * it is used only to record the system type and pick a screen. Any other reply is read as tagged
 * XML, whose "request" tag selects a parse method. Each parse method fills a data object from
 * XmlTagReader lookups, and the result is pushed to the activity given at construction when that
 * activity is an AppStateBase.
 */
package com.renrilin.advantage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.TreeMap;

class ReplyHandler implements Runnable {

	/**
	 * Null when built from a Context, in which case handleReply makes no screen callbacks and only
	 * the logging calls still run.
	 */
	private Activity activity;
	private Context context;
	/**
	 * run does nothing while this is null.
	 */
	private byte[] replyBytes;
	private static final String LOG_TAG = "com.renrilin.advantage.aq";
	/**
	 * Set only by setReply; the XML discovery and system-data branches read request.device.
	 */
	private DataHttpRequest request;

	/**
	 * Keeps the activity for screen callbacks and its application context for logging.
	 */
	ReplyHandler(Activity activity) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
	}

	/**
	 * Leaves activity null, so every screen-update branch in handleReply is skipped.
	 */
	ReplyHandler(Context context) {
		this.context = context;
	}

	/**
	 * Parse the xml for the return of system data
	 */
	private SystemState parseSystemData(String mac, byte[] sysData) throws Exception {
		// mac becomes the serial number. If the type tag read throws, the fallback product string
		// is used; an unmatched number such as 11 leaves productType at its initial value.
		SystemState state = new SystemState();
		state.serialNumber = mac;
		Integer systemType = 0;
		try
		{
			// On failure systemType stays 0, so no branch below matches and the fallback string
			// set in the catch stays.
			systemType = XmlTagReader.getTagInteger(sysData, "type".getBytes());
		}
		catch (Exception ex)
		{
			state.productType  = "MyAir1";
		}

		if (systemType == 9) {
			state.productType  = "MyAir2";
		} else if (systemType == 10) {
			state.productType  = "zone10";
			// Type-10 replies also carry the clock tags, so the clock is parsed from the same
			// bytes. Clock errors are swallowed so that system parsing continues.
			AppStateBase activity;

			if (this.activity != null
					&& this.activity instanceof AppStateBase) {
				activity = (AppStateBase) this.activity;
			} else {
				activity = null;
			}
			try {
				DataClockData data = parseClockData(sysData);
				if (data != null && activity != null) {
					activity.updateClock(data);
				}
			} catch (Exception ignored) {
			}
		} else if (systemType == 12) {
			state.productType  = "MyAir3";
		} else if (systemType == 13) {
			state.productType  = "e-zone";
		} else if (systemType == 14) {
			state.productType  = "MyAir4";
		} else if (systemType == 15) {
			state.productType  = "e-zonei";
		} else if (systemType == 16) {
			state.productType  = "MyAir4i";
		} else if (systemType == 17) {
			state.productType  = "MyAir5";
		} else if (systemType == 18) {
			state.productType  = "zone10e";
		} else if (systemType == 21) {
			state.productType  = "Vams";
		}

		// These reads are not guarded, so an exception here leaves this method and handleReply's
		// catch discards the whole reply.
		state.airconName = XmlTagReader.getTagValue(sysData, "name".getBytes());
		state.unitType  = XmlTagReader.getTagInteger(sysData, "zoneStationHasUnitControl".getBytes());
		state.enabled  = XmlTagReader.getTagBoolean(sysData, "airconOnOff".getBytes());
		state.fanSpeed  = XmlTagReader.getTagInteger(sysData,
                "fanSpeed".getBytes());
		state.acMode  = XmlTagReader.getTagInteger(sysData, "mode".getBytes());
		
		// The "showFanSpeedControl" flag is read only for MyAir1.
		if (state.productType .equals("MyAir1")) {
			state.showFanSpeedControl  = XmlTagReader.getTagBoolean(sysData, "showFanSpeedControl".getBytes());
		}

		// One try covers all of these reads, so the first missing tag skips the rest, and those
		// fields keep their defaults. isBusy is cleared only if every read before it succeeds.
		try {
			state.systemIconIndex  = XmlTagReader.getTagInteger(sysData, "systemID".getBytes());
			state.myZoneCount  = XmlTagReader.getTagInteger(sysData, "ACinfo".getBytes());
			state.myZoneId  = XmlTagReader.getTagInteger(sysData, "unitControlTempsSetting".getBytes());
			state.errorCode  = XmlTagReader.getTagValue(sysData, "airConErrorCode".getBytes());
			state.activationStatus  = XmlTagReader.getTagInteger(sysData, "activationCodeStatus".getBytes());
			state.cbVersion  = XmlTagReader.getTagValue(sysData, "CBrev".getBytes());
			state.isBusy  = false;
			state.accessPin  = XmlTagReader.getTagValue(sysData, "logoPIN".getBytes());
			state.dealerPhoneNumber  = XmlTagReader.getTagValue(sysData, "dealerPhoneNumber".getBytes());
			state.tempSensorNotConfigured  = XmlTagReader.getTagBoolean(sysData, "tempSensorNotConfigured".getBytes());
			state.chucklesStatus  = XmlTagReader.getTagBoolean(sysData, "chucklesStatus".getBytes());
			state.filterCleanWarning = XmlTagReader.getTagBoolean(sysData, "filterCleanWarning".getBytes());
		} catch (Exception ignore) {
		}

		// Required tags again; a failure aborts the reply.
		state.indoorTemp  = XmlTagReader.getTagFloat(sysData, "centralActualTemp".getBytes());
		state.desiredTemp  = XmlTagReader.getTagFloat(sysData, "centralDesiredTemp".getBytes());
		state.zoneCount  = XmlTagReader.getTagInteger(sysData, "numberOfZones".getBytes());
		state.maxTemp  = XmlTagReader.getTagFloat(sysData, "maxUserTemp".getBytes());
		state.minTemp  = XmlTagReader.getTagFloat(sysData, "minUserTemp".getBytes());
		state.constantZoneCount  = XmlTagReader.getTagInteger(sysData, "numberofConstantZones".getBytes());
		state.firstZoneId  = XmlTagReader.getTagInteger(sysData, "zsConstantZone1".getBytes());
		state.secondZoneId  = XmlTagReader.getTagInteger(sysData, "zsConstantZone2".getBytes());
		state.thirdZoneId  = XmlTagReader.getTagInteger(sysData, "zsConstantZone3".getBytes());

		String rev = null;
		try {
			rev = XmlTagReader.getTagValue(sysData, "MyAppRev".getBytes());
		} catch (Exception ignore) {
		}
		// firmwareVersion keeps its default when MyAppRev is absent; handleReply later copies it
		// into request.device.version.
		if (rev != null) {
			state.firmwareVersion  = new FirmwareVersion(rev);
		}

		try {
			state.freshAirStatus  = XmlTagReader.getTagInteger(sysData,
                    "FAstatus".getBytes());
		} catch (Exception ignore) {
			state.freshAirStatus  = 0;
		}

		// freshAirStatus ends up 0 whether the read throws or returns null.
		if (state.freshAirStatus  == null) {
			state.freshAirStatus  = 0;
		}

		try {
			state.cbMac  = XmlTagReader.getTagValue(sysData,
                    "CBmac".getBytes());
		} catch (Exception ignore) {
		}

		// cbMac is never null after this point.
		if (state.cbMac  == null) {
			state.cbMac  = "";
		}
		
		// These package-name overrides run last so that they win over the values parsed above.
		if (ActivityMain.packageName != null && ActivityMain.packageName.contains("zone10")) {
			state.myZoneCount  = 0;
			state.tempSensorNotConfigured  = false;
			state.freshAirStatus  = 0;
		}
		
		if (ActivityMain.packageName != null && ActivityMain.packageName.contains("myair3")) {
			state.errorCode  = "";
		}
		return state;
	}

	/**
	 * Parse the xml for the return of clock data
	 */
	private static DataClockData parseClockData(byte[] rawData)
			throws Exception {
		// Any missing tag propagates to the caller. The type-10 path in parseSystemData swallows
		// the exception, while the getClock path in handleReply drops the reply.
		DataClockData clock = new DataClockData();
		clock.year = XmlTagReader.getTagInteger(rawData, "systemDateYear"
                .getBytes());
		clock.month = XmlTagReader.getTagInteger(rawData, "systemDateMonth"
                .getBytes());
		clock.day = XmlTagReader.getTagInteger(rawData, "systemDateDayOfMonth"
                .getBytes());
		clock.hour = XmlTagReader.getTagInteger(rawData, "systemTimeHours24"
                .getBytes());
		clock.minute = XmlTagReader.getTagInteger(rawData, "systemTimeMinutes"
                .getBytes());
		clock.dayOfWeek = XmlTagReader.getTagInteger(rawData, "systemTimeDayOfWeek"
                .getBytes());
		return clock;
	}

	/**
	 * Parse the xml for the return of zone data
	 * 
	 * @return DataZoneData instance
	 */
	private static DataZoneData parseZoneData(byte[] replyData)
			throws Exception {
		// Parses in stages: the zone id attribute, then a telemetry block in which the first
		// failing tag stops the block, then the name.
		DataZoneData zone = new DataZoneData(0);
		try {
			zone.zoneId  = XmlTagReader.getAttributeInteger(replyData,
                    "zone".getBytes());
		} catch (Exception ignore) {
		}
		try {
			zone.actualTemp  = XmlTagReader.getTagFloat(replyData,
                    "actualTemp".getBytes());
			zone.desiredTemp  = XmlTagReader.getTagInteger(replyData,
                    "desiredTemp".getBytes());
			zone.rfStrength  = XmlTagReader.getTagInteger(replyData,
                    "RFstrength".getBytes());
			zone.lowBattery  = XmlTagReader.getTagBoolean(replyData,
                    "hasLowBatt".getBytes());
			zone.tempSensorClash  = XmlTagReader.getTagBoolean(replyData,
                    "tempSensorClash".getBytes());
			zone.motionState  = XmlTagReader.getTagInteger(replyData,
                    "motionCurrentState".getBytes());
		} catch (Exception ignore) {
		}
		try {
			// A missing name returns the zone with only the fields read so far.
			zone.name  = XmlTagReader.getTagValue(replyData, "name".getBytes());
		} catch (Exception ignore) {
			// With no "name" tag the zone is returned early. enabled, userPercent, maxDamper, minDamper
			// and mode keep their constructor values.
			return zone;
		}
		// replaceAll takes a regex, hence the escaped '+'; for example "Bed+Study" becomes
		// "Bed&Study".
		zone.name  = zone.name.replaceAll("\\+", "&");
		// These reads are unguarded, so a failure aborts the reply in handleReply.
		zone.enabled  = XmlTagReader.getTagBoolean(replyData,
                "setting".getBytes());
		zone.userPercent  = XmlTagReader.getTagInteger(replyData,
                "userPercentSetting".getBytes());
		zone.maxDamper  = XmlTagReader.getTagInteger(replyData,
                "maxDamper".getBytes());
		zone.minDamper  = XmlTagReader.getTagInteger(replyData,
                "minDamper".getBytes());
		try {
			// A true hasClimateControl gives mode 2; false or a missing tag gives 1.
			zone.mode  = (XmlTagReader.getTagBoolean(replyData,
                    "hasClimateControl".getBytes())) ? 2 : 1;
		} catch (Exception eSmart) {
			zone.mode  = 1;
		}
		return zone;
	}

	private class FirmwareRevision
	{
		@SerializedName("cbFWRevMajor") public Integer major;
		@SerializedName("cbFWRevMinor") public Integer minor;
	}

	private class SystemInfo
	{
		@SerializedName("sysType") public String sysType;
	}

	private class AirconInfo
	{
		@SerializedName("info") public FirmwareRevision info;
	}

	/**
	 * Root of a JSON reply. handleReply reads only the "ac1" entry of aircons and the system type.
	 */
	private class ReplyEnvelope
	{
		@SerializedName("aircons") TreeMap<String, AirconInfo> aircons;
		@SerializedName("system") SystemInfo system;
	}

	/**
	 * Process the response from the server.
	 */
	private void handleReply(byte[] replyData) {

		// A single catch covers the whole method, so any parse exception prints a stack trace and
		// discards the reply with no callback.
		try {
			// Two casts of the same activity: app is used for discovery and screens, activity for
			// data updates. Either may be null.
			ActivityMain app;

			if (activity != null && activity instanceof ActivityMain) {
				app = (ActivityMain) activity;
			} else {
				app = null;
			}

			AppStateBase activity;

			if (this.activity != null && this.activity instanceof AppStateBase) {
				activity = (AppStateBase) this.activity;
			} else {
				activity = null;
			}

			// The first byte alone decides between the JSON path and the XML path.
			if (replyData[0] == '{')
			{
				String rawString = new String(replyData);
				Gson gson = new Gson();
				ReplyEnvelope replyEnvelope = gson.fromJson(rawString, ReplyEnvelope.class);
				// Replies without an aircons map, an "ac1" entry or a system type return without
				// any callback.
				if (replyEnvelope == null || replyEnvelope.aircons == null) return;
				AirconInfo aircon = replyEnvelope.aircons.get("ac1");
				SystemInfo system = replyEnvelope.system;

				if (aircon == null) return;
				if (system.sysType == null) return;

				// System type
				String systemType = system.sysType;

				// For these system-type and package combinations, a screen is scheduled and the
				// method returns before startupDone is set.
				if (((systemType.equals("e-zone") || systemType.equals("e-zonei")) && ActivityMain.packageName.contains("ezone")) ||
						((systemType.equals("MyAir4") || systemType.equals("MyAir4i")) && ActivityMain.packageName.contains("myair4")) ||
						(systemType.equals("zone10e") && ActivityMain.packageName.equals("com.renrilin.advantage.zone10"))) {
					ActivityMain.wifiNotified.set(true);
					ActivityMain.scheduleFragment("FragmentUpgradeAppPhone", 0);
					if (app == null) return;
					app.showPendingFragment();
					return;
				}

				// On API 21 and above, finishAndRemoveTask also takes this task out of recents.
				// Execution still continues below after launching the other package.
				if (app != null && systemType.equals("zone10e") && ActivityMain.packageName.contains("zone10bw")) {
					Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.renrilin.advantage.zone10");
					if (intent != null) {
						app.startActivity(intent);
						if (Build.VERSION.SDK_INT >= 21) {
							app.finishAndRemoveTask();
						} else {
							app.finish();
						}
					}
				}
				// Any other JSON reply marks startup as done and records the type and revision;
				// for example, major 10 and minor 5 give serverAddress "10.5".
				ActivityMain.startupDone.set(true);
				DeviceInfo device = new DeviceInfo();
				device.airconType = systemType;

				if (aircon.info.major != null && aircon.info.minor != null) {
					device.serverAddress = aircon.info.major + "." + aircon.info.minor;
				}

				if (app == null) return;
				// Locks localSystem so that code synchronizing on the same object sees the update
				// as a whole.
				synchronized (app.localSystem)
				{
					app.localSystem.updateFrom(device);
				}
				ActivityMain.scheduleFragment("FragmentInCompatible", 0);
				app.showPendingFragment();
			}
			else
			{
				// Without the iZS10.3 tag the reply is only logged and dropped.
				if (!XmlTagReader.containsTag(replyData, "iZS10.3".getBytes())) {
					Log.d(LOG_TAG, "XML failed - no start and stop tags");
					return;
				}

				// The request tag selects the branch below. getSystemData is matched exactly,
				// while the other names are matched with contains.
				String requestName = XmlTagReader.getTagValue(replyData, "request".getBytes());
				if (requestName == null) {
					Log.d(LOG_TAG, "XML failed - no request string");
					return;
				}

				String mac = null;

				try {
					mac = XmlTagReader.getTagValue(replyData, "mac".getBytes());
				} catch (Exception ignore) {
					// nothing
				}

				Integer isAuthenticated = null;
				try {
					isAuthenticated = XmlTagReader.getTagInteger(replyData, "authenticated".getBytes());
				} catch (Exception ignore) {
					// nothing
				}

				// An authenticated value of 0 skips parsing and fetches system data for the device
				// instead. When no mac tag is present, the IP address stands in for the mac.
				if (isAuthenticated != null && isAuthenticated == 0) {
					if (mac == null) {
						Log.d(LOG_TAG, "XML failed - no mac address - most probably a myair1");
						request.device.macAddress = request.device.ipAddress;
					}
					ApiRequests.fetchSystemData(app, request.device);
					// We are being called from getSystemData
					if (app != null && requestName.equals("getSystemData")
							&& app.running) {
						app.onSystemDiscovered(request.device);
					}
					return;
				}

				if (requestName.equals("getSystemData")) {
					SystemState state = parseSystemData(mac, replyData);
					if (state != null) {
						// Log the activity on the system if vams
						if (HardwareCheck.isVamsModel()) {
							DataLogger.logSystem(context,
									state);
						}
						// Force serial number for myair1s
						if (state.productType .equals("MyAir1")) {
							// Makes the serial number equal the IP address, which matches the
							// macAddress that the unauthenticated path assigns.
							state.serialNumber  = request.device.ipAddress;
						}
						if (app != null && app.running && request != null) {
							// Device fields are copied from the state only while airconType is
							// still empty; onSystemDiscovered is called on every such reply.
							if (request.device.airconType.isEmpty()) {
								request.device.macAddress  = state.serialNumber ;
								request.device.airconType  = state.productType ;
								request.device.name  = state.airconName;
								request.device.serverName  = state.cbMac ;
								request.device.version  = state.firmwareVersion ;
								request.device.serverAddress  = state.cbVersion ;
							}
							app.onSystemDiscovered(request.device);
						}
						// The status update happens whether or not discovery ran.
						if (activity != null) {
							activity.updateStatus(state);
						}
					}
				} else if (requestName.contains("getZoneData")) {
					// Zone logging and the update both need an AppStateBase activity.
					DataZoneData zone = parseZoneData(replyData);
					if (zone != null && activity != null) {
						// Log the current use activity of the zone if vams
						if (HardwareCheck.isVamsModel()) {
							DataLogger.logZone(context, zone);
						}
						activity.updateZone(zone);
					}
				} else if (requestName.contains("getScheduleData")) {
					DataScheduleData schedule = parseScheduleData(replyData);
					if (schedule != null && activity != null) {
						activity.updateSchedule(schedule);
					}
				} else if (requestName.contains("getZoneTimer")) {
					DataZoneTimerData zoneTimer = parseZoneTimerData(replyData);
					if (zoneTimer != null && activity != null) {
						activity.updateZoneTimer(zoneTimer);
					}
				} else if (requestName.contains("getClock")) {
					DataClockData clockTime = parseClockData(replyData);
					if (clockTime != null && activity != null) {
						activity.updateClock(clockTime);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private DataZoneTimerData parseZoneTimerData(byte[] replyData)
			throws Exception {
		// Each tag is required; a missing one throws and handleReply drops the reply.
		DataZoneTimerData timer = new DataZoneTimerData();
		timer.startHours = XmlTagReader.getTagInteger(replyData, "startTimeHours"
                .getBytes());
		timer.startMinutes = XmlTagReader.getTagInteger(replyData, "startTimeMinutes"
                .getBytes());
		timer.endHours = XmlTagReader.getTagInteger(replyData, "endTimeHours"
                .getBytes());
		timer.endMinutes = XmlTagReader.getTagInteger(replyData, "endTimeMinutes"
                .getBytes());
		timer.scheduleStatus = XmlTagReader.getTagInteger(replyData, "scheduleStatus"
                .getBytes());
		return timer;
	}

	/**
	 * Parse the xml for the return of schedule data
	 * 
	 * @return DataScheduleData instance
	 */
	private DataScheduleData parseScheduleData(byte[] replyData)
			throws Exception {
		// activeDays uses indices 1 to 7 for Monday to Sunday, and index 0 is never written. The
		// name gets the same '+' to '&' replacement as zone names.
		DataScheduleData schedule = new DataScheduleData(0);
		schedule.scheduleId  = XmlTagReader.getAttributeInteger(replyData,
                "schedule".getBytes());
		schedule.label  = XmlTagReader.getTagValue(replyData, "name".getBytes());
		schedule.label  = schedule.label.replaceAll("\\+", "&");
		schedule.activeDays [1] = XmlTagReader.getTagBoolean(replyData,
                "Monday".getBytes());
		schedule.activeDays [2] = XmlTagReader.getTagBoolean(replyData,
                "Tuesday".getBytes());
		schedule.activeDays [3] = XmlTagReader.getTagBoolean(replyData,
                "Wednesday".getBytes());
		schedule.activeDays [4] = XmlTagReader.getTagBoolean(replyData,
                "Thursday".getBytes());
		schedule.activeDays [5] = XmlTagReader.getTagBoolean(replyData,
                "Friday".getBytes());
		schedule.activeDays [6] = XmlTagReader.getTagBoolean(replyData,
                "Saturday".getBytes());
		schedule.activeDays [7] = XmlTagReader.getTagBoolean(replyData,
                "Sunday".getBytes());
		schedule.onHour  = XmlTagReader.getTagInteger(replyData,
                "startTimeHours".getBytes());
		schedule.onMinute  = XmlTagReader.getTagInteger(replyData,
                "startTimeMinutes".getBytes());
		schedule.offHour  = XmlTagReader.getTagInteger(replyData,
                "endTimeHours".getBytes());
		schedule.offMinute  = XmlTagReader.getTagInteger(replyData,
                "endTimeMinutes".getBytes());
		// Zone tags share one try, so a missing zoneN leaves that index and every later one
		// unchanged.
		try {
			schedule.activeZones [1] = XmlTagReader.getTagBoolean(
					replyData, "zone1".getBytes());
			schedule.activeZones [2] = XmlTagReader.getTagBoolean(
					replyData, "zone2".getBytes());
			schedule.activeZones [3] = XmlTagReader.getTagBoolean(
					replyData, "zone3".getBytes());
			schedule.activeZones [4] = XmlTagReader.getTagBoolean(
					replyData, "zone4".getBytes());
			schedule.activeZones [5] = XmlTagReader.getTagBoolean(
					replyData, "zone5".getBytes());
			schedule.activeZones [6] = XmlTagReader.getTagBoolean(
					replyData, "zone6".getBytes());
			schedule.activeZones [7] = XmlTagReader.getTagBoolean(
					replyData, "zone7".getBytes());
			schedule.activeZones [8] = XmlTagReader.getTagBoolean(
					replyData, "zone8".getBytes());
			schedule.activeZones [9] = XmlTagReader.getTagBoolean(
					replyData, "zone9".getBytes());
			schedule.activeZones [10] = XmlTagReader.getTagBoolean(
					replyData, "zone10".getBytes());
		} catch (Exception ignored) {
		}
		return schedule;
	}

	/**
	 * Replaces only the bytes; request keeps whatever value it already had.
	 */
	public void setReplyBytes(byte[] replyBytes) {
		this.replyBytes = replyBytes;
	}

	void setReply(byte[] replyBytes, DataHttpRequest request) {
		this.replyBytes = replyBytes;
		this.request = request;
	}

	@Override
	public void run() {
		// Runs on the caller's thread, and RequestThread calls this directly.
		if (replyBytes != null) {
			handleReply(replyBytes);
		}
	}
}
