package com.renrilin.advantage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

class HardwareCheck {
	
	static final private String TAG = "ag";
	
	/**
	 * Only true is ever cached. When aaservice is missing this stays null, so every later call
	 * scans the installed applications again.
	 */
	private static Boolean onOwnHardware;
	
	/**
	 * @return True if the model of this device is MyAir5, e-zone2 or zone10e
	 */
	static boolean isLegacyModel() {
		return (getModel().equals("MyAir5")||(getModel().equals("e-zone2"))||(getModel().equals("zone10e")));
	}
	
	/**
	 * @param context Context to check
	 * @return True if we are running on our own hardware, not the users'
	 */
	static boolean isOnOwnHardware(Context context) {
		
    	//early exit if previously set
    	if (onOwnHardware!=null)
    		return onOwnHardware;
    	
		// Demo packages count as own hardware without scanning.
		if (ActivityMain.packageName.contains("demo")) {
			Log.d(TAG, "Demo mode");
			onOwnHardware = true;
			return true;
		}
		
		//look for aaservice installed
		for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
			// Substring match, so any process name containing this text counts.
			if (app.processName.contains("com.renrilin.advantage.aaservice")) {
				Log.d(TAG, "Found aaservice - on our own hardware");
				onOwnHardware = true;
			}
		}
		if (onOwnHardware==null) {
			Log.d(TAG, "Failed to find aaservice - not on our own hardware");
			return false;
		} else {
			return onOwnHardware;
		}
	}
	
	public static boolean isVamsModel() {
		return (getModel().equals("PIC7KS-VAMS") || getModel().equals("PIC7KS6-VAMS"));
	}
	
	private static String getModel() {
		return Build.MODEL;
	}
}
