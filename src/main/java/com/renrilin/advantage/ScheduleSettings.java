/*
 * Plain holder with package-private fields that default to 0, false and empty strings; it has no
 * behaviour of its own.
 */
package com.renrilin.advantage;

/**
 * Schedule-shaped values that MyZoneHelpFragment reuses for its example zone button (its
 * applyBackground comment gives each field's meaning there).
 */
class ScheduleSettings {
    String label = "";
    int zoneId;
    int startHours;
    int startMinutes;
    int endHours;
    int endMinutes;
    boolean enabled;
    boolean daysEnabled;
    /**
     * Warning text; "" means none.
     */
    String zonesEnabled = "";
}
