package com.dorrinia.slamware.robot;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class LaserPoint {
    private final float distance;
    private final float angle;
    private final boolean valid;

    public LaserPoint(float distance, float angle, boolean valid) {
        this.distance = distance;
        this.angle = angle;
        this.valid = valid;
    }

    public float getDistance() {
        return distance;
    }

    public float getAngle() {
        return angle;
    }

    public boolean isValid() {
        return valid;
    }
}
