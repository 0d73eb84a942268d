/*
 * Holds one schedule's settings, namely its label, on and off times, enabled flag, and per-day and
 * per-zone flags, and carries them between activities as a Parcelable. New schedules start with
 * every day and every zone active. mergeFrom copies another schedule into this one and reports
 * whether anything besides the id changed. writeToParcel and the private Parcel constructor must
 * read and write the fields in the same order.
 */
package com.renrilin.advantage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

// Container for all schedule data for one schedule
public class DataScheduleData implements Parcelable
{
    public Integer scheduleId;
    public String label = "UNSET";
    public Integer onHour = 12, onMinute = 30;
    public Integer offHour = 14, offMinute = 30;
    public Boolean enabled = false;
    /**
     * Sized 8 so that days can be indexed 1..7 directly; index 0 stays false.
     */
    public boolean[] activeDays = new boolean[8];   // Items 1..7 used
    /**
     * Sized 11 so that zones can be indexed 1..10 directly; index 0 stays false.
     */
    public boolean[] activeZones = new boolean[11];   // Items 1..10 used

    public DataScheduleData(Integer id)
    {
        scheduleId = id;
        for (int i = 1; i <= 7; i++)
        {
            activeDays[i] = true;  // All days enabled
        }

        for (int i = 1; i <= 10; i++)
        {
            activeZones[i] = true;  // All zones enabled
        }
    }

    // Updates this schedule from another one.
    // Returns true if anything other than the id has changed.
    public boolean mergeFrom(DataScheduleData newSchedule)
    {
        // The id is copied before any comparison and does not count as a change, so a schedule
        // differing only in id returns false.
        scheduleId = newSchedule.scheduleId;

        boolean scheduleChanged = false;

        if (!label.equals(newSchedule.label))
        {
            label = newSchedule.label;
            scheduleChanged = true;
        }
        if (!onHour.equals(newSchedule.onHour))
        {
            onHour = newSchedule.onHour;
            scheduleChanged = true;
        }
        if (!onMinute.equals(newSchedule.onMinute))
        {
            onMinute = newSchedule.onMinute;
            scheduleChanged = true;
        }
        if (!offHour.equals(newSchedule.offHour))
        {
            offHour = newSchedule.offHour;
            scheduleChanged = true;
        }
        if (!offMinute.equals(newSchedule.offMinute))
        {
            offMinute = newSchedule.offMinute;
            scheduleChanged = true;
        }
        if (!enabled.equals(newSchedule.enabled))
        {
            enabled = newSchedule.enabled;
            scheduleChanged = true;
        }
        if (!Arrays.equals(activeDays, newSchedule.activeDays))
        {
            // The arrays are assigned by reference, so afterwards both schedules share the same
            // array objects and an edit through either one shows in both.
            activeDays = newSchedule.activeDays;
            scheduleChanged = true;
        }
        if (!Arrays.equals(activeZones, newSchedule.activeZones))
        {
            activeZones = newSchedule.activeZones;
            scheduleChanged = true;
        }
        return scheduleChanged;
    }

    // methods below to implement transferring this object between activities
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // scheduleId and the four time fields are unboxed here, so none of them may be null when
        // the schedule is parcelled.
        dest.writeInt(scheduleId);
        dest.writeString(label);
        dest.writeInt(onHour);
        dest.writeInt(onMinute);
        dest.writeInt(offHour);
        dest.writeInt(offMinute);
        // The flag is written as byte 1 or 0, and the reader turns any non-zero byte back into
        // true.
        dest.writeByte((byte)(enabled ? 1 : 0));
        dest.writeBooleanArray(activeDays);
        dest.writeBooleanArray(activeZones);
    }

    // Used to de-serialise the class
    public static final Creator<DataScheduleData> CREATOR = new Creator<DataScheduleData>()
    {
        // Helper methods that the two Creator overrides below delegate to.
        public DataScheduleData newInstance(Parcel in)
        {
            return new DataScheduleData(in);
        }

        public DataScheduleData[] createArray(int size)
        {
            return new DataScheduleData[size];
        }

        @Override
        public DataScheduleData createFromParcel(Parcel source)
        {
            return newInstance(source);
        }

        @Override
        public DataScheduleData[] newArray(int size)
        {
            return createArray(size);
        }

    };

    private DataScheduleData(Parcel in)
    {
        scheduleId = in.readInt();
        label = in.readString();
        onHour = in.readInt();
        onMinute = in.readInt();
        offHour = in.readInt();
        offMinute = in.readInt();
        enabled = in.readByte() != 0;
        // Fills the arrays already sized 8 and 11 by the field initialisers, so the written arrays
        // must have those same lengths.
        in.readBooleanArray(activeDays);
        in.readBooleanArray(activeZones);
    }
}
