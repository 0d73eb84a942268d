/*
 * Bundles what the commissioning screens collect about a controller, its zones, dealer, clock and
 * activation into one Parcelable that each screen passes on. writeToParcel and the Parcel
 * constructor handle the fields in the same fixed order. Boxed Integers go through
 * writeValue/readValue, Integer arrays as Serializable, string arrays natively, and the six
 * booleans packed into one boolean array. CREATOR lets Android rebuild the object from the intent.
 * A new field has to be added at the same position in both methods.
 */
package com.renrilin.advantage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * State of the commissioning wizard, handed from screen to screen in the intent under
 * "com.renrilin.advantage.COMMISSIONING_DATA". Zone arrays are indexed by zone 1..10, the constant
 * zone slots by 1..3; index 0 is unused.
 */
public class DataTSCommissioning implements Parcelable {

    /**
     * What the sender screen submits.
     */
    public enum TsOperation { TS_WIZARD, TS_ACTIVATION, TS_ZONE_BALANCING, TS_FRESHAIR_STATE }

    public TsOperation operation = TsOperation.TS_WIZARD;

    // Controller
    public String systemName = "";
    /**
     * Crosses the parcel as its toString text and is rebuilt with the String constructor.
     */
    public FirmwareVersion version = new FirmwareVersion("8.0");
    public String systemType = "";
    public String ipAddress = "";
    public String macAddress = "0";
    /**
     * The port is kept as text; "80" is the standard HTTP port.
     */
    public String port = "80";
    public Integer systemIcon = 0;
    public Integer unitType = 0;
    public Integer unitControlTempZones = 0;
    public Integer zoneSensorSetup = 0;
    public Integer freshAirStatus = 0;

    // Zones
    public Integer numZones = 0;
    public Integer numConstantZones = 0;
    /**
     * Four slots, so the three constant zone slots can use indexes 1 to 3 with 0 unused; each slot
     * starts at 0.
     */
    public Integer[] zoneSelections = filled(new Integer[4], 0);
    /**
     * Unlike the other zone arrays, names are not filled, so all eleven start null;
     * writeStringArray and createStringArray carry the nulls through.
     */
    public String[] zoneNames = new String[11];
    public Integer[] zoneMinDamper = filled(new Integer[11], 0);
    /**
     * Every zone's damper limits start at the full range, 0 minimum and 100 maximum.
     */
    public Integer[] zoneMaxDamper = filled(new Integer[11], 100);
    public String[] zoneStatus = filled(new String[11], "");
    public Integer[] zoneSensorInfo = filled(new Integer[11], 0);

    // Dealer
    public String dealerPin = "";
    public String dealerPhone = "";
    public String dealerName = "";

    // Date and time; month is 1-based, dayOfWeek 1 (Monday) to 7
    public Integer year = 2014;
    public Integer month = 1;
    public Integer day = 1;
    public Integer hour = 0;
    public Integer minute = 0;
    public Integer dayOfWeek = 1;

    // Activation
    public String activationCode = "";
    public String confirmedCode = "";
    public Integer activationState = 0;
    /**
     * Primitive booleans start false unless initialised, which covers this flag and demoMode,
     * developerMode and showAdvancedInfo.
     */
    public boolean activationToggleEnabled;

    // Navigation: start a screen at its first item (true) or come back to its last one (false)
    public boolean forwardToZoneNames = true;
    public boolean startAtZoneOne = true;

    public boolean demoMode;
    public boolean developerMode;
    public boolean showAdvancedInfo;

    public DataTSCommissioning() {
    }

    /**
     * Fills the array and returns the same array, so a field initialiser can build and fill it in
     * one expression. All elements share one value, which is harmless because Integer and String
     * are immutable.
     */
    private static <T> T[] filled(T[] array, T value) {
        Arrays.fill(array, value);
        return array;
    }

