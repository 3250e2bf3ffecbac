package com.dorrinia.slamware.robot;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class SensorMaskCtrlData {
    private final int sensorId;
    private final boolean always;
    private final boolean enabled;

    public SensorMaskCtrlData(int sensorId, boolean always, boolean enabled) {
        this.sensorId = sensorId;
        this.always = always;
        this.enabled = enabled;
    }

    public int getSensorId() {
        return sensorId;
    }

    public boolean isAlways() {
        return always;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
