package com.renrilin.advantage;

/**
 * Mutable snapshot of the aircon's state. Every field is a boxed type, and updateFrom calls equals
 * on most of them. So each compared field must be non-null before that call. Only serialNumber may
 * start null, because it is copied without a comparison.
 */
public class SystemState {
	/**
	 * Every compared field gets a non-null default here. zoneCount 10 also sets the length of the
	 * zone string built in ActivationFragment.onResume.
	 */
	public SystemState() {
		serialNumber=null;
		unitType = 0;
		enabled = true;
		acMode = 1;
		indoorTemp = 0f;
		desiredTemp = 0f;
		zoneCount = 10;
		maxTemp = 32f;
		minTemp = 16f;
		tempStep = 5;
		fanSpeed = 2;
		useCelsius = true;
		salesDemo = false;
		myZoneCount = 0;
		systemIconIndex = 0;
		myZoneId = 0;
		activationStatus=0;
		accessPin = "1234";
		dealerPhoneNumber = "";
		constantZoneCount = 0;
		productType="";
        showFanSpeedControl = true;
		firstZoneId=0;
		secondZoneId=0;
		thirdZoneId=0;
		themeColor="#FF174a7c";
		isBusy = false;
		errorCode="";
		tempSensorNotConfigured = false; isSyncing=false;chucklesStatus=false;
		isTimerEnabled = false;
		cbVersion= "";
		freshAirStatus=0;
        isRemote=false;
        airconName="";
		cbMac = "";
		firmwareVersion = new FirmwareVersion("8.0");
		filterCleanWarning = false;
		activationToggleEnabled = false;
		dealerName = "";
		zoneSensorSetup = 0;
    }
	/**
	 * Firmware version
	 */
	 public FirmwareVersion firmwareVersion;
	 public Boolean isBusy;

	/**
	 * Serial number
	 */
	public String serialNumber;
	
	/**
	 * Type of unit, related to product capabilities
	 */
	public Integer unitType;
	
	/**
	 * Is aircon turned on
	 */
	public Boolean enabled;
	
	/**
	 * Air-con error status
	 */
	public String errorCode;

	/**
	 * Fresh air status, from FAstatus
	 */
	public Integer freshAirStatus;


	/**
	 * Air-con mode
	 */
	public Integer acMode;

	/**
	 * Inside temperature
	 */
	public Float indoorTemp;

	/**
	 * Desired (set) temperature, from centralDesiredTemp
	 */
	public Float desiredTemp;

	/**
	 * Number of zones
	 */
	public Integer zoneCount;
	
	/**
	 * Fan speed
	 */
	public Integer fanSpeed;
	
	/**
	 * Temperature setpoint limits
	 */
	public Float maxTemp;
	public Float minTemp;
	public Integer tempStep;
	
	/**
	 * Temperature units
	 */
	public Boolean useCelsius;
	
	/**
	 * Sales mode
	 */
	public Boolean salesDemo;
	
	/**
	 * Number of MyZones
	 */
	public Integer myZoneCount;
	
	/**
	 * System ID icon index
	 */
	public Integer systemIconIndex;
	
	/**
	 * The MyZone's zone number, from unitControlTempsSetting; 0 when no zone is MyZone
	 */
	public Integer myZoneId;
	/**
	 * The control board's MAC address, from CBmac
	 */
	public String cbMac;

	/**
	 * Activation screen flag
	 */
	public Integer activationStatus;
	
	/**
	 * Security PIN 
	 */
	public String accessPin;
	
	/**
	 * Dealer's phone number
	 */
	public String dealerPhoneNumber;
	
	/**
	 * Number of constant zones
	 */
	public Integer constantZoneCount;

	/**
	 * matchesZone checks only the first constantZoneCount of these three ids.
	 */
	public Integer firstZoneId;

	public Integer secondZoneId;

	public Integer thirdZoneId;

	public String themeColor;


	/**
	 * Indicates if chuckles mode is on
	 */
	public Boolean chucklesStatus;

	/**
	 * Indicates if we are currently syncing
	 */
	public Boolean isSyncing;
    public Boolean showFanSpeedControl;


