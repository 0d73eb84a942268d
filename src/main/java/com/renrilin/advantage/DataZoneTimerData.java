/*
 * Holds a zone's on-timer and off-timer times and status, and merges a newer reading with
 * updateFrom, which says whether any field changed.
 */
package com.renrilin.advantage;

/**
 * The zone timer. scheduleStatus is 0 for no timer, 1 for the on-timer only, 2 for the off-timer
 * only and 3 for both.
 */
public class DataZoneTimerData {

    public Integer scheduleStatus = 0;
    public Integer startHours = 0;
    public Integer startMinutes = 0;
    public Integer endHours = 0;
    public Integer endMinutes = 0;

    /**
     * Compares each boxed field with equals and copies those that differ. Moving only endMinutes
     * from 0 to 30 returns true; a repeated reading returns false.
     */
    public boolean updateFrom(DataZoneTimerData src) {
        boolean changed = false;
        if (!scheduleStatus.equals(src.scheduleStatus)) {
            scheduleStatus = src.scheduleStatus;
            changed = true;
        }
        if (!startHours.equals(src.startHours)) {
            startHours = src.startHours;
            changed = true;
        }
        if (!startMinutes.equals(src.startMinutes)) {
            startMinutes = src.startMinutes;
            changed = true;
        }
        if (!endHours.equals(src.endHours)) {
            endHours = src.endHours;
            changed = true;
        }
        if (!endMinutes.equals(src.endMinutes)) {
            endMinutes = src.endMinutes;
            changed = true;
        }
        return changed;
    }
}
