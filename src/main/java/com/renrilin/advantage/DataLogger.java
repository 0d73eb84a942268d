/*
 * Keeps one sorted, per-zone list of warning lines for the system last logged, guarded by the
 * class lock because several threads call it. logSystem resets or trims the list and logZone adds
 * or removes one zone's line. getEntries and getWarnings read the same map, so lines always come
 * out in zone id order.
 */
package com.renrilin.advantage;

import android.content.Context;

import com.renrilin.advantage.zone10bw.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The warnings of the current system's zones on VAMS panels (ReplyHandler logs every system and
 * zone reply there): a temperature sensor clash or a low battery, one entry a zone. As elsewhere on
 * VAMS (ActivityMain.hasZoneWarning), zones from 3 up count. The system's own error code is not
 * repeated here: the settings and status screens show it already. A new system id drops the
 * previous system's entries. Called from reply threads, the UART receiver and the UI.
 */
class DataLogger {
    private static String systemId = "";
    /**
     * Zone id to its warning line.
     */
    private static final TreeMap<Integer, String> zoneWarnings = new TreeMap<>();

    /**
     * Clears the list when the serial number changes. tailMap with false keeps zoneCount itself,
     * so with zoneCount 6 ids 7 and up are removed and 6 stays.
     */
    static synchronized void logSystem(Context context, SystemState state) {
        // A null serial number is treated as "", which equals the starting systemId, so it does
        // not clear the list.
        String id = state.serialNumber == null ? "" : state.serialNumber;
        if (!id.equals(systemId)) {
            zoneWarnings.clear();
            systemId = id;
        }
        // Zones past the system's zone count no longer exist.
        zoneWarnings.tailMap(state.zoneCount, false).clear();
    }

    /**
     * A sensor clash wins over a low battery when both are set. A zone with no warning, or with id
     * 1 or 2, has its entry removed, so a warning that clears disappears on that zone's next
     * reply. For zone 4 named Kitchen with a low battery, the line is "4. Kitchen: " followed by
     * the low-battery text.
     */
    static synchronized void logZone(Context context, DataZoneData zone) {
        String warning = "";
        if (zone.tempSensorClash) {
            warning = context.getString(R.string.tsTempSensorClash);
        } else if (zone.lowBattery) {
            warning = context.getString(R.string.tsLowBatteryWarning);
        }
        if (warning.isEmpty() || zone.zoneId < 3) {
            zoneWarnings.remove(zone.zoneId);
        } else {
            zoneWarnings.put(zone.zoneId, zone.zoneId + ". " + zone.name + ": " + warning);
        }
    }

    /**
     * Returns a copy, so callers may keep it while other threads log.
     */
    static synchronized List<String> getEntries() {
        return new ArrayList<>(zoneWarnings.values());
    }

    /**
     * The entries as lines ending "\n", "" when there are none.
     */
    static synchronized String getWarnings() {
        StringBuilder warnings = new StringBuilder();
        for (String entry : zoneWarnings.values()) {
            warnings.append(entry).append("\n");
        }
        return warnings.toString();
    }

    /**
     * The serial number of the system last logged, "" before the first.
     */
    static synchronized String getSystemId() {
        return systemId;
    }
}
