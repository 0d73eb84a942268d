/*
 * Plain holder for one timer row. The constructor sets all five fields at once, in the order
 * timerType, chained, description, showDefault, enabled, and they stay writable afterwards.
 */
package com.renrilin.advantage;

/**
 * What StatusFragment shows in one timer row. timerType is 1 for the on-timer and 2 for the
 * off-timer; chained rows get a "then " prefix.
 */
class TimerRowState {
    int timerType;
    boolean chained;
    String description;
    boolean showDefault;
    boolean enabled;

    TimerRowState(int timerType, boolean chained, String description, boolean showDefault, boolean enabled) {
        this.timerType = timerType;
        this.chained = chained;
        this.description = description;
        this.showDefault = showDefault;
        this.enabled = enabled;
    }
}
