package com.dorrinia.slamware.robot;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class ImpactSensorValue {
    private final float value;

    public ImpactSensorValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