    /**
     * Reads back in exactly the order writeToParcel wrote. A field read out of place would take
     * another field's value or fail its cast.
     */
    private DataTSCommissioning(Parcel in) {
        operation = (TsOperation) in.readSerializable();
        systemName = in.readString();
        version = new FirmwareVersion(in.readString());
        systemType = in.readString();
        ipAddress = in.readString();
        macAddress = in.readString();
        port = in.readString();
        // A null class loader is enough for Integer, a platform type; readValue yields null if
        // null was written.
        systemIcon = (Integer) in.readValue(null);
        unitType = (Integer) in.readValue(null);
        unitControlTempZones = (Integer) in.readValue(null);
        zoneSensorSetup = (Integer) in.readValue(null);
        freshAirStatus = (Integer) in.readValue(null);
        numZones = (Integer) in.readValue(null);
        numConstantZones = (Integer) in.readValue(null);
        // An Integer[] travels as a Serializable and comes back as a new Integer[] of the written
        // length.
        zoneSelections = (Integer[]) in.readSerializable();
        zoneNames = in.createStringArray();
        zoneMinDamper = (Integer[]) in.readSerializable();
        zoneMaxDamper = (Integer[]) in.readSerializable();
        zoneStatus = in.createStringArray();
        zoneSensorInfo = (Integer[]) in.readSerializable();
        dealerPin = in.readString();
        dealerPhone = in.readString();
        dealerName = in.readString();
        year = (Integer) in.readValue(null);
        month = (Integer) in.readValue(null);
        day = (Integer) in.readValue(null);
        hour = (Integer) in.readValue(null);
        minute = (Integer) in.readValue(null);
        dayOfWeek = (Integer) in.readValue(null);
        activationCode = in.readString();
        confirmedCode = in.readString();
        activationState = (Integer) in.readValue(null);
        // Flag order is activationToggleEnabled, forwardToZoneNames, startAtZoneOne, demoMode,
        // developerMode, showAdvancedInfo, matching the array writeToParcel builds.
        boolean[] flags = in.createBooleanArray();
        activationToggleEnabled = flags[0];
        forwardToZoneNames = flags[1];
        startAtZoneOne = flags[2];
        demoMode = flags[3];
        developerMode = flags[4];
        showAdvancedInfo = flags[5];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is written as a Serializable, so readSerializable returns the same constant.
        dest.writeSerializable(operation);
        dest.writeString(systemName);
        dest.writeString(version.toString());
        dest.writeString(systemType);
        dest.writeString(ipAddress);
        dest.writeString(macAddress);
        dest.writeString(port);
        dest.writeValue(systemIcon);
        dest.writeValue(unitType);
        dest.writeValue(unitControlTempZones);
        dest.writeValue(zoneSensorSetup);
        dest.writeValue(freshAirStatus);
        dest.writeValue(numZones);
        dest.writeValue(numConstantZones);
        dest.writeSerializable(zoneSelections);
        dest.writeStringArray(zoneNames);
        dest.writeSerializable(zoneMinDamper);
        dest.writeSerializable(zoneMaxDamper);
        dest.writeStringArray(zoneStatus);
        dest.writeSerializable(zoneSensorInfo);
        dest.writeString(dealerPin);
        dest.writeString(dealerPhone);
        dest.writeString(dealerName);
        dest.writeValue(year);
        dest.writeValue(month);
        dest.writeValue(day);
        dest.writeValue(hour);
        dest.writeValue(minute);
        dest.writeValue(dayOfWeek);
        dest.writeString(activationCode);
        dest.writeString(confirmedCode);
        dest.writeValue(activationState);
        dest.writeBooleanArray(new boolean[] {activationToggleEnabled, forwardToZoneNames, startAtZoneOne,
                demoMode, developerMode, showAdvancedInfo});
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<DataTSCommissioning> CREATOR = new Creator<DataTSCommissioning>() {
        @Override
        public DataTSCommissioning createFromParcel(Parcel in) {
            return new DataTSCommissioning(in);
        }

        @Override
        public DataTSCommissioning[] newArray(int size) {
            return new DataTSCommissioning[size];
        }
    };
}
