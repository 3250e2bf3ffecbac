package com.dorrinia.slamware.robot;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class ImpactSensorInfo {
    private final int sensorId;
    private final SensorType kind;

    public ImpactSensorInfo(int sensorId, SensorType kind) {
        this.sensorId = sensorId;
        this.kind = kind;
    }

    public int getSensorId() {
        return sensorId;
    }

    public SensorType getKind() {
        return kind;
    }
}
