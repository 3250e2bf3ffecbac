package com.dorrinia.slamware.robot;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class DisabledSensorMaskData {
    private final int sensorId;
    private final boolean always;

    public DisabledSensorMaskData(int sensorId, boolean always) {
        this.sensorId = sensorId;
        this.always = always;
    }

    public int getSensorId() {
        return sensorId;
    }

    public boolean isAlways() {
        return always;
    }
}
