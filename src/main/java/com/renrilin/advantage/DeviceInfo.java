/*
 * Holds the connection details of one aircon device and can merge another instance into itself.
 * The constructor fills every field with a non-null default, so the equals calls in updateFrom do
 * not fail on a freshly built instance. updateFrom compares each field with the source, copies the
 * ones that differ, and reports whether any changed.
 */
package com.renrilin.advantage;

import java.util.Arrays;

public class DeviceInfo {

	public DeviceInfo() {
		macAddress = "0";
		name = "";
		ipAddress = "";
		port = "80";
		airconType = "";
		cableKey = new byte[0];
		isCable=false;
		viaInternet=false;
		version = new FirmwareVersion("8.0");
		serverName="";
		serverAddress="";
	}
	
	public String name;
	public String ipAddress;
	public String macAddress;
	public String port;
	public String airconType;
	public byte[] cableKey;
	public boolean isCable;
	public boolean viaInternet;
	public FirmwareVersion version;
	public String serverName;
	public String serverAddress;
	
	/**
	 * Returns true if at least one field was replaced. cableKey is compared by content but copied
	 * by reference, so afterwards both instances share the same array. version is compared
	 * numerically with compareTo, so "8.0" and "08.0" count as equal and are not copied.
	 */
	public boolean updateFrom(DeviceInfo src) {
		boolean changed = false;
		if (!name.equals(src.name)) {
			name = src.name;
			changed = true;
		}
		if (!ipAddress.equals(src.ipAddress)) {
			ipAddress = src.ipAddress;
			changed = true;
		}
		if (!macAddress.equals(src.macAddress)) {
			macAddress = src.macAddress;
			changed = true;
		}
		if (!port.equals(src.port)) {
			port = src.port;
			changed = true;
		}
		if (!airconType.equals(src.airconType)) {
			airconType = src.airconType;
			changed = true;
		}
		if (!Arrays.equals(cableKey, src.cableKey))
		{
			cableKey = src.cableKey;
			changed = true;
		}
		if (isCable != src.isCable)
		{
			isCable = src.isCable;
			changed = true;
		}
		if (viaInternet != src.viaInternet)
		{
			viaInternet = src.viaInternet;
			changed = true;
		}
		if (version.compareTo(src.version)!=0)
		{
			version = src.version;
			changed = true;
		}
		if (!serverName.equals(src.serverName)) {
			serverName = src.serverName;
			changed = true;
		}
		if (!serverAddress.equals(src.serverAddress)) {
			serverAddress = src.serverAddress;
			changed = true;
		}
		return changed;
	}
}