	/**
	 * Indicates if a timer is active
	 */
	public Boolean isTimerEnabled;

	/**
	 * Version of the aircon's control board
	 */
	public String cbVersion;
	
	/**
	 * Indicates that the temperature sensor is not configured
	 */
	public Boolean tempSensorNotConfigured;
	/**
	 * Indicates if we are in remote control mode
	 */
	public Boolean isRemote;
	
	/**
	 * Air-con name
	 */
	public String airconName;
	
	/**
	 * The type of system, e.g. zone10 or zone10e
	 */
	public String productType;

	/**
	 * Indicates the filter needs cleaning
	 */
	public Boolean filterCleanWarning;

	public Boolean activationToggleEnabled;

	public String dealerName;

	public Integer zoneSensorSetup;
	
	/**
	 * True for one or more MyZones. Zero or negative counts mean none.
	 */
	public boolean hasMyZone()
	{
		return myZoneCount>=1;
		
	}
	
	/**
	 * constantZoneCount caps how many ids are checked. With 2, only firstZoneId and secondZoneId
	 * count. With 0 or less nothing matches, and any value above 3 behaves like 3.
	 */
	public boolean matchesZone(int zoneId)
	{
		if (constantZoneCount >= 1 && zoneId == firstZoneId) return true;
		if (constantZoneCount >= 2 && zoneId == secondZoneId) return true;
		if (constantZoneCount >= 3 && zoneId == thirdZoneId) return true;
		return false;
	}
	
