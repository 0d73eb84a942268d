/*
 * Holds the state of one zone (name, mode, temperatures, damper limits, sensor flags) and passes
 * it between components as a Parcelable. Instances start from the field defaults and are refreshed
 * with updateFrom, which copies another instance's values and reports whether anything changed.
 * Callers can use that result to decide whether to redraw. writeToParcel and the private Parcel
 * constructor must write and read the same fields in the same order and with the same types,
 * because a Parcel carries no field names.
 */
package com.renrilin.advantage;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("WeakerAccess")

public class DataZoneData implements Parcelable {

        public Integer zoneId;
        public String name="Loading";
        public Boolean enabled=true;
        public Integer mode=1;
        public Integer userPercent=100;
        public Integer desiredTemp=25;
        public Integer minDamper=0;
        public Integer maxDamper=100;
        public Boolean lowBattery=false;
        public Boolean tempSensorClash=false;
        public Integer motionState=0;
        public Float actualTemp=0F;
        public Integer rfStrength = 0;

        /**
         * Only the id is set; every other field keeps its default until updateFrom or a Parcel
         * fills it.
         */
        public DataZoneData(Integer id) {
            zoneId=id;
        }

        /**
         * Mirrors writeToParcel field for field; booleans travel as one byte, and any non-zero
         * byte reads back as true.
         */
        private DataZoneData(Parcel in) {
            zoneId = in.readInt();
            name = in.readString();
            enabled = in.readByte() != 0;
            mode = in.readInt();
            userPercent = in.readInt();
            desiredTemp = in.readInt();
            minDamper = in.readInt();
            maxDamper = in.readInt();
            lowBattery = in.readByte() != 0;
            tempSensorClash = in.readByte() != 0;
            motionState = in.readInt();
            actualTemp = in.readFloat();
            rfStrength = in.readInt();
        }

        /**
         * Copies every field from src and returns true if at least one of them differed; zoneId is
         * copied but never counts as a change. The boxed values are compared with equals, so equal
         * numbers held in different objects do not count as a change.
         */
        public boolean updateFrom(DataZoneData src) {
            boolean changed=false;
            zoneId=src.zoneId;
            if (!name.equals(src.name)) {
                name=src.name;
                changed=true;
            }
            if (!enabled.equals(src.enabled)) {
                enabled=src.enabled;
                changed=true;
            }
            if (!mode.equals(src.mode)) {
                mode=src.mode;
                changed=true;
            }
            if (!userPercent.equals(src.userPercent)) {
                userPercent=src.userPercent;
                changed=true;
            }
            if (!desiredTemp.equals(src.desiredTemp)) {
                desiredTemp=src.desiredTemp;
                changed=true;
            }
            if (!minDamper.equals(src.minDamper)) {
                minDamper=src.minDamper;
                changed=true;
            }
            if (!maxDamper.equals(src.maxDamper)) {
                maxDamper=src.maxDamper;
                changed=true;
            }
            if (!lowBattery.equals(src.lowBattery)) {
                lowBattery=src.lowBattery;
                changed=true;
            }
            if (!tempSensorClash.equals(src.tempSensorClash)) {
                tempSensorClash=src.tempSensorClash;
                changed=true;
            }
            if (!motionState.equals(src.motionState)) {
                motionState=src.motionState;
                changed=true;
            }
            // Float.equals compares bit patterns, so 0.0f and -0.0f count as different, while two
            // NaN values count as equal.
            if (!actualTemp.equals(src.actualTemp)) {
                actualTemp=src.actualTemp;
                changed=true;
            }
            if (!rfStrength.equals(src.rfStrength)) {
                rfStrength = src.rfStrength;
                changed = true;
            }
            return changed;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(zoneId);
            dest.writeString(name);
            // Each Boolean is unboxed and written as 1 or 0, in the slot the Parcel constructor
            // reads it back from.
            dest.writeByte((byte) (enabled ? 1 : 0));
            dest.writeInt(mode);
            dest.writeInt(userPercent);
            dest.writeInt(desiredTemp);
            dest.writeInt(minDamper);
            dest.writeInt(maxDamper);
            dest.writeByte((byte) (lowBattery ? 1 : 0));
            dest.writeByte((byte) (tempSensorClash ? 1 : 0));
            dest.writeInt(motionState);
            dest.writeFloat(actualTemp);
            dest.writeInt(rfStrength);
        }

        /**
         * Creator that Android uses to rebuild instances from a Parcel; newArray only allocates
         * the typed array.
         */
        public static final Parcelable.Creator<DataZoneData> CREATOR = new Parcelable.Creator<DataZoneData>() {
            @Override
            public DataZoneData createFromParcel(Parcel source) {
                return new DataZoneData(source);
            }
            @Override
            public DataZoneData[] newArray(int size) {
                return new DataZoneData[size];
            }
        };
    }
