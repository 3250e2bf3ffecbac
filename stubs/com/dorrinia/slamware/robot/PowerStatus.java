package com.dorrinia.slamware.robot;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class PowerStatus {
    private final SleepMode sleepMode;
    private final DockingStatus dockingStatus;

    public PowerStatus(SleepMode sleepMode, DockingStatus dockingStatus) {
        this.sleepMode = sleepMode;
        this.dockingStatus = dockingStatus;
    }

    public SleepMode getSleepMode() {
        return sleepMode;
    }

    public DockingStatus getDockingStatus() {
        return dockingStatus;
    }
}
