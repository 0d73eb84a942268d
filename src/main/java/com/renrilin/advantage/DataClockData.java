/*
 * Holds the controller's clock fields and merges a newer reading into itself with updateFrom,
 * which reports whether any field changed.
 */
package com.renrilin.advantage;

/**
 * The controller's clock. month is 1-based and dayOfWeek runs from 1 (Monday) to 7 (Sunday).
 * day 0 means no clock has been received yet.
 */
public class DataClockData {

    /**
     * Boxed fields start at 0 rather than null, so updateFrom can call equals on them directly.
     */
    public Integer year = 0;
    public Integer month = 0;
    public Integer day = 0;
    public Integer hour = 0;
    public Integer minute = 0;
    public Integer dayOfWeek = 0;
    public Integer status = 0;

    /**
     * Compares field by field with equals, because == on boxed Integers would compare references,
     * and copies the ones that differ. A reading that only moves minute from 4 to 5 changes one
     * field and returns true; an identical reading returns false.
     */
    public boolean updateFrom(DataClockData src) {
        boolean changed = false;
        if (!year.equals(src.year)) {
            year = src.year;
            changed = true;
        }
        if (!month.equals(src.month)) {
            month = src.month;
            changed = true;
        }
        if (!day.equals(src.day)) {
            day = src.day;
            changed = true;
        }
        if (!hour.equals(src.hour)) {
            hour = src.hour;
            changed = true;
        }
        if (!minute.equals(src.minute)) {
            minute = src.minute;
            changed = true;
        }
        if (!dayOfWeek.equals(src.dayOfWeek)) {
            dayOfWeek = src.dayOfWeek;
            changed = true;
        }
        if (!status.equals(src.status)) {
            status = src.status;
            changed = true;
        }
        return changed;
    }
}