	/**
	 * Copies src into this object and returns true if any compared field differed. serialNumber,
	 * themeColor and isTimerEnabled are copied without a check, so a change in them alone returns
	 * false. Float fields use Float.equals, so NaN equals NaN but 0.0 and -0.0 differ.
	 */
	public boolean updateFrom(SystemState src) {
		boolean changed = false;
		serialNumber = src.serialNumber;
		if (!unitType.equals(src.unitType)) {
			unitType = src.unitType;
			changed = true;
		}
		if (!enabled.equals(src.enabled)) {
			enabled = src.enabled;
			changed = true;
		}
		if (!acMode.equals(src.acMode)) {
			acMode = src.acMode;
			changed = true;
		}
		if (!indoorTemp.equals(src.indoorTemp)) {
			indoorTemp = src.indoorTemp;
			changed = true;
		}
		if (!desiredTemp.equals(src.desiredTemp)) {
			desiredTemp = src.desiredTemp;
			changed = true;
		}
		if (!zoneCount.equals(src.zoneCount)) {
			zoneCount = src.zoneCount;
			changed = true;
		}
		if (!maxTemp.equals(src.maxTemp)) {
			maxTemp = src.maxTemp;
			changed = true;
		}
		if (!minTemp.equals(src.minTemp)) {
			minTemp = src.minTemp;
			changed = true;
		}
		if (!tempStep.equals(src.tempStep)) {
			tempStep = src.tempStep;
			changed = true;
		}
		if (!fanSpeed.equals(src.fanSpeed)) {
			fanSpeed = src.fanSpeed;
			changed = true;
		}
		if (!useCelsius.equals(src.useCelsius)) {
			useCelsius = src.useCelsius;
			changed = true;
		}
		if (!salesDemo.equals(src.salesDemo)) {
			salesDemo = src.salesDemo;
			changed = true;
		}
		if (!myZoneCount.equals(src.myZoneCount)) {
			myZoneCount = src.myZoneCount;
			changed = true;
		}
		if (!systemIconIndex.equals(src.systemIconIndex)) {
			systemIconIndex = src.systemIconIndex;
			changed = true;
		}
		if (!myZoneId.equals(src.myZoneId)) {
			myZoneId = src.myZoneId;
			changed = true;
		}
		if (!activationStatus.equals(src.activationStatus)) {
			activationStatus = src.activationStatus;
			changed = true;
		}
		if (!accessPin.equals(src.accessPin)) {
			accessPin = src.accessPin;
			changed = true;
		}
		if (!dealerPhoneNumber.equals(src.dealerPhoneNumber)) {
			dealerPhoneNumber = src.dealerPhoneNumber;
			changed = true;
		}
		if (!constantZoneCount.equals(src.constantZoneCount)) {
			constantZoneCount = src.constantZoneCount;
			changed = true;
		}
		if (!firstZoneId.equals(src.firstZoneId)) {
			firstZoneId = src.firstZoneId;
			changed = true;
		}
		if (!secondZoneId.equals(src.secondZoneId)) {
			secondZoneId = src.secondZoneId;
			changed = true;
		}
		if (!thirdZoneId.equals(src.thirdZoneId)) {
			thirdZoneId = src.thirdZoneId;
			changed = true;
		}
		themeColor = src.themeColor;
		
		if (!isBusy.equals(src.isBusy)) {
			isBusy = src.isBusy;
			changed = true;	
		}
		if (!errorCode.equals(src.errorCode)) {
			errorCode = src.errorCode;
			changed = true;	
		}
		if (!tempSensorNotConfigured.equals(src.tempSensorNotConfigured)) {
			tempSensorNotConfigured = src.tempSensorNotConfigured;
			changed = true;	
		}
		if (!isSyncing.equals(src.isSyncing)) {
			isSyncing = src.isSyncing;
			changed = true;	
		}
		if (!chucklesStatus.equals(src.chucklesStatus)) {
			chucklesStatus = src.chucklesStatus;
			changed = true;	
		}
		isTimerEnabled = src.isTimerEnabled;
		if (!cbVersion.equals(src.cbVersion)) {
			cbVersion = src.cbVersion;
			changed = true;	
		}
		if (!isRemote.equals(src.isRemote)) {
			isRemote = src.isRemote;
			changed = true;	
		}
		if (!airconName.equals(src.airconName)) {
			airconName = src.airconName;
			changed = true;
		}
        if (!freshAirStatus.equals(src.freshAirStatus)) {
			freshAirStatus = src.freshAirStatus;
			changed = true;
		}
        // FirmwareVersion.equals compares major and minor, so "8.0" and "8.00" count as unchanged.
        if (!firmwareVersion.equals(src.firmwareVersion)) {
			firmwareVersion = src.firmwareVersion;
			changed = true;
		}
		if (!cbMac.equals(src.cbMac)) {
			cbMac = src.cbMac;
			changed = true;
		}
		if (!productType.equals(src.productType)) {
			productType = src.productType;
			changed = true;
		}
        if (!showFanSpeedControl.equals(src.showFanSpeedControl)) {
            showFanSpeedControl = src.showFanSpeedControl;
            changed = true;
        }
		if (!filterCleanWarning.equals(src.filterCleanWarning)) {
			filterCleanWarning = src.filterCleanWarning;
			changed = true;
		}
		return changed;
	}

	/**
	 * Indicates the level of control required for the system
	 * @return 0, 1 or 2
	 */
	public int getControlType(){
		// This check runs first, so unit types 0 and 26 give level 0 even when productType is
		// zone10 or zone10e. productType must be non-null.
		if ((unitType==26) || (unitType==0)) {
			return 0;
		}
		if ((productType.equals("zone10"))||(productType.equals("zone10e")) || (unitType==3)) {
			return 1;
		}
		return 2;
	}
	
	public boolean supportsEcoMode()
	{
		// A package name containing myair3 disables eco mode whatever the unit type.
		if (ActivityMain.packageName.contains("myair3")){
			return false;
		}

		// Unlisted unit types, including unknown ones, support eco mode. A null unitType throws on
		// unboxing.
		switch (this.unitType)
		{
			case 10:
			case 23:
			case 28:
			case 0:
			case 1:
			case 2:
				return false;
			default:
				return true;
		}
	}

	public boolean supportsZoneControl()
	{
		if (ActivityMain.packageName.contains("myair3")){
			return false;
		}

		// Same rule as eco mode but with its own list. Unit types 0, 1 and 2 are excluded from
		// both.
		switch (this.unitType)
		{
			case 4:
			case 8:
			case 12:
			case 17:
			case 20:
			case 22:
			case 27:
			case 0:
			case 1:
			case 2:
				return false;
			default:
				return true;
		}
	}

}
